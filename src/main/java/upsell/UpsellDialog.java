package upsell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Upgrade offer in a plain dialog: a title, a headline over the offer text, and one button that
 * accepts the offer. Leaving the dialog any other way (back, a touch outside) counts as a dismissal.
 */
public class UpsellDialog {

    private UpsellDialog() {
    }

    /**
     * Builds the dialog; the caller shows it. onAccept runs when the button is pressed, onDismiss
     * when the dialog is cancelled instead.
     */
    public static AlertDialog create(Activity activity, String title, String headline, String message,
                                     String acceptLabel, final Runnable onAccept, final Runnable onDismiss) {
        // The offer text often falls back to the headline itself; it is then shown once.
        String body = TextUtils.isEmpty(message) || TextUtils.equals(headline, message)
                ? headline : headline + "\n\n" + message;
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(acceptLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAccept.run();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onDismiss.run();
                    }
                })
                .create();
    }
}
