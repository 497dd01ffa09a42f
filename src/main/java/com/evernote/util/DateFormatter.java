package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging2.TagLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateFormatter {

    protected static final TagLogger LOG = TagLogger.forClass(DateFormatter.class);

    /**
     * Keyed by template plus the locale string, e.g. "yyyy-D" with en_US gives "yyyy-Den_US".
     * SimpleDateFormat keeps mutable state, so every read and use goes through the synchronized
     * formatDate.
     */
    protected static Map<String, SimpleDateFormat> formatCache = new HashMap<>();

    /**
     * Gets the current date and time in the format {@code D H:mm:ss} for the US locale.
     *
     * @return the current date and time in the format {@code D H:mm:ss} for the US locale.
     */
    public static String getCurrentTimeStamp() {
        // Not synchronized itself, but formatDate holds the class lock. D is the day of the year,
        // so 1 February at 9:05:07 gives "32 9:05:07".
        return formatDate("D H:mm:ss", Locale.US, System.currentTimeMillis());
    }

    /**
     * Gets the current year and day of the year in the format {@code yyyy-D} for the US locale.
     *
     * @return the current year and day of the year in the format {@code yyyy-D} for the US locale.
     */
    public static synchronized String getYearAndDay() {
        return formatDate("yyyy-D", Locale.US, System.currentTimeMillis());
    }

    /**
     * Formats a {@code timeMillis} date and time for the given {@code locale} based on the given
     * {@code template}. The {@code template} string must follow the
     * {@link java.text.SimpleDateFormat} structure for pattern letters.
     *
     * @param template the format for the date and time
     * @param locale the locale to use
     * @param timeMillis the time in milliseconds
     * @return the formatted date and time string as per the given {@code template} or {@code null}
     */
    @Nullable
    private static synchronized String formatDate(@Nullable String template, @Nullable Locale locale, long timeMillis) {
        if (null == template) {
            LOG.warn("getDateImpl - template is null; returning null");
            return null;
        } else if (null == locale) {
            LOG.warn("getDateImpl - locale is null; returning null");
            return null;
        } else {
            if (timeMillis < 0) {
                LOG.debug("getDateImpl - timeMillis is negative; setting to System.currentTimeMillis()");
                timeMillis = System.currentTimeMillis();
            }

            SimpleDateFormat formatter = formatCache.get(template + locale);
            if (null == formatter) {
                formatter = new SimpleDateFormat(template, locale);
                formatCache.put(template + locale, formatter);
            }

            return formatter.format(timeMillis);
        }
    }

    /**
     * Gets the system date time formats in a ArrayList format.
     * @param context application context
     * @return date time format list
     */
    public static ArrayList<java.text.DateFormat>getDateFormats(@NonNull Context context) {
        ArrayList<java.text.DateFormat> dateFormats = new ArrayList<java.text.DateFormat>();
        dateFormats.add(android.text.format.DateFormat.getTimeFormat(context));
        // Uses the default locale at call time and is not cached. It gives only the weekday name,
        // e.g. "Monday".
        dateFormats.add(new SimpleDateFormat("EEEE"));
        dateFormats.add(android.text.format.DateFormat.getDateFormat(context));
        return dateFormats;
    }
}
