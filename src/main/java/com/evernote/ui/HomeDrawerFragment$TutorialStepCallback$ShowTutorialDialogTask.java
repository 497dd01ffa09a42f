/*
 * Runs on the fragment's handler: records an onboarding page view, then shows the dialog whose id
 * the callback holds.
 */
package com.evernote.ui;

class HomeDrawerFragment$TutorialStepCallback$ShowTutorialDialogTask
	implements Runnable
{

	public void run()
	{
		com.evernote.client.tracker.Tracker.trackPageView("/onboardingSync");
		callback.fragment.betterShowDialog(callback.dialogId);
	}

	final HomeDrawerFragment$TutorialStepCallback callback;

	HomeDrawerFragment$TutorialStepCallback$ShowTutorialDialogTask(HomeDrawerFragment$TutorialStepCallback stepCallback)
	{
		super();
		callback = stepCallback;
	}
}
