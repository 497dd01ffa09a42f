/*
 * Handler step for a successful DraftCallback save. While the fragment is attached, it hides the
 * progress dialog, then either opens the gallery at the Uri or passes the Uri to onPhotoSelected.
 */
package com.evernote.ui;

@SuppressWarnings("Convert2Lambda")
class NewNoteFragment$DraftCallback$DraftCallbackSuccessRunnable implements Runnable {

    final NewNoteFragment$DraftCallback draftCallback;

    NewNoteFragment$DraftCallback$DraftCallbackSuccessRunnable(NewNoteFragment$DraftCallback draftCallback) {
        this.draftCallback = draftCallback;
    }

    @Override
    public void run() {
        if (draftCallback.fragment.isAttachedToActivity()) {
            draftCallback.fragment.hideProgressDialog();

            if (draftCallback.fromGallery) {
                // A negative index is clamped to 0, so -1 opens position 0.
                draftCallback.fragment.openGallery(draftCallback.uri, (draftCallback.index < 0) ? 0 : draftCallback.index);
            } else {
                draftCallback.fragment.onPhotoSelected(draftCallback.uri);
            }
        }
    }
}
