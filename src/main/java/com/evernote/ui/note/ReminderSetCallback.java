/*
 * Handles the result of setting a reminder's due date. The date is stored as both order and time,
 * and the UI is redrawn whatever the outcome. Failures toast and log, while success restarts the
 * reminder service.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;

import java.util.Date;

class ReminderSetCallback extends SingleNoteFragment.ReminderCallback {
    final SingleNoteFragment fragment;

    final Date date;

    /**
     * True when the reminder had no earlier date; scheduleReminderSet derives it from originalDate
     * being 0.
     */
    final boolean add;

    ReminderSetCallback(SingleNoteFragment fragment, Date date, boolean add) {
        fragment.super();
        this.fragment = fragment;
        this.date = date;
        this.add = add;
    }

    @Override
    public void onResult(Exception e) {
        fragment.reminder.setOrderAndTime(date);
        fragment.refreshReminderUI();
        final Context context = Evernote.getAppContext();

        if (e != null) {
            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
            SingleNoteFragment.LOG.error("reminder: could not be added", e);
        } else {
            SingleNoteFragment.LOG.debug("reminder: added = " + add + " " + date);

            // Only an existing reminder whose date changed updates its notification here.
            if (!add) {
                NotificationUtil.updateReminder(fragment.getAccount(), fragment.getNoteGuid2(), fragment.linkedNotebookGuid, date);
            }

            ReminderUtil.startReminderService(context);
        }
    }

}
