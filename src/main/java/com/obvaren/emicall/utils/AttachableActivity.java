package com.obvaren.emicall.utils;

/**
 * The home activity as its tab fragments see it: attach() tells it a fragment is ready.
 */
public interface AttachableActivity {
    /**
     * A fragment calls this once it is ready; the home activity decides what follows.
     */
    void attach();
}
