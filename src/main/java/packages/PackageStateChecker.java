package packages;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Answers whether an installed package is in the stopped state (force-stopped or never started),
 * in which binding to its services is refused.
 */
public final class PackageStateChecker {

    private PackageStateChecker() {
    }

    /**
     * True when the package is installed and carries {@link ApplicationInfo#FLAG_STOPPED}; an
     * unknown package counts as not stopped.
     */
    public static boolean isPackageStopped(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_STOPPED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
