/*
 * Converts between time units, measures how much time has passed since a timestamp, and formats
 * dates as short relative labels for today, yesterday, the past week or older. The unit helpers
 * chain upward, with hours going through minutes to seconds, and every elapsed check goes through
 * getCorrectedTime. formatDateWithFormats and daysBetween share one static Calendar and both lock
 * on the class, so they never change it at the same time. getCalendarField avoids that lock by
 * keeping one Calendar per thread.
 */
package com.evernote.util;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.evernote.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtil2 {

    /**
     * Added to the device clock in getCorrectedTime, so every elapsed-time result shifts by this
     * amount.
     */
    private static long timeOffsetMillis = 0;

    /**
     * Shared and mutable, so touch it only from the class-synchronized methods
     * formatDateWithFormats and daysBetween.
     */
    private static final Calendar calendar = Calendar.getInstance();

    /**
     * One Calendar per thread lets getCalendarField set and read a time without taking the class
     * lock.
     */
    private static final ThreadLocal<Calendar> threadCalendar = new ThreadLocal<Calendar>() {
        @Override
        protected Calendar initialValue() {
            return Calendar.getInstance();

        }
    };

    public static int getCalendarField(Date d, int field){
        Calendar cal = threadCalendar.get();
        cal.setTime(d);
        return cal.get(field);
    }

    /**
     * Convert seconds to milliseconds
     *
     * @param delta in seconds
     * @return delta in milliseconds
     */
    public static int secondsToMillis(int delta) {
        // Int arithmetic, so inputs above 2,147,483 seconds wrap around. For the same reason
        // hoursToMillis holds only up to 596 hours, since 597 hours is 2,149,200,000 ms.
        return delta * 1000;
    }

    public static int minutesToMillis(int delta) {
        return secondsToMillis(60 * delta);
    }

    public static int hoursToMillis(int delta) {
        return minutesToMillis(60 * delta);
    }

    public static long daysToMillis(int hours) {
        return TimeUnit.DAYS.toMillis(hours);
    }

    /**
     * Given a millis, provides the day representation of that millis long
     *
     * @param millis
     * @return
     */
    public static long millisToDays(final long millis) {
        // Truncates, so 172,799,999 ms gives 1 day.
        return TimeUnit.MILLISECONDS.toDays(millis);
    }

    public static long millisToMinutes(long millis) {
        return TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    public static long getCorrectedTime(long localTimestampMillis) {
        // Gives the milliseconds from the timestamp to now, shifted by timeOffsetMillis. A
        // timestamp in the future gives a negative value.
        return System.currentTimeMillis() + timeOffsetMillis - localTimestampMillis;
    }

    /**
     * Use to check if an expiration time has passed
     *
     * @param corrected   the timestamp to measure the elapsed time from
     * @param rightNow the duration to compare the elapsed time with
     * @return true iff the elapsed time is at least the rightNow parameter
     */
    public static boolean hasElapsed(long corrected, long rightNow) {
        return getCorrectedTime(corrected) >= rightNow;
    }

    /**
     * Is Android phone set to 24 hour time format?
     *
     * @param context
     * @return true if phone is set to 24 hour time format (e.g 18:25) or false 12 if hour time
     *         format (e.g. 6:25 PM)
     */
    public static boolean is24HourFormat(Context context) {
        // Any value other than "24", including an unset setting, counts as 12-hour format.
        return "24".equals(Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24));
    }

    public static long elapsedHours(long millis) {
        return elapsedIn(TimeUnit.HOURS, millis);
    }

    public static long elapsedMinutes(long millis) {
        return elapsedIn(TimeUnit.MINUTES, millis);
    }

    public static long elapsedIn(@NonNull TimeUnit timeUnit, long millis) {
        // convert truncates, so 5,400,000 ms elapsed gives 1 in hours and 90 in minutes.
        return timeUnit.convert(getCorrectedTime(millis), TimeUnit.MILLISECONDS);
    }

    public static String formatRelativeDate(@NonNull Context context, long ms3) {
        return formatDateWithFormats(context, ms3, com.evernote.util.DateFormatter.getDateFormats(context));
    }

    private static synchronized String formatDateWithFormats(@NonNull Context context, long ms3, @NonNull ArrayList<DateFormat> formats) {
        // Zero stands for no date and formats as an empty string.
        if (ms3 == 0) {
            return "";
        }
        String strDate;
        Date dt = new Date(ms3);
        Resources res = context.getResources();
        Calendar cal = calendar;
        // start of the day six days ago
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.DAY_OF_MONTH, -6);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The cutoff is read here, before daysBetween reuses the same calendar. Only dates after
        // midnight six days ago get a relative label, so days is at most 6 below. Future dates
        // give negative days and fall through to the full format.
        if (ms3 > cal.getTimeInMillis()) {
            long days = daysBetween(System.currentTimeMillis(), ms3);
            if (days == 0) {
                // Uses index 0 for today, 1 for two to six days ago and 2 otherwise, so the list
                // needs at least three formats.
                strDate = formats.get(0).format(dt);
            } else if (days == 1) {
                strDate = res.getString(R.string.yesterday);
            } else if (days > 0 && days < 7) {
                strDate = formats.get(1).format(dt);
            } else { // sanity check
                strDate = formats.get(2).format(dt);
            }
        } else {
            strDate = formats.get(2).format(dt);
        }
        return strDate;
    }

    public static long getStartOfToday() {
        return getStartOfDay(Calendar.getInstance());
    }

    public static synchronized long daysBetween(final long ms31, final long ms32) {
        Calendar myCal = calendar;
        myCal.setTimeInMillis(ms31);
        long time1 = getStartOfDay(myCal);
        myCal.setTimeInMillis(ms32);
        long time2 = getStartOfDay(myCal);
        // Rounding absorbs daylight-saving days: a 23-hour gap gives 0.958, which rounds to 1 day.
        // The result is positive when the first time is the later one.
        return Math.round((time1 - time2) / (double) daysToMillis(1));
    }

    public static long getStartOfDay(final Calendar cal) {
        // Changes the passed calendar to midnight of its own day and returns that instant.
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
        return cal.getTimeInMillis();
    }

    public static long getNoonMillis(final int addDaysToToday) {
        Calendar midDay = Calendar.getInstance();
        midDay.set(Calendar.HOUR_OF_DAY, 12);
        midDay.set(Calendar.MINUTE, midDay.getActualMinimum(Calendar.MINUTE));
        midDay.set(Calendar.SECOND, midDay.getActualMinimum(Calendar.SECOND));
        midDay.set(Calendar.MILLISECOND, midDay.getActualMinimum(Calendar.MILLISECOND));
        // A zero or negative offset leaves the result at today's noon. Adding to DAY_OF_YEAR rolls
        // over month and year ends, so 2 gives noon two days from now.
        if (addDaysToToday > 0) {
            midDay.add(Calendar.DAY_OF_YEAR, addDaysToToday);
        }
        return midDay.getTimeInMillis();
    }


    public interface DateFormatter {
        String format3(@NonNull Context ctx, long millis);
    }

    public static class CachedDateFormatter implements DateFormatter {
        private ArrayList<DateFormat> formats;

        public CachedDateFormatter(Context ctx) {
            // The formats are fetched once here. format3 then uses the ctx it is given only for
            // resources such as the yesterday string.
            formats = com.evernote.util.DateFormatter.getDateFormats(ctx);
        }

        @Override
        public String format3(@NonNull Context ctx, long millis) {
            return formatDateWithFormats(ctx, millis, formats);
        }
    }

    /**
     * Straight format
     *
     * @param date
     * @return Properly formatted date and time strings.
     */
    public static String formatDateTime(@NonNull Date date) {
        // Builds a new formatter on each call, using medium date and time styles in the default
        // locale.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }
}
