/*
 * Holds a drawing as a tree whose root keeps three layer children, built in the constructor as
 * background, annotation, text, and routes each added node to a layer by its kind: bitmaps to
 * background, vectors to annotation, and texts, stamps and signs to text. Each layer lookup scans
 * the children for a matching layer id. The add methods rebuild a missing annotation or text layer
 * on demand, putting the annotation layer just above the background. Removal, membership and
 * clearing span the layers, and the document also carries frame, scale, page and metadata values
 * set by callers.
 */
package com.evernote.skitchkit.models;

import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.signs.DaltetroDomSign;

import java.util.List;

import daltetro.style.ColorPreset;

/**
 * The document root. Its children are layers only, kept in the order background, annotation, text.
 * Every layer lookup below casts each child to DaltetroDomLayer, so adding any other node type as a
 * direct child makes those lookups throw ClassCastException.
 */
public class DaltetroDomDocumentImpl extends DaltetroDomNodeImpl implements DaltetroDomDocument
{
    /**
     * Width and height that getLargestHeightWidthBackground reports when the background layer is
     * missing or has no children.
     */
    private final static int MAX_BLANK_DIMEN = 6000;
    /**
     * Multiplier on the largest background bitmap's size, so a 1000 by 500 bitmap gives 3000 by
     * 1500.
     */
    private final static int EXPANDABLE_FACTOR = 3;

    
    /**
     * Boxed, so null means never set; the setter takes a primitive, so this class offers no way
     * back to null.
     */
    private Float contentScaleFactor;
    private CoordinateSystem coordinateSystem;
    private Float deviceScale;
    private DaltetroDomRect frame;
    private Metadata metadata;
    private Integer pageNumber;

    /**
     * The stacking order built here, background then annotation then text, is the order
     * createAnnotationLayer and createTextLayer restore when a layer has to be rebuilt.
     */
    public DaltetroDomDocumentImpl()
    {
        DaltetroDomLayer backgroundLayer = new DaltetroDomLayer();
        backgroundLayer.setLayerId(DaltetroDomLayer.BACKGROUND_LAYER_ID);

        DaltetroDomLayer annotationLayer = new DaltetroDomLayer();
        annotationLayer.setLayerId(DaltetroDomLayer.ANNOTATION_LAYER_ID);

        DaltetroDomLayer textLayer = new DaltetroDomLayer();
        textLayer.setLayerId(DaltetroDomLayer.TEXT_LAYER_ID);

        getChildren().add(backgroundLayer);
        getChildren().add(annotationLayer);
        getChildren().add(textLayer);

        type = "Document";
    }

    /**
     * The frame sits at 0,0 with the given size; scale, coordinate system, metadata and page
     * number stay null.
     */
    public DaltetroDomDocumentImpl(int width, int height)
    {
        this();

        frame = new DaltetroDomRect();
        frame.setX(0.0f);
        frame.setY(0.0f);
        frame.setWidth(width);
        frame.setHeight(height);
        setFrame(frame);
    }

    /**
     * Same as the sized constructor, plus the display density stored as device scale; metrics must
     * be non-null.
     */
    public DaltetroDomDocumentImpl(int width, int height, DisplayMetrics metrics)
    {
        this(width, height);
        setDeviceScale(metrics.density);
    }

    @Override
    public void add(DaltetroDomNode node)
    {
        // Only vectors, texts, bitmaps, stamps and signs are routed to a layer. Any other node passed
        // here is dropped without error.
        if (node instanceof DaltetroDomVector)
            add((DaltetroDomVector) node);

        else if (node instanceof DaltetroDomText)
            add((DaltetroDomText) node);

        else if (node instanceof DaltetroDomBitmap)
            add((DaltetroDomBitmap) node);

        else if (node instanceof DaltetroDomStamp)
            add((DaltetroDomStamp) node);

        else if (node instanceof DaltetroDomSign)
            add((DaltetroDomSign) node);
    }

    @Override
    public void add(DaltetroDomVector vector)
    {
        // The layer is found by id on every call, so if it was removed, it is rebuilt and put
        // directly above the background.
        DaltetroDomLayer annotationLayer = getAnnotationLayer();
        if (annotationLayer == null)
        {
            annotationLayer = createAnnotationLayer();
        }
        annotationLayer.getChildren().add(vector);
    }

    @Override
    public void add(DaltetroDomText text)
    {
        DaltetroDomLayer textLayer = getTextLayer();
        if (textLayer == null)
        {
            textLayer = new DaltetroDomLayer();
            textLayer.setLayerId(DaltetroDomLayer.TEXT_LAYER_ID);

            // Inserting at index size appends, so the new text layer goes on top of every existing
            // layer, as createTextLayer does.
            getChildren().add(getChildren().size(), textLayer);
        }
        textLayer.getChildren().add(text);
    }

    @Override
    public void add(DaltetroDomBitmap bitmap)
    {
        // Unlike the other add methods, this one never rebuilds its layer, so the background layer
        // must exist.
        DaltetroDomLayer bgLayer = getBackgroundLayer();
        bgLayer.getChildren().add(bitmap);
    }

    @Override
    public void add(DaltetroDomStamp stamp)
    {
        // Stamps and signs share the text layer with text nodes, so they count for
        // containsAnnotations and are erased by clearAnnotations.
        DaltetroDomLayer textLayer = getTextLayer();
        if(textLayer == null)
        	textLayer = createTextLayer();
        textLayer.getChildren().add(stamp);
    }

    @Override
    public void add(DaltetroDomSign sign)
    {
        DaltetroDomLayer textLayer = getTextLayer();
        if(textLayer == null)
            textLayer = createTextLayer();
        textLayer.getChildren().add(sign);
    }

    @Override
    public void clearAnnotations()
    {
        // Clears only the text and annotation layers, so background bitmaps stay; a missing layer
        // is skipped, not rebuilt.
        if (getTextLayer() != null)
        {
            if (getTextLayer().getChildren().size() != 0)
            {
                getTextLayer().getChildren().clear();
            }
        }

        if (getAnnotationLayer() != null)
        {
            if (getAnnotationLayer().getChildren().size() != 0)
            {
                getAnnotationLayer().getChildren().clear();
            }
        }
    }

    @Override
    public boolean containsAnnotations()
    {
        // True as soon as either the text or the annotation layer has a child; content in the
        // background layer alone gives false.
        if ((getTextLayer() != null && getTextLayer().getChildren().size() != 0) || 
            (getAnnotationLayer() != null && getAnnotationLayer().getChildren().size() != 0)) return true;
        else return false;
    }

    @Override
    public boolean containsNode(DaltetroDomNode node)
    {
        // Checks all three layers without stopping early. List.contains uses equals, which
        // compares guids, so a different object with the same guid counts as present.
        boolean contains = false;
        DaltetroDomNodeImpl textLayer = getTextLayer();
        if (textLayer != null)
        {
            contains |= textLayer.getChildren().contains(node);
        }

        DaltetroDomNodeImpl annotationLayer = getAnnotationLayer();
        if (annotationLayer != null)
        {
            contains |= annotationLayer.getChildren().contains(node);
        }

        DaltetroDomNodeImpl backgroundLayer = getBackgroundLayer();
        if (backgroundLayer != null)
        {
            contains |= backgroundLayer.getChildren().contains(node);
        }

        return contains;
    }

    /**
     * Visiting the document calls nothing on the visitor and does not reach its layers or their
     * children.
     */
    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor)
    {

    }

    /**
     * Empty document: the layer goes to index 0. First child is the background: it goes to index
     * 1. Otherwise it goes to index 0, under everything. For example, [background, text] becomes
     * [background, annotation, text].
     */
    protected DaltetroDomLayer createAnnotationLayer()
    {
        DaltetroDomLayer rlt = new DaltetroDomLayer();
        rlt.setLayerId(DaltetroDomLayer.ANNOTATION_LAYER_ID);

        if (children.size() == 0)
        {
            children.add(rlt);
        }
        else // keep the annotation layer directly above the background layer
            if (((DaltetroDomLayer) children.get(0)).isBackgroundLayer())
            {
                children.add(1, rlt);
            }
            else
            {
                children.add(0, rlt);
            }

        return rlt;
    }

    /**
     * Appended last, so the text layer ends up above every other layer.
     */
    protected DaltetroDomLayer createTextLayer()
    {
        DaltetroDomLayer rlt = new DaltetroDomLayer();
        rlt.setLayerId(DaltetroDomLayer.TEXT_LAYER_ID);

        children.add(rlt);

        return rlt;
    }

    @Override
    public DaltetroDomLayer getAnnotationLayer()
    {
        // Linear scan that returns the first layer whose id matches, or null when none matches or
        // the children were set to null.
        List<DaltetroDomNode> nodes = getChildren();

        if (nodes == null) { return null; }

        for (DaltetroDomNode node : nodes)
        {
            DaltetroDomLayer curr = (DaltetroDomLayer) node;
            if (curr.isAnnotationLayer()) { return (DaltetroDomLayer) curr; }
        }

        return null;
    }

    @Override
    public DaltetroDomLayer getBackgroundLayer()
    {
        // Same scan as getAnnotationLayer, matched on the background id.
        List<DaltetroDomNode> nodes = getChildren();

        if (nodes == null) { return null; }

        for (DaltetroDomNode node : nodes)
        {
            DaltetroDomLayer curr = (DaltetroDomLayer) node;
            if (curr.isBackgroundLayer()) { return (DaltetroDomLayer) curr; }
        }

        return null;
    }

    @Override
    public ColorPreset getColor()
    {
        return null;
    }

    @Override
    public Float getContentScaleFactor()
    {
        return contentScaleFactor;
    }

    @Override
    public CoordinateSystem getCoordinateSystem()
    {
        return coordinateSystem;
    }

    @Override
    public Float getDeviceScale()
    {
        return deviceScale;
    }

    @Override
    public String getFirstText()
    {
        if (getTextLayer() != null && getTextLayer().hasChildren())
        {
            // Only the first child of the text layer is read. It must be a DaltetroTextLayerNode, or
            // the cast throws.
            return ((DaltetroTextLayerNode) getTextLayer().getChildren().get(0)).getText();
        }
        return null;
    }

    @Override
    public DaltetroDomRect getFrame()
    {
        return frame;
    }

    /**
     * Returns the size of the <b>LARGEST</b> background bitmap, expanded by
     * EXPANDABLE_FACTOR.<br />
     * Returns MAX_BLANK_DIMEN in both dimensions if there is no background.<br />
     */
    @Override
    public PointF getLargestHeightWidthBackground()
    {
        if (!hasEmptyBackground()) // if no background... return 6000, 6000
        {
            // Both start at 0, so a background that holds only non-bitmap nodes, or bitmaps
            // without frames, yields 0 by 0 although it is not empty.
            float width = 0, height = 0;
            if (getBackgroundLayer() != null &&
                getBackgroundLayer().hasChildren())
            {
                // Width and height maxima are taken separately and may come from different
                // bitmaps: 800x600 and 1024x300 give 1024 and 600, so the result is 3072 by 1800.
                for (DaltetroDomNode backgroundNode : getBackgroundLayer().getChildren())
                {
                    if (backgroundNode instanceof DaltetroDomBitmap)
                    {
                        DaltetroDomRect rect = ((DaltetroDomBitmap) backgroundNode).getFrame();
                        if (rect == null) continue;
                        height = rect.getHeight() >= height ? rect.getHeight() : height;
                        width = rect.getWidth() >= width ? rect.getWidth() : width;
                    }
                }
            }
            return new PointF(width * EXPANDABLE_FACTOR, height * EXPANDABLE_FACTOR);
        }
        else
        {
            return new PointF(MAX_BLANK_DIMEN, MAX_BLANK_DIMEN);
        }
    }

    @Override
    public Metadata getMetadata()
    {
        return metadata;
    }

    @Override
    public Integer getPageNumber()
    {
        return pageNumber;
    }

    @Override
    public DaltetroDomLayer getTextLayer()
    {
        // Same scan as getAnnotationLayer, matched on the text id.
        List<DaltetroDomNode> nodes = getChildren();

        if (nodes == null) { return null; }

        for (DaltetroDomNode node : nodes)
        {
            DaltetroDomLayer curr = (DaltetroDomLayer) node;
            if (curr.isTextLayer()) { return (DaltetroDomLayer) curr; }
        }

        return null;
    }

    @Override
    public boolean hasEmptyBackground()
    {
        // Empty means the layer is missing, its child list is null, or it has no children.
        if (getBackgroundLayer() == null ||
            getBackgroundLayer().getChildren() == null ||
            getBackgroundLayer().getChildren().size() <= 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSelectable()
    {
        return false;
    }

    @Override
    public void remove(DaltetroDomNode node)
    {
        // Removes by equals, that is by guid, from each of the three layers in turn; List.remove
        // drops only the first match within each layer.
        DaltetroDomNodeImpl textLayer = getTextLayer();
        if (textLayer != null)
        {
            textLayer.getChildren().remove(node);
        }

        DaltetroDomNodeImpl annotationLayer = getAnnotationLayer();
        if (annotationLayer != null)
        {
            annotationLayer.getChildren().remove(node);
        }

        DaltetroDomNodeImpl backgroundLayer = getBackgroundLayer();
        if (backgroundLayer != null)
        {
            backgroundLayer.getChildren().remove(node);
        }
    }

    @Override
    public void setContentScaleFactor(float contentScaleFactor)
    {
        this.contentScaleFactor = contentScaleFactor;
    }

    @Override
    public void setCoordinateSystem(CoordinateSystem coordinateSystem)
    {
        this.coordinateSystem = coordinateSystem;
    }

    @Override
    public void setDeviceScale(float deviceScale)
    {
        this.deviceScale = deviceScale;
    }

    @Override
    public void setFrame(DaltetroDomRect frame)
    {
        this.frame = frame;
    }

    @Override
    public void setMetadata(Metadata metadata)
    {
        this.metadata = metadata;
    }

    @Override
    public void setPageNumber(Integer pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    @Override
    public void addToUserAgentHistory(String s)
    {
        // Metadata is created lazily with a fixed version string the first time a history entry
        // arrives and none was set.
        if (metadata == null)
        {
            metadata = new Metadata();
            metadata.setVersion("1.1");
        }
        metadata.addToUserAgentHistory(s);
    }

    /**
     * getValue returns the fixed code given to each constant, which is not the ordinal: CENTER has
     * ordinal 2 but value 3.
     */
    public enum CoordinateSystem
    {
        UNKNOWN(0),
        UPPER_LEFT(1),
        CENTER(3);

        private int value;

        CoordinateSystem(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
}
