/*
 * Handles the tutorial prompt being hidden. It clears fragment.tutorialPrompt, reports to
 * onTutorialStepHidden, then completes the step, cancels it or schedules a delayed cancel,
 * depending on the two flags.
 */
package com.evernote.ui;

import android.os.Handler;

import com.evernote.help.Tutorial;
import com.evernote.ui.skittles.SkittleTutorialPrompt;

class TutorialStepHideListener implements SkittleTutorialPrompt.OnHidePromptListener
{
    final TutorialShowRunnable this$1;
    
    TutorialStepHideListener(final TutorialShowRunnable this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void onPromptHidden(final boolean b, final boolean b2) {
        this.this$1.step.fragment.tutorialPrompt = null;
        // b3 is true only when both flags are false, and it means completion. If b2 is true, the
        // step is cancelled at once. If only b is true, a TutorialStepRetryRunnable cancels it
        // after a delay, except for the reminder step, which gets neither.
        boolean b3 = false;
        if (!b && !b2) {
            b3 = true;
        }
        final NoteListFragment fragment = this.this$1.step.fragment;
        final Tutorial.TutorialStepId stepId = this.this$1.step.stepId;
        // True only for b true and b2 false: (true, false) gives true, (false, false) gives false,
        // and any b2 true gives false.
        final boolean b4 = !b3 && !b2;
        fragment.onTutorialStepHidden(stepId, b4);
        if (!b3) {
            if (b2) {
                this.this$1.step.cancel();
            }
            else if (this.this$1.step.stepId != Tutorial.TutorialStepId.SKITTLE_CLICK_REMINDER) {
                final Handler mainHandler = this.this$1.step.fragment.mainHandler;
                final TutorialStepRetryRunnable tutorialStepRetryRunnable = new TutorialStepRetryRunnable(this);
                long n;
                // The camera step waits 3000 ms before its delayed cancel, and the other steps
                // wait 1000 ms.
                if (this.this$1.step.stepId == Tutorial.TutorialStepId.SKITTLE_CLICK_CAMERA) {
                    n = 3000L;
                }
                else {
                    n = 1000L;
                }
                mainHandler.postDelayed(tutorialStepRetryRunnable, n);
            }
        }
        else {
            this.this$1.step.complete();
            // Tutorial mode is turned off only when the text note step completes. For the other
            // steps it stays on.
            if (this.this$1.step.fragment.skittlesController != null && this.this$1.step.stepId == Tutorial.TutorialStepId.SKITTLE_CLICK_TEXT_NOTE) {
                this.this$1.step.fragment.skittlesController.setTutorialMode(false);
            }
        }
    }
}
