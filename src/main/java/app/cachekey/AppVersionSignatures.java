/*
 * Produces one cache-key signature per package name, built from the installed version code, so
 * entries keyed with it change when the app version changes. getSignature checks a concurrent map
 * first. Only on a miss does it build a key through createSignature, which reads PackageInfo,
 * turns the version into a string and wraps it in an ObjectKey. When the package info cannot be
 * read, a random UUID string is used in place of the version, so that signature matches no earlier
 * one.
 */
package app.cachekey;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import image.codec.f_2;

public final class AppVersionSignatures {

    /**
     * Keyed by package name. Entries are never removed, so the process keeps the first signature
     * it stored for each package.
     */
    private static final ConcurrentMap<String, f_2> signatureCache = new ConcurrentHashMap<>();

    @Nullable
    private static PackageInfo getPackageInfo2(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Logs the failure and returns null; getVersionString handles the null case.
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
            return null;
        }
    }

    @NonNull
    private static String getVersionString(@Nullable PackageInfo packageInfo) {
        // For example, versionCode 42 gives "42", while a null info gives a fresh UUID string on
        // each call.
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }

    @NonNull
    public static f_2 getSignature(@NonNull Context context) {
        String packageName = context.getPackageName();
        f_2 key = signatureCache.get(packageName);
        if (key == null) {
            key = createSignature(context);
            // putIfAbsent settles a race when two threads both miss: the first stored key wins and
            // the other thread returns it, so every caller gets the same object.
            f_2 existing = signatureCache.putIfAbsent(packageName, key);
            if (existing != null) {
                key = existing;
            }
        }

        return key;
    }

    @NonNull
    private static f_2 createSignature(@NonNull Context context) {
        String versionString = getVersionString(getPackageInfo2(context));
        return new ObjectKey(versionString);
    }
}
