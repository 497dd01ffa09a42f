package com.evernote.skitchkit.operations;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import app.canvas.CanvasModel;
import bitmaputil.BitmapUtils;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.models.DaltetroDomPixelateBitmap;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.PixelatorTool;

/**
 * Replaces the selected part of the background bitmap with a blocky copy held in a new node. If
 * any check below fails, mShouldPutOnBackstack stays false and apply adds nothing.
 */
public class PixelateOperation implements UndoableOperation {
    private DaltetroDomDocument mDoc;

    private transient RectF selectionRect;
    private transient RectF bitmapRect;

    private DaltetroDomPixelateBitmap mNewBitmap;

    private boolean mShouldPutOnBackstack;

    public PixelateOperation(PixelatorTool tool, DaltetroActiveDrawingView daltetroActiveDrawingView) {

        CanvasModel sketchState = daltetroActiveDrawingView.getSketchState();
        mDoc = sketchState.getDocument();
        selectionRect = new RectF();
        bitmapRect = new RectF();

        Rect viewBounds = tool.getBounds();

        // Transform the selection area from view coordinates to model coordinates
        sketchState.getViewToModelTransform().mapRect(selectionRect, new RectF(viewBounds));

        // Each early return leaves mNewBitmap null and the operation off the backstack.
        DaltetroDomBitmap background = findBackgroundBitmap();
        if (background == null)
            return;

        Bitmap bitmap = background.getBitmap();
        if (bitmap == null)
            return;

        if (isOutsideBitmap(background)) {
            return;
        }

        // We don't care about the part that's not within the bitmap. Reduce
        // the selection of area that's within the crop.
        clipToCrop(background);

        // Map selectionRect to the bitmap's coordinate system
        background.getFrameToBitmapMatrix().mapRect(bitmapRect, selectionRect);

        // The casts truncate, so a selection less than one bitmap pixel across gives 0 and is
        // caught just below.
        int width = (int) (bitmapRect.right - bitmapRect.left);
        int height = (int) (bitmapRect.bottom - bitmapRect.top);

        if (width == 0 || height == 0) {
            // Do nothing
            return;
        }

        // Extract the subset that we want to process
        int[] pixels = new int[width * height];

        // Extract the color information that we need from the bitmap
        bitmap.getPixels(pixels, 0, width, (int) bitmapRect.left, (int) bitmapRect.top, width, height);

        // Set the pixels in a new bitmap.
        Bitmap smallBitmap = BitmapUtils.allocateBitmap("DaltetroPixelateOperation", width, height, Bitmap.Config.RGB_565);
        smallBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        // Check how small the bitmap is, if it is very small we will magnify less.
        int magnification = 16;

        // The downscaled bitmap comes out about magnification pixels per side. For example,
        // 1000x800 gives 62 and 50 intervals, then 16x16. A 200x40 region uses 6, giving 33 and 6
        // intervals, then 6x6.
        if (height < 64 || width < 64) {
            magnification = 6;
        }

        // Integer division happens before roundToPixels, so its only effect here is turning 0 into
        // 1. That keeps the divisions on the next lines from dividing by zero.
        int heightIntervals = roundToPixels((height / magnification));
        int widthIntervals = roundToPixels((width / magnification));

        // Size of the downscaled bitmap; each of its pixels becomes one block.
        int magnifiedHeight = roundToPixels((height / heightIntervals));
        int magnifiedWidth = roundToPixels((width / widthIntervals));

        // Filtering is off in both scalings, so each downscaled pixel is stretched into a
        // hard-edged block instead of being blurred.
        Bitmap interlacedBitmap = Bitmap.createScaledBitmap(smallBitmap, magnifiedWidth, magnifiedHeight, false);
        Bitmap finalBitmap = Bitmap.createScaledBitmap(interlacedBitmap, width, height, false);

        // The frame is the clipped selection in model coordinates, so the new node covers exactly
        // the area its pixels were read from.
        DaltetroDomRect rect = new DaltetroDomRect(selectionRect);

        mNewBitmap = new DaltetroDomPixelateBitmap();
        mNewBitmap.setFrame(rect);
        mNewBitmap.setBitmap(finalBitmap);
        mShouldPutOnBackstack = true;

        smallBitmap.recycle();
        interlacedBitmap.recycle();
    }

    /**
     * Clamps selectionRect to the crop rect, or to the frame when there is no crop. With no
     * overlap, it collapses to an empty rect, which maps to width 0, and the constructor then does
     * nothing.
     */
    private void clipToCrop(DaltetroDomBitmap background) {
        // Test if the selection actually intersects with the bitmap.
        Rect clipRect;
        DaltetroDomRect crop = background.getCropRect();

        if (crop != null) {
            clipRect = crop.getRect();
        } else {
            clipRect = background.getFrame().getRect();
        }

            
        RectF actualSelection = new RectF(clipRect);
        
        // RectF.intersects is strict, so a selection that only touches an edge counts as not
        // intersecting.
        if (!RectF.intersects(selectionRect, actualSelection)) {
            // The selection becomes an empty rect at the origin.
            selectionRect = new RectF(0,0,0,0);
            return;
        }
        
        if (selectionRect.right > clipRect.right)
            selectionRect.right = clipRect.right;
        
        if (selectionRect.left < clipRect.left)
            selectionRect.left = clipRect.left;
        
        if (selectionRect.bottom > clipRect.bottom)
            selectionRect.bottom = clipRect.bottom;
        
        if (selectionRect.top < clipRect.top)
            selectionRect.top = clipRect.top;
    }

    /**
     * Returns null when there is no document or the background layer has no children. The cast
     * requires the first child to be a DaltetroDomBitmap.
     */
    private DaltetroDomBitmap findBackgroundBitmap() {
        if(mDoc == null)
            return null;
        // The first child of the background layer is taken as the background bitmap.

        DaltetroDomNodeImpl backgroundLayer = mDoc.getBackgroundLayer();
        if(backgroundLayer.getChildren() == null || backgroundLayer.getChildren().size() == 0)
            return null;
        return (DaltetroDomBitmap)backgroundLayer.getChildren().get(0);
    }

    /**
     * Checks against the frame, not the crop. The comparisons are strict, so a selection touching
     * an edge counts as inside, and clipToCrop handles it.
     */
    private boolean isOutsideBitmap(DaltetroDomBitmap background) {
        Rect imageRect = background.getFrame().getRect();

        if (selectionRect.top > imageRect.bottom ||
                selectionRect.left > imageRect.right ||
                selectionRect.right < imageRect.left ||
                selectionRect.bottom < imageRect.top) {
            return true;
        }

        return false;
    }

    /**
     * Never returns 0, so the result can be used as a divisor.
     */
    private int roundToPixels(float len)
    {
        int lenPixels = Math.round(len);
        return (lenPixels == 0) ? 1 : lenPixels;
    }

    @Override
    public void apply() {
        if (mDoc == null || mDoc.getBackgroundLayer() == null) {
            return;
        }
        if (mShouldPutOnBackstack) {
            // Appends, so index 0 stays the source bitmap, and later pixelations still read from
            // it.
            mDoc.getBackgroundLayer().getChildren().add(mNewBitmap);
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return mShouldPutOnBackstack;
    }

    @Override
    public void unapply() {
        if (mDoc != null) {
            mDoc.remove(mNewBitmap);
        }
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return "pixelate_tool";
    }
}
