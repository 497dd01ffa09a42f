// Back on an activity: on a device Activity.onBackPressed asks the system, which has an activity that is not its
// task's root end through its own finishAfterTransition() and so its own finish(), an override included. Robolectric's
// ShadowActivity.onBackPressed only marks the activity finished, past any finish() the activity overrides. Here Back
// ends the activity through its own finishAfterTransition(), as on a device.
package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowBackPress extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        activity.finishAfterTransition();
    }
}
