/*
 * Creates the draft object, then checks permissions and composer readiness, and posts both
 * outcomes to the fragment's handler as a DraftCreateResultRunnable.
 */
package com.evernote.ui;

import android.content.Intent;

@SuppressWarnings("Convert2Lambda")
class NewNoteFragment$DraftCreateRunnable implements Runnable {
    final NewNoteFragment fragment;
    final Intent intent;

    NewNoteFragment$DraftCreateRunnable(NewNoteFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void run() {
        String msg = null;
        boolean isNotReady = true;
        try {
            fragment.createDraftObject2(true);
        } catch (Exception e) {
            msg = e.toString();
            NewNoteFragment.LOG.error("Draft creation failure" + msg, e);
        }

        if (fragment.refreshPermissions(false) &&
                fragment.ensureComposerReady()
        ) {
            isNotReady = false;
        }

        fragment.mHandler.post(new NewNoteFragment$DraftCreateRunnable$DraftCreateResultRunnable(NewNoteFragment$DraftCreateRunnable.this, isNotReady, msg));
    }

}
