/*
 * Pairs a Permission with an activity hash code as a small value object, recycled through a
 * synchronized pool of up to ten instances. obtain reuses a pooled instance when one is free and
 * reinitialises both fields, so a caller must not keep using a request after recycle. equals and
 * hashCode both use the permission and the hash, so two requests for the same pair act as the same
 * key in maps and sets.
 */
package com.evernote.android.permission;

import android.app.Activity;

import androidx.core.util.Pools;

final class PermissionRequest {

    private static final Pools.SynchronizedPool<PermissionRequest> POOL = new Pools.SynchronizedPool<>(10);

    private int activityHash;
    private Permission permission;

    private PermissionRequest(Permission permission, int activityHash) {
        init(permission, activityHash);
    }

    public static PermissionRequest obtain(Permission permission, int activityHash) {
        PermissionRequest request = POOL.acquire();
        if (request == null) {
            request = new PermissionRequest(permission, activityHash);
        } else {
            request.init(permission, activityHash);
        }
        return request;
    }

    public static PermissionRequest obtainForActivity(Permission permission, Activity activity) {
        return obtain(permission, activity.hashCode());
    }

    public int getActivityHash() {
        return activityHash;
    }

    public Permission getPermission() {
        return permission;
    }

    public void recycle() {
        // Once ten instances are pooled, further released ones are dropped; releasing an instance
        // already in the pool throws IllegalStateException.
        POOL.release(this);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        PermissionRequest that = (PermissionRequest) object;

        if (activityHash != that.activityHash) {
            return false;
        }
        if (permission != that.permission) {
            return false;
        }
        return true;
    }

    public void init(Permission permission, int activityHash) {
        this.permission = permission;
        this.activityHash = activityHash;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException if permission is null.
        int result = permission.hashCode();
        result = 31 * result + activityHash;
        return result;
    }
}
