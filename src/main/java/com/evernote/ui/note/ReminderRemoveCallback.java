/*
 * Handles the result of removing a note's reminder. The local reminder is cleared and redrawn
 * whatever the outcome; removeDate decides whether its date goes too. A failure then toasts and
 * logs. Success shows the caller's message and restarts the reminder service.
 */
package com.evernote.ui.note;

import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;

class ReminderRemoveCallback extends SingleNoteFragment.ReminderCallback {
    final SingleNoteFragment fragment;
    final boolean removeDate;
    /**
     * String resource shown on success, such as the dismissed or cleared toast chosen by the
     * fragment.
     */
    final int messageResId;

    ReminderRemoveCallback(SingleNoteFragment fragment, boolean removeDate, int messageResId) {
        fragment.super();
        this.fragment = fragment;
        this.removeDate = removeDate;
        this.messageResId = messageResId;
    }

    @Override
    public void onResult(Exception e) {
        fragment.reminder.clear(removeDate);
        fragment.refreshReminderUI();

        if (e != null) {
            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
            SingleNoteFragment.LOG.error("reminder: could not be removed", e);
        } else {
            SingleNoteFragment.LOG.debug("reminder removed");
            ToastUtils.show(messageResId, Toast.LENGTH_LONG);
            ReminderUtil.startReminderService(Evernote.getAppContext());
        }
    }
}
