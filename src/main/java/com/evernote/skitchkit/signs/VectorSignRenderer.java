/*
 * Draws a sign on an Android canvas in three modes: an editing view using the live
 * bitmap-to-display matrix, a placed view composed from bitmap-to-pdf and model-to-view, and a hit
 * pass through a caller-supplied matrix. In the editing modes it outlines the display quad and
 * centers a delete icon on the right-top corner and a scale icon on the right-bottom corner,
 * matching the touch zones in TranslateExistingSignView. Every mode skips a sign that has no sign
 * bitmap.
 */
package com.evernote.skitchkit.signs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.evernote.skitchkit.R;

import daltetro.transform.ScaledPaint;

import bitmaputil.DisplayUtils;

public class VectorSignRenderer implements SignRenderer {
    /**
     * Outline paint: a 4 px anti-aliased stroke.
     */
    private final Paint mPaint;
    private final Paint mBitmapPaint;
    private final Drawable mDelete;
    private final Drawable mScale;
    private float mDrawableWidth = 0f;

    public VectorSignRenderer(final Resources resources) {
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#ff62dfff"));
        mPaint.setStrokeWidth(4.0f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);

        mDelete = resources.getDrawable(R.drawable.pdf_asmc_esignature_delete);
        mScale = resources.getDrawable(R.drawable.pdf_amsc_signature_zoom);
        // Each icon is a square this wide centered on its corner; where 26 dp is 26 px, the delete
        // icon spans x-13 to x+13.
        mDrawableWidth = DisplayUtils.dpToPx(26);
    }

    @Override
    public void render(final Canvas canvas, final ScaledPaint paint, final DaltetroDomSign sign, final boolean active, final boolean paintChildren) {
        if (sign.getSignBitmap() == null) {
            return;
        }

        final Bitmap signBitmap = sign.getSignBitmap();

        canvas.save();
        // When paintChildren is false the editing matrix that gestures update is used; when true
        // the placement is rebuilt from the stored bitmap-to-pdf and view matrices, independent of
        // the editing matrix.
        if (!paintChildren) {
            canvas.drawBitmap(signBitmap, sign.getBitmapToDisplayMatrix(), mBitmapPaint);
        } else {
            final Matrix matrix = new Matrix();
            // Order: origin bitmap to pdf first, then pdf to view.
            matrix.postConcat(sign.getOriginBitmapToPdfMatrix());
            matrix.postConcat(sign.getModelToViewMatrix());
            canvas.drawBitmap(signBitmap, matrix, mBitmapPaint);
        }

        canvas.restore();

        // The outline and icons come from the display points in getPoints.
        if (active) {
            canvas.save();
            canvas.drawPath(sign.getPointPath(), mPaint);
            canvas.restore();

            // The int casts truncate toward zero.
            mDelete.setBounds(
                    (int) (sign.getPoints()[2] - mDrawableWidth / 2),
                    (int) (sign.getPoints()[3] - mDrawableWidth / 2),
                    (int) (sign.getPoints()[2] + mDrawableWidth / 2),
                    (int) (sign.getPoints()[3] + mDrawableWidth / 2));
            mDelete.draw(canvas);

            mScale.setBounds(
                    (int) (sign.getPoints()[4] - mDrawableWidth / 2),
                    (int) (sign.getPoints()[5] - mDrawableWidth / 2),
                    (int) (sign.getPoints()[4] + mDrawableWidth / 2),
                    (int) (sign.getPoints()[5] + mDrawableWidth / 2));
            mScale.draw(canvas);
        }
    }

    /**
     * Like the editing branch of render, but the outline and handles are always drawn and the
     * bitmap uses the caller's paint instead of mBitmapPaint.
     */
    @Override
    public void renderDrawing(final Canvas canvas, final ScaledPaint paint, final DaltetroDomSign sign) {
        if (sign.getSignBitmap() == null) {
            return;
        }

        final Bitmap signBitmap = sign.getSignBitmap();

        canvas.save();
        canvas.drawBitmap(signBitmap, sign.getBitmapToDisplayMatrix(), paint);
        canvas.drawPath(sign.getPointPath(), mPaint);
        canvas.restore();

        mDelete.setBounds((int) (sign.getPoints()[2] - mDrawableWidth / 2), (int) (sign.getPoints()[3] - mDrawableWidth / 2), (int) (sign.getPoints()[2] + mDrawableWidth / 2), (int) (sign.getPoints()[3] + mDrawableWidth / 2));
        mDelete.draw(canvas);

        mScale.setBounds((int) (sign.getPoints()[4] - mDrawableWidth / 2), (int) (sign.getPoints()[5] - mDrawableWidth / 2), (int) (sign.getPoints()[4] + mDrawableWidth / 2), (int) (sign.getPoints()[5] + mDrawableWidth / 2));
        mScale.draw(canvas);

    }

    /**
     * Draws only the bitmap, mapped bitmap-to-pdf and then through viewToBitmap, with the caller's
     * paint and no outline or icons.
     */
    @Override
    public void renderHit(final Canvas canvas, final ScaledPaint paint, final DaltetroDomSign sign, final Matrix viewToBitmap) {
        if (sign.getSignBitmap() == null) {
            return;
        }

        final Bitmap signBitmap = sign.getSignBitmap();

        canvas.save();
        final Matrix matrix = new Matrix();
        matrix.postConcat(sign.getOriginBitmapToPdfMatrix());
        matrix.postConcat(viewToBitmap);
        canvas.drawBitmap(signBitmap, matrix, paint);
        canvas.restore();
    }
}
