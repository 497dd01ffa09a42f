/*
 * Builds a centred, cancelable spotlight dialog. It highlights the view with id dropLayer and
 * shows the tutorial title, message and inflated tutorial layout. Its action button dismisses the
 * dialog, and a press of back cancels it.
 */
package help.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.evernote.R;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;

public class TutorialDialog extends SpotlightDialog {

    public TutorialDialog(final Activity activity) {
        super(activity);

        setPlacements(SpotlightDialog.Placement.dialogCenter());
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The spotlight target is looked up by view id in the given activity.
        RectSpotlightView.RectTarget target = new RectSpotlightView.RectTarget(activity, R.id.dropLayer);
        attachSpotlight(target);
        setActionText(R.string.show_me_how);
        setContainerVisibility(View.VISIBLE);
        setListener(new LoggingListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses rather than cancels, so a tap on the action button does not run the
                // cancel path.
                TutorialDialog.this.dismiss();
            }
        });
        setTitle(R.string.tutorial_title);
        setMessage(R.string.tutorial_message);
        View v = getLayoutInflater().inflate(R.layout.tutorial, null);
        setCustomView(v);
    }

    @Override
    public void onBackPressed() {
        // Uses cancel rather than the default handling, so cancel listeners run on back.
        cancel();
    }
}
