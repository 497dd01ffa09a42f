package com.evernote.android.multishotcamera.magic.fragment.dialog;

/**
 * Tells the user that the PDF made from the images is too large for the note.
 */
public class NoteSizeReachedPdfDialog extends NoteSizeReachedDialog {

    @Override
    protected int getMessage() {
        return com.evernote.android.multishotcamera.R.string.amsc_note_size_reached_pdf_message;
    }
}
