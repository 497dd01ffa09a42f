/*
 * A dialog drawn as an ordinary fragment with a shared layout. It reports the camera preview
 * hidden when attached to a BaseMagicCameraActivity and visible again on dismiss. Subclasses fill
 * the title, message and two buttons through getters. The getters look up each view once inside
 * mDialogContainer and cache it. The container and cache are valid only between onViewCreated and
 * onDestroyView.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.fragment.OnBackPressed;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;

public class MaterialDialogFragment extends Fragment implements OnBackPressed {

    private BaseMagicCameraActivity mActivity;

    protected View mDialogContainer;

    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mPositiveView;
    private TextView mNegativeView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Other hosts leave mActivity null, so no preview notifications are sent.
        if (context instanceof BaseMagicCameraActivity) {
            mActivity = (BaseMagicCameraActivity) context;
            mActivity.onPreviewHidden(true);
        }
    }

    /**
     * The preview is reported visible before the fragment is removed, with a fade transition.
     */
    public void dismiss() {
        BaseMagicCameraActivity activity = mActivity;
        if (activity != null) {
            activity.onPreviewHidden(false);
        }

        // With a null getActivity() the preview is still reported visible, but the fragment is not removed.
        if (getActivity() != null) {
            ActivityVisibilityHelper.get(getActivity()).removeFragment(this, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
    }

    /**
     * Lazily found and cached. Calling this before onViewCreated has set mDialogContainer fails,
     * because the container is still null.
     */
    protected TextView getMessageView() {
        if (mMessageView == null) {
            mMessageView = mDialogContainer.findViewById(R.id.textView_message);
        }

        return mMessageView;
    }

    protected TextView getNegativeView() {
        if (mNegativeView == null) {
            mNegativeView = mDialogContainer.findViewById(R.id.textView_negative);
        }

        return mNegativeView;
    }

    protected TextView getPositiveView() {
        if (mPositiveView == null) {
            mPositiveView = mDialogContainer.findViewById(R.id.textView_positive);
        }

        return mPositiveView;
    }

    protected TextView getTitleView() {
        if (mTitleView == null) {
            mTitleView = mDialogContainer.findViewById(R.id.textView_title);
        }

        return mTitleView;
    }

    /**
     * Every back press is consumed by closing the dialog.
     */
    @Override
    public boolean onBackPressed() {
        dismiss();
        return true;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_activity_material_dialog, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clearing the cached views makes the getters look them up again in a recreated view
        // rather than reuse views from the old one.
        mDialogContainer = null;

        mTitleView = null;
        mMessageView = null;
        mPositiveView = null;
        mNegativeView = null;

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Subclasses must call this first, since the getters depend on mDialogContainer.
        mDialogContainer = view.findViewById(R.id.container);
    }
}
