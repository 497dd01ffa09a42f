/*
 * Main-thread half of a view options change. If the fragment is alive and attached, it closes the
 * context menu, sets noteAdapter's cursor again to the current noteListAdapter and refreshes the
 * adapter count. No new cursor is made and none is released.
 */
package com.evernote.ui;

class ViewOptionsUpdateRunnable implements Runnable
{
    final ViewOptionsRunnable this$2;
    
    ViewOptionsUpdateRunnable(final ViewOptionsRunnable this$2) {
        this.this$2 = this$2;
    }
    
    @Override
    public void run() {
        if (!this.this$2.this$1.fragment.isDestroyed && this.this$2.this$1.fragment.isAttachedToActivity()) {
            this.this$2.this$1.fragment.mActivity.closeContextMenu();
            if (this.this$2.this$1.fragment.noteAdapter != null) {
                this.this$2.this$1.fragment.noteAdapter.setCursor(this.this$2.this$1.fragment.noteListAdapter);
                this.this$2.this$1.fragment.getAdapterCount();
            }
        }
    }
}
