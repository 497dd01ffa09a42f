/*
 * Tests whether a detected quad lies inside the preview bounds, only for CERTIFICATING scans with
 * bounds given. A copy is mapped through PreviewMapper so the caller's quad is left unchanged, and
 * containment is tested only when the mapped width exceeds half the bounds width; otherwise the
 * area counts as valid.
 */
package com.evernote.android.multishotcamera.analyze;

import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evernote.android.camera.PreviewMapper;
import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.ScanFileType;
import com.evernote.android.pagecam.PageCamQuad;

public class QuadUtil {
    private static final String TAG = "QuadUtil";

    public static boolean checkAreaValid(PageCamQuad quad, @Nullable Rect previewBounds) {
        boolean areaValid = true;
        if (PreviewInfo.INSTANCE.getScanFileType() == ScanFileType.CERTIFICATING && previewBounds != null) {
            PageCamQuad newQuad = quad.obtain(quad.getConfLevel(), quad.getType(),
                    quad.getTopLeftX(), quad.getTopLeftY(),
                    quad.getTopRightX(), quad.getTopRightY(),
                    quad.getBottomLeftX(), quad.getBottomLeftY(),
                    quad.getBottomRightX(), quad.getBottomRightY());
            PreviewMapper.getInstance().mapBounds(newQuad);
            // Example: bounds 1000 wide; a 400-wide mapped quad passes untested, a 600-wide one
            // must fit inside.
            if (newQuad.getWidth() > previewBounds.width() / 2) {
                Rect quadRect = new Rect(newQuad.getMinX(), newQuad.getMinY(), newQuad.getMaxX(), newQuad.getMaxY());
                Log.i(TAG, "previewBounds = " + previewBounds + ", quadRect = " + quadRect);
                areaValid = previewBounds.contains(quadRect);
                Log.i(TAG, "checkAreaValid areaValid = " + areaValid);
            }
            newQuad.recycle();
        }
        return areaValid;
    }
}
