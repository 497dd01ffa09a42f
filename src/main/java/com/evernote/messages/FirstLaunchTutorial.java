/*
 * Starts the first-launch tutorial once and reports tutorial progress to the tracker. Starting the
 * tutorial also sets a pending delay, and a later caller reads it through consumeDelay, optionally
 * clearing it. Each enum constant carries the label that is sent as the tracked event label.
 */
package com.evernote.messages;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.TutorialManager;
import com.evernote.PrefKeys;
import com.evernote.util.ServiceLocator;
import logging2.TagLogger;

public class FirstLaunchTutorial
{
    protected static final TagLogger logger = TagLogger.forClass(FirstLaunchTutorial.class);
    /**
     * Shared static state: set to 500 ms whenever a start is attempted, and reset to 0 only by
     * consumeDelay(true).
     */
    private static long pendingDelay = 0;

    public enum FirstLaunchEvent
    {
        SKITTLE_INTRODUCTION_SHOWN("main_screen_shown"),
        TUTORIAL_1_SHOWN("text_shown"),
        TUTORIAL_1_CANCELED("text_canceled"),
        TUTORIAL_1_STARTED("text_started"),
        TUTORIAL_2_SHOWN("camera_shown"),
        TUTORIAL_2_STARTED("camera_started"),
        TUTORIAL_2_SKIPPED("camera_skipped"),
        TUTORIAL_3_SHOWN("handwriting_shown"),
        TUTORIAL_3_STARTED("handwriting_started"),
        TUTORIAL_3_SKIPPED("handwriting_skipped"),
        COMPLETED("completed"),;

        @NonNull
        private final String mAction;

        FirstLaunchEvent(@NonNull String singleName)
        {
            mAction = singleName;
        }

        @NonNull
        public String getLabel()
        {
            return mAction;
        }
    }

    /**
     * Returns the current delay whether or not it is cleared; for example, after a start,
     * consumeDelay(false) returns 500 and keeps it, while consumeDelay(true) returns 500 and
     * leaves 0.
     */
    public static long consumeDelay(boolean shouldConsume)
    {
        long delay = pendingDelay;
        pendingDelay = shouldConsume ? 0L : pendingDelay;
        return delay;
    }

    public static void startFirstLaunchTutorial2(Account2 account, @Nullable Intent launchIntent)
    {
        logger.debug("startFirstLaunchTutorial(): startFirstLaunchTutorial");
        TutorialManager.TutorialId tutorialId = TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE;
        // Set before the multiple-account check, so the delay is pending even when no tutorial
        // starts.
        pendingDelay = 500L;
        if (ServiceLocator.accountManager().hasMultipleAccounts()) {
            logger.debug("startFirstLaunchTutorial(): has multiple accounts, don't startFirstLaunchTutorial");
            return;
        }
        // With a launch intent, the tutorial is started with that intent's extras; otherwise it
        // starts without them.
        if (null != launchIntent) {
            TutorialManager.INSTANCE.startTutorialWithIntentExtra(account, tutorialId, launchIntent);
        } else {
            TutorialManager.INSTANCE.startTutorial(account, tutorialId);
        }
        // Reached only after a tutorial was started, so accounts that return early never get this
        // flag.
        PrefKeys.OnboardingState.setValue(true);
    }

    public static void trackFirstLaunchEvent(@NonNull FirstLaunchEvent event)
    {
        // Every event uses the same category and action; only the enum's label differs.
        Tracker.trackEvent("nau", "FLE", event.getLabel());
    }
}
