/*
 * Builds AppCompat alert dialogs that restyle themselves when shown. The title gets the Roboto
 * Regular typeface, the standard buttons get the accent color, and the message gets a
 * reduced-opacity text color. create installs a show listener that runs styleDialog and then the
 * optional onShowListener field.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.font.AppFont;

public class ENAlertDialogBuilder extends AlertDialog.Builder {

    public ENAlertDialogBuilder(final Context context) {
        super(context);
    }

    /**
     * Framework ids of the positive, negative and neutral buttons.
     */
    @IdRes
    static int[] BUTTON_IDS = new int[] {android.R.id.button1, android.R.id.button2, android.R.id.button3};

    protected void styleDialog(final AlertDialog dialog) {
        final Resources r = dialog.getContext().getResources();

        // Set up title
        int textId = r.getIdentifier("android:id/alertTitle", null, null);
        if (textId != 0) {
            View tv = dialog.findViewById(textId);
            if (tv instanceof TextView) {
                Typeface robotoRegular = AppFont.ROBOTO_REGULAR.getTypeface(Evernote.getAppContext());
                ((TextView) tv).setTypeface(robotoRegular);
            }
        }

        // Set buttons colors
        int buttonColor = r.getColor(R.color.accent_blue);
        for (int id : BUTTON_IDS) {
            // Missing buttons, and views that are not Buttons, are skipped.
            View v = dialog.findViewById(id);
            if (v instanceof Button) {
                ((Button) v).setTextColor(buttonColor);
            }
        }
        // Set message color
        int messageColor = r.getColor(R.color.text_60_opacity);
        View view = dialog.findViewById(android.R.id.message);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(messageColor);
        }
    }

    /**
     * Extra show callback, run after styling, because create already takes the dialog's own show
     * listener.
     */
    DialogInterface.OnShowListener onShowListener;
    @Override
    @NonNull
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        // Styling waits for show because the dialog's views are looked up by id. Setting another
        // show listener on the returned dialog would replace this one, dropping both the styling
        // and onShowListener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog2) {
                styleDialog(dialog);

                if (onShowListener != null) {
                    onShowListener.onShow(dialog2);
                }
            }
        });
        return dialog;
    }
}
