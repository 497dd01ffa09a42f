/*
 * Handles the result of creating a default reminder. On success it stores the date as the
 * reminder's order, redraws the reminder UI and header, and shows a toast. On failure it only
 * toasts and logs, so the local reminder keeps its previous state.
 */
package com.evernote.ui.note;

import android.widget.Toast;
import com.evernote.R;

import com.evernote.util.ToastUtils;

import java.util.Date;

class ReminderAddCallback extends SingleNoteFragment.ReminderCallback {
    final SingleNoteFragment fragment;

    final Date date;

    ReminderAddCallback(SingleNoteFragment fragment, Date date) {
        // ReminderCallback is an inner class of SingleNoteFragment, so its constructor needs this
        // enclosing instance.
        fragment.super();
        this.fragment = fragment;
        this.date = date;
    }

    @Override
    public void onResult(Exception e) {
        if (e != null) {
            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
            SingleNoteFragment.LOG.error("reminder: could not be added", e);
        } else {
            fragment.reminder.setOrder(date);
            fragment.refreshReminderUI();
            fragment.updateReminderHeader();
            ToastUtils.show(R.string.reminder_set_toast, Toast.LENGTH_LONG);
            SingleNoteFragment.LOG.debug("reminder: added ");
        }
    }
}
