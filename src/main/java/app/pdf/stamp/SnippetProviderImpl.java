/*
 * Splits a markup document's frame into at least three horizontal bands and collects the nodes
 * that touch each band. Neighbouring bands that share a node are merged, so a single drawing is
 * not cut across two snippets. Each band that keeps any node yields one PageItem, carrying its
 * snippet rectangle and the document's page number.
 */
package app.pdf.stamp;

import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;

import java.util.ArrayList;
import java.util.List;

public class SnippetProviderImpl implements SnippetProvider {
    private DaltetroDomDocument document;
    private List<SectionNodeCollector> sections;
    private int sectionsPerPage;

    public SnippetProviderImpl(DaltetroDomDocument document) {
        init(document, 3);
    }

    private void mergeSections() {
        int count = this.sections.size();
        for (int i = 0; i < count; i++) {
            // The loop stops at the last band, which has no neighbour to compare.
            if (!(i + 1 < count)) {
                return;
            }
            SectionNodeCollector a = (SectionNodeCollector) this.sections.get(i);
            SectionNodeCollector b = (SectionNodeCollector) this.sections.get(i + 1);
            if (sharesNodes(a.getNodes(), b.getNodes())) {
                this.sections.remove(a);
                this.sections.remove(b);
                // The merged band is rebuilt by a fresh traversal of the whole document.
                // Decrementing i makes the next pass compare it with the band that now follows, so
                // a chain of overlapping bands collapses into one.
                this.sections.add(i, new SectionNodeCollector(unionRect(a.getSectionRect(), b.getSectionRect()), this.document));
                count--;
                i--;
            }
        }
    }

    private RectF unionRect(RectF rect1, RectF rect2) {
        // Takes the left, top and right of the first rectangle and the bottom of the second, which
        // relies on rect1 lying above rect2, as adjacent bands do.
        return new RectF(rect1.left, rect1.top, rect1.right, rect2.bottom);
    }

    private boolean sharesNodes(List<DaltetroDomNode> nodes1, List<DaltetroDomNode> nodes2) {
        if (nodes1 == null || nodes1.size() < 1 || nodes2 == null || nodes2.size() < 1) {
            return false;
        }
        List<DaltetroDomNode> intersection = new ArrayList(nodes1);
        // retainAll compares nodes with equals, so the same node instance collected by both bands
        // counts as shared.
        intersection.retainAll(nodes2);
        return intersection.size() >= 1;
    }

    private void buildSections() {
        if (this.document == null || this.document.getFrame() == null) {
            throw new IllegalStateException("must set document and frame to get snippets for page");
        }
        // Example: a frame 1000 tall split three ways gives bands of 334 and 334, with the last
        // clamped to 332 by bottomBound.
        int sectionHeight = (int) Math.ceil((double) (this.document.getFrame().getHeight() / ((float) this.sectionsPerPage)));
        float width = this.document.getFrame().getWidth();
        float startingX = this.document.getFrame().getX();
        float startingY = this.document.getFrame().getY();
        float bottomBound = this.document.getFrame().getHeight() + startingY;
        float y = 0.0f;
        for (int i = 0; i < this.sectionsPerPage; i++) {
            this.sections.add(new SectionNodeCollector(new RectF(startingX, startingY + y, startingX + width, Math.min(bottomBound, (startingY + y) + ((float) sectionHeight))), this.document));
            y += (float) sectionHeight;
        }
        mergeSections();
    }

    private List<PageItem> collectSnippets() {
        List<PageItem> snippets = new ArrayList();
        for (SectionNodeCollector section : this.sections) {
            if (section.getNodes() != null && section.getNodes().size() > 0) {
                snippets.add(new PageItem(section.getSnippetRect(), this.document.getPageNumber().intValue()));
            }
        }
        return snippets;
    }

    private void init(DaltetroDomDocument document, int sectionsPerPage) {
        // Requested counts below 3 are raised to 3.
        this.sectionsPerPage = Math.max(sectionsPerPage, 3);
        this.sections = new ArrayList();
        this.document = document;
    }

    public List<PageItem> getSnippets() {
        if (this.document == null) {
            // A null document gives null rather than an empty list.
            return null;
        }
        buildSections();
        return collectSnippets();
    }
}
