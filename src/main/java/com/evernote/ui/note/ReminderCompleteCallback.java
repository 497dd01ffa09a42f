/*
 * Handles the result of marking a note's reminder done. The local reminder is marked done and
 * redrawn before the error check, so the UI shows it as done even when the task reported a
 * failure. Only success restarts the reminder service. Any exception thrown while updating hides
 * the progress bar and shows the failure toast.
 */
package com.evernote.ui.note;

import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ToastUtils;

class ReminderCompleteCallback extends SingleNoteFragment.ReminderCallback {
    final SingleNoteFragment fragment;

    ReminderCompleteCallback(SingleNoteFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onResult(Exception e) {
        try {
            fragment.reminder.markDone();
            fragment.refreshReminderUI();

            if (e != null) {
                ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
                SingleNoteFragment.LOG.error("reminder: could not be marked complete", e);
            } else {
                SingleNoteFragment.LOG.debug("reminder complete");
                ToastUtils.show(R.string.reminder_marked_done_toast, Toast.LENGTH_LONG);
                // The reminder service is restarted after the local state has changed.
                ReminderUtil.startReminderService(Evernote.getAppContext());
            }
        } catch (Exception ex) {
            SingleNoteFragment.LOG.debug("reminder complete error", ex);
            fragment.setProgressBarVisibility(false);
            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
        }
    }
}
