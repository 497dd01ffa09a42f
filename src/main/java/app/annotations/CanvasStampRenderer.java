/*
 * Draws one stamp annotation on an Android Canvas: a colored round badge with an icon, an optional
 * rotated arrow tail, and an optional text label on a plate beside it. drawStamp picks the color
 * and icon from the stamp name and derives a scale from the bounds height against a 100-unit
 * design circle. It then translates the canvas to the bounds center and layers the label, ring,
 * shadow, halo strokes and fills in a fixed order, so each later fill covers the inner half of the
 * earlier strokes. The shapes, scratch rectangles and label path are instance fields reused across
 * calls, and drawStamp is synchronized on them. Shadows appear only once setShadowStyle and
 * setShadowRenderer have both supplied non-null values.
 */
package app.annotations;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroTextDirection;

import app.shadow.ShadowDrawer;
import app.shadow.ShadowSettings;
import app.stamp.StampRenderer;
import daltetro.transform.ScaledPaint;

public class CanvasStampRenderer
    implements StampRenderer
{
    /**
     * Radius in design units of the arc that rounds the outer end of the label plate. The arc box
     * is 30 wide but 32.3 tall at scale 1, so the end is slightly elliptical.
     */
    private static final float CIRCLE_RADIUS = 15.0f;

    /**
     * Gap in design units between the icon edge and the text.
     */
    private static final float TEXT_PADDING = 14.0f;

    private static final float TEXT_FONT_SIZE = 20.0f;

    /**
     * Used unscaled for the selection ring, and multiplied by scale for the tail halo in
     * ArrowTailShape.
     */
    static final float STROKE_WIDTH = 4.0f;

    /**
     * The plate for a right-side label starts this far right of center. Left labels use
     * LEFT_ICON_HALF_WIDTH, which is 2 units less.
     */
    private static final float ICON_HALF_WIDTH = 21.63f;

    private static final float LEFT_ICON_HALF_WIDTH = 19.63f;

    /**
     * Half the plate height, so the plate is 32.3 design units tall before scaling.
     */
    private static final float ICON_HALF_HEIGHT = 16.15f;

    /**
     * Bounds height that corresponds to scale 1; for example, bounds 50 pixels tall give scale
     * 0.5.
     */
    private static final float CIRCLE_SIZE = 100.0f;

    /**
     * Filled by measureText and read by the label methods; only its width is used.
     */
    private Rect textBounds = new Rect();

    private RectF labelBounds = new RectF();

    /**
     * Box of the rounded end arc, rebuilt for every label.
     */
    private RectF arcBounds = new RectF();

    /**
     * Plate outline; it is reset for every label and also handed to the shadow renderer.
     */
    private Path labelPath = new Path();

    /**
     * Fill color of the current stamp, set at the start of each drawStamp call.
     */
    private int colorValue;

    private final Resources resources;

    /**
     * Selection-ring color, read from resources once in the constructor.
     */
    private final int selectedColor;

    private CircleShape bodyShape;

    private ArrowTailShape tailShape;

    private RingShape ringShape;

    private CheckmarkShape approvedShape;

    private InfoShape questionShape;

    private ExclaimShape exclaimShape;

    private RejectShape rejectedShape;

    private ThumbsUpShape perfectShape;

    private ShadowSettings shadowStyle;

    private ShadowDrawer shadowRenderer;

    public CanvasStampRenderer(Resources resources) {
        tailShape = new ArrowTailShape();
        bodyShape = new CircleShape();
        ringShape = new RingShape();
        approvedShape = new CheckmarkShape();
        rejectedShape = new RejectShape();
        questionShape = new InfoShape();
        exclaimShape = new ExclaimShape();
        perfectShape = new ThumbsUpShape();
        this.resources = resources;
        this.selectedColor = resources.getColor(R.color.selected_color);
    }

    /**
     * Merges the scaled body circle and, when the stamp has a tail, the rotated and scaled tail
     * into one path, so the shadow is cast by a single combined silhouette. It returns without
     * drawing when any argument or the body shape is null. It also draws nothing unless both a
     * shadow style and a renderer are set.
     */
    private void drawShadowTail(Canvas canvas, ScaledPaint paint,
                                DaltetroDomStamp stampData, float scale) {
        if ((canvas == null) || (paint == null) || (stampData == null)
            || (bodyShape == null)) {
            return;
        }

        // The scaled body path is copied into a new Path so that addPath below changes only this
        // copy.
        Path bodyOutline = new Path(bodyShape.scalePath(bodyShape.getPath(), scale));
        if (stampData.hasTail() && (tailShape != null)) {
            Path tail = tailShape.rotatedPath(
                stampData.getTailAngleInDegrees().intValue());
            bodyOutline.addPath(tailShape.scalePath(tail, scale));
        }

        if ((shadowRenderer != null) && (shadowStyle != null)) {
            shadowRenderer.draw(shadowStyle, canvas, paint, 4.01f,
                bodyOutline);
        }
    }

    /**
     * Maps the stamp name to a fill color from PdfStampRenderer, so both renderers use one
     * palette. Unknown names yield 0, but drawStamp returns before painting anything in that case
     * because shapeFor gives null for the same names.
     */
    private int colorFor(DaltetroDomStamp stampData) {
        if (stampData.getStampName().equals("com.evernote.daltetro.approved")) {
            return PdfStampRenderer.APPROVED_FILL;
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.question")) {
            return PdfStampRenderer.QUESTION_FILL;
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.exclaim")) {
            return PdfStampRenderer.EXCLAIM_FILL;
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.rejected")) {
            return PdfStampRenderer.REJECTED_FILL;
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.perfect")) {
            return PdfStampRenderer.PERFECT_FILL;
        }
        return 0;
    }

    /**
     * Checks the same five names as colorFor. Any other name yields null, which makes drawStamp
     * draw nothing.
     */
    private FillableShape shapeFor(DaltetroDomStamp stampData) {
        if (stampData.getStampName().equals("com.evernote.daltetro.approved")) {
            return approvedShape;
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.question")) {
            return questionShape;
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.exclaim")) {
            return exclaimShape;
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.rejected")) {
            return rejectedShape;
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.perfect")) {
            return perfectShape;
        }
        return null;
    }

    private DaltetroTextDirection textDirectionOf(DaltetroDomStamp stampData) {
        return DaltetroTextDirection.getDirectionFromText(stampData.getText());
    }

    /**
     * Sets the paint to a sans-serif fill at 20 × scale and stores the text's pixel bounds in
     * textBounds. It must run before the plate geometry is built, because the plate width depends
     * on textBounds.width(). The text size stays on the paint for drawLabel.
     */
    private void measureText(DaltetroDomStamp stampData, ScaledPaint paint,
                             float scale) {
        paint.setStyle(Style.FILL);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(TEXT_FONT_SIZE * scale);
        paint.getTextBounds(stampData.getText(), 0, stampData.getText().length(),
            textBounds);
    }

    /**
     * Draws the text in white at x, with the baseline a third of the text size below y = 0, so the
     * glyphs sit roughly centered on the stamp's center line.
     */
    private void drawLabel(String label, float x, ScaledPaint paint,
                           Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
        paint.setTypeface(Typeface.SANS_SERIF);
        canvas.drawText(label, x, paint.getTextSize() / 3.0f, paint);
    }

    /**
     * Builds a plate that starts at the icon's right edge, runs past the text and ends in a
     * rounded cap. It then draws the plate's halo stroke (with shadow), its dark fill, and finally
     * the text on top.
     */
    private void drawRightLabel(DaltetroDomStamp stampData, Canvas canvas,
                                ScaledPaint paint, float scale, boolean isPreview) {
        String text = stampData.getText();
        if (text == null) {
            return;
        }

        measureText(stampData, paint, scale);

        float arcRadius = CIRCLE_RADIUS * scale;
        float x = TEXT_PADDING * scale;
        float[] iconBounds = {ICON_HALF_WIDTH, ICON_HALF_HEIGHT};
        Matrix xform;
        // On a pure scale, mapPoints simply multiplies both icon extents by scale, turning design
        // units into pixels.
        xform = new Matrix();
        xform.postScale(scale, scale);
        xform.mapPoints(iconBounds);
        // At scale 1 with text 60 px wide: the straight top runs from 21.63 to 21.63 + 60 + 14 =
        // 95.63, the arc box spans x 80.63 to 110.63 and y −16.15 to 16.15, and the text starts at
        // 14 + 21.63 = 35.63.
        float cloudWidth = iconBounds[0] + textBounds.width() + x;
        arcBounds.set(cloudWidth - arcRadius, -iconBounds[1],
                      cloudWidth + arcRadius, iconBounds[1]);
        labelPath.reset();
        labelPath.moveTo(iconBounds[0], -iconBounds[1]);
        labelPath.lineTo(cloudWidth, -iconBounds[1]);
        // Sweeps 180 degrees clockwise from the top (−90) through the right (0) to the bottom,
        // which rounds the plate's right end.
        labelPath.arcTo(arcBounds, -90.0f, 180.0f);
        labelPath.lineTo(iconBounds[0], iconBounds[1]);
        labelPath.close();

        // The halo stroke uses a fixed 4-pixel width and is drawn before the fill, which then
        // covers its inner half and leaves a light rim. The shadow renderer receives a copy of the
        // paint, so any changes it makes do not carry over into this stroke.
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(4.0f);
        paint.setColor(PdfStampRenderer.HALO_COLOR);
        if ((shadowRenderer != null) && (shadowStyle != null)) {
            shadowRenderer.draw(shadowStyle, canvas, new Paint(paint), 4.01f,
                labelPath);
        }
        canvas.drawPath(labelPath, paint);

        paint.setStyle(Style.FILL);
        paint.setColor(PdfStampRenderer.LABEL_FILL_COLOR);
        canvas.drawPath(labelPath, paint);

        drawLabel(text, x + iconBounds[0], paint, canvas);

        if (isPreview) {
            DaltetroTextDirection direction = textDirectionOf(stampData);
            if (direction == DaltetroTextDirection.RIGHT_TO_LEFT) {
            }
        }
    }

    /**
     * Mirror of drawRightLabel: the plate starts at the icon's left edge (−19.63 × scale) and
     * extends left. At scale 1 with 60-px text, the straight edge ends at −19.63 − 60 − 14 =
     * −93.63 and the arc box spans x −108.63 to −78.63. The text starts at −93.63, so it ends 14
     * px short of the icon.
     */
    private void drawLeftLabel(DaltetroDomStamp stampData, Canvas canvas,
                               ScaledPaint paint, float scale, boolean isPreview) {
        String text = stampData.getText();
        if (text == null) {
            return;
        }
        measureText(stampData, paint, scale);

        float[] iconBounds = {-LEFT_ICON_HALF_WIDTH, ICON_HALF_HEIGHT};
        Matrix xform;
        xform = new Matrix();
        xform.postScale(scale, scale);
        xform.mapPoints(iconBounds);

        float x = TEXT_PADDING * scale;
        float arcRadius = CIRCLE_RADIUS * scale;
        float cloudRight = iconBounds[0] - textBounds.width() - x;
        arcBounds.set(cloudRight - arcRadius, -iconBounds[1],
                      cloudRight + arcRadius, iconBounds[1]);
        labelPath.reset();
        labelPath.moveTo(iconBounds[0], -iconBounds[1]);
        labelPath.lineTo(cloudRight, -iconBounds[1]);
        // Starts at 270 degrees (the top in y-down coordinates) and sweeps 180 degrees
        // counterclockwise through the left (180) to the bottom, which rounds the left end.
        labelPath.arcTo(arcBounds, 270f, -180f);
        labelPath.lineTo(iconBounds[0], iconBounds[1]);
        labelPath.close();

        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(4.0f);
        paint.setColor(PdfStampRenderer.HALO_COLOR);
        if ((shadowRenderer != null) && (shadowStyle != null)) {
            shadowRenderer.draw(shadowStyle, canvas, new Paint(paint), 4.01f,
                labelPath);
        }
        canvas.drawPath(labelPath, paint);

        paint.setStyle(Style.FILL);
        paint.setColor(PdfStampRenderer.LABEL_FILL_COLOR);
        canvas.drawPath(labelPath, paint);

        drawLabel(text, iconBounds[0] - x - textBounds.width(), paint, canvas);

        if (isPreview) {
            float right = iconBounds[0];
            DaltetroTextDirection direction = textDirectionOf(stampData);
            if (direction == DaltetroTextDirection.RIGHT_TO_LEFT) {
            }
        }
    }

    /**
     * Draws nothing for a stamp name without an icon. Otherwise it layers the stamp in a fixed
     * order: label first, so the badge overlaps the plate's inner end; then the ring fill, the
     * combined shadow, the white halos of tail and body, the body fill, and the icon. The tail
     * fill comes last, so its colored interior covers the body's halo where the two meet.
     */
    @Override
    synchronized public void drawStamp(Canvas canvas, ScaledPaint paint,
                                       DaltetroDomStamp stampData, RectF bounds, boolean isPreview,
                                       boolean isSelected) {
        colorValue = colorFor(stampData);
        FillableShape stampShape = shapeFor(stampData);
        if (stampShape == null) {
            return;
        }
        // Every shape and label size multiplies by this; for example, bounds 80 px tall give 80 /
        // 100 = 0.8.
        float scale = 1.0f * bounds.height() / CIRCLE_SIZE;

        paint.setAntiAlias(true);

        // The selection ring is drawn before the translation, in the bounds' own coordinates, at
        // an unscaled 4-pixel width.
        if (isSelected) {
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(STROKE_WIDTH);
            paint.setColor(selectedColor);
            canvas.drawArc(bounds, 0.0f, 360.0f, false, paint);
        }

        // All later drawing is relative to the stamp center; the restore at the end undoes the
        // translation.
        canvas.save();
        canvas.translate(bounds.centerX(), bounds.centerY());

        if (!TextUtils.isEmpty(stampData.getText())) {
            if (stampData.renderTextOnRight()) {
                drawRightLabel(stampData, canvas, paint, scale, isPreview);
            } else {
                drawLeftLabel(stampData, canvas, paint, scale, isPreview);
            }
        }

        // The color is set again before each fill because the label and tail-halo steps leave
        // white or the halo color on the paint.
        paint.setColor(colorValue);
        ringShape.drawFill(canvas, paint, scale);
        drawShadowTail(canvas, paint, stampData, scale);

        if (stampData.hasTail()) {
            tailShape.drawStrokedTail(canvas, paint,
                stampData.getTailAngleInDegrees(), scale);
        }
        bodyShape.drawStroke(canvas, paint, scale);

        paint.setColor(colorValue);
        bodyShape.drawFill(canvas, paint, scale);

        paint.setColor(colorValue);
        stampShape.drawFill(canvas, paint, scale);

        if (stampData.hasTail()) {
            tailShape.drawFilledTail(canvas, paint,
                stampData.getTailAngleInDegrees(), scale);
        }

        canvas.restore();
    }

    /**
     * Returns the localized default label from app resources for each of the five known stamp
     * names, or null for any other name.
     */
    @Override
    public String getStampLabel(DaltetroDomStamp stampData) {
        if (stampData.getStampName().equals("com.evernote.daltetro.approved")) {
            return resources.getString(R.string.default_accept_stamp);
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.question")) {
            return resources.getString(R.string.default_question_stamp);
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.exclaim")) {
            return resources.getString(R.string.default_exclamation_stamp);
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.rejected")) {
            return resources.getString(R.string.default_reject_stamp);
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.perfect")) {
            return resources.getString(R.string.default_perfect_stamp);
        }
        return null;
    }

    /**
     * Shadows are drawn only when this and setShadowRenderer have both been given non-null values.
     */
    @Override
    public void setShadowStyle(ShadowSettings style) {
        shadowStyle = style;
    }

    @Override
    public void setShadowRenderer(ShadowDrawer renderer) {
        shadowRenderer = renderer;
    }
}
