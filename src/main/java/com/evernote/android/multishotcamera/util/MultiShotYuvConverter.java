/*
 * Extends FormatConverter with a grayscale conversion that reuses the inherited mGrayscaleBuffer
 * across calls and has YuvConverter fill it.
 */
package com.evernote.android.multishotcamera.util;

import android.content.Context;

import com.evernote.android.camera.format.FormatConverter;

import yuv.YuvConverter;

public class MultiShotYuvConverter extends FormatConverter {

    public MultiShotYuvConverter(final Context context) {
        super(context);
    }

    public byte[] convertYuvToGrayscaleFast(final byte[] yuvBuffer, final int previewWidth, final int previewHeight) {
        return convertYuvToGrayscaleFast(yuvBuffer, previewWidth, previewHeight, 1);
    }

    /**
     * Allocates width × height × 4 bytes, divided by the square of samplingBuffer. At 640×480 and
     * sampling 1 that is 1,228,800 bytes. The same array is returned on later calls, so its
     * contents are overwritten by the next conversion.
     */
    public byte[] convertYuvToGrayscaleFast(final byte[] yuvBuffer, final int previewWidth, final int previewHeight, final int samplingBuffer) {

        final int previewSize = previewWidth * previewHeight * 4;
        if ((mGrayscaleBuffer == null) || (mGrayscaleBuffer.length != previewSize)) {
            mGrayscaleBuffer = new byte[previewSize / (samplingBuffer * samplingBuffer)];
        }
        YuvConverter.INSTANCE.convertToGrayscale(yuvBuffer, previewWidth, previewHeight, samplingBuffer, mGrayscaleBuffer);
        return mGrayscaleBuffer;
    }
}
