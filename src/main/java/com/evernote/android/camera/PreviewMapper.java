/*
 * Converts between camera preview coordinates and preview view coordinates for the back camera's
 * orientation. One shared instance listens for preview starts and caches the view size and preview
 * size, which toPreviewMatrix and toSensorMatrix both need and without which they return false.
 * toPreviewMatrix rotates, scales and then applies CameraUtils.getTransform, while toSensorMatrix
 * undoes the same steps in reverse order. mapBounds uses the preview matrix to move a quad's
 * corners into view space.
 */
package com.evernote.android.camera;

import android.graphics.Matrix;

import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.pagecam.PageCamQuad;

import logging2.TagLogger;

/**
 * Maps coordinates between camera frames and the preview view.
 */
public final class PreviewMapper {

    private static final PreviewMapper INSTANCE = new PreviewMapper();

    private final CameraController camera;
    private final Matrix matrix;
    /**
     * Shared scratch array returned by getScale and overwritten on each call.
     */
    private final float[] scale;
    /**
     * Scratch corner buffer for mapBounds, as x and y pairs in top left, top right, bottom right,
     * bottom left order.
     */
    private final float[] points;
    private SizeSupport previewSize;
    private int viewWidth;
    private int viewHeight;

    private PreviewMapper() {
        this.camera = CameraController.getInstance();
        this.matrix = new Matrix();
        this.scale = new float[2];
        this.points = new float[8];

        camera.addListener(new CameraListener.CameraListenerAdapter() {
            @Override
            public void onCameraPreviewStarted() {
                refreshPreviewSize();
            }
        });

        // Covers a preview that was already running when the instance was created.
        refreshPreviewSize();
    }

    private float[] getScale(int orientation) {
        boolean rotated = false;
        switch (orientation) {
            case 90:
            case 270:
                rotated = true;
                break;
        }

        // At 90 or 270 the preview's width and height swap relative to the view. For example, a
        // 1920x1080 preview at 90 in a 1080x1920 view gives width 1080 and height 1920, so both
        // scale factors are 1.
        int width = rotated ? previewSize.getHeight() : previewSize.getWidth();
        int height = rotated ? previewSize.getWidth() : previewSize.getHeight();

        scale[0] = viewWidth / (float) width;
        scale[1] = viewHeight / (float) height;

        return scale;
    }

    public static PreviewMapper getInstance() {
        return INSTANCE;
    }

    void refreshPreviewSize() {
        // While the preview is stopped the last values are kept, so previewSize stays null until a
        // preview has started once.
        if (camera.isPreviewStarted()) {
            viewWidth = camera.getPreviewView().getWidth();
            viewHeight = camera.getPreviewView().getHeight();
            previewSize = camera.getPreviewSize();
        }
    }

    /**
     * Post-concatenates onto the given matrix, so a caller wanting only this mapping passes a
     * reset matrix.
     */
    public boolean toPreviewMatrix(Matrix matrix) {
        if (previewSize == null) {
            TagLogger.warn("Camera not started");
            return false;
        }

        int orientation = CameraUtils.getBackOrientation();
        switch (orientation) {
            case 90:
                // Rotating 90 about the origin sends x to minus y, leaving x between minus height
                // and zero, and the translate moves it back to zero through height; 270 does the
                // same along y with the width.
                matrix.postRotate(orientation);
                matrix.postTranslate(previewSize.getHeight(), 0);
                break;
            case 180:
                // A flip about the center is the same as a 180 degree rotation in place.
                matrix.postScale(-1, -1, previewSize.getWidth() / 2, previewSize.getHeight() / 2);
                break;
            case 270:
                matrix.postRotate(orientation);
                matrix.postTranslate(0, previewSize.getWidth());
                break;
        }

        float[] scale = getScale(orientation);
        matrix.postScale(scale[0], scale[1]);

        CameraUtils.getTransform(viewWidth, viewHeight, previewSize, matrix);
        return true;
    }

    public boolean toSensorMatrix(Matrix matrix) {
        if (previewSize == null) {
            TagLogger.warn("Camera not started");
            return false;
        }

        // Each step of toPreviewMatrix is undone in reverse order: inverse view transform, inverse
        // scale, then inverse rotation, where translate by minus height and rotate 270 undo rotate
        // 90 and translate by height.
        CameraUtils.getInverseTransform(viewWidth, viewHeight, previewSize, matrix);

        int orientation = CameraUtils.getBackOrientation();
        float[] scale = getScale(orientation);
        matrix.postScale(1 / scale[0], 1 / scale[1]);

        switch (orientation) {
            case 90:
                matrix.postTranslate(-previewSize.getHeight(), 0);
                matrix.postRotate(270);
                break;
            case 180:
                matrix.postScale(-1, -1, previewSize.getWidth() / 2, previewSize.getHeight() / 2);
                break;
            case 270:
                matrix.postTranslate(0, -previewSize.getWidth());
                matrix.postRotate(90);
                break;
        }

        return true;
    }

    /**
     * Maps the corners of the given {@link PageCamQuad} with the preview matrix and writes them back.
     *
     * @param quad The quad to map.
     * @return True if successful, otherwise false.
     */
    public synchronized boolean mapBounds(PageCamQuad quad) {
        // The shared matrix is reset because toPreviewMatrix appends to it, and synchronized
        // guards both it and points.
        matrix.reset();
        if (!toPreviewMatrix(matrix)) {
            return false;
        }

        points[0] = quad.getTopLeftX();
        points[1] = quad.getTopLeftY();
        points[2] = quad.getTopRightX();
        points[3] = quad.getTopRightY();
        points[4] = quad.getBottomRightX();
        points[5] = quad.getBottomRightY();
        points[6] = quad.getBottomLeftX();
        points[7] = quad.getBottomLeftY();

        matrix.mapPoints(points);

        // Rotation changes which mapped corner ends up top left, and each 90 degrees moves the
        // corner order by one point, which is two floats. For example, 90 gives shift 6, so the
        // bottom left corner becomes the new top left. 270 gives shift 2, and larger indices wrap
        // around through the modulo.
        int shift = (360 - CameraUtils.getBackOrientation()) / 90 * 2;
        // The cast truncates each mapped coordinate toward zero.
        quad.setTopLeftX((int) points[(shift + 0) % points.length]);
        quad.setTopLeftY((int) points[(shift + 1) % points.length]);
        quad.setTopRightX((int) points[(shift + 2) % points.length]);
        quad.setTopRightY((int) points[(shift + 3) % points.length]);
        quad.setBottomRightX((int) points[(shift + 4) % points.length]);
        quad.setBottomRightY((int) points[(shift + 5) % points.length]);
        quad.setBottomLeftX((int) points[(shift + 6) % points.length]);
        quad.setBottomLeftY((int) points[(shift + 7) % points.length]);

        return true;
    }
}
