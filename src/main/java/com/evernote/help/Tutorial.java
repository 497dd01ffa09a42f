/*
 * Drives a tutorial made of an ordered list of step ids: start() marks it STARTED, saves, and
 * loads and starts the step at the current index through TutorialManager. Steps report their
 * outcome by broadcasting their id's ordinal for complete, failure or go-back. onStepCompleted,
 * onStepFailed and onStepGoBack act only when that ordinal matches the current step, then move the
 * index, start the next step and save. Progress (state, index, start time) is written as JSON to
 * preferences under the host's key and read back by the constructor. Steps must therefore be added
 * with addStep, in the same order, before a restored tutorial resumes.
 */
package com.evernote.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import com.evernote.help.Tutorial.TutorialStep.StepState;
import com.evernote.help.TutorialManager.TutorialId;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.notebook.NotebookFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.scan.ScannableIntentKt;
import logging2.TagLogger;

/**
 * Responsible for executing a series of {@link TutorialStep}s as well as the business
 * logic associated with executing a sequence of steps.
 * State is saved to preferences as it changes.
 */
public class Tutorial {
    protected static final TagLogger LOG = TagLogger.forTag(Tutorial.class.getSimpleName());

    // Define each step of the tutorial.
    public static enum TutorialStepId {
        SWITCH_ACCOUNTS_TIP(DrawerAbstractActivity.class, false),
        START_LOGIN_TUTORIAL(TutorialManager.class, false),
        SHOW_SKITTLES_TIP(NoteListFragment.class, false),
        SHOW_SKITTLES_TIP_LONG_PRESS(NoteListFragment.class, false),
        SHOW_SKITTLES_DIALOG(NoteListFragment.class, false),
        OPEN_SKITTLE(NoteListFragment.class, false),
        SHOW_NEW_TEXT_NOTE(NoteListFragment.class, false),
        SHOW_NEW_CAMERA_NOTE(NoteListFragment.class, false),
        OPEN_DRAWER(DrawerAbstractActivity.class, false),
        CREATE_LIST_FOR_TOMORROW(NewNoteFragment.class, true),
        CREATE_TODO_LIST(NewNoteFragment.class, true),
        WAIT_FOR_TODO_ENTER(NewNoteFragment.class, false),
        LAUNCH_MULTISHOT_AND_WAIT(NewNoteFragment.class, false),
        DOCUMENT_SAVED(HomeDrawerFragment.class, true),
        ACCESS_ANYWHERE(HomeDrawerFragment.class, true),
        USE_EVERNOTE(HomeDrawerFragment.class, true),
        CREATE_NOTEBOOKS(NotebookFragment.class, false),
        MSG_OB_TO_THREAD(DrawerAbstractActivity.class, false),
        MSG_OB_START_NEW_USER_CARDS(TutorialManager.class, false),
        LAUNCH_ONBOARDING_OVERVIEW(TutorialManager.class, false),
        CLOSE_DRAWER(DrawerAbstractActivity.class, false),
        CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE(NoteListFragment.class, false),
        CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING(NewNoteFragment.class, false),
        CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX(NewNoteFragment.class, false),
        CHECKLIST_STEP_4_SUCCESS_DIALOG(HomeDrawerFragment.class, false),
        REMINDER_STEP_1_HIGHLIGHT_SKITTLE(NoteListFragment.class, false),
        SKITTLE_CLICK_PLUS(NoteListFragment.class, false),
        SKITTLE_CLICK_TEXT_NOTE(NoteListFragment.class, false),
        SKITTLE_CLICK_CAMERA(NoteListFragment.class, false),
        SKITTLE_CLICK_REMINDER(NoteListFragment.class, false),
        SKITTLE_CLICK_HANDWRITING(NoteListFragment.class, false),
        SKITTLE_SUCCESS(NoteListFragment.class, false);


        /**
         * Each id carries the host class that loads it and whether its step shows a mask, which
         * StepImpl reads. The ordinal is the value broadcast as TUTORIAL_STEP_ID and matched in
         * onStepCompleted and findStep.
         */
        private Class<? extends TutorialHost> mHandlerClass;
        private boolean mHasMask;

        TutorialStepId(Class<? extends TutorialHost> handlerClass, boolean hasMask) {
            this.mHandlerClass = handlerClass;
            this.mHasMask = hasMask;
        }

        public Class<? extends TutorialHost> getHandlerClass() {
            return this.mHandlerClass;
        }

        public boolean hasMask() {
            return mHasMask;
        }
    }

    // This is used to extend and customize steps for each tutorial
    public abstract static class TutorialStep {
        /**
         * These ordinals are what serialize() writes and the constructor reads back through
         * fromOrdinal, so moving a constant changes how saved state is read.
         */
        public enum StepState {
            // IMPORTANT: do not reorder / remove these (written to json)
            NOT_STARTED, STARTED, COMPLETE, FAILURE, RESTARTED;

            /**
             * Unknown ordinals fall back to NOT_STARTED; for example 9 gives NOT_STARTED, while 2
             * gives COMPLETE.
             */
            public static StepState fromOrdinal(int ordinal) {
                for (StepState state : StepState.values()) {
                    if (ordinal == state.ordinal()) {
                        return state;
                    }
                }
                return StepState.NOT_STARTED;
            }
        }

        protected String title;
        protected String description;
        protected StepState state = StepState.NOT_STARTED;
        protected TutorialStepId id;

        public TutorialStep(TutorialStepId id) {
            this(id, null, null);
        }
        public TutorialStep(TutorialStepId id, String title, String description) {
            this.id = id;
            this.title = title;
            this.description = description;
        }

        /**
         * A forced state always wins. Otherwise a step already STARTED or RESTARTED keeps its
         * state and any other becomes STARTED, so COMPLETE turns into STARTED. execute() runs in
         * every case, and Tutorial calls this even though it is private, since the class is
         * nested.
         */
        private void start(@Nullable StepState forceState) {
            if (forceState != null) {
                state = forceState;
            } else {
                if (state != StepState.STARTED && state != StepState.RESTARTED) {
                    state = StepState.STARTED;
                }
            }
            execute();
        }

        // implement!
        public abstract void execute();

        /**
         * Override this in TutorialStep subclasses that intercept user interaction with a mask.
         * @return whether the user can interact with the mask when it's showing
         */
        public boolean isInteractive() {
            return false;
        }

        public void onVisibilityChanged(boolean isVisible) { }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }

        public StepState getState() {
            return state;
        }

        public TutorialStepId getId() {
            return id;
        }

        /** Helper to check if the step has completed one way or another */
        public boolean isDone() {
            // RESTARTED counts as done, along with COMPLETE and FAILURE.
            return state != StepState.NOT_STARTED && state != StepState.STARTED;
        }

        public void complete() {
            state = StepState.COMPLETE;
            // The broadcast carries the id's ordinal, the same int that Tutorial.onStepCompleted
            // compares with its current step.
            broadcastComplete(Evernote.getAppContext());
        }

        /**
         * Shows the step to the user. Steps that show nothing themselves keep this empty.
         */
        public void show() {
        }

        /**
         * Ends the step without completing it, which counts as a failure.
         */
        public void cancel() {
            // StepImpl overrides fail(), so cancelling a StepImpl also runs finish() and hides a
            // mask.
            fail();
        }

        public void fail() {
            // Only the step's own state changes here; the tutorial becomes FAILURE in onStepFailed
            // when the ordinal matches its current step.
            state = StepState.FAILURE;
            Intent i = new Intent("com.evernote.help.TUTORIAL_STEP_FAILURE");
            i.putExtra("TUTORIAL_STEP_ID", id.ordinal());
            ScannableIntentKt.sendScannableBroadcast(Evernote.getAppContext(), i);
        }

        public void goBack() {
            // The step resets to NOT_STARTED, and onStepGoBack moves the tutorial back one index
            // and restarts that step as RESTARTED.
            state = StepState.NOT_STARTED;
            Intent i = new Intent("com.evernote.help.TUTORIAL_STEP_GO_BACK");
            i.putExtra("TUTORIAL_STEP_ID", id.ordinal());
            ScannableIntentKt.sendScannableBroadcast(Evernote.getAppContext(), i);
        }

        protected void broadcastComplete(Context context) {
            Intent i = new Intent("com.evernote.help.TUTORIAL_STEP_COMPLETE");
            i.putExtra("TUTORIAL_STEP_ID", id.ordinal());
            ScannableIntentKt.sendScannableBroadcast(context, i);
        }

        @Override
        public String toString() {
            return "Step - " + title;
        }
    }

    /**
     * A step that does its work in show(). Steps whose id has a mask turn it on when they start
     * and off again in finish(), which runs once the step is completed or failed.
     */
    public static class StepImpl extends TutorialStep {

        public StepImpl(TutorialStepId id) {
            super(id);
        }

        public StepImpl(TutorialStepId id, String title, String description) {
            super(id, title, description);
        }

        @Override
        public void execute() {
            // For ids with a mask, the mask is turned on before show() runs.
            if (id.hasMask()) {
                setMaskVisible(true);
            }
            show();
        }

        @Override
        public void complete() {
            // super.complete() sets the state and broadcasts first; finish() then turns the mask
            // off.
            super.complete();
            finish();
        }

        @Override
        public void fail() {
            super.fail();
            finish();
        }

        // Called when the step ends, either way.
        public void finish() {
            if (id.hasMask()) {
                setMaskVisible(false);
            }
        }

        /**
         * Empty here, so execute() and finish() change nothing visible unless an override shows or
         * hides a mask.
         */
        public void setMaskVisible(boolean show) {
        }

        // Returns true when the step took the "next" action itself.
        public boolean handleNext() {
            // The default of false means the step never takes the "next" action itself.
            return false;
        }
    }

    /**
     * TutorialStepId's handler classes are typed as this interface, and startStepFromHost passes
     * one to TutorialManager.loadStep.
     */
    public interface TutorialHost {
        TutorialStep loadTutorialStep(TutorialStepId id, Bundle extras);

        void setMaskVisibility(boolean b);
    }

    /**
     * Decides whether a tutorial is allowed to start.
     */
    public interface StartCondition {
        boolean isAllowed();
    }

    /**
     * The order defines stepIndex: index i means steps.get(i), both when running and when restored
     * from saved JSON.
     */
    private List<TutorialStepId> steps = new ArrayList<>();
    private StartCondition startCondition;
    private Account2 account;
    private TutorialStep currentStep;
    /**
     * Points into steps. onStepCompleted can push it to steps.size(), and complete() then resets
     * it to 0.
     */
    private int stepIndex;
    private TutorialId host;

    /**
     * The overall tutorial state, separate from each step's own state.
     */
    private StepState state = StepState.NOT_STARTED;
    /**
     * Stays -1 until a start() call, and serialize() writes it only when it is positive.
     */
    private long startTime = -1;

    public Tutorial(TutorialId host) {
        // The saved JSON from preferences, or null when nothing was stored, which leaves the
        // tutorial NOT_STARTED.
        this(host, PreferenceStore.getPreferences(Evernote.getAppContext()).getString(host.getPrefKey(), null));
    }

    public Tutorial(TutorialId host, String saved) {
        this.host = host;

        if (saved == null) {
            return;
        }

        LOG.debug("Tutorial(): " + saved);
        try {
            JSONObject obj = new JSONObject(saved);
            // The index and start time are restored only for a STARTED tutorial; COMPLETE or
            // FAILURE keeps index 0. If a key is missing, fields read before the exception keep
            // their values, so a state of STARTED without curStep stays STARTED at index 0.
            this.state = StepState.fromOrdinal(obj.getInt("state"));
            if (state == StepState.STARTED) {
                this.stepIndex = obj.getInt("curStep");
                if (obj.has("startTime")) {
                    this.startTime = obj.getLong("startTime");
                }
            }
        } catch (JSONException e) {
            LOG.error("Error reading state", e);
        }
    }

    public void startStepFromHost(TutorialHost handler) {
        // stepIndex must be within steps, so the steps have to be added first. This uses the
        // host-specific loadStep and no forced state, so a step already STARTED or RESTARTED keeps
        // its state, and nothing is saved.
        TutorialStepId stepId = steps.get(stepIndex);
        LOG.info("startNextStep() " + stepId);
        currentStep = TutorialManager.INSTANCE.loadStep(handler, stepId);
        if (currentStep == null) {
            LOG.error("startNextStep couldn't get stepImpl for: " + stepId);
            return;
        }

        currentStep.start(null);
    }

    // Starts the current step if none is loaded yet
    void ensureStarted() {
        // currentStep is null after construction, including a restore from preferences, so this
        // loads and starts the saved index.
        if (currentStep == null) {
            startStep(null);
        }
    }

    private void startStep(@Nullable StepState forceState) {
        TutorialStepId stepId = steps.get(stepIndex);
        LOG.info("startNextStep() " + stepId);
        // Replaces currentStep with a fresh instance; a null result leaves currentStep null, so a
        // later ensureStarted() tries again.
        currentStep = TutorialManager.INSTANCE.loadStep(stepId);
        if (currentStep == null) {
            LOG.error("startNextStep couldn't get stepImpl for: " + stepId);
            return;
        }

        currentStep.start(forceState);
    }

    /**
     * Checks, in order: a tutorial already running in the manager, this tutorial having left
     * NOT_STARTED, then the optional start condition. With no condition, the start is allowed.
     */
    public final boolean canStart() {
        // never allow a second tutorial to start
        if (TutorialManager.INSTANCE.isInTutorial()) {
            return false;
        }

        if (state != StepState.NOT_STARTED) {
            return false;
        }
        if (startCondition == null) {
            return true;
        }
        return startCondition.isAllowed();
    }

    public synchronized void addStep(TutorialStepId step) {
        steps.add(step);
    }

    /**
     * Resets the index before saving, so serialize() writes only the COMPLETE state and the start
     * time.
     */
    public void complete() {
        LOG.info("tutorialComplete: id=" + host);
        // completely done with this tutorial - clear any residual state
        stepIndex = 0;
        state = StepState.COMPLETE;
        TutorialManager.INSTANCE.notifyComplete(this);
        save();
    }

    /**
     * Unlike complete(), this leaves the state as it was; it only resets the index before
     * notifying the manager and saving.
     */
    public void abort() {
        LOG.info("tutorial aborted: id=" + host);
        // completely done with this tutorial - clear any residual state
        stepIndex = 0;
        TutorialManager.INSTANCE.notifyComplete(this);
        save();
    }

    public synchronized TutorialStepId currentStepId() {
        // Returns null once the index has passed the last step.
        return stepIndex < steps.size() ? steps.get(stepIndex) : null;
    }

    public synchronized TutorialStep currentStepImpl() {
        TutorialStepId stepId = currentStepId();
        // Loads an instance for the current id only if none is held yet, and does not start it.
        if (currentStep == null) {
            currentStep = TutorialManager.INSTANCE.loadStep(stepId);
        }
        return currentStep;
    }

    public TutorialId getHost() {
        return host;
    }

    public synchronized TutorialStepId nextStepId() {
        // With three steps at index 2, this returns null.
        return stepIndex + 1 < steps.size() ? steps.get(stepIndex + 1) : null;
    }

    public StepState getState() {
        return state;
    }

    public String serialize() {
        try {
            JSONObject obj = new JSONObject();
            // For state STARTED, index 2 and start time 5000, the output is
            // {"state":1,"startTime":5000,"curStep":2,"steps":[2,2]}; a COMPLETE tutorial writes
            // only state and startTime.
            obj.put("state", state.ordinal());
            if (startTime > 0) {
                obj.put("startTime", startTime);
            }
            if (state == StepState.STARTED) {
                obj.put("curStep", stepIndex);
                JSONArray array = new JSONArray();
                for (int i = 0; i < stepIndex; i++) {
                    // Only the current step has an instance; an earlier one was completed to get
                    // past it.
                    array.put(StepState.COMPLETE.ordinal());
                }
                obj.put("steps", array);
            }
            return obj.toString();
        } catch (Exception e) {
            LOG.error("Error writing state", e);
            // On failure, save() passes this null to putString under the host's key.
            return null;
        }
    }

    public TutorialStepId findStep(int ordinal) {
        // Only ids in this tutorial are matched; the first one with the ordinal wins, and null is
        // returned if none matches.
        for (TutorialStepId step : steps) {
            if (step.ordinal() == ordinal) {
                return step;
            }
        }

        return null;
    }

    public boolean isFinished() {
        // A FAILURE tutorial is both finished and started; only NOT_STARTED counts as not started.
        return state == StepState.COMPLETE || state == StepState.FAILURE;
    }

    public boolean isStarted() {
        return state != StepState.NOT_STARTED;
    }

    public void save() {
        String serial = serialize();
        // apply() writes asynchronously, so saving does not block the caller.
        PreferenceStore.getPreferences(Evernote.getAppContext()).edit().putString(host.getPrefKey(), serial).apply();
    }

    public synchronized void start(Account2 account) {
        // Saves before starting the step, so STARTED is persisted even if the step fails to load.
        // The step is then forced to STARTED whatever its earlier state.
        if (steps == null || steps.isEmpty()) {
            LOG.error("start() - can't start an empty tutorial");
            return;
        }

        this.account = account;
        state = StepState.STARTED;
        stepIndex = 0;
        startTime = System.currentTimeMillis();
        save();
        startStep(state);
    }

    /**
     * Start a tutorial at the given step index.
     */
    public synchronized void start(Account2 account, int step) {
        if (steps == null || steps.isEmpty()) {
            LOG.error("start() - can't start an empty tutorial");
            return;
        }

        // Valid indexes run from 0 to size-1, so with 3 steps an index of 3 is rejected.
        if (step < 0 || step > steps.size() - 1) {
            LOG.error("start() - invalid start step: " + step);
            return;
        }

        this.account = account;
        state = StepState.STARTED;
        stepIndex = step;
        startTime = System.currentTimeMillis();
        save();
        startStep(state);
    }

    /**
     * Start a tutorial at the given step.
     */
    public synchronized void start(Account2 account, TutorialStepId step) {
        if (steps == null || steps.isEmpty()) {
            LOG.error("start() - can't start an empty tutorial");
            return;
        }

        this.account = account;
        state = StepState.STARTED;
        stepIndex = 0;
        // Counts the entries before the first match, so steps [A, B, C] and B give index 1.
        for (TutorialStepId stepId : steps) {
            if (stepId == step) {
                break;
            }
            stepIndex++;
        }
        startTime = System.currentTimeMillis();
        save();
        startStep(StepState.STARTED);
    }

    void onStepCompleted(int stepId) {
        // stepId is a TutorialStepId ordinal. Completions for any other step are ignored, so a
        // repeated completion after the index moved on does nothing. With 3 steps at index 2, a
        // match makes the index 3, which ends the tutorial through complete().
        TutorialStepId curStep = currentStepId();
        if (curStep != null && curStep.ordinal() == stepId) {
            LOG.info("stepCompleted id: " + stepId);

            stepIndex++;
            if (stepIndex >= steps.size()) {
                complete();
            } else {
                // Forcing STARTED also resets a step instance whose state was left over from
                // earlier.
                startStep(StepState.STARTED);
                save();
            }
        } else {
            LOG.info("stepCompleted, but not matching active step id: " + stepId);
        }
    }

    void onStepFailed(int stepId) {
        TutorialStepId curStep = currentStepId();
        if (curStep != null && curStep.ordinal() == stepId) {
            // Marks the whole tutorial FAILURE and saves it. No further step starts, and
            // serialize() then omits curStep, since only a STARTED tutorial writes it.
            this.state = StepState.FAILURE;

            LOG.info("stepFailure id: " + stepId);
            save();
        } else {
            LOG.info("stepFailure, but not matching active step id: " + stepId);
        }
    }

    void onStepGoBack(int stepId) {
        TutorialStepId curStep = currentStepId();
        if (curStep != null && curStep.ordinal() == stepId) {
            LOG.info("stepGoBack id: " + stepId);
            // Clamped at 0, so going back from the first step restarts that same step. The
            // restarted step is forced to RESTARTED, which isDone() counts as done.
            this.stepIndex = Math.max(0, this.stepIndex - 1);
            startStep(StepState.RESTARTED);
            save();
        } else {
            LOG.info("stepGoBack, but not matching active step id: " + stepId);
        }
    }
}
