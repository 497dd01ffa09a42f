/*
 * Delayed body of a tutorial step: unless the fragment has exited, and only while skittles exists,
 * it collapses skittles and then shows the dialog whose id the step carries.
 */
package com.evernote.ui;

class NoteListFragment$DelayedDialogCallback$DelayedDialogRunnable implements Runnable {
    final NoteListFragment$DelayedDialogCallback this$1;

    NoteListFragment$DelayedDialogCallback$DelayedDialogRunnable(NoteListFragment$DelayedDialogCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        if (!this.this$1.this$0.mbIsExited) {
            if (this.this$1.this$0.skittles != null) {
                this.this$1.this$0.skittles.collapse(true);
                this.this$1.this$0.betterShowDialog(this.this$1.dialogId);
            }
        }
    }
}
