/*
 * Formats dates with a fixed SimpleDateFormat pattern, creating one formatter per thread on first
 * use so that threads never share an instance.
 */
package com.evernote.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ThreadLocalDateFormat {
    // SimpleDateFormat is not thread safe, so every thread gets its own instance
    private final ThreadLocal<DateFormat> formatters;

    public ThreadLocalDateFormat(final String pattern) {
        formatters = new ThreadLocal<DateFormat>() {

            @SuppressLint("SimpleDateFormat")
            @Override
            protected DateFormat initialValue() {
                // Runs once per thread, on that thread's first format2 call.
                return new SimpleDateFormat(pattern);
            }
        };
    }

    public String format2(Date date){
        return formatters.get().format(date);
    }
}
