/*
 * Hosts the camera preview in an abstract activity that forwards its lifecycle callbacks to a
 * CameraAdapter. onCreate makes sure the CameraController singleton exists, inflates the layout,
 * creates the adapter and hands it the root view, then calls onCreateView to find the texture
 * view. Subclasses can change the layout, the adapter, the view lookup and whether a configuration
 * change rebuilds the UI. By default a configuration change keeps the views, waits for the preview
 * to actually flip orientation, and then asks the controller to refresh the preview transform. A
 * granted camera permission makes the adapter open the camera and start the preview.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.camera.R;
import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.multishotcamera.ui.CameraAdapter;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

public abstract class BaseCameraActivity extends AppCompatActivity {

    protected CameraAdapter mCameraAdapter;
    protected AutoFitTextureView mTextureView;
    protected CameraController mCameraHolder;
    /**
     * Listener still waiting for the preview to flip after the last configuration change, or null
     * once it has fired.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mPendingLayoutListener;

    /**
     * The controller is taken here only if it already exists; otherwise onCreate initializes it
     * with this activity and fills in the field.
     */
    public BaseCameraActivity() {
        if (CameraController.isInitialized()) {
            mCameraHolder = CameraController.getInstance();
        }
    }

    protected CameraAdapter createCameraAdapter() {
        return new CameraAdapter(this);
    }

    public CameraAdapter getCameraAdapter() {
        return mCameraAdapter;
    }

    protected int getContentView() {
        return R.layout.cam_activity_camera;
    }

    public AutoFitTextureView getTextureView() { return mTextureView; }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When a subclass returns true, the layout is inflated again. The adapter is told before
        // and after, and onCreateView runs in between, so mTextureView already points at the new
        // view when the adapter sees it.
        if (updateUiOnConfigurationChange()) {
            mCameraAdapter.onConfigurationChangedBeforeUpdateUi();
            setContentView(getContentView());
            onCreateView(findViewById(android.R.id.content));
            mCameraAdapter.onConfigurationChangedAfterUpdateUi(findViewById(android.R.id.content));
        } else {
            // Remembers the size before the change. For example, 1080x1920 before rotating means
            // the listener acts only on a layout pass where the width exceeds the height.
            final int width = mTextureView.getWidth();
            final int height = mTextureView.getHeight();
            // Drops a listener left over from an earlier change that has not fired yet, so only
            // one stays registered and the newest size wins.
            if (mPendingLayoutListener != null) {
                mTextureView.getViewTreeObserver().removeOnGlobalLayoutListener(mPendingLayoutListener);
            }
            mPendingLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // wait until the orientation of the preview has actually flipped
                    if ((width > height && mTextureView.getWidth() < mTextureView.getHeight()) || (width < height
                            && mTextureView.getWidth() > mTextureView.getHeight())) {
                        // Unregisters itself once the flip is seen, so later layout passes don't
                        // refresh the transform again.
                        mTextureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mPendingLayoutListener = null;
                        mCameraHolder.refreshPreviewTransform();
                    }
                }
            };
            mTextureView.getViewTreeObserver().addOnGlobalLayoutListener(mPendingLayoutListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is set up before super.onCreate and before the adapter exists, so
        // mCameraHolder is non-null for the rest of the lifecycle.
        if (!CameraController.isInitialized()) {
            CameraController.initialize2(this);
        }
        if (mCameraHolder == null) {
            mCameraHolder = CameraController.getInstance();
        }

        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        mCameraAdapter = createCameraAdapter();
        // The adapter gets the root view before onCreateView runs, so mTextureView is still unset
        // while adapter.onCreate executes.
        mCameraAdapter.onCreate(findViewById(android.R.id.content), savedInstanceState);
        onCreateView(findViewById(android.R.id.content));
    }

    protected void onCreateView(View rootView) {
        mTextureView = rootView.findViewById(R.id.textureView_camera);
    }

    @Override
    protected void onPause() {
        // The adapter is paused and stopped before super, but started and resumed after super, so
        // teardown mirrors setup.
        mCameraAdapter.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // forward results to the permission manager
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted CAMERA permission in this particular result opens the camera; other
        // permissions are only forwarded.
        if (PermissionManager.get().resolveResult(Permission.CAMERA, permissions, grantResults)
                == PermissionManager.PermissionState.GRANTED) {
            mCameraAdapter.onCameraPermissionGranted();
            mCameraAdapter.openCameraAndStartPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraAdapter.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCameraAdapter.onSavedInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCameraAdapter.onStart();
    }

    @Override
    protected void onStop() {
        mCameraAdapter.onStop();
        super.onStop();
    }

    /**
     * Defaults to false, which keeps the existing views and only refreshes the preview transform.
     */
    protected boolean updateUiOnConfigurationChange() {
        return false;
    }
}
