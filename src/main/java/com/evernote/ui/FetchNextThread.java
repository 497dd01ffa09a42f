/*
 * Background thread started for message 101 to load the next chunk of a note list cursor. For an
 * open, chunked cursor it clears adapterReady and requeries, with results reported through
 * mainHandler.
 */
package com.evernote.ui;

import com.evernote.ui.helper.NoteListCursor;

class FetchNextThread extends Thread
{
    final NoteListHandler this$1;
    final NoteListCursor val$helper;
    
    FetchNextThread(final NoteListHandler this$1, final NoteListCursor val$helper) {
        super();
        this.this$1 = this$1;
        this.val$helper = val$helper;
    }
    
    @Override
    public void run() {
        if (this.this$1.fragment.isDestroyed) {
            return;
        }
        if (this.val$helper != null && !this.val$helper.isClosed()) {
            this.this$1.fragment.adapterReady = false;
            if (this.val$helper.hasChunkedHelper()) {
                this.val$helper.requeryWithCallback(this.this$1.fragment.mainHandler);
            }
            else if (this.this$1.fragment.mActivity != null) {
                // A non-chunked cursor has no further chunk to load, so the loading-more flag is
                // cleared.
                this.this$1.fragment.isLoadingMore = false;
            }
        }
    }
}
