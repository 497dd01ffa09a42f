/*
 * Dialog fragment whose only own behavior is supplying the watermark-adding layout to
 * AbsDialogFragment.
 */
package com.evernote.android.multishotcamera.magic.pdf;

import com.evernote.android.multishotcamera.R;

public class WatermarkDialogFragment extends AbsDialogFragment {
    public static final String TAG = "WatermarkDialogFragment";


    @Override
    protected int getLayoutId() {
        return R.layout.wm_add_dialog;
    }
}
