/*
 * Binds an image processing service and lets worker code wait for it before saving photos through
 * it. The system calls onServiceConnected, which stores the service proxy and wakes any thread
 * blocked in awaitConnection. Callers are expected to bind, then call awaitConnection, then call
 * savePhoto.
 */
package com.evernote.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evernote.android.multishotcamera.IImageProcessingService;
import logging2.TagLogger;

public class ImageProcessingServiceConnection implements ServiceConnection {
    protected static final TagLogger LOG = TagLogger.forTag(ImageProcessingServiceConnection.class.getSimpleName());
    private final Object connectionLock = new Object();
    /**
     * volatile so the unlocked check in awaitConnection sees a value set on another thread.
     */
    private volatile boolean connected;
    private IImageProcessingService imageService;

    /**
     * The field is read once into a local, so a concurrent change cannot swap the service
     * mid-call. Returns false when no service has been set or the remote call fails.
     */
    public boolean savePhoto(String srcUri, String destPath, int orientation) {
        IImageProcessingService service = this.imageService;
        if (service == null) {
            return false;
        }
        try {
            return service.savePhotoNative(srcUri, destPath, orientation, false, false);
        } catch (RemoteException e) {
            LOG.error("Error calling method on ImageProcessingService", e);
            SystemUtils.reportException(e);
            return false;
        }
    }

    // Blocks for up to 10 seconds until the service is connected
    public void awaitConnection() throws InterruptedException {
        // A timeout ends the single wait without any connection, so savePhoto can still return
        // false afterwards.
        if (!this.connected) {
            synchronized (this.connectionLock) {
                if (!this.connected) {
                    this.connectionLock.wait(10000);
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The proxy is stored before waiters are woken, so a woken caller finds it set.
        this.imageService = IImageProcessingService.Stub.asInterface(iBinder);
        synchronized (this.connectionLock) {
            this.connectionLock.notifyAll();
            this.connected = true;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared here.
        this.connected = false;
    }
}
