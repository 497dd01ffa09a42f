/*
 * Applies and remembers camera settings for the magic camera screens. When the camera opens, it
 * stores the facing and chooses a JPEG size within a display-based area limit, steering away from
 * sizes recorded in preferences as slow. After each preview start it restores the flash mode last
 * saved for the camera type, and each applied flash change is saved back. When the activity moves
 * into a preview State, focus mode is chosen and applied on a shared single-thread executor.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sizefilter.RangeFilter;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtils;
import com.evernote.android.camera.SizeSelector;
import com.evernote.android.camera.util.PreferredSizeSelector;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.state.State;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging2.TagLogger;

public class CameraSettingsFragment extends BaseMagicFragment {

  /**
   * Bundle key used by onSaveInstanceState and onCreate to carry mStopProcessingTimeTracking
   * across recreation.
   */
  private static final String EXTRA_STOP_PROCESSING_TIME_TRACKING = "EXTRA_STOP_PROCESSING_TIME_TRACKING";

  public static final String TAG = "CameraSettingsFragment";

  /**
   * One lazily created worker shared by every instance, so focus changes run one at a time in the
   * order submitted.
   */
  private static ExecutorService executorService;

  private boolean mStopProcessingTimeTracking;

  /**
   * Runs on the executor. The edit happens only if the preview is started and settings exist,
   * otherwise the change is dropped. A null focus mode leaves focus unchanged, but the editor is
   * still applied.
   */
  private void changeCameraSettings(State run) {
    CameraSettings cameraSettings = mCameraHolder.getCameraSettings();
    if (isPreviewStarted() && cameraSettings != null) {
      CameraSettings.SettingsEditor editor = cameraSettings.edit();
      CameraSettings.FocusMode focusMode = getFocusMode(cameraSettings, run);
      if (focusMode != null) {
        editor.setFocusMode(focusMode);
      }
      editor.applyAsync();
    }
  }

  /**
   * With no recorded slow sizes the input comes back as is. Otherwise the sizes
   * RangeFilter(2500000, 8100000) returns are kept minus the slow ones. If nothing remains it
   * falls back to the full input, so the result is empty only when the input is.
   */
  private List<SizeSupport> filterSlowJpegResolutions(List<SizeSupport> sizes) {
    Set<SizeSupport> sizeSupports = getSlowJpegSizes();
    if (sizeSupports.isEmpty()) {
      return sizes;
    }

    List<SizeSupport> filtered = new RangeFilter(2500000, 8100000).filter(sizes);
    filtered.removeAll(sizeSupports);
    if (!filtered.isEmpty()) {
      return filtered;
    }

    return sizes;
  }

  private static ExecutorService getExecutorService() {
    if (executorService == null) {
      // Second null check inside the class lock, so concurrent first callers end up with one
      // executor.
      synchronized (CameraSettingsFragment.class) {
        if (executorService == null) {
          executorService = Executors.newSingleThreadExecutor();
        }
      }
    }
    return executorService;
  }

  /**
   * MAGIC, SELFIE and MANUAL prefer continuous-picture focus, then auto; if neither is supported
   * they fall through to default. Every other state returns null.
   */
  private CameraSettings.FocusMode getFocusMode(CameraSettings cameraSettings, State state) {
    switch (state) {
      case MAGIC:
      case SELFIE:
      case MANUAL:
        CameraSettings.FocusMode mode = CameraSettings.FocusMode.CONTINUOUS_PICTURE;
        if (cameraSettings.isFocusModeSupported(mode)) {
          return mode;
        }
        mode = CameraSettings.FocusMode.AUTO;
        if (cameraSettings.isFocusModeSupported(mode)) {
          return mode;
        }
      default:
        return null;
    }
  }

  /**
   * Reads the facing name stored by onCameraOpened and defaults to BACK when none is stored; a
   * stored name that is not a CameraFacing constant makes valueOf throw.
   */
  public static CameraController.CameraFacing getLastCameraType(Context context) {
    String lastCameraType = MagicPref.getString(context, "LAST_CAMERA_TYPE", "");
    if (!TextUtils.isEmpty(lastCameraType)) {
      return CameraController.CameraFacing.valueOf(lastCameraType);
    }
    return CameraController.CameraFacing.BACK;
  }

  /**
   * Uses the same per-camera-type key onCameraSettingsChange writes. Null means nothing saved, and
   * onPreviewStarted then leaves flash alone.
   */
  private static CameraSettings.FlashMode getLastFlashMode(Context context) {
    String key = MagicPref.createKeyForCameraType("LAST_FLASH_MODE");
    String lastFlashMode = MagicPref.getString(context, key, "");
    if (!TextUtils.isEmpty(lastFlashMode)) {
      return CameraSettings.FlashMode.valueOf(lastFlashMode);
    }
    return null;
  }

  /**
   * Larger of the display height and 4096: a display height of 2400 gives 4096, while 5000 gives
   * 5000.
   */
  private int getMaxImageSize() {
    int maxWidth = CameraUtils.getDisplaySize().getHeight();

    return Math.max(maxWidth, 4096);
  }

  /**
   * Parsed values fill the array from index 0 and the rest stay zero. An entry that fails to parse
   * is logged and does not advance i.
   */
  private long[] getProcessingDurations() {
    final long[] longs = new long[4];

    Set<String> durations = MagicPref.getStringSet(mActivity, "PROCESSING_DURATION", null);
    if (durations == null || durations.isEmpty()) {

    } else {
      int i = 0;
      for (String duration : durations) {
        try {
          longs[i] = Long.parseLong(duration);
          i++;
        } catch (NumberFormatException ex) {
          TagLogger.error(ex);
        }
      }
    }

    return longs;
  }

  /**
   * Each stored string goes through SizeSupport.parseSize; entries that fail to parse are logged
   * and skipped, and an absent or empty set gives an empty result.
   */
  private Set<SizeSupport> getSlowJpegSizes() {
    Set<SizeSupport> sizeSupports = new HashSet<>();

    Set<String> slowJpegSizes = MagicPref.getStringSet(mActivity, "SLOW_JPEG_SIZES", null);
    if (slowJpegSizes == null || slowJpegSizes.isEmpty()) {
      return sizeSupports;
    } else {
      for (String jpegSize : slowJpegSizes) {
        try {
          sizeSupports.add(SizeSupport.parseSize(jpegSize));
        } catch (NumberFormatException ex) {
          TagLogger.error(ex);
        }
      }
    }

    return sizeSupports;
  }

  /**
   * Only positive durations are stored; as a set, equal durations collapse into a single entry.
   */
  private void setProcessingDurations(long[] durations) {
    Set<String> prefs = new HashSet<>();

    for (long duration : durations) {
      if (duration > 0) {
        prefs.add(String.valueOf(duration));
      }
    }

    MagicPref.setStringSet(mActivity, "PROCESSING_DURATION", prefs);
  }

  /**
   * Sizes are stored via toString, which getSlowJpegSizes reads back with SizeSupport.parseSize.
   */
  private void setSlowJpegSizes(Set<SizeSupport> sizes) {
    Set<String> prefs = new HashSet<>();

    for (SizeSupport size : sizes) {
      prefs.add(size.toString());
    }

    MagicPref.setStringSet(mActivity, "SLOW_JPEG_SIZES", prefs);
  }

  @Override
  protected void onCameraOpened() {
    // The facing is stored before the settings null check, so it is saved even when the method
    // returns early.
    MagicPref.setString(mActivity, "LAST_CAMERA_TYPE", mCameraHolder.getCameraFacing().toString());

    CameraSettings settings = mCameraHolder.getCameraSettings();
    if (settings == null) {
      TagLogger.warn("Settings are null, camera might be in a bad state");
      return;
    }

    // pick picture size based on rules and slow jpeg detection
    List<SizeSupport> candidates = settings.getSupportedJpegSizes();
    // Area-limited pick over all candidates, ignoring the slow-size list; it serves as both
    // ceiling and fallback.
    SizeSupport maxPreviewSize = new SizeSelector.AreaLimitedSizeSelector(getMaxImageSize())
        .select(candidates, mTextureView.getWidth(), mTextureView.getHeight());

    List<SizeSupport> filtered = filterSlowJpegResolutions(candidates);
    // Preferred pick from the filtered list, with the bound 8100000.
    SizeSupport pictureSize = new SizeSelector.BoundedSizeSelector(8100000)
        .select(filtered, mTextureView.getWidth(), mTextureView.getHeight());
    // With no bounded pick the area-limited one is used. When both exist, the bounded pick stays
    // unless it is wider or taller: 3264x2448 stays under a 4000x3000 limit but is replaced by a
    // 1920x1080 limit.
    if (pictureSize == null && maxPreviewSize != null) {
      pictureSize = maxPreviewSize;
    } else if (pictureSize != null && maxPreviewSize != null) {
      if (pictureSize.getWidth() > maxPreviewSize.getWidth() || pictureSize.getHeight() > maxPreviewSize.getHeight()) {
        pictureSize = maxPreviewSize;
      }
    }

    TagLogger.debug("pictureSize: %s", pictureSize);
    // When both picks are null the controller's JPEG size finder is left unchanged.
    if (pictureSize != null) {
      mCameraHolder.setJpegSizeFinder(new PreferredSizeSelector(pictureSize), true);
    }
  }

  @Override
  protected void onCameraSettingsChange(@NonNull CameraSettings.AppliedSettings appliedSettings) {
    // Saves only when the flash key is pending in this applied batch, storing the after-value
    // under the per-camera-type key.
    if (appliedSettings.isPending(CameraSettings.flashModeKey)) {
      Enum flashMode = appliedSettings.getAfterValues().getFlashMode();
      if (flashMode != null) {
        String key = MagicPref.createKeyForCameraType("LAST_FLASH_MODE");
        MagicPref.setString(mActivity, key, flashMode.toString());
      }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // False on a fresh start without saved state.
    mStopProcessingTimeTracking = savedInstanceState != null &&
        savedInstanceState.getBoolean(EXTRA_STOP_PROCESSING_TIME_TRACKING, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPreviewStarted() {

    // always set the last selected flash mode
    CameraSettings.FlashMode lastFlash = getLastFlashMode(mActivity);
    // With nothing saved the camera keeps its current flash mode; the edit is applied
    // asynchronously each time preview starts.
    if (lastFlash != null) {
      mCameraHolder.getCameraSettings().edit().setFlashMode(lastFlash).applyAsync();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Stored so onCreate restores it after recreation.
    outState.putBoolean(EXTRA_STOP_PROCESSING_TIME_TRACKING, mStopProcessingTimeTracking);
  }

  @Override
  public void onStateChangeExtension(final State run, State oldState) {
    // Only preview states trigger work, and it runs off the main thread. changeCameraSettings
    // checks the preview when the task runs, not when the state changed.
    if (run.isPreviewState()) {
      getExecutorService().execute(new Runnable() {
        @Override
        public void run() {
          changeCameraSettings(run);
        }
      });
    }
  }
}
