/*
 * Adapts the shared camera-settings base class to the Camera2 API. Capability queries read the
 * device's CameraCharacteristics and translate its integer constants into the library's flash,
 * focus, scene, size, FPS-range and hardware-level types; values that cannot be mapped are logged
 * and skipped. Setters write into whichever CaptureRequest.Builder is current in mRequestBuilder,
 * so setRequestBuilder or prepare must run before any setter. applyChanges may then submit the
 * built request as the session's repeating request, and it clears the builder afterwards.
 * setPreviewBuilder installs the preview builder and calls applyDefaults, while applyAllSettings
 * replays the stored settings onto another builder.
 */
package camera2;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.os.Build;
import android.util.Range;
import android.util.Size;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtils;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeSupport;
import logging2.TagLogger;
import sizefilter.DimensionFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Camera2Settings extends CameraSettings {
	/**
	 * Receives the built request as the repeating request when applyChanges decides to submit.
	 */
	private final Camera2Proxy mSession;
	private final CameraCharacteristics mCharacteristics;
	/**
	 * Consulted only in applyChanges, to learn whether preview has already started.
	 */
	private final CameraController mManager;
	/**
	 * Target of every setter. It is null after applyChanges until setRequestBuilder or prepare
	 * assigns it again, and setters require it to be non-null.
	 */
	private CaptureRequest.Builder mRequestBuilder;
	/**
	 * Builder for the repeating preview request, stored by setPreviewBuilder. prepare points
	 * mRequestBuilder at it, and applyChanges compares against it by reference.
	 */
	private CaptureRequest.Builder mPreviewBuilder;

	public Camera2Settings(Camera2Proxy session, CameraCharacteristics characteristics) throws Exception {
		mSession = session;
		mCharacteristics = characteristics;
		mManager = CameraController.getInstance();
	}

	/**
	 * Maps a view position into sensor active-array coordinates. The position is first mapped into
	 * preview space, then its x and y are scaled by the ratio of active-array size to preview
	 * size. Returns null when the sensor reports no active array; the area setters then leave the
	 * existing regions unchanged.
	 */
	private static MeteringRectangle toMeteringRectangle(CameraCharacteristics characteristics, ViewPosition pos, int weight) {
		ViewPosition posPreview = pos.mapToPreview();

		Rect activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
		if (activeArraySize == null) {
			return null;
		}

		// Example: a 4000x3000 active array over a 1000x750 preview gives ratios 4 and 4, so a
		// preview point at (250, 100) becomes left 1000, top 400.
		float ratioWidth = activeArraySize.width() / posPreview.getWidth();
		float ratioHeight = activeArraySize.height() / posPreview.getHeight();
		int left = (int) (posPreview.getX() * ratioWidth);
		int top = (int) (posPreview.getY() * ratioHeight);
		Rect rect = CameraUtils.createRect(
				left,
				top,
				0,
				activeArraySize.width(),
				activeArraySize.height());
		return new MeteringRectangle(rect, weight);
	}

	/**
	 * Copies each lower and upper bound pair into the library's integer range type, keeping the
	 * device's order.
	 */
	private static List<RangeSupportInteger> toFpsRanges(Range<Integer>[] ranges) {
		List<RangeSupportInteger> result = new ArrayList<>();
		for (Range<Integer> range : ranges) {
			result.add(new RangeSupportInteger(range.getLower(), range.getUpper()));
		}
		return result;
	}

	/**
	 * Converts platform sizes to SizeSupport. A null array yields one 1920x1080 entry rather than
	 * an empty list.
	 */
	private static List<SizeSupport> toSizeSupports(Size[] sizes) {
		List<SizeSupport> result = new ArrayList<>();
		if (sizes == null) {
			result.add(new SizeSupport(1920, 1080));
		} else {
			for (Size size : sizes) {
				result.add(new SizeSupport(size.getWidth(), size.getHeight()));
			}
		}
		return result;
	}

	/**
	 * CameraCharacteristics.get returns null for keys a device does not report, so these helpers
	 * substitute a default instead of unboxing null.
	 */
	static float floatOrDefault(Float value, float defaultValue) {
		return value != null ? value : defaultValue;
	}

	static int intOrZero(Integer value) {
		return intOrDefault(value, 0);
	}

	static int intOrDefault(Integer value, int defaultValue) {
		return value != null ? value : defaultValue;
	}

	static boolean booleanOrFalse(Boolean value) {
		return booleanOrDefault(value, false);
	}

	static boolean booleanOrDefault(Boolean value, boolean defaultValue) {
		return value != null ? value : defaultValue;
	}

	// Returns -1 when the flash mode has no matching auto-exposure mode.
	protected static int toAeMode(CameraCharacteristics characteristics, FlashMode mode) {
		// OFF and TORCH have no dedicated AE mode; setFlashMode handles them through FLASH_MODE
		// instead. ALWAYS_FLASH is returned only when the device lists it among its AE modes, and
		// setFlashMode relies on the -1 result to fall back to a single flash.
		switch (mode) {
			case OFF:
			case TORCH:
				return -1;
			case AUTO:
				return CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH;
			case ALWAYS_FLASH:
				int[] aeModes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
				if (indexOfMode(aeModes, CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH) >= 0) {
					return CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
				} else {
					return -1;
				}
			case RED_EYE:
				return CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE;
			default:
				throw new IllegalArgumentException("Not implemented");
		}
	}

	/**
	 * FIXED and INFINITY both turn autofocus off. Any value not in the switch throws
	 * IllegalArgumentException.
	 */
	protected static int toAfMode(FocusMode mode) {
		switch (mode) {
			case MACRO:
				return CameraCharacteristics.CONTROL_AF_MODE_MACRO;
			case FIXED:
			case INFINITY:
				return CameraCharacteristics.CONTROL_AF_MODE_OFF;
			case AUTO:
				return CameraCharacteristics.CONTROL_AF_MODE_AUTO;
			case EDOF:
				return CameraCharacteristics.CONTROL_AF_MODE_EDOF;
			case CONTINUOUS_PICTURE:
				return CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
			case CONTINUOUS_VIDEO:
				return CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
			default:
				throw new IllegalArgumentException("Not implemented");
		}
	}

	/**
	 * Linear search returning the first matching index, or -1. Callers use it both as a membership
	 * test and to choose a format.
	 */
	private static int indexOfMode(int[] modes, int mode) {
		for (int i = 0; i < modes.length; i++) {
			if (modes[i] == mode) {
				return i;
			}
		}
		return -1;
	}

	// Uses the first supported format of the given priority list, else the first output format.
	static List<SizeSupport> getSizesForFormats(CameraCharacteristics characteristics, int... priorityFormats) {
		// Returns an empty list when the device has no stream configuration map.
		StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		if (streamConfigurationMap == null) {
			return Collections.emptyList();
		}

		int[] allFormats = streamConfigurationMap.getOutputFormats();

		for (int priorityFormat : priorityFormats) {
			int index = indexOfMode(allFormats, priorityFormat);
			if (index >= 0) {
				return toSizeSupports(streamConfigurationMap.getOutputSizes(priorityFormat));
			}
		}

		// Example: with priority JPEG absent and output formats [YUV_420_888, RAW_SENSOR], the
		// sizes of YUV_420_888 are returned.
		return toSizeSupports(streamConfigurationMap.getOutputSizes(allFormats[0]));
	}

	/**
	 * Maps each SceneMode to its Camera2 constant. Any value not in the switch throws
	 * IllegalArgumentException.
	 */
	protected static int toSceneModeValue(SceneMode sceneMode) {
		switch (sceneMode) {
			case DISABLED:
				return CameraCharacteristics.CONTROL_SCENE_MODE_DISABLED;
			case FACE_PRIORITY:
				return CameraCharacteristics.CONTROL_SCENE_MODE_FACE_PRIORITY;
			case ACTION:
				return CameraCharacteristics.CONTROL_SCENE_MODE_ACTION;
			case PORTRAIT:
				return CameraCharacteristics.CONTROL_SCENE_MODE_PORTRAIT;
			case LANDSCAPE:
				return CameraCharacteristics.CONTROL_SCENE_MODE_LANDSCAPE;
			case NIGHT:
				return CameraCharacteristics.CONTROL_SCENE_MODE_NIGHT;
			case NIGHT_PORTRAIT:
				return CameraCharacteristics.CONTROL_SCENE_MODE_NIGHT_PORTRAIT;
			case THEATRE:
				return CameraCharacteristics.CONTROL_SCENE_MODE_THEATRE;
			case BEACH:
				return CameraCharacteristics.CONTROL_SCENE_MODE_BEACH;
			case SNOW:
				return CameraCharacteristics.CONTROL_SCENE_MODE_SNOW;
			case SUNSET:
				return CameraCharacteristics.CONTROL_SCENE_MODE_SUNSET;
			case STEADY_PHOTO:
				return CameraCharacteristics.CONTROL_SCENE_MODE_STEADYPHOTO;
			case FIREWORKS:
				return CameraCharacteristics.CONTROL_SCENE_MODE_FIREWORKS;
			case SPORTS:
				return CameraCharacteristics.CONTROL_SCENE_MODE_SPORTS;
			case PARTY:
				return CameraCharacteristics.CONTROL_SCENE_MODE_PARTY;
			case CANDLELIGHT:
				return CameraCharacteristics.CONTROL_SCENE_MODE_CANDLELIGHT;
			case BARCODE:
				return CameraCharacteristics.CONTROL_SCENE_MODE_BARCODE;
			case HIGH_SPEED_VIDEO:
				return CameraCharacteristics.CONTROL_SCENE_MODE_HIGH_SPEED_VIDEO;
			case HDR:
				return CameraCharacteristics.CONTROL_SCENE_MODE_HDR;
			default:
				throw new IllegalArgumentException("Not implemented");
		}
	}

	/**
	 * A null level is treated as LEGACY. LEVEL_3 is reported as FULL, and an unknown value is
	 * logged and also reported as FULL.
	 */
	static HardwareLevel toHardwareLevel(Integer hardwareLevel) {
		switch (intOrDefault(hardwareLevel, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)) {
			case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
				return HardwareLevel.LIMITED;
			case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
				return HardwareLevel.FULL;
			case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
				return HardwareLevel.LEGACY;
			case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
				return HardwareLevel.FULL;
			default:
				TagLogger.warn("UNSUPPORTED hardware level = " + hardwareLevel);
		}
		return HardwareLevel.FULL;
	}

	/**
	 * With applyVolatileSettings false, as from applyAllSettings, a request is sent only under the
	 * zoom and preview condition below. Otherwise the builder is filled but not submitted.
	 */
	@Override
	protected void applyChanges(boolean applyVolatileSettings) throws Exception {
		// Submits only for volatile settings, or when zoom is supported, preview has not
		// started and the preview builder is the target. The builder is cleared in every case.
		if (applyVolatileSettings || (supportsZoom() && !mManager.isPreviewStarted() && mRequestBuilder == mPreviewBuilder)) {
			mSession.applyRepeatingRequest(mRequestBuilder.build());
		}
		// Because the builder is cleared, the next change cycle must choose a builder through
		// prepare or setRequestBuilder before any setter runs.
		mRequestBuilder = null;
	}

	@Override
	public int getSensorOrientation() {
		// A missing orientation reads as 0 degrees.
		return intOrZero(mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
	}

	/**
	 * Prefers FACE_PRIORITY, then DISABLED, then the first supported mode, and returns null when
	 * the device lists none. setSceneMode compares against this result to choose the control mode.
	 */
	@Override
	protected SceneMode defaultSceneMode() {
		if (isSceneModeSupported(SceneMode.FACE_PRIORITY)) {
			return SceneMode.FACE_PRIORITY;
		} else if (isSceneModeSupported(SceneMode.DISABLED)) {
			return SceneMode.DISABLED;
		} else {
			List<SceneMode> sceneModes = getSupportedSceneModes();
			return sceneModes.isEmpty() ? null : sceneModes.get(0);
		}
	}

	@Override
	public HardwareLevel getHardwareLevel() {
		return toHardwareLevel(mCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
	}

	@Override
	public float getMaxZoomDigital() {
		// A missing maximum reads as 1.0, which makes supportsZoom false.
		return floatOrDefault(mCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM), 1.0f);
	}

	@Override
	public int[] getSupportedPictureFormats() {
		// Picture formats are the same output-format list that is used for preview.
		return getSupportedPreviewFormats2();
	}

	@Override
	public int[] getSupportedPreviewFormats2() {
		StreamConfigurationMap streamConfigurationMap = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		// Without a stream configuration map only YUV_420_888 is reported. getSizesForFormats
		// still returns an empty size list in that case.
		if (streamConfigurationMap == null) {
			TagLogger.warn("getSupportedPreviewFormats() - streamConfigurationMap is null");
			return new int[]{ImageFormat.YUV_420_888};
		} else {
			return streamConfigurationMap.getOutputFormats();
		}
	}

	@Override
	public boolean supportsExposureArea() {
		// Area metering counts as supported when the device allows at least one AE region; a
		// missing value counts as zero. The same rule applies to AF regions below.
		return intOrZero(mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE)) > 0;
	}

	@Override
	public boolean supportsFocusArea() {
		return intOrZero(mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)) > 0;
	}

	@Override
	public boolean supportsZoom() {
		// Zoom counts as supported only when the maximum digital zoom is above 1.0.
		return getMaxZoomDigital() > 1.0f;
	}

	@Override
	protected void setExposureArea(ViewPosition area) {
		// A null area clears the AE regions. A position that cannot be mapped leaves the previous
		// regions in place.
		if (area == null) {
			mRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, null);
		} else {
			// 1000 is the largest metering weight Camera2 accepts.
			MeteringRectangle meteringRectangle = toMeteringRectangle(mCharacteristics, area, 1000);
			if (meteringRectangle != null) {
				mRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{meteringRectangle});
			}
		}
	}

	@Override
	protected void setFlashMode(FlashMode flashMode) throws Exception {
		// OFF and TORCH keep auto-exposure on without flash and drive the flash unit through
		// FLASH_MODE. ALWAYS_FLASH uses the AE always-flash mode when the device lists it, and
		// otherwise falls back to AE on with a single flash. AUTO and RED_EYE take their AE mode
		// from toAeMode.
		switch (flashMode) {
			case OFF:
				mRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
				mRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraCharacteristics.FLASH_MODE_OFF);
				break;
			case TORCH:
				mRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
				mRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraCharacteristics.FLASH_MODE_TORCH);
				break;
			case ALWAYS_FLASH:
				if (toAeMode(mCharacteristics, flashMode) == -1) {
					mRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
					mRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_SINGLE);
					break;
				}
				mRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
				break;
			default:
				mRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, toAeMode(mCharacteristics, flashMode));
		}
	}

	/**
	 * Points the setters at the preview builder, so a following applyChanges can meet its
	 * reference check against mPreviewBuilder.
	 */
	@Override
	protected void prepare() throws Exception {
		setRequestBuilder(mPreviewBuilder);
	}

	/**
	 * Same mapping and null handling as setExposureArea, applied to the AF regions.
	 */
	@Override
	protected void setFocusArea(ViewPosition area) {
		if (area == null) {
			mRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
		} else {
			MeteringRectangle meteringRectangle = toMeteringRectangle(mCharacteristics, area, 1000);
			if (meteringRectangle != null) {
				mRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{meteringRectangle});
			}
		}
	}

	/**
	 * Writes focus, JPEG quality, orientation, GPS, flash and, when supported, zoom onto the given
	 * builder. It then calls applyChanges(false), which submits only under its zoom-and-preview
	 * condition and leaves mRequestBuilder null.
	 */
	void applyAllSettings(CaptureRequest.Builder requestBuilder) throws Exception {
		setRequestBuilder(requestBuilder);
		setFocusMode(getFocusMode());
		setJpegQuality(getJpegQuality());
		setJpegOrientation(getJpegOrientation());
		setGpsLocation(getGpsLocation());
		setFlashMode(getFlashMode());
		// Without zoom support the builder's crop region is left untouched.
		if (supportsZoom()) {
			setZoomDigital(getZoomDigital());
		}
		applyChanges(false);
	}

	@Override
	protected void setFocusMode(FocusMode focusMode) throws Exception {
		// toAfMode throws for an unmapped focus mode, and the builder is then left unchanged.
		mRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, toAfMode(focusMode));
	}

	@Override
	protected void setFpsRange(RangeSupportInteger range) {
		// Converts back to android.util.Range, the type the AE target FPS key expects.
		mRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(range.getLower(), range.getUpper()));
	}

	@Override
	protected void setGpsLocation(Location location) {
		mRequestBuilder.set(CaptureRequest.JPEG_GPS_LOCATION, location);
	}

	@Override
	protected void setJpegOrientation(int orientation) throws Exception {
		mRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, orientation);
	}

	@Override
	protected void setJpegQuality(int jpegQuality) throws Exception {
		// JPEG_QUALITY takes a Byte. The cast keeps values from 0 to 127 unchanged, and larger
		// ints wrap around.
		mRequestBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) jpegQuality);
	}

	@Override
	protected void setSceneMode(SceneMode sceneMode) throws Exception {
		// The default scene mode is sent with CONTROL_MODE_AUTO, under which Camera2 ignores the
		// scene setting. Any other mode is sent with USE_SCENE_MODE so that it takes effect.
		int sceneModeValue = toSceneModeValue(sceneMode);
		if (sceneModeValue != -1) {
			mRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, sceneModeValue);
			if (sceneMode.equals(defaultSceneMode())) {
				mRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
			} else {
				mRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE);
			}
		} else {
			TagLogger.error("SceneMode %s not supported by SDK version %d", sceneMode, Build.VERSION.SDK_INT);
		}
	}

	// Crops the active sensor area around its center by the zoom factor.
	@Override
	protected void setZoomDigital(float zoom) {
		Rect fullSize = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
		// Returns without changing the crop when the active array size is unknown.
		if (fullSize == null) {
			return;
		}

		// Example: a 4000x3000 array at zoom 2.0 gives a 2000x1500 rect offset by (1000, 750),
		// that is a crop from (1000, 750) to (3000, 2250).
		int width = (int) (fullSize.width() / zoom);
		int height = (int) (fullSize.height() / zoom);
		Rect newRect = new Rect(0, 0, width, height);
		int moveX = (fullSize.width() - width) / 2;
		int moveY = (fullSize.height() - height) / 2;
		newRect.offset(moveX, moveY);

		mRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, newRect);
	}

	/**
	 * OFF is always offered. TORCH and ALWAYS_FLASH are offered whenever a flash unit is reported,
	 * whether or not the always-flash AE mode is listed, since setFlashMode falls back to a single
	 * flash. AUTO and RED_EYE come only from the listed AE modes.
	 */
	@Override
	public List<FlashMode> queryFlashModes() {
		int[] flashModes = mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
		ArrayList<FlashMode> list = new ArrayList<>();
		list.add(FlashMode.OFF);
		if (booleanOrFalse(mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
			list.add(FlashMode.TORCH);
			list.add(FlashMode.ALWAYS_FLASH);
		}
		// Without AE mode data, only OFF and the flash-unit modes are returned.
		if (flashModes == null) {
			return list;
		}
		for (int mode : flashModes) {
			switch (mode) {
				// These AE modes add nothing, because OFF and ALWAYS_FLASH were already decided
				// above from the flash unit.
				case CameraCharacteristics.CONTROL_AE_MODE_OFF:
				case CameraCharacteristics.CONTROL_AE_MODE_ON:
					break;
				case CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH:
					list.add(FlashMode.AUTO);
					break;
				case CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
					break;
				case CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
					list.add(FlashMode.RED_EYE);
					break;
				default:
					TagLogger.warn("UNSUPPORTED flash mode = " + mode);
			}
		}
		return list;
	}

	@Override
	public List<FocusMode> queryFocusModes() {
		int[] focusModes = mCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
		ArrayList<FocusMode> list = new ArrayList<>();
		if (focusModes == null) {
			return list;
		}
		for (int mode : focusModes) {
			switch (mode) {
				case CameraCharacteristics.CONTROL_AF_MODE_OFF:
					list.add(FocusMode.FIXED);
					break;
				case CameraCharacteristics.CONTROL_AF_MODE_AUTO:
					list.add(FocusMode.AUTO);
					break;
				case CameraCharacteristics.CONTROL_AF_MODE_MACRO:
					list.add(FocusMode.MACRO);
					break;
				case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
					list.add(FocusMode.CONTINUOUS_PICTURE);
					break;
				case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
					list.add(FocusMode.CONTINUOUS_VIDEO);
					break;
				case CameraCharacteristics.CONTROL_AF_MODE_EDOF:
					list.add(FocusMode.EDOF);
					break;
				default:
					TagLogger.warn("UNSUPPORTED focus mode = " + mode);
			}
		}
		return list;
	}

	@Override
	public List<RangeSupportInteger> queryFpsRanges() {
		// Keeps the device's order of FPS ranges.
		return toFpsRanges(mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES));
	}

	@Override
	public List<SizeSupport> queryJpegSizes() {
		// A missing JPEG format is only logged. getSizesForFormats then falls back to the sizes of
		// the first output format.
		int jpegFormatIndex = indexOfMode(getSupportedPreviewFormats2(), ImageFormat.JPEG);
		if (jpegFormatIndex < 0) {
			TagLogger.error("Jpeg not supported");
		}
		return getSizesForFormats(mCharacteristics, ImageFormat.JPEG);
	}

	CaptureRequest.Builder getPreviewBuilder() {
		return mPreviewBuilder;
	}

	@Override
	protected List<SizeSupport> queryPreviewSizes() {
		int yuv420888Index = indexOfMode(getSupportedPreviewFormats2(), ImageFormat.YUV_420_888);
		if (yuv420888Index >= 0) {
			List<SizeSupport> sizeInfos = getSizesForFormats(mCharacteristics, ImageFormat.YUV_420_888);
			return new DimensionFilter(0, 1920, 0, 1080).filter(sizeInfos);
		} else {
			return queryJpegSizes();
		}
	}

	@Override
	public List<SceneMode> querySceneModes() {
		ArrayList<SceneMode> list = new ArrayList<>();
		int[] sceneModes = mCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
		if (sceneModes == null) {
			return list;
		}

		for (int i = 0; i < sceneModes.length; i++) {
			switch (sceneModes[i]) {
				case CaptureRequest.CONTROL_SCENE_MODE_ACTION:
					list.add(SceneMode.ACTION);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_PORTRAIT:
					list.add(SceneMode.PORTRAIT);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_LANDSCAPE:
					list.add(SceneMode.LANDSCAPE);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_NIGHT:
					list.add(SceneMode.NIGHT);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_NIGHT_PORTRAIT:
					list.add(SceneMode.NIGHT_PORTRAIT);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_THEATRE:
					list.add(SceneMode.THEATRE);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_BEACH:
					list.add(SceneMode.BEACH);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_SNOW:
					list.add(SceneMode.SNOW);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_SUNSET:
					list.add(SceneMode.SUNSET);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO:
					list.add(SceneMode.STEADY_PHOTO);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_FIREWORKS:
					list.add(SceneMode.FIREWORKS);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_SPORTS:
					list.add(SceneMode.SPORTS);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_PARTY:
					list.add(SceneMode.PARTY);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_CANDLELIGHT:
					list.add(SceneMode.CANDLELIGHT);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_BARCODE:
					list.add(SceneMode.BARCODE);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_HIGH_SPEED_VIDEO:
					list.add(SceneMode.HIGH_SPEED_VIDEO);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_HDR:
					list.add(SceneMode.HDR);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_DISABLED:
					list.add(SceneMode.DISABLED);
					break;
				case CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY:
					list.add(SceneMode.FACE_PRIORITY);
					break;
				default:
					TagLogger.warn("UNSUPPORTED scene mode = " + sceneModes[i]);
			}
		}

		return list;
	}

	/**
	 * The builder is stored before applyDefaults is called, so any prepare call made during that
	 * step targets this builder.
	 */
	void setPreviewBuilder(CaptureRequest.Builder builder) throws Exception {
		mPreviewBuilder = builder;
		applyDefaults();
	}

	protected void setRequestBuilder(CaptureRequest.Builder requestBuilder) {
		mRequestBuilder = requestBuilder;
	}
}
