package graphics;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version information of the running app, as stored with the ink settings.
 */
public class ActivePage {

    /**
     * The app's version name; an empty string when the package cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
