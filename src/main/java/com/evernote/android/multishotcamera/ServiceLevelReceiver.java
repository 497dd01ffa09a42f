package com.evernote.android.multishotcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.util.EvernoteAppHelper;

import account2.ServiceLevel;

/**
 * Listens for the host app's service level broadcast and reports the change to the callback. The
 * receiver keeps the level it last saw, so a broadcast without the old level still reports one.
 */
public class ServiceLevelReceiver extends BroadcastReceiver {

    public static final String ACTION_SERVICE_LEVEL_CHANGED = "com.obnevio.scannable.action.ACTION_SERVICE_LEVEL_CHANGED";
    public static final String EXTRA_SERVICE_LEVEL_NEW = "EXTRA_SERVICE_LEVEL_NEW";
    public static final String EXTRA_SERVICE_LEVEL_OLD = "EXTRA_SERVICE_LEVEL_OLD";

    private final EvernoteAppHelper.Callback mCallback;
    private ServiceLevel mCurrentLevel;

    public ServiceLevelReceiver(@Nullable ServiceLevel currentLevel, @NonNull EvernoteAppHelper.Callback callback) {
        mCurrentLevel = currentLevel;
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_SERVICE_LEVEL_CHANGED.equals(intent.getAction())) {
            return;
        }
        ServiceLevel newLevel = ServiceLevel.findByValue(intent.getIntExtra(EXTRA_SERVICE_LEVEL_NEW, -1));
        if (newLevel == null) {
            return;
        }
        ServiceLevel oldLevel = ServiceLevel.findByValue(intent.getIntExtra(EXTRA_SERVICE_LEVEL_OLD, -1));
        if (oldLevel == null) {
            oldLevel = mCurrentLevel;
        }
        mCurrentLevel = newLevel;
        mCallback.onServiceLevelChanged(newLevel, oldLevel);
    }
}
