/*
 * Shows a non-cancelable alert when the camera cannot be opened; its only button exits the host
 * activity. While attached, it listens to the shared camera controller and closes itself once the
 * preview starts on the UI thread.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraListener;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;

/**
 * An alert dialog which tells the user that the device's camera could not be opened and asks
 * them to restart the device. It is dismissed once the camera preview starts.
 */
public class CameraOpenFailureDialogFragment extends DialogFragment {

    public static final String TAG = "CameraOpenFailureDialogFragment";

    /**
     * Shared controller instance; the listener below is added to it in onAttach and removed in
     * onDetach.
     */
    private final CameraController mCameraHolder = CameraController.getInstance();

    private final CameraListener mListener = new CameraListener.CameraListenerAdapter() {
        @Override
        public void onCameraPreviewStartedUi() {
            safeDismiss();
        }
    };

    private BaseMagicCameraActivity mActivity;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before building, so isCancelable() below is false and neither back nor an outside
        // tap closes the dialog.
        setCancelable(false);
        return new AlertDialog.Builder(getContext())
                .setCancelable(isCancelable())
                .setTitle(R.string.amsc_camera_error_title)
                .setMessage(R.string.amsc_error_camera_reboot)
                .setPositiveButton(R.string.amsc_error_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mActivity is null once the fragment has detached, so a late click does
                        // nothing.
                        if (mActivity != null) {
                            mActivity.exit(false);
                        }
                    }
                }).create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws if the host is not a BaseMagicCameraActivity.
        mActivity = (BaseMagicCameraActivity) context;
        mCameraHolder.addListener(mListener);
    }

    @Override
    public void onDetach() {
        mCameraHolder.removeListener(mListener);
        mActivity = null;
        super.onDetach();
    }

    /**
     * While attached, dismissal goes through ActivityVisibilityHelper by TAG; after detach it
     * falls back to a plain dismiss().
     */
    private void safeDismiss() {
        BaseMagicCameraActivity activity = mActivity;
        if (activity != null) {
            ActivityVisibilityHelper.get(activity).dismissDialog(TAG);

        } else {
            dismiss();
        }
    }
}
