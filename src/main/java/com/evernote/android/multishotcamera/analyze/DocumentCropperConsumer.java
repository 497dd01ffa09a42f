/*
 * Keeps the latest RGBA frame from onNewImage and, when the callback asks for a preview, crops
 * that frame to the detected quad's bounding box, warps the quad to fill the box, rotates by the
 * back camera orientation and passes the bitmap with the quad to onDocumentComputed. The crop
 * works from the most recent frame stored by onNewImage, and any exception while building the
 * bitmap yields null.
 */
package com.evernote.android.multishotcamera.analyze;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.evernote.android.camera.CameraUtils;
import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.PageCamQuad;

import java.nio.ByteBuffer;

public class DocumentCropperConsumer extends PageCamFrameCallback.QuadConsumer {

    public interface Callback {

        boolean computeDocumentPreview();

        void onDocumentComputed(@Nullable Bitmap bitmap, @Nullable PageCamQuad quad);
    }

    private final Callback mCallback;

    private byte[] mRgba;
    private int mWidth;
    private int mHeight;

    public DocumentCropperConsumer(Callback callback) {
        mCallback = callback;
    }

    private Bitmap getDocumentPreview(PageCamQuad quad) {
        try {
            // mRgba is copied straight into an ARGB_8888 bitmap, so it must hold width × height ×
            // 4 bytes.
            Bitmap fullSizeBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            ByteBuffer buffer = ByteBuffer.wrap(mRgba);
            fullSizeBitmap.copyPixelsFromBuffer(buffer);

            int minX = quad.getMinX();
            int minY = quad.getMinY();
            int maxX = quad.getMaxX();
            int maxY = quad.getMaxY();

            fullSizeBitmap = Bitmap.createBitmap(fullSizeBitmap, minX, minY, maxX - minX, maxY - minY);

            Bitmap fullSizeDocCropBitmap = Bitmap.createBitmap(fullSizeBitmap.getWidth(), fullSizeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(fullSizeDocCropBitmap);
            // A 1×1 mesh has four vertices in the order top-left, top-right, bottom-left,
            // bottom-right. Each bitmap corner is pushed past the box edge by the gap between the
            // quad corner and the box corner. Example: box x 100..300 with the top-left quad
            // corner at x 120 gives vertex -20, pulling that corner to the left edge.
            float[] verts = {
                                       (quad.getTopLeftX() - minX) * -1,
                                       (quad.getTopLeftY() - minY) * -1,
                    maxX - quad.getTopRightX() - minX + maxX,
                                 (quad.getTopRightY() - minY) * -1,

                                    (quad.getBottomLeftX() - minX) * -1,
                    maxY - quad.getBottomLeftY() - minY + maxY,
                          maxX + (maxX - quad.getBottomRightX() - minX),
                          maxY + (maxY - quad.getBottomRightY() - minY)
            };
            canvas.drawBitmapMesh(fullSizeBitmap, 1, 1, verts, 0, null, 0, null);
            // Detaches the canvas so it no longer draws into the result bitmap.
            canvas.setBitmap(null);
            int rotation = CameraUtils.getBackOrientation();
            if (rotation == 0) {
                return fullSizeDocCropBitmap;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Only non-zero orientations pay for this extra filtered copy.
            fullSizeDocCropBitmap = Bitmap.createBitmap(fullSizeDocCropBitmap, 0, 0, fullSizeDocCropBitmap.getWidth(), fullSizeDocCropBitmap.getHeight(), matrix, true);
            return fullSizeDocCropBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onNewImage(byte[] rgba, int width, int height) {
        // Keeps the array reference and dimensions for the next preview request.
        mRgba = rgba;
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected void onNewQuad(PageCamQuad quad, int flags, AutoCaptureState autoCaptureState, boolean rectangular) {
        // Skips the bitmap work unless the callback currently wants a preview.
        if (!mCallback.computeDocumentPreview()) {
            return;
        }

        Bitmap doc = getDocumentPreview(quad);
        mCallback.onDocumentComputed(doc, quad);
    }
}
