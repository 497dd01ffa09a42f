/*
 * Holds at most one pending related-content query, to run after the current one finishes. addQuery
 * drains whatever is queued before appending, so a newer request silently replaces an older one,
 * and pollQuery hands it back or returns null when empty. Each QueuedQuery carries the note's
 * guid, USN and business flag plus a weak reference to the caller's callback, so waiting in the
 * queue does not keep that callback reachable.
 */
package com.evernote.context;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import logging2.TagLogger;

public class FindRelatedQueue {
    protected static final TagLogger log = TagLogger.forTag(FindRelatedQueue.class.getSimpleName());
    private LinkedList<QueuedQuery> queue = new LinkedList();

    public FindRelatedQueue() {
    }

    // Only the most recently added query is kept
    public void addQuery(QueuedQuery query) {
        // The loop empties the list, so the size after adding is always 1, and the dropped query
        // never gets a callback.
        while(this.queue.size() >= 1) {
            QueuedQuery removedQuery = this.queue.remove();
            log.debug("addQueryToQueue - queue has too many elements; removing query for noteGuid = " + removedQuery.noteGuid);
        }

        this.queue.add(query);
    }

    public QueuedQuery pollQuery() {
        if (this.queue.isEmpty()) {
            log.debug("getQueuedFindRelatedQuery - queue is empty! Try calling isQueueEmpty() first! Returning null!");
            return null;
        } else {
            return this.queue.remove();
        }
    }

    public boolean isQueueEmpty2() {
        return this.queue.isEmpty();
    }

    public static class QueuedQuery {
        public String noteGuid;
        public int noteUsn;
        public boolean isBusinessNote;
        public WeakReference<RelatedContentManager.RelatedContentCallback> listenerRef;

        QueuedQuery(String noteGuid, int noteUsn, boolean isBusinessNote, WeakReference<RelatedContentManager.RelatedContentCallback> interfaceRef) {
            this.noteGuid = noteGuid;
            this.noteUsn = noteUsn;
            this.isBusinessNote = isBusinessNote;
            this.listenerRef = interfaceRef;
        }
    }
}
