/*
 * A single shared instance keeps the table of tutorials, tracks the one tutorial in progress, and
 * routes that tutorial's steps to the hosts (activities or views) that have registered. Its
 * constructor registers a broadcast receiver on the app context. When a tutorial is running, step
 * complete, failure and go-back broadcasts are forwarded to it. Hosts join and leave through
 * tutorialHandlerStarted and tutorialHandlerStopped. loadStep hands a step to the first registered
 * host whose class matches the step's handler class, or else to the manager's own steps. The start
 * methods set mCurrentTutorial before calling the tutorial's start, and notifyComplete clears it
 * and hides every host's mask.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PrefKeys.TestPrefKeys;
import com.evernote.client.Account2;
import com.evernote.client.gtm.tests.FirstNoteReminderTest;
import com.evernote.client.gtm.tests.SkittleExperimentGroups;
import com.evernote.help.Tutorial.TutorialHost;
import com.evernote.help.Tutorial.TutorialStep;
import com.evernote.help.Tutorial.TutorialStepId;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import logging2.TagLogger;
import jalridex.JalriDexState;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

/**
 * Defines the available tutorials and drives the current one, handing its steps to the
 * registered tutorial hosts.
 */
public enum TutorialManager implements TutorialHost {
    /**
     * The enum constant is the singleton; its constructor runs once, on first use of the class,
     * registering the receiver and building the tutorial table.
     */
    INSTANCE;

    /**
     * A compile-time false, so every warn call wrapped in if (DEBUG) is skipped.
     */
    public static final boolean DEBUG = false;
    /**
     * Enum constants are initialised before other static fields, so LOGGER is still null while the
     * INSTANCE constructor runs; code reached from the constructor must not log unguarded.
     */
    protected static final TagLogger LOGGER = TagLogger.forClass(TutorialManager.class);
    /**
     * Built by loadTutorials: an EnumMap when tutorials are enabled, an empty HashMap when
     * disabled. LongPressSkittles never gets an entry, and CreateSnapshot only does when the
     * snapshot feature is on.
     */
    private Map<TutorialId, Tutorial> mTutorials;
    /**
     * Intents stored by startTutorialWithIntentExtra and used by launchActivity in place of a
     * fresh intent; nothing in this class removes entries.
     */
    private Map<TutorialId, Intent> mTutorialIntentExtras = new HashMap<>();
    /**
     * Used as a plain List: add appends, and the lookup loops walk from the earliest registered
     * host, so the first match wins. remove drops one occurrence, so a host added twice needs two
     * stops to leave.
     */
    private List<TutorialHost> mCurrentHandlers = new Stack<TutorialHost>();
    /**
     * The running tutorial, or null. The start methods set it, and notifyComplete, reloadTutorials
     * and a disabled loadTutorials clear it. The receiver and isInTutorial read it without taking
     * the lock.
     */
    protected Tutorial mCurrentTutorial;

    /**
     * Identifies a tutorial and its preference key.
     */
    public enum TutorialId {
        /**
         * Ordinals of these constants are written into saved instance state and read back by
         * fromOrdinal, so reordering them changes which tutorial a saved bundle restores.
         */
        SWITCH_ACCOUNTS_TUTORIAL("TUTORIAL_SWITCH_ACCOUNTS"),
        FIRST_LAUNCH_SKITTLE("TutorialFirstLaunchStateSkittle"),
        OpenSkittles("TutorialExistingSkittleState"),
        LongPressSkittles("TUTORIAL_STATE_LONG_PRESS_SKITTLE"),
        CreateNotebooks("TutorialCreateNotebooksState"),
        CreateTodoList("TutorialTodoListState"),
        CreateSnapshot("TutorialSnapshotState"),
        MessagingInvitedNewUser("TUTORIAL_STATE_MSG_OB_JUMP"),
        ShowNewTextNote("TUTORIAL_PHONE_NEW_TEXT_NOTE"),
        ShowNewCameraNote("TUTORIAL_PHONE_NEW_CAMERA_NOTE"),
        ChecklistFromNotification("TUTORIAL_CHECKLIST_FROM_NOTI"),
        ReminderFromNotification("TUTORIAL_REMINDER_FROM_NOTI");

        String mPrefKey;

        TutorialId(String prefKey) {
            mPrefKey = prefKey;
        }

        public String getPrefKey() {
            return mPrefKey;
        }

        /**
         * Callers treat a null result as an unknown id; restoreSavedInstanceIfNeeded logs and
         * stops on it.
         */
        public static TutorialId fromOrdinal(int ordinal) {
            return CollectionUtils.getOrNull(values(), ordinal);
        }
    }


    TutorialManager() {

        // Listen for the step results broadcast by the tutorial steps
        Evernote.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action == null) {
                    // shouldn't happen, but handle just in case...
                    LOGGER.error("Action is null");
                    return;
                }

                // Broadcasts arriving while no tutorial is running are dropped, not queued.
                if (mCurrentTutorial == null) {
                    return;
                }

                // Maps the action to a local code; an unmatched action gets -1 and falls to the
                // no-op default of the second switch.
                final int SUCCESS = 0;
                final int FAILURE = 1;
                final int GO_BACK = 2;
                int type;
                switch (action) {
                    case "com.evernote.help.TUTORIAL_STEP_COMPLETE":
                        type = SUCCESS;
                        break;
                    case "com.evernote.help.TUTORIAL_STEP_FAILURE":
                        type = FAILURE;
                        break;
                    case "com.evernote.help.TUTORIAL_STEP_GO_BACK":
                        type = GO_BACK;
                        break;
                    default:
                        type = -1;
                }

                // A broadcast without TUTORIAL_STEP_ID reports step 0 to the tutorial.
                int tutorialStepInt = intent.getIntExtra("TUTORIAL_STEP_ID", 0);

                switch (type) {
                    case SUCCESS:
                        mCurrentTutorial.onStepCompleted(tutorialStepInt);
                        break;
                    case FAILURE:
                        mCurrentTutorial.onStepFailed(tutorialStepInt);
                        break;
                    case GO_BACK:
                        mCurrentTutorial.onStepGoBack(tutorialStepInt);
                        break;
                    default:
                        break;
                }
            }
        }, new IntentFilter() {
            {
                addAction("com.evernote.help.TUTORIAL_STEP_COMPLETE");
                addAction("com.evernote.help.TUTORIAL_STEP_GO_BACK");
                addAction("com.evernote.help.TUTORIAL_STEP_FAILURE");
            }
        });

        // Runs after the receiver is registered; at this point LOGGER is still null, which is why
        // isTutorialDisabled checks it.
        loadTutorials();
    }

    /**
     * Rebuilds the whole table on each call. The disabled branch also clears the current tutorial;
     * the enabled branch leaves it alone, so reloadTutorials clears it separately.
     */
    private void loadTutorials() {
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("loadTutorials - isTutorialDisabled() returned true; aborting");
            }
            mTutorials = new HashMap<>();
            mCurrentTutorial = null;
            return;
        }

        Map<TutorialId, Tutorial> tutorials = new EnumMap<>(TutorialId.class);
        {
            // Users in the skittle FLE group get six steps ending in SKITTLE_SUCCESS; everyone
            // else gets only the click-plus step.
            Tutorial t = new Tutorial(TutorialId.FIRST_LAUNCH_SKITTLE);
            if (SkittleExperimentGroups.Companion.isSkittleFleGroup()) {
                t.addStep(TutorialStepId.SKITTLE_CLICK_PLUS);
                t.addStep(TutorialStepId.SKITTLE_CLICK_TEXT_NOTE);
                t.addStep(TutorialStepId.SKITTLE_CLICK_CAMERA);
                t.addStep(TutorialStepId.SKITTLE_CLICK_REMINDER);
                t.addStep(TutorialStepId.SKITTLE_CLICK_HANDWRITING);
                t.addStep(TutorialStepId.SKITTLE_SUCCESS);
            } else {
                t.addStep(TutorialStepId.SKITTLE_CLICK_PLUS);
            }
            tutorials.put(TutorialId.FIRST_LAUNCH_SKITTLE, t);
        }

        {
            Tutorial t = new Tutorial(TutorialId.OpenSkittles);
            t.addStep(TutorialStepId.OPEN_SKITTLE);
            tutorials.put(TutorialId.OpenSkittles, t);
        }

        {
            Tutorial t = new Tutorial(TutorialId.CreateNotebooks);
            t.addStep(TutorialStepId.CREATE_NOTEBOOKS);
            tutorials.put(TutorialId.CreateNotebooks, t);
        }

        {
            Tutorial t = new Tutorial(TutorialId.CreateTodoList);
            t.addStep(TutorialStepId.CREATE_LIST_FOR_TOMORROW);
            t.addStep(TutorialStepId.CREATE_TODO_LIST);
            t.addStep(TutorialStepId.WAIT_FOR_TODO_ENTER);
            t.addStep(TutorialStepId.ACCESS_ANYWHERE);
            tutorials.put(TutorialId.CreateTodoList, t);
        }

        // When the snapshot feature is off, CreateSnapshot has no entry, so getTutorial returns
        // null and startTutorial logs a warning for it.
        if (ServiceLocator.features().isSnapshotEnabled(Evernote.getAppContext())) {
            Tutorial t = new Tutorial(TutorialId.CreateSnapshot);
            t.addStep(TutorialStepId.LAUNCH_MULTISHOT_AND_WAIT);
            t.addStep(TutorialStepId.DOCUMENT_SAVED);
            tutorials.put(TutorialId.CreateSnapshot, t);
        }

        {
            // Its first step is supplied by this manager's own loadTutorialStep, which enables the
            // new-user cards and completes at once.
            Tutorial t = new Tutorial(TutorialId.MessagingInvitedNewUser);
            t.addStep(TutorialStepId.MSG_OB_START_NEW_USER_CARDS);
            t.addStep(TutorialStepId.MSG_OB_TO_THREAD);
            tutorials.put(TutorialId.MessagingInvitedNewUser, t);
        }

        {
            // ShowNewTextNote and ShowNewCameraNote both open with the same OPEN_SKITTLE step as
            // OpenSkittles, but each gets its own Tutorial object.
            Tutorial t = new Tutorial(TutorialId.ShowNewTextNote);
            t.addStep(TutorialStepId.OPEN_SKITTLE);
            t.addStep(TutorialStepId.SHOW_NEW_TEXT_NOTE);
            tutorials.put(TutorialId.ShowNewTextNote, t);
        }

        {
            Tutorial t = new Tutorial(TutorialId.ShowNewCameraNote);
            t.addStep(TutorialStepId.OPEN_SKITTLE);
            t.addStep(TutorialStepId.SHOW_NEW_CAMERA_NOTE);
            tutorials.put(TutorialId.ShowNewCameraNote, t);
        }


        {
            Tutorial t = new Tutorial(TutorialId.ChecklistFromNotification);
            t.addStep(TutorialStepId.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE);
            t.addStep(TutorialStepId.CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING);
            t.addStep(TutorialStepId.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX);
            t.addStep(TutorialStepId.CHECKLIST_STEP_4_SUCCESS_DIALOG);
            tutorials.put(TutorialId.ChecklistFromNotification, t);
        }

        {
            Tutorial t = new Tutorial(TutorialId.ReminderFromNotification);
            t.addStep(TutorialStepId.REMINDER_STEP_1_HIGHLIGHT_SKITTLE);
            tutorials.put(TutorialId.ReminderFromNotification, t);
        }

        {
            Tutorial t = new Tutorial(TutorialId.SWITCH_ACCOUNTS_TUTORIAL);
            t.addStep(TutorialStepId.SWITCH_ACCOUNTS_TIP);
            tutorials.put(TutorialId.SWITCH_ACCOUNTS_TUTORIAL, t);
        }

        // Assigned only once the map is filled, replacing any earlier map whole.
        mTutorials = tutorials;
    }

    /**
     * Resets the tablet or phone variant of the notebooks card to NOT_SHOWN, then refreshes so the
     * message manager can show it again.
     */
    protected void enableNewUserCards() {
        final MessageManager mgr = MessageManager.getInstance2();
        if (ScreenUtil.isTablet2()) {
            mgr.setState(MessageCards.MessageCard.TUTORIAL_USE_NOTEBOOKS_TABLET, MessageCards.CardState.NOT_SHOWN);
        } else {
            mgr.setState(MessageCards.MessageCard.TUTORIAL_USE_NOTEBOOKS, MessageCards.CardState.NOT_SHOWN);
        }

        mgr.refreshCards();
    }

    public synchronized Tutorial getCurrentTutorial() {
        return mCurrentTutorial;
    }

    public synchronized TutorialStepId getCurrentTutorialStep() {
        return mCurrentTutorial == null ? null : mCurrentTutorial.currentStepId();
    }

    public synchronized TutorialStep getCurrentTutorialStepImpl() {
        return mCurrentTutorial == null ? null : mCurrentTutorial.currentStepImpl();
    }

    @Nullable
    public Tutorial getTutorial(TutorialId id) {
        return getTutorials().get(id);
    }

    public synchronized Map<TutorialId, Tutorial> getTutorials() {
        if (mTutorials == null) {
            loadTutorials();
        }
        return mTutorials;
    }

    /**
     * Re-evaluated on every call rather than cached, so start methods see pref changes at once,
     * while the table built by loadTutorials stays as it was until reloaded.
     */
    public synchronized boolean isTutorialDisabled() {
        // TEST
        if (ServiceLocator.features().isTestOverridesEnabled() && !TestPrefKeys.firstLaunchTutorialEnabled.getValue()) {
            // The first call comes from the constructor, before LOGGER is assigned; these null
            // checks keep that call from throwing.
            if (LOGGER != null) {
                LOGGER.debug("isTutorialDisabled - FIRST_LAUNCH_TUTORIAL_ENABLED test option is true; returning true");
            }
            return true;
        }
        if (JalriDexState.isBlockNativeOnboarding()) {
            if (LOGGER != null) {
                LOGGER.debug("isTutorialDisabled - blockNativeOnboarding() is true; returning true");
            }
            return true;
        } else {
            if (LOGGER != null) {
                LOGGER.debug("isTutorialDisabled - returning false");
            }
            return false;
        }

    }

    /**
     * @return True if the current tutorial has started and hasn't finished
     */
    public boolean isInTutorial() {
        // Not synchronized. A tutorial that is set but not yet started, or already finished,
        // counts as not in a tutorial.
        return mCurrentTutorial != null && mCurrentTutorial.isStarted() && !mCurrentTutorial.isFinished();
    }

    protected void launchActivity(Class<? extends Activity> cls) {
        launchActivity(cls, null);
    }

    /**
     * Launches an activity from a running activity handler if there is one, else from the app
     * context, using the intent stored for the tutorial if any.
     */
    protected void launchActivity(Class<? extends Activity> cls, TutorialId tutorialId) {
        for (TutorialHost handler : mCurrentHandlers) {
            if (handler instanceof Activity) {
                Activity a = (Activity) handler;
                a.startActivity(new Intent(a, cls));
                return;
            }
        }

        Context c = Evernote.getAppContext();
        Intent i = new Intent(c, cls);

        if (tutorialId != null) {
            Intent extras = mTutorialIntentExtras.get(tutorialId);
            if (extras != null) {
                LOGGER.debug("launchActivity - passing an intent for call from tutorialId = " + tutorialId.name());
                i = extras;
            }
        }

        // setFlags replaces any flags on a stored intent; NEW_TASK is needed because the app
        // context is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    /**
     * Picks the first registered host whose class is an instance of the step's handler class. If
     * none matches, the manager supplies the step itself with no bundle and without touching any
     * mask.
     */
    public synchronized TutorialStep loadStep(TutorialStepId stepId) {
        for (TutorialHost handler : mCurrentHandlers) {
            if (stepId.getHandlerClass() != null && stepId.getHandlerClass().isInstance(handler)) {
                return loadStep(handler, stepId);
            }
        }

        // No registered handler takes this step; try our own steps
        return loadTutorialStep(stepId, null);
    }

    @Override
    public TutorialStep loadTutorialStep(TutorialStepId stepId, Bundle bundle) {
        switch (stepId) {
            case MSG_OB_START_NEW_USER_CARDS:
                TutorialStep ts = new TutorialStep(stepId) {
                    @Override
                    public void execute() {
                        enableNewUserCards();
                        complete();
                    }
                };
                return ts;
            default:
                break;
        }
        return null;
    }

    /**
     * Marks the tutorial we finished as done
     */
    public synchronized void notifyComplete(Tutorial t) {
        mCurrentTutorial = null;
        for (TutorialHost handler : mCurrentHandlers) {
            handler.setMaskVisibility(false);
        }
    }

    /**
     * Not synchronized. The old Tutorial objects are replaced, so the current one is cleared to
     * avoid keeping a tutorial that no longer belongs to the table.
     */
    public void reloadTutorials() {
        loadTutorials();
        mCurrentTutorial = null;
    }

    /**
     * Both keys default to -1, so a bundle missing either one restores nothing. For example,
     * SI_TUTORIAL_ID 7 becomes MessagingInvitedNewUser via fromOrdinal, and its saved step ordinal
     * is then looked up with findStep.
     */
    public void restoreSavedInstanceIfNeeded(Account2 account, TutorialHost host, Bundle savedInstanceState) {
        final int tutorialStep = savedInstanceState.getInt("SI_TUTORIAL_STEP", -1);
        final int tutorialId = savedInstanceState.getInt("SI_TUTORIAL_ID", -1);

        if (tutorialId == -1 || tutorialStep == -1) {
            // No keys have been saved
            return;
        }

        final TutorialId tId = TutorialId.fromOrdinal(tutorialId);
        if (tId == null) {
            LOGGER.warn("restoreSavedInstanceState() - invalid tutorial id=" + tutorialId);
            return;
        }

        Tutorial t = getTutorial(tId);

        if (t == null) {
            return;
        }

        // While a tutorial runs, the saved step number is ignored. The host only resumes the
        // current step if the saved tutorial is the running one and the host is of that step's
        // handler class.
        if (isInTutorial()) {
            // A tutorial is already running
            Tutorial tutorial = this.getCurrentTutorial();

            final boolean isSameAsTmp = t.equals(tutorial);

            if (!isSameAsTmp) {
                // The saved state belongs to another tutorial
                return;
            }

            TutorialStepId stepId = tutorial.currentStepId();
            if (stepId == null || stepId.getHandlerClass() == null) {
                return;
            }

            if (stepId.getHandlerClass().isInstance(host)) {
                tutorial.startStepFromHost(host);
            }
        } else {
            // With nothing running, the tutorial restarts at the saved step, but only from a host
            // of that step's handler class, so other hosts recreated from the same bundle do
            // nothing.
            TutorialStepId stepId = t.findStep(tutorialStep);
            if (stepId != null && stepId.getHandlerClass() != null) {
                if (stepId.getHandlerClass().isInstance(host)) {
                    startTutorialAtStep(account, t, t.findStep(tutorialStep));
                }
            }
        }
    }

    /**
     * Only the host matching the current step's handler class writes the keys. The id is the
     * ordinal of getHost(), which restore reads back through TutorialId.fromOrdinal.
     */
    public void saveInstanceIfNeeded(TutorialHost handler, Bundle outState) {
        if (isInTutorial()) {
            TutorialStepId stepId = getCurrentTutorial().currentStepId();
            if (stepId == null || stepId.getHandlerClass() == null) {
                return;
            }

            // Save the current tutorial and step for this handler
            if (stepId.getHandlerClass().isInstance(handler)) {
                outState.putInt("SI_TUTORIAL_ID", getCurrentTutorial().getHost().ordinal());
                outState.putInt("SI_TUTORIAL_STEP", stepId.ordinal());
            }
        }
    }

    /**
     * Saves current tutorial state
     */
    public synchronized void saveTutorialState() {
        if (mCurrentTutorial != null) {
            mCurrentTutorial.save();
        }
    }

    /**
     * Determines if we should show the first launch tutorial: tutorials must be enabled, the
     * active account must be at most a week old and the skittle FLE must not have been shown yet.
     */
    public boolean shouldShowFirstLaunch() {
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("shouldShowFirstLaunch - isTutorialDisabled() returned true; aborting");
            }
            return false;
        }
        final Account2 account = ServiceLocator.accountManager().getActiveAccount();

        // If the account is older than 7 days, do not show the FTUX
        final long now = System.currentTimeMillis();
        if ((now - account.getAccountInfo().getAccountCreatedDate()) > TimeUnit.DAYS.toMillis(7L)) {
            if (DEBUG) {
                LOGGER.warn("shouldShowFirstLaunch - is not new user, i.e. such which was created during a week; aborting");
            }
            return false;
        }

        return !PrefKeys.skittleFleShown.getValue();
    }


    /**
     * The pref must exist and its threshold must be at most the note count. For example, a
     * threshold of 3 with 3 notes passes. FirstNoteReminderTest.showMessage is consulted only
     * after both checks pass.
     */
    public boolean shouldShowFirstReminder(int numberOfNotesForUser) {
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("shouldShowFirstReminder - isTutorialDisabled() returned true; aborting");
            }
            return false;
        }
        return (PrefKeys.showFirstReminderExperimentAtXNotes.exists() &&
                PrefKeys.showFirstReminderExperimentAtXNotes.getValue() <= numberOfNotesForUser
                && FirstNoteReminderTest.showMessage());
    }

    /**
     * Starts a new tutorial if not already active
     */
    public synchronized void startTutorial(Account2 account, TutorialId id) {

        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("startTutorial - isTutorialDisabled() returned true; aborting");
            }
            return;
        }

        Tutorial t = mTutorials.get(id);
        if (t == null) {
            LOGGER.warn("startTutorial - no tutorial for id = " + id);
            return;
        }
        startTutorial(account, t);
    }

    /**
     * Starts the next step in a tutorial if not at the end
     */
    public synchronized void startTutorialAtNextStep(Account2 account, Tutorial t) {
        // When the tutorial has no next step, it is completed instead of restarted.
        TutorialStepId nextStep = t.nextStepId();
        if (nextStep != null) {
            startTutorialAtStep(account, t, nextStep);
        } else {
            t.complete();
        }
    }

    /**
     * Starts a tutorial at a step.
     */
    public synchronized void startTutorialAtStep(Account2 account, Tutorial t, TutorialStepId tId) {
        // Unlike startTutorial, this skips the isTutorialDisabled check. The tutorial is made
        // current before start runs, so broadcasts and getters during start already see it.
        mCurrentTutorial = t;
        t.start(account, tId);
    }

    /**
     * Starts a new tutorial if not already active and can start
     */
    public synchronized boolean startTutorialIfNeeded(Account2 account, TutorialId tId) {

        // Checked here and again inside startTutorial; this early check lets the method report
        // false when disabled.
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("startTutorialIfNeeded - isTutorialDisabled() returned true; aborting");
            }
            return false;
        }

        Tutorial tutorial = getTutorial(tId);

        // Starts only when canStart() returns true; otherwise returns false and leaves the
        // current tutorial alone.
        if (tutorial != null && tutorial.canStart()) {
            startTutorial(account, tutorial);
            return true;
        }

        return false;
    }

    /**
     * Start a tutorial with the appropriated intent from activity
     */
    public synchronized void startTutorialWithIntentExtra(Account2 account, TutorialId tId, Intent intent) {
        // The intent is stored whenever both arguments are non-null, even if startTutorial then
        // aborts because tutorials are disabled or the id has no entry.
        if (intent != null && tId != null) {
            LOGGER.debug("startTutorialWithIntentExtra - putting intent in map for tutorialId = " + tId.name());
            mTutorialIntentExtras.put(tId, intent);
        }
        startTutorial(account, tId);
    }

    /**
     * Marks that the activity (or view) has started and we can now do UI modifications.
     */
    public synchronized void tutorialHandlerStarted(TutorialHost handler) {

        // While disabled, the host is not registered at all, so loadStep and launchActivity never
        // pick it.
        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("tutorialHandlerStarted - isTutorialDisabled() returned true; aborting");
            }
            return;
        }

        LOGGER.debug("tutorialHandlerStarted: " + handler);
        // The host is added before ensureStarted() so the current tutorial can find it when it resumes.
        mCurrentHandlers.add(handler);

        if (mCurrentTutorial != null) {
            mCurrentTutorial.ensureStarted();
        }
    }

    /**
     * Marks that the handler has stopped.
     */
    public synchronized void tutorialHandlerStopped(TutorialHost handler) {
        // Not gated by isTutorialDisabled; removing a host that was never added leaves the list
        // unchanged, and its mask is hidden either way.
        LOGGER.debug("tutorialHandlerStopped: " + handler);
        mCurrentHandlers.remove(handler);

        // Clear mask when handler stops
        handler.setMaskVisibility(false);
    }

    /**
     * Same as the TutorialStepId overload, but takes a raw step number and also skips the disabled
     * check.
     */
    public synchronized void startTutorialAtStep(Account2 account, Tutorial t, int currentStep) {
        mCurrentTutorial = t;
        t.start(account, currentStep);
    }

    public synchronized TutorialStep loadStep(TutorialHost handler, TutorialStepId stepId) {
        return loadStep(handler, stepId, null);
    }

    /**
     * Loads a step into the appropriate handler.
     *
     * @param handler - The connecting class that will receive this step
     * @param stepId  - The id of the step to load. Tutorial may differentiate based on this.
     */
    public synchronized TutorialStep loadStep(TutorialHost handler, TutorialStepId stepId, Bundle extras) {
        // The mask is set from the step's hasMask only when the host produced a step; a null step
        // leaves the mask as it was.
        LOGGER.debug("loadStep: " + stepId.name());

        TutorialStep ts = handler.loadTutorialStep(stepId, extras);

        if (ts != null) {
            handler.setMaskVisibility(stepId.hasMask());
        }

        return ts;
    }


    /**
     * Every start path except the startTutorialAtStep overloads ends here. It replaces any running
     * tutorial without checking it, and sets the field before calling start.
     */
    public synchronized void startTutorial(Account2 account, Tutorial t) {

        if (isTutorialDisabled()) {
            if (DEBUG) {
                LOGGER.warn("startTutorial - isTutorialDisabled() returned true; aborting");
            }
            return;
        }

        LOGGER.info("startTutorial t: " + t);
        mCurrentTutorial = t;
        t.start(account);
    }

    /**
     * The manager has no mask of its own; it is only a host for the steps it supplies in
     * loadTutorialStep.
     */
    @Override
    public void setMaskVisibility(boolean visible) {

    }
}
