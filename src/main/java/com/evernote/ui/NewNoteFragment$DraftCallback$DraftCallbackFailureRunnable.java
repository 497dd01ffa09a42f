/*
 * Handler step for a rejected DraftCallback save. If the fragment is still attached, it hides the
 * progress dialog and opens nothing.
 */
package com.evernote.ui;

@SuppressWarnings("Convert2Lambda")
class NewNoteFragment$DraftCallback$DraftCallbackFailureRunnable implements Runnable {

    final NewNoteFragment$DraftCallback draftCallback;

    NewNoteFragment$DraftCallback$DraftCallbackFailureRunnable(NewNoteFragment$DraftCallback draftCallback) {
        this.draftCallback = draftCallback;
    }

    @Override
    public void run() {
        if (draftCallback.fragment.isAttachedToActivity()) {
            draftCallback.fragment.hideProgressDialog();
        }
    }
}
