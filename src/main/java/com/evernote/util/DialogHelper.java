/*
 * Builds dialogs and dialog builders that share styling: an untitled tooltip-like Dialog placed at
 * a fixed top-left offset, a helper that toggles an AlertDialog button and recolors its text, and
 * two builders wrapped in the FitsSystemWindowsFalse theme whose setView pads the given view
 * horizontally. The padding constants are converted from dp to pixels once, when the class loads,
 * and both builders use them.
 */
package com.evernote.util;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.media.R;

import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;

public class DialogHelper {

    /**
     * Horizontal padding in pixels, converted from 12 dp and 20 dp; only the platform builder
     * below API 21 uses the small value.
     */
    protected static final int PADDING_SMALL = AppHelper.dpToPx(12.0F);
    protected static final int PADDING_LARGE = AppHelper.dpToPx(20.0F);

    /**
     * Inflates the tooltip layout, sets its title from a string resource id, and shows it in a
     * transparent, undimmed, untitled window anchored top-left at offsets taken from dimension
     * resources.
     */
    public static Dialog createTitledDialog(Context context, int title) {
        LayoutInflater inflater = SystemServices.getLayoutInflater(context);
        View titledView = inflater.inflate(R.layout.tool_tip_dialog, null);
        ((TextView) titledView.findViewById(R.id.title)).setText(title);
        titledView.setBackgroundResource(R.drawable.bg_tooltip_dark_gray);

        Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // requestWindowFeature must come before setContentView, which is called last, because
        // Dialog rejects the request once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // With TOP|LEFT gravity, the x and y values below are offsets from the window's top-left
        // corner rather than from its centre.
        attributes.gravity = Gravity.TOP | Gravity.LEFT;
        attributes.x = context.getResources().getDimensionPixelOffset(R.dimen.wc_tooltip_offset_x);
        attributes.y = context.getResources().getDimensionPixelOffset(R.dimen.wc_tooltip_offset_y);
        dialog.setContentView(titledView);
        return dialog;
    }

    /**
     * Does nothing when the dialog is null or has no button for which; otherwise the enabled state
     * and the text color (green or grey) change together.
     */
    public static void setButtonEnabled(AlertDialog dialog, int which, boolean enabled) {
        if (dialog != null) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setEnabled(enabled);
                if (enabled) {
                    button.setTextColor(button.getResources().getColor(R.color.en_enabled_green));
                } else {
                    button.setTextColor(button.getResources().getColor(R.color.en_disabled_grey));
                }
            }
        }
    }

    public static android.app.AlertDialog.Builder createPaddedAlertDialogBuilder(Context context) {
        // Overrides setView so every custom view gets left and right padding and none at top or
        // bottom: 20 dp on API 21 and up, otherwise 12 dp.
        return new android.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse)) {
            @NonNull
            @Override
            public android.app.AlertDialog.Builder setView(View view) {
                if (SystemUtils.isApiLevel21Plus()) {
                    view.setPadding(PADDING_LARGE, 0, PADDING_LARGE, 0);
                } else {
                    view.setPadding(PADDING_SMALL, 0, PADDING_SMALL, 0);
                }
                return super.setView(view);
            }
        };
    }

    public static ENAlertDialogBuilder createENAlertDialogBuilder(Context context) {
        // Same as the builder above, but always pads with 20 dp, whatever the API level.
        return new ENAlertDialogBuilder(new ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse)) {
            @NonNull
            @Override
            public AlertDialog.Builder setView(View view) {
                view.setPadding(PADDING_LARGE, 0, PADDING_LARGE, 0);
                return super.setView(view);
            }
        };
    }
}
