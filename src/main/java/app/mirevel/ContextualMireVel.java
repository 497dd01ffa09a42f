/*
 * A visitor over drawing DOM nodes that, for text and stamp nodes, either builds a contextual
 * popup or computes a screen anchor point at the node's top or bottom edge. Each public entry
 * point sets the shared mode fields and resets the result field, then calls
 * node.acceptVisitor(this) so the matching execute overload fills popup or anchor. A ReentrantLock
 * serialises these entry points because they all share those mutable fields. The other node types
 * produce nothing, so the result stays null or (0,0).
 */
package app.mirevel;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.ViewGroup;

import daltetro.text.TextBoundsFactory;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.operations.ToolVisitor;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.views.contextualpopup.AbstractContextualNodePopup;
import com.evernote.skitchkit.views.contextualpopup.ContextualStampPopup;
import com.evernote.skitchkit.views.contextualpopup.ContextualTextPopup;

import java.util.concurrent.locks.ReentrantLock;

import daltetro.transform.FitMatrix;
import app.stamp.StampRenderer;

public class ContextualMireVel implements DaltetroDomVisitor {
    /**
     * Selects the node rectangle's bottom edge when true and its top edge when false.
     */
    private boolean anchorBottom;
    /**
     * Result slot for findPopup, written by the text and stamp visits.
     */
    private AbstractContextualNodePopup popup;
    // When true, visiting builds a popup; otherwise it computes an anchor point.
    private boolean popupMode;
    private StampRenderer labelProvider;
    private ViewGroup container;
    /**
     * Result slot for the anchor calls; each call replaces it with a new Point, so a Point already
     * returned is not changed by later calls.
     */
    private Point anchor;
    /**
     * Maps node coordinates to view coordinates; while null, every visit returns without output.
     */
    private FitMatrix transform;
    private ToolVisitor operations;
    /**
     * Held for the whole of each entry point, so concurrent callers cannot mix up the mode and
     * result fields.
     */
    private ReentrantLock lock;

    public ContextualMireVel(ViewGroup viewgroup) {
        lock = new ReentrantLock();
        container = viewgroup;
        anchor = new Point();
    }

    public void setLabelProvider(StampRenderer stampRenderer) {
        labelProvider = stampRenderer;
    }

    @Override
    public void execute(DaltetroDomNode node) {
    }

    @Override
    public void execute(DaltetroDomArrow arrow) {
    }

    @Override
    public void execute(DaltetroDomBitmap bitmap) {
    }

    @Override
    public void execute(DaltetroDomPageNumber pageNumber) {
    }

    @Override
    public void execute(DaltetroDomText daltetroDomText) {
        if (transform == null) return;
        // Empty text gives neither a popup nor an anchor.
        if (daltetroDomText.getText().isEmpty()) return;
        if (popupMode) {
            popup = new ContextualTextPopup(container.getContext(), daltetroDomText);
            // Both measure specs are 0, which is an UNSPECIFIED spec, so the popup measures to its
            // own preferred size.
            popup.measure(0, 0);
        } else {
            // The bounds come out already in transformed coordinates. For example, left 10, right
            // 50, top 20, bottom 40 gives a top anchor of (30,20) and a bottom anchor of (30,40);
            // the int casts truncate, so a centerX of 30.7 becomes 30.
            RectF rectF = new TextBoundsFactory(transform).createCalculator(daltetroDomText).getBounds(daltetroDomText);
            if (!anchorBottom) {
                anchor.set((int) rectF.centerX(), (int) rectF.top);
                return;
            }
            anchor.set((int) rectF.centerX(), (int) rectF.bottom);
        }
    }

    @Override
    public void execute(DaltetroDomVector vector) {
    }

    @Override
    public void execute(DaltetroDomWaterMark waterMark) {
    }

    @Override
    public void execute(DaltetroDomSign sign) {
    }

    @Override
    public void execute(DaltetroDomStamp stamp) {
        if (transform == null) return;
        if (popupMode) {
            // setLabelProvider must have been called before a stamp is visited in popup mode.
            String label = labelProvider.getStampLabel(stamp);
            popup = new ContextualStampPopup(container.getContext(), stamp, label, operations);
            popup.measure(0, 0);
        } else {
            RectF rectF = stamp.getFrame().getRectF();
            // mapRect writes the transformed coordinates back into rectF.
            transform.mapRect(rectF);
            if (!anchorBottom) {
                anchor.set((int) rectF.centerX(), (int) rectF.top);
                return;
            }
            anchor.set((int) rectF.centerX(), (int) rectF.bottom);
        }
    }

    public AbstractContextualNodePopup findPopup(DaltetroDomNode node) {
        lock.lock();
        try {
            // Cleared first so that a node giving no popup (an ignored type, empty text or no
            // transform) returns null rather than a stale popup.
            popup = null;
            popupMode = true;
            node.acceptVisitor(this);
            // Read into a local while the lock is still held, before the finally releases it.
            AbstractContextualNodePopup popup = this.popup;
            return popup;
        } finally {
            lock.unlock();
        }
    }

    public AbstractContextualNodePopup showPopup(DaltetroDomNode node) {
        AbstractContextualNodePopup found = findPopup(node);
        if (found != null) {
            // The caret style is applied only when a popup was actually built.
            found.applyCaretStyle();
        }
        return found;
    }

    public void setTransform(FitMatrix fitMatrix) {
        transform = fitMatrix;
    }

    public Point getTopAnchor(DaltetroDomNode node) {
        lock.lock();
        try {
            anchorBottom = false;
            // A fresh Point, so a node that sets nothing yields (0,0).
            anchor = new Point();
            popupMode = false;
            node.acceptVisitor(this);
            Point point = anchor;
            return point;
        } finally {
            lock.unlock();
        }
    }

    public Point getBottomAnchor(DaltetroDomNode node) {
        lock.lock();
        try {
            anchorBottom = true;
            anchor = new Point();
            popupMode = false;
            node.acceptVisitor(this);
            Point point = anchor;
            return point;
        } finally {
            lock.unlock();
        }
    }

    public void setOperations(ToolVisitor toolVisitor) {
        operations = toolVisitor;
    }
}
