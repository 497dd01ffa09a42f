// The activities that an activity embeds (LocalActivityManager): on a device the framework's ActivityThread starts
// each one as the embedding activity's child (startActivityNow), which Robolectric's ActivityThread can't do. Here
// each is started through Robolectric's activity controller and made the embedding activity's child, so what it
// starts goes through its parent as on a device; its window is handed back, and it is resumed and paused with the
// embedding screen.
package host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    @RealObject
    private LocalActivityManager real;

    /** The activities started, by id, and whether each is resumed. */
    private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
    private final Map<String, Boolean> resumedIds = new LinkedHashMap<>();
    private boolean resumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = started.get(id);
        if (controller == null) {
            Activity parent = ReflectionHelpers.getField(real, "mParent");
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName(), true,
                    parent.getClassLoader()).asSubclass(Activity.class), intent).create().start().postCreate(null);
            ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
            started.put(id, controller);
            resumedIds.put(id, false);
        } else {
            controller.newIntent(intent);
        }
        if (resumed) {
            resume(id);
        }
        return controller.get().getWindow();
    }

    @Implementation
    protected void dispatchResume() {
        resumed = true;
        for (String id : started.keySet()) {
            resume(id);
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        resumed = false;
        for (Map.Entry<String, ActivityController<? extends Activity>> activity : started.entrySet()) {
            if (resumedIds.put(activity.getKey(), false)) {
                activity.getValue().pause();
            }
        }
    }

    private void resume(String id) {
        if (!resumedIds.put(id, true)) {
            started.get(id).resume().postResume();
        }
    }
}
