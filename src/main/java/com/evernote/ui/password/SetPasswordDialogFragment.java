/*
 * Shows a dialog that asks the user to set a password, with its wording chosen by an integer mode
 * that travels through the fragment arguments. newInstance stores the mode. onCreateDialog reads
 * it back, defaulting to 1, and hands it to buildDialog, which inflates the layout, loads the SVG
 * image and picks the title, body and button labels. A button press goes to a click listener
 * registered through the base class when there is one, and otherwise to this fragment's onClick.
 * There the positive button launches UserSetupActivity with request code 100.
 */
package com.evernote.ui.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bun.miitmdid.R;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.UserSetupActivity;
import com.evernote.util.SvgImageUtil;

public class SetPasswordDialogFragment extends EvernoteDialogFragment {

    public static SetPasswordDialogFragment newInstance(int mode){
        Bundle args = new Bundle();
        args.putInt("mode",mode);
        SetPasswordDialogFragment fragment = new SetPasswordDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AlertDialog.Builder buildDialog(Activity activity, int mode, DialogInterface.OnClickListener listener){
        View view = LayoutInflater.from(activity).inflate(R.layout.set_password_dialog, null);
        TextView bodyText = view.findViewById(R.id.message);
        // The title view is looked up with an id from the androidx.media R class, while every
        // other id and resource here comes from the com.bun.miitmdid R class.
        TextView title = view.findViewById(androidx.media.R.id.title);
        ImageView imageView = view.findViewById(R.id.image);
        SvgImageUtil.setSvgImageToLayout(imageView, R.raw.set_password_dialog_image, activity);
        int positiveText = R.string.set_password_positive_button;
        int body;
        int titleText;
        int negativeText = R.string.dialog_cancel_label;
        // Mode 2 swaps the positive label for a done label and keeps the cancel label. Mode 3
        // keeps the default positive and cancel labels. Any other value, including the default 1,
        // shows the card title and body with a "not now" negative label.
        switch (mode){
            case 2:
                positiveText = R.string.action_done_label;
                body = R.string.set_password_complete_body;
                titleText = R.string.set_password_complete_title;
                break;
            case 3:
                body = R.string.set_password_mode3_body;
                titleText = R.string.set_password_mode3_title;
                break;
            default:
                body = R.string.card_set_password_body;
                titleText = R.string.card_set_password_title;
                negativeText = R.string.action_not_now;
                break;
        }
        title.setText(titleText);
        bodyText.setText(body);
        // Both buttons share one listener, so the receiver tells them apart by the which argument,
        // for example DialogInterface.BUTTON_POSITIVE.
        return new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_WithTitle_Main))
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, listener);
    }

    public static void startUserSetup(Activity activity){
        // Request code 100 is the code the setup result is delivered under in this activity's
        // onActivityResult.
        activity.startActivityForResult(new Intent(activity, UserSetupActivity.class), 100);
    }

    @Override
    public String getDialogTitle() {
        return "SetPasswordDialogFragment";
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the positive button starts setup; the negative button does nothing beyond the
        // dialog's own dismissal.
        switch (i){
            case DialogInterface.BUTTON_POSITIVE:
                startUserSetup(activity);
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        Bundle args = getArguments();
        // When the fragment was created without arguments, mode 1 falls through to buildDialog's
        // default card texts.
        int mode = 1;
        if (args != null) {
            mode = args.getInt("mode", 1);
        }
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A listener supplied through the base class takes the click instead of this
                // fragment's own handling, so in that case the positive button does not start
                // setup here.
                if (hasClickListener()) {
                    dispatchClick(dialog, which);
                } else {
                    SetPasswordDialogFragment.this.onClick(dialog, which);
                }
            }
        };
        AlertDialog.Builder builder = buildDialog(activity, mode, onClickListener);
        // This call replaces the builder's setCancelable(true) with the fragment's own cancelable
        // flag, which was set to true at the start of this method.
        return builder
                .setCancelable(isCancelable()).create();
    }
}
