/*
 * Holds a note's reminder as three nullable dates: order, whose presence marks the reminder as
 * set, time for a scheduled alert, and done time. Instances come from cursor rows, note
 * attributes, raw milliseconds or a parcel, and the numeric paths turn any value of zero or below
 * into null through toDate. The state checks build on each other: pending needs an order and no
 * done time, and scheduled or unscheduled split pending reminders by whether a time is present.
 */
package com.evernote.note;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.util.ObjectUtils;
import com.evernote.util.ParcelUtil;

import java.util.Calendar;
import java.util.Date;

import database.cursor.CursorMapper;

import account3.NoteAttributes;

public class Reminder implements Parcelable {
    // Expects columns in the order: reminder order, reminder time, reminder done time
    public static final CursorMapper<Reminder> CURSOR_CONVERTER = new CursorMapper<Reminder>() {
        @Override
        @Nullable
        public Reminder convert(@NonNull Cursor cursor) {
            // Index 0 feeds order, 1 time and 2 done time, matching the argument order of the long
            // constructor, so a stored 0 becomes a null date.
            return new Reminder(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2));
        }
    };
    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel source) {
            // The three reads must stay in the same order as the writes in writeToParcel: order,
            // time, done time.
            return new Reminder(ParcelUtil.readDate(source), ParcelUtil.readDate(source), ParcelUtil.readDate(source));
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };
    public Date doneTime;
    public Date order;
    public Date time;

    public Reminder() {
    }

    public Reminder(Date order) {
        this(order, null, null);
    }

    public Reminder(NoteAttributes attrs) {
        // An unset attribute passes 0, which toDate maps to null, so an absent attribute and one
        // holding 0 give the same result.
        this(attrs.isSetReminderOrder() ? attrs.getReminderOrder() : 0, attrs.isSetReminderTime() ? attrs.getReminderTime() : 0, attrs.isSetReminderDoneTime() ? attrs.getReminderDoneTime() : 0);
    }

    public Reminder(long order, long time, long doneTime) {
        this(toDate(order), toDate(time), toDate(doneTime));
    }

    public Reminder(Date order, Date time, Date doneTime) {
        this.order = order;
        this.time = time;
        this.doneTime = doneTime;
    }

    private static Date toDate(long millis) {
        // For example, toDate(0) and toDate(-5) both return null, while toDate(1000) gives one
        // second after the epoch.
        if (millis <= 0) {
            return null;
        }
        return new Date(millis);
    }

    private static Long toMillis(Date date) {
        if (date == null) {
            return null;
        }
        return Long.valueOf(date.getTime());
    }

    public void markDone() {
        this.doneTime = new Date();
    }

    public Long getDoneTimeMillis() {
        return toMillis(this.doneTime);
    }

    public Long getTimeMillis() {
        return toMillis(this.time);
    }

    public boolean isDoneToday() {
        boolean result = true;
        // A done time alone is not enough; without an order the reminder never counts as done
        // today.
        if (this.order == null || this.doneTime == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so the cutoff is the
        // start of the current local day.
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        Date todayMidnight = cal.getTime();
        // after is strict, so a done time exactly at the cutoff does not count as today.
        if (!this.doneTime.after(todayMidnight)) {
            result = false;
        }
        return result;
    }

    public boolean hasSameTimes(Reminder other) {
        return ObjectUtils.equalsSafe(this.time, other.time) && ObjectUtils.equalsSafe(this.doneTime, other.doneTime);
    }

    public boolean hasSameOrderAndDoneTime(Reminder other) {
        return ObjectUtils.equalsSafe(this.order, other.order) && ObjectUtils.equalsSafe(this.doneTime, other.doneTime);
    }

    public boolean isPending() {
        // True only when an order is present and no done time is recorded.
        return (this.order == null || this.doneTime != null) ? false : true;
    }

    /**
     * A reminder is set once it has an order.
     */
    public boolean isSet() {
        return this.order != null;
    }

    public boolean isScheduled() {
        if (!isPending() || this.time == null) {
            return false;
        }
        return true;
    }

    public boolean isUnscheduled() {
        if (!isPending() || this.time != null) {
            return false;
        }
        return true;
    }

    public void clear(boolean andDoneRemindersToo) {
        // With false all three fields are cleared; with true the order is kept and only time and
        // done time are cleared.
        if (!andDoneRemindersToo) {
            this.order = null;
        }
        this.time = null;
        this.doneTime = null;
    }

    public void setOrder(Date reminderOrder) {
        if (reminderOrder == null) {
            throw new IllegalArgumentException("Use remove(false) to remove a reminder");
        }
        this.order = reminderOrder;
        // Setting an order drops any time and done time, leaving a pending, unscheduled reminder.
        this.time = null;
        this.doneTime = null;
    }

    public void setOrderAndTime(Date dateTime) {
        if (dateTime == null) {
            throw new IllegalArgumentException("Use remove(false) to remove a reminder");
        }
        this.order = dateTime;
        // Order and time share one date, which leaves a pending, scheduled reminder.
        this.time = dateTime;
        this.doneTime = null;
    }

    public Long getOrderMillis() {
        return toMillis(this.order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in CREATOR.
        ParcelUtil.writeDate(dest, this.order);
        ParcelUtil.writeDate(dest, this.time);
        ParcelUtil.writeDate(dest, this.doneTime);
    }
}
