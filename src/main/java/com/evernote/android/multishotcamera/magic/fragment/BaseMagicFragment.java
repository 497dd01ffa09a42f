/*
 * Base for fragments hosted by a BaseMagicCameraActivity that share its camera state. init copies
 * into fields the activity's camera adapter, texture view and current State, plus the shared
 * CameraController and MagicImageManager. Camera events reach subclasses through a listener added
 * to the controller in onCreate and removed in onDestroy; it calls empty hooks subclasses
 * override. State changes from the activity always update mState, and reach onStateChangeExtension
 * only while an activity is set.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraListener;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.image.MagicImageManager;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.ui.CameraAdapter;

public abstract class BaseMagicFragment extends Fragment
    implements BaseMagicCameraActivity.StateChangeListener, OnBackPressed {

  protected BaseMagicCameraActivity mActivity;
  protected CameraAdapter mCameraAdapter;
  protected CameraController mCameraHolder;
  protected MagicImageManager mImageContainer;
  protected State mState;
  protected AutoFitTextureView mTextureView;
  /**
   * Set false in onCreate and true in onDestroy; once true, isAttachedToActivity reports false.
   */
  public boolean mbIsExited = false;       //判别是否直接退出

  /**
   * Called from onAttach, onCreate and onActivityCreated so the fields track the current activity.
   * It falls back to getContext only when mActivity is unset, and the cast fails if the host is
   * not a BaseMagicCameraActivity.
   */
  private void init() {
    if (mActivity == null) {
      mActivity = (BaseMagicCameraActivity)getContext();
    }
    mCameraHolder = CameraController.getInstance();
    mCameraAdapter = mActivity.getCameraAdapter();
    mTextureView = mActivity.getTextureView();
    mState = mActivity.getState();
    mImageContainer = MagicImageManager.Companion.instance();
  }

  /**
   * True only when the fragment is not being removed, has a host, has not been destroyed, and
   * mActivity is set.
   */
  public boolean isAttachedToActivity() {
    return !isRemoving() && getActivity() != null && !mbIsExited && mActivity != null;
  }

  /**
   * A missing activity counts as hidden here and as not started in isPreviewStarted, so both tell
   * callers to leave the preview alone when detached.
   */
  protected boolean isPreviewHidden() {
    return mActivity == null || mActivity.isPreviewHidden();
  }

  protected boolean isPreviewStarted() {
    return mActivity != null && mActivity.isPreviewStarted();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    init();
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    mActivity = (BaseMagicCameraActivity)context;
    init();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mbIsExited = false;
    // mCameraHolder is already set because init ran in onAttach, which precedes onCreate.
    mCameraHolder.addListener(mLifecycleListener);
    init();
  }

  @Override
  public void onDestroy() {
    mCameraHolder.removeListener(mLifecycleListener);
    mbIsExited = true;
    super.onDestroy();
  }

  public void onPreviewHidden(boolean isHidden) {
  }

  @Override
  public final void onStateChange(State state, State oldState) {
    mState = state;
    if (mActivity != null) {
      onStateChangeExtension(state, oldState);
    }
  }

  protected void onCameraOpened() {
  }

  protected void onCameraSettingsChange(@NonNull CameraSettings.AppliedSettings appliedSettings) {
  }

  public void onConfigurationChangedExtension(Configuration newConfig) {
  }

  protected void onPreviewStarted() {
  }

  protected void onPreviewStartedUi() {
  }

  protected void onStateChangeExtension(State state, State oldState) {
  }

  /**
   * Returns false by default, meaning the back press is not consumed.
   */
  @Override
  public boolean onBackPressed() {

    return false;
  }

  /**
   * A single instance created with the fragment, so the same object is added in onCreate and
   * removed in onDestroy; each of its four callbacks forwards to the matching hook.
   */
  private final CameraListener mLifecycleListener = new CameraListener.CameraListenerAdapter() {
    @Override
    public void onCameraChangeSettings(@NonNull CameraSettings.AppliedSettings settings) {
      BaseMagicFragment.this.onCameraSettingsChange(settings);
    }

    @Override
    public void onCameraOpened() {
      BaseMagicFragment.this.onCameraOpened();
    }

    @Override
    public void onCameraPreviewStarted() {
      BaseMagicFragment.this.onPreviewStarted();
    }

    @Override
    public void onCameraPreviewStartedUi() {
      BaseMagicFragment.this.onPreviewStartedUi();
    }
  };
}
