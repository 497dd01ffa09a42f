package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.annotation.NonNull;

import account3.NotebookRestrictions;
import app.note.persist.NoteDraft;
import app.syvotro.SyvoTroManager;
import app.screen.ScreenHelper;
import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.Tutorial;
import com.evernote.messages.CardTriggerHandler;
import com.evernote.messages.MessageManager;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.ComposerTitleHelper;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ViewUtils;
import editor.EditorSession;
import logging2.TagLogger;

/**
 * Base fragment for composing a note. It wires the composer, note locking, permission results and
 * the deferred save message 210 into the fragment lifecycle.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements
    RichTextComposer.CompletionCallback,
    Tutorial.TutorialHost,
    FormattingToolbarManager.ToolbarHost,
    ViewTreeObserver.OnGlobalLayoutListener
{
    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    /**
     * hint for the title field; used instead of the default hint when set.
     */
    protected String defaultTitle = null;
    /**
     * title of dialog that will be displayed on successful save.
     */
    protected String dialogTitle = null;
    /**
     * body of dialog that will be displayed on successful save.
     */
    protected String dialogMessage = null;
    /**
     * true if an image must be present before to save the note
     */
    protected boolean autoSaveEnabled = false;

    @com.evernote.android.state.State
    protected String mSaveGuidOnSuccess = null;

    private TextView titleView;
    protected WebView webView;
    boolean contentChanged;
    protected Context appContext = Evernote.getAppContext();

    /**
     * This is evaluated while this class's fields are initialized, before any subclass field
     * initializers run.
     */
    public int layoutId = getLayoutId2();
    private boolean canShowMenu;

    /**
     * Menu object at the action bar
     */
    protected Menu optionsMenu;

    public TextComposer composer;

    protected boolean isClosing;
    protected boolean isReadOnly;
    protected boolean canSave;
    protected FormattingToolbarManager toolbarController;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    protected RichTextComposer.StateListener composerStateListener;
    /**
     * It is volatile so that a write from another thread is seen by reads on the UI thread.
     */
    protected volatile boolean actionDeferred;
    protected EditorSession editorSession;
    protected boolean bodyChanged;
    protected boolean pendingReload;
    protected AsyncTask<Void, Void, String> decryptTask;
    protected boolean isNewNote;
    protected int acquireCount;
    private Intent pendingIntent2;
    protected long elapsedTime;
    private Intent attachmentIntent;
    private boolean awaitingStoragePermission;
    protected boolean comingFromSavedState;
    private boolean askAllPermissionsResume;
    private boolean editorDirty;
    private boolean hasPendingAttachment;
    protected com.balysv.materialmenu.a materialMenu = null;
    private int pendingDialogId = -1;
    protected String notebookGuid = null;
    protected NotebookRestrictions notebookRestrictions = null;
    public NoteDraft draft = null;
    /**
     * This guards the teardown in onDestroy.
     */
    protected final Object lock = new Object();
    protected int lastCursorPosition = -1;
    boolean hasLayoutChanged = false;
    protected boolean resumedOnce = false;
    protected boolean isFinishing = false;
    private int attachmentCount = 0;
    protected boolean addressPending = false;
    protected LocationManager locationManager = null;
    private boolean hasMenu = false;
    protected NoteAttachmentDialog.AttachType attachmentChoice = NoteAttachmentDialog.AttachType.TAKE_PHOTO;
    private boolean permissionPending = false;
    EvernoteAsyncTask<Uri, Void, Uri> uriTask = null;
    protected boolean attachmentsLoaded = false;
    KeyboardUtils.KeyboardListener keyboardListener = null;
    private int lastRequestCode = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        Intent intent = ((EvernoteFragmentActivity) mActivity).getIntent();
        if (intent != null) {
            dialogTitle = intent.getStringExtra("EXTRA_DIALOG_TITLE_ON_SUCCESS");
            dialogMessage = intent.getStringExtra("EXTRA_DIALOG_BODY_ON_SUCCESS");
            autoSaveEnabled = intent.getBooleanExtra("EXTRA_DIALOG_REQUIRES_IMAGE", autoSaveEnabled);
            mSaveGuidOnSuccess = intent.getStringExtra("EXTRA_SAVE_GUID_ON_SUCCESS");
            // A value from the saved instance state overrides the intent extra, but it is only
            // read when the activity has an intent.
            if (savedInstanceState != null && savedInstanceState.containsKey("SI_SAVE_GUID_ON_SUCCESS")) {
                mSaveGuidOnSuccess = savedInstanceState.getString("SI_SAVE_GUID_ON_SUCCESS");
            }
        }
        if (contentView != null) {
            // This is removed again in onDestroyView.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
                // The preference callback is posted to mHandler, so the exit check and reload run
                // on the handler's thread. Nothing happens if mbIsExited is set by the time it
                // runs.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mbIsExited) {
                            return;
                        }
                        // reload the note when the watched preference changes
                        if (PrefKeys.DriveSupport.getKey().equals(key)) {
                            if (getNoteGuid2() != null) {
                                // The reload happens only when a note guid exists, isFinishing is
                                // set, and there are no unsaved edits.
                                if (isFinishing && !hasUnsavedEdits2()) {
                                    loadNewNote2(mIntent, getNoteGuid2());
                                }
                            }
                        }
                    }
                });
            }
        };
        // This is paired with the unregister in onDestroyView, which also clears the field so it
        // is not unregistered twice.
        PreferenceStore.getDefaultPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);

        initComposer();

        return contentView;
    }

    @Override
    public void onDestroy() {
        LOG.debug("onDestroy()");

        // The whole teardown, including super.onDestroy(), runs while holding lock.
        synchronized (lock) {
            // A pending message 210 is a scheduled deferred save. It is removed and replaced by an
            // immediate save so the edits are not lost when the fragment dies.
            if (mHandler.hasMessages(210)) {
                mHandler.removeMessages(210);
                LOG.debug("Getting killed while a deferred save is scheduled: emergency save");
                saveIntermediate2(false, true, null);
            }

            if (getContext() != null && ScreenHelper.instance.isTabletLayout(getContext())) {
                saveAndContinue2(false);
            }

            if (isBusinessStack != null) {
                isBusinessStack.clearDataSource();
            }

            releaseResources();

            if (uriTask != null) {
                uriTask.cancel(true);
                uriTask = null;
            }

            try {
                if (decryptTask != null) {
                    decryptTask.cancel(true);
                    decryptTask = null;
                }
            } catch (Throwable throwable) {
                LOG.error("", throwable);
            }

            // A CeWebView is skipped by this teardown; other web views are stopped, detached from
            // their client and destroyed.
            if (webView != null && !(webView instanceof CeWebView)) {
                webView.stopLoading();
                webView.clearView();
                webView.setWebViewClient(null);
                webView.destroy();
            }
            if (locationManager != null) {
                this.disableLocationReceiver2();
            }
            hideProgressDialog();

            exitDrafts2(true);

            try {
                if (NoteLocking.ENABLED && hasPendingAttachments()) {
                    LOG.debug("lock:onDestroy()");
                    // When editorDirty is set, the lock is left alone. The lock is only pushed and
                    // released here when there are no unsaved edits and the lock manager still
                    // reports the note as locked.
                    if (editorDirty) {
                        LOG.debug("lock:activity destroyed due to background");
                    }
                    else if (!hasUnsavedEdits2()) {
                        LOG.debug("lock:OnDestroy update and release lock");
                        final SyvoTroManager syvoTroManager = getAccount().getSyvoTroManager();
                        if (syvoTroManager.isLocked(getNoteGuid2())) {
                            // lock and update
                            syvoTroManager.consumeUsn(getNoteGuid2());
                            syvoTroManager.pushServerNote(getNoteGuid2(), noteVersion, contentHash, true, notebookGuid,
                                notebookRestrictions);
                        }
                    }
                    else {
                        LOG.debug("lock:onDestroy note changed sync would release lock");
                    }
                }
            } catch (Throwable e) {
                LOG.error(e, e);
            }
            super.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final View contentView = getView();
        if (contentView != null) {
            ViewUtils.removeGlobalLayoutListenerFrom(contentView.getViewTreeObserver(), this);
        }

        if (preferenceListener != null) {
            PreferenceStore.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
            preferenceListener = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        if (ScreenUtil.isTablet2()) {
            // On tablets the editor height adjustment is one sixteenth of the window width, e.g. a
            // 1600 px decor view gives 100.
            adjustEditorHeight(((EvernoteFragmentActivity) mActivity).getWindow().getDecorView().getWidth() / 16);
        }
    }

    @Override
    public void onHomeIconClicked() {
        Tracker.trackEvent("ui_element", "click_return", "return_scanlist");
        // The toolbar's listener gets the home action only while the scan list is active and its
        // menu is the current layout.
        if (isScanListActive() && layoutId == toolbarController.getMenuResId()) {
            toolbarController.actionListener.onHomeSelected(null);
        }
        else if (actionDeferred) {
            cancelEditing();
            exitEditor();
        }
        else {
            // check for unfinished tutorial steps
            if (hasUnfinishedTutorialSteps()) {
                return;
            }

            // This tracking runs only for a forced save when the account has at most one note. It
            // does not change what is saved.
            if (isForcedSave() && getAccount().getAccountInfo().getNoteCount() <= 1) {
                if (isBodyEmpty()) {
                    if (isNoteEmpty()) {
                        Tracker.trackEvent("nau", "note_editor_action", "commit_emptybody_and_emptytitle");
                    }
                    else {
                        Tracker.trackEvent("nau", "note_editor_action", "commit_body_and_emptytitle");
                    }
                }
                else {
                    if (isNoteEmpty()) {
                        Tracker.trackEvent("nau", "note_editor_action", "commit_emptybody_and_title");
                    }
                    else {
                        Tracker.trackEvent("nau", "note_editor_action", "commit_body_and_title");
                    }
                }
            }
            Tracker.trackEventWithValue("internal_android_option", "NewNoteFragment", "done", 0L);

            // handleSave2() is reached only when hasUnsavedEdits() returns false.
            if (hasUnsavedEdits()) {
                return;
            }
            handleSave2();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // elapsedTime is stamped on every key press, before the key is dispatched.
        elapsedTime = System.currentTimeMillis();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The composer gets the first chance at BACK. If it declines, BACK is always
                // consumed here and never reaches super.
                if (composer != null && composer.handleBack()) {
                    return true;
                }
                checkUnsavedChangesBeforeExit();
                MessageManager.getInstance2().showDialog(mActivity,
                        getAccount(), CardTriggerHandler.Trigger.NOTE_DONE);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isScanListActive() && layoutId == toolbarController.getMenuResId()) {
            if (toolbarController.actionListener.onMenuItemSelected(item)) {
                return true;
            }
        }
        // This returns true if either handler accepts the item. super is only asked when
        // handleMenuItem returns false.
        return (!handleMenuItem(item) && !super.onOptionsItemSelected(item)) ? false : true;
    }

    @Override
    public void onPause() {
        LOG.debug("******* onPause()");
        super.onPause();
        if (uriTask != null) {
            // Only an unfinished task is cancelled, but the reference is dropped in every case.
            if (uriTask.getStatus() != AsyncTask.Status.FINISHED) {
                uriTask.cancel(true);
                LOG.debug("onPause()::mDownloadResTask running and canceled");
            }
        }
        uriTask = null;
        disableLocationReceiver2();

        if (NoteLocking.ENABLED) {
            if (hasPendingAttachments()) {
                // Any earlier delayed check is cancelled before the lock release is scheduled.
                cancelDelayedCheck();
                if (!isClosing) {
                    LOG.debug("lock:onPause() note unlock " + getNoteGuid2());
                    // release the lock unless the fragment comes back within 30 seconds
                    mHandler.postDelayed(releaseLockRunnable, 30000L);
                }
            }
            // This records on each pause whether a draft exists, for use when the fragment comes
            // back.
            comingFromSavedState = (draft != null);
        }

        if (composer != null) {
            composer.onEditorHidden();
        }
        betterRemoveDialog(3379);
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        attachmentChoice = NoteAttachmentDialog.AttachType.fromId(PrefKeys.RecentAttachments.getValue());
        optionsMenu = menu;
        // The scan list menu takes precedence. Deferred actions on an editable note hide all
        // items; otherwise the base menu is prepared.
        if (isScanListActive() && layoutId == toolbarController.getMenuResId()) {
            toolbarController.actionListener.onPrepareMenu(menu);
        } else if (isEditable() && actionDeferred && layoutId == getLayoutId2()) {
            ActionBarUtils.hideMenuItems(menu);
        } else {
            super.onPrepareOptionsMenuInternal(menu);
        }
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        @NonNull String[] permissions,
        @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Intent dialog = null;

        switch (PermissionManager.get().resolveResult(Permission.CAMERA, permissions, grantResults)) {
            // GRANTED falls through into default, which only breaks, so no camera dialog is built.
            case GRANTED:
                openCamera();
            default:
                break;
            case EXPLAIN:
                dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.CAMERA);
                break;
            case DENIED:
                dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.CAMERA_DENIED);
                break;
        }

        // The hasMenu flag is consumed here and reset on every permission result. While it is set,
        // a storage grant opens the camera; otherwise a storage grant attaches a file.
        if (hasMenu) {
            hasMenu = false;
            switch (PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)) {
                case GRANTED:
                    openCamera();
                    break;
                case EXPLAIN:
                    // A dialog is only set while none exists, so the camera explanation takes
                    // precedence over storage, attachment and location explanations. At most one
                    // explanation is started per result.
                    if (dialog == null) {
                        dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
                    }
                    break;
                case DENIED:
                    if (dialog == null) {
                        dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)) {
                case GRANTED:
                    attachFile();
                    break;
                case EXPLAIN:
                    // This branch launches the explanation directly instead of through the dialog
                    // variable, so it can appear alongside a camera explanation.
                    PermissionExplanationActivity.launchFromSupportFragment(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
                    break;
                case DENIED:
                    PermissionExplanationActivity.launchFromSupportFragment(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                    break;
                default:
                    break;
            }
        }
        // When a grant arrives, awaitingStoragePermission wins over pendingIntent2, which wins
        // over hasPendingAttachment. Only one of the three attachment paths runs per result.
        if ((pendingIntent2 != null) || hasPendingAttachment || awaitingStoragePermission) {
            switch (PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)) {
                case GRANTED:
                    if (awaitingStoragePermission) {
                        attachFromIntent(false, attachmentIntent);
                    } else if (pendingIntent2 != null) {
                        addAttachmentsFromIntent(pendingIntent2);
                    } else if (hasPendingAttachment) {
                        getRequestCode();
                    }
                    break;
                case EXPLAIN:
                    if (dialog == null) {
                        dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.STORAGE_ATTACHMENT);
                    }
                    break;
                case DENIED:
                    if (dialog == null) {
                        dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                    }
                    break;
                default:
                    break;
            }
        }

        // Location updates start on a grant no matter which other explanation was chosen. A denied
        // location permission builds no dialog here; only EXPLAIN does.
        PermissionManager.PermissionState permissionState = PermissionManager.get().resolveResult(Permission.LOCATION, permissions, grantResults);
        if (permissionState == PermissionManager.PermissionState.GRANTED) {
            initLocationUpdates2();
        }
        if (dialog == null && permissionState == PermissionManager.PermissionState.EXPLAIN) {
            dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.LOCATION_CALENDAR_NEW_NOTE);
        }

        if (dialog != null) {
            startActivityForResult(dialog, 8290);
        }
    }

    @Override
    public void onResume() {
        LOG.info("******* onResume()::Enter");
        super.onResume();

        // If the activity is finishing, don't do anything.
        if (((EvernoteFragmentActivity) this.mActivity).isFinishing() || attachmentsLoaded) {
            return;
        }

        // This drops any deferred save (message 210) still queued from before the pause, the same
        // message onDestroy turns into an emergency save.
        mHandler.removeMessages(210);
        elapsedTime = System.currentTimeMillis();

        if (NoteLocking.ENABLED) {
            // This cancels the release that onPause scheduled, so a return within 30 seconds keeps
            // the note lock.
            mHandler.removeCallbacks(releaseLockRunnable);
            LOG.debug("lock:onResume() acquire count = " + acquireCount);
            // If the note is still locked, the USN is consumed and the lock re-acquired. Otherwise
            // the acquire count restarts at zero and the note is treated as freshly loaded.
            if (getAccount().getSyvoTroManager().isLocked(getNoteGuid2())) {
                LOG.debug("lock:onResume() still locked");
                getAccount().getSyvoTroManager().consumeUsn(getNoteGuid2());
                acquireSyvoTro(true);
            } else {
                acquireCount = 0;
                onNoteLoaded();
            }
        }

        if (!canSave) {
            addressPending = ComposerTitleHelper.isAutoTitleEnabled(appContext);
            // defaultTitle wins as the hint. The generic new-note hint is applied only when auto
            // titling is off; otherwise the hint is left unchanged.
            if (!TextUtils.isEmpty(defaultTitle)) {
                headerTitle.setHint(defaultTitle);
            } else if (!addressPending) {
                headerTitle.setHint(R.string.new_note);
            }
            // A pending request for all permissions replaces the location start and message 207
            // for this resume.
            if (askAllPermissionsResume) {
                askForAllPermissions(null);
            } else if (!isNewNote || isFinishing) {
                initLocationUpdates2();
                mHandler.sendEmptyMessage(207);
            }
        }

        // When this check returns false, the purchase container and composer resume steps are
        // skipped.
        if (!AppHelper.launchLoginIfNeeded(mActivity, 104,
                                           ((EvernoteFragmentActivity) mActivity).isInvokefromThirdParty())) {
            return;
        }

        if (hasLayoutChanged && purchaseContainer != null && !purchaseContainer.isShowing()) {
            purchaseContainer.show();
        }

        if (composer != null) {
            composer.onEditorResumed();
        }
    }
}
