// Stands for the document-scan library's com.scanlibrary.SingleButtonDialogFragment (not served): a
// message with one button that closes it.
package com.scanlibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A message with a title and one button that closes it.
 */
public class SingleButtonDialogFragment extends DialogFragment {

    private static final String ARG_BUTTON = "positiveButtonTitle";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CANCELABLE = "isCancelable";

    public SingleButtonDialogFragment() {
    }

    public SingleButtonDialogFragment(int positiveButtonTitle, String message, String title, boolean isCancelable) {
        Bundle args = new Bundle();
        args.putInt(ARG_BUTTON, positiveButtonTitle);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_CANCELABLE, isCancelable);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        boolean cancelable = args.getBoolean(ARG_CANCELABLE, true);
        setCancelable(cancelable);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setCancelable(cancelable)
                .setPositiveButton(args.getInt(ARG_BUTTON, android.R.string.ok), (dialog, which) -> dialog.dismiss())
                .create();
    }
}
