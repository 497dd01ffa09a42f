/*
 * Manages one shared native engine instance for the whole process: getInstance hands it out and
 * markReleased gives it back. A CountDownLatch forms a checkout handshake. getInstance waits up to
 * 15 seconds for the previous holder's release and then arms a new latch, and markReleased counts
 * it down and stamps lastReleaseTime. The instance is rebuilt when the GPU flag changes or when it
 * has sat released for over a minute, and scan mode flags are sent only when they differ from the
 * last ones set. Orientation data, gathered on a background executor, is pushed to the engine
 * before each locate call.
 */
package com.evernote;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.EglHelper;
import com.evernote.android.pagecam.ImageFormat2;
import com.evernote.android.pagecam.NativeLoader;
import com.evernote.android.pagecam.OrientationTracker;
import com.evernote.android.pagecam.PageCamQuad;
import com.evernote.android.pagecam.ScanMode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import logging2.TagLogger;

public final class BCTransformExtension extends BCTransform {

  /**
   * Shared result buffer that both locate methods write on every call.
   */
  private final int[] locateResults = new int[10];
  private EglHelper eglHelper;
  private boolean opened;
  /**
   * Armed by getInstance through setReleased(false) and counted down by markReleased or destroy;
   * null means the instance is not checked out.
   */
  private CountDownLatch releaseLatch;
  private boolean useGpu;
  /**
   * Static, so it persists across getInstance calls; it is reset to null whenever a new native
   * handle is opened, so flags are always sent to a fresh engine.
   */
  private static ScanMode cachedMode;
  private static long lastReleaseTime;
  private static volatile BCTransformExtension instance;
  private static final TagLogger LOG = TagLogger.forTag(BCTransformExtension.class.getSimpleName());
  /**
   * Per-class quiet flags keyed by caller class name; setCallerQuiet writes them and isQuietClass
   * reads them to suppress debug logging.
   */
  private static final Map<String, Boolean> classFlags = new HashMap<>();

  private static final int[] scratchInts = new int[2];

  private static final Object lock = new Object();
  @SuppressLint("StaticFieldLeak") // application context
  private static OrientationTracker sensorHelper;
  private static ExecutorService executor;

  private BCTransformExtension() {}

  /**
   * Tries to make the EGL context current. On failure it destroys the helper and retries once with
   * a newly created one, returning false if that also fails.
   */
  private boolean lockEglContext() {
    if (getEglHelper(true).makeCurrent()) {
      return true;
    }
    LOG.error("setEAGLContext failed, try to deinitialize, threadId %d", Thread.currentThread().getId());
    releaseEglHelper();

    if (getEglHelper(true).makeCurrent()) {
      return true;
    }
    LOG.error("setEAGLContext failed second time, threadId %d", Thread.currentThread().getId());
    return false;
  }

  /**
   * Records the flag for the first caller frame outside this class, so later log calls made from
   * that class are silenced or restored.
   */
  public static void setCallerQuiet(boolean quiet) {
    final StackTraceElement caller = findCallerElement();
    if (caller != null) {
      classFlags.put(caller.getClassName(), quiet);
    }
  }

  /**
   * With released true, it lets go of the EGL context when the GPU is used, counts down the latch
   * and stamps lastReleaseTime. With false, it arms a new latch that the next getInstance will
   * wait on.
   */
  private void setReleased(boolean released) {
    final StackTraceElement caller = findCallerElement();
    final boolean quiet = isQuietClass(caller);

    if (!quiet) {
      if (caller != null) {
        LOG.debug("setReleased %b latch %s threadId %d from class %s method %s line %d", released, releaseLatch, Thread.currentThread().getId(),
            caller.getClassName(), caller.getMethodName(), caller.getLineNumber());
      } else {
        LOG.debug("setReleased %b latch %s threadId %d", released, releaseLatch, Thread.currentThread().getId());
      }
    }

    if (released) {
      if (useGpu) {
        isEglReleasable();
      }

      final CountDownLatch latch = releaseLatch;
      if (latch != null) {
        if (!quiet) {
          LOG.debug("reset, egl helper %s", eglHelper);
        }// if
        latch.countDown();
        if (releaseLatch == latch) {
          // Handle strange case where releaseLatch has been reassigned in another thread
          releaseLatch = null;
        }
      }// if
      lastReleaseTime = System.currentTimeMillis();
    } else {
      releaseLatch = new CountDownLatch(1);
    }
  }

  private void releaseEglHelper() {
    final EglHelper anotherHelper = getEglHelper(false);
    if (anotherHelper != null) {
      anotherHelper.destroy();
    }
    if (eglHelper == anotherHelper) {
      eglHelper = null;
    }
  }

  /**
   * @param context  context whose application context the sensors use
   * @param active true if we want the sensors to listen
   */
  public static void setSensorsActive(final Context context, final boolean active) {
    synchronized (lock) {
      if (executor == null) {
        executor = Executors.newSingleThreadExecutor();
      }
    }
    // Requests run in submission order on the single executor thread. A start while a tracker
    // exists, or a stop while none does, changes nothing.
    executor.execute(new Runnable() {
      @Override
      public final void run() {
        synchronized (lock) {
          if (active && sensorHelper == null) {
            sensorHelper = new OrientationTracker(context.getApplicationContext());
            sensorHelper.start();
          } else if (!active && sensorHelper != null) {
            sensorHelper.stop();
            sensorHelper = null;
          }// if
        }// sync
      }// run
    });
  }

  /**
   * Returns the first stack frame whose class has the application package prefix but is not this
   * class, or null; the result feeds only logging and quiet flags.
   */
  private static StackTraceElement findCallerElement() {
    StackTraceElement caller = null;

    for (final StackTraceElement element : Thread.currentThread().getStackTrace()) {
      final String className = element.getClassName();
      if (className.startsWith("com.evernote") && !className.contains("BCTransformExtension")) {
        caller = element;
        break;
      }
    }
    return caller;
  }

  /**
   * Blocks until the previous BCTransformExtension and all related resources have been released.
   *
   * @param mode Scan mode to use
   * @param useGpu false to disable GPU-specific stuff
   * @return BCTransformExtension instance, or null if it could not be prepared
   */
  @Nullable
  public synchronized static BCTransformExtension getInstance(@NonNull ScanMode mode, boolean useGpu) {
    final StackTraceElement caller = findCallerElement();
    final boolean quiet = isQuietClass(caller);

    if (!quiet && caller != null) {
      LOG.debug("getInstance threadId %d from class %s method %s line %d", Thread.currentThread().getId(), caller.getClassName(),
          caller.getMethodName(), caller.getLineNumber());
    }

    if (!NativeLoader.INSTANCE.isAvailable()) {
      // library not correctly initialized: don't bother with BCTransformExtension
      LOG.warn("Warning: native library not available");
      return null;
    }

    // Example: if the instance was released at time T and not checked out since, a call at T+61 s
    // destroys and recreates it, disposing its native handle. A checked-out instance, whose latch
    // is set, is kept.
    if (instance != null && instance.releaseLatch == null && System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1) > lastReleaseTime) {
      // instance was not released for a minute: destroy previous BCTransformExtension instance to actively dispose resources (most
      // notably, the native handle)
      instance.destroy();
      LOG.info("Destroyed during getInstance");
    }// if
    if (instance == null) {
      instance = new BCTransformExtension();
    }// if
    try {
      if (instance != null) {
        // wait for previous BCTransformExtension to be ready
        instance.waitForRelease(quiet);
      }
    } catch (InterruptedException ex) {
      LOG.warn("Warning: waitForRelease failed", ex);
      return null;
    }// try
    // A previously opened instance built with the other GPU setting is destroyed, so the native
    // engine is reopened with the requested flag.
    if (instance != null && instance.opened && instance.useGpu != useGpu) {
      instance.destroy();
      LOG.debug("Destroyed during getInstance, gpu flag flipped to %b", useGpu);
    }// if
    if (instance == null) {
      instance = new BCTransformExtension();
      LOG.info("created instance after it has been destroyed");
    }// if

    // BCTransformExtension instance is usable: initialize and return
    if (useGpu && !instance.lockEglContext()) {
      LOG.warn("Warning: EGL context not locked");
      return null;
    }// if
    if (!instance.opened) {
      instance.initNative(useGpu);
      cachedMode = null;
      LOG.debug("open called, use GPU %b", useGpu);
    }// if
    // Mode flags are sent only on change; a recreated instance is re-sent its mode because opening
    // it resets cachedMode to null.
    if (cachedMode != mode) {
      try {
        instance.setFlags(mode.getFlags());
        cachedMode = mode;
        LOG.debug("set mode %s", mode);
      } catch (Throwable e) {
        LOG.warn("Warning: setting mode failed", e);
        return null;
      }// try
    } // if
    // Arms the release latch, so the next getInstance blocks until this caller calls markReleased.
    instance.setReleased(false);
    return instance;
  }

  private static boolean isQuietClass(StackTraceElement caller) {
    if (caller != null) {
      final Boolean quiet = classFlags.get(caller.getClassName());
      if (quiet != null) {
        return quiet;
      }
    }
    return false;
  }

  private void initNative(boolean useGpu) {
    // Records the GPU choice so getInstance can detect a flag change, and sets opened so later
    // calls skip reinitialisation.
    nativeHandle = PageCamInitN(useGpu ? 0 : 1);
    opened = true;
    this.useGpu = useGpu;
  }

  private boolean isEglReleasable() {
    // Only the current singleton may create a helper here; a detached instance uses whatever
    // helper it still holds, and a missing helper counts as releasable.
    final EglHelper helper = getEglHelper(this == instance);
    return helper == null || helper.makeNoneCurrent();
  }

  protected void applySensorContext() {
    final OrientationTracker helper = sensorHelper;
    // Nothing is sent until the tracker has data, so locate calls made right after the sensors
    // start run without sensor context.
    if (helper != null && helper.hasData()) {
      PageCamSetContextFloatArrayN(nativeHandle, ContextParam.EP_ACCELEROMETER.getValue(), helper.getLinearAcceleration());
      PageCamSetContextFloatArrayN(nativeHandle, ContextParam.EP_GYRODATA.getValue(), helper.getOrientation());
      PageCamSetContextFloatArrayN(nativeHandle, ContextParam.EP_ROTATIONRATE.getValue(), helper.getGyroscope());
    }
  }

  public void setLogEnabled(boolean enabled) {
    if (enabled && this == instance) {
      // Runs only on the current singleton and only when enabling; a call with false leaves native
      // logging as it was.
      setContextInt(enabled ? 10 : 1);
      setLogEnabledN(enabled);
    }// if
  }

  private native void setLogEnabledN(boolean enabled);

  protected void waitForRelease(boolean quiet) throws InterruptedException {
    final CountDownLatch latch = releaseLatch;
    if (latch != null) {
      final long now = System.currentTimeMillis();
      // The result of await is not checked. After 15 seconds without a release the wait ends, and
      // getInstance goes on to hand out the instance.
      latch.await(15, TimeUnit.SECONDS);
      LOG.debug("waitForRelease, %dms", System.currentTimeMillis() - now);
    } else if (!quiet) {
      LOG.info("waitForRelease, latch was null");
    }// if
  }

  /**
   * Destroys BCTransformExtension static (native) object and all related resources.
   */
  public void destroy() {
    // Locks on the class, the same monitor as the static synchronized getInstance, so it cannot
    // interleave with a checkout and can still be called from inside one.
    synchronized (BCTransformExtension.class) {
      long nh = nativeHandle;
      try {
        PageCamDestroyN(nh);
      } catch (Exception ex) {
        // ignore
      }// try
      releaseEglHelper();
      // Clearing the static and counting down the latch lets any thread blocked in waitForRelease
      // proceed, and makes the next getInstance build a new instance.
      instance = null;
      if (releaseLatch != null) {
        releaseLatch.countDown();
        releaseLatch = null;
      }// if
      LOG.info("Destroyed BCTransform");
    }// sync
  }

  public PageCamQuad locateDocument() {
    final int[] resultValues = locateResults;
    applySensorContext();
    // Sensor context is applied first so the native locate sees current orientation; the state
    // code is kept for getLocateResult.
    final int result = PageCamDocLocateExN(nativeHandle, resultValues);
    locateResult = AutoCaptureState.fromInteger(result);
    final PageCamQuad quad = PageCamQuad.empty();
    quad.setValues(resultValues);
    return quad;
  }

  public PageCamQuad locateVideoFrame(final byte[] frame, int scanMode, int reserved, int pointCount) {
    final int[] resultValues = locateResults;
    applySensorContext();
    final int result = PageCamVideoFrameLocateN(nativeHandle, frame, scanMode, reserved, pointCount, resultValues);
    locateResult = AutoCaptureState.fromInteger(result);
    final PageCamQuad quad = PageCamQuad.empty();
    quad.setValues(resultValues);
    return quad;
  }

  public AutoCaptureState getLocateResult(){
    return locateResult;
  }

  @VisibleForTesting
  EglHelper getEglHelper(boolean createIfMissing) {
    if (eglHelper == null && createIfMissing) {
      eglHelper = new EglHelper();
    }

    return eglHelper;
  }

  public native static void imageToYuvN(byte [] inData, final int inWidth, final int inHeight, byte [] yData, final int rowStrideY, final int pixelStrideUV, byte [] uData, final int outW, final int outH, byte [] vData , final int rowStrideUV, final int vPixelStride);

  public native static void convertYuvToGrayscaleN(final byte [] yuvBuffer, final byte[] oay, final int inWidth, final int inHeight, final int inStride);
  public native static int testNativeCrash();

  public void reset() {
    PageCamResetN(nativeHandle);
  }

  public void markReleased() {
    setReleased(true);
  }

  public byte[] getProcessedImage(ImageFormat2 imageFormatData, int[] height, int[] width) {
    // The two int arrays are passed straight through as getImage's params and result arrays.
    return getImage(imageFormatData, BCTransform.OutputType.BCTOUTPSL_ProcDoc, height, width);
  }
}
