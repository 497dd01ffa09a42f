// Stands for the camera's bridge to the phone maker's camera add-on SDK (com.sonymobile.camera.addon),
// which is not served. SONY_CLASS_AVAILABLE looks for the SDK's mode selector class as the real bridge
// does; without the SDK it is false, so the camera screen never takes the add-on path. The menu itself
// is only kept as an open/closed state in the given container: there is no maker's menu to show.
package com.evernote.android.multishotcamera;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SonyHelperDevice extends SonyHelper {

    private static final String SELECTOR_CLASS = "com.sonymobile.camera.addon.capturingmode.CapturingModeSelector";

    /** True when the maker's camera add-on SDK is on the device. */
    public static final boolean SONY_CLASS_AVAILABLE = isClassAvailable(SELECTOR_CLASS);

    private final Activity mActivity;
    private ViewGroup mContainer;
    private SonyOnModeSelectListener mSelectListener;
    private SonyOnModeFinishListener mFinishListener;
    private boolean mOpened;

    public SonyHelperDevice(Activity activity, ViewGroup container, SonyOnModeSelectListener selectListener,
                            SonyOnModeFinishListener finishListener) {
        mActivity = activity;
        mContainer = container;
        mSelectListener = selectListener;
        mFinishListener = finishListener;
    }

    @Override
    public boolean isOpened() {
        return mOpened;
    }

    @Override
    public void open(String modeName) {
        if (mContainer == null) {
            return;
        }
        mContainer.setVisibility(View.VISIBLE);
        mOpened = true;
    }

    @Override
    public void close() {
        mOpened = false;
    }

    @Override
    public void release() {
        close();
        mContainer = null;
        mSelectListener = null;
        mFinishListener = null;
    }

    private static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
