package com.evernote.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A SimpleDateFormat that may be shared between threads: each thread formats with its own copy,
 * made from the pattern in the default locale of the time it is first used on that thread.
 */
public final class SafeDateFormat {

    private final ThreadLocal<SimpleDateFormat> format;

    public SafeDateFormat(final String pattern) {
        format = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat(pattern);
            }
        };
    }

    public String format(Date date) {
        return format.get().format(date);
    }
}
