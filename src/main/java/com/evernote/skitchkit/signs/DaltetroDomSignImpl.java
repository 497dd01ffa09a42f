/*
 * Holds one placed signature as a leaf DOM node: its display and pdf corner points, rotation,
 * page, bitmaps, and the matrices that connect bitmap, pdf and view coordinates. resetPoints fills
 * the points array from the sign bitmap's size, callers then map it to display space, and
 * resetPointPath rebuilds the outline afterwards. setModelToViewMatrix stores the view matrix and
 * derives the bitmap-to-pdf matrix from the pdf points and rotation, so those and the origin
 * bitmap must be set first. The child, extension, colour and transform accessors return null or do
 * nothing.
 */
package com.evernote.skitchkit.signs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroAffineTransform;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import daltetro.style.ColorPreset;

public class DaltetroDomSignImpl extends DaltetroDomNodeImpl implements DaltetroDomSign {

    // location: The rect points for the sign image
    private final transient RectF mLocation = new RectF();
    // mSignBitmap : The sign bitmap
    private transient Bitmap mSignBitmap;
    // mOriginBitmap : The origin bitmap
    private transient Bitmap mOriginBitmap;
    // The similarity
    private float mSimilarity = .80f;
    // The sample color
    private String mSampleColor = "#000000";
    // The display path of mPoints, for drawing display on Canvas
    private final transient Path mPointPath = new Path();
    // Path of the source bitmap, used for loading mOriginBitmap from disk
    private String mSignPath;
    // Current page in pdf
    private int mCurPage = 0;
    // The signature matrix model to view
    private final transient Matrix mModelToViewMatrix = new Matrix();
    // Matrix which maps mOriginBitmap coordinates to pdf coordinates
    private final transient Matrix mOriginBitmapToPdfMatrix = new Matrix();
    // Rotate angle of mSignBitmap
    private float mRotate = 0;

    /**
     * TranslateExistingSignView writes this field directly on itself in onSingleTapUp; isActive()
     * reads it back.
     */
    public boolean isActive;

    /**
     * TranslateExistingSignView seeds this as origin-bitmap-to-pdf followed by model-to-view, then
     * post-applies gesture scales and translations; VectorSignRenderer draws the sign bitmap with
     * it while editing.
     */
    public transient Matrix mBitmapToDisplay = new Matrix();

    public transient RectF mBitmapRectF = new RectF();
    // rect points
    public transient PointF mLTPoint = new PointF();
    public transient PointF mRTPoint = new PointF();
    public transient PointF mLBPoint = new PointF();
    public transient PointF mRBPoint = new PointF();

    /**
     * Display-space corners as x,y pairs in the order left-top, right-top, right-bottom,
     * left-bottom; pairs 2,3 and 4,5 are also where the delete and scale handles sit.
     */
    private final float[] mPoints = new float[8];

    /**
     * Corner points of the sign in pdf coordinates
     */
    private final float[] mPdfPoints = new float[8];

    /**
     * Each new sign gets a random guid, and its type is fixed to TYPE.
     */
    public DaltetroDomSignImpl()
    {
        this.type = DaltetroDomSign.TYPE;
        setGuid(UUID.randomUUID());
    }

    @Override
    public void acceptVisitor(final DaltetroDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public void setChildren(final CopyOnWriteArrayList<DaltetroDomNode> children) {
        return;
    }

    @Override
    public CopyOnWriteArrayList<DaltetroDomNode> getChildren() {
        return null;
    }

    @Override
    public Map<Object, Object> getExtension() {
        return null;
    }

    @Override
    public void setExtension(Map<Object, Object> extension) {
        return;
    }

    @Override
    public ColorPreset getColor() {
        return null;
    }

    @Override
    public void setGuid(String guid) {
        return;
    }

    @Override
    public DaltetroAffineTransform getTransform() {
        return null;
    }

    @Override
    public void setTransform(DaltetroAffineTransform transform) {
    }

    @Override
    public String getType() {
        return DaltetroDomSign.TYPE;
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public Matrix getModelToViewMatrix() {
        return mModelToViewMatrix;
    }

    @Override
    public void setModelToViewMatrix(final Matrix modelToViewMatrix) {

        // Without an origin bitmap nothing is stored, not even the new view matrix, so
        // getModelToViewMatrix keeps its previous value.
        if (getOriginBitmap() == null) {
            return;
        }

        // Calculate bitmap rect
        final RectF bitmapRectF = new RectF(
                0,
                0,
                getOriginBitmap().getWidth(),
                getOriginBitmap().getHeight()
        );

        // Calculate displayRect
        final RectF displayRect = new RectF();

        mModelToViewMatrix.set(modelToViewMatrix);

        // The center is the midpoint of the diagonal through pdf pairs 0,1 and 4,5, the same
        // center VectorSignPdfRenderer rotates about.
        final float centerX = (getPdfPoints()[0] + getPdfPoints()[4]) / 2;
        final float centerY = (getPdfPoints()[1] + getPdfPoints()[5]) / 2;

        final Matrix rotateMatrix = new Matrix();
        final float[] rotatedPoints = new float[8];
        // Rotating by the negated angle undoes the sign's rotation, so its pdf corners lie on an
        // axis-aligned box.
        rotateMatrix.postRotate(
                -getRotate(),
                centerX,
                centerY
        );
        rotateMatrix.mapPoints(
                rotatedPoints,
                getPdfPoints());
        // Min/max scan: x values sit at even indices, y values at odd ones.
        float top = Float.MAX_VALUE;
        float left = Float.MAX_VALUE;
        float bottom = -1;
        float right = -1;
        // calculate left and right
        for (int i = 0; i < 8; i += 2) {
            if (left > rotatedPoints[i]) {
                left = rotatedPoints[i];
            }
            if (right < rotatedPoints[i]) {
                right = rotatedPoints[i];
            }
        }
        // calculate top and bottom
        for (int i = 1; i < 8; i += 2) {
            if (top > rotatedPoints[i]) {
                top = rotatedPoints[i];
            }
            if (bottom < rotatedPoints[i]) {
                bottom = rotatedPoints[i];
            }
        }

        displayRect.set(
                left,
                top,
                right,
                bottom
        );

        final Matrix fitMatrix = new Matrix();
        // Maps the unrotated pdf box onto the origin bitmap with uniform, centered scaling; for
        // example, box (100,100)-(300,200) and a 400x200 bitmap give scale 2, so pdf (100,100)
        // goes to bitmap (0,0).
        fitMatrix.setRectToRect(
                displayRect,
                bitmapRectF,
                Matrix.ScaleToFit.CENTER
        );

        final Matrix resultMatrix = new Matrix();

        // The order matters: pdf points are first unrotated and then fitted, which gives a
        // pdf-to-bitmap matrix.
        resultMatrix.postConcat(
                rotateMatrix
        );

        resultMatrix.postConcat(
                fitMatrix
        );

        // Inverting yields bitmap-to-pdf, which in the example sends bitmap (0,0) to (100,100) and
        // (400,200) to (300,200) and reapplies the rotation; if the matrix is singular, invert
        // returns false and the old value stays.
        resultMatrix.invert(mOriginBitmapToPdfMatrix);

        // Rebuilds the outline from the display points, not the pdf points.
        resetPointPath();
    }

    @Override
    public float[] getPoints() {
        return mPoints;
    }

    @Override
    public float[] getPdfPoints() {
        return mPdfPoints;
    }

    @Override
    public PointF getLTPointF() {
        return mLTPoint;
    }

    @Override
    public PointF getLBPointF() {
        return mLBPoint;
    }

    @Override
    public PointF getRTPointF() {
        return mRTPoint;
    }

    @Override
    public PointF getRBPointF()
    {
        return mRBPoint;
    }

    @Override
    public Path getPointPath() {
        return mPointPath;
    }

    @Override
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Sets the corners to the sign bitmap's own rect, clockwise from left-top; for example, a
     * 200x80 bitmap gives 0,0 200,0 200,80 0,80. Nothing changes when there is no sign bitmap.
     */
    @Override
    public void resetPoints()
    {
        if (getSignBitmap() == null) {
            return;
        }

        getPoints()[0] = 0;
        getPoints()[1] = 0;
        getPoints()[2] = getSignBitmap().getWidth();
        getPoints()[3] = 0;
        getPoints()[4] = getSignBitmap().getWidth();
        getPoints()[5] = getSignBitmap().getHeight();
        getPoints()[6] = 0;
        getPoints()[7] = getSignBitmap().getHeight();
    }

    /**
     * Closed quad through the four display corners in array order; the points must be updated
     * before this is called.
     */
    @Override
    public void resetPointPath()
    {
        mPointPath.reset();
        mPointPath.moveTo(getPoints()[0], getPoints()[1]);
        mPointPath.lineTo(getPoints()[2], getPoints()[3]);
        mPointPath.lineTo(getPoints()[4], getPoints()[5]);
        mPointPath.lineTo(getPoints()[6], getPoints()[7]);
        mPointPath.lineTo(getPoints()[0], getPoints()[1]);
    }

    @Override
    public Matrix getBitmapToDisplayMatrix()
    {
        return mBitmapToDisplay;
    }


    @Override
    public RectF getLocationRectF() {
        return mLocation;
    }

    @Override
    public RectF getBitmapRectF()
    {
        return mBitmapRectF;
    }

    /**
     * Midpoint of the left-top to right-bottom diagonal, which stays the quad's center under any
     * affine mapping of the rect.
     */
    @Override
    public float getCenterX()
    {
        return (getPoints()[0] + getPoints()[4]) / 2;
    }

    @Override
    public float getCenterY()
    {
        return (getPoints()[1] + getPoints()[5]) / 2;
    }

    @Override
    public float getRotate()
    {
        return mRotate;
    }

    /**
     * The degree is added to the stored angle: calling setRotate(30) twice gives 60.
     */
    @Override
    public void setRotate(float degree)
    {
        this.mRotate += degree;
    }

    @Override
    public int getCurPage() {
        return mCurPage;
    }

    @Override
    public void setCurPage(final int curPage) {
        this.mCurPage = curPage;
    }

    @Override
    public Bitmap getSignBitmap() {
        return mSignBitmap;
    }

    @Override
    public void setSignBitmap(final Bitmap signBitmap) {
        this.mSignBitmap = signBitmap;
    }

    @Override
    public Bitmap getOriginBitmap() {
        return mOriginBitmap;
    }

    @Override
    public void setOriginBitmap(final Bitmap orignBitmap) {
        this.mOriginBitmap = orignBitmap;
    }

    @Override
    public float getSimilarity() {
        return mSimilarity;
    }

    @Override
    public void setSimilarity(final float similarity) {
        this.mSimilarity = similarity;
    }
    @Override
    public String getSampleColor() {
        return mSampleColor;
    }

    @Override
    public void setSampleColor(final String sampleColor) {
        this.mSampleColor = sampleColor;
    }
    @Override
    public String getSignPath(){
        return mSignPath;
    }

    /**
     * Also decodes the file into the origin bitmap immediately; an undecodable path leaves it
     * null, which makes setModelToViewMatrix return early.
     */
    @Override
    public void setSignPath(String signPath) {
        this.mSignPath = signPath;
        this.mOriginBitmap = BitmapFactory.decodeFile(signPath);
    }

    @Override
    public String getGuid()
    {
        return guid;
    }

    /**
     * Stored as the UUID's string form; null clears the guid.
     */
    @Override
    public void setGuid(UUID uuid)
    {
        if (uuid == null)
        {
            this.guid = null;
            return;
        }

        this.guid = uuid.toString();
    }

    @Override
    public Matrix getOriginBitmapToPdfMatrix()
    {
        return mOriginBitmapToPdfMatrix;
    }
}
