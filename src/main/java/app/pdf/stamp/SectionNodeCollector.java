/*
 * Walks a markup document once, at construction. It keeps the vector, arrow, text, watermark,
 * page-number and stamp nodes whose bounds touch a given horizontal band of the page. While
 * collecting, it tracks the highest top edge and the lowest bottom edge of the kept nodes.
 * getSnippetRect turns those edges into a crop rectangle padded by one sixth of the band's height
 * and clamped to the band. Bitmaps, signs and other nodes are ignored.
 */
package app.pdf.stamp;

import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.models.traversal.DaltetroDomTraverser;
import com.evernote.skitchkit.signs.DaltetroDomSign;

import java.util.ArrayList;
import java.util.List;

import app.markup.PathData;

public class SectionNodeCollector extends DaltetroDomTraverser {
    private List<DaltetroDomNode> nodes;
    /**
     * Starts at the band's bottom and is lowered to the smallest node top seen, so despite its
     * name it ends up holding the upper edge of the content.
     */
    private float sectionBottom;
    private RectF sectionRect;
    /**
     * Starts at the band's top and is raised to the largest node bottom seen, so it ends up
     * holding the lower edge of the content.
     */
    private float sectionTop;
    private float snippetHeight;

    public SectionNodeCollector(RectF sectionRect, DaltetroDomDocument document) {
        this.sectionTop = sectionRect.top;
        this.sectionBottom = sectionRect.bottom;
        this.sectionRect = sectionRect;
        this.nodes = new ArrayList();
        // Example: a band 300 units tall gives 50 units of padding above and below the content.
        this.snippetHeight = sectionRect.height() / 6.0f;
        // Traversal runs last, after every field it uses is set. intersectsSection throws without
        // sectionRect, and the execute methods need the nodes list to exist.
        super.traverseNodes(document);
    }

    private void expandBounds(RectF newBounds) {
        // Floor on a bottom edge and ceil on a top edge round toward the middle of the content;
        // for example, a node bottom of 180.6 is recorded as 180.
        if (newBounds.bottom > this.sectionTop) {
            this.sectionTop = (float) Math.floor((double) newBounds.bottom);
        }
        if (newBounds.top < this.sectionBottom) {
            this.sectionBottom = (float) Math.ceil((double) newBounds.top);
        }
    }

    private boolean intersectsSection(RectF rect) {
        if (this.sectionRect != null) {
            // Touching edges count as intersecting. A node whose top equals the band's bottom is
            // still collected, so a node on a band boundary can belong to two bands.
            return rect.left <= this.sectionRect.right && rect.right >= this.sectionRect.left && rect.top <= this.sectionRect.bottom && rect.bottom >= this.sectionRect.top;
        } else {
            throw new IllegalStateException("must set section rect to determine intersection");
        }
    }

    private boolean collectVector(DaltetroDomVector vector) {
        PathData data = new PathData();
        // The vector's bounds come from parsing its path data, which happens again on each visit.
        data.parsePathData(vector.getPath());
        if (!intersectsSection(data.getBounds())) {
            return false;
        }
        expandBounds(data.getBounds());
        return true;
    }

    public void execute(DaltetroDomVector vector) {
        if (vector != null && collectVector(vector)) {
            this.nodes.add(vector);
        }
    }

    public void execute(DaltetroDomArrow arrow) {
        PathData data = new PathData();
        data.parsePathData(arrow.getPath());
        if (intersectsSection(data.getBounds())) {
            expandBounds(data.getBounds());
            this.nodes.add(arrow);
        }
    }

    /**
     * Bitmaps are not collected, so an image on its own never makes a band produce a snippet.
     */
    public void execute(DaltetroDomBitmap bitmap) {
    }

    public void execute(DaltetroDomNode node) {
    }

    public void execute(DaltetroDomSign sign) {
    }

    public void execute(DaltetroDomWaterMark waterMark) {
        // Text-like nodes get a box 1 unit wide at their origin, as tall as font size times line
        // count; for example, size 12 with two lines spans 24 units downward.
        String[] textArray = waterMark.getText().split("\n");
        RectF rect = new RectF(waterMark.getOrigin().getX(), waterMark.getOrigin().getY(), waterMark.getOrigin().getX() + 1.0f, waterMark.getOrigin().getY() + waterMark.getFont().getSize() * ((float) textArray.length));
        if (intersectsSection(rect)) {
            expandBounds(rect);
            this.nodes.add(waterMark);
        }
    }

    public void execute(DaltetroDomPageNumber pageNumber) {
        String[] textArray = pageNumber.getText().split("\n");
        RectF rect = new RectF(pageNumber.getOrigin().getX(), pageNumber.getOrigin().getY(), pageNumber.getOrigin().getX() + 1.0f, pageNumber.getOrigin().getY() + pageNumber.getFont().getSize() * ((float) textArray.length));
        if (intersectsSection(rect)) {
            expandBounds(rect);
            this.nodes.add(pageNumber);
        }
    }

    public void execute(DaltetroDomText text) {
        String[] textArray = text.getText().split("\n");
        RectF rect = new RectF(text.getOrigin().getX(), text.getOrigin().getY(), text.getOrigin().getX() + 1.0f, text.getOrigin().getY() + text.getFont().getSize() * ((float) textArray.length));
        if (intersectsSection(rect)) {
            expandBounds(rect);
            this.nodes.add(text);
        }
    }

    public void execute(DaltetroDomStamp stamp) {
        // A stamp without a frame is skipped, since its bounds cannot be known.
        if (stamp != null && stamp.getFrame() != null && intersectsSection(stamp.getFrame().getRectF())) {
            expandBounds(stamp.getFrame().getRectF());
            this.nodes.add(stamp);
        }
    }

    public RectF getSectionRect() {
        return this.sectionRect;
    }

    public List<DaltetroDomNode> getNodes() {
        return this.nodes;
    }

    public RectF getSnippetRect() {
        // Example: a band from 0 to 300, with padding 50 and one node spanning 120 to 180, gives a
        // snippet from 70 to 230. Padding never extends past the band's edges.
        return new RectF(this.sectionRect.left, Math.max(this.sectionRect.top, this.sectionBottom - this.snippetHeight), this.sectionRect.right, Math.min(this.sectionRect.bottom, this.sectionTop + this.snippetHeight));
    }
}
