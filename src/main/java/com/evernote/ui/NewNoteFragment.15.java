package com.evernote.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.android.state.State;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.Tutorial;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ToastUtils;
import com.evernote.util.SystemUtils;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import predicate.LazyValue;
import logging2.TagLogger;
import app.note.persist.MetaInfo;
import app.note.persist.NoteDraft;
import app.note.persist.NoteEditor;
import app.recording.RecordingTimerController;

/**
 * Base fragment for composing a new note with a composer of type TextComposer. It hosts the
 * tutorial steps, the formatting toolbar and the global layout callback.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
        implements RichTextComposer.CompletionCallback, Tutorial.TutorialHost, FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());
    /**
     * Computed once on first use and cached for the process. Using the smaller display side makes
     * the answer the same in either orientation. For example, 360x640 dp gives 360, so it is
     * large; 320x568 dp gives 320, so it is not.
     */
    protected static final LazyValue<Boolean> IS_LARGE_SCREEN = new LazyValue<Boolean>() {
            @Override
            protected Boolean compute() {
                return Math.min(AppHelper.getDisplayHeightDp(), AppHelper.getDisplayWidthDp()) >= 336;
            }
        };
    protected Context appContext = Evernote.getAppContext();
    /**
     * This runs during construction, before any subclass field initializers, so an override of
     * getLayoutId2 must not read subclass fields. setRichTextActive reassigns it later.
     */
    public int layoutId = getLayoutId2();
    @State
    protected boolean mIsSingle;
    protected boolean isLoaded = false;
    protected String notebookGuid = null;
    protected String lastSavedHtml = null;
    public TextComposer composer;
    protected RichTextComposerNative nativeComposer;
    public NoteDraft draft = null;
    protected final Object lock = new Object();
    protected boolean canEdit = false;
    protected boolean isEditable = false;
    /**
     * Volatile because monitorPhoneState reads it on handler callbacks while other code can change
     * it. Polling continues only while it is true.
     */
    protected volatile boolean actionDeferred;
    protected boolean exitRequested = false;
    protected RecordingTimerController actionBarHelper;
    protected boolean hasChanges;
    private boolean hasPendingSave = false;
    private boolean isCameraOpen = false;
    @State
    protected String mSaveGuidOnSuccess = null;
    protected int acquireCount;
    protected RichTextComposer.StringCallback composerListener;
    protected boolean attachmentsLoaded = false;
    protected FormattingToolbarManager toolbarController;
    protected boolean isReadOnly;
    protected boolean canShowMenu;
    protected boolean comingFromSavedState;
    public boolean tutorialStepActive;
    protected ViewGroup contentContainer;
    private RelativeLayout editBox;
    private BroadcastReceiver broadcastReceiver;

    private ProgressDialog progressDialog;
    /**
     * A single reused instance, so each repost from monitorPhoneState schedules the same runnable
     * again.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            NewNoteFragment.this.monitorPhoneState();
        }
    };

    /**
     * Held by the exitDrafts2 worker thread while it finishes or discards the draft, so that step
     * is serialized with other code locking on it.
     */
    public final Object saveLock = new Object();

    @Override
    public Tutorial.StepImpl loadTutorialStep(final Tutorial.TutorialStepId stepId, final Bundle bundle) {
        Activity mActivity = this.mActivity;
        Tutorial.StepImpl step = null;
        if (mActivity == null) {
            LOG.error("loadTutorialStep(): mActivity is null!");
            return null;
        }
        if (!isScanListActive()) {
            LOG.error("loadTutorialStep(): Rich text bar not enabled in this New Note, abandoning tutorial.");
            return null;
        }
        switch (stepId) {
            case CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX:
                step = new Tutorial.StepImpl(stepId, null, mActivity.getString(2131890043)) {
                    @Override
                    public void show() {
                        FormattingToolbarManager toolbar = NewNoteFragment.this.toolbarController;
                        if (toolbar == null) {
                            return;
                        }
                        // Checklist visibility is re-applied only when a bundle was passed in and
                        // the toolbar is already expanded.
                        if (bundle != null && toolbar.isExpanded()) {
                            NewNoteFragment.this.toolbarController.setChecklistVisible(NewNoteFragment.this.isEditable);
                        }
                        NewNoteFragment.this.toolbarController.highlightCheckbox();
                        // mSaveGuidOnSuccess is @State, so this marker value survives saved
                        // instance state.
                        NewNoteFragment.this.mSaveGuidOnSuccess = "SAVED_TUTORIAL_CHECKLIST_GUID";
                        NewNoteFragment.this.betterShowDialog(3424);
                    }

                    @Override
                    public void finish() {
                        super.finish();
                        NewNoteFragment.this.mLoadedTutorialSteps.remove(stepId);
                        TextComposer textComposer = NewNoteFragment.this.composer;
                        if (textComposer != null) {
                            textComposer.resetState();
                            // Runs 250 ms later on the handler. The keyboard is requested only if
                            // the focused view is then an EditText, and any failure is logged
                            // rather than thrown.
                            NewNoteFragment.this.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    View view = NewNoteFragment.this.composer.findFocus();
                                    NewNoteFragment.LOG.debug("View to focus: " + view);
                                    if (view != null && view instanceof EditText) {
                                        NewNoteFragment.LOG.debug("Trying to show the keyboard");
                                        try {
                                            AppHelper.showSoftKeyboard((EditText) view, 50);
                                        } catch (Exception e) {
                                            NewNoteFragment.LOG.error("Failed to show the keyboard", e);
                                        }
                                    }
                                }
                            }, 250L);
                        }
                    }
                };
                break;
            case CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING:
                step = new Tutorial.StepImpl(stepId) {
                    @Override
                    public void finish() {
                        super.finish();
                        NewNoteFragment.this.mLoadedTutorialSteps.remove(stepId);
                    }

                    @Override
                    public void show() {
                        // The dialog below is shown right away. The toolbar check runs 400 ms
                        // later and hides it only if it is not expanded.
                        NewNoteFragment.this.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FormattingToolbarManager toolbar = NewNoteFragment.this.toolbarController;
                                if (toolbar != null && !toolbar.isExpanded()) {
                                    NewNoteFragment.this.toolbarController.hideIfVisible();
                                }
                            }
                        }, 400L);
                        NewNoteFragment.this.betterShowDialog(3423);
                    }
                };
                break;
            case CREATE_LIST_FOR_TOMORROW:
                step = new Tutorial.StepImpl(stepId, mActivity.getString(2131890214), mActivity.getString(2131890213)) {
                    @Override
                    public void finish() {
                        super.finish();
                        NewNoteFragment.this.mLoadedTutorialSteps.remove(stepId);
                    }

                    @Override
                    public void setMaskVisible(boolean show) {
                        NewNoteFragment.this.setMaskVisibility(show);
                    }

                    @Override
                    public void show() {
                        // The dialog is posted. The list fill waits for runAfterLoad and then a
                        // further 350 ms, and gives up if the fragment has exited or the toolbar
                        // view is still null.
                        NewNoteFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NewNoteFragment.this.betterShowDialog(3405);
                            }
                        });
                        Runnable fillList = new Runnable() {
                            @Override
                            public void run() {
                                BetterFragment fragment = NewNoteFragment.this;
                                if (fragment.mbIsExited) {
                                    return;
                                }
                                fragment.mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (NewNoteFragment.this.toolbarController.getToolbarView() == null) {
                                            NewNoteFragment.LOG.warn("show() views not initialized, bailing");
                                            return;
                                        }
                                        Tracker.trackPageView("/onboardingTask");
                                        NewNoteFragment fragment = NewNoteFragment.this;
                                        if (fragment.draft != null) {
                                            // The title uses tomorrow's date in DateFormat.SHORT
                                            // style (3), that is, now plus 86,400,000 ms.
                                            fragment.titleView.setText(String.format(((EvernoteFragmentActivity) NewNoteFragment.this.mActivity)
                                                    .getString(2131890165),
                                                    DateFormat.getDateInstance(3)
                                                    .format(new Date(System.currentTimeMillis()
                                                    + TimeUnit.DAYS.toMillis(1L)))));
                                            String enml = RichTextComposer.toEnml("<div><en-todo/>"
                                                    + ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity)
                                                    .getString(2131890166) + "</div>\n<div><en-todo/>"
                                                    + ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity)
                                                    .getString(2131890167) + "</div>\n<div><en-todo/>"
                                                    + ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity)
                                                    .getString(2131890168) + "</div>\n<div><en-todo/>"
                                                    + ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity)
                                                    .getString(2131890169) + "</div>");
                                            NewNoteFragment.LOG.debug("CREATE_LIST_FOR_TOMORROW: setRichText");
                                            NewNoteFragment.this.composer.setRichText(enml, null, null, null);
                                            NewNoteFragment.this.composer.resetInkState();
                                        }
                                    }
                                }, 350L);
                            }
                        };
                        NewNoteFragment.this.runAfterLoad(fillList);
                    }
                };
                break;
            case CREATE_TODO_LIST:
                step = new Tutorial.StepImpl(stepId, mActivity.getString(2131890216), mActivity.getString(2131890215)) {
                    @Override
                    public void finish() {
                        super.finish();
                        NewNoteFragment.this.mLoadedTutorialSteps.remove(stepId);
                        TextComposer textComposer = NewNoteFragment.this.composer;
                        if (textComposer != null) {
                            textComposer.resetState();
                            NewNoteFragment.this.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    View view = NewNoteFragment.this.composer.findFocus();
                                    NewNoteFragment.LOG.debug("View to focus: " + view);
                                    if (view != null && view instanceof EditText) {
                                        NewNoteFragment.LOG.debug("Trying to show the keyboard");
                                        try {
                                            AppHelper.showSoftKeyboard((EditText) view, 50);
                                        } catch (Exception e) {
                                            NewNoteFragment.LOG.error("Failed to show the keyboard", e);
                                        }
                                    }
                                }
                            }, 250L);
                        }
                    }

                    @Override
                    public void setMaskVisible(boolean show) {
                        NewNoteFragment.this.setMaskVisibility(show);
                    }

                    @Override
                    public void show() {
                        // Posted so it runs after the current message. If the toolbar views are
                        // not initialized yet, the step shows nothing.
                        NewNoteFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!NewNoteFragment.this.toolbarController.areViewsInitialized()) {
                                    NewNoteFragment.LOG.warn("show() views not initialized, bailing");
                                    return;
                                }
                                NewNoteFragment.this.toolbarController.setChecklistVisible(true);
                                NewNoteFragment.this.toolbarController.revealCheckbox();
                                Tracker.trackPageView("/onboardingCheckbox");
                                NewNoteFragment.this.betterShowDialog(3406);
                            }
                        });
                    }
                };
                break;
            case WAIT_FOR_TODO_ENTER:
                step = new Tutorial.StepImpl(stepId, mActivity.getString(2131890216), mActivity.getString(2131890215)) {
                    // Counted per step instance, so a newly loaded step starts warning again from
                    // zero.
                    private int warningCount;

                    @Override
                    public void finish() {
                        super.finish();
                        NewNoteFragment.this.mLoadedTutorialSteps.remove(stepId);
                    }

                    @Override
                    public void setMaskVisible(boolean show) {
                        NewNoteFragment.this.setMaskVisibility(show);
                    }

                    @Override
                    public void show() {
                        NewNoteFragment.this.tutorialStepActive = true;
                    }

                    // Warns up to twice while no reminder is set before letting the step end
                    @Override
                    public boolean handleNext() {
                        if (NewNoteFragment.this.noteMeta.reminderDate == null) {
                            int count = this.warningCount;
                            if (count < 2) {
                                this.warningCount = count + 1;
                                ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity).showDialog(3407);
                                Tracker.trackEvent("tour", "Milestone", "reminderWarningShown", 0L);
                                // Returning true keeps the step open after a warning. The third
                                // press with no reminder falls through, is tracked as
                                // reminderNeverSet, and finishes the step.
                                return true;
                            }
                            Tracker.trackEvent("tour", "Milestone", "reminderNeverSet", 0L);
                        } else {
                            Tracker.trackEvent("tour", "Milestone", "reminderSetWithDate");
                            // Records that a reminder was set during the tutorial.
                            PreferenceStore.getPreferences(NewNoteFragment.this.mActivity).edit()
                                    .putBoolean("TutorialFLEReminderSet", true).apply();
                        }
                        finish();
                        return false;
                    }
                };
                break;
            case LAUNCH_MULTISHOT_AND_WAIT:
                step = new Tutorial.StepImpl(stepId, null, null) {
                    @Override
                    public void finish() {
                        super.finish();
                        NewNoteFragment.this.mLoadedTutorialSteps.remove(stepId);
                        // Unlike the other steps, finishing this one sets tutorialStepActive.
                        NewNoteFragment.this.tutorialStepActive = true;
                    }

                    @Override
                    public void setMaskVisible(boolean show) {
                        // The requested value is ignored; the mask is always hidden for this step.
                        NewNoteFragment.this.setMaskVisibility(false);
                    }

                    @Override
                    public void show() {
                        NewNoteFragment.LOG.debug("Tutorial.StepImpl.show() - Multishot and wait");
                        // The page view is tracked only when the multishot feature is enabled and
                        // a camera is available. show does nothing else.
                        if (ServiceLocator.features().isFeatureEnabled(NewNoteFragment.this.appContext, PremiumFeatureGate.Feature.MULTISHOT_CAMERA, null)
                                && ServiceLocator.features().isCameraAvailable(NewNoteFragment.this.appContext)) {
                            Tracker.trackPageView("/onboardingCameraOverlay");
                        }
                    }
                };
                break;
            default:
                break;
        }
        mLoadedTutorialSteps.put(stepId, step);
        return step;
    }

    @Override
    protected void exitNote() {
        // The unsaved note is discarded before the activity is finished.
        discardUnsavedNoteAndExit2();
        finishActivity();
    }

    /**
     * Returns at once; the draft is finished or discarded on a new thread under saveLock. If draft
     * is null at that point, nothing happens. Errors are only logged, so callers cannot observe
     * the outcome.
     */
    protected void exitDrafts2(final boolean discard) {
        LOG.debug("exitDrafts():: discard: " + discard + " " + SystemUtils.getStackTraceString(5));
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (saveLock) {
                    NoteDraft currentDraft = draft;
                    if (currentDraft == null) {
                        return;
                    }
                    try {
                        if (discard) {
                            currentDraft.requestDiscard();
                        } else {
                            currentDraft.requestDone();
                        }
                    } catch (Exception e) {
                        LOG.error("exitDrafts::draft done error" + e.toString(), e);
                    }
                }
            }
        }).start();
    }

    protected void stopSaving() {
        actionBarHelper.hideTimer();
    }

    /**
     * While voice recording is active, checks every second for an incoming call and stops the
     * recording when one is found.
     */
    protected void monitorPhoneState() {
        if (!actionDeferred) {
            LOG.debug("monitorPhoneState - mbVoiceRecording is false; aborting!");
            return;
        }
        if (mActivity == null || mbIsExited) {
            LOG.debug("monitorPhoneState - activity is gone/exited; aborting!");
            return;
        }
        // Being in a call ends editing and shows a toast. Polling stops here because nothing is
        // reposted.
        if (isInCall2()) {
            LOG.debug("monitorPhoneState - isInCall() returned true; stopping recording");
            cancelEditing();
            ToastUtils.showLong(2131888586);
        } else {
            // Polls once per second by reposting the same runnable.
            mHandler.postDelayed(refreshRunnable, 1000);
        }
    }

    /**
     * Returns true when the linked flag or the account differs from the draft's. For a non-linked
     * note on the same account, it is always false, even if the notebook guids differ. For a
     * linked note with a different guid, it is false only when both notebook records exist and
     * share the same non-zero businessId.
     */
    protected boolean isNotebookChanged(MetaInfo draft) {
        if ((draft.isLinked() != isLinkedNote)
                || (!getAccount().equals(draft.getAccount()))) {
            return true;
        }
        boolean resultSameBusinessNotebooks = false;
        if (isLinkedNote && !TextUtils.equals(draft.getNotebookGuid(), notebookGuid)) {

            NotebookUtil.NotebookRecord notebookRecord1 = getAccount().getNotebookProvider().getNotebookInfo(draft.getNotebookGuid());
            NotebookUtil.NotebookRecord notebookRecord2 = getAccount().getNotebookProvider().getNotebookInfo(notebookGuid);
            if (notebookRecord1 != null && notebookRecord2 != null) {
                int b1 = notebookRecord1.businessId;
                int b2 = notebookRecord2.businessId;
                // Example: businessIds 7 and 7 mean the same business, so the result is false.
                // Businesses 7 and 0, or a missing record, give true.
                if (b1 != 0 && b2 != 0 && b1 == b2) {
                    resultSameBusinessNotebooks = true;
                }
            }
            // The flag meant "same business notebooks" until here; inverted, it now means
            // "notebook changed".
            resultSameBusinessNotebooks = !resultSameBusinessNotebooks;
        }

        return resultSameBusinessNotebooks;
    }

    @Override
    public void setRichTextActive(boolean active) {
        // This is a no-op unless isScanListActive is true. In both branches the editor is exited
        // after layoutId is switched.
        if (!isScanListActive()) {
            return;
        }

        if (active) {
            // While active, the menu comes from the toolbar's resource instead of the default
            // layout id.
            layoutId = toolbarController.getMenuResId();
            toolbarController.hideIfVisible();
        } else {
            layoutId = getLayoutId2();
            toolbarController.applyVisibilityState(true);
        }
        exitEditor();
    }

    protected void exitEditMode2() {
        LOG.debug("exitEditMode(): " + SystemUtils.getStackTraceString(5));
        toolbarUpdater.reset();
    }

    /**
     * Shows the native composer and its edit box and gives it focus.
     */
    protected void showEditor(boolean active) {
        // Composer state is reset before the composer is made visible. nativeComposer and editBox
        // must already be set.
        nativeComposer.resetState();
        nativeComposer.resetInkState();
        // Toolbar visibility is applied only when isScanListActive is true.
        if (isScanListActive()) {
            toolbarController.applyVisibilityState(active);
        }

        nativeComposer.setVisibility(View.VISIBLE);
        editBox.setVisibility(View.VISIBLE);

        refreshToolbar();

        nativeComposer.requestFocus();
    }

    protected boolean switchAccount(@NonNull Account2 newAccount) {
        // The callback does nothing once the fragment is detached. mIsSingle takes the first
        // value, and the method returns the negation of the second.
        Pair<Boolean, Boolean> results = prepareAccountSwitch(newAccount, getNoteGuid(), getManipulateIntent2(), new Runnable() {
            @Override
            public void run() {
                if (!isAttachedToActivity()) {
                    return;
                }

                hideProgressDialog();
                betterShowDialog(3381);
            }
        });

        mIsSingle = results.first;

        return !results.second;
    }

    protected NoteEditor createDraftCallback() {
        return new DraftEditorCallback();
    }

    public void showMessageResource(@StringRes int messageId) {
        showError(appContext.getString(messageId));
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account2 newAccount) {
        // An invalidated account resumes initialization, and the launch intent is processed only
        // while attachmentsLoaded is false. Any other account change exits the note.
        if (newAccount.isInvalidated()) {
            if (!continueInitAfterLoginCheck2()) {
                return;
            }
            if (attachmentsLoaded) {
                return;
            }
            processLaunchIntent();
        } else {
            exitNote();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOG.debug("onActivityCreated()");
        // Falls back to the activity's intent when no intent has been recorded yet.
        if (getCurrentIntent() == null) {
            super.handleIntent(((EvernoteFragmentActivity)mActivity).getIntent());
        }

        // The guide is offered only while the preference flag is false; this method reads the flag
        // but never sets it.
        if (ServiceLocator.accountManager().getAccount().getInfo().isWeChatShareAvailable()) {
            if (!PreferenceStore.getPreferences(Evernote.getAppContext()).getBoolean("wechat_share_guide_showed", false)) {
                showWechatShareGuide();
            }
        }
    }
}
