/*
 * Worker body for a view options change, message 3. Holding fragment.lock, and only if the
 * fragment is not destroyed, it posts a ViewOptionsUpdateRunnable to mainHandler. No cursor is
 * built.
 */
package com.evernote.ui;

class ViewOptionsRunnable implements Runnable
{
    final NoteListHandler this$1;
    
    ViewOptionsRunnable(final NoteListHandler this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void run() {
        synchronized (this.this$1.fragment.lock) {
            if (this.this$1.fragment.isDestroyed) {
                return;
            }
            this.this$1.fragment.mainHandler.post(new ViewOptionsUpdateRunnable(this));
        }
    }
}
