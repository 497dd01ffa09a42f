package com.evernote.android.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camera2.Camera2Proxy;
import camera2.CameraApiDetector;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;
import camera.legacy.CameraV1Controller;
import listener.ExceptionListener;
import logging2.TagLogger;
import wrapper.ProxyWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Controller class which handles the Android camera functions for image capturing.
 * All camera work is executed on a single background worker thread and the results are
 * delivered to the registered listeners. You {@code MUST} call {@link #initialize2(Context)} before
 * {@link #getInstance()} and {@link #releaseCamera(int)} when you don't need the camera any more.
 */
public final class CameraController {

    public enum CameraFacing {
        FRONT,
        BACK
    }

    @SuppressLint("StaticFieldLeak")
    private static CameraController instance;
    // the proxy instance which handles the platform specific camera access
    private Camera2 cameraProxy;
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    private ProxyWrapper wrapperProxy;
    private ExecutorService cameraExecutor;
    private Handler handler;
    private HandlerThread handlerThread;

    // ----- Handler Messages -----
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case RELEASE_CAMERA:
                    CameraController.this.releaseCamera(message.arg1);
                    return true;
                case APPLY_SETTINGS:
                    CameraSettings.SettingsEditor editor = (CameraSettings.SettingsEditor) message.obj;
                    // remove() returns false when applySettingsInternal has already merged this
                    // editor, so a late message does not apply it a second time.
                    if (pendingSettings.remove(editor)) {
                        applySettingsAsync(editor);
                    }
                    return true;
                case AUTO_FOCUS_TIMEOUT:
                    ((FocusCallback) message.obj).onFocus(false, true);
                    return true;
                case SCHEDULE_FOCUS_RESET:
                    // A zero timeout makes scheduleFocusReset unlock the focus at once instead of
                    // scheduling another message.
                    scheduleFocusReset(0L);
                    return true;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * This flag is set by failed opens, failed preview starts and unexpected errors. Only
     * recoverCamera clears it.
     */
    private boolean hasError;

    public interface FrameCallback {

        void onFrame(byte[] buffer, int format, int width, int height);
    }

    private final CameraErrorHandler proxyListener = new CameraErrorHandler(this);
    private final List<CameraListener> eventListeners = new ArrayList<>();
    private final FocusManager autoFocusManager;
    private final Object listenerLock = new Object();
    private final Object sessionLock = new Object();
    private final Object threadLock = new Object();
    private final CameraState state = new CameraState(CameraFacing.BACK);
    private final List<CameraSettings.SettingsEditor> pendingSettings = Collections.synchronizedList(new ArrayList<CameraSettings.SettingsEditor>());
    private final List<PendingAction> pendingActions = Collections.synchronizedList(new ArrayList<PendingAction>());
    // models which are forced to use the Camera1 proxy
    private final static String[] legacyCameraModels = new String[]{"SM-G920", "SM-G925", "SM-G930", "SM-G935", "SM-N920"};
    private final static String[] legacyManufacturers = new String[]{"samsung"};
    // models which can't take a picture while the torch is on
    private final static List<String> flashWorkaroundModels = Collections.unmodifiableList(Arrays.asList(new String[]{
            "DROID RAZR",
            "DROID4",
            "HTC One X"
    }));
    private boolean needsFlashWorkaround;

    /**
     * @param apiVersion the android api version
     * @return a camera proxy instance dependent of the android api version
     */
    private Camera2 createProxy(int apiVersion) {
        // Only 14 and 21 are supported. Every other value throws.
        switch (apiVersion) {
            case 14:
                return new CameraV1Controller(appContext);
            case 21:
                return new Camera2Proxy(appContext);
        }
        throw new IllegalStateException("not implemented");
    }

    /**
     * Shuts down the internal background thread.
     */
    private void stopBackgroundThread() {
        synchronized (threadLock) {
            if (cameraExecutor == null) {
                return;
            }
            TagLogger.info("stop background thread");
            cameraExecutor.shutdown();
            cameraExecutor = null;
            // Only these three message kinds are dropped here. AUTO_FOCUS_TIMEOUT is left so that
            // waiting focus callbacks are still answered.
            handler.removeMessages(RELEASE_CAMERA);
            handler.removeMessages(APPLY_SETTINGS);
            handler.removeMessages(SCHEDULE_FOCUS_RESET);
            // The thread is captured in a local because the field is cleared below, before the
            // posted runnable runs.
            final HandlerThread thread = handlerThread;
            // The quit is posted 5000 ms later on the same handler. A pending AUTO_FOCUS_TIMEOUT
            // message, which is not removed above and fires at most 2500 ms after it was sent, can
            // still reach its callback before the looper stops.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    thread.quitSafely();
                }
            }, 5 * 1000L);
            handler = null;
            handlerThread = null;
        }
    }

    /**
     * Starts the camera worker thread and the handler thread, if not running already.
     */
    private void startBackgroundThread() {
        synchronized (threadLock) {
            if (cameraExecutor != null) {
                return;
            }
            TagLogger.info("start background thread");
            // A single worker thread runs every queued camera request strictly one after another.
            cameraExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    Thread thread = new Thread(runnable, "CameraWorkerThread");
                    if (thread.isDaemon()) {
                        thread.setDaemon(false);
                    }
                    if (thread.getPriority() != Thread.NORM_PRIORITY) {
                        thread.setPriority(Thread.NORM_PRIORITY);
                    }
                    return thread;
                }
            });
            handlerThread = new HandlerThread(CameraController.class.getSimpleName());
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), handlerCallback);
        }
    }

    private int apiVersionOf(Camera2 proxy) {
        if (proxy instanceof CameraV1Controller) {
            return 14;
        } else if (proxy instanceof Camera2Proxy) {
            return 21;
        } else if (proxy instanceof ProxyWrapper) {
            return apiVersionOf(((ProxyWrapper) cameraProxy).getDelegate());
        } else {
            throw new IllegalStateException("Not implemented or null");
        }
    }

    /**
     * Determines the correct Camera proxy instance for the device
     *
     * @param context Android context
     * @return the camera proxy instance which fits to device, or {@code null} for the default one
     */
    private Camera2 createInitialProxy(Context context) {
        TagLogger.debug("getInitialCameraProxy - Build.MODEL = " + Build.MODEL);
        String manufacturer = Build.MANUFACTURER;
        // Lower-casing with Locale.US makes the match independent of case and of the device
        // locale. A null or empty manufacturer becomes "", which matches no entry.
        manufacturer = TextUtils.isEmpty(manufacturer) ? "" : manufacturer.toLowerCase(Locale.US);
        for (int i = 0; i < legacyManufacturers.length; i++) {
            if (manufacturer.equals(legacyManufacturers[i])) {
                TagLogger.debug("getInitialCameraProxy - manufacturer %s; forcing CameraProxy14", manufacturer);
                return new CameraV1Controller(context);
            }
        }
        for (int i = 0; i < legacyCameraModels.length; i++) {
            // contains() matches model variants that carry a suffix after these prefixes.
            if (Build.MODEL.contains(legacyCameraModels[i])) {
                TagLogger.debug("getInitialCameraProxy - %s; forcing CameraProxy14", Build.MODEL);
                return new CameraV1Controller(context);
            }
        }
        // check whether the device only offers legacy Camera2 support
        try {
            CameraApiDetector detector = new CameraApiDetector(context);
            CameraSettings.HardwareLevel level = detector.detect();
            if (CameraSettings.HardwareLevel.LEGACY.equals(level)) {
                TagLogger.info("Legacy post Lollipop device, switch to CameraProxy14");
                state.setCamera2LegacyDevice(true);
                return new CameraV1Controller(context);
            }
        } catch (Exception ex) {
            TagLogger.warn(ex);
        }

        // A null result makes attachProxy create the API 21 proxy.
        return null;
    }

    /**
     * @return the singleton instance of the CameraController
     */
    public static CameraController getInstance() {
        if (instance == null) {
            throw new IllegalStateException("you need to call initialize() first");
        }
        return instance;
    }

    /**
     * checks if there are any exception listeners registered
     *
     * @return ExceptionListener instance if registered, else {@code NULL}
     */
    private ExceptionListener findExceptionListener() {
        for (CameraListener listener : eventListeners) {
            if (listener instanceof ExceptionListener) {
                return (ExceptionListener) listener;
            }
        }
        return null;
    }

    private void attachProxy(Camera2 proxy) {
        // A new wrapper takes over the current delegate, or the current proxy if there is no
        // wrapper yet. Later non-wrapper proxies then go inside the existing wrapper.
        if (proxy instanceof ProxyWrapper) {
            ProxyWrapper wrapper = (ProxyWrapper) proxy;
            if (wrapperProxy != null) {
                wrapper.setDelegate(wrapperProxy.getDelegate());
            } else {
                wrapper.setDelegate(cameraProxy);
            }
            wrapperProxy = wrapper;
            cameraProxy = wrapper;
        } else if (proxy != null) {
            if (wrapperProxy != null) {
                wrapperProxy.setDelegate(proxy);
            } else {
                this.cameraProxy = proxy;
            }
        } else {
            cameraProxy = createProxy(21);
        }
        // The error callback is registered on every attach, including each recovery.
        cameraProxy.setCallback(proxyListener);
        // Preview is enabled on the proxy only while a ProxyWrapper is installed.
        cameraProxy.setPreviewEnabled(this.wrapperProxy != null);
    }

    public synchronized static void initialize2(Context context) {
        if (instance == null) {
            // Only the application context is stored, and it must be set before the constructor
            // runs because the constructor reads appContext.
            appContext = context.getApplicationContext();
            CameraUtils.init(appContext);
            instance = new CameraController();
        }
    }

    /**
     * resets the camera back to ready state
     */
    private void recoverCamera() {
        if (cameraExecutor != null) {
            // shutdownNow interrupts the task that may be stuck. The field stays non-null, so
            // stopBackgroundThread below still removes the messages and clears the fields.
            cameraExecutor.shutdownNow();
            handlerThread.quit();
        }
        stopBackgroundThread();
        pendingSettings.clear();
        synchronized (pendingActions) {
            pendingActions.clear();
        }
        //stop preview and release the proxy
        try {
            TagLogger.debug("Recover stopPreview");
            cameraProxy.stopPreview();
        } catch (Exception ex) {
        }
        try {
            TagLogger.debug("Recover release");
            cameraProxy.release();
        } catch (Exception ex) {
        }

        //set up new instance of the correct proxy
        attachProxy(createProxy(getApiVersion()));

        //reset all the states
        state.setCameraOpened(false);
        state.setPreviewStarted(false);
        state.setFocusCallback(null);
        state.setCachedPreviewSize(null);
        state.setCachedJpegSize(null);
        hasError = false;
        startBackgroundThread();

        TagLogger.debug("Recover openCamera");
        // The open and the preview start are queued on the same single worker, so the preview
        // always starts after the open has run.
        openCamera();
        if (state.getCachedTextureView() != null) {
            TagLogger.debug("Recover startPreview");
            startPreview(state.getCachedTextureView());
        }
    }

    /**
     * @return true if initialize was called, otherwise false
     */
    public synchronized static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Interface for handling and receiving picture events
     */
    public interface PictureCallback {

        void onPictureTaken(byte[] data, int width, int height);
    }

    /**
     * Shutter callback, used in {@link #takePicture(ShutterCallback, PictureCallback)}
     */
    public interface ShutterCallback {

        void onShutter();
    }

    /**
     * Gets the current preview view
     *
     * @return the preview view
     */
    AutoFitTextureView getPreviewView() {
        return state.getCachedTextureView();
    }

    /**
     * Sets up and starts camera
     *
     * @param cameraFacing the camera facing to use
     */
    private void openCameraInternal(CameraFacing cameraFacing) {
        synchronized (sessionLock) {
            long start = System.nanoTime();
            if (cameraExecutor == null) {
                startBackgroundThread();
            }
            // An open cancels a pending delayed release, so a camera reopened within the 3000 ms
            // window is not closed by the old message.
            handler.removeMessages(RELEASE_CAMERA);
            if (isCameraClosed()) {
                return;
            }
            try {
                CameraFacing usedFacing;
                // If the requested facing is not reported as connected, the other facing is used
                // instead. A lookup failure in isCameraConnected counts as not connected.
                if (isCameraConnected(cameraFacing)) {
                    usedFacing = cameraFacing;
                } else {
                    switch (cameraFacing) {
                        case BACK:
                            usedFacing = CameraFacing.FRONT;
                            break;
                        case FRONT:
                            usedFacing = CameraFacing.BACK;
                            break;
                        default:
                            throw new IllegalStateException("Not implemented");
                    }
                    TagLogger.warn("%s not connected, switching to %s", cameraFacing, usedFacing);
                }
                // grab the camera instance and store a reference
                cameraProxy.takePicture(usedFacing);
                state.setCameraOpened(true);
                state.setCameraType(usedFacing);
                // The runtime id changes with every successful open, which lets callers detect
                // that the camera was reopened.
                state.incrementRuntimeId();
                //update the orientation for the UI
                CameraUtils.setDisplayOrientation(cameraProxy.getSettings().getSensorOrientation());
                PreviewMapper.getInstance();
                notifyListeners(new CameraEvent(CameraEvent.EventType.CAMERA_OPENED), start);
            } catch (Exception ex) {
                hasError = true;
                notifyListeners(new CameraEvent(new CameraException(CameraEvent.EventType.CAMERA_OPENED, ex)), System.currentTimeMillis() - start);
            }
        }
    }

    /**
     * Delivers a CameraEvent to all registered CameraListeners
     *
     * @param event     the camera event
     * @param startTime the start time to measure execution time
     */
    private void notifyListeners(CameraEvent event, long startTime) {
        synchronized (listenerLock) {
            ExceptionListener exListener = null;
            if (!event.getType().equals(CameraEvent.EventType.CAMERA_EXCEPTION)) {
                // startTime is a System.nanoTime() value. For example, 2,500,000 ns divided by
                // 1,000,000 gives 2.5 ms. Exception events skip this step, so the -1 passed by
                // reportUnexpectedError is never measured.
                float duration = (System.nanoTime() - startTime) / 1000000f;
                TagLogger.debug("%s - %.1fms", event.getType(), duration);
            } else {
                TagLogger.error(event.getException(), "CAMERA_EXCEPTION, reason = %s", event.getException().getReason().toString());
                exListener = findExceptionListener();
            }
            // An ExceptionListener with a priority above 0 receives the exception exclusively, and
            // the other listeners do not see this event.
            if (exListener != null && exListener.getPriority() > 0) {
                exListener.onCameraException(event.getException());
            } else {
                // Listeners are called on a copy of the list. A listener can then add or remove
                // listeners during dispatch without breaking the loop.
                List<CameraListener> listeners = new ArrayList<>(eventListeners);
                for (CameraListener listener : listeners) {
                    try {
                        listener.onCameraEvent(event);
                    } catch (Exception e) {
                        TagLogger.error(e, "LISTENER_EXCEPTION");
                    }
                }
            }
            // recycle the applied settings after they were delivered
            if (event instanceof CameraEvent.ChangeSettingsEvent) {
                ((CameraEvent.ChangeSettingsEvent) event).getSettings().recycle();
            }
        }
    }

    /**
     * Starts camera preview based on the state.
     *
     * @param textureView the texture view to render the preview into
     */
    private void startPreviewInternal(AutoFitTextureView textureView) {
        synchronized (sessionLock) {
            long start = System.nanoTime();
            handler.removeMessages(RELEASE_CAMERA);
            // Starting again on the same view is a no-op. A different view first stops the current
            // preview and reopens the camera.
            if (isPreviewStartedFor(textureView)) {
                TagLogger.debug("preview already started, stop startPreviewInternal, state = %s", state);
                return;
            }

            if (isPreviewStartedFor(null)) {
                TagLogger.debug("preview already started with different texture, state = %s", state);
                stopPreviewInternal(STOP_PREVIEW_IMMEDIATELY);
                if (!isCameraClosed()) {
                    TagLogger.debug("camera closed");
                    openCameraInternal(state.getCameraType());
                }
            }

            try {
                SizeSupport size = calculatePreviewSize(textureView.getWidth(), textureView.getHeight());
                SizeSupport jpg = calculateJpegSize(textureView.getWidth(), textureView.getHeight());

                TagLogger.debug("Applied size preview %s, jpeg %s ", size, jpg);

                //Create preview
                cameraProxy.configure(textureView, size, jpg);
                state.setPreviewStarted(true);
                state.setCachedTextureView(textureView);
                state.incrementPreviewSessionId();
                notifyListeners(new CameraEvent(CameraEvent.EventType.CAMERA_PREVIEW_STARTED), start);
                if (state.hasFrameCallbacks()) {
                    // Frame callbacks added before the preview existed, or dropped by the stop,
                    // are attached once the preview is running. This is queued behind the current
                    // task.
                    addFrameCallbackAsync(null, true);
                }
            } catch (Exception ex) {
                hasError = true;
                notifyListeners(new CameraEvent(new CameraException(CameraEvent.EventType.CAMERA_PREVIEW_STARTED, ex)), start);
            }
        }
    }

    /**
     * @return the last calculated preview size
     */
    public SizeSupport getPreviewSize() {
        return state.getCachedPreviewSize();
    }

    /**
     * @return a incrementing id which will be used to avoid the manipulation of a new camera session from an older one
     */
    public int getCameraSessionId() {
        return state.getPreviewSessionId();
    }

    /**
     * schedules the reset of the focus back to continuous mode
     */
    void scheduleFocusReset(long timeout) {
        // A timeout of zero or less unlocks immediately. A positive one is delivered later as
        // SCHEDULE_FOCUS_RESET, which re-enters here with 0.
        if (timeout <= 0) {
            autoFocusManager.unlockFocus();
        } else {
            // The locks are taken in the order sessionLock, then threadLock, the same as in
            // applySettingsDelayed and in releaseInternal's call to stopBackgroundThread.
            // Reversing the order anywhere risks a deadlock.
            synchronized (sessionLock) {
                synchronized (threadLock) {
                    if (handler == null) {
                        TagLogger.error(new NullPointerException(), "CameraHolder already closed");
                        return;
                    }
                    handler.sendEmptyMessageDelayed(SCHEDULE_FOCUS_RESET, timeout);
                }
            }
        }
    }

    /**
     * Queues a picture shot to the camera thread
     */
    public Future<?> takePicture(ShutterCallback shutterCallback, PictureCallback captureCallback) {
        return takePictureAsync(shutterCallback, captureCallback, false);
    }

    public FocusManager getFocusManager() {
        return autoFocusManager;
    }

    public Future<?> takePictureAsync(final ShutterCallback shutterCallback, final PictureCallback captureCallback, final boolean lockAF) {
        return submitWithType(new Runnable() {
            @Override
            public void run() {
                takePictureInternal(shutterCallback, captureCallback, lockAF);
            }
        }, CameraEvent.EventType.CAMERA_TAKE_PICTURE);
    }

    /**
     * this will recover the camera by attempting to reset the camera, if the preview gets messed up
     */
    public Future<?> recoverCameraAsync() {
        // Recovery runs on its own one-shot executor because it calls shutdownNow on the camera
        // worker. Running it on the worker would interrupt the recovery itself.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> future = executor.submit(new Runnable() {

            @Override
            public void run() {
                recoverCamera();
            }
        });
        executor.shutdown();
        return future;
    }

    /**
     * @param width  the desired minimum width
     * @param height the desired minimum height
     * @return calculates the best JPEG size based on input
     */
    public SizeSupport calculateJpegSize(int width, int height) {
        CameraSettings settings = getCameraSettings();
        if (settings != null) {
            SizeSelector sizeFinder = state.getJpegSizeFinder();
            if (sizeFinder == null) {
                sizeFinder = SizeSelector.DEFAULT;
            }
            // When there are no settings, the previously cached size is returned unchanged.
            state.setCachedJpegSize(sizeFinder.select(settings.getSupportedJpegSizes(), width, height));
        }
        return getJpegSize();
    }

    /**
     * @return the last calculated jpeg size
     */
    public SizeSupport getJpegSize() {
        return state.getCachedJpegSize();
    }

    /**
     * @param width  the desired minimum width
     * @param height the desired minimum Height
     * @return calculates the best preview size based on input
     */
    public SizeSupport calculatePreviewSize(int width, int height) {
        CameraSettings settings = getCameraSettings();
        if (settings != null) {
            SizeSelector sizeFinder = state.getPreviewSizeFinder();
            if (sizeFinder == null) {
                sizeFinder = SizeSelector.FALLBACK;
            }
            state.setCachedPreviewSize(sizeFinder.select(settings.getSupportedPreviewSizes(), width, height));
        }
        return getPreviewSize();
    }

    /**
     * @return a incrementing camera session id, this is to prevent manipulations
     */
    int getRuntimeId() {
        return state.getRuntimeId();
    }

    /**
     * refreshes the preview transform of the started preview
     */
    public void refreshPreviewTransform() {
        // This runs on the caller's thread and is not queued on the camera worker.
        if (isPreviewStarted()) {
            cameraProxy.setPreviewTexture(state.getCachedTextureView(), getPreviewSize());
            PreviewMapper.getInstance().refreshPreviewSize();
        }
    }

    /**
     * @return true if the device was detected as a legacy Camera2 device, otherwise false
     */
    public boolean isPreviewReady() {
        return state.isCamera2LegacyDevice();
    }

    /**
     * @return the sensor orientation of the current camera
     */
    public int getSensorOrientation() {
        return cameraProxy.getSettings().getSensorOrientation();
    }

    /**
     * The actual execution of the cancel auto focus request
     */
    private void cancelAutoFocusInternal() {
        synchronized (sessionLock) {
            long start = System.nanoTime();
            try {
                handler.removeMessages(SCHEDULE_FOCUS_RESET);
                FocusCallback oldCallback = state.getFocusCallback();
                cameraProxy.close();
                // The stored callback is cleared before the old one is notified, so code inside
                // that callback sees no focus in progress.
                state.setFocusCallback(null);
                if (oldCallback != null) {
                    oldCallback.onFocus(false, true);
                }
                notifyListeners(new CameraEvent(CameraEvent.EventType.CAMERA_CANCEL_AUTO_FOCUS), start);
            } catch (Exception ex) {
                state.setFocusCallback(null);
                notifyListeners(new CameraEvent(new CameraException(CameraEvent.EventType.CAMERA_CANCEL_AUTO_FOCUS, ex)), start);
            }
        }
    }

    public boolean isCameraConnected(CameraFacing facing) {
        try {
            return cameraProxy.autoFocus(facing);
        } catch (Exception e) {
            TagLogger.error(e, "couldn't fetch connected cameras");
            return false;
        }
    }

    /**
     * @return the number of camera facings (front, back) that the device has connected
     */
    public int getCameraCount() {
        int count = 0;
        for (CameraFacing facing : CameraFacing.values()) {
            if (isCameraConnected(facing)) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return true if errors happened during last camera session
     */
    public boolean hasCameraError() {
        return hasError;
    }

    /**
     * @return the opened state of the camera
     */
    public boolean isCameraClosed() {
        synchronized (listenerLock) {
            return state.isCameraOpened();
        }
    }

    /**
     * Retrieves the MetaData of the current camera
     */
    public CameraSettings getCameraSettings() {
        return cameraProxy.getSettings();
    }

    /**
     * @return true if a manual focus is in progress, otherwise false
     */
    public boolean hasAutoFocusCallback() {
        return state.getFocusCallback() != null;
    }

    /**
     * checks if a preview session is started
     *
     * @return true if preview is started, otherwise false
     */
    public boolean isPreviewStarted() {
        return isPreviewStartedFor(null);
    }

    /**
     * This negative sentinel can never equal a real session id, because session checks only
     * compare ids of 0 or more.
     */
    public static final int STOP_PREVIEW_IMMEDIATELY = -4838;

    /**
     * @return the future of the pending open camera action, or {@code null} if there is none
     */
    public Future<?> getOpenCameraFuture() {
        synchronized (pendingActions) {
            try {
                if (!pendingActions.isEmpty()) {
                    // Only the head of the queue is checked, so the result is non-null only while
                    // an open is running or is the next action.
                    PendingAction pendingAction = pendingActions.get(0);
                    if (pendingAction.action != CameraEvent.EventType.CAMERA_OPENED) {
                        return null;
                    }
                    return pendingAction.future;
                }
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * @return the api version of the current camera proxy
     */
    public int getApiVersion() {
        return apiVersionOf(cameraProxy);
    }

    /**
     * Tries to stop the camera preview if we are in the same session as the caller was.
     *
     * @param sessionId the session id the {@link CameraController#getCameraSessionId()} call must return
     */
    public Future<?> stopPreview(final int sessionId) {
        return submitWithType(new Runnable() {
            @Override
            public void run() {
                stopPreviewInternal(sessionId);
            }
        }, CameraEvent.EventType.CAMERA_PREVIEW_STOPPED);
    }

    /**
     * The actual execution of the stopPreview request
     *
     * @param sessionId a session id to stop, passing {@link #STOP_PREVIEW_IMMEDIATELY} stops immediately
     */
    private void stopPreviewInternal(int sessionId) {
        synchronized (sessionLock) {
            long start = System.nanoTime();
            if (!isPreviewStarted()) {
                TagLogger.debug("preview not started, cancel stopPreviewInternal");
                return;
            } else if (sessionId != STOP_PREVIEW_IMMEDIATELY && sessionId < state.getPreviewSessionId()) {
                TagLogger.debug("preview already attached to new session, cancel stopPreviewInternal");
                return;
            }
            // Frame callbacks are detached before the preview stops. The callbacks stay in the
            // state so a later start can reattach them.
            removeFrameCallbackInternal(null, true);
            try {
                cameraProxy.stopPreview();
                state.setFocusCallback(null);
                state.setPreviewStarted(false);
                state.setCachedTextureView(null);
                notifyListeners(new CameraEvent(CameraEvent.EventType.CAMERA_PREVIEW_STOPPED), start);
            } catch (Exception ex) {
                notifyListeners(new CameraEvent(new CameraException(CameraEvent.EventType.CAMERA_PREVIEW_STOPPED, ex)), start);
            }
            if (!cameraProxy.isOpened()) {
                releaseInternal(sessionId);
            }
        }
    }

    /**
     * @param textureView the texture view used to make the session unique
     * @return true if the preview is started for the given texture view, otherwise false
     */
    public boolean isPreviewStartedFor(AutoFitTextureView textureView) {
        return checkPreviewState(textureView, -1);
    }

    /**
     * @param textureView the texture view used to make the session unique
     * @param sessionId   a session id to check, passing -1 for ignoring session ids
     * @return true if the current camera session is already bound to the new sessionId, otherwise false
     */
    public boolean checkPreviewState(AutoFitTextureView textureView, int sessionId) {
        synchronized (listenerLock) {
            boolean state = this.state.isPreviewStarted();
            // A null view matches any started preview. In checkPreviewState a session id of -1 or
            // lower skips the id comparison.
            if (state && textureView != null) {
                state = textureView.equals(this.state.getCachedTextureView());
            }
            if (state && sessionId >= 0) {
                //session id check
                if (sessionId == this.state.getPreviewSessionId()) {
                    return true;
                } else {
                    return false;
                }
            }
            return state;
        }
    }

    /**
     * called on a camera error coming from the camera proxy compatible camera
     *
     * @param type describes the error type
     */
    void reportUnexpectedError(CameraErrorHandler.CameraErrorType type) {
        TagLogger.error("onUnexpectedError %s", type);
        hasError = true;
        CameraException cameraException = new CameraException(CameraEvent.EventType.CAMERA_UNEXPECTED_ERROR, type.toString());
        notifyListeners(new CameraEvent(cameraException), -1);
    }

    /**
     * Opens the camera with the default camera facing type
     *
     * @return a future which does complete after the camera is opened
     */
    public Future<?> openCamera() {
        return openCameraAsync(state.getCameraType());
    }

    /**
     * Queues the openCamera request
     *
     * @param cameraFacing the camera facing type to use
     * @return a future which does complete after the camera is opened
     */
    public Future<?> openCameraAsync(final CameraFacing cameraFacing) {
        if (cameraExecutor == null) {
            startBackgroundThread();
        }
        return submitWithType(new Runnable() {
            @Override
            public void run() {
                openCameraInternal(cameraFacing);
            }
        }, CameraEvent.EventType.CAMERA_OPENED);
    }

    /**
     * This will add a frame callback to the list and if there is no
     * other, it will set the callback directly on the camera.
     *
     * @param callback the callback for receiving the frame data from the camera
     */
    public Future<?> addFrameCallback(@NonNull FrameCallback callback) {
        return addFrameCallbackAsync(callback, false);
    }

    /**
     * Queues the addFrameCallback request
     *
     * @param callback the frame callback to add
     * @param force    set the callbacks on the camera even if the preview isn't started or callbacks exist
     */
    private Future<?> addFrameCallbackAsync(@Nullable final FrameCallback callback, final boolean force) {
        // skipMatchingCheck is true, so several add or remove requests in a row are each queued
        // instead of being merged.
        return submitWithOptions(new Runnable() {
            @Override
            public void run() {
                addFrameCallbackInternal(callback, force);
            }
        }, CameraEvent.EventType.CAMERA_ADD_FRAME_CALLBACK, true);
    }

    /**
     * The actual execution of the addFrameCallback request
     *
     * @param callback the frame callback to add
     * @param force    set the callbacks on the camera even if the preview isn't started or callbacks exist
     */
    private void addFrameCallbackInternal(@Nullable FrameCallback callback, boolean force) {
        synchronized (sessionLock) {
            long start = System.nanoTime();
            // The state is read before adding, so the proxy is handed the list only when the first
            // callback arrives or when force is set. Adding a second callback only extends the
            // list.
            boolean hasFrameCallbacks = state.hasFrameCallbacks();
            if (callback != null) {
                // Adding a callback before startPreview has been called is allowed
                state.addFrameCallback(callback);
            }
            if (!isPreviewStarted() && !force) {
                if (!hasFrameCallbacks && callback != null) {
                    TagLogger.debug("Got pending frame callback");
                }
                return;
            }
            if (!hasFrameCallbacks || force) {
                //only set the callback global when we have no one else
                try {
                    cameraProxy.addFrameCallback(state.getFrameCallbacks());
                    notifyListeners(new CameraEvent(CameraEvent.EventType.CAMERA_ADD_FRAME_CALLBACK), start);
                } catch (Exception ex) {
                    notifyListeners(new CameraEvent(new CameraException(CameraEvent.EventType.CAMERA_ADD_FRAME_CALLBACK, ex)), start);
                }
            }

        }
    }

    /**
     * Removes a previously added callback
     *
     * @param callback the callback to remove
     * @return a future which does complete when the remove operation is executed
     */
    public Future<?> removeFrameCallback(@NonNull final FrameCallback callback) {
        return submitWithOptions(new Runnable() {
            @Override
            public void run() {
                removeFrameCallbackInternal(callback, false);
            }
        }, CameraEvent.EventType.CAMERA_REMOVE_FRAME_CALLBACK, true);
    }

    /**
     * This will remove a callback from the list and if there none left, it will set a
     * null callback on the camera. If you set the force flag to true, the null callback
     * is set on the camera in any case.
     *
     * @param callback the callback to remove
     */
    private void removeFrameCallbackInternal(@Nullable FrameCallback callback, boolean force) {
        synchronized (sessionLock) {
            long start = System.nanoTime();
            boolean hasFrameCallbacks = state.hasFrameCallbacks();
            if (callback != null) {
                state.removeFrameCallback(callback);
            }
            if (!isPreviewStarted() && !force) {
                return;
            }
            try {
                // The proxy's callback is cleared only when this removal emptied a previously
                // non-empty list, or when force is set.
                if ((!state.hasFrameCallbacks() && hasFrameCallbacks) || force) {
                    cameraProxy.addFrameCallback(null);
                    notifyListeners(new CameraEvent(CameraEvent.EventType.CAMERA_REMOVE_FRAME_CALLBACK), start);
                }
            } catch (Exception ex) {
                notifyListeners(new CameraEvent(new CameraException(CameraEvent.EventType.CAMERA_REMOVE_FRAME_CALLBACK, ex)), start);
            }
        }
    }

    private static class PendingAction {

        private final CameraEvent.EventType action;
        private Future<?> future;

        public PendingAction(CameraEvent.EventType action) {
            this.action = action;
        }
    }

    /**
     * Releases the camera and closes the camera session
     */
    public Future<?> releaseCamera(final int sessionId) {
        return submitWithType(new Runnable() {
            @Override
            public void run() {
                releaseInternal(sessionId);
            }
        }, CameraEvent.EventType.CAMERA_RELEASED);
    }

    /**
     * Delayed version of {@link #releaseCamera(int)} which sends out a message with a hard coded timeout
     */
    public void releaseDelayed(int sessionId) {
        synchronized (threadLock) {
            // When the proxy reports not opened, or the background thread is gone, the release is
            // queued without the delay.
            if (!cameraProxy.isOpened() || handler == null) {
                TagLogger.debug("Release Delayed not supported by proxy");
                releaseCamera(sessionId);
            } else {
                TagLogger.debug("Release Delayed");
                // The session id travels in arg1 so the handler callback can pass it to
                // releaseCamera after the 3000 ms delay.
                Message msg = handler.obtainMessage(RELEASE_CAMERA, sessionId, -1);
                handler.sendMessageDelayed(msg, 3000L);
            }
        }
    }

    /**
     * Closes a previously opened camera, which must use the same session id to match with the current started preview
     *
     * @param sessionId the sessionId to verify the camera session has expected value
     */
    private void releaseInternal(int sessionId) {
        synchronized (sessionLock) {
            long start = System.nanoTime();
            // Negative ids, including STOP_PREVIEW_IMMEDIATELY, always release. A non-negative id
            // older than the current session is ignored.
            if (sessionId != STOP_PREVIEW_IMMEDIATELY && sessionId < state.getPreviewSessionId() && sessionId >= 0) {
                TagLogger.debug("preview already attached to new session, cancel releaseInternal");
                return;
            }
            handler.removeMessages(RELEASE_CAMERA);
            handler.removeMessages(APPLY_SETTINGS);
            handler.removeMessages(SCHEDULE_FOCUS_RESET);
            // The release drops all pending settings and delayed messages, so nothing is applied
            // to the camera after it is closed.
            pendingSettings.clear();
            try {
                if (isSessionActive(sessionId)) {
                    //stop the preview of the matching session
                    stopPreviewInternal(sessionId);
                }
            } catch (Exception ex) {
                notifyListeners(new CameraEvent(new CameraException(CameraEvent.EventType.CAMERA_RELEASED, ex)), start);
            }

            if (isCameraClosed()) {
                //close camera
                try {
                    cameraProxy.release();
                    state.setCameraOpened(false);
                    notifyListeners(new CameraEvent(CameraEvent.EventType.CAMERA_RELEASED), start);
                } catch (Exception ex) {
                    notifyListeners(new CameraEvent(new CameraException(CameraEvent.EventType.CAMERA_RELEASED, ex)), start);
                }
            }
            // Every release ends with the background thread stopped. Later requests need
            // openCameraAsync, which starts the thread again.
            stopBackgroundThread();
        }
    }

    /**
     * checks if the UI session count is the current one
     *
     * @param sessionId only used when you wanna manipulate a older session
     * @return boolean if there is an active session
     */
    public boolean isSessionActive(int sessionId) {
        return checkPreviewState(null, sessionId);
    }

    /**
     * Cycles preview session e.g. Surface or camera needs to get recreated.
     */
    public Future<?> restartPreview() {
        return submitWithType(new Runnable() {
            @Override
            public void run() {
                restartPreviewInternal();
            }
        }, null);
    }


    /**
     * execution of the restartPreview request
     */
    private void restartPreviewInternal() {
        TagLogger.debug("RESTART_CAMERA_PREVIEW, start");
        // The view is read before stopping because stopPreviewInternal clears the cached texture
        // view.
        AutoFitTextureView view = state.getCachedTextureView();
        stopPreviewInternal(STOP_PREVIEW_IMMEDIATELY);
        TagLogger.debug("RESTART_CAMERA_PREVIEW, preview stopped");
        if (!isCameraClosed()) {
            TagLogger.debug("RESTART_CAMERA_PREVIEW, delayed close not supported, open camera");
            openCameraInternal(state.getCameraType());
        }
        TagLogger.debug("RESTART_CAMERA_PREVIEW, start preview");
        startPreviewInternal(view);
        TagLogger.debug("RESTART_CAMERA_PREVIEW, preview started");
    }


    /**
     * executes the startPreview Method
     *
     * @param textureView the texture view to render the preview into
     */
    public Future<?> startPreview(AutoFitTextureView textureView) {
        return submitWithType(new Runnable() {
            @Override
            public void run() {
                startPreviewInternal(textureView);
            }
        }, CameraEvent.EventType.CAMERA_PREVIEW_STARTED);
    }

    /**
     * Sets the size finder used for the JPEG size and restarts the preview if requested and started
     *
     * @param newState      the new jpeg size finder
     * @param restartCamera true to restart a started preview
     */
    public void setJpegSizeFinder(SizeSelector newState, boolean restartCamera) {
        boolean hasChanged = restartCamera && isPreviewStarted();
        TagLogger.debug("SET_JPEG_SIZE_FINDER restartCamera %b requested %b", hasChanged, restartCamera);
        // The finder is stored before the restart is queued, so the restarted preview picks it up.
        state.setJpegSizeFinder(newState);
        if (hasChanged) {
            restartPreview();
        }
    }

    /**
     * Focuses and locks focus changes of the current camera, if its not focus locked already
     *
     * @param callback the callback to use to handle the autoFocus Event
     */
    public Future<?> autoFocus(@Nullable FocusCallback callback) {
        return autoFocusAsync(callback, false);
    }

    /**
     * Queues the autoFocus request
     *
     * @param callback      the callback to use to handle the autoFocus Event
     * @param lockFocusMode if locked the focus will not get reset by a timer
     */
    Future<?> autoFocusAsync(@Nullable final FocusCallback callback, final boolean lockFocusMode) {
        return submitInternal(new Runnable() {
            @Override
            public void run() {
                autoFocusInternal(callback, lockFocusMode);
            }
        }, CameraEvent.EventType.CAMERA_AUTO_FOCUS, true, true);
    }

    /**
     * the actual execution of the autoFocus request
     *
     * @param callback      the callback to use to handle the autoFocus Event
     * @param lockFocusMode if locked the focus will not get reset by a timer
     */
    private void autoFocusInternal(@Nullable final FocusCallback callback, final boolean lockFocusMode) {
        synchronized (sessionLock) {
            long start = System.nanoTime();
            handler.removeMessages(SCHEDULE_FOCUS_RESET);
            try {
                if (state.getFocusCallback() != null) {
                    // A focus still in progress is cancelled first, so its callback receives
                    // (false, true) before the new request starts.
                    cancelAutoFocusInternal();
                }
                // This wrapper reports at most once, whichever comes first: the camera's answer,
                // the timeout message or a cancel. It clears the stored callback before forwarding
                // the result.
                FocusCallback handler = new FocusCallback() {
                    private volatile boolean calledFocusHandler;

                    @Override
                    public synchronized void onFocus(boolean success, boolean canceled) {
                        // A failure that arrives after the focus callback was already cleared by a
                        // cancel is reported as canceled rather than as a failed focus.
                        canceled = canceled || (!success && !hasAutoFocusCallback());
                        if (calledFocusHandler) {
                            return;
                        }
                        calledFocusHandler = true;
                        TagLogger.debug("autoFocus success %b, canceled %b, callback %s, focusLockRequest %b", success, canceled, callback, lockFocusMode);
                        state.setFocusCallback(null);
                        if (callback != null) {
                            callback.onFocus(success, canceled);
                        }
                    }
                };
                // report a canceled focus if the camera doesn't answer in time
                CameraController.this.handler.sendMessageDelayed(CameraController.this.handler.obtainMessage(AUTO_FOCUS_TIMEOUT, handler), 2500L);
                // The callback is stored before the proxy call, so a fast answer already sees
                // hasAutoFocusCallback() as true.
                state.setFocusCallback(handler);
                cameraProxy.setFocusCallback(handler);
                notifyListeners(new CameraEvent(CameraEvent.EventType.CAMERA_AUTO_FOCUS), start);
            } catch (Exception ex) {
                state.setFocusCallback(null);
                notifyListeners(new CameraEvent(new CameraException(CameraEvent.EventType.CAMERA_AUTO_FOCUS, ex)), start);
            }
        }
    }

    /**
     * Actual execution of the apply settings request. This will merge all pending settings
     * into the given editor, update the camera and notify registered listeners.
     *
     * @param editor the editor to apply
     */
    private void applySettingsInternal(CameraSettings.SettingsEditor editor) {
        synchronized (sessionLock) {
            long start = System.nanoTime();
            try {
                // When the preview is not started the request is dropped. The pending editors stay
                // in the list for a later apply.
                if (handler == null || !isPreviewStarted()) {
                    return;
                }
                // Every queued APPLY_SETTINGS message is dropped because all pending editors are
                // merged into this one commit.
                handler.removeMessages(APPLY_SETTINGS);
                while (pendingSettings.size() > 0) {
                    // copyMissingFrom merges in the older pending editors. Values already set on
                    // the given editor are kept, and the pending ones only fill the gaps.
                    editor.copyMissingFrom(pendingSettings.remove(0));
                }
                CameraSettings.AppliedSettings appliedResult = editor.commit();
                notifyListeners(new CameraEvent.ChangeSettingsEvent(appliedResult), start);
            } catch (Exception ex) {
                notifyListeners(new CameraEvent(new CameraException(CameraEvent.EventType.CAMERA_CHANGE_SETTINGS, ex)), start);
            }
        }
    }

    /**
     * put the applyAsync call into the executor queue
     * see: {@link CameraController#applySettingsInternal(CameraSettings.SettingsEditor)}
     */
    Future<?> applySettingsAsync(final CameraSettings.SettingsEditor editor) {
        return submitInternal(new Runnable() {
            @Override
            public void run() {
                applySettingsInternal(editor);
            }
        }, CameraEvent.EventType.CAMERA_CHANGE_SETTINGS, true, true);
    }

    /**
     * Queues the settings to be applied after the requested delay.
     *
     * @param settings the settings used to change the state
     * @param delayed  time delay in milliseconds
     * @throws IllegalArgumentException if delayed < 0
     */
    void applySettingsDelayed(CameraSettings.SettingsEditor settings, long delayed) {
        // A delay of 0 is allowed and means the next handler turn.
        if (delayed < 0) {
            throw new IllegalArgumentException();
        } else {
            synchronized (sessionLock) {
                synchronized (threadLock) {

                    if (pendingSettings == null || handler == null) {
                        TagLogger.error(new NullPointerException(), "CameraHolder already closed");
                        return;
                    }
                    pendingSettings.add(settings);
                    handler.sendMessageDelayed(handler.obtainMessage(APPLY_SETTINGS, settings), delayed);
                    TagLogger.debug("Apply settings delayed %dms %s", delayed, settings);
                }
            }
        }
    }

    /**
     * Adds a listener
     *
     * @param listener the listener to add
     */
    public void addListener(CameraListener listener) {
        synchronized (listenerLock) {
            // Adding a listener that is already registered is ignored.
            if (!eventListeners.contains(listener)) {
                this.eventListeners.add(listener);
            }
        }
    }

    /**
     * Removes a listener
     *
     * @param listener the listener to remove
     */
    public void removeListener(CameraListener listener) {
        synchronized (listenerLock) {
            this.eventListeners.remove(listener);
        }
    }

    private Future<?> submitWithType(final Runnable command, final CameraEvent.EventType event) {
        return submitWithOptions(command, event, false);
    }

    private Future<?> submitWithOptions(final Runnable command, final CameraEvent.EventType event, final boolean skipMatchingCheck) {
        return submitInternal(command, event, skipMatchingCheck, false);
    }

    /**
     * <p>
     * This method will post run the given command in the Camera Worker Thread.
     * The event parameter is optional and can be <b>NULL</b>
     * <p>
     * If it not NULL, the event will be set as pending inside the queue and later
     * the task will be executed. See: {@link CameraController#pendingActions}
     * until the job is done.<br>
     * Any duplicated execution will be stopped. You can override
     * this behavior with a flag set to true.
     * <p>
     *
     * @param command           the command to run
     * @param event             the event
     * @param skipMatchingCheck set to true if you do not want to verify the pending list.
     *                          default: false
     * @param executeInCaller   set to true to run the command directly when already on the camera worker thread
     * @return Future which is done when the (already running) task is done.
     */
    private Future<?> submitInternal(final Runnable command, final CameraEvent.EventType event, boolean skipMatchingCheck, boolean executeInCaller) {
        // Requests without an event bypass pendingActions, so they are never merged with
        // duplicates. They return null when the background thread is stopped.
        if (event == null) {
            synchronized (threadLock) {
                return cameraExecutor != null ? cameraExecutor.submit(command) : null;
            }

        }
        // The duplicate check only looks at the head of the queue, which is the action now running
        // or about to run. A matching request is merged into that action's Future and nothing new
        // is queued.
        if (!skipMatchingCheck) {
            synchronized (pendingActions) {
                if (pendingActions.size() >= 1) {
                    PendingAction pendingAction = pendingActions.get(0);
                    if (pendingAction.action.equals(event)) {
                        TagLogger.info("Already executing %s", event);
                        return pendingAction.future;
                    }
                }
            }
        }
        Runnable task;
        synchronized (threadLock) {
            // After a release has stopped the background thread, typed requests are dropped and
            // return null until openCameraAsync starts the thread again.
            if (cameraExecutor == null) {
                return null;
            }
            task = new Runnable() {
                @Override
                public void run() {
                    // The head entry is removed only after the command returns. This relies on the
                    // single worker running tasks in the order their entries were added.
                    command.run();
                    synchronized (pendingActions) {
                        if (pendingActions.size() > 0) {
                            pendingActions.remove(0);
                        } else {
                            TagLogger.warn("Executing actions is in a bad state");
                        }
                    }
                }
            };
            // The entry is added before submitting, so its future stays null until submit returns.
            // getOpenCameraFuture can therefore return null for a request that is already queued.
            PendingAction pendingAction = new PendingAction(event);
            synchronized (pendingActions) {
                pendingActions.add(pendingAction);
            }
            // The worker thread is recognised by its name "CameraWorkerThread" from
            // startBackgroundThread. Renaming that thread silently turns every inline call made
            // from the worker into a queued one.
            if (!executeInCaller || !Thread.currentThread().getName().equals("CameraWorkerThread")) {
                pendingAction.future = cameraExecutor.submit(task);
                return pendingAction.future;
            }
        }
        TagLogger.debug("Run %s immediately, is camera thread", event);
        // Running inline keeps a request made from inside a running worker task in order with that
        // task. Queuing it would push it behind everything already waiting. The caller gets null
        // instead of a Future in this case.
        task.run();
        return null;
    }

    /**
     * @return the current facing type of the camera
     */
    public CameraFacing getCameraFacing() {
        return state.getCameraType();
    }

    /**
     * Switches the current camera
     *
     * @param cameraFacing the new facing type of the camera
     * @param preview      the preview view to use for the switched camera
     */
    public Future<?> switchCamera(final CameraFacing cameraFacing, final AutoFitTextureView preview) {
        // Without a running background thread, the facing is only recorded and is used by the next
        // openCamera().
        if (cameraExecutor == null) {
            state.setCameraType(cameraFacing);
            return null;
        }
        return submitWithType(new Runnable() {

            @Override
            public void run() {
                switchCameraInternal(cameraFacing, preview);
            }
        }, null);
    }

    private void switchCameraInternal(CameraFacing cameraFacing, AutoFitTextureView preview) {
        synchronized (sessionLock) {
            CameraFacing currentCameraType = state.getCameraType();
            if (currentCameraType.equals(cameraFacing)) {
                return;
            }
            if (!isCameraClosed()) {
                state.setCameraType(cameraFacing);
                return;
            }
            // The cached view is captured before releaseInternal, which clears it while stopping
            // the preview.
            if (preview == null) {
                preview = state.getCachedTextureView();
            }
            releaseInternal(STOP_PREVIEW_IMMEDIATELY);
            openCameraInternal(cameraFacing);
            if (preview != null) {
                startPreviewInternal(preview);
            }
        }
    }

    public Future<?> cancelAutoFocus() {
        return submitInternal(new Runnable() {
            @Override
            public void run() {
                cancelAutoFocusInternal();
            }
        }, CameraEvent.EventType.CAMERA_CANCEL_AUTO_FOCUS, true, true);
    }

    /**
     * Starts a picture capturing
     *
     * @param shutterCallback        callback used to call the ui
     * @param cameraCaptureCallback  the callback on capturing completed
     * @param triggerAutofocusBefore set to true if you want to trigger a auto focus before taking a picture
     */
    private void takePictureInternal(ShutterCallback shutterCallback, final PictureCallback cameraCaptureCallback, boolean triggerAutofocusBefore) {
        synchronized (sessionLock) {
            long start = System.nanoTime();
            boolean disabledFilming = false;

            if (triggerAutofocusBefore) {
                boolean isFocused = getFocusManager().getFocusState().isFocused();
                boolean wouldFocus = getCameraSettings().isAutoFocusSupported();
                TagLogger.debug("Take picture with auto focus, is focused %b, focus manual supported %b", isFocused, wouldFocus);
                if (!isFocused && wouldFocus) {
                    // The focus run times out after 2500 ms (AUTO_FOCUS_TIMEOUT), and the latch waits at most 3 s.
                    // The worker is therefore never blocked for much longer than 3 s, and an
                    // interrupt simply proceeds to the shot.
                    final CountDownLatch latch = new CountDownLatch(1);
                    getFocusManager().newRequest().setCallback(new FocusCallback() {
                        @Override
                        public void onFocus(boolean success, boolean canceled) {
                            TagLogger.debug("Take picture with auto focus, auto focus success %b, canceled %b", success, canceled);
                            latch.countDown();
                        }
                    }).start();
                    try {
                        latch.await(3, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        TagLogger.error(e);
                    }
                }
            }
            // Frame callbacks are detached for the capture and reattached afterwards, even when
            // the capture fails.
            if (state.hasFrameCallbacks()) {
                removeFrameCallbackInternal(null, true);
            }
            // The torch mode is restored after the shot only if it was switched here.
            if (needsFlashWorkaround && getCameraSettings().getFlashMode() == CameraSettings.FlashMode.TORCH) {
                // these devices can't capture with the torch on, switch to the flash for the shot
                getCameraSettings().edit().setFlashMode(CameraSettings.FlashMode.ALWAYS_FLASH).applyAsync();
                disabledFilming = true;
            }
            try {
                cameraProxy.startPreview(shutterCallback, cameraCaptureCallback, triggerAutofocusBefore);
                notifyListeners(new CameraEvent(CameraEvent.EventType.CAMERA_TAKE_PICTURE), start);
            } catch (Exception ex) {
                notifyListeners(new CameraEvent(new CameraException(CameraEvent.EventType.CAMERA_TAKE_PICTURE, ex)), start);
            }
            //  Restore frame callbacks
            if (state.hasFrameCallbacks()) {
                addFrameCallbackInternal(null, true);
            }
            if (disabledFilming) {
                getCameraSettings().edit().setFlashMode(CameraSettings.FlashMode.TORCH).applyAsync();
            }

        }
    }

    // handler message ids
    private static final int RELEASE_CAMERA = 100;
    /**
     * The message ids must stay distinct because the handler callback dispatches on them.
     */
    private static final int APPLY_SETTINGS = 101;
    private static final int AUTO_FOCUS_TIMEOUT = 102;
    private static final int SCHEDULE_FOCUS_RESET = 103;

    public interface FocusCallback {
        /**
         * Called when a attempt to focus is complete
         *
         * @param focused  true if the camera could focus, otherwise false
         * @param canceled true if the focus attempt was canceled
         */
        void onFocus(boolean focused, boolean canceled);
    }

    /**
     * The state field is initialised before this body runs, so createInitialProxy can already mark
     * a legacy device on it.
     */
    private CameraController() {
        attachProxy(createInitialProxy(appContext));
        // This is an exact model match via equals, unlike the substring match used for the legacy
        // model list.
        needsFlashWorkaround = flashWorkaroundModels.contains(Build.MODEL);
        autoFocusManager = new FocusManager(this);
    }
}
