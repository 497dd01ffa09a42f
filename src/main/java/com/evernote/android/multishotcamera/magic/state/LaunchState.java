/*
 * Result codes for launching camera settings: 101 for success, 102 for failure.
 */
package com.evernote.android.multishotcamera.magic.state;

public final class LaunchState {

    public static final int LAUNCH_SETTINGS_CAMERA_SUCCESS = 101;
    public static final int LAUNCH_SETTINGS_CAMERA_FAILED = 102;
}
