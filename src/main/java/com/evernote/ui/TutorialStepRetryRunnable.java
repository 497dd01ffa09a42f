/*
 * Delayed task posted by TutorialStepHideListener that cancels the tutorial step, which also
 * removes the step's id from mLoadedTutorialSteps.
 */
package com.evernote.ui;

class TutorialStepRetryRunnable implements Runnable
{
    final TutorialStepHideListener this$1;
    
    TutorialStepRetryRunnable(final TutorialStepHideListener this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void run() {
        this.this$1.this$1.step.cancel();
    }
}
