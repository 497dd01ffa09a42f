/*
 * Tutorial step tied to the drawer fragment. Executing it posts a dialog task to the fragment's
 * handler, and visibility changes toggle the fragment's mask. Completing it removes the step from
 * the fragment's loaded steps and clears the saved checklist GUID.
 */
package com.evernote.ui;

import com.evernote.PreferenceStore;

class HomeDrawerFragment$TutorialStepCallback extends com.evernote.help.Tutorial.TutorialStep
{

	@Override
	public void complete()
	{
		super.complete();
		fragment.mLoadedTutorialSteps.remove(stepId);
		PreferenceStore.removeKeys("SAVED_TUTORIAL_CHECKLIST_GUID");
	}

	@Override
	public void onVisibilityChanged(boolean flag)
	{
		fragment.setMaskVisibility(flag);
	}

	@Override
	public void execute()
	{
		// The success-dialog step completes at once, with no dialog, when no checklist GUID is
		// saved.
		if (stepId == com.evernote.help.Tutorial.TutorialStepId.CHECKLIST_STEP_4_SUCCESS_DIALOG && PreferenceStore.getString2("SAVED_TUTORIAL_CHECKLIST_GUID", null) == null)
		{
			complete();
			return;
		} else
		{
			fragment.mHandler.post(new HomeDrawerFragment$TutorialStepCallback$ShowTutorialDialogTask(this));
			return;
		}
	}

	final int dialogId;
	final com.evernote.help.Tutorial.TutorialStepId stepId;
	final HomeDrawerFragment fragment;

	/**
	 * The first step id goes to the superclass; the second is kept as stepId, which execute checks
	 * and complete removes.
	 */
	HomeDrawerFragment$TutorialStepCallback(HomeDrawerFragment homedrawerfragment, com.evernote.help.Tutorial.TutorialStepId tutorialstepid, String title, String message, com.evernote.help.Tutorial.TutorialStepId tutorialstepid1, int i)
	{
		super(tutorialstepid, title, message);
		fragment = homedrawerfragment;
		stepId = tutorialstepid1;
		dialogId = i;
	}
}
