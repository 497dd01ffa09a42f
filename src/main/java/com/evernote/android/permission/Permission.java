/*
 * Maps each constant to a permission group or single permission name and lazily works out which of
 * that entry's permissions the app's manifest requests. getPermission computes that list once per
 * constant and records every string in a shared lookup map. fromPermissionString consults that map
 * before scanning all constants, then falls back to the platform's group query. The manifest's
 * requested permissions are read and sorted once for all constants, and constants travel through a
 * Parcel as their ordinal.
 */
package com.evernote.android.permission;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging2.TagLogger;
import permissions.PermissionGroups;

@SuppressLint("InlinedApi")
@TargetApi(Build.VERSION_CODES.M)
public enum Permission implements Parcelable {

    /**
     * The first five names are permission-group names and the last three are single permission
     * names; each is passed unchanged to expandGroup and queryPermissionsByGroup.
     */
    CAMERA("android.permission-group.CAMERA"),
    PHONE("android.permission-group.PHONE"),
    SENSORS("android.permission-group.SENSORS"),
    SMS("android.permission-group.SMS"),
    STORAGE("android.permission-group.STORAGE"),
    LOCATION("android.permission.ACCESS_COARSE_LOCATION"),
    LOCATION_FINE("android.permission.ACCESS_FINE_LOCATION"),
    CAMERA_SINGLE("android.permission.CAMERA");

    /**
     * Reads back the ordinal written by writeToParcel, so reordering the constants changes what an
     * already written parcel decodes to.
     */
    public static final Parcelable.Creator<Permission> CREATOR = new Parcelable.Creator<Permission>() {

        @Override
        public Permission createFromParcel(Parcel source) {
            int index = source.readInt();
            return Permission.values()[index];
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };

    /**
     * Permission string to constant; filled by getPermission and by the platform fallback in
     * fromPermissionString, and never cleared.
     */
    private static final Map<String, Permission> permissionsByString = Collections.synchronizedMap(new HashMap<String, Permission>());
    /**
     * Sorted so it can be binary-searched, and shared by every constant.
     */
    private static volatile String[] declaredPermissions; // IMPORTANT: is never reset or updated

    private final String mPermissionGroup;
    private String[] mPermissionStringsForGroup; // isn't null after calling getPermission() the first time

    Permission(String permGroup) {
        mPermissionGroup = permGroup;
    }

    /**
     * Expands this entry's name, then keeps only the results present in the manifest's sorted
     * requested list. Returns null when the expansion is null or empty or the package lookup
     * fails, and an empty array when nothing in the expansion is requested.
     */
    private String[] findDeclaredPermissions(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        List<String> declared = new ArrayList<>();
        List<String> requested = null;
        try {
            requested = PermissionGroups.INSTANCE.expandGroup(mPermissionGroup);

            if (declaredPermissions == null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = packageInfo.requestedPermissions;
                Arrays.sort(requestedPermissions); // for binarySearch below
                declaredPermissions = requestedPermissions;
            }
        } catch (PackageManager.NameNotFoundException e) {
            requested = null;
        }

        if (requested != null && !requested.isEmpty()) {
            for (String permission : requested) {
                if (Arrays.binarySearch(declaredPermissions, permission) >= 0) {
                    declared.add(permission);
                }
            }
            if (declared.size() == 0) {
                TagLogger.verbose("For " + this + " is no permission declared in the manifest");
            }
            return declared.toArray(new String[declared.size()]);
        } else {
            return null;
        }
    }

    /**
     * Asks the platform for every permission in this entry's group and matches by exact name; an
     * unknown group yields false.
     */
    private boolean isDeclaredInGroup(Context context, String permissionString) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            List<PermissionInfo> permissions = packageManager.queryPermissionsByGroup(mPermissionGroup,
                    0);
            for (PermissionInfo pi : permissions) {
                if (pi.name.equals(permissionString)) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns null below Marshmallow and for any string that no constant matches.
     */
    public static Permission fromPermissionString(String permissionString) {
        // runtime permissions exist only from Marshmallow on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        Context context = PermissionManager.get().getContext();
        // A cached string is returned straight from the map. Otherwise constants are scanned in
        // declaration order, so where two constants list the same string the earlier one is
        // returned by this loop; failing that, platform group membership decides and the match is
        // cached.
        if (!permissionsByString.containsKey(permissionString)) {
            for (Permission permission : Permission.values()) {
                // getPermission registers each constant's strings in permissionsByString as a side
                // effect, so this scan also fills the cache.
                String[] permissionTmp = permission.getPermission(context);
                if (Arrays.asList(permissionTmp).contains(permissionString)) {
                    return permission;
                }
            }
            for (Permission permission : Permission.values()) {
                if (permission.isDeclaredInGroup(context, permissionString)) {
                    permissionsByString.put(permissionString, permission);
                    return permission;
                }
            }
        }
        return permissionsByString.get(permissionString);
    }

    /**
     * Unmatched strings are dropped, so the list can be shorter than the input; duplicates are
     * kept.
     */
    public static List<Permission> fromPermissionStrings(String... permissionStrings) {
        List<Permission> result = new ArrayList<>(permissionStrings.length);
        for (String permission : permissionStrings) {
            Permission perm = fromPermissionString(permission);
            if (perm != null) {
                result.add(perm);
            }
        }
        return result;
    }

    /**
     * Double-checked locking on the constant limits findDeclaredPermissions to one run per
     * constant. A null result is stored as an empty array, so an entry with nothing requested is
     * never looked up again.
     */
    @NonNull
    String[] getPermission(@NonNull Context context) {
        if (mPermissionStringsForGroup == null) {
            synchronized (this) {
                if (mPermissionStringsForGroup == null) {
                    mPermissionStringsForGroup = findDeclaredPermissions(context);
                    if (mPermissionStringsForGroup != null) {
                        for (String permission : mPermissionStringsForGroup) {
                            permissionsByString.put(permission, this);
                        }
                    } else {
                        mPermissionStringsForGroup = new String[0];
                    }
                }
            }
        }
        return mPermissionStringsForGroup;
    }

    @NonNull
    public String getPermissionGroup(){
        return mPermissionGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Pairs with CREATOR, which indexes values() with this number.
        dest.writeInt(this.ordinal());
    }

}
