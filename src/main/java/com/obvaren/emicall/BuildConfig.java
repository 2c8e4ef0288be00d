package com.obvaren.emicall;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
