/*
 * Tutorial step tied to the note list fragment. Showing it posts a TutorialShowRunnable to
 * mainHandler. Completing or cancelling it removes stepId from the fragment's
 * mLoadedTutorialSteps. The id given to the superclass and the stored stepId are separate
 * arguments.
 */
package com.evernote.ui;

import com.evernote.help.Tutorial;

class NoteListTutorialStep extends Tutorial.TutorialStep
{
    final NoteListFragment fragment;
    final Tutorial.TutorialStepId stepId;
    
    NoteListTutorialStep(final NoteListFragment fragment, final Tutorial.TutorialStepId tutorialStepId, final Tutorial.TutorialStepId stepId) {
        super(tutorialStepId);
        this.fragment = fragment;
        this.stepId = stepId;
    }
    
    @Override
    public void cancel() {
        super.cancel();
        this.fragment.mLoadedTutorialSteps.remove(this.stepId);
    }
    
    @Override
    public void complete() {
        super.complete();
        this.fragment.mLoadedTutorialSteps.remove(this.stepId);
    }
    
    @Override
    public void execute() {
        show();
    }
    
    @Override
    public void show() {
        long n;
        // A restarted step is shown at once. Any other state waits 200 ms.
        if (this.getState() == Tutorial.TutorialStep.StepState.RESTARTED) {
            n = 0L;
        }
        else {
            n = 200L;
        }
        this.fragment.mainHandler.postDelayed(new TutorialShowRunnable(this), n);
    }
}
