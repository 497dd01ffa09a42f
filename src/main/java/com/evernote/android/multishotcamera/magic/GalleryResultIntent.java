package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.ResultType;

/**
 * Result of the gallery screens (gallery, puzzle, erase, extract) for the camera: whether the
 * folder should close, the business card screen's result when there was one, and the result type
 * (stored by ordinal, read back with {@link ResultType#fromId(int)}).
 */
public final class GalleryResultIntent {

    public static final String CLOSE_FOLDER = "CLOSE_FOLDER";

    public static final String RESULT_TYPE = "RESULT_TYPE";

    private final Bundle mBundle;

    public static GalleryResultIntent create(boolean closeFolder,
                                             @Nullable MagicBusinessCardResultIntent businessCardResult,
                                             ResultType resultType) {
        Bundle bundle = new Bundle();
        // The business card extras go first, so the gallery's own keys are never overwritten.
        if (businessCardResult != null) {
            Bundle extras = businessCardResult.createIntent().getExtras();
            if (extras != null) {
                bundle.putAll(extras);
            }
        }
        bundle.putBoolean(CLOSE_FOLDER, closeFolder);
        bundle.putInt(RESULT_TYPE, (resultType == null ? ResultType.DEFAULT : resultType).ordinal());
        return new GalleryResultIntent(bundle);
    }

    public static GalleryResultIntent wrap(@Nullable Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        return new GalleryResultIntent(extras == null ? new Bundle() : extras);
    }

    private GalleryResultIntent(Bundle bundle) {
        mBundle = bundle;
    }

    public Intent createIntent() {
        return new Intent().putExtras(mBundle);
    }

    public boolean isCloseFolder() {
        return mBundle.getBoolean(CLOSE_FOLDER, false);
    }

    public ResultType getResultType() {
        return ResultType.fromId(mBundle.getInt(RESULT_TYPE, ResultType.DEFAULT.ordinal()));
    }
}
