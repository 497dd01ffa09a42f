// An activity's managed dialogs (showDialog/removeDialog): on a device removeDialog dismisses the dialog of that id
// before it forgets it; Robolectric's only forgets it, so a progress that the app removes stayed up (the sign-in's
// "Signing in…" and the password reset's "Loading…", LandingActivity.hideGenericProgressDialog and
// handleResetPasswordResult). Here it is dismissed first, as on a device.
package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        try {
            dismissDialog(id);
        } catch (IllegalArgumentException notShown) {
            // no dialog of that id was made
        }
        super.removeDialog(id);
    }
}
