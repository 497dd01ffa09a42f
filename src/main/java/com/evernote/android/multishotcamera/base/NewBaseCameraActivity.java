/*
 * Base camera screen that sets up the shared camera controller, inflates the layout and forwards
 * each lifecycle callback to a CameraAdapter, which does the camera work. onCreate runs its steps
 * in a fixed order: controller first, then the layout, then the adapter from the overridable
 * createCameraAdapter, and finally the texture view and grid guideline lookups. The adapter is
 * given this activity as its PermissionListener in onStart. A permission request shows a dialog,
 * and a granted camera result opens the camera and preview. On a configuration change a subclass
 * either rebuilds the whole layout or keeps it and waits for the preview's aspect to flip before
 * refreshing the preview transform.
 */
package com.evernote.android.multishotcamera.base;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.evernote.PrefKeys;
import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.dialog.CameraPermissionDialog;
import com.evernote.android.multishotcamera.ui.CameraAdapter;
import com.evernote.android.multishotcamera.ui.PermissionListener;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.scannable.redesign.GridGuideLine;

public abstract class NewBaseCameraActivity extends BetterFragmentActivity
    implements PermissionListener {

  /**
   * Shared controller singleton. The constructor takes it only if it is already initialized;
   * otherwise onCreate sets it after initialize2, so it can be null before onCreate.
   */
  protected CameraController mCameraHolder;

  /**
   * Created in onCreate. The lifecycle overrides use it without null checks, so they rely on
   * onCreate having run.
   */
  protected CameraAdapter mCameraAdapter;

  protected AutoFitTextureView mTextureView;

  /**
   * Looked up again by each initAfterCreateView call, so after a layout rebuild it points at the
   * new view.
   */
  protected GridGuideLine mGridGuideLine;
  /**
   * Null until the first request. A new dialog replaces it each time one is shown.
   */
  private CameraPermissionDialog mCameraPermissionDialog;

  /**
   * Listener from the last configuration change that kept the layout. It is held so the next
   * change can remove it before adding a new one, which leaves at most one registered.
   */
  private ViewTreeObserver.OnGlobalLayoutListener mPreviewLayoutListener;

  /**
   * Activity constructors run before onCreate, so the controller may not exist yet; onCreate fills
   * the field in that case.
   */
  public NewBaseCameraActivity() {
    if (CameraController.isInitialized()) {
      this.mCameraHolder = CameraController.getInstance();
    }
  }

  /**
   * Dismisses the dialog only if it is showing, and clears the field only in that case.
   */
  private void hideCameraPermissionDialog() {
    AlertDialog dialog = this.mCameraPermissionDialog;
    if (dialog != null && dialog.isShowing()) {
      mCameraPermissionDialog.dismiss();
      mCameraPermissionDialog = null;
    }
  }

  /**
   * Does nothing while the activity is finishing or destroyed. It also does nothing while a dialog
   * is already on screen, so repeated requests don't stack dialogs.
   */
  private void showCameraPermissionDialog() {
    if (!isFinishing() && !isDestroyed()) {
      AlertDialog dialog = this.mCameraPermissionDialog;
      if (dialog != null && dialog.isShowing()) {
        return;
      }
      mCameraPermissionDialog = new CameraPermissionDialog(this, new CameraPermissionDialog.OnClickListener() {
        @Override
        public void onAskCameraPermissionClick() {
          // The dialog's button starts the system request, and its result arrives in
          // onRequestPermissionsResult.
          PermissionManager.get().requestPermissionAsync(Permission.CAMERA);
        }
      });
      // The permission is marked as asked as soon as the dialog is shown, before the user taps the
      // button.
      PermissionManager.get().markAsked(Permission.CAMERA);
      mCameraPermissionDialog.show();
    }
  }

  /**
   * Hook for subclasses to supply their own adapter; onCreate calls it once.
   */
  protected CameraAdapter createCameraAdapter() {
    return new CameraAdapter(this);
  }

  public CameraAdapter getCameraAdapter() {
    return mCameraAdapter;
  }

  public GridGuideLine getGridGuideLine() {
    return mGridGuideLine;
  }

  public AutoFitTextureView getTextureView() {
    return mTextureView;
  }

  /**
   * Must run after setContentView because it looks views up in the current layout. It runs again
   * after a layout rebuild, and each time the guideline's visibility follows the stored
   * preference.
   */
  protected void initAfterCreateView(View parent) {
    mTextureView = parent.findViewById(R.id.textureView_camera);
    mGridGuideLine = parent.findViewById(R.id.amsc_preview_grid_guideline);
    if (PrefKeys.cameraHomeGridGuideline.getValue()) {
      mGridGuideLine.setVisibility(View.VISIBLE);
    } else {
      mGridGuideLine.setVisibility(View.GONE);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // When a subclass opts in, the adapter is told before and after the layout is inflated again,
    // and the view fields are refreshed in between so the adapter's second call gets the new
    // content view.
    if (updateUiOnConfigurationChange()) {
      mCameraAdapter.onConfigurationChangedBeforeUpdateUi();
      setContentView(getContentView());
      initAfterCreateView(findViewById(android.R.id.content));
      mCameraAdapter.onConfigurationChangedAfterUpdateUi(findViewById(android.R.id.content));
    } else {
      // refresh camera parameter info when orientation changed
      final int width = mTextureView.getWidth();
      final int height = mTextureView.getHeight();

      // The captured sizes are from before the new layout pass, and the listener compares later
      // sizes against them. A listener left from an earlier change is removed first.
      if (mPreviewLayoutListener != null) {
        mTextureView.getViewTreeObserver().removeOnGlobalLayoutListener(mPreviewLayoutListener);
      }
      mPreviewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // Fires only when the aspect flips, e.g. 1080x1920 becoming 1920x1080. If the size is
          // square or keeps its aspect, the listener stays registered until the next
          // configuration change replaces it.
          if ((width > height && mTextureView.getWidth() < mTextureView.getHeight()) ||
              (width < height && mTextureView.getWidth() > mTextureView.getHeight())) {

            // The listener is removed after it fires once. The field is cleared so the next change
            // does not try to remove it again.
            mTextureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mPreviewLayoutListener = null;

            // The texture view's width and height have swapped, so refresh the preview.
            mCameraHolder.refreshPreviewTransform();
          }
        }
      };
      mTextureView.getViewTreeObserver().addOnGlobalLayoutListener(mPreviewLayoutListener);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Initialization must come before getInstance, since the constructor took the instance only if
    // it already existed.
    if (!CameraController.isInitialized()) {
      CameraController.initialize2(this);
    }
    if (mCameraHolder == null) {
      mCameraHolder = CameraController.getInstance();
    }
    MagicPref.setBoolean(this, "RECENT_SWITCH_STATE", true);
    // The controller is ready before super.onCreate. setContentView comes before the adapter's
    // onCreate so the adapter receives the inflated content view.
    super.onCreate(savedInstanceState);
    setContentView(getContentView());

    mCameraAdapter = createCameraAdapter();
    mCameraAdapter.onCreate(findViewById(android.R.id.content), savedInstanceState);

    initAfterCreateView(findViewById(android.R.id.content));
  }

  @Override
  protected void onDestroy() {
    hideCameraPermissionDialog();
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // The adapter pauses before the framework's onPause, the reverse of onResume, where it resumes
    // after.
    mCameraAdapter.onPause();
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // The manager handles the result first, then the camera state is resolved from the same
    // arrays. Only GRANTED opens the camera; any other state leaves the adapter untouched.
    PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PermissionManager.PermissionState state = PermissionManager.get().resolveResult(Permission.CAMERA, permissions, grantResults);
    if (state == PermissionManager.PermissionState.GRANTED) {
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
    // The listener is set on every start, before the adapter's onStart, so a permission request
    // the adapter makes then reaches this activity.
    mCameraAdapter.setPermissionListener(this);
    mCameraAdapter.onStart();
  }

  @Override
  protected void onStop() {
    mCameraAdapter.onStop();
    super.onStop();
  }

  @Override
  public void requestCameraPermission() {
    showCameraPermissionDialog();
  }

  /**
   * Layout used by onCreate and by rebuilds on configuration change; subclasses may override it.
   */
  protected int getContentView() {
    return R.layout.cam_activity_camera;
  }

  @Override
  public boolean isPinLockable() {
    return true;
  }

  /**
   * False by default, which keeps the layout and only refreshes the preview transform when the
   * aspect flips.
   */
  protected boolean updateUiOnConfigurationChange() {
    return false;
  }
}
