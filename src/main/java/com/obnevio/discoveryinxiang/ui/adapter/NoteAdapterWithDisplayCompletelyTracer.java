/*
 * Base adapter that reports when a note row has been shown, by passing the row's note to a
 * NoteShowListener. Subclasses supply the note for a position through getFeedsItem and the single
 * view type to track through getTracerViewType, which the constructor reads once. trackView either
 * reports at once, or queues the position and reports every queued position that falls inside the
 * layout manager's completely visible range, then removes it from the queue. enableTracer sets a
 * flag that subclasses read to choose between the two paths.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import feedlistener.NoteShowListener;

import logging2.TagLogger;

public abstract class NoteAdapterWithDisplayCompletelyTracer extends RecyclerView.Adapter {

    protected final static TagLogger logger = TagLogger.forClass(NoteAdapterWithDisplayCompletelyTracer.class);

    /**
     * Set only by enableTracer. Subclasses read it to decide between immediate reporting and
     * visibility-checked reporting.
     */
    protected boolean tracerEnabled;
    /**
     * 需要追踪的View的类型
     */
    private int trackViewType = -1;

    /**
     * 记录需要追踪的item
     */
    private Set<Integer> pendingPositions = new HashSet<>();

    /**
     * Used to find the completely visible rows. When it is null, trackView reports nothing.
     */
    private LinearLayoutManager layoutManager;

    private NoteShowListener trackListener;

    public NoteAdapterWithDisplayCompletelyTracer(LinearLayoutManager linearLayoutManager, NoteShowListener simpleNoteShowListener) {
        // This runs inside the base constructor, before subclass field initializers, so
        // getTracerViewType must return a value that does not depend on subclass fields.
        setTrackViewType(getTracerViewType());
        layoutManager = linearLayoutManager;
        trackListener = simpleNoteShowListener;
    }

    private void setTrackViewType(int trackViewType) {
        this.trackViewType = trackViewType;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void enableTracer() {
        this.tracerEnabled = true;
    }

    /**
     * Takes the queued, visibility-checked path, unlike the immediate path used on bind.
     */
    public void trackPosition(int position) {
        trackView(position, false);
    }

    public void trackView(int position, boolean immediatly) {
        logger.debug("------------start 追踪everhub浏览埋点----------------");
        logger.debug("追踪everhub浏览埋点:  浏览到了第 " + position + "  个");

        // A negative position, a missing note, a null layout manager or a row of another view type
        // each stop the call before anything is reported or queued.
        if (position < 0)
            return;

        NoteFeedsItem feedItem = getFeedsItem(position);
        if (feedItem == null) return;

        if (layoutManager == null || (trackViewType != getItemViewType(position))) {
            return;
        }

        // The immediate path skips both the visibility check and the queue.
        if (immediatly) {
            logger.debug("追踪everhub浏览埋点: " + position + "  打上埋点  --->   " + getFeedsItem(position));
            if (trackListener != null) {
                trackListener.onNoteShown(feedItem);
            }
            return;
        }

        logger.debug("追踪everhub浏览埋点: 第 " + position + "  个，可添加");

        // A set is used so that a position queued several times is reported only once per pass.
        pendingPositions.add(position);
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        // When last is -1 (nothing fully visible), queued positions wait for a later call.
        if (last < 0)
            return;
        logger.debug("追踪everhub浏览埋点:   顶部 --- " + first + "  底部 --- " + last);
        Iterator<Integer> it = pendingPositions.iterator();
        int pendingPos;
        while (it.hasNext()) {
            pendingPos = it.next();
            // The range check includes both ends. Example: with first 2, last 5 and pending {1, 3,
            // 7}, only 3 is reported and removed, while 1 and 7 wait for a later call.
            if (first <= pendingPos && pendingPos <= last) {
                NoteFeedsItem pendingItem = getFeedsItem(pendingPos);
                logger.debug("追踪everhub浏览埋点: " + pendingPos + "  打上埋点！！！！！！！  --->   " + pendingItem);
                if (trackListener != null && pendingItem != null) {
                    trackListener.onNoteShown(pendingItem);
                }
                // Removing through the iterator lets the set shrink during the loop. A matched
                // position is dropped even when its note is now null and nothing was reported for
                // it.
                it.remove();
            }
        }
        logger.debug("---------------追踪everhub浏览埋点 end-------------");
    }

    protected abstract NoteFeedsItem getFeedsItem(int position);

    protected abstract int getTracerViewType();


}
