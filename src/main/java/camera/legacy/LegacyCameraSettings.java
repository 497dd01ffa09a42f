/*
 * Adapts the legacy android.hardware.Camera API to the CameraSettings abstraction. Capabilities
 * come from a Camera.Parameters snapshot, with its strings, sizes and ranges translated into the
 * library's enums and types. A change runs in a fixed order: prepare, then any of the set methods,
 * then applyChanges. prepare fetches fresh parameters into a pending copy, the setters write only
 * to that copy, and applyChanges either pushes it to the camera and makes it the current snapshot
 * or drops it. The query methods here read the current snapshot, not the pending copy.
 */
package camera.legacy;

import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;

import com.evernote.android.camera.Camera2;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtils;
import com.evernote.android.camera.FocusState;
import com.evernote.android.camera.util.Range2;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging2.TagLogger;

public class LegacyCameraSettings extends CameraSettings {


    /**
     * Camera handle that receives staged parameters in applyChanges and supplies fresh ones in
     * prepare.
     */
    private final Camera camera2;
    /**
     * Source of the sensor orientation returned by getSensorOrientation.
     */
    private final Camera.CameraInfo cameraInfo;

    /**
     * Parameters last read at construction or last pushed by applyChanges; every query method in
     * this class reads from here.
     */
    private Camera.Parameters parameters;
    /**
     * Copy being edited between prepare and applyChanges, and null outside that window, so the set
     * methods need prepare to have run first.
     */
    private Camera.Parameters pendingParameters;

    /**
     * Lazily computed result of getHardwareLevel; once set it is returned without re-reading
     * parameters.
     */
    private CameraSettings.HardwareLevel hardwareLevel;


    /**
     * Unboxes each element in list order into a new array of the same length, so an empty list
     * gives an empty array.
     */
    protected static int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.get(i);
        }

        return ret;
    }


    /**
     * DISABLED maps to the platform's auto scene mode. FACE_PRIORITY and HIGH_SPEED_VIDEO map to
     * null, which setSceneMode logs instead of applying. Any constant not listed throws
     * IllegalArgumentException.
     */
    protected static String toSceneModeString(SceneMode sceneMode) {
        switch (sceneMode) {
            case DISABLED:
                return Camera.Parameters.SCENE_MODE_AUTO;

            case ACTION:
                return Camera.Parameters.SCENE_MODE_ACTION;

            case NIGHT:
                return Camera.Parameters.SCENE_MODE_NIGHT;

            case BARCODE:
                return Camera.Parameters.SCENE_MODE_BARCODE;

            case BEACH:
                return Camera.Parameters.SCENE_MODE_BEACH;

            case CANDLELIGHT:
                return Camera.Parameters.SCENE_MODE_CANDLELIGHT;

            case FACE_PRIORITY:
                return null;

            case FIREWORKS:
                return Camera.Parameters.SCENE_MODE_FIREWORKS;

            case HDR:
                return Camera.Parameters.SCENE_MODE_HDR;

            case HIGH_SPEED_VIDEO:
                return null;

            case LANDSCAPE:
                return Camera.Parameters.SCENE_MODE_LANDSCAPE;

            case NIGHT_PORTRAIT:
                return Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT;

            case PARTY:
                return Camera.Parameters.SCENE_MODE_PARTY;

            case PORTRAIT:
                return Camera.Parameters.SCENE_MODE_PORTRAIT;

            case SNOW:
                return Camera.Parameters.SCENE_MODE_SNOW;

            case SPORTS:
                return Camera.Parameters.SCENE_MODE_SPORTS;

            case STEADY_PHOTO:
                return Camera.Parameters.SCENE_MODE_STEADYPHOTO;

            case SUNSET:
                return Camera.Parameters.SCENE_MODE_SUNSET;

            case THEATRE:
                return Camera.Parameters.SCENE_MODE_THEATRE;

            default:
                throw new IllegalArgumentException("Not implemented");
        }
    }

    /**
     * Inverse of the string matching in queryFocusModes; a focus mode outside these seven cases
     * throws IllegalArgumentException.
     */
    protected static String toFocusModeString(FocusMode focusMode) {
        switch (focusMode) {
            case AUTO:
                return Camera.Parameters.FOCUS_MODE_AUTO;

            case EDOF:
                return Camera.Parameters.FOCUS_MODE_EDOF;

            case MACRO:
                return Camera.Parameters.FOCUS_MODE_MACRO;

            case FIXED:
                return Camera.Parameters.FOCUS_MODE_FIXED;

            case INFINITY:
                return Camera.Parameters.FOCUS_MODE_INFINITY;

            case CONTINUOUS_PICTURE:
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;

            case CONTINUOUS_VIDEO:
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;

            default:
                throw new IllegalArgumentException("Not implemented");
        }
    }

    /**
     * ALWAYS_FLASH corresponds to the platform's "on" flash mode, matching the reverse mapping in
     * queryFlashModes.
     */
    protected static String toFlashModeString(FlashMode flashMode) {
        switch (flashMode) {
            case AUTO:
                return Camera.Parameters.FLASH_MODE_AUTO;
            case OFF:
                return Camera.Parameters.FLASH_MODE_OFF;
            case ALWAYS_FLASH:
                return Camera.Parameters.FLASH_MODE_ON;
            case TORCH:
                return Camera.Parameters.FLASH_MODE_TORCH;
            case RED_EYE:
                return Camera.Parameters.FLASH_MODE_RED_EYE;
            default:
                throw new IllegalArgumentException("Not implemented");
        }
    }

    /**
     * Copies each width and height pair in order, so the result has the same order and duplicates
     * as the platform list.
     */
    protected static List<SizeSupport> toSizeList(List<Camera.Size> list) {
        List<SizeSupport> ret = new ArrayList<>();

        for (Camera.Size size : list) {
            ret.add(new SizeSupport(size.width, size.height));
        }

        return ret;
    }

    /**
     * Each platform range array holds the minimum at index 0 and the maximum at index 1, in frames
     * per second times 1000.
     */
    protected static List<RangeSupportInteger> toFpsRanges(List<int[]> fpsRanges) {
        List<RangeSupportInteger> ret = new ArrayList<>();

        for (int[] original : fpsRanges) {
            ret.add(new RangeSupportInteger(original[0], original[1]));
        }

        return ret;
    }

    /**
     * Builds a single weighted Camera.Area from a view position, used by both setFocusArea and
     * setExposureArea with weight 1000.
     */
    protected static Camera.Area toCameraArea(ViewPosition viewPosition, int weight) {
        ViewPosition pos = viewPosition.mapToPreview();

        // maps the position into the camera area space from -1000 to 1000
        float xFactor = 2000.0f / pos.getWidth();
        // Example: a preview 1000 wide and 500 high gives xFactor 2 and yFactor 4, so a point at
        // (250, 250) becomes left -500 and top 0.
        float yFactor = 2000.0f / pos.getHeight();

        int left = (int) (xFactor * pos.getX() - 1000.0f);
        int top = (int) (yFactor * pos.getY() - 1000.0f);

        Rect area = CameraUtils.getFocusRect(left, top, -1000, 1000);
        return new Camera.Area(area, weight);
    }


    /**
     * Reads the camera's current parameters before applyDefaults runs, so the query methods here,
     * which all read that field, have data if applyDefaults calls them.
     */
    public LegacyCameraSettings(Camera camera, Camera.CameraInfo cameraInfo) throws Exception {
        this.camera2 = camera;
        this.cameraInfo = cameraInfo;

        this.parameters = camera.getParameters();

        applyDefaults();
    }

    /**
     * Closes a prepare cycle. With apply true the pending copy is pushed to the camera and becomes
     * the snapshot used by later queries; with false it is discarded. Either way pendingParameters
     * is cleared.
     */
    @Override
    protected void applyChanges(boolean apply) throws Exception {
        if (apply) {
            camera2.setParameters(pendingParameters);
            parameters = pendingParameters;
        }
        pendingParameters = null;
    }

    @Override
    public int getSensorOrientation() {
        return cameraInfo.orientation;
    }

    /**
     * Scores seven capability checks, one point each. Six or more points give FULL, three to five
     * give LIMITED, fewer give LEGACY. A camera with face detection, focus and metering areas and
     * 30 fps but no large sizes or continuous focus scores 4 and is LIMITED.
     */
    @Override
    public HardwareLevel getHardwareLevel() {
        // best guess what's possible

        if (hardwareLevel == null) {
            int count = 0;

            if (parameters.getMaxNumDetectedFaces() > 0) {
                count++;
            }

            if (parameters.getMaxNumFocusAreas() > 0) {
                count++;
            }

            if (parameters.getMaxNumMeteringAreas() > 0) {
                count++;
            }

            // Picks the largest picture size by area. Example: 4000x3000 is 12,000,000 pixels and
            // earns the point, while 3000x2000 at 6,000,000 does not.
            SizeSupport highestJpegSizeSupport = Collections.max(queryJpegSizes(), SizeSupport.AREA_COMPARATOR);
            if (highestJpegSizeSupport.getWidth() * highestJpegSizeSupport.getHeight() > 7500000) {
                // more than 7.5MP
                count++;
            }

            SizeSupport highestPreviewSizeSupport = Collections.max(queryPreviewSizes(), SizeSupport.AREA_COMPARATOR);
            // Both dimensions must reach the threshold, so a 2048x1024 preview earns no point even
            // though its area exceeds 1920x1080.
            if (highestPreviewSizeSupport.getWidth() >= 1920 && highestPreviewSizeSupport.getHeight() >= 1080) {
                // Full HD or even better resolution
                count++;
            }

            // continuous picture focus
            if (getSupportedFocusModes().contains(FocusMode.CONTINUOUS_PICTURE)) {
                count++;
            }

            Range2 expectedFps = CameraUtils.getBestRange(getSupportedFpsRanges());
            // Platform fps values are scaled by 1000, so 30000 means 30 fps; the lower bound of
            // the best range must reach it as well, not only the upper bound.
            if (expectedFps != null && ((Integer) expectedFps.getLower()) >= 30000 && ((Integer) expectedFps.getUpper()) >= 30000) {
                // at least 30 fps
                count++;
            }

            if (count >= 6) {
                hardwareLevel = HardwareLevel.FULL;

            } else if (count >= 3) {
                hardwareLevel = HardwareLevel.LIMITED;

            } else {
                hardwareLevel = HardwareLevel.LEGACY;
            }
        }

        return hardwareLevel;
    }

    @Override
    public boolean supportsFocusArea() {
        return parameters.getMaxNumFocusAreas() > 0;
    }

    @Override
    public boolean supportsExposureArea() {
        return parameters.getMaxNumMeteringAreas() > 0;
    }

    @Override
    public boolean supportsZoom() {
        return parameters.isZoomSupported();
    }

    /**
     * Ratios are hundredths, and the last entry is taken as the largest, so a final ratio of 400
     * gives 4.0. Without zoom support the factor is 1.0.
     */
    @Override
    public float getMaxZoomDigital() {
        if (!supportsZoom()) {
            return 1.0f;
        }

        List<Integer> ratios = parameters.getZoomRatios();
        return ratios.get(ratios.size() - 1) / 100.0f;
    }

    @Override
    public int[] getSupportedPictureFormats() {
        return toIntArray(parameters.getSupportedPictureFormats());
    }

    @Override
    public int[] getSupportedPreviewFormats2() {
        return toIntArray(parameters.getSupportedPreviewFormats());
    }

    @Override
    protected List<SizeSupport> queryPreviewSizes() {
        return toSizeList(parameters.getSupportedPreviewSizes());
    }

    @Override
    public List<SizeSupport> queryJpegSizes() {
        return toSizeList(parameters.getSupportedPictureSizes());
    }

    @Override
    public List<RangeSupportInteger> queryFpsRanges() {
        // The platform may return null here; that case yields an empty list rather than an
        // exception.
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null) {
            return Collections.emptyList();
        }

        return toFpsRanges(ranges);
    }

    /**
     * Platform focus strings without a matching FocusMode are logged and left out of the result.
     */
    @Override
    public List<FocusMode> queryFocusModes() {
        List<String> focusModes = parameters.getSupportedFocusModes();
        List<FocusMode> ret = new ArrayList<>();

        for (String focusMode : focusModes) {
            switch (focusMode) {
                case Camera.Parameters.FOCUS_MODE_AUTO:
                    ret.add(FocusMode.AUTO);
                    break;

                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
                    ret.add(FocusMode.CONTINUOUS_PICTURE);
                    break;

                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO:
                    ret.add(FocusMode.CONTINUOUS_VIDEO);
                    break;

                case Camera.Parameters.FOCUS_MODE_EDOF:
                    ret.add(FocusMode.EDOF);
                    break;

                case Camera.Parameters.FOCUS_MODE_FIXED:
                    ret.add(FocusMode.FIXED);
                    break;

                case Camera.Parameters.FOCUS_MODE_INFINITY:
                    ret.add(FocusMode.INFINITY);
                    break;

                case Camera.Parameters.FOCUS_MODE_MACRO:
                    ret.add(FocusMode.MACRO);
                    break;

                default:
                    TagLogger.warn("UNSUPPORTED focus mode = " + focusMode);
            }
        }

        return ret;
    }

    @Override
    public List<FlashMode> queryFlashModes() {
        List<String> flashModes = parameters.getSupportedFlashModes();
        List<FlashMode> ret = new ArrayList<>();

        // A null list means the camera reports no flash, so callers get an empty list.
        if (flashModes == null) {
            // no flash
            return ret;
        }

        for (String flashMode : flashModes) {
            switch (flashMode) {
                case Camera.Parameters.FLASH_MODE_AUTO:
                    ret.add(FlashMode.AUTO);
                    break;

                case Camera.Parameters.FLASH_MODE_OFF:
                    ret.add(FlashMode.OFF);
                    break;

                case Camera.Parameters.FLASH_MODE_ON:
                    ret.add(FlashMode.ALWAYS_FLASH);
                    break;

                case Camera.Parameters.FLASH_MODE_RED_EYE:
                    ret.add(FlashMode.RED_EYE);
                    break;

                case Camera.Parameters.FLASH_MODE_TORCH:
                    ret.add(FlashMode.TORCH);
                    break;

                default:
                    TagLogger.warn("UNSUPPORTED flash mode = " + flashMode);
            }
        }

        return ret;
    }

    @Override
    public List<SceneMode> querySceneModes() {
        List<String> sceneModes = parameters.getSupportedSceneModes();
        List<SceneMode> ret = new ArrayList<>();

        // A null list means no scene modes at all; unknown mode strings further down are logged
        // and skipped.
        if (sceneModes == null) {
            // no scene modes
            return ret;
        }

        for (String sceneMode : sceneModes) {
            switch (sceneMode) {
                case Camera.Parameters.SCENE_MODE_ACTION:
                    ret.add(SceneMode.ACTION);
                    break;

                case Camera.Parameters.SCENE_MODE_AUTO:
                    ret.add(SceneMode.DISABLED);
                    break;

                case Camera.Parameters.SCENE_MODE_BARCODE:
                    ret.add(SceneMode.BARCODE);
                    break;

                case Camera.Parameters.SCENE_MODE_BEACH:
                    ret.add(SceneMode.BEACH);
                    break;

                case Camera.Parameters.SCENE_MODE_CANDLELIGHT:
                    ret.add(SceneMode.CANDLELIGHT);
                    break;

                case Camera.Parameters.SCENE_MODE_FIREWORKS:
                    ret.add(SceneMode.FIREWORKS);
                    break;

                case Camera.Parameters.SCENE_MODE_HDR:
                    ret.add(SceneMode.HDR);
                    break;

                case Camera.Parameters.SCENE_MODE_LANDSCAPE:
                    ret.add(SceneMode.LANDSCAPE);
                    break;

                case Camera.Parameters.SCENE_MODE_NIGHT:
                    ret.add(SceneMode.NIGHT);
                    break;

                case Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT:
                    ret.add(SceneMode.NIGHT_PORTRAIT);
                    break;

                case Camera.Parameters.SCENE_MODE_PARTY:
                    ret.add(SceneMode.PARTY);
                    break;

                case Camera.Parameters.SCENE_MODE_PORTRAIT:
                    ret.add(SceneMode.PORTRAIT);
                    break;

                case Camera.Parameters.SCENE_MODE_SNOW:
                    ret.add(SceneMode.SNOW);
                    break;

                case Camera.Parameters.SCENE_MODE_SPORTS:
                    ret.add(SceneMode.SPORTS);
                    break;

                case Camera.Parameters.SCENE_MODE_STEADYPHOTO:
                    ret.add(SceneMode.STEADY_PHOTO);
                    break;

                case Camera.Parameters.SCENE_MODE_SUNSET:
                    ret.add(SceneMode.SUNSET);
                    break;

                case Camera.Parameters.SCENE_MODE_THEATRE:
                    ret.add(SceneMode.THEATRE);
                    break;

                default:
                    TagLogger.warn("UNSUPPORTED scene mode = " + sceneMode);
            }
        }

        return ret;
    }

    /**
     * Falls back to the first supported scene mode when auto is missing, and to null when the
     * camera supports none.
     */
    @Override
    protected SceneMode defaultSceneMode() {
        // prefer the auto scene mode if it is supported
        if (isSceneModeSupported(SceneMode.DISABLED)) {
            return SceneMode.DISABLED;
        }

        // check the list
        List<SceneMode> list = getSupportedSceneModes();
        if (!list.isEmpty()) {
            return list.iterator().next();
        }

        return null;
    }

    /**
     * Starts a change cycle by fetching a fresh copy from the camera, so edits build on its
     * current state rather than on the cached snapshot.
     */
    @Override
    protected void prepare() throws Exception {
        pendingParameters = camera2.getParameters();
    }

    /**
     * A null position clears the metering areas; otherwise one full-weight area replaces any
     * earlier ones.
     */
    @Override
    protected void setExposureArea(ViewPosition viewPosition) {
        if (viewPosition == null) {
            pendingParameters.setMeteringAreas(null);
        } else {
            pendingParameters.setMeteringAreas(Collections.singletonList(toCameraArea(viewPosition, 1000)));
        }
    }

    @Override
    protected void setFlashMode(FlashMode flashMode) throws Exception {
        pendingParameters.setFlashMode(toFlashModeString(flashMode));
    }

    /**
     * A null position clears the focus areas; otherwise one full-weight area around the mapped
     * position is staged.
     */
    @Override
    protected void setFocusArea(ViewPosition viewPosition) {
        if (viewPosition == null) {
            pendingParameters.setFocusAreas(null);
        } else {
            pendingParameters.setFocusAreas(Collections.singletonList(toCameraArea(viewPosition, 1000)));
        }
    }

    @Override
    protected void setFocusMode(FocusMode focusMode) throws Exception {
        // The focus state is reported as INACTIVE before the new mode is staged.
        Camera2.CameraHolder.setSettings(FocusState.INACTIVE);

        pendingParameters.setFocusMode(toFocusModeString(focusMode));
    }

    /**
     * Bounds are passed in the platform's scaled form, e.g. 15000 to 30000 for 15 to 30 fps.
     */
    @Override
    protected void setFpsRange(RangeSupportInteger fpsRange) {
        pendingParameters.setPreviewFpsRange(fpsRange.getLower(), fpsRange.getUpper());
    }

    @Override
    protected void setGpsLocation(Location location) {
        // A null location removes all GPS tags from the staged parameters.
        if (location == null) {
            pendingParameters.removeGpsData();
        } else {
            pendingParameters.setGpsLatitude(location.getLatitude());
            pendingParameters.setGpsLongitude(location.getLongitude());
            pendingParameters.setGpsProcessingMethod(location.getProvider());

            // Missing altitude is written as 0 rather than left at any earlier value.
            if (location.hasAltitude()) {
                pendingParameters.setGpsAltitude(location.getAltitude());
            } else {
                pendingParameters.setGpsAltitude(0.0f);
            }

            // Location time is in milliseconds while the GPS timestamp is in seconds, so 5250 ms
            // becomes 5; a zero time is replaced by the current clock.
            if (location.getTime() == 0) {
                pendingParameters.setGpsTimestamp(System.currentTimeMillis() / 1000);
            } else {
                pendingParameters.setGpsTimestamp(location.getTime() / 1000);
            }
        }
    }

    @Override
    protected void setJpegOrientation(int orientation) throws Exception {
        pendingParameters.setRotation(orientation);
    }

    @Override
    protected void setJpegQuality(int quality) throws Exception {
        pendingParameters.setJpegQuality(quality);
    }

    /**
     * Scene modes the legacy API cannot express come back as null and are logged with the SDK
     * level instead of being staged.
     */
    @Override
    protected void setSceneMode(SceneMode sceneMode) throws Exception {
        String string = toSceneModeString(sceneMode);

        if (string != null) {
            pendingParameters.setSceneMode(string);
        } else {
            TagLogger.error("SceneMode %s not supported by SDK version %d", sceneMode, Build.VERSION.SDK_INT);
        }
    }

    /**
     * Converts the factor to hundredths and stages the index of the nearest entry in the
     * snapshot's zoom ratio list. Example with ratios 100, 150, 200: factor 1.6 gives 160, errors
     * 10 below and 40 above, so index 1. Factor 1.75 gives 175 with equal errors of 25, and the
     * tie goes to the higher index 2.
     */
    @Override
    protected void setZoomDigital(float factor) {
        int value = (int) (100.0f * factor);
        List<Integer> ratios = parameters.getZoomRatios();

        // search linear for the closest value
        int index = 0;
        for (int i = 0; i < ratios.size(); i++) {
            int candidate = ratios.get(i);
            // An exact match ends the search at that index.
            if (candidate == value) {
                index = i;
                break;

            } else if (candidate > value) {
                index = i - 1;

                int errorBefore = value - ratios.get(index);
                int errorAfter = candidate - value;

                // A negative difference means the lower neighbour is strictly closer; equal errors
                // fall through to the higher entry.
                if (errorBefore - errorAfter < 0) {
                    // already the better candidate
                    break;

                } else {
                    // the current value is the better candidate
                    index++;
                    break;
                }
            }
        }

        // setZoom takes an index into the ratio list, not a ratio value.
        pendingParameters.setZoom(index);
    }
}
