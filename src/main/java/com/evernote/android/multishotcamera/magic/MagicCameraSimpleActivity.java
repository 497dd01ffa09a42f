/*
 * Provides a reduced magic camera screen with its own layout. On first creation it adds the
 * actions, settings, capture and tracking fragments. The auto-capture, capture-hint, bottom-tray
 * and FLE hooks inherited from BaseMagicCameraActivity all return null or false here, so none of
 * those features appear.
 */
package com.evernote.android.multishotcamera.magic;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsSimpleFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraSettingsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrackingFragment;

public class MagicCameraSimpleActivity extends BaseMagicCameraActivity {
    @Override
    protected int getContentView() {
        return R.layout.amsc_activity_magic_camera_simple;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them from saved state, and adding them again would create duplicates.
        if (savedInstanceState == null) {
            // No state. Initialize fragments.
            mCameraActionsFragment = new CameraActionsSimpleFragment();
            mCameraCaptureFragment = new CameraCaptureFragment();

            // Only the actions fragment is placed in the preview container. The settings, capture
            // and tracking fragments are added without a view and are identified by their tags.
            fm.beginTransaction().add(R.id.amsc_preview_container, mCameraActionsFragment, "CameraActionsFragment")
                    .add(new CameraSettingsFragment(), "CameraSettingsFragment")
                    .add(mCameraCaptureFragment, "CameraCaptureFragment")
                    .add(new TrackingFragment(), "TrackingFragment").commit();
        }
    }

    @Override
    public AutoCaptureFragment getAutoCaptureFragment() {
        return null;
    }

    @Override
    View getBottomTray() {
        return null;
    }

    @Override
    public CaptureHintFragment getCaptureHintFragment() {
        return null;
    }

    @Override
    public boolean showFle(boolean animate, boolean isForShutterButton) {
        return false;
    }

    @Override
    public boolean isAutoCaptureEnabled() {
        return false;
    }

    @Override
    public boolean canStartAutoCapture() {
        return false;
    }
}
