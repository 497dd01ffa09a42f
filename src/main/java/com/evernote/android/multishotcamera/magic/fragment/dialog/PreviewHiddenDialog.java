package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;

/**
 * Base for DialogFragments that hide the camera preview while shown.
 */
public abstract class PreviewHiddenDialog extends DialogFragment {

    protected BaseMagicCameraActivity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof BaseMagicCameraActivity) {
            mActivity = (BaseMagicCameraActivity) context;
            mActivity.onPreviewHidden(true);
        }
    }

    /**
     * Final so subclasses can only veto the callback through delegateOnDismiss(). No callback is
     * made when the dialog is dismissed while not resumed.
     */
    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        if (delegateOnDismiss() && isResumed() && mActivity != null) {
            mActivity.onPreviewHidden(false);
        }
    }

    /**
     * @return {@code true} if the activity should be told that the preview is no longer hidden
     * when this dialog is dismissed while resumed.
     */
    protected boolean delegateOnDismiss() {
        return true;
    }
}
