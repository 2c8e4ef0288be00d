/*
 * Gives each thread its own yyyy-MM-dd SimpleDateFormat, because a single instance must not be
 * shared across threads.
 */
package com.obvaren.emicall.ui;

import java.text.SimpleDateFormat;

final class DateFormatHolder extends ThreadLocal {

    @Override
    protected final Object initialValue() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

}
