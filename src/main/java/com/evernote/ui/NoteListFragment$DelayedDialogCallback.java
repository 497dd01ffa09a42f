/*
 * Tutorial step that, when executed, posts a DelayedDialogRunnable to the fragment's main handler
 * 400 ms later, so the dialog for dialogId appears after a short pause rather than at once.
 */
package com.evernote.ui;

import com.evernote.help.Tutorial;

class NoteListFragment$DelayedDialogCallback extends Tutorial.TutorialStep {
    final NoteListFragment this$0;
    final int dialogId;

    NoteListFragment$DelayedDialogCallback(NoteListFragment this$0, Tutorial.TutorialStepId stepId, int dialogId) {
        super(stepId);
        this.this$0 = this$0;
        this.dialogId = dialogId;
    }

    @Override
    public void execute() {
        this.this$0.mainHandler.postDelayed(new NoteListFragment$DelayedDialogCallback$DelayedDialogRunnable(this), 400);
    }
}
