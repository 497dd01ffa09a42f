/*
 * Base for dialog fragments whose content comes from one layout resource: onCreateView inflates
 * getLayoutId() without attaching it to the container and keeps the view in mRootView for
 * subclasses.
 */
package com.evernote.android.multishotcamera.magic.pdf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 对话框
 */
public abstract class AbsDialogFragment extends DialogFragment {

    /**
     * Null until onCreateView has run.
     */
    protected View mRootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    /**
     * @return 布局资源 id
     */
    protected abstract int getLayoutId();
}
