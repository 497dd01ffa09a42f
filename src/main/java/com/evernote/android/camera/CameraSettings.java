package com.evernote.android.camera;

import android.graphics.Matrix;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import com.evernote.android.camera.util.AspectRatioFilter;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeSupport;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import logging2.TagLogger;

/**
 * Base for per-API camera settings. Current values live in one snapshot map, and every change goes
 * through a pooled SettingsEditor that compares new values with the snapshot and calls only the
 * setters whose value changed.
 */
public abstract class CameraSettings {

    public static final SettingKey<FocusMode> focusModeKey = new SettingKey<>(FocusMode.class, "FOCUS_MODE_KEY");
    public static final SettingKey<Integer> jpegQualityKey = new SettingKey<>(Integer.class, "JPEG_QUALITY_KEY");
    public static final SettingKey<Integer> jpegOrientationKey = new SettingKey<>(Integer.class, "JPEG_ORIENTATION_KEY");
    public static final SettingKey<RangeSupportInteger> fpsRangeKey = new SettingKey<>(RangeSupportInteger.class, "FPS_RANGE_KEY");
    public static final SettingKey<Location> gpsLocationKey = new SettingKey<>(Location.class, "GPS_LOCATION_KEY");
    public static final SettingKey<FlashMode> flashModeKey = new SettingKey<>(FlashMode.class, "FLASH_MODE_KEY");
    public static final SettingKey<Float> zoomDigitalKey = new SettingKey<>(Float.class, "ZOOM_DIGITAL_KEY");
    public static final SettingKey<ViewPosition> focusAreaKey = new SettingKey<>(ViewPosition.class, "FOCUS_AREA_KEY");
    public static final SettingKey<ViewPosition> exposureAreaKey = new SettingKey<>(ViewPosition.class, "EXPOSURE_AREA_KEY");
    public static final SettingKey<SceneMode> sceneModeKey = new SettingKey<>(SceneMode.class, "SCENE_MODE_KEY");

    private static final SettingKey<SizeSupport> previewSizeKey = new SettingKey<>(SizeSupport.class, "PREVIEW_SIZE_KEY");
    private static final SettingKey<SizeSupport> jpegSizeKey = new SettingKey<>(SizeSupport.class, "JPEG_SIZE_KEY");

    /**
     * Editors, results and snapshots are pooled, with up to 20 idle instances each. Releasing the
     * same instance twice throws IllegalStateException, so each must be recycled exactly once.
     */
    private static final Pools.SynchronizedPool<SettingsEditor> editorPool = new Pools.SynchronizedPool<>(20);
    private static final Pools.SynchronizedPool<AppliedSettings> resultPool = new Pools.SynchronizedPool<>(20);
    private static final Pools.SynchronizedPool<SettingsSnapshot> snapshotPool = new Pools.SynchronizedPool<>(20);

    /**
     * Starts empty because no source snapshot is given. Getters return null or -1 until
     * applyDefaults() or an editor commit fills it.
     */
    private final SettingsSnapshot snapshot = SettingsSnapshot.obtain(null);
    protected final CameraController camera;

    /**
     * A cache for the supported values of each key.
     */
    private final Map<SettingKey<?>, List<?>> valueCache;
    /**
     * The largest supported jpeg size, computed lazily.
     */
    private SizeSupport maxSize;

    protected CameraSettings() throws Exception {
        camera = CameraController.getInstance();

        valueCache = new HashMap<>();
    }

    /**
     * The unchecked cast holds only while every put into valueCache stores a List<T> under a
     * SettingKey<T>.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> cachedValues(SettingKey<T> key) {
        return (List<T>) valueCache.get(key);
    }

    private static String mapToString(Map<SettingKey<?>, Object> map, String name) {
        StringBuilder sb = new StringBuilder(name);
        sb.append('{');

        for (Iterator<SettingKey<?>> it = map.keySet().iterator(); it.hasNext(); ) {
            SettingKey<?> key = it.next();
            sb.append(key.toString());
            sb.append('=');
            sb.append(map.get(key));
            if (it.hasNext()) {
                sb.append(", ");
            }
        }

        sb.append('}');
        return sb.toString();
    }

    /**
     * Sorts the list in natural order and returns a unmodifiable list.
     *
     * @param list The list to sort.
     * @param <T> The value type of the list.
     * @return An unmodifiable, sorted list.
     */
    private static <T extends Comparable<T>> List<T> sortedUnmodifiable(List<T> list) {
        // Sorts in place, so the query methods must return mutable lists; an unmodifiable one
        // throws UnsupportedOperationException. Enum lists sort by declaration order.
        Collections.sort(list);
        return Collections.unmodifiableList(list);
    }

    /**
     * Filters {@link #queryPreviewSizes()} by the jpeg ratio.
     */
    protected List<SizeSupport> filterPreviewSizes(List<SizeSupport> previewSizes) {

        // attempt to find best preview size with JPEG aspect ratio
        return new AspectRatioFilter(getMaxJpegSize()).filterByRatio(previewSizes);
    }

    /**
     * Called after the values of a {@link SettingsEditor} were applied.
     *
     * @param restartPreview {@code true} if at least one value was applied.
     */
    protected abstract void applyChanges(boolean restartPreview) throws Exception;

    /**
     * The device sensor orientation
     *
     * @return The orientation of the sensor in degree.
     */
    public abstract int getSensorOrientation();

    /**
     * @return The default scene mode, can be {@code null}.
     */
    protected abstract SceneMode defaultSceneMode();

    /**
     * @return The max zoom allowed.
     */
    public abstract float getMaxZoomDigital();

    /**
     * @return The supported formats for the camera picture.
     */
    public abstract int[] getSupportedPictureFormats();

    /**
     * @return The supported formats for the camera preview buffer.
     */
    public abstract int[] getSupportedPreviewFormats2();

    /**
     * Check if the exposure area key is supported.
     *
     * @return {@code true} if the exposure area key is supported.
     */
    public abstract boolean supportsExposureArea();

    /**
     * Check if the focus area key is supported.
     *
     * @return {@code true} if the focus area key is supported.
     */
    public abstract boolean supportsFocusArea();

    /**
     * Check if the zoom key is supported.
     *
     * @return {@code true} if the zoom key is supported.
     */
    public abstract boolean supportsZoom();

    /**
     * Lets subclasses add values to the editor with the defaults before it gets committed.
     *
     * @param editor The editor to set all required values;
     */
    protected void onEditorApply(SettingsEditor editor) {
    }

    /**
     * @param area An area to set the exposure metering to.
     *
     * @see #supportsExposureArea()
     * @see #setFocusArea(ViewPosition)
     */
    protected abstract void setExposureArea(ViewPosition area) throws Exception;

    /**
     * The specific setter method for a flash mode.
     *
     * @param flashMode The mode to set.
     */
    protected abstract void setFlashMode(FlashMode flashMode) throws Exception;

    /**
     * Called before the values of a {@link SettingsEditor} get applied.
     */
    protected abstract void prepare() throws Exception;

    /**
     * @param area An area to set the focus to.
     */
    protected abstract void setFocusArea(ViewPosition area) throws Exception;

    /**
     * A specific setter method for a focus mode.
     *
     * @param focusMode The mode to set.
     */
    protected abstract void setFocusMode(FocusMode focusMode) throws Exception;

    /**
     * A specific setter method for a fps range.
     *
     * @param range The range to set.
     */
    protected abstract void setFpsRange(RangeSupportInteger range) throws Exception;

    /**
     * The specific setter method for a location.
     *
     * @param location The location to set. Can be {@code null}.
     */
    protected abstract void setGpsLocation(Location location) throws Exception;

    /**
     * The specific setter method for the jpeg orientation.
     *
     * @param orientation The desired orientation.
     *
     * @see CameraUtils#getCameraOrientation()
     */
    protected abstract void setJpegOrientation(int orientation) throws Exception;

    /**
     * The specific setter method for the jpeg quality.
     *
     * @param quality The desired quality of the jpeg.
     */
    protected abstract void setJpegQuality(int quality) throws Exception;

    /**
     * The specific setter method for a scene mode.
     *
     * @param mode The mode to set.
     */
    protected abstract void setSceneMode(SceneMode mode) throws Exception;

    /**
     * The specific setter method for a digital zoom.
     *
     * @param zoom The zoom value to set.
     */
    protected abstract void setZoomDigital(float zoom) throws Exception;

    /**
     * Queries the supported flash modes.
     */
    protected abstract List<FlashMode> queryFlashModes();

    /**
     * Queries the supported focus modes.
     */
    protected abstract List<FocusMode> queryFocusModes();

    /**
     * Queries the supported fps ranges.
     */
    protected abstract List<RangeSupportInteger> queryFpsRanges();

    /**
     * Queries the supported jpeg picture sizes.
     */
    protected abstract List<SizeSupport> queryJpegSizes();

    /**
     * Queries the supported preview sizes.
     */
    protected abstract List<SizeSupport> queryPreviewSizes();

    /**
     * Queries the supported scene modes.
     */
    protected abstract List<SceneMode> querySceneModes();

    public abstract HardwareLevel getHardwareLevel();

    /**
     * Selects {@link FlashMode#OFF}, then {@link FlashMode#AUTO}, then the first supported flash mode.
     *
     * @return The default flash mode, or {@code null} if no flash mode is supported.
     */
    protected FlashMode defaultFlashMode() {
        FlashMode mode = FlashMode.OFF;
        if (isFlashModeSupported(mode)) {
            return mode;
        }

        mode = FlashMode.AUTO;
        if (isFlashModeSupported(mode)) {
            return mode;
        }

        List<FlashMode> modes = getSupportedFlashModes();
        return modes.isEmpty() ? null : modes.get(0);
    }

    /**
     * Selects the focus mode in a very specific order. The first priority is {@link FocusMode#CONTINUOUS_PICTURE}, then
     * {@link FocusMode#AUTO}. If none of them is supported it returns the first item of the supported focus modes. If the
     * camera does not support any focus mode, then it returns null.
     *
     * @return The default focus mode.
     */
    protected FocusMode defaultFocusMode() {
        FocusMode mode = FocusMode.CONTINUOUS_PICTURE;
        if (isFocusModeSupported(mode)) {
            return mode;
        }

        mode = FocusMode.AUTO;
        if (isFocusModeSupported(mode)) {
            return mode;
        }

        List<FocusMode> modes = getSupportedFocusModes();
        return modes.isEmpty() ? null : modes.get(0);
    }

    /**
     * @return The flash mode that is set.
     */
    public FlashMode getFlashMode() {
        return snapshot.getFlashMode();
    }

    /**
     * @return The focus mode that is set.
     */
    public FocusMode getFocusMode() {
        return snapshot.getFocusMode();
    }

    /**
     * @return The current location that is set. Can be {@code null}.
     */
    public Location getGpsLocation() {
        return snapshot.getGpsLocation();
    }

    /**
     * @return The jpeg orientation that is set.
     */
    public int getJpegOrientation() {
        return snapshot.getJpegOrientation();
    }

    /**
     * @return The jpeg quality that is set.
     */
    public int getJpegQuality() {
        return snapshot.getJpegQuality();
    }

    /**
     * @return The largest supported size for a JPEG image.
     */
    public final SizeSupport getMaxJpegSize() {
        // Computed once and kept; the query is not repeated. An empty jpeg size list makes
        // Collections.max throw NoSuchElementException. By area, 4000x3000 (12,000,000) beats
        // 4160x2340 (9,734,400).
        if (maxSize == null) {
            maxSize = Collections.max(queryJpegSizes(), SizeSupport.AREA_COMPARATOR);
        }

        return maxSize;
    }

    /**
     * @return A sorted, unmodifiable list of supported flash modes.
     */
    public final List<FlashMode> getSupportedFlashModes() {
        // A null cache entry means the modes were never queried. The first result, even an empty
        // list, is cached for the life of this object.
        SettingKey<FlashMode> key = flashModeKey;
        List<FlashMode> sizes = cachedValues(key);
        if (sizes == null) {
            sizes = sortedUnmodifiable(queryFlashModes());
            valueCache.put(key, sizes);
        }

        return sizes;
    }

    /**
     * @return A sorted, unmodifiable list of supported focus modes.
     */
    public final List<FocusMode> getSupportedFocusModes() {
        SettingKey<FocusMode> key = focusModeKey;
        List<FocusMode> sizes = cachedValues(key);
        if (sizes == null) {
            sizes = sortedUnmodifiable(queryFocusModes());
            valueCache.put(key, sizes);
        }

        return sizes;
    }

    /**
     * A sorted, unmodifiable list of supported fps ranges, cached after the first query.
     */
    public final List<RangeSupportInteger> getSupportedFpsRanges() {
        SettingKey<RangeSupportInteger> key = fpsRangeKey;
        List<RangeSupportInteger> sizes = cachedValues(key);
        if (sizes == null) {
            sizes = sortedUnmodifiable(queryFpsRanges());
            valueCache.put(key, sizes);
        }

        return sizes;
    }

    /**
     * @return A sorted, unmodifiable list of supported jpeg picture sizes.
     */
    public final List<SizeSupport> getSupportedJpegSizes() {
        SettingKey<SizeSupport> key = jpegSizeKey;
        List<SizeSupport> sizes = cachedValues(key);
        if (sizes == null) {
            // Keeps only jpeg sizes with the same aspect ratio as the largest jpeg size, so the
            // max size itself always stays in the list.
            sizes = sortedUnmodifiable(new AspectRatioFilter(getMaxJpegSize()).filterByRatio(queryJpegSizes()));
            valueCache.put(key, sizes);
        }

        return sizes;
    }

    /**
     * @return A sorted, unmodifiable list of supported preview sizes.
     */
    public final List<SizeSupport> getSupportedPreviewSizes() {
        SettingKey<SizeSupport> key = previewSizeKey;
        List<SizeSupport> sizes = cachedValues(key);
        if (sizes == null) {
            // Preview sizes go through filterPreviewSizes(), which subclasses may override; the
            // result is cached like the other lists.
            sizes = sortedUnmodifiable(filterPreviewSizes(queryPreviewSizes()));
            valueCache.put(key, sizes);
        }

        return sizes;
    }

    /**
     * @return A sorted, unmodifiable list of supported scene modes.
     */
    public final List<SceneMode> getSupportedSceneModes() {
        SettingKey<SceneMode> key = sceneModeKey;
        List<SceneMode> sizes = cachedValues(key);
        if (sizes == null) {
            sizes = sortedUnmodifiable(querySceneModes());
            valueCache.put(key, sizes);
        }

        return sizes;
    }

    /**
     * @return The current digital zoom value.
     */
    public float getZoomDigital() {
        return snapshot.getZoomDigital();
    }

    /**
     * Logs the supported values and commits the default settings.
     */
    protected final void applyDefaults() throws Exception {
        // Only the "filtered" log lines fill the caches. The "all" lines query the camera again
        // and are not cached.
        TagLogger.debug("Hardware level " + getHardwareLevel());
        TagLogger.debug("Supported sizes preview all " + Arrays.toString(queryPreviewSizes().toArray()));
        TagLogger.debug("Supported sizes preview filtered " + Arrays.toString(getSupportedPreviewSizes().toArray()));
        TagLogger.debug("Supported sizes jpeg all " + Arrays.toString(queryJpegSizes().toArray()));
        TagLogger.debug("Supported sizes jpeg filtered " + Arrays.toString(getSupportedJpegSizes().toArray()));
        TagLogger.debug("Supported focus modes " + Arrays.toString(getSupportedFocusModes().toArray()));
        TagLogger.debug("Supported flash modes " + Arrays.toString(getSupportedFlashModes().toArray()));
        TagLogger.debug("Supported scene modes " + Arrays.toString(getSupportedSceneModes().toArray()));

        TagLogger.debug("Supported preview formats %s", Arrays.toString(CameraUtils.formatsToStrings(getSupportedPreviewFormats2())));
        TagLogger.debug("Supported picture formats %s", Arrays.toString(CameraUtils.formatsToStrings(getSupportedPictureFormats())));

        SettingsEditor editor = edit();
        FocusMode focusMode = defaultFocusMode();
        if (focusMode != null) {
            editor.setFocusMode(focusMode);
        }
        FlashMode flashMode = defaultFlashMode();
        if (flashMode != null) {
            editor.setFlashMode(flashMode);
        }
        // Read before the commit but written into the snapshot only after it, so setSceneMode() is
        // never called for the default.
        SceneMode defaultSceneMode = defaultSceneMode();

        // 100 is the top of the 0 to 100 quality range, and commit() also falls back to it for a
        // null quality.
        editor.setJpegQuality(100);

        CameraUtils.setDisplayOrientation(getSensorOrientation());
        editor.setJpegOrientation(CameraUtils.getCameraOrientation());

        if (supportsZoom()) {
            // 1 is the lowest zoom setZoomDigital() accepts. If getMaxZoomDigital() is below 1,
            // the value is dropped with a warning.
            editor.setZoomDigital(1f);
        }

        // Subclass hook runs last, so it can overwrite any of the defaults set above.
        onEditorApply(editor);

        // commit it here, not with applyAsync()
        editor.commit();

        // These defaults bypass the setters and go straight into the snapshot. A later editor that
        // sets the same value sees no change and applies nothing for that key.
        if (supportsFocusArea()) {
            snapshot.values.put(focusAreaKey, ViewPosition.DEFAULT);
        }
        if (supportsExposureArea()) {
            snapshot.values.put(exposureAreaKey, ViewPosition.DEFAULT);
        }
        if (defaultSceneMode != null) {
            snapshot.values.put(sceneModeKey, defaultSceneMode);
        }
    }

    /**
     * @return {@code true} if the flash mode is supported.
     * @see #edit()
     */
    public final boolean isFlashModeSupported(FlashMode flashMode) {
        return getSupportedFlashModes().contains(flashMode);
    }

    /**
     * @return {@code true} if the auto focus mode is supported.
     */
    public boolean isAutoFocusSupported() {
        return isFocusModeSupported(FocusMode.AUTO);
    }

    /**
     * @return {@code true} if the focus mode is supported.
     * @see #edit()
     */
    public final boolean isFocusModeSupported(FocusMode focusMode) {
        return getSupportedFocusModes().contains(focusMode);
    }

    /**
     * @return {@code true} if the scene mode is supported.
     * @see #edit()
     */
    public final boolean isSceneModeSupported(CameraSettings.SceneMode sceneMode) {
        return getSupportedSceneModes().contains(sceneMode);
    }

    public final ParcelableHelper toParcelable() {
        return new ParcelableHelper(this);
    }

    @Override
    public String toString() {
        return mapToString(snapshot.values, "CameraSettings");
    }

    /**
     * Edit the current settings.
     *
     * @return A new editor. You have to apply all changes with {@link SettingsEditor#applyAsync()}.
     */
    public final SettingsEditor edit() {
        // Each call takes an editor from the pool and stamps it with the controller's current
        // generation.
        return SettingsEditor.obtain(this);
    }

    /**
     * Collects setting values and applies them to the camera. Instances are pooled and recycled.
     */
    public static final class SettingsEditor {

        private final Map<SettingKey<?>, Object> pendingValues = new HashMap<>();
        private final Map<SettingKey<?>, Object> appliedValues = new HashMap<>();

        private CameraSettings owner;
        /**
         * Ties the editor to one controller generation; copyMissingFrom() ignores editors from
         * another generation.
         */
        private int generation;

        private SettingsEditor() {
            // hide
        }

        private static SettingsEditor obtain(CameraSettings owner) {
            SettingsEditor result = editorPool.acquire();
            if (result == null) {
                result = new SettingsEditor();
            }

            result.owner = owner;
            result.generation = CameraController.getInstance().getRuntimeId();
            return result;
        }

        /**
         * A later put for the same key replaces the earlier pending value.
         */
        private <T> void put(SettingKey<T> key, T value) {
            pendingValues.put(key, value);
        }

        /**
         * Applies the values to the camera in a different thread.
         *
         * @return A future to track the settings job.
         */
        public Future<?> applyAsync() {
            return CameraController.getInstance().applySettingsAsync(this);
        }

        /**
         * Applies the values to the camera in a different thread, but the call will return immediately. The values may not have been set yet.
         *
         * @param delay The time in which the job should be running.
         */
        public void applyDelayed(long delay) {
            CameraController.getInstance().applySettingsDelayed(this, delay);
        }

        @SuppressWarnings("unchecked")
        AppliedSettings commit() throws Exception {
            owner.prepare();

            TagLogger.debug(mapToString(pendingValues, "Settings set "));
            for (SettingKey<?> key : pendingValues.keySet()) {
                Object value = pendingValues.get(key);
                // A null old value means the key was never set or was set to null.
                Object oldValue = owner.snapshot.get(key);

                // the values differ if exactly one of them is null
                boolean apply = (oldValue == null && value != null)
                        || (oldValue != null && value == null);

                // otherwise compare them with equals, unless both are null
                if (!apply && oldValue != null) {
                    apply = !oldValue.equals(value);
                }

                if (apply) {
                    if (focusModeKey.equals(key)) {
                        // Null asks for the default mode. If the camera has none, no setter runs,
                        // but the snapshot still stores null through putAll below.
                        if (value == null) {
                            value = owner.defaultFocusMode();
                        }
                        if (value != null) {
                            owner.setFocusMode((FocusMode) value);
                            appliedValues.put(key, value);
                        } else {
                            TagLogger.warn("New focus mode is null");
                        }

                    } else if (jpegQualityKey.equals(key)) {
                        // The setter gets 100 for null, but null is what appliedValues and the
                        // snapshot record.
                        owner.setJpegQuality(value == null ? 100 : (Integer) value);
                        appliedValues.put(key, value);

                    } else if (jpegOrientationKey.equals(key)) {
                        owner.setJpegOrientation(value == null ? CameraUtils.getCameraOrientation() : (Integer) value);
                        appliedValues.put(key, value);

                    } else if (fpsRangeKey.equals(key)) {
                        // Fps range, location and the two areas pass null straight through to the
                        // subclass setter.
                        owner.setFpsRange((RangeSupportInteger) value);
                        appliedValues.put(key, value);

                    } else if (gpsLocationKey.equals(key)) {
                        owner.setGpsLocation((Location) value);
                        appliedValues.put(key, value);

                    } else if (flashModeKey.equals(key)) {
                        if (value == null) {
                            value = owner.defaultFlashMode();
                        }
                        if (value != null) {
                            owner.setFlashMode((FlashMode) value);
                            appliedValues.put(key, value);
                        } else {
                            TagLogger.warn("New flash mode is null");
                        }

                    } else if (zoomDigitalKey.equals(key)) {
                        owner.setZoomDigital(value == null ? 1f : (Float) value);
                        appliedValues.put(key, value);

                    } else if (focusAreaKey.equals(key)) {
                        owner.setFocusArea((ViewPosition) value);
                        appliedValues.put(key, value);

                    } else if (exposureAreaKey.equals(key)) {
                        owner.setExposureArea((ViewPosition) value);
                        appliedValues.put(key, value);

                    } else if (sceneModeKey.equals(key)) {
                        if (value == null) {
                            value = owner.defaultSceneMode();
                        }
                        if (value != null) {
                            owner.setSceneMode((SceneMode) value);
                            appliedValues.put(key, value);
                        } else {
                            TagLogger.warn("New scene mode is null");
                        }

                    } else {
                        // An unknown key aborts the commit after earlier setters have already run.
                        // The snapshot is then not updated and applyChanges() is not called.
                        throw new IllegalStateException("not implemented");
                    }
                }
            }

            // The copy must be taken before putAll so that it holds the old values. The after copy
            // is separate, so later edits don't change it.
            SettingsSnapshot before = SettingsSnapshot.obtain(owner.snapshot);
            owner.snapshot.values.putAll(pendingValues);
            SettingsSnapshot after = SettingsSnapshot.obtain(owner.snapshot);

            TagLogger.debug(mapToString(appliedValues, "Settings applied "));

            // The preview restarts only if at least one setter actually ran; pending values equal
            // to the snapshot don't count.
            owner.applyChanges(!appliedValues.isEmpty());
            AppliedSettings result = AppliedSettings.obtain(this, before, after);

            return result;
        }

        /**
         * After this call the editor is back in the pool and must not be used: owner is null, so
         * setZoomDigital() would throw NullPointerException.
         */
        void recycle() {
            pendingValues.clear();
            appliedValues.clear();
            // -1 marks a recycled editor; obtain() sets the real generation again.
            generation = -1;
            owner = null;

            editorPool.release(this);
        }

        /**
         * @param area An area to set the exposure metering to.
         * @return The builder instance to chain calls to other methods.
         *
         * @see #setFocusArea(ViewPosition)
         */
        public SettingsEditor setExposureArea(ViewPosition area) {
            put(exposureAreaKey, area);
            return this;
        }

        /**
         * @param flashMode The new flash mode to set. A default value can be retrieved with {@link CameraSettings#defaultFlashMode()}.
         * @return The builder instance to chain calls to other methods.
         */
        public SettingsEditor setFlashMode(FlashMode flashMode) {
            put(flashModeKey, flashMode);
            return this;
        }

        /**
         * @param area An area to set the focus to.
         * @return The builder instance to chain calls to other methods.
         */
        public SettingsEditor setFocusArea(ViewPosition area) {
            put(focusAreaKey, area);
            return this;
        }

        /**
         * @param focusMode The new focus mode to set with {@linkplain CameraSettings#setFocusMode(FocusMode)}.
         *                  A default value can be retrieved with {@link CameraSettings#defaultFocusMode()}.
         * @return The builder instance to chain calls to other methods.
         */
        public SettingsEditor setFocusMode(FocusMode focusMode) {
            put(focusModeKey, focusMode);
            return this;
        }

        /**
         * @param location The new location to set.
         * @return The builder instance to chain calls to other methods.
         */
        public SettingsEditor setGpsLocation(Location location) {
            put(gpsLocationKey, location);
            return this;
        }

        /**
         * @param orientation The new orientation for the jpeg image. See {@link CameraUtils#getCameraOrientation()}
         * @return The builder instance to chain calls to other methods.
         */
        public SettingsEditor setJpegOrientation(int orientation) {
            put(jpegOrientationKey, orientation);
            return this;
        }

        /**
         * @param quality 0 equivalent to poor, 100 equivalent to best.
         * @return The builder instance to chain calls to other methods.
         */
        public SettingsEditor setJpegQuality(int quality) {
            put(jpegQualityKey, quality);
            return this;
        }

        /**
         * Copy all missing values from the source, not overwrite the current ones.
         *
         * @param source The source to copy the missing values from.
         * @return The builder instance to chain calls to other methods.
         */
        public SettingsEditor copyMissingFrom(SettingsEditor source) {
            // Values already pending here win. A null source, or one from another controller
            // generation, adds nothing.
            if (source != null && source.generation == generation) {
                for (SettingKey<?> key : source.pendingValues.keySet()) {
                    if (!pendingValues.containsKey(key)) {
                        Object value = source.pendingValues.get(key);
                        TagLogger.debug("set missing %s with %s", key.name, value);
                        pendingValues.put(key, value);
                    }
                }
            }
            return this;
        }

        /**
         * Merge all given settings into this editor.
         *
         * @param source The parcelable source to copy the values from.
         * @return The builder instance to chain calls to other methods.
         */
        @SuppressWarnings("unchecked")
        public SettingsEditor mergeParcelable(ParcelableHelper source) {
            // Unlike copyMissingFrom(), this overwrites values already pending and has no
            // generation check.
            for (SettingKey<?> key : source.values.keySet()) {
                Object value = source.values.get(key);
                TagLogger.debug("set parcelable helper %s with %s", key.name, value);
                pendingValues.put(key, value);
            }
            return this;
        }

        /**
         * @param zoom The zoom value from 1 to {@link CameraSettings#getMaxZoomDigital()}.
         * @return The builder instance to chain calls to other methods.
         */
        public SettingsEditor setZoomDigital(float zoom) {
            // Range is 1 to max, both inclusive. An out-of-range zoom leaves any earlier pending
            // zoom unchanged.
            if (zoom >= 1.0f && zoom <= owner.getMaxZoomDigital()) {
                put(zoomDigitalKey, zoom);
            } else {
                TagLogger.warn("zoom value not allowed %f, maxZoomDigital %f", zoom, owner.getMaxZoomDigital());
            }
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return mapToString(pendingValues, "Editor");
        }
    }

    /**
     * Result of one commit. Holds the editor and both snapshots until recycle() returns all of
     * them to their pools.
     */
    public static final class AppliedSettings {

        private SettingsEditor editor;
        private SettingsSnapshot before;
        private SettingsSnapshot after;

        private AppliedSettings() {
        }

        private static AppliedSettings obtain(SettingsEditor editor,
                                              SettingsSnapshot before,
                                              SettingsSnapshot after) {

            AppliedSettings result = resultPool.acquire();
            if (result == null) {
                result = new AppliedSettings();
            }

            result.editor = editor;
            result.before = before;
            result.after = after;

            return result;
        }

        public SettingsSnapshot getAfterValues() {
            return after;
        }

        public SettingsSnapshot getBeforeValues() {
            return before;
        }

        /**
         * Reads the editor's pending map, so it is valid only until recycle().
         */
        public boolean isPending(SettingKey<?> key) {
            return editor.pendingValues.containsKey(key);
        }

        /**
         * Recycles the editor and both snapshots too; calling it twice releases them twice and
         * throws.
         */
        void recycle() {
            editor.recycle();
            editor = null;

            before.recycle();
            before = null;

            after.recycle();
            after = null;

            resultPool.release(this);
        }
    }

    /**
     * Pooled, mutable copy of setting values; get() returns null for keys that were never set.
     */
    public static final class SettingsSnapshot {

        private final Map<SettingKey<?>, Object> values = new HashMap<>();

        private SettingsSnapshot() {
        }

        /**
         * A pooled instance is empty because recycle() clears it, so the result holds exactly the
         * source's values, or none for null.
         */
        private static SettingsSnapshot obtain(@Nullable SettingsSnapshot snapshot) {
            SettingsSnapshot result = snapshotPool.acquire();
            if (result == null) {
                result = new SettingsSnapshot();
            }

            if (snapshot != null) {
                result.values.putAll(snapshot.values);
            }

            return result;
        }

        @SuppressWarnings("unchecked")
        protected final <T> T get(SettingKey<T> key) {
            return (T) values.get(key);
        }

        public FlashMode getFlashMode() {
            return get(flashModeKey);
        }

        public FocusMode getFocusMode() {
            return get(focusModeKey);
        }

        public Location getGpsLocation() {
            return get(gpsLocationKey);
        }

        /**
         * -1 means no orientation has been set yet.
         */
        public int getJpegOrientation() {
            Integer value = get(jpegOrientationKey);
            return value == null ? -1 : value;
        }

        /**
         * -1 means no quality has been set yet.
         */
        public int getJpegQuality() {
            Integer value = get(jpegQualityKey);
            return value == null ? -1 : value;
        }

        /**
         * -1 means no zoom has been set yet, which is below the valid minimum of 1.
         */
        public float getZoomDigital() {
            Float value = get(zoomDigitalKey);
            return value == null ? -1 : value;
        }

        void recycle() {
            values.clear();
            snapshotPool.release(this);
        }
    }

    /**
     * Identifies a setting by value type and name. Instances are created only inside this class.
     */
    public static final class SettingKey<T> {

        private final Class<T> valueType;
        private final String name;

        public Class<T> getValueType() {
            return valueType;
        }

        /**
         * Equality by type and name, not identity, so keys rebuilt from a Parcel match the static
         * constants in the maps and in commit().
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            SettingKey<?> that = (SettingKey<?>) o;

            if (!valueType.equals(that.valueType)) {
                return false;
            }
            return name.equals(that.name);

        }

        @Override
        public int hashCode() {
            int result = valueType.hashCode();
            result = 31 * result + name.hashCode();
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return name;
        }

        private SettingKey(Class<T> valueType, String name) {
            this.valueType = valueType;
            this.name = name;
        }
    }

    public static final class ParcelableHelper implements Parcelable {

        private final Map<SettingKey<?>, Object> values;

        private ParcelableHelper(CameraSettings owner) {
            // Copies the current values, so later commits don't change this helper.
            values = Collections.unmodifiableMap(new HashMap<>(owner.snapshot.values));
        }

        @SuppressWarnings("unchecked")
        private ParcelableHelper(Parcel in) {
            Map<SettingKey<?>, Object> values = new HashMap<>();

            // Format written by writeToParcel: count, then for each entry the name, the value
            // class, a tag (-1 null, 1 Parcelable, 2 Serializable) and the value. Both sides must
            // keep the same order.
            int size = in.readInt();

            for (int i = 0; i < size; i++) {
                String name = in.readString();
                Class<?> valueType = (Class<?>) in.readSerializable();
                SettingKey<?> key = new SettingKey(valueType, name);
                int mode = in.readInt();

                switch (mode) {
                    case -1:
                        values.put(key, null);
                        break;
                    case 1:
                        // Uses the value type's class loader, so the parcelable's class is found
                        // when the parcel is read.
                        values.put(key, in.readParcelable(key.getValueType().getClassLoader()));
                        break;
                    case 2:
                        values.put(key, in.readSerializable());
                        break;
                    default:
                        // An unknown tag means the parcel was not written by writeToParcel below.
                        throw new IllegalStateException("Not implemented");
                }
            }

            this.values = Collections.unmodifiableMap(values);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            Set<SettingKey<?>> keys = values.keySet();

            dest.writeInt(keys.size());
            for (SettingKey<?> key : keys) {
                Object value = values.get(key);

                dest.writeString(key.name);
                dest.writeSerializable(key.valueType);

                // Parcelable is checked first, so a value that is both kinds is written with tag
                // 1. Any other value throws and leaves the parcel half written.
                if (value == null) {
                    dest.writeInt(-1);

                } else if (value instanceof Parcelable) {
                    dest.writeInt(1);
                    dest.writeParcelable((Parcelable) value, flags);

                } else if (value instanceof Serializable) {
                    dest.writeInt(2);
                    dest.writeSerializable((Serializable) value);

                } else {
                    throw new IllegalStateException("Not implemented");
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return mapToString(values, "ParcelableHelper");
        }

        @SuppressWarnings("unused")
        public static final Creator<ParcelableHelper> CREATOR = new Creator<ParcelableHelper>() {
            @Override
            public ParcelableHelper createFromParcel(Parcel in) {
                return new ParcelableHelper(in);
            }

            @Override
            public ParcelableHelper[] newArray(int size) {
                return new ParcelableHelper[size];
            }
        };
    }

    public static class ViewPosition implements android.os.Parcelable {

        /**
         * Not mapped, so mapToPreview() returns it as is.
         */
        public static final ViewPosition DEFAULT = new ViewPosition(100, 100, 50, 50, false);

        private final int width;
        private final int height;
        private final float x;
        private final float y;
        /**
         * True for positions built with the public constructor, which mapToPreview() transforms;
         * false ones are already in preview terms.
         */
        private final boolean mapped;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        /**
         * Converts view coordinates with the sensor matrix. At back orientation 90 or 270, width
         * and height swap, so mapped sizes of 200 x 100 become 100 x 200. The result is marked as
         * already in preview terms, so calling this on it returns it as is.
         */
        public ViewPosition mapToPreview() {
            if (!mapped) {
                return this;
            }

            Matrix matrix = new Matrix();
            PreviewMapper.getInstance().toSensorMatrix(matrix);
            // Width and height are scaled by the matrix's radius mapping and truncated to int.
            int w = (int) matrix.mapRadius(width);
            int h = (int) matrix.mapRadius(height);
            int orientation = CameraUtils.getBackOrientation();

            if (orientation == 90 || orientation == 270) {
                int tmp = w;
                //noinspection SuspiciousNameCombination
                w = h;
                h = tmp;
            }

            float[] xy = new float[]{this.x, this.y};
            matrix.mapPoints(xy);
            return new ViewPosition(w, h, xy[0], xy[1], false);
        }

        @Override
        public String toString() {
            return "ViewPosition{" +
                    "mWidth=" + width +
                    ", mHeight=" + height +
                    ", mX=" + x +
                    ", mY=" + y +
                    '}';
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order must match the read order in CREATOR.
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeFloat(x);
            dest.writeFloat(y);
            dest.writeByte((byte) (mapped ? 1 : 0));
        }

        /**
         * Public positions are always marked as needing mapping by mapToPreview().
         */
        public ViewPosition(int width, int height, float x, float y) {
            this(width, height, x, y, true);
        }

        private ViewPosition(int width, int height, float x, float y, boolean mapped) {
            this.width = width;
            this.height = height;
            this.x = x;
            this.y = y;
            this.mapped = mapped;
        }

        @SuppressWarnings("unused")
        public static final Creator<ViewPosition> CREATOR = new Creator<ViewPosition>() {
            @Override
            public ViewPosition createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so the reads follow the write order in
                // writeToParcel.
                return new ViewPosition(in.readInt(), in.readInt(), in.readFloat(), in.readFloat(), in.readByte() == 1);
            }

            @Override
            public ViewPosition[] newArray(int size) {
                return new ViewPosition[size];
            }
        };
    }

    /**
     * Declaration order sets the sort order of getSupportedFlashModes(), and so which mode
     * defaultFlashMode() falls back to.
     */
    public enum FlashMode {
        OFF,
        ALWAYS_FLASH,
        AUTO,
        RED_EYE,
        TORCH
    }

    /**
     * The supported focus modes of this app.
     */
    public enum FocusMode {
        AUTO,
        INFINITY,
        MACRO,
        FIXED,
        EDOF,
        CONTINUOUS_VIDEO,
        CONTINUOUS_PICTURE,
    }

    public enum HardwareLevel {
        FULL,
        LIMITED,
        LEGACY
    }

    /**
     * The supported scene modes of this app.
     */
    public enum SceneMode {
        ACTION,
        BARCODE,
        BEACH,
        CANDLELIGHT,
        DISABLED,
        FACE_PRIORITY,
        FIREWORKS,
        HDR,
        HIGH_SPEED_VIDEO,
        LANDSCAPE,
        NIGHT,
        NIGHT_PORTRAIT,
        PARTY,
        PORTRAIT,
        SNOW,
        SPORTS,
        STEADY_PHOTO,
        SUNSET,
        THEATRE
    }
}
