/*
 * Contract for a placed signature node in the DOM: its on-screen and pdf corner points and the
 * outline path built from them, its rotation and page index, the sign and origin bitmaps, match
 * settings such as similarity and sample colour, and the matrices that relate bitmap, pdf and view
 * coordinates. DaltetroDomSignImpl keeps all of this as mutable state returned by reference. The
 * renderers and TranslateExistingSignView read and update that state through these accessors.
 */
package com.evernote.skitchkit.signs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomNode;

public interface DaltetroDomSign extends DaltetroDomNode {
    /**
     * Type tag returned by getType and set by the DaltetroDomSignImpl constructor.
     */
    public static final String TYPE = "Sign";

    public boolean isActive();
    public Matrix getModelToViewMatrix();
    public void setModelToViewMatrix(Matrix matrix);
    /**
     * In DaltetroDomSignImpl the returned array is the live eight-float corner list, which
     * TranslateExistingSignView maps in place.
     */
    public float[] getPoints();
    public float[] getPdfPoints();
    public PointF getLTPointF();
    public PointF getLBPointF();
    public PointF getRTPointF();
    public PointF getRBPointF();
    public Path getPointPath();
    public void setActive(boolean isActive);
    public void resetPoints();
    public void resetPointPath();
    public Matrix getBitmapToDisplayMatrix();
    public RectF getLocationRectF();
    public RectF getBitmapRectF();
    public Matrix getOriginBitmapToPdfMatrix();
    public float getCenterX();
    public float getCenterY();
    public float getRotate();
    /**
     * In DaltetroDomSignImpl this adds to the stored angle instead of replacing it.
     */
    public void setRotate(float degree);
    public int getCurPage();
    public void setCurPage(int curPage);
    public Bitmap getSignBitmap();
    public void setSignBitmap(Bitmap b);
    public Bitmap getOriginBitmap();
    public void setOriginBitmap(Bitmap b);
    public float getSimilarity();
    public void setSimilarity(float similarity);
    public String getSampleColor();
    public void setSampleColor(String color);
    public String getSignPath();
    public void setSignPath(String path);
}
