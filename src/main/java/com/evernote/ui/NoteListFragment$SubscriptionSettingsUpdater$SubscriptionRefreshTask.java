/*
 * Main-thread follow-up to a subscription write: if the fragment is attached and still shows the
 * updated notebook, it stores the new level in listType, may toast the change, and refreshes the
 * toolbar.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.util.ToastUtils;

import model.codes.NotificationLevel;

class NoteListFragment$SubscriptionSettingsUpdater$SubscriptionRefreshTask implements Runnable {
    final NoteListFragment$SubscriptionSettingsUpdater this$1;

    NoteListFragment$SubscriptionSettingsUpdater$SubscriptionRefreshTask(NoteListFragment$SubscriptionSettingsUpdater this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // The guid check drops the result when the fragment's notebookGuid changed after the
        // update was queued.
        if (this.this$1.this$0.isAttachedToActivity() && this.this$1.this$0.notebookGuid != null && this.this$1.this$0.notebookGuid.equals(this.this$1.guid)) {
            NoteListFragment noteListFragment = this.this$1.this$0;
            NotificationLevel notificationLevel = this.this$1.newState;
            noteListFragment.listType = notificationLevel;
            if (this.this$1.showToast) {
                // NONE picks the "off" toast text and any other level the "on" text; the text is
                // formatted with accountKey, and no toast appears when that key is empty or the
                // activity is null.
                int sid = notificationLevel == NotificationLevel.NONE ? R.string.notebook_notifications_off_toast : R.string.notebook_notifications_on_toast;
                if (!TextUtils.isEmpty(this.this$1.this$0.accountKey) && this.this$1.this$0.mActivity != null) {
                    ToastUtils.showText(String.format(((EvernoteFragmentActivity) this.this$1.this$0.mActivity).getString(sid), new Object[]{this.this$1.this$0.accountKey}), Toast.LENGTH_SHORT);
                }
            }
            this.this$1.this$0.refreshToolbar();
        }
    }
}
