package com.evernote.skitchkit.models;

import android.graphics.Bitmap;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import daltetro.transform.FitMatrix;

/**
 * This class represents bitmaps placed on a layer's canvas.
 *
 */
public interface DaltetroDomBitmap extends DaltetroDomNode {
    /**
     * The mode by which a bitmap is placed in its frame
     */
    public enum ContentMode { TOP_LEFT, ASPECT_FIT, ASPECT_FILL, SCALE_TO_FILL }

    /**
     * Accepts a DaltetroDomVisitor
     * @param visitor The visitor
     */
    void acceptVisitor(DaltetroDomVisitor visitor);

    /**
     *  @return the decoded representation of this bitmap
     */
    Bitmap getBitmap();

    /**
     * @return the mode by which this bitmap is placed on its layer.
     */
    ContentMode getContentMode();

    /**
     * @return the crop rect that describes the original crop points
     */
    DaltetroDomRect getCropRect();

    /**
     * @return the frame rectangle that describes the place of the bitmap on its layer
     */
    DaltetroDomRect getFrame();

    /**
     * @return the transform needed to transform points in the frame's coordinate space
     *         into the bitmap's coordinate space
     */
    FitMatrix getFrameToBitmapMatrix();

    /**
     * @return the uri of this bitmap
     */
    String getUri();

    /**
     * @return true if the bitmap needs to be rewritten
     */
    boolean isNeedingRewriting();

    /**
     * Sets the data represented by this instance
     * @param bitmap The decoded data
     */
    void setBitmap(Bitmap bitmap);

    /**
     * Set the content mode
     * @param contentMode the new content mode
     */
    void setContentMode(ContentMode contentMode);

    /**
     * Sets the crop rect of this bitmap
     * @param cropRect the crop rect
     */
    void setCropRect(DaltetroDomRect cropRect);

    /**
     * Sets the frame rectangle of this bitmap
     * @param frame the frame rectangle
     */
    void setFrame(DaltetroDomRect frame);

    /**
     * Sets a flag indicating that this bitmap needed rewriting
     * @param needsRewriting True if the bitmap needed rewriting
     */
    void setNeedingRewriting(boolean needsRewriting);

    /**
     * Sets the uri of this bitmap
     * @param uri
     */
    void setUri(String uri);
}
