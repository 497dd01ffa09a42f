/*
 * Draws document nodes in their active, being-edited state. It extends the base renderer so a node
 * can be redrawn with an outline of width strokeWidth in color, which callers set through
 * setStrokeWidth and setColor. Filled paths and stroked vectors first get a wider outline in that
 * color, and then the base class draws the node itself on top. Text gets an outline and a thin box
 * around its bounds. Active tools such as the crop tool, pixelator and stamp editor are drawn
 * directly with the shared paint and canvas, and stamps and signs go to their renderers.
 */
package daltetro.render;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.signs.SignRenderer;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.signs.TranslateExistingSignView;
import com.evernote.skitchkit.views.active.ActiveArrow;
import com.evernote.skitchkit.views.active.ActiveCustomStamp;
import com.evernote.skitchkit.views.active.ActiveNodeBase;
import com.evernote.skitchkit.views.active.ActiveSign;
import com.evernote.skitchkit.views.active.ActiveStamp;
import com.evernote.skitchkit.views.active.ActiveText;
import com.evernote.skitchkit.views.active.ActiveWrappedText;
import com.evernote.skitchkit.views.active.ActiveTextNode;
import com.evernote.skitchkit.views.active.ActiveVector;
import com.evernote.skitchkit.views.active.CropTool;
import com.evernote.skitchkit.views.active.PixelatorTool;
import com.evernote.skitchkit.views.active.StampTextEditor;

import daltetro.text.TextBoundsFactory;
import crop.overlay.CropOverlayRenderer;
import text.render.TextRenderer;
import text.render.TextRendererSelector;

import app.stamp.StampRenderer;

public class ActiveCanvasRenderer extends BaseCanvasRenderer implements StrokeStyleVisitor {
    /**
     * Extra outline width, added on top of a node's own stroke width; strokePath draws no outline
     * when this is 0 or less.
     */
    private float strokeWidth;
    /**
     * Outline color as ARGB, used by the path outlines and text outlines.
     */
    private int color;

    /**
     * Reused frame buffer for stamp drawing; each user locks on it so two calls cannot overwrite
     * each other's rect.
     */
    private RectF rectBuffer = new RectF();

    public ActiveCanvasRenderer() {
        super();
        // A fresh selector for this renderer; setColor pushes the outline color into it.
        textDrawers = new TextRendererSelector();
    }

    /**
     * Moves the box up by half the font ascent and widens it by the same amount on each side.
     * Ascent is negative, so with an ascent of -20 the rect shifts up 10 px and inset(-10, 0)
     * grows it 10 px to the left and right.
     */
    private void adjustTextRect(RectF boundsRect) {
        float verticalOffset = (paint.ascent() / 2f);
        boundsRect.offset(0, paint.ascent() / 2f);
        boundsRect.inset(verticalOffset, 0);
    }

    private void drawTextBox(DaltetroDomText textNode, int color, float offset) {
        // Bounds come from a calculator picked for this text node by a factory holding
        // modelToViewMatrix; offset then shifts both horizontal edges, moving the box without
        // resizing it.
        TextBoundsFactory factory = new TextBoundsFactory(modelToViewMatrix);
        RectF textRect = factory.createCalculator(textNode).getBounds(textNode);
        textRect.left += offset;
        textRect.right += offset;

        adjustTextRect(textRect);
        // Draws a 1-px stroked rect in the given color, which leaves the paint in STROKE style for
        // whatever draws next.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(color);
        canvas.drawRect(textRect, paint);
    }


    /**
     * Paints an outline of width strokeWidth in the outline color along the path, then the base
     * fill in argb over it, so only the outer half of the outline shows (3 px for a strokeWidth of
     * 6).
     */
    @Override
    public void fillPath(Path path, int argb) {
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Clears any dash or other path effect left over from earlier drawing, so the outline is
        // solid.
        paint.setPathEffect(null);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvas.drawPath(path, paint);


        super.fillPath(path, argb);
    }


    /**
     * When strokeWidth is positive, first draws the path at the node's scaled line width plus
     * strokeWidth in the outline color; the base call then redraws the node's own stroke at the
     * scaled width on top. If the scaled width is 4 and strokeWidth is 6, the outline is 10 wide
     * and shows 3 on each side.
     */
    @Override
    public void strokePath(Path path, DaltetroDomVector vector) {
        if (this.strokeWidth > 0) {
            paint.setDither(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);

            paint.setColor(color);
            paint.setScaledStrokeWidth(vector.getLineWidth());
            paint.setStrokeWidth(paint.getStrokeWidth() + strokeWidth);
            canvas.drawPath(path, paint);
        }

        super.strokePath(path, vector);
    }

    /**
     * Draw the text outline in the current color.
     */
    @Override
    protected void drawText(DaltetroDomText textNode, float[] textRenderOrigin) {
        // Unlike the base version, this sets no shadow context and calls drawOutline, so only an
        // outline in the current color is drawn.
        textDrawers.setColor(getColor());
        TextRenderer textDrawer = textDrawers.selectRenderer(textNode);
        textDrawer.drawOutline(textNode, textRenderOrigin, paint, canvas);
    }

    public int getColor() {
        return color;
    }

    /**
     * Fills the arrow in its own color through the base fillPath, skipping the outline this class
     * adds in its fillPath; the path is used as the node returns it, without the model-to-view
     * transform.
     */
    @Override
    public void execute(ActiveArrow node) {
        DaltetroDomColor fillColor = node.getFillColor();
        super.fillPath(node.getAndroidPath(), fillColor.argb());
    }

    @Override
    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    /**
     * Also feeds the text renderers, so text outlines follow the same color.
     */
    @Override
    public void setColor(int color) {
        textDrawers.setColor(color);
        this.color = color;
    }

    /**
     * Draws the vector's path as the node returns it. It is stroked 2 wider than its line width
     * when it has a stroke color whose ARGB is non-zero, and otherwise filled in its fill color.
     */
    @Override
    public void execute(ActiveVector node) {
        try {
            DaltetroDomColor strokeColor;

            strokeColor = node.getStrokeColor();
            if (strokeColor != null && strokeColor.argb() != 0) {                // stroke has higher precedence over fill.
                paint.setStrokeCap(Paint.Cap.ROUND);
                // Uses setStrokeWidth, not the scaled variant, so the model line width plus 2 is
                // taken as is.
                paint.setStrokeWidth(node.getLineWidth() + 2f);
                paint.setDither(true);
                paint.setStyle(Paint.Style.STROKE);
            } else {
                // A fully transparent stroke (ARGB 0) also lands here, so such a vector is filled
                // instead.
                strokeColor = node.getFillColor();
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setStyle(Paint.Style.FILL);

            }

            paint.setColor(strokeColor.argb());
            Path path = node.getAndroidPath();
            canvas.drawPath(path, paint);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the edited text's outline at its mapped origin, plus a box around it in the text's
     * fill color; text without an origin is skipped.
     */
    @Override
    public void execute(ActiveTextNode node) {
        DaltetroDomText text = node.getWrappedNode();
        DaltetroDomPoint location = text.getOrigin();
        DaltetroDomFont styledFont = text.getFont();

        if (location == null) {
            return;
        }
        float[] origin = new float[2];
        origin[0] = location.getX();
        origin[1] = location.getY();
        // Converts the origin from model to view coordinates in place.
        modelToViewMatrix.mapPoints(origin);

        origin[0] -= 0;

        // This must be set before drawing, because the ascent adjustment in drawTextBox reads this
        // paint's text size.
        paint.setScaledTextSize(styledFont.getSize());

        drawText(text, origin);
        // The box uses the text's own fill color, not the outline color.
        drawTextBox(node.getWrappedNode(), text.getFillColor().argb(), -0);
    }


    /**
     * Follows the same steps as for a text node, with the node itself as the text; its origin is
     * not null-checked.
     */
    @Override
    public void execute(ActiveWrappedText node) {
        float[] origin = new float[2];

        origin[0] = node.getOrigin().getX();
        origin[1] = node.getOrigin().getY();
        modelToViewMatrix.mapPoints(origin);


        DaltetroDomFont styledFont = node.getFont();
        paint.setScaledTextSize(styledFont.getSize());
        drawText(node, origin);
        drawTextBox(node, node.getFillColor().argb(), 0);
    }

    /**
     * Copies the editor frame into the shared buffer and draws it as a stamp with skipMatTransform
     * true. The frame is not mapped through modelToViewMatrix here, unlike in drawStamp.
     */
    @Override
    public void execute(StampTextEditor node) {
        synchronized (rectBuffer) {
            DaltetroDomRect nodeFrame = new DaltetroDomRect(node.getFrame());
            rectBuffer.set(nodeFrame.getX(), nodeFrame.getY(), nodeFrame.getRight(), nodeFrame.getBottom());

            drawStampRect(node, rectBuffer, true, true);
        }
    }

    /**
     * Draws the crop overlay from the crop tool's state, using the shared paint and canvas.
     */
    private CropOverlayRenderer pathHelper = new CropOverlayRenderer();

    @Override
    public void execute(CropTool node) {
        pathHelper.drawCropOverlay(canvas, paint, node);
    }


    /**
     * Draws any other active node's path as the node returns it: stroked at its line width when it
     * has a stroke color, otherwise filled. A node with neither color, or without a path, draws
     * nothing.
     */
    @Override
    public void execute(ActiveNodeBase node) {
        if (node.getAndroidPath() != null) {

            DaltetroDomColor strokeColor;

            strokeColor = node.getStrokeColor();
            if (strokeColor != null) {                // stroke has higher precedence over fill.
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(node.getLineWidth());
                // For strokes with alpha under 0.9 the shadow layer is cleared, so translucent
                // strokes draw without a shadow.
                if (node.getStrokeColor().getAlpha() < 0.9)
                {
                    paint.setShadowLayer(0, 0, 0, 0x00);
                }
                paint.setDither(true);
                paint.setStyle(Paint.Style.STROKE);


            } else {
                strokeColor = node.getFillColor();
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStyle(Paint.Style.FILL);
            }
            if (strokeColor == null)
                return;
            paint.setColor(strokeColor.argb());

            Path path = node.getAndroidPath();
            canvas.drawPath(path, paint);
        }

    }


    /**
     * Draws through the shared stamp renderer with the unmapped node frame and both flags false,
     * locking the buffer while it is in use.
     */
    @Override
    public void execute(ActiveStamp node) {

        StampRenderer stampRenderer = getRenderer();


        synchronized (rectBuffer) {
            DaltetroDomRect nodeFrame = new DaltetroDomRect(node.getFrame());
            rectBuffer.set(nodeFrame.getX(),
                           nodeFrame.getY(),
                           nodeFrame.getRight(),
                           nodeFrame.getBottom());

            stampRenderer.drawStamp(canvas, paint, node, rectBuffer, false, false);
        }
    }

    /**
     * Uses the stamp's own renderer and frame; if either is missing, nothing is drawn.
     */
    @Override
    public void execute(ActiveCustomStamp stamp) {

        StampRenderer rend = stamp.getRenderer();
        if (rend == null || stamp.getFrame() == null) {
            return;
        }

        rend.drawStamp(canvas, paint, stamp, stamp.getFrame().getRectF(), true, false);
    }

    /**
     * Passes isNotActive true, where the base class passes false.
     */
    @Override
    public void execute(DaltetroDomStamp node) {
        drawStamp(node, true);
    }

    /**
     * Draws nothing for this node type.
     */
    @Override
    public void execute(ActiveText node) {
    }


    /**
     * Darkens the pixelator area with a half-transparent black fill (alpha 0x88 of 0xFF) and no
     * shadow.
     */
    @Override
    public void execute(PixelatorTool pixelatorTool) {
        paint.setColor(0x88000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(0, 0, 0, 0);
        canvas.drawRect(pixelatorTool.getBounds(), paint);
    }

    /**
     * Draws at once with isNotActive true; unlike the base class, it does not start loading a
     * missing sign bitmap.
     */
    @Override
    public void execute(DaltetroDomSign node) {
        drawSign(node, true);
    }

    /**
     * Renders through the node's own sign renderer, and is skipped when the node has none.
     */
    @Override
    public void execute(ActiveSign node) {
        final SignRenderer renderer = node.getRenderer();
        if (renderer != null) {
            renderer.renderDrawing(canvas, paint, node.sign);
        }
    }

    /**
     * Uses this renderer's shared sign renderer rather than one held by the node.
     */
    @Override
    public void execute(TranslateExistingSignView node) {
        final SignRenderer renderer = getSignRenderer();
        if (renderer != null) {
            renderer.renderDrawing(canvas, paint, node.mDomSign);
        }
    }
}
