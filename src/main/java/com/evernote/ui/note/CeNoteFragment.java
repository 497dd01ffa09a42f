/*
 * Shows a note in the rich-text composer and switches it between view mode and edit mode, keeping
 * the navigation icon, the floating edit bar, the options menu and the right drawer's item states
 * in step with the note's restrictions. Saves go through saveDrafts2, which queues main-thread
 * calls on the single saveThread, so saves and exitDrafts2 run in call order; changes post an
 * auto-save that onPause cancels. Sync broadcasts reach handleSyncEvent.
 * MSG_WRK_REFRESH_NOTE_HELPER reloads the cursor on a worker thread, swaps it under lockObject and
 * sends MSG_LOAD_NOTE to reload the content. FindInNoteControl runs find-in-note from the toolbar.
 */
package com.evernote.ui.note;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CheckResult;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestHelper;
import com.evernote.asynctask.DuplicateNoteAsyncTask;
import com.evernote.asynctask.NoteLinkAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.audio.AudioController;
import com.evernote.audio.AudioPlayerUI;
import com.evernote.client.Account2;
import com.evernote.client.AccountComponent;
import com.evernote.client.NotebookShareInfo;
import com.evernote.client.NotebookFlags;
import com.evernote.client.tracker.Tracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.help.ElapsedTimer;
import com.evernote.help.TimedRefreshValue;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.FinderCallbacks;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.sharing.qzone.DialogHolder;
import com.evernote.sharing.qzone.QzonePresenter;
import com.evernote.sharing.qzone.ShareHost;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NoteHeaderView;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.AttachmentAdapter;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.skittles.SkittleSwipeTracker;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.MimeResolver;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.SystemUtils;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidFetcher;
import com.evernote.util.ViewUtils;
import com.obnevio.c2t.C2tExportController;
import com.obnevio.c2t.C2tUtils;
import com.obnevio.velvitra.dbhelperwrapper.NoteSpaceHelper;
import com.obnevio.velvitra.dbhelperwrapper.SpaceDbHelper;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketVelviTraBean;

import account2.ServiceLevel;

import analytics3.AnalyticsField;

import app.animation.AnimationListenerAdapter;

import com.obnevio.rxbus.RxBus;

import app.notes.nav.CeNavigation.CeMenuResolver;

import app.component.ComponentFinder;

import app.velvitra.VelviTraNoteRepository;

import app.diagnostics2.DebugTrace;

import device.ScreenInfoException;

import account3.NotebookRestrictions;

import editstate.EditRestriction;

import app.contact.EditabilityResult;

import java.util.Optional;
import com.evernote.help.ThrottledQueueRunner.ItemConsumer;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;

import logging2.TagLogger;

import app.crypt.NoteCrypter;

import app.note.persist.MetaInfo;
import app.note.persist.NoteDraft;
import app.note.persist.DraftEditHelper;
import app.note.persist.NoteEditor;
import notedata.NoteSaver;

import notesource.NoteDraftSource;
import com.evernote.android.ce.javascript.initializers.NoteData;
import notesource.NoteSource;

import app.notes.ClipboardHelper;
import app.notes.NoteLinkUtils;

import app.syvotro.SyvoTroManager;
import app.syvotro.NoteSyncResult;

import observers.ResultObserver;

import org.json.JSONObject;

import paywall2.PayWallDiscountManager;

import flags.PermissionFlags;

import config.ConfigManager;

import app.screen.ScreenLayout;

import share.roles.MemberRole;


import summary.SummaryCallback;
import summary.SummaryHelper;
import summary.SummaryListener;

import app.di.TemplateMenuHelper;
import com.evernote.ui.templates.gallery.TemplateGalleryActivity;
import com.evernote.ui.templates.gallery.TemplateGalleryFragment;

import app.scan.ContextUtilsKt;

import upsell.UpsellDialog;

import app.errors.NoteValidation;
import com.evernote.R;

public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.OnScrollChangedListener,
        ShareHost
{

    protected static final TagLogger LOG = TagLogger.forClass(CeNoteFragment.class);

    /**
     * Handler message ids, both handled in handleSyvoTroMessage: MSG_WRK_REFRESH_NOTE_HELPER
     * starts a cursor reload on a worker thread, and that reload ends by sending MSG_LOAD_NOTE to
     * reload the content.
     */
    private final static int MSG_WRK_REFRESH_NOTE_HELPER = 101;
    private final static int MSG_LOAD_NOTE = 102;

    /**
     * Plays audio attachments inside the fragment (openUri); created in onCreateView and released
     * in onDestroy.
     */
    private AudioController audioPlayer;

    /**
     * Built once in getNavigationIcon2 and reused, so removeCallbacks can cancel a pending icon
     * update before a new one is posted.
     */
    private Runnable menuIconUpdateRunnable;

    /**
     * A single worker thread. saveDrafts2 and exitDrafts2 queue onto it, so saves and the draft's
     * release run one at a time in call order. It is shut down in onDestroy, and tasks already
     * queued still run.
     */
    private final ExecutorService saveThread = Executors.newSingleThreadExecutor();

    /**
     * The edit bar view inflated in createContentView; updateEditSkittleAppearance sets its
     * editing, read-only or lock state.
     */
    protected EditSkittle editSkittle;

    /**
     * Turns scroll offsets into swipe results for onScrolled.
     */
    private SkittleSwipeTracker swipeTracker;

    /**
     * Non-null while captureOverflowButton's layout listener is installed. It is cleared once the
     * overflow button has been hooked, and until then it keeps later calls from adding a second
     * listener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener overflowListener;

    /**
     * Parent of the edit bar; skittleAnimationListener slides it down by the bar's height when the
     * bar hides.
     */
    protected ViewGroup skittleContainer;

    /**
     * Registered in onCreate and unregistered in onDestroy; it refreshes the summary item when
     * connectivity changes.
     */
    private ConnectivityReceiver connectivityReceiver;

    /**
     * The summary item last passed to updateMenuItem, kept so updateSummaryMenuItem and the
     * connectivity receiver can update it later.
     */
    private MenuItem summaryMenuItem;

    /**
     * Built on first use and reused, so repeated removal events show a single dialog.
     */
    private AlertDialog noteRemovedDialog;

    // the note loaded again on refresh; non-empty means a conflict banner is due
    private String pendingNote;

    /**
     * The toolbar edit bar and its two buttons, found in onCreateView. The buttons open their menu
     * items through openFindOrOverflow and mirror those items' enabled state.
     */
    View skittleBar;
    View primaryButton;
    View secondaryButton;

    /**
     * Find-in-note controller, built in onCreateView after the composer exists.
     */
    protected FindInNoteControl findControl;

    /**
     * Created lazily by onSharingRefresh; onCreateDialog returns its dialog for id 3440.
     */
    private DialogHolder qzonePresenter;

    /**
     * Set by setCanSave. While it is true, hasContentChanged is true, so editing stays blocked and
     * the save-error message is shown.
     */
    protected boolean saveErrorShown = false;

    /**
     * Holds the encryption info and key used to decrypt text: showDecryptDialog sets the info,
     * onTitleConfirmed sets the key, and setNoteContent decrypts with both.
     */
    public NoteCrypter noteCrypter = new NoteCrypter();

    /**
     * Whether the user is editing. It is set through setUserEditingState, which also refreshes the
     * navigation icon and the edit bar, and it is kept across recreation in onSaveInstanceState.
     */
    private boolean isUserEditing = false;

    /**
     * Edit mode, as isSaveEnabled reports it. startEditing sets it, setSuppressed forces it on for
     * new notes, and handleCustomSave and exitEditMode2 clear it.
     */
    private boolean isInEditMode = false;

    /**
     * The value isDraftSavingEnabled returns. Back and the fall-through path of handleCustomSave
     * set it, and the host intent's NEW_NOTE_SKIP_VIEW_MODE extra overrides it when present.
     */
    private boolean skipViewMode = false;

    /**
     * Set while a save was requested; reverts to false after the timeout.
     */
    protected TimedRefreshValue<Boolean> saveRequestedTimer = new TimedRefreshValue<Boolean>(2000L) {
        @Override
        protected synchronized void load()
        {
            setValue(Boolean.FALSE);
        }
    };

    /**
     * Set while an auto-save is posted. Its reload writes FALSE after the 3000 ms timeout, as
     * saveRequestedTimer does. While it is true, scheduleAutoSave ignores changes, so a burst of
     * edits does not keep reposting autoSaveRunnable.
     */
    private TimedRefreshValue<Boolean> autoSaveTimer = new TimedRefreshValue<Boolean>(3000L) {
        @Override
        protected synchronized void load()
        {
            setValue(Boolean.FALSE);
        }
    };

    /**
     * Set by setNoteCreatedFlag. While it is true the note counts as not editable and shows the
     * still-being-created message.
     */
    private boolean noteCreated = false;

    /** Set by lockNote: the note is too long to edit. */
    private boolean noteLocked = false;

    /** Cleared by the composer once a dirty check has found changes (RichTextComposerCe.verifyDirtyState2). */
    public boolean dirtyCheckPending = false;

    /**
     * Read from the host intent in onCreateView. With a tablet layout and a NewNoteActivity host,
     * it makes enableEditingAfterNewNote open the editor with focus.
     */
    private boolean padLandClick = false;

    /**
     * Postpones a note refresh until the fragment is shown again. Sync events set it when they
     * arrive while paused or after a note link was opened; onResume or the note-link result
     * (request 120) consumes it.
     */
    private boolean reloadOnResume = false;

    /**
     * Set by openNoteLink. From then on, a SAVE_NOTE_DONE for this note (new or old guid) sets
     * reloadOnResume.
     */
    private boolean noteLinkOpened = false;

    // throttles clicks on the overflow button
    private ElapsedTimer overflowThrottle = new ElapsedTimer(1000L);

    /**
     * Posted by scheduleAutoSave five minutes after a change. It saves only when the activity is
     * live, no action is deferred and the icon shows CHECK, and then only if
     * isSaveAndContinueEnabled holds. saveAndContinue2 also cancels the pending auto-save.
     */
    private Runnable autoSaveRunnable = new Runnable() {
        @Override
        public void run() {
            if (mActivity != null && !mActivity.isExited() && !actionDeferred) {
                LOG.debug("AUTO SAVE RUNNABLE STARTING ");
                if (getNavigationIcon() == MaterialMenuDrawable.IconState.CHECK) {
                    // Marks a save as requested, which keeps getNavigationIcon on CHECK while the
                    // save runs.
                    saveRequestedTimer.setValue(Boolean.TRUE);
                    if (isSaveAndContinueEnabled()) {
                        DebugTrace.logWarning("AUTO SAVE IN PROGRESS");
                        LOG.debug("AUTO SAVE IN PROGRESS");
                        saveAndContinue2(false /*closeEditor*/);
                    }
                }
                DebugTrace.logWarning("AUTO SAVE DONE");
                LOG.debug("AUTO SAVE DONE");
            }
        }
    };

    /**
     * Second stage of hiding the edit bar. After the fade-out the bar turns INVISIBLE, so it still
     * takes space, and the container slides down by the bar's height over 200 ms. When that ends,
     * the container returns to 0 and the bar becomes GONE, so the layout closes up without a jump.
     */
    protected final AnimationListenerAdapter skittleAnimationListener = new AnimationListenerAdapter() {
        @Override
        public void onFinished(Animation animation)
        {
            skittleBar.setVisibility(View.INVISIBLE);

            if (skittleContainer != null) {
                skittleContainer.animate().setDuration(200L).translationY(skittleBar.getHeight()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator arg0)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(final Animator arg0)
                    {
                    }

                    @Override
                    public void onAnimationCancel(final Animator arg0)
                    {
                    }

                    @Override
                    public void onAnimationEnd(final Animator arg0)
                    {
                        skittleContainer.setTranslationY(0f);
                        skittleBar.setVisibility(View.GONE);
                    }
                }).start();
            }
        }

        @Override
        public void onStarted(Animation animation)
        {
        }

        @Override
        public void onCancelled(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    };

    /**
     * Fades the edit bar out, chained to skittleAnimationListener. It does nothing if the bar is
     * already hidden. toggleSkittle posts it.
     */
    private final Runnable hideSkittleRunnable = new Runnable() {
        @Override
        public void run()
        {
            if (skittleBar.getVisibility() != View.VISIBLE) {
                return;
            }
            final Animation hideAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fade_out_maintab);
            hideAnimation.setAnimationListener(skittleAnimationListener);
            skittleBar.startAnimation(hideAnimation);
        }
    };

    /**
     * Refreshes the note state after a resume, but only while the composer's WebView is idle. If
     * the WebView is busy, this run does nothing and does not repost itself.
     */
    protected final Runnable delayedRefreshRunnable = new Runnable() {
        @Override
        public void run()
        {
            if (!composer.isWebViewBusy()) {
                mHandler.removeCallbacks(CeNoteFragment.this.delayedRefreshRunnable);
                setNoteState(false);
            }
        }
    };

    /**
     * Installs an AttachmentHandler bound to this fragment as the attachment listener, before any
     * lifecycle method runs.
     */
    public CeNoteFragment()
    {
        attachmentListener = new AttachmentHandler(this);
    }

    /**
     * True when any of the draft's resources has the ink MIME type. A missing draft source, an
     * empty list or an exception from listResources all give false.
     */
    private boolean hasInkResource()
    {
        final NoteSource drafts = draftManager;
        if (drafts == null) {
            return false;
        }

        try {
            final List<DraftResource> resources = drafts.listResources();
            if (resources == null || resources.size() == 0) {
                return false;
            }
            for (DraftResource resource : resources) {
                if (TextUtils.equals(resource.mime, "application/vnd.evernote.ink")) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Acts only after a forced save: it lifts suppression and refreshes the options menu, the
     * internal toolbar and, when it is the visible activity, the right drawer.
     */
    @UiThread
    private void updateMenuAfterSync()
    {
        if (isForcedSave()) {
            setSuppressed(false);
            mActivity.invalidateOptionsMenu();
            refreshInternalToolbar();
            Activity activity = ServiceLocator.visibility().getActivity();
            if (activity instanceof RightDrawerCeMenuActivity) {
                ((RightDrawerCeMenuActivity) activity).applyItemStates(getMenuItemStates());
            }
        }
    }

    /**
     * Re-reads the reminder from row 0 of the note's cursor and invalidates the menu. With no
     * cursor, only the menu is refreshed.
     */
    private void reloadNoteState()
    {
        NoteListCursor cursor = noteHelper;
        if (cursor != null) {
            reminder = cursor.getReminder(0);
            refreshReminderUI();
        }
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Listens for CONNECTIVITY_ACTION on the activity; unregisterConnectivityReceiver undoes this
     * in onDestroy.
     */
    private void registerConnectivityReceiver()
    {
        connectivityReceiver = new ConnectivityReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Replaces any pending delayed refresh with one that runs after delay ms. Linked notes get
     * none.
     */
    private void scheduleDelayedRefresh(long delay)
    {
        if (!linked) {
            mHandler.removeCallbacks(delayedRefreshRunnable);
            mHandler.postDelayed(delayedRefreshRunnable, delay);
        }
    }

    /**
     * Returns false when CE commands are off, so handleMenuItem reports the item unhandled.
     * Otherwise it shows the command dialog wired to the composer.
     */
    private boolean showCommandDialog()
    {
        if (!isCeEnabled()) {
            return false;
        }
        new CeCommandDialog().setCommandListener(composer).show(mActivity.getSupportFragmentManager(), "ce_command");
        return true;
    }

    /**
     * Sets the icon without animation, for when the drawable is first created;
     * updateMaterialMenuState animates instead.
     */
    private void updateMaterialMenu()
    {
        if (materialMenu != null) {
            MaterialMenuDrawable.IconState icon = getNavigationIcon();
            materialMenu.setIconState(icon);
        }
    }

    /**
     * Sets this document's edit state.
     */
    private void setUserEditing(boolean isUserEditing)
    {
        setUserEditingState(isUserEditing, false, false);
    }

    /**
     * Stores the flag and updates the navigation icon on the main thread, posting through mHandler
     * when called from another thread. suppressUpdate skips the edit bar refresh; onCreateView
     * uses it before super.onCreateView runs. removingUserEditing is only logged.
     */
    private void setUserEditingState(boolean userEditing, boolean suppressUpdate, boolean removingUserEditing)
    {
        isUserEditing = userEditing;
        LOG.debug("setIsUserEditing(): " + isUserEditing + "/" + suppressUpdate + "/" + removingUserEditing);
        if (materialMenu != null) {
            if (AppHelper.isOnMainThread()) {
                updateMaterialMenuState();
            }
            else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        updateMaterialMenuState();
                    }
                });
            }
        }
        if (!suppressUpdate) {
            updateEditSkittleAppearance();
        }
    }

    /**
     * Sends the find shortcut (Search key or Ctrl+F) from both the composer and the title field to
     * handleBackKey, which starts or ends find-in-note.
     */
    private void setKeyListeners()
    {
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (isFindShortcut(keyCode, event)) {
                    handleBackKey();
                    return true;
                }
                return false;
            }
        };

        composer.setOnKeyListener(onKeyListener);
        headerTitle.setOnKeyListener(onKeyListener);
    }

    /**
     * Shows a toast describing the share permissions, only for a space note where the user's role
     * is MANAGER_CONTENT. The role lookup blocks until the repository emits. Nothing is shown when
     * the flags are 0 without full access.
     */
    private void showVelviTraPermissionToast()
    {
        NoteHelper notesHelper = ServiceLocator.defaultAccount().getSearchHelper();
        if (notesHelper.isInVelviTra(getNoteGuid())
                && ((Integer) new VelviTraNoteRepository().getRoleByNoteId(getNoteGuid()).blockingFirst()).intValue() == MemberRole.MANAGER_CONTENT.getRole()) {
            int permissionFlags = notesHelper.getSharePermissions(getNoteGuid(), false);
            boolean fullAccess = PermissionFlags.isFullAccess(permissionFlags);
            // canModify falls back to the content-modify flag when the plain modify flag is off,
            // so either flag allows modification.
            boolean canModify = true;
            if (fullAccess || permissionFlags != 0) {
                boolean canModifyContent = PermissionFlags.canModifyContent(permissionFlags);
                if (!PermissionFlags.canModify(permissionFlags)) {
                    canModify = canModifyContent;
                }
                boolean canComment = PermissionFlags.canComment(permissionFlags);
                boolean readOnly = PermissionFlags.isReadOnly(permissionFlags);
                String message;
                // Message choice. Read-only without comment or modify gives the view-only text.
                // Not read-only, no comment, with modify gives the edit text. Not read-only, with
                // comment but no modify gives the comment text. Any other mix leaves the message
                // empty, and the limited-access text is shown.
                if (readOnly && !canComment && !canModify) {
                    message = getContext().getString(R.string.space_note_permission_view_only_toast);
                } else {
                    message = "";
                }
                if (!readOnly && !canComment && canModify) {
                    message = getContext().getString(R.string.space_note_permission_edit_toast);
                }
                if (!readOnly && canComment && !canModify) {
                    message = getContext().getString(R.string.space_note_permission_comment_toast);
                }
                ToastUtils.showText(TextUtils.isEmpty(message) ? getContext().getString(R.string.space_note_permission_limited_toast) : message, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Builds the removed-note dialog once and shows it when it is not already showing. Close
     * dismisses it and finishes the host activity.
     */
    private void showNoteRemovedDialog()
    {
        if (noteRemovedDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setPositiveButton(R.string.note_removed_dialog_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                    if (getHostActivity() != null) {
                        getHostActivity().finish();
                    }
                }
            });
            builder.setTitle(R.string.note_removed_dialog_title);
            builder.setMessage(R.string.note_removed_dialog_message);
            noteRemovedDialog = builder.create();
        }
        if (!noteRemovedDialog.isShowing()) {
            noteRemovedDialog.show();
        }
    }

    /**
     * Upsell shown to BASIC and PLUS accounts that try to save a template. The message uses the
     * paywall text for the templates discount when one is set. Accepting opens the tier carousel
     * at PRO with the promotion code, or save_as_custom_template when none is set. Both buttons
     * are tracked.
     */
    private void showConvertToTemplateUpsell()
    {
        String defaultDiscount = mActivity.getString(R.string.template_upsell_message);
        String discount = PayWallDiscountManager.INSTANCE.getPayWallText("paywall_discount_templates");
        String message = TextUtils.isEmpty(discount) ? defaultDiscount : discount;
        UpsellDialog.create(mActivity, mActivity.getString(R.string.template_upsell_title),
                mActivity.getString(R.string.template_upsell_message), message, mActivity.getString(R.string.template_upsell_button), new Runnable() {
            @Override
            public void run()
            {
                Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
                ServiceLevel tier = ServiceLevel.PRO;
                if (mActivity != null) {
                    String offer = PayWallDiscountManager.INSTANCE.getPromotionCode("paywall_discount_templates");
                    String offerCode = TextUtils.isEmpty(offer) ? "save_as_custom_template" : offer;
                    Intent intent = NewTierCarouselActivity.newIntent(account, mActivity, true, tier, offerCode);
                    mActivity.startActivity(intent);
                }
                Tracker.trackEvent("templates", "click_accept_upsell", "create_custom_template");
            }
        }, new Runnable() {
            @Override
            public void run()
            {
                Tracker.trackEvent("templates", "click_dismiss_upsell", "create_custom_template");
            }
        }).show();
    }

    /**
     * Called from onPause so the delayed refresh does not run while the fragment is paused.
     */
    protected void cancelDelayedRefresh()
    {
        mHandler.removeCallbacks(delayedRefreshRunnable);
    }

    /**
     * Pushes the current menu item states to the right drawer, only when that drawer activity is
     * the visible one.
     */
    private void updateRightDrawer()
    {
        Activity activity = ServiceLocator.visibility().getActivity();
        if (activity instanceof RightDrawerCeMenuActivity) {
            ((RightDrawerCeMenuActivity) activity).applyItemStates(getMenuItemStates());
        }
    }

    private void refreshRightDrawer()
    {
        updateRightDrawer();
    }

    /**
     * Non-forced refresh: it runs only if a reminder refresh is needed and the account matches.
     */
    private void requestNoteRefresh(String reason)
    {
        asyncRefreshNote(reason, false);
    }

    /**
     * Toggles find-in-note. While find is active (exitRequested) it collapses; otherwise it
     * expands with the query selected.
     */
    private void handleBackKey()
    {
        FindInNoteControl control = findControl;
        if (control != null) {
            if (exitRequested) {
                control.collapse();
            } else {
                control.requestSelectAll();
                findControl.startFind();
            }
        }
    }

    /**
     * Decides on a background thread, then hands the reload to the handler as
     * MSG_WRK_REFRESH_NOTE_HELPER. Because && binds tighter than ||, the condition reads force ||
     * (needsReminderRefresh() && !isAccountMismatch()).
     */
    private void asyncRefreshNote(String reason, final boolean force)
    {
        LOG.debug("asyncRefreshNote(): request to refresh note because of: " + reason);
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                if (force || needsReminderRefresh() && !isAccountMismatch()) {
                    if (!force) {
                        LOG.debug("Newer version downloaded, refreshing note");
                    }
                    mHandler.sendEmptyMessage(MSG_WRK_REFRESH_NOTE_HELPER);
                }
            }
        }).start();
    }

    /**
     * Tracks the summary click with the note id, the user id and, when metadata exists, the note's
     * source type.
     */
    private void trackMakeSummary()
    {
        Map<AnalyticsField, String> fields = new HashMap<>();
        Map<String, String> valueForCustomFields = new HashMap<>();

        MetaInfo meta = draftManager.getNoteMetadata();

        if (meta != null) {
            valueForCustomFields.put("note_source_type", meta.getSource());
        }

        fields.put(AnalyticsField.NOTE_ID, getNoteGuid());
        fields.put(AnalyticsField.USER_ID, String.valueOf(ServiceLocator.accountManager().getActiveOrDefault().getId()));
        Tracker.trackEventWithParams("auto_summary", "notedetail_menu", "click_make_summary",
                fields, valueForCustomFields);
    }

    /**
     * Builds lock dialog 3428, which showAlreadyLockedDialog shows on an account mismatch, or
     * 3378. A space note (spaceGuid set) gets one button that reverts through saveDraft. Id 3428
     * gets OK, which edits anyway. Any other id gets Edit anyway plus Cancel, and Cancel reverts.
     * Editing anyway removes the dialog, disables the lock flow and refreshes the editable state.
     */
    private Dialog createLockDialog(final int id)
    {
        LOG.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog");
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.note_locked_by_other_user_title)
                .setMessage(R.string.note_locked_by_other_message)
                .setCancelable(false);

        if (!TextUtils.isEmpty(spaceGuid)) {
            builder.setPositiveButton(R.string.note_lock_revert_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try {
                        // Reverting reloads the note's text and leaves edit mode; a failure is
                        // only logged.
                        saveDraft();
                    }
                    catch (Throwable t) {
                        LOG.error(t, t);
                    }
                }
            });
        }
        else if (id == 3428) {
            builder.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    Tracker.trackEventWithValue("note", "note_action", "edit_anyway", 0L);
                    betterRemoveDialog(id);
                    disableLockFlow();
                    updateEditableState();
                }
            });
        }
        else {
            builder.setNegativeButton(R.string.note_lock_edit_anyway,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            Tracker.trackEventWithValue("note", "note_action", "edit_anyway", 0L);
                            betterRemoveDialog(id);
                            disableLockFlow();
                            updateEditableState();
                        }
                    })
                    .setPositiveButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            try {
                                saveDraft();
                            }
                            catch (Throwable t) {
                                LOG.error(t, t);
                            }
                        }
                    });
        }
        return builder.create();
    }

    /**
     * Returns without showing anything when the edit item is not a quick action and the toolbar
     * already shows skittle buttons. Otherwise it copies the two items' enabled state to the
     * buttons, fades the bar in if it is hidden and schedules its hide.
     */
    private void showEditSkittle()
    {
        if (!quickActionIds.contains(R.id.ce_menu_edit_skittle) && shouldShowSkittleButtons()) {
            return;
        }
        primaryButton.setEnabled(optionsMenu.findItem(R.id.ce_menu_edit_skittle).isEnabled());
        secondaryButton.setEnabled(optionsMenu.findItem(R.id.note_menu_edit_secondary).isEnabled());
        if (skittleBar.getVisibility() != View.VISIBLE) {
            Animation showAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fade_in_maintab);
            skittleBar.setVisibility(View.VISIBLE);
            skittleBar.startAnimation(showAnimation);
        }
        toggleSkittle(false, true);
    }

    /**
     * Hooks the activity's overflow button so it opens the drawer menu. The layout listener
     * searches the decor view by the overflow content description (flag 2 is
     * FIND_VIEWS_WITH_CONTENT_DESCRIPTION) and drops ActionMenuItemView matches. It skips a button
     * inside a Toolbar and removes itself only after hooking a button whose context is a
     * ContextThemeWrapper; until then it tries again on every layout.
     */
    private void captureOverflowButton()
    {
        if (overflowListener == null) {
            final String overflowDescription = mActivity.getString(com.bun.miitmdid.R.string.abc_action_menu_overflow_description);
            final ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(overflowListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()
                {
                    ArrayList<View> views = new ArrayList<>();
                    decorView.findViewsWithText(views, overflowDescription, 2);
                    // While the fragment is detached the listener stays installed and tries again
                    // on the next layout.
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    Iterator<View> iterator = views.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next() instanceof ActionMenuItemView) {
                            iterator.remove();
                        }
                    }
                    if (views.isEmpty()) {
                        LOG.warn("captureOverflowButton(): Unable to attach listener to overflow menu because views is empty");
                        return;
                    }
                    View overflowButton = views.get(0);
                    if (overflowButton.getParent() != null && overflowButton.getParent() instanceof Toolbar) {
                        return;
                    }
                    if (overflowButton.getContext() instanceof ContextThemeWrapper
                            || overflowButton.getContext() instanceof android.view.ContextThemeWrapper) {
                        overflowButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                onOverflowButtonClick();
                            }
                        });
                        overflowButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v)
                            {
                                onOverflowButtonClick();
                                return true;
                            }
                        });
                        // After hooking, the listener is removed and overflowListener cleared, so
                        // a later call can install a fresh one.
                        ViewUtils.removeGlobalLayoutListenerFrom(decorView.getViewTreeObserver(), overflowListener);
                        overflowListener = null;
                    }
                }
            });
        }
    }

    /**
     * In multi-window mode, skittle buttons show only when the window is at least 336 dp wide: 320
     * dp gives false, and so does an error reading the width. Otherwise the large-screen flag
     * decides.
     */
    private boolean shouldShowSkittleButtons()
    {
        if (mActivity.isInMultiWindowMode()) {
            boolean wideEnough = false;
            try {
                if (AppHelper.getScreenWidthDp() >= 336) {
                    wideEnough = true;
                }
            } catch (ScreenInfoException e) {
            }
            return wideEnough;
        }
        return NewNoteFragment.IS_LARGE_SCREEN.get().booleanValue();
    }

    /**
     * Removes the posted auto-save and clears its flag, so the next change can schedule a new one.
     */
    private void cancelAutoSave()
    {
        mHandler.removeCallbacks(autoSaveRunnable);
        autoSaveTimer.setValue(Boolean.FALSE);
    }

    /**
     * True only if the draft has at least one image resource and no ink resource; ink entries skip
     * the image check. For example, [image/png] gives true, [image/png, ink] gives false and []
     * gives false. Errors give false.
     */
    private boolean hasImageAttachmentsWithoutInk()
    {
        final NoteSource drafts = draftManager;
        if (drafts == null) {
            return false;
        }

        try {
            final List<DraftResource> resources = drafts.listResources();
            if (resources == null || resources.size() == 0) {
                return false;
            }
            boolean hasInk = false;
            boolean hasImage = false;
            for (DraftResource resource : resources) {
                if (TextUtils.equals(resource.mime, "application/vnd.evernote.ink")) {
                    hasInk = true;
                    continue;
                }

                if (MimeResolver.isAnyImageMimeType(resource.mime)) {
                    hasImage = true;
                }
            }

            return !hasInk && hasImage;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Does nothing if the receiver was never registered.
     */
    private void unregisterConnectivityReceiver()
    {
        if (connectivityReceiver != null) {
            mActivity.unregisterReceiver(connectivityReceiver);
        }
    }

    /**
     * Hidden and disabled unless auto-summary is enabled and account.isInvalidated() holds. When
     * shown, it is disabled while offline, read-only, restricted or on an account mismatch.
     * Otherwise, for a supported source or a note with a source URL, it is enabled once content
     * has loaded and the word count reaches note_summary_words_min (default 500, so 499 words
     * keeps it disabled). The drawer is refreshed each time.
     */
    private void updateSummaryMenuItem()
    {
        final MenuItem item = summaryMenuItem;
        if (item == null) {
            return;
        }
        Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
        if (draftManager == null) {
            return;
        }
        if (account.getAccountInfo().isAutoSummaryEnabled() && account.isInvalidated()) {
            item.setVisible(true);
            if (AppHelper.isNetworkUnreachable(mActivity) || isNoteReadOnly() || hasContentChanged() || isAccountMismatch()) {
                item.setEnabled(false);
                refreshRightDrawer();
                return;
            }
            MetaInfo meta = draftManager.getNoteMetadata();
            if (meta != null) {
                String source = meta.getSource();
                String sourceUrl = meta.getSourceUrl();
                if (SummaryHelper.INSTANCE.isSupportedSource(source) || !TextUtils.isEmpty(sourceUrl)) {
                    final int minWords = ConfigManager.getInstance().getValue("note_summary_words_min", 500).intValue();
                    if (composer != null) {
                        composer.runAfterContentLoaded(new Runnable() {
                            @Override
                            public void run()
                            {
                                if (composer.getWordCount() >= minWords) {
                                    item.setEnabled(true);
                                    refreshRightDrawer();
                                }
                            }
                        });
                    }
                }
            }
            // Runs before the posted check. The runnable turns the item on afterwards if the note
            // qualifies.
            item.setEnabled(false);
        } else {
            item.setVisible(false);
            item.setEnabled(false);
        }
        refreshRightDrawer();
    }

    /**
     * When offline, shows a failure toast at once. Otherwise it fetches the note's text and sends
     * it, with the note and notebook guids, to SummaryHelper; the composer inserts the summary
     * that comes back. Either failure shows the same toast.
     */
    private void generateSummary()
    {
        if (AppHelper.isNetworkUnreachable(mActivity)) {
            ToastUtils.show(R.string.note_summary_generate_failed, Toast.LENGTH_SHORT);
            return;
        }

        fetchSummaryText(new SummaryCallback() {
            @Override
            public void onSummary(String text)
            {
                // A null text is sent as an empty string.
                String source = text == null ? "" : text;
                NotebookUtil.NotebookRecord record = getAccount().getNotebookProvider().getNotebookInfo(getNotebookGuid());
                String notebookGuid = record != null ? record.notebookGuid : null;
                SummaryHelper.INSTANCE.createSummary(getNoteGuid(), source, notebookGuid, new SummaryListener() {
                    @Override
                    public void onFailure()
                    {
                        ToastUtils.show(R.string.note_summary_generate_failed, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(String summary)
                    {
                        ((RichTextComposerCe) composer).createSummary(summary);
                    }
                });
            }

            @Override
            public void onFailure()
            {
                ToastUtils.show(R.string.note_summary_generate_failed, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * No draft source means no restriction.
     */
    private EditRestriction getEditRestriction()
    {
        NoteSource drafts = draftManager;
        return drafts == null ? EditRestriction.NONE : drafts.getEditRestriction();
    }

    /**
     * Picks the message that explains why editing is blocked. If the draft's restriction allows
     * editing and no restriction message is forced, the first local reason that matches wins: no
     * update permission, account mismatch, read-only or locked, still being created, save error,
     * then read-only member. If none matches, the note is editable, so an exception is reported
     * and a generic message returned.
     */
    @StringRes
    private int getReadOnlyMessageRes()
    {
        EditRestriction restriction = getEditRestriction();
        if (restriction.allowsEditing(false) && !useRestrictionMessage) {
            if (permissions.noUpdateContent) {
                return R.string.note_no_update_permission;
            }
            if (isAccountMismatch()) {
                return R.string.note_account_mismatch_message;
            }
            if (isNoteReadOnly() || noteLocked) {
                return R.string.note_read_only_message;
            }
            if (noteCreated) {
                return R.string.note_still_being_created_message;
            }
            if (saveErrorShown) {
                return R.string.note_save_error_message;
            }
            if (getVelviTraRole() == MemberRole.MEMBER_READ.getRole()) {
                return R.string.note_read_only_member_message;
            }
            if (isReadOnlyForMenus()) {
                return R.string.note_read_only_member_message;
            }
            SystemUtils.reportException(new IllegalStateException("The note can be edited"));
            return R.string.generic_error_try_again;
        }
        return restriction.getReadOnlyMessage();
    }

    /**
     * For space notes (editable title), reads the content from SpaceDbHelper by spaceGuid. Other
     * notes extract plain text from the draft on the IO scheduler and deliver it on the main
     * thread. Without a draft source or a header view, the callback fails at once.
     */
    private void fetchSummaryText(final SummaryCallback callback)
    {
        if (draftManager != null) {
            NoteHeaderView headerView = this.headerView;
            if (headerView != null) {
                if (headerView.titleEditable) {
                    SpaceDbHelper.INSTANCE.getSpaceNoteContent(spaceGuid).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String text) throws Exception
                        {
                            callback.onSummary(text);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception
                        {
                            callback.onFailure();
                            LOG.error(throwable);
                        }
                    });
                } else {
                    Single.create(new SingleOnSubscribe<String>() {
                        @Override
                        public void subscribe(SingleEmitter<String> emitter) throws Exception
                        {
                            emitter.onSuccess(new EditabilityResult().extractText(new StringReader(draftManager.readText())).toString());
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String text) throws Exception
                        {
                            callback.onSummary(text);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception
                        {
                            callback.onFailure();
                            LOG.error(throwable);
                        }
                    });
                }
                return;
            }
        }
        callback.onFailure();
    }

    /**
     * Handles an upload that gave the note a server guid; the result is empty when the upload is
     * for another note. Otherwise, on the IO scheduler, it yields TRUE after moving to the new
     * guid and FALSE when the guid is unchanged. It yields no value when the note changed
     * meanwhile, because Maybe.fromCallable completes empty on a null result.
     */
    @CheckResult
    @NonNull
    private Maybe<Boolean> handleNoteUploaded(@Nullable final String oldGuid, @Nullable final String uploadedGuid)
    {
        if (!TextUtils.equals(oldGuid, getNoteGuid())) {
            return Maybe.empty();
        }
        return Maybe.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call()
            {
                String editorGuid = getNoteGuid();
                LOG.debug("onBgSyncFinished(): note has been uploaded. mNewNote = false. uploadedGuid = " + uploadedGuid
                        + ", oldGuid = " + oldGuid + ", editorGuid = " + editorGuid);
                // Checked again on the IO thread, because the editor can switch notes after the
                // first check.
                if (TextUtils.equals(oldGuid, getNoteGuid())) {
                    if (!TextUtils.equals(uploadedGuid, oldGuid)) {
                        setSuppressed(false);
                        // The order matters. The guid is updated first so the new cursor and draft
                        // are keyed by uploadedGuid. The new cursor is published under lockObject
                        // before the old one is closed. The draft is dropped so createDraftObject
                        // builds a fresh one for the new guid.
                        updateTitle(uploadedGuid);
                        NoteListCursor oldCursor = noteHelper;
                        NoteListCursor newCursor = NoteListCursor.forUriPath(getAccount(),
                                ScannableUris.getNotesUri(isNoteReadOnly(), linked), uploadedGuid);
                        synchronized (lockObject) {
                            noteHelper = newCursor;
                        }
                        if (oldCursor != null) {
                            oldCursor.close();
                        }
                        setDraft2(null);
                        draft = null;
                        try {
                            createDraftObject2(false);
                        } catch (Exception e) {
                            LOG.error("saveAndSync::Create draft object", e);
                        }
                        // The draft source moves to the new draft only when createDraftObject2
                        // produced one; on failure the old source stays.
                        if (draft != null) {
                            draftManager = new NoteDraftSource(appContext, draft);
                        }
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                }
                return null;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Shows "save as template" only when all of these hold: templates can be created for this
     * account, the note is not a partner, content-class or template note, content has loaded,
     * templates are available and the content check passed. A failing partner lookup counts as not
     * a partner.
     */
    private void updateCopyMenuItem(MenuItem menuItem, TemplateMenuHelper templateMenuHelper, boolean isNoteContentNotEmpty)
    {
        boolean noteOfPartner;
        try {
            noteOfPartner = getAccount().getSearchHelper().isPartnerNote(getNoteGuid());
        } catch (Exception e) {
            e.printStackTrace();
            noteOfPartner = false;
        }
        if (templateMenuHelper != null && templateMenuHelper.canCreateTemplate(getSharedTemplateData().isSharedTemplate(), getAccount())
                && !noteOfPartner && !isContentClassNote() && !isTemplateNote()
                && composer.isContentLoaded() && templateMenuHelper.isAvailable() && isNoteContentNotEmpty) {
            menuItem.setVisible(true);
            menuItem.setTitle(R.string.note_menu_save_as_template);
        } else {
            menuItem.setVisible(false);
        }
    }

    /**
     * In edit mode, generates the summary at once. Otherwise it makes the composer editable first
     * and generates the summary from the callback.
     */
    private void startEditingFromMenu()
    {
        if (isSaveEnabled()) {
            generateSummary();
        } else {
            composer.setEditable(true, new RichTextComposerCe.EditableCallback() {
                @Override
                public void onEditable()
                {
                    CeNoteFragment.this.generateSummary();
                }
            });
        }
    }

    /**
     * Business-note variant: shows "edit note" when the note is editable, is not a template, has
     * loaded, templates are available and the content check passed.
     */
    private void updateEditMenuItem(MenuItem menuItem, TemplateMenuHelper templateMenuHelper, boolean isNoteContentNotEmpty)
    {
        if (canEdit() && !isTemplateNote() && composer.isContentLoaded() && templateMenuHelper.isAvailable() && isNoteContentNotEmpty) {
            menuItem.setVisible(true);
            menuItem.setTitle(R.string.note_menu_edit_note);
        } else {
            menuItem.setVisible(false);
        }
    }

    /**
     * Turns the flag from checkNoteContentAndUpdateMenu into a visibility flag: text without ink
     * passes, and a note with no text passes only with images and no ink. Business notes then go
     * through updateEditMenuItem, others through updateCopyMenuItem. Nothing happens for an
     * inactive account or without a context.
     */
    private void updateMenuItemVisibility(MenuItem item, boolean isNoteContentNotEmpty)
    {
        if (getAccount().isActive() && getContext() != null) {
            TemplateMenuHelper templateMenuHelper = ComponentFinder.INSTANCE.getFromContext(getContext(), AccountComponent.class).getTemplateMenu();

            boolean visible;
            if (isNoteContentNotEmpty) {
                visible = !hasInkResource();
            } else {
                visible = hasImageAttachmentsWithoutInk();
            }

            if (businessNote) {
                updateEditMenuItem(item, templateMenuHelper, visible);
            } else {
                updateCopyMenuItem(item, templateMenuHelper, visible);
            }
        }
    }

    /**
     * On tablet layouts, in a NewNoteActivity opened by a tablet tap, makes the editor editable
     * 100 ms after the view is ready and gives it focus.
     */
    private void enableEditingAfterNewNote()
    {
        if (getHostActivity() instanceof NewNoteActivity && ScreenLayout.INSTANCE.isTabletLayout(mActivity) && padLandClick) {
            composer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((RichTextComposerCe) composer).setEditable(true, new RichTextComposerCe.EditableCallback() {
                        @Override
                        public void onEditable() {
                            ((RichTextComposerCe) composer).requestRtcFocus();
                        }
                    });
                }
            }, 100L);
        }
    }

    /**
     * Export is enabled only when there is no sync conflict and no save-and-continue is pending.
     */
    private boolean isExportAllowed()
    {
        return !ServiceLocator.accountManager().getActiveOrDefault().getSearchHelper().hasConflict(getNoteGuid(), false) && !isSaveAndContinueEnabled();
    }

    /**
     * Export shows when the feature is on and the note is writable. Space notes also need the
     * OWNER role; other notes must be owned by the user, and a lookup error hides the item.
     */
    private boolean canExportNote()
    {
        if (!C2tUtils.shouldShowC2t()) {
            return false;
        }

        if (isNoteReadOnly()) {
            return false;
        }

        if (headerView.titleEditable) {
            return getVelviTraRole() == MemberRole.OWNER.getRole();
        }

        try {
            return ServiceLocator.accountManager().getActiveOrDefault().getSearchHelper().isOwnedByUser(getNoteGuid());
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * For example, with the keyboard hidden, no editing and nothing to save, the icon is ARROW,
     * unless the note is not in edit mode and the title has focus, which gives CHECK. Typing with
     * the keyboard up gives CHECK.
     */
    @Override
    public MaterialMenuDrawable.IconState getNavigationIcon()
    {
        final boolean keyboardOrEditing = mActivity.isSoftKeyboardVisible() || isUserEditing();
        final boolean noPendingChanges = !toolbarUpdater.isSaveInProgress() && !isReadyToSave() && !saveRequestedTimer.get().booleanValue();
        // The arrow is shown only when the user is neither typing nor editing and there are no
        // pending changes, or when layoutId matches the toolbar controller's layout. Every other
        // case shows the check.
        if (!keyboardOrEditing && noPendingChanges || layoutId == toolbarController.getMenuResId()) {
            if (!isSaveEnabled()) {
                EditText title = headerTitle;
                if (title != null && title.hasFocus()) {
                    return MaterialMenuDrawable.IconState.CHECK;
                }
            }
            return MaterialMenuDrawable.IconState.ARROW;
        }
        return MaterialMenuDrawable.IconState.CHECK;
    }

    /**
     * Matches the Search key, or F with Ctrl held. A null event matches only the Search key.
     */
    protected boolean isFindShortcut(int keyCode, KeyEvent keyEvent)
    {
        return keyCode == KeyEvent.KEYCODE_SEARCH || (keyCode == KeyEvent.KEYCODE_F && keyEvent != null && keyEvent.isCtrlPressed());
    }

    /**
     * After the base view setup, reloads the reminder and the menu, then opens the editor for a
     * tablet new-note tap.
     */
    @Override
    public void onViewReady()
    {
        super.onViewReady();
        reloadNoteState();
        enableEditingAfterNewNote();
    }

    /**
     * True when the toolbar tracker has unsaved changes, the account matches, no restriction
     * blocks editing and isReadyToSave is false.
     */
    protected boolean isSaveAndContinueEnabled()
    {
        boolean isSaveAndContinueEnabled = toolbarUpdater.hasUnsavedChanges() && !isAccountMismatch() && !hasContentChanged() && !isReadyToSave();
        LOG.debug("isSaveAndContinueEnabled(): " + isSaveAndContinueEnabled);
        return isSaveAndContinueEnabled;
    }

    /**
     * Lock dialog 3378, shown when another user is editing.
     */
    @Override
    protected Dialog createLockEditingDialog()
    {
        return createLockDialog(3378);
    }

    /**
     * An unlocked note is saved first, with a progress dialog that closes the editor, and the link
     * is copied afterwards. A locked note's link is copied without saving.
     */
    protected void startCopyNoteLink()
    {
        if (!getAccount().getSearchHelper().isNoteLocked(getNoteGuid(), linked)) {
            runWithProgress(true, new Runnable() {
                @Override
                public void run()
                {
                    copyNoteLink();
                }
            });
        }
        else {
            copyNoteLink();
        }
    }

    /**
     * After the base handling, shows at most one banner: a conflict when a reload found the note
     * again (pendingNote), else a read-only banner not yet dismissed, else a modify banner.
     */
    @Override
    protected void onNoteContentLoaded(NoteData noteData, Map<String, Attachment> map)
    {
        super.onNoteContentLoaded(noteData, map);
        if (!TextUtils.isEmpty(pendingNote)) {
            showConflictBanner();
        } else if (PermissionFlags.isReadOnly(sharePermissions) && !isBannerDismissed()) {
            showReadOnlyBanner(getAccount().getAccountInfo());
        } else if (PermissionFlags.canModify(sharePermissions)) {
            showModifyBanner();
        }
    }

    /**
     * Dispatches the options item with this id as if it were tapped; an id not in the menu does
     * nothing. Drawer results and the skittle buttons use it.
     */
    protected void openFindOrOverflow(int menuItemId)
    {
        for (MenuItem item : ActionBarUtils.getMenuItems(optionsMenu)) {
            if (item.getItemId() == menuItemId) {
                onOptionsItemSelected(item);
                break;
            }
        }
    }

    /**
     * Loads the draft and the lock without entering edit mode, then lets the base class continue.
     */
    @Override
    public void onStartEditingRequested()
    {
        startEditing(null, false);
        super.onStartEditingRequested();
    }

    /**
     * Opens the drawer menu activity with the current item states (request 118), at most once per
     * second and never while the ink editor is open. The result reaches openFindOrOverflow through
     * onActivityResult.
     */
    protected void onOverflowButtonClick()
    {
        if (!composer.isInkEditorOpen() && overflowThrottle.isExpired()) {
            overflowThrottle.markNow();
            final Intent intent = new Intent(appContext, CeMenuResolver.resolveActivityClass());
            intent.putParcelableArrayListExtra("item_states", getMenuItemStates());
            if (isAttachedToActivity()) {
                startActivityForResult(intent, 118);
            }
            else {
                LOG.warn("onOverflowButtonClick - isAttachedToActivity returned false; skipping call to startActivityForResult");
            }
        }
    }

    /**
     * Adds the edit bar to the skittle container. If that fails, the failure is reported and the
     * bar goes onto the root instead. Tapping the bar's edit control makes the composer editable
     * and focuses it.
     */
    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = super.createContentView(inflater, container, savedInstanceState);
        editSkittle = (EditSkittle) inflater.inflate(R.layout.skittle_edit, root, false);
        ViewGroup skittleParent = skittleContainer = (ViewGroup) root.findViewById(R.id.ce_note_skittle_container);
        try {
            skittleParent.addView(editSkittle);
        } catch (Exception e) {
            SystemUtils.reportException(e);
            root.addView(editSkittle);
        }
        swipeTracker = new SkittleSwipeTracker();
        editSkittle.setEditClickListener(new Runnable() {
            @Override
            public void run()
            {
                Tracker.trackEventWithValue("edit skittle", "CeNoteFragment", "edit", 0L);
                ((RichTextComposerCe) composer).setEditable(true, new RichTextComposerCe.EditableCallback() {
                    @Override
                    public void onEditable()
                    {
                        ((RichTextComposerCe) composer).requestRtcFocus();
                    }
                });
            }
        });
        // This listener always reports not busy.
        composer.setiCeNoteRichTextListener(new CeNoteRichTextListener() {
            @Override
            public boolean isBusy()
            {
                return false;
            }
        });
        return root;
    }

    /**
     * The two skittle items are left out of the base class's handling.
     */
    @Override
    protected boolean shouldHandleMenuItem(int itemId)
    {
        return itemId != R.id.ce_menu_edit_skittle && itemId != R.id.note_menu_edit_secondary && super.shouldHandleMenuItem(itemId);
    }

    /**
     * A save-and-continue, automatic or manual, also drops the pending auto-save.
     */
    @Override
    protected void saveAndContinue2(boolean closeEditor)
    {
        super.saveAndContinue2(closeEditor);
        cancelAutoSave();
    }

    /**
     * MSG_LOAD_NOTE is handled here and then passed to the base class; MSG_WRK_REFRESH_NOTE_HELPER
     * is consumed here and returns true. Queued duplicates of the same message are removed first,
     * so a burst runs once.
     */
    @Override
    protected boolean handleSyvoTroMessage(Message msg)
    {
        int what = msg.what;
        if (what != MSG_WRK_REFRESH_NOTE_HELPER) {
            if (what == MSG_LOAD_NOTE) {
                LOG.debug("MSG_LOAD_NOTE");
                mHandler.removeMessages(MSG_LOAD_NOTE);

                try {
                    // If the user is editing, the draft is dropped and reloaded from the refreshed
                    // note. Otherwise saveDraft reloads the rich text and leaves edit mode. An
                    // IOException is only logged, and the progress bar is hidden either way.
                    if (isUserEditing) {
                        setDraft2(null);
                        loadDraft(null);
                    }
                    else {
                        saveDraft();
                    }
                }
                catch (IOException e) {
                    LOG.error("error: ", e);
                }

                setProgressBarVisibility(false);
            }
            return super.handleSyvoTroMessage(msg);
        }
        LOG.debug("MSG_WRK_REFRESH_NOTE_HELPER");
        mHandler.removeMessages(MSG_WRK_REFRESH_NOTE_HELPER);
        setProgressBarVisibility(true);
        // Loads the cursor and the note off the main thread. Every early exit hides the progress
        // bar through the handler.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                final Runnable hideProgressBar = new Runnable() {
                    @Override
                    public void run()
                    {
                        setProgressBarVisibility(false);
                    }
                };
                // The helper is built for getNoteGuid2(), which a new note not saved yet lacks
                // while getNoteGuid() already answers its draft's guid.
                if (TextUtils.isEmpty(getNoteGuid2())) {
                    LOG.error("MSG_WRK_REFRESH_NOTE_HELPER::getNoteGuid2() is null or empty");
                    mHandler.post(hideProgressBar);
                    return;
                }
                final NoteListCursor newCursor = createNotesHelper2();
                if (newCursor == null) {
                    mHandler.post(hideProgressBar);
                    return;
                }

                // Cleared first so a failed load leaves no stale conflict.
                pendingNote = null;

                try {
                    pendingNote = getAccount().getSearchHelper().loadNote(getNoteGuid(), linked);
                }
                catch (Throwable e) {
                    LOG.error(e);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Skips binding if the note was exited while loading.
                        if (mbIsExited) {
                            return;
                        }
                        Intent currentIntent = getCurrentIntent();
                        // The header is bound with a copy of the current intent plus the
                        // permissions and workspace name, so the original intent is left
                        // unchanged.
                        Intent intent = currentIntent != null ? new Intent(currentIntent) : new Intent();
                        Permissions notePermissions = permissions;
                        if (notePermissions != null) {
                            intent.putExtra("PERMISSIONS", Permissions.toBundle(notePermissions));
                        }
                        intent.putExtra("WORKSPACE_NAME", workspaceName);
                        headerView.bind(newCursor, intent, null);
                        reminder = newCursor.getReminder(0);
                        refreshReminderUI();
                        NoteListCursor oldCursor = noteHelper;
                        // The new cursor is published under lockObject before the old one is
                        // closed, so noteHelper never points at a closed cursor. MSG_LOAD_NOTE is
                        // sent only after the swap, so the content reload reads the new row.
                        synchronized (lockObject) {
                            noteHelper = newCursor;
                            mActivity.invalidateOptionsMenu();
                            if (oldCursor != null) {
                                oldCursor.close();
                            }
                            mHandler.sendEmptyMessage(MSG_LOAD_NOTE);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    @Override
    protected void saveDrafts2(final boolean closeEditor, final boolean sync, final NoteDraft.SaveCallback callback)
    {
        // The draft reads the note's content from the page, which answers on the main thread: the
        // save runs on a worker thread, saveThread, in the order the saves are asked for.
        if (AppHelper.isOnMainThread()) {
            saveThread.execute(new Runnable() {
                @Override
                public void run()
                {
                    saveDrafts2(closeEditor, sync, callback);
                }
            });
            return;
        }
        // On the worker thread, a syncing save without its own callback gets a
        // SaveAndSyncCallback.
        super.saveDrafts2(closeEditor, sync, callback == null && sync ? new SaveAndSyncCallback() : callback);
    }

    /**
     * The draft is finished or discarded after the saves asked for before it (Back saves, then
     * exits): finished first, the draft would save the note without telling the save's callback,
     * which then found the draft released and reported the note not saved.
     */
    @Override
    protected void exitDrafts2(final boolean discard)
    {
        saveThread.execute(new Runnable() {
            @Override
            public void run()
            {
                CeNoteFragment.super.exitDrafts2(discard);
            }
        });
    }

    /**
     * Posts autoSaveRunnable after 300000 ms (five minutes). Calls are ignored while the flag is
     * set; otherwise any pending run is cancelled and reposted, unless a save is in progress or an
     * action is deferred. For example, with changes at 0 s, 1 s and 10 s, the first posts for 300
     * s, the second is ignored, and the third, once the flag has reverted, reposts for 310 s.
     */
    public void scheduleAutoSave()
    {
        if (autoSaveTimer.get().booleanValue()) {
            return;
        }
        cancelAutoSave();
        if (!toolbarUpdater.isSaveInProgress() && !actionDeferred) {
            mHandler.postDelayed(autoSaveRunnable, 300000L);
            autoSaveTimer.setValue(Boolean.TRUE);
        }
    }

    /**
     * Picks the dialog off the main thread: 3428 on an account mismatch, 3378 otherwise.
     */
    @Override
    protected void showAlreadyLockedDialog()
    {
        new Thread() {
            @Override
            public void run()
            {
                if (isAccountMismatch()) {
                    LOG.debug("handleAlreadyLocked(): showing already locked dialog");
                    betterShowDialog(3428);
                } else {
                    LOG.debug("handleAlreadyLocked(): showing new user editing dialog");
                    betterShowDialog(3378);
                }
            }
        }.start();
    }

    /**
     * Reports edit mode, not whether saving is possible.
     */
    @Override
    public boolean isSaveEnabled()
    {
        return isInEditMode;
    }

    /**
     * Saves with a progress dialog showing the saving message, then runs runAfterSave.
     */
    public void runWithProgress(boolean closeEditor, Runnable runAfterSave)
    {
        runWithProgressDialog(closeEditor, runAfterSave, null, R.string.note_saving_progress);
    }

    @Override
    protected boolean handleCustomSave()
    {
        LOG.debug("handleCustomSave()");
        // CHECK means there is something to finish. The save is marked as requested, the keyboard
        // hidden, title focus dropped and the title committed. If the user is editing, the
        // composer leaves edit mode: plain-text notes turn editing off, others blur. Returning
        // true consumes the tap.
        if (getNavigationIcon() == MaterialMenuDrawable.IconState.CHECK) {
            saveRequestedTimer.setValue(Boolean.TRUE);
            LOG.debug("handleCustomSave(): hideKeyboard");
            KeyboardUtils.hideKeyboardInContent(mActivity);
            if (headerTitle.hasFocus()) {
                headerTitle.clearFocus();
            }
            commitTitle();
            if (isUserEditing()) {
                LOG.debug("handleCustomSave(): Setting note back to view mode");
                if (composer.canPastePlain()) {
                    composer.requestEditable2(false);
                } else {
                    composer.requestBlur2();
                }
                isInEditMode = false;
                setUserEditing(false);
            }
            return true;
        }
        // Returning false leaves the tap to the caller's default handling. skipViewMode is forced
        // true, unless the host intent's NEW_NOTE_SKIP_VIEW_MODE says otherwise.
        skipViewMode = true;
        return false;
    }

    /**
     * On the main thread, replaces any progress dialog with a new cancelable one and starts an
     * intermediate save with the callback. Cancelling the dialog cancels the callback: the save
     * still runs, but runAfterSave does not. A null callback is replaced by a plain
     * SaveAndSyncCallback.
     */
    public void runWithProgressDialog(final boolean closeEditor, final Runnable runAfterSave, SaveAndSyncCallback saveAndSyncCallback, final int stringId)
    {
        final SaveAndSyncCallback fSaveAndSyncCallback = saveAndSyncCallback == null ? new SaveAndSyncCallback() : saveAndSyncCallback;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run()
            {
                hideProgressDialog();

                ProgressDialog dialog = new ProgressDialog(mActivity);
                dialog.setMessage(mActivity.getString(stringId));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        dialog.dismiss();
                        fSaveAndSyncCallback.cancel();
                    }
                });

                dialog.show();
                currentDialog = dialog;

                fSaveAndSyncCallback.setup(runAfterSave, closeEditor, dialog);
                saveIntermediateInternal(closeEditor, false, closeEditor, fSaveAndSyncCallback);
            }
        });
    }

    /**
     * Acquires the note lock and reports the intent as unhandled.
     */
    @Override
    protected boolean handleIntent2(Intent intent)
    {
        acquireSyvoTro(true);
        return false;
    }

    /**
     * WebView-style editing is not supported here: it reports an exception, tracks the event,
     * shows a toast and exits the note.
     */
    @Override
    protected void startWebViewStyleEditing(boolean editable)
    {
        SystemUtils.reportException(new IllegalStateException("CE should never use WebViewStyle"));
        Tracker.trackEventWithValue("internal_android_ce", "error", "startWebViewStyleEditing", 0L);
        new ToastUtils.ToastBuilder(R.string.note_cannot_open_title, 1).build().show();
        exitNote();
    }

    @Override
    protected void scrollToTop()
    {
        if (composer != null) {
            composer.scrollWebViewToTop();
        }
    }

    /**
     * Reloads the composer's editor page.
     */
    @Override
    protected void onEditorReady()
    {
        composer.reloadEditor();
    }

    /**
     * Blocks editing while the note is being created.
     */
    public void setNoteCreatedFlag()
    {
        noteCreated = true;
        updateEditableState();
    }

    /**
     * Locks the note against editing (the composer calls this for notes too long to edit). After
     * this, hasContentChanged is true, the editable state, the toolbar and the edit bar are
     * refreshed, and changes are no longer tracked, so none is saved.
     */
    public void lockNote()
    {
        noteLocked = true;
        toolbarUpdater.setTracking(false);
        updateEditableState();
        refreshToolbar();
        skittleBar.setVisibility(View.GONE);
    }

    /**
     * Ink pages are edited under the same restrictions as the text (see hasContentChanged).
     */
    public boolean canEditInk()
    {
        return canEdit();
    }

    /**
     * Whether the note has edits that are not saved yet.
     */
    public boolean needsSave()
    {
        return hasUnsavedEdits2();
    }

    /**
     * Saves the draft without syncing, then runs then on the main thread once the save has ended
     * (written, skipped or refused).
     */
    public void saveNote(boolean closeEditor, final Runnable then)
    {
        saveDrafts2(closeEditor, false, new NoteSaver.SaveCallback() {
            @Override
            public void onSaveFinished()
            {
                then.run();
            }

            @Override
            public void onSaveSkipped()
            {
                then.run();
            }

            @Override
            public void onSaveAborted(NoteValidation validation)
            {
                then.run();
            }
        });
    }

    /**
     * Waits for the base initialization and then for the rich-text latch, blocking the caller
     * until both are done.
     */
    @Override
    protected void awaitInitialization() throws InterruptedException
    {
        super.awaitInitialization();
        LOG.debug("&&&&&& isNoteReadyForAttachment(): await rich text countDown");
        initLatch2.await();
        LOG.debug("&&&&&& isNoteReadyForAttachment(): rich text countDown success!");
    }

    /**
     * Items handled here return true; select enter/exit and OCR break out to the final return
     * true. menu_comment, the skittle items and unknown ids also go to the base handler.
     */
    @Override
    protected boolean handleMenuItem(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.note_menu_command_dialog:
                return showCommandDialog();
            case R.id.note_menu_copy_link:
                startCopyNoteLink();
                return true;
            case R.id.note_menu_insert_form:
                composer.insertForm();
                return true;
            case R.id.note_menu_summary:
                trackMakeSummary();
                startEditingFromMenu();
                return true;
            case R.id.note_menu_convert_template:
                // BASIC and PLUS accounts see the upsell; every other level converts at once. The
                // conversion option is tracked either way.
                if (getAccount().getLevel() != ServiceLevel.BASIC && getAccount().getLevel() != ServiceLevel.PLUS) {
                    composer.createTemplate();
                } else {
                    Tracker.trackEvent("templates", "show_upsell_message", "create_custom_template");
                    showConvertToTemplateUpsell();
                }
                Tracker.trackEventWithValue("templates", "convert_to_template", "option", 0L);
                return true;
            case R.id.note_menu_delete_note:
                // Deletion goes through a save with a progress dialog, FullSyncCallback as the
                // save callback and no follow-up runnable.
                runWithProgressDialog(false, null, new FullSyncCallback(this), R.string.generic_progress_please_wait);
                return true;
            case R.id.markup_save_button: {
                // Opens dialog 3384 only if the current state both needs and allows a save and the
                // fragment is still attached.
                applyWithCurrentState(new ItemConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean needAndCanSave)
                    {
                        if (needAndCanSave && isAttachedToActivity()) {
                            showDialog(3384);
                        }
                    }
                });
                return true;
            }
            case R.id.ce_menu_copy_to_notebook: {
                Tracker.trackEventWithValue("internal_android_context", getGAName(), "duplicateNote", 0L);
                final Intent intent = new Intent();
                intent.setClass(mActivity, NotebookPickerActivity.class);

                final boolean showCurrentNotebook;
                // The current notebook is preselected only when the note may be written there.
                // That is always true for the user's own notebooks; for linked ones, the notebook
                // restrictions (cached, or derived from the cursor's note level) must allow
                // modifying notes.
                if (linked) {
                    final int restrictions = noteHelper.getNoteLevel(0);
                    NotebookRestrictions nbr = notebookRestrictions;
                    if (nbr == null) {
                        nbr = NotebookFlags.toRestrictions(restrictions);
                    }
                    showCurrentNotebook = nbr != null && NotebookFlags.canModifyNotes(nbr);
                }
                else {
                    showCurrentNotebook = true;
                }

                if (showCurrentNotebook) {
                    intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);
                    intent.putExtra("EXTRA_FORCE_ITEM_SELECTION", true);
                }
                intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
                intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
                // The picker opens after the role lookup. When a role comes back, its space id is
                // passed, and a MANAGER_CONTENT role limits the picker to spaces.
                NoteSpaceHelper.INSTANCE.getRoleInfoByNoteId(getNoteGuid())
                        .subscribe(new ResultObserver<Pair<Integer, String>>() {
                            @Override
                            public void onNext(Pair<Integer, String> value)
                            {
                                if (value != null) {
                                    MemberRole role = MemberRole.valueOf(value.getFirst().intValue());
                                    intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", value.getSecond());
                                    if (role == MemberRole.MANAGER_CONTENT) {
                                        intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", true);
                                    }
                                    handleFragmentAction(intent, 4);
                                } else {
                                    handleFragmentAction(intent, 4);
                                }
                            }
                        });
                return true;
            }
            case R.id.ce_menu_export_note:
                C2tUtils.track(headerView.titleEditable ? "space_note_menu" : "note_menu", "click_export_note");
                C2tExportController.INSTANCE.startExport(getHostActivity(), headerView.titleEditable ? 2 : 1, getNoteGuid());
                return true;
            case R.id.ce_menu_outline:
                if (composer.isOutlineShown()) {
                    composer.hideOutline();
                } else {
                    composer.showOutline();
                }
                return true;
            case R.id.menu_comment:
                if (composer != null) {
                    // Before the comment UI opens, the selection is saved and the toolbar hidden,
                    // unless the keyboard is up or the attach menu is open.
                    if (mActivity != null && !mActivity.isSoftKeyboardVisible() && !composer.isAttachMenuOpen()) {
                        composer.saveSelection();
                        composer.hideToolbar();
                    }
                }
                return super.handleMenuItem(item);
            case R.id.ce_menu_select_enter:
            case R.id.ce_menu_select_exit:
                break;
            case R.id.note_menu_ocr:
                // Shows OCR dialog 3438 only after content has loaded.
                composer.runAfterContentLoaded(new Runnable() {
                    @Override
                    public void run() {
                        betterShowDialog(3438);
                    }
                });
                break;
            case R.id.note_menu_edit_secondary:
            // Hides the edit tip and shows the edit bar before the base handler runs.
            case R.id.ce_menu_edit_skittle:
                editSkittle.dismissEditTip();
                showEditSkittle();
                return super.handleMenuItem(item);
            case R.id.note_menu_find_in_note: {
                FindInNoteControl control = findControl;
                if (control != null) {
                    control.startFindWithSelection(item);
                }
                return true;
            }
            case R.id.ce_menu_new_ink:
                composer.openNewInkEditor();
                return true;
            case R.id.ce_menu_gallery:
                openGallery(null, 0);
                return true;
            default:
                return super.handleMenuItem(item);
        }
        return true;
    }

    /**
     * Editing is allowed when no restriction blocks it (see hasContentChanged).
     */
    protected boolean canEdit()
    {
        return !hasContentChanged();
    }

    /**
     * Despite its name, true when anything blocks editing: a draft restriction, no content-update
     * permission, a note being created, a locked note, a save error, a read-only note, read-only
     * menus or a read-only space member. canEdit is its negation, and canShowEditButton requires
     * it to be false.
     */
    @Override
    public boolean hasContentChanged()
    {
        return
            !getEditRestriction().allowsEditing(false) ||
            permissions.noUpdateContent ||
            noteCreated ||
            noteLocked ||
            saveErrorShown ||
            isNoteReadOnly() ||
            isReadOnlyForMenus() ||
            getVelviTraRole() == MemberRole.MEMBER_READ.getRole();
    }

    /**
     * A new note is put in edit mode whenever suppression changes; this override never clears the
     * flag.
     */
    @Override
    protected void setSuppressed(boolean suppressed)
    {
        super.setSuppressed(suppressed);
        isInEditMode |= isNewNote;
    }

    /**
     * Sets edit mode and loads the draft.
     */
    public void startEditing()
    {
        startEditing(null, true);
    }

    /**
     * Outside edit mode, hides the keyboard when title editing is cancelled.
     */
    @Override
    protected void onTitleEditCanceled(EditText textView)
    {
        if (!isSaveEnabled()) {
            LOG.debug("onCancelDecryptDialog(): hide Keyboard");
            KeyboardUtils.hideKeyboard(mActivity, textView);
        }
        super.onTitleEditCanceled(textView);
    }

    /**
     * Acquires the lock only when the note loads in edit mode.
     */
    @Override
    protected void onNoteLoaded()
    {
        if (isSaveEnabled()) {
            LOG.debug("lock:onResume() in edit mode, lets try to lock");
            acquireSyvoTro(false);
        }
        else {
            LOG.debug("lock:onResume() no need to lock (yet)");
        }
    }

    /**
     * Adds this fragment's request codes 118 (drawer), 5 and 4 (notebook picker) to the base set.
     */
    @Override
    protected boolean isActivityResultRequest(int requestCode)
    {
        return requestCode == 118
                || requestCode == 5
                || requestCode == 4
                || super.isActivityResultRequest(requestCode);
    }

    /**
     * Enters edit mode if requested and loads the draft when it is not loaded yet.
     */
    public void startEditing(final Runnable runnable, boolean startEditFlag)
    {
        LOG.debug("startEditing()");
        // Enters edit mode once, refreshing the edit bar if the user is already editing, and then
        // the toolbar.
        if (startEditFlag && !isInEditMode) {
            LOG.debug("startEditing(): entering edit mode");
            isInEditMode = true;
            if (isUserEditing()) {
                updateEditSkittleAppearance();
            }
            refreshInternalToolbar();
        }
        // Already editing with a draft, it just runs the callback. Editing without a draft falls
        // through and loads the draft again.
        if (isUserEditing()) {
            LOG.debug("startEditing(): mIsUserEditing is true, exiting method");
            if (draft != null) {
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }
            LOG.debug("startEditing(): mIsUserEditing is true, but drafts is false, this is a really messed up state, lets redo this");
        }

        // Takes the note lock when possible. It then loads the draft, with the callback running
        // after the load, or runs the callback at once, and finally marks the user as editing.
        if (canAcquireLock()) {
            LOG.debug("startEditing(): Can acquire note lock. Acquiring note lock ...");
            getAccount().getLinkedNotebookHelper().acquireLock(getNoteGuid(), linked, businessNote, lockCallback);
        }
        if (draft == null) {
            LOG.debug("startEditing(): draft is null, loading draft");
            loadDraft(runnable);
        }
        else if (runnable != null) {
            runnable.run();
        }

        setUserEditing(true);
    }

    /**
     * Each change updates the drawer. A save requested recently with the keyboard hidden is done
     * at once; otherwise an auto-save is scheduled and startEditing makes sure the draft and the
     * lock are in place.
     */
    @Override
    public void onNoteChanged()
    {
        super.onNoteChanged();
        Activity activity = ServiceLocator.visibility().getActivity();
        if (activity instanceof RightDrawerCeMenuActivity) {
            ((RightDrawerCeMenuActivity) activity).applyItemStates(getMenuItemStates());
        }
        if (saveRequestedTimer.get().booleanValue() && !mActivity.isSoftKeyboardVisible()) {
            saveAndContinue2(false);
        } else {
            scheduleAutoSave();
            startEditing(null, false);
        }
    }

    /**
     * A RESULT_OK result with NB_CHANGED first makes sure a draft is loaded. Then the
     * super handling runs from the startEditing runnable.
     */
    @Override
    protected void onNotebookChanged(final int resultCode, final Intent data)
    {
        if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("NB_CHANGED", false)) {
            startEditing(new Runnable() {
                @Override
                public void run()
                {
                    CeNoteFragment.super.onNotebookChanged(resultCode, data);
                }
            }, false);
        } else {
            super.onNotebookChanged(resultCode, data);
        }
    }

    protected boolean isCeEnabled()
    {
        return ServiceLocator.features().isCeCommandsEnabled();
    }

    /**
     * On a lock timeout, saves without syncing, closes the editor and lets LockTimeoutCallback
     * finish.
     */
    @Override
    protected void handleSyvoTroTimeout()
    {
        LOG.debug("lock:handleSyvoTroTimeout()");
        saveDrafts2(true, false, new LockTimeoutCallback(this));
    }

    /**
     * Animates to the current icon.
     */
    protected void updateMaterialMenuState()
    {
        if (materialMenu != null) {
            MaterialMenuDrawable.IconState icon = getNavigationIcon();
            materialMenu.animateIconState(icon);
        }
    }

    /**
     * Adds the note-level sync actions that handleSyncEvent checks.
     */
    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter filter)
    {
        super.addSyncIntentFilter(filter);
        filter.addAction("com.obnevio.scannable.action.CHUNK_DONE");
        filter.addAction("com.obnevio.scannable.action.SAVE_NOTE_DONE");
        filter.addAction("com.obnevio.scannable.action.CONTENT_DONE");
        filter.addAction("com.obnevio.scannable.action.REMINDER_UPDATED");
        filter.addAction("com.obnevio.scannable.action.ACTION_RESOURCE_UPDATED");
        filter.addAction("com.obnevio.scannable.action.SYNC_DONE");
        filter.addAction("com.obnevio.scannable.action.NOTE_UPLOADED");
    }

    /**
     * Requires a draft source (draftManager).
     */
    @Override
    public String getNoteContent() throws IOException
    {
        return draftManager.readText();
    }

    /**
     * Nothing is updated when menus are read-only. hasWebUrl is true only when row 0's source URL
     * matches the web URL pattern.
     */
    @Override
    protected void updateMenuItem(Menu menu, MenuItem item)
    {
        if (isReadOnlyForMenus()) {
            return;
        }
        NoteListCursor cursor = noteHelper;
        boolean hasWebUrl = cursor != null && cursor.getSourceUrl(0) != null && Patterns.WEB_URL.matcher(noteHelper.getSourceUrl(0)).matches();
        boolean canDuplicate = canDuplicate();
        switch (item.getItemId()) {
            case R.id.ce_menu_duplicate_note:
            case R.id.markup_save_button:
                // Save and duplicate are enabled only while save-and-continue applies.
                item.setEnabled(isSaveAndContinueEnabled());
                item.setVisible(!isNoteReadOnly());
                break;
            case R.id.note_menu_command_dialog:
                item.setVisible(isCeEnabled() && !isNoteReadOnly());
                break;
            case R.id.note_menu_copy_link:
            case R.id.ce_menu_copy_to_notebook:
                item.setVisible(!isNoteReadOnly() && canDuplicate);
                break;
            case R.id.note_menu_insert_form:
                item.setVisible(PrefKeys.TestPrefKeys.ceFormMenuEnabled.getValue());
                break;
            case R.id.note_menu_create_shortcut:
            case R.id.ce_menu_editable_action:
            case R.id.note_menu_share_permissions:
            case R.id.note_menu_share:
                item.setVisible(!isNoteReadOnly());
                if (!isNoteReadOnly()) {
                    super.updateMenuItem(menu, item);
                }
                break;
            case R.id.note_menu_add_shortcut:
            case R.id.note_menu_shortcut_add:
                item.setVisible(!isNoteReadOnly());
                if (!isNoteReadOnly()) {
                    super.updateMenuItem(menu, item);
                    updateRightDrawer();
                }
                break;
            case R.id.note_menu_summary:
                // Kept so connectivity changes can update it later.
                summaryMenuItem = item;
                updateSummaryMenuItem();
                break;
            case R.id.note_menu_convert_template:
                if (isNoteReadOnly()) {
                    item.setVisible(false);
                    break;
                }
                checkNoteContentAndUpdateMenu(item);
                break;
            case R.id.note_menu_delete_note:
                item.setVisible(!isNoteReadOnly() && canDuplicate);
                if (!isNoteReadOnly()) {
                    // A new note's delete item is always enabled.
                    if (isNewNote) {
                        item.setEnabled(true);
                        break;
                    }
                    super.updateMenuItem(menu, item);
                }
                break;
            case R.id.ce_menu_export_note:
                item.setVisible(canExportNote());
                if (item.isVisible()) {
                    item.setEnabled(isExportAllowed());
                }
                break;
            case R.id.ce_menu_tables:
                item.setVisible(composer.getTableCount() > 0 && !ServiceLocator.features().isTablesDisabled());
                break;
            case R.id.ce_menu_edit_note:
                // Read-only notes show the edit item unless the notebook forbids expunging notes;
                // writable notes never show it.
                if (isNoteReadOnly()) {
                    if (linked) {
                        NotebookRestrictions restrictions = notebookRestrictions;
                        item.setVisible(!(restrictions != null && restrictions.isNoExpungeNotes()));
                        break;
                    }
                    NotebookRestrictions restrictions = notebookRestrictions;
                    item.setVisible(!(restrictions != null && restrictions.isNoExpungeNotes()));
                    break;
                }
                item.setVisible(false);
                break;
            case R.id.ce_menu_outline:
                item.setVisible(false);
                break;
            case R.id.ce_menu_select_enter:
                item.setVisible(false);
                item.setVisible(false);
                break;
            case R.id.ce_menu_select_exit:
                item.setVisible(false);
                item.setVisible(false);
                break;
            case R.id.ce_menu_go_to_source:
                item.setVisible(hasWebUrl);
                break;
            case R.id.note_menu_public_share:
                if (getAccount().getAccountInfo().isVelviTraEnabled()) {
                    item.setVisible(!isNoteReadOnly());
                    if (!isNoteReadOnly()) {
                        super.updateMenuItem(menu, item);
                    }
                } else {
                    item.setVisible(false);
                }
                // Only an owner may share publicly; an intent without CO_SPACE_ROLE counts as
                // owner. For a space note, the repository role must also be OWNER. These lookups
                // block until the repository emits.
                if (getHostActivity() != null) {
                    Intent intent = getHostActivity().getIntent();
                    MemberRole owner = MemberRole.OWNER;
                    item.setEnabled(intent.getIntExtra("CO_SPACE_ROLE", owner.getRole()) == owner.getRole());
                }
                if ((Boolean) new VelviTraNoteRepository().isSpaceNote(getNoteGuid()).blockingLast(Boolean.FALSE)) {
                    Pair<Integer, String> role = (Pair<Integer, String>) new VelviTraNoteRepository()
                            .getRoleAndSpaceInfo(getNoteGuid(), String.valueOf(getAccount().getId())).blockingLast();
                    if (role != null && role.component1() != null && role.component1().intValue() != MemberRole.OWNER.getRole()) {
                        item.setEnabled(false);
                    }
                }
                break;
            case R.id.note_menu_share_workchat:
                item.setVisible(!isNoteReadOnly() && canDuplicate);
                if (!isNoteReadOnly()) {
                    super.updateMenuItem(menu, item);
                }
                break;
            case R.id.note_menu_edit_secondary:
            case R.id.ce_menu_edit_skittle:
                super.updateMenuItem(menu, item);
                if (item.getItemId() == R.id.ce_menu_edit_skittle) {
                    View primary = primaryButton;
                    if (primary != null) {
                        primary.setEnabled(item.isEnabled());
                    }
                } else {
                    View secondary = secondaryButton;
                    if (secondary != null) {
                        secondary.setEnabled(item.isEnabled());
                    }
                }
                // The two skittle items show in the toolbar only when shouldShowSkittleButtons and,
                // as in the drawer, canShowEditButton hold. The skittle buttons mirror their enabled state.
                item.setVisible(item.isVisible() && shouldShowSkittleButtons() && canShowEditButton());
                break;
            case R.id.note_menu_restore:
                item.setVisible(isNoteReadOnly());
                break;
            case R.id.note_menu_find_in_note:
                item.setVisible(ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.IN_NOTE_SEARCH, getAccount())
                        && !isNoteReadOnly());
                break;
            case R.id.ce_menu_new_ink:
                item.setVisible(!hasContentChanged() && !isAccountMismatch() && !isNoteReadOnly());
                break;
            case R.id.ce_menu_gallery:
                item.setVisible(composer.countPendingResources() > 0 && !isNoteReadOnly());
                // Visible when there are pending resources, and enabled once images have loaded.
                item.setEnabled(imagesLoaded);
                break;
            default:
                super.updateMenuItem(menu, item);
                break;
        }
    }

    /**
     * Records a save error, which blocks editing from then on.
     */
    @Override
    protected void setCanSave()
    {
        saveErrorShown = true;
    }

    /**
     * The edit button needs the note to be editable as well as the base class's conditions.
     */
    @Override
    protected boolean canShowEditButton()
    {
        return !hasContentChanged() && super.canShowEditButton();
    }

    @Override
    public Dialog buildDialog(int id, int arg)
    {
        if (id == 3428) {
            return createLockDialog(id);
        }
        return super.buildDialog(id, arg);
    }

    @Override
    public boolean isUserEditing()
    {
        return isUserEditing;
    }

    @Override
    public String getNotebookGuid()
    {
        return super.getNotebookGuid();
    }

    /**
     * A lock change refreshes the note from the server.
     */
    @Override
    protected void onLockStateChanged()
    {
        refreshNote();
    }

    /**
     * Reverts to the saved note: it rebuilds the rich text from the draft's resources (none
     * without a draft source) and cancels a pending discard. exitEditMode2 runs in the finally
     * block, so edit mode ends even when reading fails; the IOException still propagates.
     */
    @Override
    protected void saveDraft() throws IOException
    {
        LOG.debug("discardChangesAndExitEditMode(): setRichTextFromNote" + SystemUtils.getStackTraceString(5));
        try {
            setRichTextFromNote2(buildAttachmentMap2(draftManager != null ? draftManager.listResources() : null));
            cancelPendingDiscard();
        } finally {
            exitEditMode2();
        }
    }

    /**
     * Shows progress dialog 3408, clears the refresh timeout and asks for the local note to be
     * updated. The result goes to lockCallback, then dialog 3379 and the progress dialog are
     * removed. Any exception ends the progress, clears the timeout and shows a failure toast.
     */
    @Override
    protected void refreshNote()
    {
        try {
            Tracker.trackEventWithValue("note", "note_action", "refresh", 0L);
            showProgressDialog2(3408);
            mHandler.removeCallbacks(noteRefreshTimeout);

            getAccount().getLinkedNotebookHelper().updateLocalNote(getNoteGuid(), linked, linkedNotebookGuid, notebookRestrictions, businessNote, new SyvoTroManager.LockCallback() {
                @Override
                public void onLockResult(NoteSyncResult result)
                {
                    lockCallback.onLockResult(result);
                    betterRemoveDialog(3379);
                    hideProgressDialog();
                    onDraftSaved();
                }
            });
        } catch (Throwable t) {
            hideProgressDialog();
            mHandler.removeCallbacks(noteRefreshTimeout);
            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
            LOG.error("refreshNoteFromServer() exception:", t);
        }
    }

    /**
     * Always true; updateEditableState applies the real state.
     */
    @Override
    protected boolean isEditable()
    {
        updateEditableState();
        return true;
    }

    /**
     * Posts an editable-state refresh before the rich text loads.
     */
    @Override
    protected String setRichTextFromNote2(@Nullable Map<String, Attachment> map) throws IOException
    {
        updateEditableState();
        LOG.debug("setRichTextFromNote(): " + map);
        return super.setRichTextFromNote2(map);
    }

    /**
     * With show, cancels a running hide, clears the bar's animation and makes the bar visible. Any
     * pending hide is then removed, and delayedHide reposts it after the editor's undo/redo
     * timeout preference.
     */
    protected void toggleSkittle(boolean show, boolean delayedHide)
    {
        if (show) {
            skittleAnimationListener.cancel();
            skittleBar.clearAnimation();
            skittleBar.setVisibility(View.VISIBLE);
        }

        mHandler.removeCallbacks(hideSkittleRunnable);
        if (delayedHide) {
            mHandler.postDelayed(hideSkittleRunnable, PrefKeys.commonEditorUndoRedoTimeout.getValue().intValue());
        }
    }

    /**
     * Enabled when there are no permissions, or when sharing is allowed and, for a public link,
     * public sharing is too. For example, with noShare false and noSharePublicly true, a
     * public-link item is disabled and a plain share item enabled. The item is hidden in edit
     * mode; otherwise a public link shows only if the account can share publicly.
     */
    @Override
    protected void setMenuItemEnabled(MenuItem item, boolean publicLink)
    {
        Permissions notePermissions = permissions;
        item.setEnabled(notePermissions == null || !notePermissions.noShare && (!publicLink || !notePermissions.noSharePublicly));
        if (isSaveEnabled()) {
            item.setVisible(false);
        } else if (publicLink) {
            item.setVisible(getAccount().getAccountInfo().canSharePublicly());
        }
    }

    /**
     * Read from the draft's metadata, so it needs a draft source.
     */
    @Override
    public String getTitle()
    {
        return draftManager.getNoteMetadata().getTitle();
    }

    /**
     * A VALID note goes straight to the base class. Otherwise the editor state is kept, the
     * composer's dirty check calls the callback later, and no result is returned now.
     */
    @Override
    protected Optional<Boolean> applyAndWrap(ItemConsumer<Boolean> callback, boolean validate)
    {
        if (validate && validateNote2().status == NoteValidation.Status2.VALID) {
            return super.applyAndWrap(callback, validate);
        }
        keepEditorState = true;
        ((RichTextComposerCe) composer).verifyDirtyState2(callback);
        return Optional.empty();
    }

    /**
     * Handled only while attached, not exited and with a cursor; otherwise it returns false. Chunk
     * completion, saves, uploads and per-note events are checked in turn, and then the base class
     * handles the intent too.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent)
    {
        LOG.info("handleSyncEvent()::start::mbExited=" + mbIsExited + " action=" + intent.getAction());
        if (isAttachedToActivity() && !mbIsExited && noteHelper != null) {
            String action = intent.getAction();
            if ("com.obnevio.scannable.action.CHUNK_DONE".equals(action) && !isNewNote) {
                String noteLinkedNotebookGuid = linkedNotebookGuid;
                String chunkLinkedNotebookGuid = intent.getExtras().getString("linked_notebook_guid");
                LOG.debug("handleSyncEvent(): Chunk Done: " + noteLinkedNotebookGuid + " / " + chunkLinkedNotebookGuid);
                // The chunk belongs to this note when both linked notebook guids are null (own
                // notes) or they are equal. A resumed fragment refreshes at once with force; a
                // paused one refreshes on resume.
                if (noteLinkedNotebookGuid == null && chunkLinkedNotebookGuid == null
                        || noteLinkedNotebookGuid != null && noteLinkedNotebookGuid.equals(chunkLinkedNotebookGuid)) {
                    if (isResumed()) {
                        asyncRefreshNote("Action Chunk Done containing this notebook, so update", true);
                    } else {
                        reloadOnResume = true;
                    }
                    LOG.debug("handleSyncEvent(): Action Chunk Done containing this notebook, so update");
                } else {
                    LOG.debug("handleSyncEvent(): Action Chunk Done NOT containing this notebook, so don't update");
                }
            }
            String guid = intent.getStringExtra("guid");
            if ("com.obnevio.scannable.action.SAVE_NOTE_DONE".equals(action)) {
                // Saves of note_type 3 and events received while this note has no guid are
                // ignored. The null check also keeps the getNoteGuid().equals call below from
                // throwing.
                if (3 == intent.getIntExtra("note_type", 0) || getNoteGuid() == null) {
                    return false;
                }
                if (noteLinkOpened && (TextUtils.equals(guid, getNoteGuid()) || getNoteGuid().equals(intent.getStringExtra("old_guid")))) {
                    LOG.debug("Note " + getNoteGuid() + " was saved after opening a noteLink");
                    reloadOnResume = true;
                }
                // A save of this note while the activity is stopped also postpones a refresh until
                // resume.
                if (!mActivity.isActivityStarted() && TextUtils.equals(guid, getNoteGuid())) {
                    LOG.debug("Note " + getNoteGuid() + " was saved outside (e.g.in widget), while activity was in pause");
                    reloadOnResume = true;
                }
            } else if ("com.obnevio.scannable.action.NOTE_UPLOADED".equals(action)) {
                String uploadedGuid = intent.getStringExtra("guid");
                String oldGuid = intent.getStringExtra("old_guid");
                final String uploadedNotebookGuid = intent.getStringExtra("notebook_guid");
                // After any guid switch, refreshes the menus if this was a forced save and records
                // the uploaded notebook guid. Only non-empty results reach this consumer.
                handleNoteUploaded(oldGuid, uploadedGuid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean guidChanged) throws Exception
                    {
                        if (isForcedSave()) {
                            updateMenuAfterSync();
                        }
                        notebookGuid = uploadedNotebookGuid;
                    }
                });
            } else if (TextUtils.equals(guid, getNoteGuid())) {
                switch (action) {
                    case "com.obnevio.scannable.action.CONTENT_DONE":
                        // Refreshes only when the broadcast's usn differs from the cursor's: usn
                        // 42 against 41 refreshes, 42 against 42 does not. A missing usn reads as
                        // 0.
                        if (TextUtils.equals(guid, getNoteGuid()) && intent.getIntExtra("usn", 0) != noteHelper.getUsn(0)) {
                            requestNoteRefresh(action);
                        }
                        break;
                    case "com.obnevio.scannable.action.NOTE_UPDATED_INTERNAL":
                        if (TextUtils.equals(guid, getNoteGuid())) {
                            requestNoteRefresh(action);
                        }
                        break;
                    case "com.obnevio.scannable.action.REMINDER_UPDATED":
                        requestNoteRefresh(action);
                        break;
                    default:
                        break;
                }
            }
            return super.handleSyncEvent(context, intent);
        }
        return false;
    }

    /**
     * The template a note stands for: a template note is its own template. Null for any other
     * note.
     */
    public static class TemplateInfo
    {
        public final String guid;

        public TemplateInfo(String guid)
        {
            this.guid = guid;
        }
    }

    @Nullable
    public TemplateInfo getTemplateInfo()
    {
        if (!isTemplateNote()) {
            return null;
        }
        return new TemplateInfo(getNoteGuid());
    }

    /**
     * Shows the start of a note's text, as the note list shows it: of the given note, or of this
     * note when guid is null. Nothing shows when the note's content is not on the device.
     */
    public void showSnippets(@Nullable String guid)
    {
        String noteGuid = guid == null ? getNoteGuid() : guid;
        if (noteGuid == null || mActivity == null) {
            return;
        }
        String snippet = getAccount().getSearchHelper().getSnippet(noteGuid);
        if (TextUtils.isEmpty(snippet)) {
            return;
        }
        new ENAlertDialogBuilder(mActivity).setTitle(com.evernote.R.string.note_snippet_title).setMessage(snippet)
                .setPositiveButton(android.R.string.ok, null).create().show();
    }

    /**
     * Stores the crypt info and the request. Dialog 3410 asks for the password, which
     * onTitleConfirmed passes to noteCrypter.
     */
    public void showDecryptDialog(JSONObject info, String noteGuid, String contentClass, String encryptedText)
    {
        noteCrypter.setCryptInfo(info);
        decryptionRequest = new DecryptionRequest(noteGuid, encryptedText, contentClass);
        showDialog(3410);
    }

    /**
     * Re-posts itself to the main thread when needed. When the note is not editable, the bar shows
     * the editing state with either a lock listener or the read-only message. When it is editable,
     * the bar follows edit mode. An active find forces the editing state, and the rich-text
     * toolbar is then set from isRichTextToolbarEnabled.
     */
    public void updateEditSkittleAppearance()
    {
        if (!AppHelper.isOnMainThread()) {
            LOG.warn("updateEditSkittleAppearance - called but not on main thread, aborting and calling again on main thread");
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run()
                {
                    updateEditSkittleAppearance();
                }
            });
            return;
        }

        if (editSkittle == null) {
            LOG.warn("updateEditSkittleAppearance(): Edit Skittle is null");
            return;
        }

        final boolean allowEditMode;
        final int readOnlyMessage;
        // Under lockObject, so the note's cursor, published on the loading thread, is the same for both.
        synchronized (lockObject) {
            allowEditMode = canEdit();
            readOnlyMessage = allowEditMode ? 0 : getReadOnlyMessageRes();
        }
        LOG.debug("updateEditSkittleAppearance(): " + allowEditMode);
        if (!allowEditMode) {
            editSkittle.setEditingState(true);
            // A note whose permissions forbid content updates, known only after construction, gets
            // the menu picked for it and goes as a locked note does (lockNote): its changes are not
            // tracked, so none is saved, and the edit bar goes.
            if (isReadOnlyForMenus()) {
                layoutId = getLayoutId2();
                toolbarUpdater.setTracking(false);
                refreshToolbar();
                skittleBar.setVisibility(View.GONE);
            }
            // The lock listener is used only when the account mismatch is not also a restriction;
            // restricted notes show the message.
            if (!hasContentChanged() && isAccountMismatch()) {
                LOG.debug("updateEditSkittleAppearance(): set lock click listener");
                editSkittle.setLockClickListener(new Runnable() {
                    @Override
                    public void run()
                    {
                        betterShowDialog(3378);
                    }
                });
            }
            else {
                editSkittle.setReadOnlyMessage(readOnlyMessage);
            }
        }
        else {
            final boolean inEditMode = isSaveEnabled();
            LOG.debug("updateEditSkittleAppearance(): in edit mode" + inEditMode);
            if (inEditMode) {
                editSkittle.setEditingState(true);
            } else {
                editSkittle.setEditingState(false);
            }
        }
        if (exitRequested) {
            editSkittle.setEditingState(true);
        }

        toolbarController.setToolbarEnabled(isRichTextToolbarEnabled());
    }

    /**
     * Acts only on a recognized swipe, with the keyboard hidden and the note editable. When the
     * wanted state (editing, new note or the swipe's value) differs from the bar's, the bar is
     * updated and the tracker reset; the bar also stays in the editing state while find is active.
     */
    @Override
    public void onScrolled(int l, int t, int oldl, int oldt)
    {
        final Optional<Boolean> swipe = swipeTracker.trackSwipe(t, oldt);
        if (swipe.isPresent()) {
            if ((mActivity == null || !mActivity.isSoftKeyboardVisible()) && canEdit()) {
                boolean userEditing = isUserEditing();
                if ((userEditing || isNewNote || swipe.get().booleanValue()) != editSkittle.isEditingState()) {
                    editSkittle.setEditingState(isUserEditing() || isNewNote || swipe.get().booleanValue() || exitRequested);
                    swipeTracker.reset();
                }
            }
        }
    }

    /**
     * Copies the note's public link. Own notes use the user id and the account's web prefix.
     * Linked notes fetch the notebook's share info first and use the owner's id and the linked
     * notebook's prefix; an error, missing info or owner id 0 shows a failure toast. A detached
     * fragment ignores the result.
     */
    protected void copyNoteLink()
    {
        try {
            Tracker.trackEventWithValue("internal_android_context", getGAName(), "copy_note_link", 0L);
            final String noteGuid = noteHelper.getNoteGuid(0);
            final int userId = getAccount().getId();
            final String webUrlPrefix = getAccount().getAccountInfo().getWebPrefixUrl();
            if (linked) {
                final String linkedNotebookGuid = noteHelper.getNotebookGuid(0);
                new NoteLinkAsyncTask(getAccount(), linkedNotebookGuid, new TaskCallback<NotebookShareInfo>() {
                    @Override
                    public void complete(Exception e, NotebookShareInfo result)
                    {
                        if (!isAttachedToActivity()) {
                            return;
                        }
                        try {
                            if (e != null) {
                                LOG.error("result", e);
                                ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
                            }
                            else {
                                if (result == null) {
                                    LOG.error("notebook info is null noteguid= " + noteGuid + " linkedNBGuid=" + linkedNotebookGuid);
                                    ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
                                    return;
                                }
                                if (result.ownerUserId == 0) {
                                    ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
                                    LOG.error("could not get owner userid noteguid= " + noteGuid + " linkedNBGuid=" + linkedNotebookGuid);
                                }
                                else {
                                    ClipboardHelper.copy(NoteLinkUtils.buildPublicUrlPath(noteGuid, "" + result.ownerUserId, result.linkedNotebook.getWebApiUrlPrefix()), true);
                                }
                            }
                        }
                        catch (Exception copyException) {
                            LOG.error("result", copyException);
                            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void cancel()
                    {
                    }
                }).execute2();
            }
            else {
                ClipboardHelper.copy(NoteLinkUtils.buildPublicUrlPath(noteGuid, "" + userId, webUrlPrefix), true);
            }
        }
        catch (Exception e) {
            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
        }
    }

    /**
     * Posted to the handler. Plain-text notes stay non-editable; others follow canEdit. The title
     * is focusable only with title-update permission, only for roles OWNER or MANAGER_CONTENT
     * (compared by ordinal, where 0 means no role) and only when the note is not in the space's
     * trash. The repository calls block until they emit.
     */
    public void updateEditableState()
    {
        mHandler.post(new Runnable() {
            @Override
            public void run()
            {
                boolean shouldBeEditable = canEdit();
                RichTextComposerCe composerCe = (RichTextComposerCe) composer;
                boolean plainText = ((RichTextComposerCe) composer).canPastePlain();
                // can't edit if in plaintext mode
                composerCe.setEditable(plainText ? false : shouldBeEditable);
                boolean titleEditable = !permissions.noUpdateTitle;
                if (titleEditable) {
                    int role = (Integer) new VelviTraNoteRepository().getRoleByNoteId(getNoteGuid()).blockingLast(0);
                    if (role != 0) {
                        titleEditable = role == MemberRole.OWNER.ordinal() || role == MemberRole.MANAGER_CONTENT.ordinal();
                    }
                }
                if (titleEditable) {
                    List<String> trashNoteGuids = (List<String>) new VelviTraNoteRepository().listTrashNoteGuids(spaceGuid)
                            .blockingLast(Collections.emptyList());
                    if (trashNoteGuids != null) {
                        titleEditable = !trashNoteGuids.contains(getNoteGuid());
                    }
                }
                headerTitle.setFocusable(titleEditable);
                headerTitle.setFocusableInTouchMode(titleEditable);
                updateEditSkittleAppearance();
            }
        });
    }

    /**
     * True only when the note is editable, in edit mode, its content has loaded and isLoaded is
     * false. The keyboard state is only logged.
     */
    @Override
    public boolean isRichTextToolbarEnabled()
    {
        if (!canEdit()) {
            return false;
        }

        final boolean inEditMode = isSaveEnabled();
        final boolean softKeyboardVisible = mActivity.isSoftKeyboardVisible();
        final boolean partialScreen = !composer.isContentLoaded();
        LOG.debug("isRichTextToolbarEnabled(): " + inEditMode + " / " + softKeyboardVisible + " / " + partialScreen);
        return inEditMode && !partialScreen && !isLoaded;
    }

    /**
     * The password becomes the decryption key before the base class continues.
     */
    @Override
    protected void onTitleConfirmed(String password)
    {
        noteCrypter.setEncryptionKey(password);
        super.onTitleConfirmed(password);
    }

    /**
     * Stores the host intent's extra back into skipViewMode, so its value sticks for later calls.
     */
    @Override
    protected boolean isDraftSavingEnabled()
    {
        if (getHostActivity() != null && getHostActivity().getIntent() != null) {
            // The host intent's extra, when present, overrides a value set by Back or the arrow.
            skipViewMode = getHostActivity().getIntent().getBooleanExtra("NEW_NOTE_SKIP_VIEW_MODE", skipViewMode);
        }
        return skipViewMode;
    }

    /**
     * Audio plays in the fragment's own player, labelled with the note title; other types open
     * through the base class.
     */
    @Override
    protected void openUri(Uri uri, String mimeType)
    {
        if (mimeType.startsWith("audio")) {
            audioPlayer.play(appContext, uri, headerTitle.getText().toString());
            return;
        }
        super.openUri(uri, mimeType);
    }

    /**
     * Opens a note link through URIBrokerActivity (request 120). reloadOnResume is reset, so only
     * saves seen after this point trigger a reload when the link returns.
     */
    public void openNoteLink(Uri uri)
    {
        noteLinkOpened = true;
        reloadOnResume = false;
        keepEditorState = true;
        startActivityForResult(new Intent(Intent.ACTION_VIEW, uri, appContext, URIBrokerActivity.class), 120);
    }

    /**
     * Fills a missing guid from the composer's unsaved resources, using the first one with the
     * same reference and a non-empty guid. Nothing changes when none matches or when either side
     * is not an AttachmentCe.
     */
    protected void resolveAttachmentGuid(final Attachment attachment)
    {
        if (attachment.guid == null) {
            LOG.debug("viewAttachment(): guid not found for resource hash " + attachment.getHashHex());

            final List<DraftResource> draftResources = ((RichTextComposerCe) composer).getDraftResources();
            if (draftResources != null) {
                for (final DraftResource resource : draftResources) {
                    if (resource instanceof AttachmentCe && attachment instanceof AttachmentCe &&
                            TextUtils.equals(((AttachmentCe) resource).reference, ((AttachmentCe) attachment).reference) &&
                            !TextUtils.isEmpty(resource.guid)) {
                        attachment.guid = resource.guid;
                        LOG.debug("viewAttachment(): updating guid for resource hash " + attachment.getHashHex());
                        break;
                    }
                }
            }
        }
    }

    /**
     * API 26 and above use the tablet layout.
     */
    @Override
    protected int getLayoutId()
    {
        return SystemUtils.isApiLevel26Plus() ? R.layout.ce_new_note_layout_tablet : R.layout.ce_new_note_layout;
    }

    @Override
    public void viewAttachment3(Attachment attachment)
    {
        super.viewAttachmentContent(attachment, true);
    }

    /**
     * Copies the note to the picked target in the background. No target name gives a plain moved
     * toast. Otherwise the toast names the target and calls it a space when both notebook ids are
     * empty, a notebook otherwise. Errors give a save-failed toast.
     */
    protected void duplicateNote(final String targetNotebookGuid, boolean isLinkedNotebook, final String targetNotebookName,
            String targetVelviTraId, final String targetVelviTraNotebookId)
    {
        new DuplicateNoteAsyncTask(this, UpdateGuidFetcher.getInstance().fetchUpdateGuid(getAccount(), getNoteGuid()),
                notebookGuid, linked, targetNotebookGuid, isLinkedNotebook, targetVelviTraId, targetVelviTraNotebookId, new TaskCallback() {
            @Override
            public void complete(Exception e, Object result)
            {
                if (isAttachedToActivity()) {
                    if (e != null) {
                        ToastUtils.show(R.string.note_save_failed, Toast.LENGTH_SHORT);
                    }
                    else if (result != null) {
                        if (targetNotebookName == null) {
                            ToastUtils.show(R.string.note_moved_toast, Toast.LENGTH_SHORT);
                        } else {
                            String destination = getString(TextUtils.isEmpty(targetNotebookGuid) && TextUtils.isEmpty(targetVelviTraNotebookId)
                                    ? R.string.notebook_picker_spaces_header : R.string.sort_option_notebook);
                            ToastUtils.showText(getString(R.string.note_moved_to_destination_toast, targetNotebookName, destination), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }

            @Override
            public void cancel()
            {
                LOG.debug("cancelled - called");
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void removeAttachmentSize(String mimeType, long size)
    {
        super.removeAttachmentSize(mimeType, size);
    }

    /**
     * Attachments already stored as note resources open directly. Others need the note saved
     * first: a draft is created if missing and the note saved with a progress dialog. The
     * attachment's guid is then resolved so its URI can point at the saved resource.
     */
    @Override
    public void viewAttachmentContent(final Attachment attachment, final boolean reUpdate)
    {
        if (!AppHelper.isEvernoteUri(attachment.getUri())) {
            // the attachment has to be saved before it can be viewed
            LOG.debug("viewAttachment(): save first before viewing attachment");

            if (draft == null) {
                try {
                    createDraftObject2(false);
                }
                catch (Exception e) {
                    LOG.error("viewAttachment()", e);
                }
            }
            final Runnable runnable = new Runnable() {
                @Override
                public void run()
                {
                    resolveAttachmentGuid(attachment);
                    if (attachment.guid != null) {
                        final Uri resourceUri = ScannableUris.ResourceUris.getResourceUri(
                                getAccount().getAccountInfo().getUserId(),
                                linked, attachment.guid);
                        attachment.setUri(resourceUri);
                    }

                    CeNoteFragment.super.viewAttachmentContent(attachment, reUpdate);
                }
            };

            runWithProgressDialog(false, runnable, new NoteNotChangedCallback(this, runnable), R.string.note_saving_progress);
        }
        else {
            LOG.debug("viewAttachment()");
            super.viewAttachmentContent(attachment, reUpdate);
        }
    }

    /**
     * Reads the saved content on the IO scheduler and reports whether its text is non-empty; an
     * empty guid or any read error counts as empty. The menu item is updated on the main thread.
     */
    public void checkNoteContentAndUpdateMenu(final MenuItem item)
    {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter)
                throws Exception {
                String guid = getNoteGuid();
                if (!TextUtils.isEmpty(guid)) {
                    try (InputStreamReader reader = new InputStreamReader(getAccount().getNoteProvider().openContentStream(guid, linked))) {
                        emitter.onSuccess(!TextUtils.isEmpty(new EditabilityResult().extractText(reader).toString()));
                    }
                } else {
                    emitter.onError(new Throwable());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isNoteContentNotEmpty)
                        throws Exception {
                        updateMenuItemVisibility(item, isNoteContentNotEmpty);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable)
                        throws Exception {
                        LOG.error(throwable);
                        updateMenuItemVisibility(item, false);
                    }
                });
    }

    /**
     * Decrypted text goes to the composer as plain text or as HTML, following the composer's
     * plain-text mode.
     */
    @Override
    protected void setNoteContent(String text) throws Exception
    {
        if (composer.canPastePlain()) {
            composer.onCommand(noteCrypter.decryptToPlainText(text));
        } else {
            composer.onCommand(noteCrypter.decryptToHtml(text));
        }
    }

    /**
     * After the base class, clears edit mode and hides the keyboard if the composer has focus. It
     * then clears the selection, sets editability, takes the composer out of edit mode (plain text
     * turns editing off, others blur) and stops the keyboard showing on resume. Finally it marks
     * the user as not editing and refreshes the toolbar.
     */
    @Override
    protected void exitEditMode2()
    {
        super.exitEditMode2();

        LOG.debug("exitEditMode()");

        isInEditMode = false;

        if (composer != null) {
            if (composer.hasFocus()) {
                if (mActivity != null && mActivity.isSoftKeyboardVisible()) {
                    LOG.debug("exitEditMode(): hide Keyboard");
                    KeyboardUtils.hideKeyboard(mActivity, composer);
                }
            }
            composer.setSelection(null);
            ((RichTextComposerCe) composer).setEditable(!composer.canPastePlain() && !hasContentChanged());
            if (composer.canPastePlain()) {
                composer.requestEditable2(false);
            }
            else {
                composer.requestBlur2();
            }
            composer.setShowKeyboardOnResume(false);
        }
        setUserEditing(false);
        refreshToolbar();
    }

    /**
     * Entering edit mode refreshes the editability, the editing state and the edit bar; leaving it
     * adds nothing here.
     */
    @Override
    protected void onEditModeChanged(boolean editMode)
    {
        super.onEditModeChanged(editMode);

        if (editMode) {
            updateEditableState();
            refreshEditingState();
            updateEditSkittleAppearance();
        }
    }

    @Override
    protected NoteEditor createDraftCallback()
    {
        return new RichTextDraftInterface(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Focus is restored after every result except a drawer result (118) that has no data or
        // carries the select-exit item.
        if (requestCode != 118 || data != null && data.getIntExtra("item_id", 0) != R.id.ce_menu_select_exit) {
            if (composer != null) {
                composer.restoreFocusIfNeeded();
            }
        }
        switch (requestCode) {
            case 4:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String targetNotebookGuid = data.getStringExtra("EXTRA_NB_GUID");
                    boolean isLinkedNotebook = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    String notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
                    // The target name is the notebook title, or the space name when no title came
                    // back.
                    String targetName = TextUtils.isEmpty(notebookTitle) ? data.getStringExtra("EXTRA_CO_SPACE_NAME") : notebookTitle;
                    String targetVelviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID");
                    String targetVelviTraNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                    // With no draft the copy starts at once. Otherwise the note is saved with a
                    // progress dialog, and DeferredNoteAction, passed with LockSaveCallback,
                    // carries the copy.
                    if (draft == null) {
                        duplicateNote(targetNotebookGuid, isLinkedNotebook, targetName, targetVelviTraId, targetVelviTraNotebookId);
                    } else {
                        DeferredNoteAction duplicateRunnable = new DeferredNoteAction(this, targetNotebookGuid, isLinkedNotebook,
                                targetName, targetVelviTraId, targetVelviTraNotebookId);
                        runWithProgressDialog(false, duplicateRunnable, new LockSaveCallback(this, duplicateRunnable), R.string.note_saving_progress);
                    }
                }
                break;
            case 118:
                if (data != null) {
                    openFindOrOverflow(data.getIntExtra("item_id", 0));
                }
                break;
            case 120:
                // Reloads the note if it was saved while the link was open.
                if (reloadOnResume) {
                    LOG.debug("#####$$$$$$$ SET TO NULL: CE_NOTE_LINK");
                    setDraft2(null);
                    loadNewNote2(mIntent, getNoteGuid());
                    reloadOnResume = false;
                }
                break;
            case 928: {
                FormDialogResponse response = FormDialogRequestHelper.fromIntent(data);
                composer.onFormDialogResponse(response);
                break;
            }
            case TemplateGalleryFragment.REQUEST_CODE:
                // the template picked in the gallery is activated in the editor's page
                if (resultCode == Activity.RESULT_OK && data != null && TemplateGalleryActivity.getActivateAppEvent(data) != null) {
                    composer.onCeEvent(TemplateGalleryActivity.getActivateAppEvent(data));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Tries the overflow hook again after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        captureOverflowButton();
    }

    /**
     * Registers for bus events (onWebSocketVelviTra) and connectivity broadcasts, and clears the
     * paywall discount cache. onDestroy undoes the first two.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        RxBus.getInstance().register(this);

        registerConnectivityReceiver();

        PayWallDiscountManager.INSTANCE.clearCache();
    }

    /**
     * Builds this fragment's own dialogs when the base class returns none: 3438 shows the OCR
     * result, 3439 the note-unavailable message (OK exits), 3440 the sharing presenter's dialog
     * and 3441 the content-still-loading question.
     */
    @Override
    public Dialog onCreateDialog(int id)
    {
        Dialog dialog = super.onCreateDialog(id);
        if (dialog == null) {
            switch (id) {
                case 3438: {
                    String ocrResult = composer.getOcrResultHtml();
                    return new ENAlertDialogBuilder(mActivity).setTitle(R.string.ocr_result_dialog_title).setMessage(Html.fromHtml(ocrResult))
                            .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            dialog.dismiss();
                        }
                    }).create();
                }
                case 3439:
                    return new ENAlertDialogBuilder(mActivity).setTitle(R.string.error_dialog_generic_title).setMessage(R.string.note_not_available_message)
                            .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                            exitNote();
                        }
                    }).create();
                case 3440:
                    return qzonePresenter.getDialog();
                case 3441:
                    // Yes or Back keeps loading; No exits. The dialog is not cancelable, so only
                    // these choices close it.
                    return new ENAlertDialogBuilder(mActivity).setTitle(R.string.note_content_still_loading_title).setMessage(R.string.note_content_still_loading_message)
                            .setPositiveButton(R.string.confirm_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'YES' button clicked ");
                            dialog.dismiss();
                            ((RichTextComposerCe) composer)
                                    .setLoadingState(RichTextComposerCe.ContentLoadingState.CONTINUE_AFTER_INTEMEDIATE_DIALOG);
                        }
                    }).setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'NO' button clicked ");
                            dialog.dismiss();
                            exitNote();
                        }
                    }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'BACK' button clicked ");
                                dialog.dismiss();
                                ((RichTextComposerCe) composer)
                                        .setLoadingState(RichTextComposerCe.ContentLoadingState.CONTINUE_AFTER_INTEMEDIATE_DIALOG);
                                return true;
                            }
                            return false;
                        }
                    }).create();
                default:
                    break;
            }
        }
        return dialog;
    }

    /**
     * Binds find to the new menu and expands it again if find was active.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        FindInNoteControl control = findControl;
        if (control != null) {
            control.attachMenu(menu);
            if (exitRequested) {
                findControl.startFind();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Restores the edit flags and the find state before super.onCreateView. suppressUpdate
        // leaves the edit bar untouched at this point.
        if (savedInstanceState != null) {
            setUserEditingState(savedInstanceState.getBoolean("CE_USER_IS_EDITING", false), true, false);
            isInEditMode = savedInstanceState.getBoolean("CE_IN_EDIT_MODE", false);
            exitRequested = savedInstanceState.getBoolean("SI_IS_FINDING_IN_NOTE", false);
        }

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Built after super.onCreateView because its constructor registers with the composer.
        findControl = new FindInNoteControl(savedInstanceState);

        // A button tap keeps the bar visible, schedules its hide and opens the matching menu item.
        final View.OnClickListener skittleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toggleSkittle(true, true);
                openFindOrOverflow(v.getId());
            }
        };

        // Touch or hover shows the bar and holds it; release, cancel or hover exit schedules the
        // hide. Returning false lets the click still fire.
        final View.OnTouchListener touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev)
            {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_HOVER_ENTER:
                        toggleSkittle(true, false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_HOVER_EXIT:
                        toggleSkittle(false, true);
                        break;
                }
                return false;
            }

        };

        if (getHostActivity().getIntent() != null) {
            padLandClick = getHostActivity().getIntent().getBooleanExtra("intent_param_pad_land_fragment_to_activity_click", false);
        }

        AudioPlayerUI audioPlayerUI = v.findViewById(R.id.ce_audio_player_ui);
        audioPlayer = new AudioController(audioPlayerUI, true);

        skittleBar = v.findViewById(R.id.ce_note_skittle_bar);

        primaryButton = skittleBar.findViewById(R.id.ce_menu_edit_skittle);

        primaryButton.setOnClickListener(skittleListener);
        primaryButton.setOnTouchListener(touchListener);

        secondaryButton = skittleBar.findViewById(R.id.note_menu_edit_secondary);
        secondaryButton.setOnClickListener(skittleListener);
        secondaryButton.setOnTouchListener(touchListener);

        // A tap on the title refreshes the edit bar.
        headerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                updateEditSkittleAppearance();
            }
        });

        setKeyListeners();

        showVelviTraPermissionToast();

        return v;
    }

    /**
     * Stops the save executor after the base teardown; saves already queued still run.
     */
    @Override
    public void onDestroy()
    {
        SummaryHelper.INSTANCE.clear();

        unregisterConnectivityReceiver();
        super.onDestroy();
        saveThread.shutdown();
        RxBus.getInstance().unregister(this);

        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * Back marks the note to skip view mode and, during find, only collapses find. Menu opens the
     * drawer, and the find shortcut toggles find. Any other key goes to the composer, then to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back leaves the note, as the navigation arrow does (handleCustomSave).
                skipViewMode = true;
                if (exitRequested) {
                    if (findControl != null) {
                        findControl.collapse();
                        return true;
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_MENU: {
                onOverflowButtonClick();
                return true;
            }
        }
        if (isFindShortcut(keyCode, event)) {
            handleBackKey();
            return true;
        }

        if (composer != null && composer.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drops the pending refresh and auto-save before pausing.
     */
    @Override
    public void onPause()
    {
        cancelDelayedRefresh();
        cancelAutoSave();
        super.onPause();
    }

    /**
     * Read-only menus skip preparation. Otherwise the edit bar is refreshed and find binds to the
     * menu again.
     */
    @Override
    public void onPrepareOptionsMenuInternal(Menu menu)
    {
        if (isReadOnlyForMenus()) {
            return;
        }
        super.onPrepareOptionsMenuInternal(menu);
        updateEditSkittleAppearance();
        FindInNoteControl control = findControl;
        if (control != null) {
            control.attachMenu(menu);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (this.composer != null) {
            this.composer.restoreFocusIfNeeded();
        }
    }

    /**
     * Tries the overflow hook again, acquires the lock, schedules a refresh in 2000 ms and runs
     * any refresh postponed while paused.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        captureOverflowButton();

        acquireSyvoTro(true);

        scheduleDelayedRefresh(2000L);

        if (reloadOnResume) {
            LOG.debug("onResume(): mReloadOnResume = true");
            reloadOnResume = false;
            requestNoteRefresh("onResume(): postponed note refresh");
        }
    }

    /**
     * onCreateView and FindInNoteControl's constructor read these keys back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("CE_USER_IS_EDITING", isUserEditing);
        outState.putBoolean("CE_IN_EDIT_MODE", isInEditMode);
        outState.putBoolean("SI_IS_FINDING_IN_NOTE", exitRequested);

        FindInNoteControl control = findControl;
        if (control != null) {
            control.saveState(outState);
        }
    }

    /**
     * Acts on a member removal, a space deletion or a stop to sharing for this note's space. With
     * nothing unsaved and no editing, the removed-note dialog shows at once. Otherwise the note is
     * saved and synced, then copied to the default notebook, and the dialog shows when the copy
     * succeeds.
     */
    @RxBusSubscribe
    @Keep
    public void onWebSocketVelviTra(WebSocketVelviTraBean bean)
    {
        if (!TextUtils.isEmpty(spaceGuid) && bean.getSpaceId().equals(spaceGuid)) {
            int type = bean.getType();
            WebSocketVelviTraBean.Companion companion = WebSocketVelviTraBean.Companion;
            if (type == companion.getREMOVE_MEMBER() || bean.getType() == companion.getDELETE_SPACE()
                    || bean.getType() == companion.getSTOP_SHARE_SPACE()) {
                if (!hasUnsavedEdits2() && !isSaveEnabled() && !isUserEditing()) {
                    showNoteRemovedDialog();
                } else {
                    saveDrafts2(false, true, new NoteSaver.SaveCallback() {
                        @Override
                        public void onSaveFinished()
                        {
                            new DuplicateNoteAsyncTask(CeNoteFragment.this,
                                    UpdateGuidFetcher.getInstance().fetchUpdateGuid(getAccount(), getNoteGuid()),
                                    notebookGuid, linked,
                                    getAccount().getAccountInfo().getDefaultNotebookGuid(), false, "", "", new TaskCallback() {
                                @Override
                                public void complete(Exception e, Object result)
                                {
                                    if (isAttachedToActivity()) {
                                        if (e != null) {
                                            ToastUtils.show(R.string.note_save_failed, Toast.LENGTH_SHORT);
                                        } else if (result != null) {
                                            showNoteRemovedDialog();
                                        }
                                    }
                                }

                                @Override
                                public void cancel()
                                {
                                    LOG.debug("cancelled - called");
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    });
                }
            }
        }
    }

    /**
     * The saved attachments plus the composer's unsaved ones (see loadAttachments).
     */
    @Override
    public ArrayList<Attachment> getAttachments()
    {
        ArrayList<Attachment> attachments = new ArrayList<>();
        loadAttachments(attachments, new ArrayList<AttachmentAdapter.AttachmentItem>());
        return attachments;
    }

    /**
     * Snapshot of the options menu for the drawer. Each item gets a default state, and some also
     * copy their title, enabled and visible flags. Delete and the workchat share are disabled for
     * MEMBER_READ, with OWNER as the intent default. The skittle items follow canShowEditButton.
     */
    @NonNull
    ArrayList<RightDrawerCeMenuActivity.MenuItemState> getMenuItemStates()
    {
        List<MenuItem> items = ActionBarUtils.getMenuItems(optionsMenu);
        ArrayList<RightDrawerCeMenuActivity.MenuItemState> states = new ArrayList<>(items.size());
        for (MenuItem item : items) {
            RightDrawerCeMenuActivity.MenuItemState state = new RightDrawerCeMenuActivity.MenuItemState(item);
            int itemId = item.getItemId();
            boolean enabled = true;
            switch (itemId) {
                case R.id.note_menu_add_shortcut:
                case R.id.note_menu_shortcut_add:
                    state.title = item.getTitle().toString();
                    state.enabled = item.isEnabled();
                    state.visible = item.isVisible();
                    break;
                case R.id.note_menu_convert_template:
                    // The summary branch below also copies enabled and visible for this item.
                    state.title = item.getTitle().toString();
                    // falls through
                case R.id.note_menu_summary:
                    state.title = item.getTitle().toString();
                    state.enabled = item.isEnabled();
                    state.visible = item.isVisible();
                    break;
                case R.id.note_menu_delete_note:
                    if (getHostActivity() != null) {
                        if (getHostActivity().getIntent().getIntExtra("CO_SPACE_ROLE", MemberRole.OWNER.getRole())
                                == MemberRole.MEMBER_READ.getRole()) {
                            enabled = false;
                        }
                        state.enabled = enabled;
                    }
                    break;
                case R.id.ce_menu_outline:
                    state.title = item.getTitle().toString();
                    break;
                case R.id.note_menu_share_workchat:
                    state.visible = item.isVisible() && item.isEnabled() && !isNoteReadOnly();
                    if (getHostActivity() != null) {
                        if (getHostActivity().getIntent().getIntExtra("CO_SPACE_ROLE", MemberRole.OWNER.getRole())
                                == MemberRole.MEMBER_READ.getRole()) {
                            enabled = false;
                        }
                        state.enabled = enabled;
                    }
                    break;
                case R.id.note_menu_edit_secondary:
                case R.id.ce_menu_edit_skittle:
                    state.visible = canShowEditButton();
                    break;
                default:
                    break;
            }
            states.add(state);
        }
        return states;
    }

    /**
     * While find is active and bound to its item, the toolbar is left as find set it.
     */
    @Override
    public void refreshInternalToolbar()
    {
        if (exitRequested) {
            FindInNoteControl control = findControl;
            if (control != null && control.findMenuItem != null) {
                return;
            }
        }
        super.refreshInternalToolbar();
    }

    /**
     * Skipped during find; a read-only note gets the read-only title.
     */
    @Override
    public void refreshToolbar()
    {
        if (composer != null && exitRequested) {
            return;
        }
        super.refreshToolbar();
        if (isNoteReadOnly()) {
            Toolbar toolbar = mToolbar;
            if (toolbar != null) {
                toolbar.setTitle(R.string.note_read_only_toolbar_title);
            }
        }
    }

    @Override
    protected void flushComposer()
    {
        composer.flushContents();
    }

    /**
     * Casts a shadow only during find.
     */
    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow()
    {
        return exitRequested;
    }

    /**
     * The token QzonePresenter reads the note's content with: the account's own token.
     */
    @Override
    public String getAuthToken() throws IOException
    {
        return getAccount().getAccountInfo().getAuthToken();
    }

    /**
     * Records the share result with the current time in milliseconds, as "result,millis", in the
     * note's QZONE_SHARE_FLAG entry. Failures are only printed.
     */
    @Override
    public void setShareUrl(String shareResult)
    {
        try {
            new DraftEditHelper(getNoteGuid(), draftManager.getNoteMetadata().getNotebookGuid(), linked, getAccount().getAccountInfo())
                    .updateText(mActivity, "QZONE_SHARE_FLAG", shareResult + "," + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The composer's total size once content has loaded; otherwise the base class's value.
     */
    @Override
    protected long getAttachmentBaseSize()
    {
        if (composer != null && composer.isContentLoaded()) {
            LOG.debug("USE*** richtextcomposer attachment size " + composer.getTotalSize());
            return composer.getTotalSize();
        }
        LOG.debug("USE*** newnotefragment attachment size " + super.getAttachmentBaseSize());
        return super.getAttachmentBaseSize();
    }

    /**
     * Lets the composer prepare before the base class saves.
     */
    @Override
    protected boolean saveAttachment(@Nullable Uri attachmentPath, @Nullable final String mimeType)
    {
        composer.prepareAttachment();
        return super.saveAttachment(attachmentPath, mimeType);
    }

    /**
     * Adds the composer's unsaved resources whose hash matches no listed attachment, with their
     * URI and length cast to int. Arrays.equals treats two null hashes as equal.
     */
    @Override
    protected void loadAttachments(@NonNull ArrayList<Attachment> attachments,
            @NonNull ArrayList<AttachmentAdapter.AttachmentItem> attachmentItems)
    {
        super.loadAttachments(attachments, attachmentItems);
        final List<DraftResource> unsavedResources = ((RichTextComposerCe) composer).getDraftResources();
        if (unsavedResources != null) {
            for (DraftResource unsavedResource : unsavedResources) {
                // check this unsaved resource against all Attachments via hash
                boolean present = false;
                for (Attachment attachment : attachments) {
                    if (Arrays.equals(attachment.hash, unsavedResource.hash)) {
                        present = true;
                        break;
                    }
                }
                if (!present) {
                    LOG.debug("adding unsaved attachment to list: " + unsavedResource.getUri() + " of size " + unsavedResource.length);
                    final AttachmentCe att = (AttachmentCe) unsavedResource;
                    attachments.add(att);
                    attachmentItems.add(new AttachmentAdapter.AttachmentItem(unsavedResource.getUri().toString(),
                            (int) unsavedResource.length, false));
                }
            }
        }
    }

    /**
     * The composer's byte total once content has loaded; otherwise the base value.
     */
    @Override
    protected long getNoteSizeLimit()
    {
        final RichTextComposerCe composerCe = (RichTextComposerCe) composer;
        if (composerCe != null && composerCe.isContentLoaded()) {
            return composer.getTotalBytes();
        }
        return super.getNoteSizeLimit();
    }

    /**
     * An editing user leaves the editor; otherwise only the note state is refreshed.
     */
    @Override
    protected void endEditing()
    {
        if (isUserEditing()) {
            exitEditor();
        }
        else {
            setNoteState(true);
        }
    }

    @Override
    public void onNoteUpdated(String guid)
    {
        super.onNoteUpdated(guid);
        reloadNoteState();
    }

    @Override
    public void addAttachmentSize(String mimeType, long size)
    {
        super.addAttachmentSize(mimeType, size);
    }

    /**
     * 0 for read-only menus, meaning no options menu; otherwise the CE options menu.
     */
    @Override
    protected int getLayoutId2()
    {
        if (isReadOnlyForMenus()) {
            return 0;
        }
        return R.menu.ce_note_options;
    }

    /**
     * Creates the presenter on first use, then dismisses it.
     */
    @Override
    protected void onSharingRefresh() throws IOException
    {
        if (qzonePresenter == null) {
            qzonePresenter = new QzonePresenter(this);
        }
        qzonePresenter.dismiss();
    }

    @Override
    protected void updateSkittleOnChange()
    {
        updateEditSkittleAppearance();
    }

    /**
     * Loads the draft in the init task, which runs runnable afterwards.
     */
    protected void loadDraft(Runnable runnable)
    {
        executeInitTask(new BackgroundSaveTask(this, runnable));
    }

    /**
     * Creates the drawable once, with the theme colour, and sets its icon. Later calls debounce:
     * each cancels the pending update and posts a new one 200 ms later, so calls 50 ms apart
     * produce one animation.
     */
    @Override
    protected Drawable getNavigationIcon2()
    {
        if (materialMenu == null) {
            materialMenu = new MaterialMenuDrawable(appContext,
                    ContextUtilsKt.getThemeColor(mActivity, com.evernote.android.multishotcamera.R.attr.checkboxCheck),
                    MaterialMenuDrawable.Stroke.THIN);
            updateMaterialMenu();
        } else {
            if (menuIconUpdateRunnable == null) {
                menuIconUpdateRunnable = new Runnable() {
                    @Override
                    public void run()
                    {
                        updateMaterialMenuState();
                    }
                };
            }
            mHandler.removeCallbacks(menuIconUpdateRunnable);
            mHandler.postDelayed(menuIconUpdateRunnable, 200L);
        }
        return materialMenu;
    }

    /**
     * Request codes 1 and 2 count as dialog requests.
     */
    @Override
    protected boolean isDialogRequestCode(int requestCode)
    {
        return requestCode == 2 || requestCode == 1;
    }

    @Override
    protected String getFragmentName()
    {
        return "CeNoteFragment";
    }

    @Override
    protected void onEditorClosedHook()
    {
    }

    @Override
    protected boolean shouldShowKeyboard()
    {
        return false;
    }

    @Override
    protected void onDraftSaved()
    {
    }

    /**
     * Refreshes the summary item on connectivity changes while the fragment is added.
     */
    private class ConnectivityReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (!isAdded()) {
                return;
            }

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                final NetworkInfo info = ((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                updateSummaryMenuItem();
                if (info != null) {
                    info.isAvailable();
                }
            }
        }
    }

    /**
     * Closes the progress dialog and runs runAfterSave once a save ends. Without closeEditor it
     * finishes at onSaveFinished; with closeEditor it waits for the sync or the upload. Skipped
     * saves finish at once, while aborted saves and aborted syncs only dismiss the dialog. cancel
     * stops the runnable from running. setup must be called before the save starts.
     */
    class SaveAndSyncCallback extends NoteSaver.SaveSyncCallback
    {
        private Runnable runAfterSave;
        private boolean closeEditor;
        private ProgressDialog progressDialog;
        private boolean cancelled = false;
        private boolean saveFinished = false;

        public SaveAndSyncCallback()
        {
            // The note guid is fixed when the callback is built.
            super(Evernote.getAppContext(), CeNoteFragment.this.getNoteGuid());
        }

        /**
         * Shows the validation message, or a generic aborted toast when there is none;
         * runAfterSave does not run.
         */
        @Override
        public void onSaveAborted(NoteValidation validation)
        {
            LOG.debug("saveAndSync::onSaveAborted");
            dismissDialog();
            if (validation == null) {
                ToastUtils.show(R.string.note_save_aborted_toast, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.showText(validation.message, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onSaveFinished()
        {
            LOG.debug("saveAndSync::onSaveFinished");
            saveFinished = true;
            if (!closeEditor) {
                finish();
            }
        }

        @Override
        public void onSaveSkipped()
        {
            LOG.debug("saveAndSync::onSaveSkipped");
            finish();
        }

        @Override
        public void onSyncFinished()
        {
            LOG.debug("saveAndSync::onSyncFinished");
            finishAfterSync();
        }

        /**
         * Without closeEditor a finished save has already finished (onSaveFinished): the sync
         * that follows it does not run runAfterSave a second time.
         */
        private void finishAfterSync()
        {
            if (closeEditor || !saveFinished) {
                finish();
            }
        }

        @Override
        public void onBgSyncAborted()
        {
            LOG.debug("saveAndSync::onBgSyncAborted " + SystemUtils.getStackTraceString(5));
            dismissDialog();
        }

        /**
         * Moves to the uploaded guid if needed, refreshes the menus after a forced save and then
         * finishes as a sync would.
         */
        @Override
        public void onNoteUploaded(Intent intent)
        {
            String uploadedGuid = intent.getStringExtra("guid");
            String oldGuid = intent.getStringExtra("old_guid");
            handleNoteUploaded(oldGuid, uploadedGuid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean guidChanged) throws Exception
                {
                    if (isForcedSave()) {
                        setSuppressed(false);
                        updateMenuAfterSync();
                    }
                    finishAfterSync();
                }
            });
        }

        public void cancel()
        {
            cancelled = true;
        }

        protected void dismissDialog()
        {
            try {
                ProgressDialog dialog = progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Throwable t) {
                LOG.error("Dismissing dialog", t);
            }
        }

        /**
         * The dialog always closes; the runnable runs only if the callback was not cancelled.
         */
        protected void finish()
        {
            dismissDialog();
            if (!cancelled) {
                Runnable runnable = runAfterSave;
                if (runnable != null) {
                    runnable.run();
                }
            }
        }

        public void setup(Runnable runAfterSave, boolean closeEditor, ProgressDialog progressDialog)
        {
            this.runAfterSave = runAfterSave;
            this.closeEditor = closeEditor;
            this.progressDialog = progressDialog;
        }
    }

    /**
     * Find-in-note in the toolbar's find item. The query, index and total survive recreation.
     * Typed text starts a composer search, and the composer reports results through findListener
     * into the count. Expanding sets exitRequested and hides the other items; collapsing clears it
     * and the find.
     */
    protected class FindInNoteControl implements TextWatcher, View.OnClickListener, MenuItem.OnActionExpandListener
    {

        protected Menu menu;

        protected MenuItem findMenuItem;

        protected TextView countView;

        protected EditText findInput;

        protected View actionView;

        protected boolean pendingSelectAll;

        protected String query;

        protected int currentIndex;

        protected int totalMatches;

        protected FinderCallbacks.FindListener findListener;

        /**
         * Registers with the composer, so the composer must already exist.
         */
        protected FindInNoteControl(Bundle savedInstanceState)
        {
            if (savedInstanceState != null) {
                query = savedInstanceState.getString("SI_FIND_IN_NOTE_SEARCH", "");
                currentIndex = savedInstanceState.getInt("SI_CURRENT_WORD_INDEX", 0);
                totalMatches = savedInstanceState.getInt("SI_TOTAL_MATCHING_TERMS", 0);
            }
            else {
                query = "";
                currentIndex = 0;
                totalMatches = 0;
            }

            findListener = new FinderCallbacks.FindListener() {

                @Override
                public void onFindResultReceived(int activeWordIndex, int totalMatches, boolean isClean)
                {
                    updateCount(activeWordIndex, totalMatches);
                }
            };
            ((RichTextComposerCe) composer).setFindListener(findListener);
        }

        /**
         * Remembers the menu, binds its find item if present and, while find is active, keeps only
         * that item visible.
         */
        public void attachMenu(Menu menu)
        {
            this.menu = menu;

            final MenuItem menuItem = menu.findItem(R.id.note_menu_find_in_note);
            if (menuItem == null) {
                return;
            }

            bindMenuItem(menuItem);

            if (exitRequested) {
                showOnlyItem(menu, menuItem);
            }
        }

        /**
         * Only a changed query starts a search, so writing back the same text does nothing.
         */
        @Override
        public void afterTextChanged(Editable s)
        {
            final String updatedQuery = s.toString();
            if (query.equals(updatedQuery)) {
                return;
            }

            search(updatedQuery);
        }

        /**
         * Skipped for the item already bound. The watcher is removed while the stored query is
         * written back, so the restore starts no search. Next on the keyboard moves to the next
         * match.
         */
        protected void bindMenuItem(MenuItem menuItem)
        {
            if (findMenuItem == menuItem) {
                return;
            }

            findMenuItem = menuItem;
            actionView = menuItem.getActionView();

            countView = actionView.findViewById(R.id.find_in_note_match_count);
            if (totalMatches > 0) {
                updateCount(currentIndex, totalMatches);
            }

            findInput = actionView.findViewById(R.id.find_in_note_input);
            findInput.removeTextChangedListener(this);
            findInput.setText(query);
            findInput.addTextChangedListener(this);

            findInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        ((RichTextComposerCe) composer).findNextOption(true);
                        return true;
                    }
                    return false;
                }
            });

            // The up, next and clear buttons share onClick.
            final int[] buttonIds = {com.bun.miitmdid.R.id.up, R.id.find_in_note_next, R.id.find_in_note_clear};
            for (int i = 0; i < buttonIds.length; i++) {
                actionView.findViewById(buttonIds[i]).setOnClickListener(this);
            }

            menuItem.setOnActionExpandListener(this);
        }

        public void collapse()
        {
            MenuItem item = findMenuItem;
            if (item != null) {
                item.collapseActionView();
            }
        }

        public void saveState(Bundle savedInstanceState)
        {
            savedInstanceState.putString("SI_FIND_IN_NOTE_SEARCH", query);
            savedInstanceState.putInt("SI_CURRENT_WORD_INDEX", currentIndex);
            savedInstanceState.putInt("SI_TOTAL_MATCHING_TERMS", totalMatches);
        }

        /**
         * An empty query clears the highlights and the count; any other query starts a composer
         * search.
         */
        protected void search(String query)
        {
            this.query = query;
            if (query.isEmpty()) {
                ((RichTextComposerCe) composer).clearFind();
                updateCount(0, 0);
            }
            else {
                ((RichTextComposerCe) composer).find(this.query);
            }
        }

        public void requestSelectAll()
        {
            pendingSelectAll = true;
        }

        protected void refreshToolbarLater()
        {
            mHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    refreshToolbar();
                }
            });
        }

        protected void showOnlyItem(Menu menu, MenuItem menuItem)
        {
            ActionBarUtils.hideMenuItems(menu);
            menuItem.setVisible(true);
        }

        public void startFind()
        {
            MenuItem item = findMenuItem;
            if (item != null) {
                expand(item);
            }
            else {
                LOG.warn("No last known find in note item, cannot start find in note");
            }
        }

        public void startFindWithSelection(MenuItem item)
        {
            requestSelectAll();
            expand(item);
        }

        protected void expand(MenuItem item)
        {
            DebugTrace.logEvent("Find in note mode started in CE");
            bindMenuItem(item);

            if (item.isActionViewExpanded()) {
                return;
            }
            item.expandActionView();
            showOnlyItem(menu, item);
        }

        /**
         * Shows a 1-based position: index 2 of 5 shows "3 / 5". An empty query forces 0 of 0, and
         * no matches or a negative index show nothing.
         */
        public void updateCount(int currentIndex, int totalMatches)
        {
            if (query == null || query.isEmpty()) {
                currentIndex = 0;
                totalMatches = 0;
            }
            this.totalMatches = totalMatches;
            this.currentIndex = currentIndex;
            if (currentIndex >= 0 && totalMatches > 0) {
                countView.setText(this.currentIndex + 1 + " / " + this.totalMatches);
            } else {
                countView.setText("");
            }
        }

        /**
         * Next and up hide the keyboard and step forward or back. Clear empties the input, which
         * also clears the search through afterTextChanged.
         */
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.find_in_note_next) {
                KeyboardUtils.hideKeyboardInContent(mActivity);
                ((RichTextComposerCe) composer).findNextOption(true);
            } else if (id == com.bun.miitmdid.R.id.up) {
                KeyboardUtils.hideKeyboardInContent(mActivity);
                ((RichTextComposerCe) composer).findNextOption(false);
            } else if (id == R.id.find_in_note_clear) {
                findInput.setText("");
                updateCount(0, 0);
            }
        }

        /**
         * Leaving find clears exitRequested and the highlights, refreshes the toolbar on a later
         * post, then the edit bar and the shadow, and hides the keyboard.
         */
        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem)
        {
            LOG.debug("FindInNoteControl -- onMenuItemActionCollapse");
            exitRequested = false;
            ((RichTextComposerCe) composer).clearFind();
            refreshToolbarLater();
            updateEditSkittleAppearance();
            ActionBarUtils.refreshToolbarShadow2(mActivity, CeNoteFragment.this);

            KeyboardUtils.hideKeyboardInContent(mActivity);

            return true;
        }

        /**
         * Entering find sets exitRequested and reruns any stored query. For a pending select-all,
         * it focuses the composer when the input attaches and, 200 ms later, taps the input and
         * selects its text.
         */
        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem)
        {
            LOG.debug("FindInNoteControl -- onMenuItemActionExpand");
            exitRequested = true;
            updateEditSkittleAppearance();
            ActionBarUtils.refreshToolbarShadow2(mActivity, CeNoteFragment.this);

            if (!TextUtils.isEmpty(query)) {
                search(query);
            }

            if (pendingSelectAll) {
                findInput.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v)
                    {
                        ((RichTextComposerCe) composer).requestRtcFocusSimple();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                AppHelper.simulateTap(findInput);
                                Selection.selectAll(findInput.getText());
                            }
                        }, 200L);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v)
                    {
                        // The listener removes itself on detach, so it serves one attachment.
                        v.removeOnAttachStateChangeListener(this);
                    }
                });

                // Cleared once the listener is set, so only this expansion selects the text.
                pendingSelectAll = false;
            }
            return true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    }
}
