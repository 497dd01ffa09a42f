/*
 * Listens for permission state changes and records each one as an analytics event under the
 * internal_android_permissions category. The permission is first mapped to an event label, and the
 * new state then picks the action: granted, denied or explained. Requests for a permission are not
 * tracked.
 */
package com.evernote.client.tracker;

import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

/**
 * Tracks permissions
 */
public class PermissionTracker implements PermissionManager.PermissionListener2 {

    private final PermissionManager permissionManager = PermissionManager.get();

    /**
     * Returns null for any Permission constant other than the six listed, and callers treat that
     * null as "do not track".
     */
    private static String getPermissionEventName(Permission permission) {

        String event = null;
        switch (permission) {
            case STORAGE:
                event = "permissions_storage";
                break;
            case LOCATION:
                event = "permissions_location";
                break;
            case CAMERA:
                event = "permissions_camera";
                break;
            case PHONE:
                event = "permissions_phone_state";
                break;
            case SENSORS:
                event = "permissions_sensors";
                break;
            case SMS:
                event = "permissions_sms";
                break;
        }

        return event;
    }

    @Override
    public void onPermissionStateChange(Permission permission, PermissionManager.PermissionState state) {

        String eventName = getPermissionEventName(permission);
        // TextUtils.isEmpty also covers the null returned for unmapped permissions, so those
        // produce no event.
        if (!TextUtils.isEmpty(eventName)) {
            // Any state other than GRANTED, DENIED and EXPLAIN falls through the switch without an
            // event.
            switch (state) {
                case GRANTED:
                    Tracker.trackEvent(
                            "internal_android_permissions",
                            "permission_granted",
                            eventName);
                    break;
                case DENIED:
                    Tracker.trackEvent(
                            "internal_android_permissions",
                            "permission_denied",
                            eventName);
                    break;
                case EXPLAIN:
                    Tracker.trackEvent(
                            "internal_android_permissions",
                            "permission_explained",
                            eventName);
                    break;
            }
        }

    }

    @Override
    public void onAskForPermission(Permission permission) {
        // No specific actions are needed when asking for permission.
    }
}
