/*
 * Rotates every document element 90 degrees to the left by passing -90 to
 * RotateAllElementsTraverser. It supplies the bitmap step that the base leaves abstract, redrawing
 * the pixels and mapping the frame. Signs are left unchanged.
 */
package com.evernote.skitchkit.models.traversal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.signs.DaltetroDomSign;

import bitmaputil.BitmapUtils;

public class RotateAllElementsLeftTraverser extends RotateAllElementsTraverser
{

    /**
     * Public constructor.
     */
    public RotateAllElementsLeftTraverser() {
        super(-90);
    }

    @Override
    public void execute(DaltetroDomBitmap element) {
        Bitmap bitmap = element.getBitmap();

        if( bitmap == null )
        {
            return;
        }

        // draw the bitmap rotated into a new one with swapped width and height
        Bitmap finalImage = BitmapUtils.allocateBitmap("RotateAllElementsLeftTraverser", bitmap.getHeight(), bitmap.getWidth(), bitmap.getConfig());
        Canvas canvas = new Canvas(finalImage);
        Matrix matrix = new Matrix();
        matrix.postRotate(mDegrees);
        // Rotating by -90 sends (x, y) to (y, -x), placing the image at negative y, so shifting
        // down by the old width brings it into the new bitmap; for a 200x100 source, (200, 0) goes
        // to (0, -200), then (0, 0).
        matrix.postTranslate(0, bitmap.getWidth());
        canvas.drawBitmap(bitmap, matrix, new Paint());
        element.setBitmap(finalImage);
        // The element now holds a new bitmap, so it is flagged for rewriting.
        element.setNeedingRewriting(true);
        DaltetroDomRect rect = element.getFrame();
        // The frame and crop rect are rotated with the same shared matrix used for the other
        // elements, keeping them aligned.
        mMatrix.mapRect2(rect);
        if( element.getCropRect() != null )
        {
        	mMatrix.mapRect2(element.getCropRect());
        }
        // The source is recycled only after it has been drawn and replaced.
        bitmap.recycle();
    }

    @Override
    public void execute(DaltetroDomSign sign) {
    	// do nothing
    }
    
}
