package com.evernote.ui.datetimepicker.materialcalendarview;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;

import calendarutil.CalendarUtils;

/**
 * One day of the calendar: year, month (0 for January, as in {@link Calendar#MONTH}) and day of
 * the month. Immutable.
 */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    private transient Calendar calendar;
    private transient Date date;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @NonNull
    public static CalendarDay today() {
        return from(CalendarUtils.getCalendar());
    }

    @NonNull
    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    /**
     * @return the day of the calendar, or null for a null calendar
     */
    public static CalendarDay from(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        return from(CalendarUtils.getYear(calendar), CalendarUtils.getMonth(calendar), CalendarUtils.getDay(calendar));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * @return a date at the start of this day
     */
    @NonNull
    public Date getDate() {
        if (date == null) {
            date = getCalendar().getTime();
        }
        return date;
    }

    /**
     * @return a calendar at the start of this day; it is shared, so callers must not change it
     */
    @NonNull
    public Calendar getCalendar() {
        if (calendar == null) {
            calendar = CalendarUtils.getCalendar();
            copyTo(calendar);
        }
        return calendar;
    }

    /**
     * Sets the given calendar to the start of this day.
     */
    public void copyTo(@NonNull Calendar calendar) {
        calendar.clear();
        calendar.set(year, month, day);
    }

    public boolean isBefore(@NonNull CalendarDay other) {
        if (year != other.year) {
            return year < other.year;
        }
        if (month != other.month) {
            return month < other.month;
        }
        return day < other.day;
    }

    public boolean isAfter(@NonNull CalendarDay other) {
        return other.isBefore(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay that = (CalendarDay) o;
        return year == that.year && month == that.month && day == that.day;
    }

    @Override
    public int hashCode() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + month + "-" + day + "}";
    }
}
