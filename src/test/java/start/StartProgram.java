package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: Android starts the program on Robolectric (the manifest's Application), then the
 * launcher activity, or the activity named by -Dactivity=..., and its screen's texts are printed, then those of the
 * dialog that it shows, if any. -Daction=... and -Dextras=NAME=VALUE,... (a whole number is put as an int) give the
 * started intent's action and extras, as the screen that starts the activity gives them.
 */
@RunWith(HostRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        if (!System.getProperty("action", "").isEmpty()) {
            intent.setAction(System.getProperty("action"));
        }
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2 && pair[1].matches("-?\\d+")) {
                intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            } else if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== " + app.getClass().getName() + " started " + type.getName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
