// Stands for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (not served). The host has no camera: the
// phone stands in with a back camera, which has a flash unit, and a front one, which has none; binding gives the
// selected one, whose zoom and torch are done at once, and the ImageCapture bound takes the camera's picture.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {
    }

    /** A future that is already done. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return INSTANCE;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return INSTANCE;
            }
        };
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        final boolean front = Integer.valueOf(CameraSelector.LENS_FACING_FRONT).equals(cameraSelector.getLensFacing());
        return new Camera() {
            @Override
            public CameraControl getCameraControl() {
                return new CameraControl() {
                    @Override
                    public ListenableFuture<Void> enableTorch(boolean torch) {
                        return Futures.immediateVoidFuture();
                    }

                    @Override
                    public ListenableFuture<Void> setZoomRatio(float ratio) {
                        return Futures.immediateVoidFuture();
                    }
                };
            }

            @Override
            public CameraInfo getCameraInfo() {
                return new CameraInfo() {
                    @Override
                    public boolean hasFlashUnit() {
                        return !front;
                    }
                };
            }
        };
    }

    public void unbindAll() {
    }
}
