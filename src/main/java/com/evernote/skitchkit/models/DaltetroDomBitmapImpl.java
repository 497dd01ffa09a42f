package com.evernote.skitchkit.models;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import java.util.UUID;

import daltetro.style.ColorPreset;

import daltetro.transform.FitMatrix;

/**
 * This class represents bitmaps placed on a layer's canvas.
 *
 */
public class DaltetroDomBitmapImpl extends DaltetroDomNodeImpl implements DaltetroDomBitmap {

    private DaltetroDomRect frame;
    private ContentMode contentMode;
    private DaltetroDomRect cropRect;
    private String uri;

    /**
     * URI scheme of the bitmap URIs built from an id
     */
    public static final String URI_SCHEME = "daltetro+uuid";

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public ColorPreset getColor() {
        // Bitmaps carry no color preset, so callers get null.
        return null;
    }


    public DaltetroDomBitmapImpl() {
        type = "Bitmap";
    }

    /**
     * Accepts a DaltetroDomVisitor
     * @param visitor The visitor
     */
    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        visitor.execute(this);
    }

    /**
     * Transient: Java serialization skips the decoded pixels, so they must be set again after a
     * document is read back.
     */
    transient private Bitmap bitmap;
    /**
     *  @return the decoded representation of this bitmap
     */
    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }
    /**
     * @return the mode by which this bitmap is placed on its layer.
     */
    @Override
    public ContentMode getContentMode() {
        return contentMode;
    }

    /**
     * @return the crop rect that describes the original crop points
     */
    @Override
    public DaltetroDomRect getCropRect() {
        return cropRect;
    }

    /**
     * @return the frame rectangle that describes the place of the bitmap on its layer
     */
    @Override
    public DaltetroDomRect getFrame() {
        return frame;
    }
    /**
     * @return the transform needed to transform points in the frame's coordinate space
     *         into the bitmap's coordinate space
     */
    @Override
    public FitMatrix getFrameToBitmapMatrix() {
        FitMatrix matrix = new FitMatrix();
        // Without a decoded bitmap the identity matrix is returned.
        if (bitmap == null) {
            return matrix;
        }

        // Translate before scaling so the frame origin maps to bitmap pixel (0,0). Example: a
        // frame at (10,20) sized 100x50 over a 200x100 bitmap maps (60,45) to (100,50). The frame
        // must be set.
        matrix.postTranslate(-getFrame().getX(), -getFrame().getY());

        // Scale to the frame width, which may be different from the bitmap width
        matrix.postScale(bitmap.getWidth()/getFrame().getWidth(),
                         bitmap.getHeight()/getFrame().getHeight());
        return matrix;
    }


    /**
     * @return the uri of this bitmap
     */
    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public boolean isNeedingRewriting() {
        return mNeedsRewriting;
    }
    /**
     * Transient, so it reads back as false after deserialization.
     */
    transient private boolean mNeedsRewriting;

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void setContentMode(ContentMode contentMode) {
        this.contentMode = contentMode;
    }

    @Override
    public void setCropRect(DaltetroDomRect cropRect) {
        this.cropRect = cropRect;
    }

    @Override
    public void setFrame(DaltetroDomRect domRect) {
        this.frame = domRect;
    }

    @Override
    public void setNeedingRewriting(boolean needsRewriting) {
        this.mNeedsRewriting = needsRewriting;
    }

    @Override
    public void setUri(String uri) {
        this.uri = uri;
    }


    /**
     * Creates a bitmap whose uri uses the daltetro+uuid scheme and the given id as path
     * @param id the file id to be attached to the URI emitted from getUri
     */
    public DaltetroDomBitmapImpl(UUID id) {
        this(); // initialize defaults
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder = uriBuilder.scheme(URI_SCHEME);
        // The empty authority keeps the id in the path part of the URI rather than in the
        // authority.
        uriBuilder = uriBuilder.authority("");
        uriBuilder = uriBuilder.appendPath(id.toString());
        uri = uriBuilder.build().toString();
    }

    public DaltetroDomBitmapImpl(UUID id, Bitmap bitmap) {
        this(id);
        this.bitmap = bitmap;
        // Set a frame
        DaltetroDomRect frame = new DaltetroDomRect();
        // The bitmap must be non-null. The frame starts at the origin with the bitmap's pixel
        // size, so the frame-to-bitmap scale starts at 1.
        frame.setHeight(bitmap.getHeight());
        frame.setWidth(bitmap.getWidth());
        frame.setX(0f);
        frame.setY(0f);
        this.frame = frame;
    }

    public DaltetroDomBitmapImpl(Bitmap bitmap) {
        // Each call draws a new random id, so every bitmap built this way gets its own uri.
        this(UUID.randomUUID(), bitmap);
    }
}
