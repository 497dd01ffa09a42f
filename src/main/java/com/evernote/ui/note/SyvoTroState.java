/*
 * Holds the last-editor details and two flags for a note, turns them into a localized status line,
 * and saves or restores them through a Bundle under a caller-chosen key prefix. saveState() and
 * restoreState() handle the editor fields only while lockable is true, and clear() resets just the
 * editor name and time, leaving both flags unchanged.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.Bundle;
import com.evernote.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SyvoTroState {

    public boolean lockable;
    public boolean updateLaterDismissed;
    public String lastEditedUser;
    public long lastEditedTime;
    /**
     * Prepended to every Bundle key, so several instances can share one Bundle without their keys
     * colliding.
     */
    private final String keyPrefix;

    /**
     * Created on first use in getDisplayText() and reused by later calls.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    public SyvoTroState(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    /**
     * Compares calendar year and day of year in the device's default time zone, so an edit at
     * 23:59 the previous day is not today even if it was minutes ago.
     */
    private boolean isEditedToday() {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(lastEditedTime);
        return c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Picks one of four strings by how much is known: no user gives the generic updated label; a
     * user with time 0 gives the name only; a time from today gives name plus time such as "3:05
     * PM"; any other time gives name plus month, day, year and time.
     */
    public String getDisplayText(Context context){
        if (lastEditedUser == null) {
            return context.getString(R.string.note_updated_label);
        } else if (lastEditedTime == 0) {
            return context.getString(R.string.note_edited_by_user, lastEditedUser);
        } else if (isEditedToday()) {
            if (timeFormat == null) {
                timeFormat = new SimpleDateFormat("h:mm a");
            }
            String timeString = timeFormat.format(new Date(lastEditedTime));
            return context.getString(R.string.note_edited_by_user_at_time, lastEditedUser, timeString);
        } else {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("MMM d yyyy h:mm a");
            }
            String timeString = dateFormat.format(new Date(lastEditedTime));
            return context.getString(R.string.note_edited_by_user_on_date, lastEditedUser, timeString);
        }
    }

    public void restoreState(Bundle extras) {
        // A missing lockable key reads as false, and then the other fields are not touched and
        // keep whatever values they already had.
        this.lockable = extras.getBoolean(keyPrefix + "is_lockable");
        if (lockable) {
            // These key literals must stay character-for-character identical to those in
            // saveState(); a mismatch reads Bundle defaults (false, null, 0).
            this.updateLaterDismissed = extras.getBoolean(keyPrefix + "update_later_dimissed");
            this.lastEditedUser = extras.getString(keyPrefix + "last_edited_user");
            this.lastEditedTime = extras.getLong(keyPrefix + "last_edited_time");
        }
    }

    public void clear() {
        lastEditedUser = null;
        lastEditedTime = 0L;
    }

    public void saveState(Bundle outState) {
        // The flag is always written so restoreState() can tell whether the other fields were
        // saved.
        outState.putBoolean(keyPrefix + "is_lockable", lockable);
        if (lockable) {
            outState.putBoolean(keyPrefix + "update_later_dimissed", updateLaterDismissed);
            outState.putString(keyPrefix + "last_edited_user", lastEditedUser);
            outState.putLong(keyPrefix + "last_edited_time", lastEditedTime);
        }
    }
}
