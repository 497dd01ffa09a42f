package render;

import android.graphics.Matrix;

import com.evernote.eninkcontrol.model.DocumentModel;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageUpdater;
import com.evernote.eninkcontrol.pageview.PageViewController;

/**
 * The eraser gesture of a PageViewController. Each input point erases the strokes under a circle
 * of the given width, and the band swept since the previous point; the whole gesture is one
 * page edit, recorded for undo when it ends.
 */
public class ZoomHandler {

    private final PageViewController view;

    /** The page being erased; null while no gesture is running. */
    private PageUpdater page;

    private boolean hasLastPoint;
    private float lastX;
    private float lastY;

    private final float[] point = new float[2];

    public ZoomHandler(PageViewController view) {
        this.view = view;
    }

    /**
     * Erases at (x, y), in view coordinates when convertCoord is set, with a tool of the given
     * width in view pixels.
     */
    public void perform(float x, float y, float width, boolean convertCoord) {
        if (page == null) {
            page = view.getCurrentPage();
            if (page == null) {
                return;
            }
            page.lockWrite();
            try {
                page.model.flush();
            } finally {
                page.unlockWrite();
            }
            hasLastPoint = false;
        }

        float radius = width / 2.0F;
        if (convertCoord) {
            point[0] = x;
            point[1] = y;
            if (!view.mapPointsToPage(page, point)) {
                return;
            }
            x = point[0];
            y = point[1];
            Matrix m = view.getPageMatrix(page);
            if (m != null) {
                radius = m.mapRadius(radius);
            }
        }

        PURectF dirty = new PURectF();
        page.lockWrite();
        try {
            DocumentModel model = page.model;
            dirty.union(model.computeRect(x, y, radius, radius));
            if (hasLastPoint && (lastX != x || lastY != y)) {
                // the band between the previous and this point, as two triangles
                double len = Math.hypot(x - lastX, y - lastY);
                float nx = (float) (-(y - lastY) / len * radius);
                float ny = (float) ((x - lastX) / len * radius);
                dirty.union(model.computeTransformedRect(lastX + nx, lastY + ny, lastX - nx, lastY - ny, x + nx, y + ny, radius));
                dirty.union(model.computeTransformedRect(lastX - nx, lastY - ny, x - nx, y - ny, x + nx, y + ny, radius));
            }
        } finally {
            page.unlockWrite();
        }
        lastX = x;
        lastY = y;
        hasLastPoint = true;

        if (!dirty.isEmpty()) {
            page.refreshStrokes();
            view.invalidateRect(dirty);
            view.requestRedraw();
        }
    }

    /**
     * Ends the gesture and records what it erased as one undo step.
     */
    public void endScale() {
        PageUpdater erased = page;
        page = null;
        hasLastPoint = false;
        if (erased != null) {
            erased.commitUpdate(0L);
            erased.refreshStrokes();
        }
    }

    /**
     * Ends the gesture keeping what was erased, without an undo step.
     */
    public void cancelScale() {
        PageUpdater erased = page;
        page = null;
        hasLastPoint = false;
        if (erased != null) {
            erased.lockWrite();
            try {
                erased.model.clearItems();
            } finally {
                erased.unlockWrite();
            }
            erased.refreshStrokes();
        }
    }

    /**
     * Called when the mode or the page changes: a running gesture ends as with endScale.
     */
    public void resetSelection() {
        endScale();
    }
}
