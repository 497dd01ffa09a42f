/*
 * Collects the segments of the stroke being drawn on one page, tracks the area they touch and
 * hands finished strokes on. addEvents appends segments to the current Stroke and grows dirtyRect,
 * and commitStroke moves a finished non-eraser stroke into both pending and queued. takeSnapshot
 * hands out the pending entries plus a copy of the live stroke, and pendingCount records how many
 * live segments were already handed out. drainTo passes queued entries to the host for the current
 * target. Raw samples skip the model and go straight to the PointillizerStroke renderer.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.PointF;
import android.graphics.RectF;

import app.ink2.PointillizerStroke;
import app.ink2.StrokeSource;
import app.ink2.StrokeStore;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageRange;
import com.evernote.eninkcontrol.model.Segment;
import com.evernote.eninkcontrol.model.Stroke;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PageStrokes implements StrokeStore
{
    public class PageEntry
    {
        public Stroke strokeModel;
        public PageRange pageSize;
        public boolean committed = false;
        /**
         * With useInk the entry holds a copy, so segments later added to the live stroke don't
         * change it; otherwise it shares the live stroke object.
         */
        public PageEntry(Stroke s, PageRange size, boolean useInk)
        {
            this.pageSize = size;
            if (useInk)
                strokeModel = Stroke.copy(s);
            else
                strokeModel = s;
        }
    }

    public class PageSnapshot
    {
        public PageUpdater target = null;
        public int count = 0;
        public List<PageEntry> entries = new ArrayList<PageEntry>();

        PageSnapshot(PageUpdater target)
        {
            this.target = target;
        }
    }

    /**
     * The same committed entry is put into both lists, and trimQueue relies on that identity to
     * drop pending entries that have already left queued.
     */
    private List<PageEntry> pending = new ArrayList<PageEntry>();
    private List<PageEntry> queued = new ArrayList<PageEntry>();
    PURectF dirtyRect = new PURectF();

    private Stroke strokes;
    private PageViewController host;
    public PageRange page;
    PointillizerStroke renderer;
    public PageUpdater target;

    private int pendingCount;

    public PageStrokes(PageViewController host, PageRange page)
    {
        this.host = host;
        this.page = new PageRange(page);
        strokes = Stroke.create(host.getToolSize(page), page.offset);
        renderer = new PointillizerStroke(host, this, this.page, host.getScaleFactor());
    }

    private PUPointF prevPoint = null;
    private PUPointF lastPoint = null;
    private PUPointF reflected = new PUPointF();
    private float margin = 0;

    // grows the dirty rectangle by the points of the segment
    private void appendEvent(Segment evt)
    {
        // After a snapshot has emptied the rectangle, the previous point is added first so that
        // the join to the prior segment is repainted.
        if (lastPoint != null && dirtyRect.isUnset()) {
            dirtyRect.union(lastPoint.x, lastPoint.y);
        }
        PointF outPoint = evt.point1;
        switch (evt.op) {
            case 3:
                outPoint = evt.point2;
                prevPoint = evt.point2;
                dirtyRect.union(outPoint.x, outPoint.y);
                break;
            case 4:
                // mirror the previous control point around the last point
                if (prevPoint == null)
                    return;
                // Mirrors the previous control point through the last point: last point (10,10)
                // and previous control (8,6) give (12,14). The reflected object is reused, so
                // prevPoint aliases it.
                reflected.set(lastPoint.x*2-prevPoint.x, lastPoint.y*2-prevPoint.y);
                prevPoint = reflected;
                outPoint = reflected;
                dirtyRect.union(outPoint.x, outPoint.y);
                break;
            default:
                break;
        }

        // margin keeps the widest segment width seen since the last snapshot, and takeSnapshot
        // pads the returned rectangle by it.
        if (evt.op != 1) {
            margin = Math.max(margin, evt.width);
        }
        outPoint = evt.point1;
        lastPoint = evt.point1;
        dirtyRect.union(outPoint.x, outPoint.y);
    }

    private synchronized void commitStroke(PageRange newPage)
    {
        // An eraser stroke is not committed here; its colour and width are only switched to the
        // new page when one is given.
        if (!strokes.isEraser()) {
            PageEntry ps = new PageEntry(strokes, new PageRange(page), false);
            ps.committed = true;
            pending.add(ps);
            queued.add(ps);
            if (newPage == null)
                newPage = page;
            strokes = Stroke.create(host.getToolSize(newPage), newPage.offset);
            lastPoint = null;
        } else {
            if (newPage != null) {
                strokes.setColor(newPage.offset);
                strokes.setWidth(host.getToolSize(newPage));
            }
        }
    }

    @Override
    public boolean removeStrokes(Collection<Segment> events)
    {
        // Feeds the segments into the current stroke through addEvents and returns true in every
        // case.
        addEvents(events);
        return true;
    }

    @Override
    public void notifyChanged(StrokeSource s)
    {
    }

    @Override
    public void addListener(StrokeSource s)
    {
        commitPending();
        drainTo(target);
    }

    @Override
    public void removeListener(StrokeSource s)
    {
        commitIfDirty();
    }

    synchronized void drainTo(PageUpdater target)
    {
        // With no target set, committed entries stay queued until a later drain.
        if (this.target == null)
            return;
        if (!strokes.isEraser())
            commitPending();

        PageEntry pm;
        while (!queued.isEmpty()) {
            pm = queued.remove(0);
            host.addModelToPage(this.target, pm.strokeModel, pm.pageSize);
        }
    }

    public synchronized void addEvents(Collection<Segment> events)
    {
        for (Segment e : events) {
            strokes.addSegment(e);
            appendEvent(e);
        }
    }

    public void addSample(float x, float y, double pressure)
    {
        renderer.addPoint(x, y, pressure);
    }

    public void reset()
    {
        renderer.cancel();
        strokes.clearSegments();
        pendingCount = 0;
        lastPoint = null;
        dirtyRect.setEmpty();
    }

    public synchronized void trimQueue()
    {
        if (pending.isEmpty()) {
            return;
        }
        // Once nothing is queued, every pending entry has been delivered, so all of them are
        // dropped. Otherwise, leading pending entries that are no longer queued are removed until
        // one still waiting is reached.
        if (queued.isEmpty()) {
            pending.clear();
            pendingCount = 0;
        }
        while (!pending.isEmpty() && !queued.contains(pending.get(0))) {
            pending.remove(0);
            pendingCount = 0;
        }
    }

    public void finishRender()
    {
        renderer.finish();
    }

    public void commitPending()
    {
        commitStroke(null);
    }

    public synchronized PageSnapshot takeSnapshot(PURectF rect)
    {
        PageSnapshot snapshot;
        if (!pending.isEmpty()) {
            snapshot = new PageSnapshot(target);
            snapshot.entries.addAll(pending);
            // The live stroke is copied, so the snapshot does not change as drawing continues.
            if (!strokes.isEraser())
                snapshot.entries.add(new PageEntry(strokes, page, true));
            snapshot.count = pendingCount;
            pending.clear();
        } else {
            // Without committed entries, a snapshot is made only when the live stroke has segments
            // beyond pendingCount and is not a tiny first dab.
            if (pendingCount >= strokes.getSegments().size())
                return null;
            if (isTiny(host.config.smallStrokeSize))
                return null;
            snapshot = new PageSnapshot(target);
            snapshot.entries.add(new PageEntry(strokes, page, true));
            snapshot.count = pendingCount;
        }
        pendingCount = strokes.getSegments().size();
        // Example: a dirty rectangle from (10,10) to (50,50) with margin 4 is returned as (6,6) to
        // (54,54).
        if (rect != null) {
            rect.set(dirtyRect);
            rect.inset(-margin, -margin);
        }
        dirtyRect.setEmpty();
        margin = 0;
        if (pendingCount == 0)
            lastPoint = null;
        return snapshot;
    }

    public boolean isTiny(float size)
    {
        // Only a stroke none of whose segments has been handed out can count as tiny; it does when
        // both sides of its bounds are at most size.
        if (pendingCount > 0)
            return false;
        RectF bounds = strokes.getBounds();
        return bounds.width() <= size && bounds.height() <= size;
    }

    public synchronized boolean hasPendingPoints()
    {
        return pendingCount > 0;
    }

    public void setTarget(PageUpdater target)
    {
        // Entries committed under the old target are delivered to it before the swap, because
        // drainTo reads this.target.
        drainTo(this.target);
        this.target = target;
    }

    public synchronized boolean setPage(PageRange page)
    {
        if (page.equals(this.page)) {
            return false;
        }
        // The current stroke is committed first, so the next stroke takes the new page's tool size
        // and offset. copyFrom keeps the same PageRange instance the renderer was built with.
        commitStroke(page);
        this.page.copyFrom(page);
        renderer.setStyle(page);
        return true;
    }

    public void addHoverPoint(float x, float y)
    {
        renderer.addPoint(x, y, 0);
    }

    public void commitIfDirty()
    {
        if (!strokes.isEraser())
            commitPending();
    }
}
