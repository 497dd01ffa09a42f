/*
 * Writes one stamp annotation into a PDF content stream with iText, drawing the same badge,
 * optional rotated arrow tail and optional dark text plate as the Canvas renderer. drawStamp picks
 * the icon and color from the stamp name, scales against a 100-unit design circle, and draws the
 * label first through drawText. It then translates to the stamp center and layers the ring,
 * shadow, halos and fills. drawText measures the label, fills stampBounds, and hands off to
 * drawLeftTail or drawRightTail, which rebuild the shared outline and call drawOutline; drawPhrase
 * then writes the glyphs. The public color and size constants are also read by the Canvas renderer
 * and ArrowTailShape.
 */
package app.annotations;

import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;

import app.markup.PathData;
import app.pdf2.CustomFontSelector;
import app.pdf2.FontNotFoundException;
import app.pdf2.PdfStyle;
import app.pdf2.StyleFactory;
import app.pdf2.SvgPathParser;
import app.stamp.PdfStampPainter;

import java.io.IOException;

public class PdfStampRenderer
    implements PdfStampPainter
{
    // Layout sizes
    private static final float TAIL_SIZE = 34.0f;

    /**
     * Padding in design units that offsets the text from the badge.
     */
    private static final float TEXT_PADDING = 6.65f;

    /**
     * Half of this, scaled, is part of the text's start offset from center in the right-side
     * layout.
     */
    private static final float TEXT_BOX_SIZE = 52.0f;

    private static final float CIRCLE_SIZE = 100.0f;

    // Colors and line settings
    static public final int HALO_COLOR = 0xF2FFFFFF;

    /**
     * Black at alpha 0xCC (80 percent) for the plate fill; the Canvas renderer uses it too.
     */
    static public final int LABEL_FILL_COLOR = 0xCC000000;

    static public final int TEXT_COLOR = 0xFFFFFFFF;

    /**
     * Applied through shadowStyle to the ring and the plate.
     */
    static public final float STAMP_OPACITY = 0.9f;

    /**
     * Unscaled line width for the plate outline and the badge strokes.
     */
    static public final float STROKE_WIDTH = 2.0f;

    static public final float HALO_WIDTH = 4.0f;

    /**
     * Half the plate height in design units, so the plate is 40 × scale tall and the font size is
     * derived from it.
     */
    static public final float TEXT_PLATE_HALF_SIZE = 20.0f;

    /**
     * Opaque ARGB fill colors, one per stamp name, read by both renderers through their colorFor
     * methods.
     */
    static public final int APPROVED_FILL = 0xFF00B950;

    static public final int REJECTED_FILL = 0xFFED1E1E;

    static public final int QUESTION_FILL = 0xFF367BD9;

    static public final int PERFECT_FILL = 0xFFFF1E64;

    static public final int EXCLAIM_FILL = 0xFFFF8214;

    /**
     * Holds the measured label width and font size; only the width is read.
     */
    private Rect textBounds = new Rect();

    /**
     * Plate rectangle computed in drawText and read by both tail builders.
     */
    private RectF stampBounds = new RectF();

    /**
     * Band TAIL_SIZE × scale wide, centered on the plate's rounded edge; its top and center set
     * the curve's control points.
     */
    private RectF sideBounds = new RectF();

    private int colorValue;

    private BaseColor fillColor;

    private CircleShape bodyShape;

    private ArrowTailShape tailShape;

    private RingShape ringShape;

    private CheckmarkShape approvedShape;

    private InfoShape questionShape;

    private ExclaimShape exclaimShape;

    private RejectShape rejectedShape;

    private ThumbsUpShape perfectShape;

    /**
     * Plate outline, reset and rebuilt by drawLeftTail or drawRightTail and drawn by drawOutline.
     */
    private SvgPathParser outline = new SvgPathParser();

    private final Resources resources;

    /**
     * drawText falls back to Helvetica-Bold when findFont throws FontNotFoundException.
     */
    private CustomFontSelector textFont;

    /**
     * Created once, and used here only to apply STAMP_OPACITY to the graphics state.
     */
    private PdfStyle shadowStyle;

    public PdfStampRenderer(Resources resources) {
        tailShape = new ArrowTailShape();
        bodyShape = new CircleShape();
        ringShape = new RingShape();
        approvedShape = new CheckmarkShape();
        rejectedShape = new RejectShape();
        questionShape = new InfoShape();
        exclaimShape = new ExclaimShape();
        perfectShape = new ThumbsUpShape();
        textFont = new CustomFontSelector();
        StyleFactory factory = new StyleFactory();
        shadowStyle = factory.createStyle();
        this.resources = resources;
    }

    /**
     * Joins the body circle and, when present, the rotated tail into one path and passes it to
     * drawShadowPdf together with the scale, so the shadow follows the combined silhouette. Unlike
     * the Canvas renderer, the paths stay unscaled here.
     */
    private void drawTail(PdfContentByte pcb, DaltetroDomStamp stampData, float scale) {
        Path bodyOutline = new Path(bodyShape.getPath());
        if (stampData.hasTail()) {
            Path tail = tailShape.rotatedPath(
                stampData.getTailAngleInDegrees().intValue());
            bodyOutline.addPath(tail);
        }

        bodyShape.drawShadowPdf(pcb, bodyOutline, scale);
    }

    /**
     * Draws the current outline's shadow, then fills the outline dark and strokes it white at 90
     * percent opacity. The save/restore pair keeps the opacity, colors and line width from leaking
     * into later drawing. perfectShape only carries the drawing helpers, and scale 1 is passed
     * because the outline was built in page units.
     */
    private void drawOutline(PdfContentByte pcb, float scale) {
        Path stampPath = new Path(outline.getPath());

        perfectShape.drawShadowPdf(pcb, stampPath, 1.0f);

         pcb.saveState();

         shadowStyle.applyOpacity(pcb, STAMP_OPACITY);
         pcb.setColorFill(new BaseColor(LABEL_FILL_COLOR));
         pcb.setColorStroke(new BaseColor(HALO_COLOR));
         pcb.setLineWidth(STROKE_WIDTH);
         perfectShape.drawPdf(pcb, outline, 1.0f);
         pcb.fillStroke();

         pcb.restoreState();

    }

    /**
     * Builds a plate whose left end is a cubic bulge. The straight top runs from right + width
     * back to left, and the curve's two control points sit 2 × width left of the plate edge at the
     * top and bottom y. At scale 1, width = 17, so the controls lie 34 units out and the curve's
     * midpoint bulges 0.75 × 34 = 25.5 units. The curve ends at the bottom-left corner and the
     * straight bottom closes the shape.
     */
    private void drawLeftTail(PdfContentByte pcb, float scale) {
        float width = TAIL_SIZE * scale / 2.0f;

        sideBounds.set(stampBounds.left - width,
                       stampBounds.top,
                       stampBounds.left + width,
                       stampBounds.bottom);

        outline.reset();

        outline.moveTo(stampBounds.right + width, stampBounds.top);
        outline.lineTo(stampBounds.left, stampBounds.top);


        // sideBounds spans top to bottom, so these y expressions reduce to stampBounds.top and
        // stampBounds.bottom.
        outline.cubicTo(sideBounds.left - width,
            sideBounds.centerY() - (sideBounds.centerY() - sideBounds.top),
            sideBounds.left - width,
            sideBounds.centerY() + (sideBounds.centerY() - sideBounds.top),
            stampBounds.left, stampBounds.bottom);

        outline.lineTo(stampBounds.right + width, stampBounds.bottom);
        outline.closePath();


        drawOutline(pcb, scale);
    }

    /**
     * Mirror of drawLeftTail with the bulge on the right: the controls lie 2 × width beyond
     * stampBounds.right, and the square end sits exactly at stampBounds.left instead of
     * overhanging.
     */
    private void drawRightTail(PdfContentByte pcb, float scale) {
        float width = TAIL_SIZE * scale / 2.0f;

        sideBounds.set(stampBounds.right - width,
                       stampBounds.top,
                       stampBounds.right + width,
                       stampBounds.bottom);

        outline.reset();

        outline.moveTo(stampBounds.left, stampBounds.top);
        outline.lineTo(stampBounds.right, stampBounds.top);


        outline.cubicTo(sideBounds.right + width,
            sideBounds.centerY() - (sideBounds.centerY() - sideBounds.top),
            sideBounds.right + width,
            sideBounds.centerY() + (sideBounds.centerY() - sideBounds.top),
            stampBounds.right, stampBounds.bottom);

        outline.lineTo(stampBounds.left, stampBounds.bottom);
        outline.closePath();

        drawOutline(pcb, scale);
    }

    /**
     * Same name-to-color mapping as the Canvas renderer; unknown names give 0, but drawStamp has
     * already returned by then because shapeFor yields null for them.
     */
    private int colorFor(DaltetroDomStamp stampData) {
        if (stampData.getStampName().equals("com.evernote.daltetro.approved")) {
            return APPROVED_FILL;
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.question")) {
            return QUESTION_FILL;
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.exclaim")) {
            return EXCLAIM_FILL;
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.rejected")) {
            return REJECTED_FILL;
        }
        if (stampData.getStampName().equals("com.evernote.daltetro.perfect")) {
            return PERFECT_FILL;
        }
        return 0;
    }

    /**
     * Any name other than the five listed yields null, so drawStamp draws nothing for it.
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

    /**
     * Measures the label in its chosen fonts, picks the plate's side from the tail angle, sets
     * stampBounds, draws the plate, then the text. The font size is ceil(0.55 × plate height); for
     * example, scale 0.8 gives a 32-unit plate and ceil(17.6) = 18.
     */
    private void drawText(DaltetroDomStamp stampData, RectF bounds,
            PdfContentByte pcb, float scale, float endY) throws Exception {
        String label = stampData.getText();
        if (label == null) {
            return;
        }
        float size = TEXT_PLATE_HALF_SIZE * scale;

        float x = TEXT_PADDING * scale;

        float textHeight =
            (TEXT_BOX_SIZE * scale) / 2.0f;

        float boxTop = bounds.centerY() - size;

        float boxBottom = bounds.centerY() + size;

        float fontSize = (float) Math.ceil((boxBottom - boxTop) * 0.55f);

        float labelWidth = 0;
        boolean tailRight = true;
        BaseFont fallbackFont = null;

        // findFont serves only as a probe. When it throws, the whole label is set in
        // Helvetica-Bold with CP1252 encoding and no embedding; otherwise textFont builds a phrase
        // whose chunks each carry their own font.
        try {
            textFont.findFont(label);
        } catch (FontNotFoundException e) {
            fallbackFont = BaseFont.createFont(
                "Helvetica-Bold", BaseFont.CP1252, false);
        }

        Phrase phrase = (fallbackFont != null)
            ? new Phrase(label, new Font(fallbackFont, fontSize))
            : textFont.toPhrase(label, false);

        // Sums each chunk's width in its own font at fontSize, so labels that mix fonts are
        // measured chunk by chunk.
        for (Chunk chunk : phrase.getChunks()) {
            String text = chunk.getContent();
            BaseFont font = chunk.getFont().getBaseFont();
            labelWidth += font.getWidthPoint(text, fontSize);
        }

        textBounds.set(0, (int)fontSize, (int)labelWidth, 0);

        // Normalizes the angle and moves the plate to the left when the tail points within 45
        // degrees of +x, the direction the tail shape points at angle 0. For example, −30 becomes
        // 330 and selects the left side, while 90 keeps the plate on the right.
        if (stampData.hasTail()) {
            int angle = stampData.getTailAngleInDegrees();
            angle = (angle + 360) % 360;
            if ((angle >= 315) || (angle <= 45)) {
                tailRight = false;
            }
        }

        float left = 0;
        float right = 0;
        float top = boxTop;
        float bottom = boxBottom;
        // On the right, the plate starts at the badge edge, 20 × scale from center, and the text
        // starts at (26 + 6.65) × scale = 32.65 × scale. On the left, the plate ends 26.65 × scale
        // left of center.
        if (tailRight) {
            left = bounds.centerX() + size;
            right = bounds.centerX() + textHeight + x;
        } else {
            left = bounds.centerX() - size - x - textBounds.width();
            right = left - x;
        }

        // The plate's straight part is exactly the text width; the rounded end and the square-side
        // overhang are added by the tail builders.
        float justifyRight = left + textBounds.width();
        stampBounds.set(left, top, justifyRight, bottom);

        if (tailRight) {
            drawRightTail(pcb, scale);
        } else {
            drawLeftTail(pcb, scale);
        }

        // Baseline a quarter of the font size below center in the stamp's coordinates; drawPhrase
        // maps it through its own transform.
        float baseline = (bounds.centerY() + (fontSize / 4.0f));

        drawPhrase(pcb, phrase, right, baseline, endY, fontSize);
    }

    private void setStrokeStyle(PdfContentByte pcb, float width) {
        pcb.setLineWidth(width);
        pcb.setLineCap(PdfContentByte.LINE_CAP_ROUND);
        pcb.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);
    }

    /**
     * Writes the chunks left to right starting at x. The last parameter is the font size, and it
     * also sets the line width. save/restore confines the color and the transform to the text.
     */
    private void drawPhrase(PdfContentByte pcb, Phrase phrase,
            float x, float y, float endY, float scale)
            throws DocumentException, IOException {

        pcb.saveState();
        pcb.beginText();

        pcb.setLineWidth(scale);
        pcb.setLineCap(PdfContentByte.LINE_CAP_ROUND);
        pcb.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);

        pcb.setColorStroke(new BaseColor(TEXT_COLOR));
        pcb.setColorFill(new BaseColor(TEXT_COLOR));

        pcb.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL);

        // Flip the y axis so text runs upright on the page
        pcb.transform(AffineTransform.getTranslateInstance(0.0, endY));
        pcb.transform(AffineTransform.getScaleInstance(1, -1));


        for (Chunk chunk : phrase.getChunks()) {
            String text = chunk.getContent();
            BaseFont font = chunk.getFont().getBaseFont();
            
            pcb.setFontAndSize(chunk.getFont().getBaseFont(), scale);

            float width = font.getWidthPoint(text, scale);
            pcb.showTextAligned(PdfContentByte.ALIGN_LEFT, 
                               text, x, endY - y, 0);

            // Advances by the chunk's width at the font size, so chunks in different fonts sit end
            // to end.
            x += width;
        }

        pcb.endText();
        pcb.restoreState();
    }

    /**
     * drawText runs before the translation, in the bounds' own coordinates; if it throws, the
     * error is printed and the badge is still drawn. After that the order is ring, combined
     * shadow, tail and body halos, body fill and icon, with the tail fill last so it covers the
     * body's halo where they join. Unknown stamp names draw nothing.
     */
    @Override
    public void drawStamp(PdfContentByte pcb, DaltetroDomStamp stampData,
        RectF bounds, float endY) {

        BaseStampShape stampShape = shapeFor(stampData);
        if (stampShape == null) {
            return;
        }

        PathData path = stampShape.getPathBuilder();
        colorValue = colorFor(stampData);
        fillColor = new BaseColor(colorValue);
        // For example, bounds 50 units tall give 50 / 100 = 0.5.
        float scale = (1.0f * bounds.height()) / CIRCLE_SIZE;

        if (!TextUtils.isEmpty(stampData.getText())) {
            try {
                drawText(stampData, bounds, pcb, scale, endY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        pcb.saveState();

        setStrokeStyle(pcb, STROKE_WIDTH);

        pcb.transform(AffineTransform.getTranslateInstance(bounds.centerX(),
                                                           bounds.centerY()));

        pcb.setColorStroke(fillColor);
        pcb.setColorFill(fillColor);

        // Nested save so the 90 percent opacity affects only the ring.
        pcb.saveState();

        shadowStyle.applyOpacity(pcb, STAMP_OPACITY);

        ringShape.fillPdf(pcb, new BaseColor(HALO_COLOR), scale);

        pcb.restoreState();

        drawTail(pcb, stampData, scale);

        if (stampData.hasTail()) {
            tailShape.strokeTail(pcb, stampData.getTailAngleInDegrees(), scale);
        }
        bodyShape.strokePdf(pcb, scale);

        bodyShape.fillPdf(pcb, fillColor, scale);

        pcb.saveState();
        // The icon path is reparsed into a separate parser, so drawing works on a copy rather than
        // the shape's own builder.
        SvgPathParser parser = new SvgPathParser();
        parser.parsePathData(path.toString());
        pcb.setColorFill(fillColor);
        pcb.setColorStroke(fillColor);
        stampShape.drawPdf(pcb, parser, scale);
        pcb.fill();
        pcb.restoreState();

        // The tail is filled last so its colored interior covers the body halo where the tail
        // meets the circle.
        if (stampData.hasTail()) {
            tailShape.fillTail(pcb, fillColor, stampData.getTailAngleInDegrees(), scale);
        }

        // Undoes the center translation and stroke style set at the start of the badge drawing.
        pcb.restoreState();
    }

}
