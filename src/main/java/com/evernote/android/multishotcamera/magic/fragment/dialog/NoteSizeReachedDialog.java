package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evernote.android.multishotcamera.R;

/**
 * Tells the user that the note is full: no more images can be taken for it.
 */
public class NoteSizeReachedDialog extends PreviewHiddenDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.amsc_note_size_reached_title)
                .setMessage(getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    protected int getMessage() {
        return R.string.amsc_note_size_reached_message;
    }
}
