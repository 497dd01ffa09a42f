package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evernote.android.multishotcamera.R;

/**
 * Shows that the PDF is being made from the images. The caller dismisses it when the PDF is done.
 */
public class CreatePdfDialog extends PreviewHiddenDialog {

    private static final String EXTRA_CANCELABLE = "EXTRA_CANCELABLE";

    public static CreatePdfDialog create(boolean cancelable) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_CANCELABLE, cancelable);

        CreatePdfDialog dialog = new CreatePdfDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        boolean cancelable = requireArguments().getBoolean(EXTRA_CANCELABLE, false);
        setCancelable(cancelable);

        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.amsc_creating_pdf)
                .setCancelable(cancelable)
                .create();
    }
}
