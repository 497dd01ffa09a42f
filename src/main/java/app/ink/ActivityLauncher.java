/*
 * Starts activities by intent action, optionally as a new task, and returns false instead of
 * throwing when the launch fails; startConfigActivity applies this to one fixed action.
 */
package app.ink;

import android.app.Activity;
import android.content.Intent;

import logging2.TagLogger;

public class ActivityLauncher {
    /**
     * Start the given action if possible.
     */
    public static boolean startActivityByAction(Activity activity, String action, boolean bStartAsNewTask) {
        Intent i = new Intent(action);
        if ( bStartAsNewTask )
            i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        return safeStartActivity2(activity, i);
    }
    
    public static boolean startConfigActivity(Activity activity, boolean bStartAsNewTask) {
        String action = "com.evernote.eninkcontrol.CONFIG";
        return startActivityByAction(activity, action, bStartAsNewTask);
    }

    public static boolean safeStartActivity2(Activity activity, Intent i) {
        // Any exception, such as ActivityNotFoundException when nothing handles the action, is
        // logged and reported as false.
        try {
            activity.startActivity(i);
            return true;
        } catch (Exception e) {
            TagLogger.verbose("============= safeStartActivity(): exception", e);
        }
        return false;
    }
}
