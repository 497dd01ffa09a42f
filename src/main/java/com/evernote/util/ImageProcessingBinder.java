package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import logging2.TagLogger;

/**
 * Binds to and unbinds from the image-processing service, which runs in its own process.
 */
public final class ImageProcessingBinder {
    protected static final TagLogger LOG = TagLogger.forTag(ImageProcessingBinder.class.getSimpleName());

    private static final String SERVICE_CLASS = "com.evernote.android.multishotcamera.ImageProcessingService";

    private ImageProcessingBinder() {
    }

    /**
     * Binds to the service and waits (up to the connection's timeout) for it to connect. Returns null
     * when the service cannot be bound; the caller unbinds a returned connection when done.
     */
    public static ImageProcessingServiceConnection bindImageProcessingService(Context ctx) throws InterruptedException {
        ImageProcessingServiceConnection connection = new ImageProcessingServiceConnection();
        Intent intent = new Intent().setClassName(ctx, SERVICE_CLASS);
        if (!ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            LOG.error("bindImageProcessingService(): could not bind the service");
            return null;
        }
        try {
            connection.awaitConnection();
        } catch (InterruptedException e) {
            unbindImageProcessingService(ctx, connection);
            throw e;
        }
        return connection;
    }

    public static void unbindImageProcessingService(Context ctx, ImageProcessingServiceConnection connection) {
        try {
            ctx.unbindService(connection);
        } catch (IllegalArgumentException e) {
            LOG.error("unbindImageProcessingService(): service was not bound", e);
        }
    }
}
