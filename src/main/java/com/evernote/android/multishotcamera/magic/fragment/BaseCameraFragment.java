/*
 * Retained fragment that inflates the camera layout and forwards each lifecycle callback to a
 * CameraAdapter, which does the camera work. The shared CameraController is initialized with the
 * attaching context when needed. The adapter is created once in onCreate; because the instance is
 * retained, that same adapter is reattached to each new activity in onAttach. Permission results
 * are resolved through PermissionManager, and only a camera grant is passed on.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.camera.CameraController;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.ui.CameraAdapter;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

public class BaseCameraFragment extends Fragment {

  private Activity mActivity;
  private CameraController mCameraHolder;
  private CameraAdapter mCameraAdapter;

  /**
   * setRetainInstance keeps this instance, and so mCameraAdapter, across activity recreation. The
   * controller is fetched here only if already initialized, otherwise in onAttach.
   */
  public BaseCameraFragment() {
    setRetainInstance(true);
    if (CameraController.isInitialized()) {
      mCameraHolder = CameraController.getInstance();
    }
  }

  /**
   * Called from onCreate, after onAttach has set mActivity, so the adapter gets a live activity.
   */
  @NonNull
  protected CameraAdapter createCameraAdapter() {
    return new CameraAdapter(mActivity);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    // The controller must be initialized before getInstance, so this check comes first.
    if (!CameraController.isInitialized()) {
      CameraController.initialize2(context);
    }
    if (mCameraHolder == null) {
      mCameraHolder = CameraController.getInstance();
    }

    super.onAttach(context);
    mActivity = (Activity)context;

    // Null on the first attach because onCreate runs after onAttach; on later attaches of the
    // retained fragment the existing adapter is given the new activity.
    if (mCameraAdapter != null) {
      mCameraAdapter.onAttach(mActivity);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mCameraAdapter = createCameraAdapter();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.cam_activity_camera, container, false);
  }

  @Override
  public void onDetach() {
    // Cleared so the retained fragment does not keep the old activity after detaching.
    mActivity = null;
    super.onDetach();
  }

  @Override
  public void onPause() {
    // Pause and stop reach the adapter before super, while start and resume reach it after super,
    // so the adapter works inside the fragment's active window.
    mCameraAdapter.onPause();
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    PermissionManager.PermissionState state = PermissionManager.get().resolveResult(Permission.CAMERA, permissions, grantResults);
    if (state == PermissionManager.PermissionState.GRANTED) {
      mCameraAdapter.onCameraPermissionGranted();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    mCameraAdapter.onResume();
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    mCameraAdapter.onSavedInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    mCameraAdapter.onStart();
  }

  @Override
  public void onStop() {
    mCameraAdapter.onStop();
    super.onStop();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // The adapter receives the inflated view here; it already exists because onCreate precedes
    // onViewCreated.
    mCameraAdapter.onCreate(view, savedInstanceState);
  }
}
