/*
 * Builds alert dialogs that recolour the standard AlertDialog parts after the base styling runs:
 * the negative button is grey, and the positive button and the message are orange.
 */
package com.evernote.ui.expungeuser;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.evernote.R;

import com.evernote.ui.helper.ENAlertDialogBuilder;

public class WarningEnDialog extends ENAlertDialogBuilder {
    public WarningEnDialog(Context context) {
        super(context);
    }

    @Override
    protected void styleDialog(AlertDialog dialog) {
        super.styleDialog(dialog);
        // A styling error is logged and swallowed, so the dialog still shows with its base look.
        try {
            int primary = ContextCompat.getColor(getContext(), R.color.sunset_orange);
            int hint = ContextCompat.getColor(getContext(), R.color.en_text_grey);

            // button2 and button1 are the framework ids of the negative and positive buttons. The
            // instanceof checks also skip a view that is absent, because findViewById then returns
            // null.
            View negativeView = dialog.findViewById(android.R.id.button2);
            if (negativeView instanceof Button) {
                Button negativeButton = (Button) negativeView;
                negativeButton.setTextColor(hint);
            }

            View positiveView = dialog.findViewById(android.R.id.button1);
            if (positiveView instanceof Button) {
                Button positiveButton = (Button) positiveView;
                positiveButton.setTextColor(primary);
            }

            View messageView = dialog.findViewById(android.R.id.message);
            if (messageView instanceof TextView) {
                TextView message = (TextView) messageView;
                message.setTextColor(primary);
            }

        } catch (Exception e) {
            Log.i("WarningEnDialog", "exception: " + e);
            e.printStackTrace();
        }
    }
}
