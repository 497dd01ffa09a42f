/*
 * Runs after the delay posted by NoteListTutorialStep.show and shows the skittle tutorial prompt
 * for the step's stepId. It stops early if the fragment has exited or has no skittlesController.
 * Otherwise it hides contentContainer, stores the new prompt in fragment.tutorialPrompt and
 * records the matching first-launch event with showTutorialOnce. It then attaches a
 * TutorialStepHideListener that decides what happens to the step when the prompt is hidden.
 */
package com.evernote.ui;

import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.help.Tutorial;
import com.evernote.messages.FirstLaunchTutorial;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.evernote.ui.skittles.SkittleType;

class TutorialShowRunnable implements Runnable
{
    final NoteListTutorialStep step;
    
    TutorialShowRunnable(final NoteListTutorialStep step) {
        this.step = step;
    }
    
    @Override
    public void run() {
        if (this.step.fragment.mbIsExited || this.step.fragment.skittlesController == null) {
            return;
        }
        if (this.step.fragment.contentContainer != null) {
            AnimatorCompat.visibility(this.step.fragment.contentContainer, 8);
        }
        switch (this.step.stepId) {
            case SKITTLE_CLICK_TEXT_NOTE: {
                long n;
                // A restarted text note step uses 30 instead of 150 as the timing argument and
                // also passes true as the restart flag. The other steps always pass true.
                if (this.step.getState() == Tutorial.TutorialStep.StepState.RESTARTED) {
                    n = 30L;
                }
                else {
                    n = 150L;
                }
                // Only this step does not turn on skittlesController's tutorial mode.
                // TutorialStepHideListener turns the mode off when this step completes.
                this.step.fragment.tutorialPrompt = SkittleTutorialPrompt.showPromptWithOptions(this.step.fragment.mActivity, SkittleType.TEXT, 1, 3, this.step.getState() == Tutorial.TutorialStep.StepState.RESTARTED, R.string.tutorial_prompt_text_note, n, false);
                this.step.fragment.showTutorialOnce(FirstLaunchTutorial.FirstLaunchEvent.TUTORIAL_1_SHOWN, false);
                break;
            }
            case SKITTLE_CLICK_CAMERA: {
                this.step.fragment.tutorialPrompt = SkittleTutorialPrompt.showPrompt(this.step.fragment.mActivity, SkittleType.CAMERA, 2, 3, true, R.string.tutorial_prompt_camera);
                this.step.fragment.skittlesController.setTutorialMode(true);
                this.step.fragment.showTutorialOnce(FirstLaunchTutorial.FirstLaunchEvent.TUTORIAL_2_SHOWN, false);
                break;
            }
            case SKITTLE_CLICK_REMINDER: {
                // Returns before any prompt is stored. No hide listener is attached, so the step
                // is neither completed nor cancelled here.
                if (this.step.fragment.reminderTutorialDisabled) {
                    return;
                }
                this.step.fragment.tutorialPrompt = SkittleTutorialPrompt.showPrompt(this.step.fragment.mActivity, SkittleType.REMINDER, 3, 3, true, R.string.tutorial_prompt_reminder);
                this.step.fragment.skittlesController.setTutorialMode(true);
                this.step.fragment.showTutorialOnce(FirstLaunchTutorial.FirstLaunchEvent.TUTORIAL_3_SHOWN, false);
                break;
            }
            case SKITTLE_CLICK_HANDWRITING: {
                // The handwriting step records the same TUTORIAL_3_SHOWN event as the reminder
                // step.
                this.step.fragment.tutorialPrompt = SkittleTutorialPrompt.showPrompt(this.step.fragment.mActivity, SkittleType.HANDWRITING, 3, 3, true, R.string.tutorial_prompt_handwriting);
                this.step.fragment.skittlesController.setTutorialMode(true);
                this.step.fragment.showTutorialOnce(FirstLaunchTutorial.FirstLaunchEvent.TUTORIAL_3_SHOWN, false);
                break;
            }
            default: {
                // An unknown stepId returns before the listener line, so tutorialPrompt is left as
                // it was.
                NoteListFragment.LOG.error("Wrong step " + this.step.stepId);
                return;
            }
        }
        // Every branch that reaches this line has just set tutorialPrompt, so the listener
        // attaches to the prompt just shown.
        this.step.fragment.tutorialPrompt.setOnHidePromptListener(new TutorialStepHideListener(this));
    }
}
