/*
 * MagicIntent carries the launch options for the camera activities as entries in one Bundle.
 * Builder fills a private Bundle through chained setters, and build() wraps that Bundle after
 * rejecting forced magic mode combined with forced default camera mode. fillIntent chooses the
 * simple or full camera activity from the force flags and auto-capture support, then copies every
 * entry onto the Intent. On the receiving side, wrap() reads an Intent's extras back, and each
 * getter supplies a default for a missing key. The location-permission flag is the exception: it
 * lives in MagicPref app-wide, not in the Bundle.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.pagecam.PageCamSmartTag;

import app.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builder for extras that are used to launch the camera activities.
 */
public final class MagicIntent implements Parcelable {

    /**
     * These keys name the Bundle entries and, because fillIntent copies the Bundle unchanged, they
     * are also the extra names on the launched Intent.
     */
    public static final String FORCE_SCAN_BUSINESS_CARD = "FORCE_SCAN_BUSINESS_CARD";
    public static final String FORCE_START_NEW_NOTE_INTENT = "FORCE_START_NEW_NOTE_INTENT";
    public static final String GALLERY_RESOLUTION_MODIFIER = "GALLERY_RESOLUTION_MODIFIER";
    public static final String LOG_RAW_QUAD = "LOG_RAW_QUAD";
    public static final String NOTE_GUID = "NOTE_GUID";
    public static final String NOTE_SIZE = "NOTE_SIZE";
    public static final String NOTEBOOK_META_DATA = "NOTEBOOK_META_DATA";
    public static final String SHOW_AUTO_OVERLAY = "SHOW_AUTO_OVERLAY";
    public static final String STATIC_STICKERS = "STATIC_STICKERS";
    public static final String RENDER_SCRIPT_ENABLED = "RENDER_SCRIPT_ENABLED";
    public static final String SIMULATE_SLOW_CACHE = "SIMULATE_SLOW_CACHE";
    public static final String TAG_LIST = "TAG_LIST";
    public static final String TEST_IMAGE_IDS = "TEST_IMAGE_IDS";
    public static final String USE_CPU_AUTO_CAPTURE = "USE_CPU_AUTO_CAPTURE";
    public static final String DELETE_SUCCESSFUL_BUSINESS_CARD = "DELETE_SUCCESSFUL_BUSINESS_CARD";
    public static final String FORCE_FULL_CAMERA = "FORCE_FULL_CAMERA";
    public static final String FORCE_SIMPLE_CAMERA = "FORCE_SIMPLE_CAMERA";
    public static final String FORCE_MAGIC_MODE = "FORCE_MAGIC_MODE";
    public static final String EXTRA_FROM_OCR = "EXTRA_FROM_OCR";
    public static final String EXTRA_CHOOSE_IMG_ONLY = "EXTRA_CHOOSE_IMG_ONLY";
    public static final String FORCE_SHOW_MAGIC_MODE_FLE = "FORCE_SHOW_MAGIC_MODE_FLE";

    public static final String FORCE_PAGE_CAM_TASK = "FORCE_PAGE_CAM_TASK";
    public static final String FORCE_DEFAULT_CAMERA_MODE = "FORCE_DEFAULT_CAMERA_MODE";

    /**
     * This is never null, because the constructor substitutes an empty Bundle, so getters can read
     * it without checks.
     */
    private final Bundle mBundle;

    public static final Creator<MagicIntent> CREATOR = new Creator<MagicIntent>() {
        @Override
        public MagicIntent createFromParcel(Parcel parcel) {
            // The Creator's own class loader is passed so custom Parcelable values in the Bundle,
            // such as the sticker smart tags, can be resolved when it is read back.
            return new MagicIntent(parcel.readBundle(getClass().getClassLoader()));
        }

        @Override
        public MagicIntent[] newArray(int i) {
            return new MagicIntent[i];
        }
    };

    /**
     * @return wrapper instance for reading only
     */
    @NonNull
    public static MagicIntent wrap(Intent intent) {
        // An Intent without extras gives a null Bundle here, which the constructor turns into an
        // empty one, so every getter then returns its default.
        return new MagicIntent(intent.getExtras());
    }

    public Intent createIntent(@NonNull Context context) {
        Intent intent = new Intent();
        fillIntent(intent, context);
        return intent;
    }

    public Intent createIntentFromOCR(@NonNull Context context) {
        Intent intent = new Intent();
        // This is set before the Bundle is merged in, so an EXTRA_FROM_OCR entry already in
        // mBundle would overwrite it.
        intent.putExtra(MagicIntent.EXTRA_FROM_OCR, true);
        fillIntent(intent, context);
        return intent;
    }

    public void fillIntent(Intent intent, Context context) {
        Class<?> cameraClass;
        // The forced simple camera wins over everything. Otherwise the full camera is used when it
        // is forced, and when it is not, only if auto capture is supported. For example, with both
        // flags false and isCapable() false, the simple activity is chosen.
        if (isForceSimpleCamera() || (!isForceFullCamera() && !AutoCaptureCapable.isCapable())) {
            // simple camera when forced or when auto capture isn't supported and full camera isn't forced
            cameraClass = MagicCameraSimpleActivity.class;
        } else {
            cameraClass = MagicCameraActivity.class;
        }

        // putExtras adds the Bundle's entries to any extras already on the Intent, replacing
        // entries with the same key.
        intent.setClass(context, cameraClass).putExtras(mBundle);
    }

    public float getGalleryResolutionModifier() {
        // This is 1 when unset. A value set through the Builder is at least Float.MIN_NORMAL, so
        // it is always positive.
        return mBundle.getFloat(GALLERY_RESOLUTION_MODIFIER, 1f);
    }

    public String getNoteGuid() {
        // This is null when no note GUID was set.
        return mBundle.getString(NOTE_GUID, null);
    }

    public long getNoteSize() {
        // This is 0 when no note size was set.
        return mBundle.getLong(NOTE_SIZE, 0L);
    }

    @Nullable
    public NotebookMetaData getNotebookMetaData() {
        // NotebookMetaData reads its own entries from the Bundle and may return null.
        return NotebookMetaData.fromBundle(mBundle);
    }

    @Nullable
    public ArrayList<PageCamSmartTag> getStaticStickers() {
        // This is null when no stickers were added, since the Builder removes the key instead of
        // storing an empty list.
        return mBundle.getParcelableArrayList(STATIC_STICKERS);
    }

    public ArrayList<String> getTags() {
        // This is null when setTags was never called or was called with null.
        return mBundle.getStringArrayList(TAG_LIST);
    }

    public int[] getTestImageIds() {
        // The stored boxed list is turned into a primitive array, with a missing or empty list
        // giving a zero-length array rather than null. Each index keeps its position, so the array
        // order equals the order of addTestImage calls.
        ArrayList<Integer> testIds = mBundle.getIntegerArrayList(TEST_IMAGE_IDS);
        if (testIds == null || testIds.isEmpty()) {
            return new int[0];
        }

        int[] result = new int[testIds.size()];
        for (int i = testIds.size() - 1; i >= 0; --i) {
            result[i] = testIds.get(i);
        }

        return result;
    }

    public boolean isAskForLocationPermission() {
        // This is read from the app-wide MagicPref store, not from this Bundle, so every instance
        // sees the same value, defaulting to true.
        return MagicPref.getBoolean(AppContext.getContext(), "ASK_FOR_LOCATION_PERMISSION", true);
    }

    public boolean isDeleteSuccessfulBusinessCard() {
        // Several flags (this one, render script, auto overlay, CPU auto capture) default to true,
        // so a missing key counts as enabled.
        return mBundle.getBoolean(DELETE_SUCCESSFUL_BUSINESS_CARD, true);
    }

    public boolean isForceDefaultCameraMode() {
        return mBundle.getBoolean(FORCE_DEFAULT_CAMERA_MODE, false);
    }

    public boolean isForceFullCamera() {
        return mBundle.getBoolean(FORCE_FULL_CAMERA, false);
    }

    public boolean isForceMagicMode() {
        return mBundle.getBoolean(FORCE_MAGIC_MODE, false);
    }

    public boolean isForcePageCamTask() {
        return mBundle.getBoolean(FORCE_PAGE_CAM_TASK, false);
    }

    public boolean isForceScanBusinessCard() {
        return mBundle.getBoolean(FORCE_SCAN_BUSINESS_CARD, false);
    }

    public boolean isForceShowMagicModeFle() {
        return mBundle.getBoolean(FORCE_SHOW_MAGIC_MODE_FLE, false);
    }

    public boolean isForceSimpleCamera() {
        return mBundle.getBoolean(FORCE_SIMPLE_CAMERA, false);
    }

    public boolean isForceStartNewNoteIntent() {
        return mBundle.getBoolean(FORCE_START_NEW_NOTE_INTENT, false);
    }

    public boolean isFromOCR() {
        return mBundle.getBoolean(EXTRA_FROM_OCR, false);
    }

    public boolean isLogRawQuad() {
        return mBundle.getBoolean(LOG_RAW_QUAD, false);
    }

    public boolean isRenderScriptEnabled() {
        return mBundle.getBoolean(RENDER_SCRIPT_ENABLED, true);
    }

    public boolean isShowAutoCaptureOverlay() {
        return mBundle.getBoolean(SHOW_AUTO_OVERLAY, true);
    }

    public boolean isSimulateSlowCache() {
        return mBundle.getBoolean(SIMULATE_SLOW_CACHE, false);
    }

    public boolean isUseCpuAutoCapture() {
        return mBundle.getBoolean(USE_CPU_AUTO_CAPTURE, true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(mBundle);
    }

    private MagicIntent(Bundle bundle) {
        // A null Bundle, as from an Intent without extras or an unparcelled null, becomes an empty
        // Bundle.
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public static class Builder {

        /**
         * build() wraps this same Bundle, so setters called after build() also change the built
         * MagicIntent.
         */
        private final Bundle mBundle = new Bundle();

        /**
         * List of sticker smart tags that get applied to all images.
         */
        public Builder addStaticStickersToAllImages(PageCamSmartTag... smartTags) {
            if (smartTags != null && smartTags.length > 0) {
                // The HashSet drops duplicate tags by equals and hashCode and loses the argument
                // order. The null element is then removed explicitly, so only non-null tags are
                // stored.
                Set<PageCamSmartTag> set = new HashSet<>(Arrays.asList(smartTags));
                set.remove(null);
                mBundle.putParcelableArrayList(STATIC_STICKERS, new ArrayList<>(set));
            } else {
                // A null or empty argument clears stickers added by an earlier call instead of
                // storing an empty list.
                mBundle.remove(STATIC_STICKERS);
            }
            return this;
        }

        public MagicIntent build() {
            MagicIntent result = new MagicIntent(mBundle);
            // The check runs at build time, so the order of the two setter calls does not matter;
            // only both being true throws.
            if (result.isForceMagicMode() && result.isForceDefaultCameraMode()) {
                throw new IllegalArgumentException("Can't force magic mode and default camera mode together");
            }

            return result;
        }

        /**
         * Whether a successfully scanned business card gets deleted. <code>true</code> by default.
         */
        public Builder setDeleteSuccessfulBusinessCard(boolean doDelete) {
            mBundle.putBoolean(DELETE_SUCCESSFUL_BUSINESS_CARD, doDelete);
            return this;
        }

        /**
         * Forces the default camera mode. <code>false</code> by default.
         * <p/>
         * Can't be combined with the forced magic mode.
         */
        public Builder setForceDefaultCameraMode(boolean forceFullCamera) {
            mBundle.putBoolean(FORCE_DEFAULT_CAMERA_MODE, forceFullCamera);
            return this;
        }

        /**
         * Forces the full camera even if auto capture isn't supported. <code>false</code> by default.
         */
        public Builder setForceFullCamera(boolean forceFullCamera) {
            mBundle.putBoolean(FORCE_FULL_CAMERA, forceFullCamera);
            return this;
        }

        /**
         * Forces the magic mode. <code>false</code> by default.
         * <p/>
         * Can't be combined with the forced default camera mode.
         */
        public Builder setForceMagicMode(boolean forceFullCamera) {
            mBundle.putBoolean(FORCE_MAGIC_MODE, forceFullCamera);
            return this;
        }

        public Builder setForcePageCamTask(boolean usePageCamTask) {
            mBundle.putBoolean(FORCE_PAGE_CAM_TASK, usePageCamTask);
            return this;
        }

        /**
         * Forces the camera to scan a business card. <code>false</code> by default.
         */
        public Builder setForceScanBusinessCard(boolean forceCard) {
            mBundle.putBoolean(FORCE_SCAN_BUSINESS_CARD, forceCard);
            return this;
        }

        public Builder setForceShowMagicModeFle(boolean showMagicModeFle) {
            mBundle.putBoolean(FORCE_SHOW_MAGIC_MODE_FLE, showMagicModeFle);
            return this;
        }

        /**
         * Forces the use of simple camera class. <code>false</code> by default.
         */
        public Builder setForceSimpleCamera(boolean forceSimple) {
            mBundle.putBoolean(FORCE_SIMPLE_CAMERA, forceSimple);
            return this;
        }

        /**
         * When enabled forces the camera to start a new note intent. <code>false</code> by default.
         */
        public Builder setForceStartNewNoteIntent(boolean forceNewNote){
            mBundle.putBoolean(FORCE_START_NEW_NOTE_INTENT,forceNewNote);
            return this;
        }

        /**
         * Sets how high the resolution of an image is when selected from the gallery.
         *
         * @param modifier values below {@link Float#MIN_NORMAL} are raised to it
         */
        public Builder setGalleryResolutionModifier(float modifier) {
            // Values at or below zero are raised to the smallest positive normal float. For
            // example, -2 or 0 becomes Float.MIN_NORMAL, while 0.5 is stored as 0.5.
            mBundle.putFloat(GALLERY_RESOLUTION_MODIFIER, Math.max(Float.MIN_NORMAL, modifier));
            return this;
        }

        /**
         * When enabled all raw quadrangles are logged.
         *
         * @param logRawQuad <code>true</code> for logging, <code>false</code> otherwise
         */
        public Builder setLogRawQuad(boolean logRawQuad) {
            mBundle.putBoolean(LOG_RAW_QUAD, logRawQuad);
            return this;
        }

        public Builder setNoteGuid(String noteGuid) {
            // A null GUID is stored as a null entry, which getNoteGuid returns as null, the same
            // as when unset.
            mBundle.putString(NOTE_GUID, noteGuid);
            return this;
        }

        public Builder setNoteSize(long noteSize) {
            mBundle.putLong(NOTE_SIZE, noteSize);
            return this;
        }

        public Builder setNotebookMetaData(@Nullable NotebookMetaData notebookMetaData) {
            // Storing and clearing, including the null case, are left to NotebookMetaData.
            NotebookMetaData.putInBundle(mBundle, notebookMetaData);
            return this;
        }

        public Builder setRenderScriptEnabled(boolean isEnabled) {
            mBundle.putBoolean(RENDER_SCRIPT_ENABLED, isEnabled);
            return this;
        }

        /**
         * Sets whether the auto capture overlay is shown. <code>true</code> by default.
         *
         * @param showOverlay <code>true</code> to show the overlay, <code>false</code> otherwise
         */
        public Builder setShowAutoCaptureOverlay(boolean showOverlay) {
            mBundle.putBoolean(SHOW_AUTO_OVERLAY, showOverlay);
            return this;
        }

        /**
         * Sets whether a slow cache is simulated. <code>false</code> by default.
         *
         * @param isSlow whether to use the slow cache or not
         */
        public Builder setSimulateSlowCache(boolean isSlow) {
            mBundle.putBoolean(SIMULATE_SLOW_CACHE, isSlow);
            return this;
        }

        public Builder setTags(@Nullable List<String> tags) {
            if (tags == null) {
                // Null removes the tags. An empty list is still stored, so getTags returns an
                // empty list rather than null.
                mBundle.remove(TAG_LIST);
            } else {

                ArrayList<String> params;
                if (tags instanceof ArrayList) {
                    // An ArrayList argument is stored as the same object, while other List types
                    // are copied into a new ArrayList, because the Bundle only accepts ArrayList.
                    params = (ArrayList<String>) tags;
                } else {
                    params = new ArrayList<>(tags);
                }

                mBundle.putStringArrayList(TAG_LIST, params);
            }

            return this;
        }

        public Builder setAskForLocationPermission(boolean isEnabled) {
            // This writes the shared preference at once, not at build(), so it affects all
            // MagicIntent instances even if this Builder is never built.
            MagicPref.setBoolean(AppContext.getContext(), "ASK_FOR_LOCATION_PERMISSION", isEnabled);
            return this;
        }

        /**
         * Sets whether auto capture runs on the CPU. <code>true</code> by default.
         */
        public Builder setUseCpuAutoCapture(boolean useCpu) {
            mBundle.putBoolean(USE_CPU_AUTO_CAPTURE, useCpu);
            return this;
        }

        public Builder addTestImage(@RawRes int id) {
            // Each call appends one id to the existing list, keeping duplicates and call order.
            ArrayList<Integer> testIds = mBundle.getIntegerArrayList(TEST_IMAGE_IDS);
            if (testIds == null) {
                testIds = new ArrayList<>();
            }

            testIds.add(id);
            // Putting the list back is needed when a new list was created above; for an existing
            // list it stores the same object again.
            mBundle.putIntegerArrayList(TEST_IMAGE_IDS, testIds);

            return this;
        }
    }
}
