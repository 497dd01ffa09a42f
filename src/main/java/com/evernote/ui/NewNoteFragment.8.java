package com.evernote.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.Toolbar;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.client.NoteRestrictionUtils;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.help.Tutorial;
import com.evernote.location.Address;
import com.evernote.note.Reminder;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.ComposerTitleHelper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.Views;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.DialogIdHelper;
import com.evernote.ui.helper.HandlerHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.IntentUriUtil;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemServices;
import com.obnevio.velvitra.dbhelperwrapper.NoteSpaceHelper;
import com.obnevio.velvitra.dbhelperwrapper.SpaceRoleHelper;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import account3.NotebookRestrictions;
import account3.ServiceLevel;
import notesource.IntentParser;
import logging2.TagLogger;
import observers.ResultObserver;
import predicate.LazyValue;
import app.recording.RecordingTimerController;
import tuple.Pair;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
        implements RichTextComposer.CompletionCallback,
        Tutorial.TutorialHost,
        FormattingToolbarManager.ToolbarHost,
        ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    protected static final LazyValue<Boolean> IS_LARGE_SCREEN = new LazyValue<Boolean>() {
        @Override
        protected Boolean compute() {
            int h = Math.min(AppHelper.getDisplayHeightDp(), AppHelper.getDisplayWidthDp());
            // Uses the smaller screen dimension, so the answer does not change with rotation. A
            // 360x640 dp screen gives min 360, which is at least 336, so true. A 320x533 dp screen
            // gives 320, so false.
            return h >= 336;
        }
    };

    ////////////////////////////////////////////////////
    // INSTANCE FIELDS
    ////////////////////////////////////////////////////
    //*******************
    //Android fields
    //*******************
    private BroadcastReceiver broadcastReceiver;
    protected String defaultTitle = null;
    protected Context appContext = Evernote.getAppContext();
    protected Uri mNotePhotoUri = null;
    private DraftResource draftResource = null;

    private Uri attachmentUri = null;

    protected long lastPicId = -1L;
    protected long lastPicDateTaken;
    /**
     * -1 means no saved position. The restore code checks for this value.
     */
    private int currentUsn = -1;
    protected ArrayList<String> attachmentPaths = null;
    protected ArrayList<String> tagNames = null;
    protected String notebookGuid = null;
    private long lastEditTime;

    //*******************
    //Evernote fields
    //*******************
    protected volatile Address address;

    public TextComposer composer;

    protected NewNoteFragment<TextComposer>.ComposerListener attachmentListener;

    protected String lastSavedHtml = null;

    protected NotebookRestrictions notebookRestrictions = null;
    protected boolean mbIsEditOnly;
    protected boolean isEditable = false;
    protected boolean hasUnsavedChanges = false;
    protected CountDownLatch initLatch2 =
            new CountDownLatch(1);

    private int retryCount = 0;
    Dialog currentDialog = null;
    private ServiceLevel editorMode = ServiceLevel.BASIC;
    protected RichTextComposer.StringCallback composerListener;
    protected boolean attachmentDuplicate;
    public Attachment attachment;

    private ProgressDialog progressDialog;

    private NoteAttachmentDialog.AttachType mPendingAttachmentType = null;

    Handler uiHandler = new Handler(HandlerHelper.getLooper());

    protected boolean addressPending = false;
    protected boolean isReadOnly;
    protected boolean isSyncing;
    protected boolean isRefreshing;
    protected ComposerTitleHelper attachmentHelper = null;

    protected boolean isLocationRequested = false;
    private boolean hasMenu = false;
    private boolean awaitingStoragePermission;
    private boolean askAllPermissionsResume;
    private boolean editorDirty;
    protected long elapsedTime;

    public long baseByteCount;
    public long attachmentBaseSize;
    public long lastSaveTime;

    protected boolean isNewNote;
    protected boolean canSave;
    protected boolean isCursorMoved;
    protected int lockHolderId;
    protected boolean comingFromSavedState;
    protected Intent pendingIntent;
    private Bundle savedState;
    private Intent pendingIntent2;
    private Intent attachmentIntent;
    boolean dismissedTour;

    protected ViewGroup attachmentsContainer;
    KeyboardUtils.InputMethodBridge inputMethodManager = null;
    protected ViewGroup contentContainer;
    protected StretchScrollView scrollView;
    protected WebView webView;
    private boolean headerInitialized;
    private boolean hasPendingAttachment;
    protected DecryptionRequest decryptionRequest;

    protected int acquireCount;

    private TextView titleView;

    protected Views.RichViewGroup composerView;

    protected Map<Integer, PostItSettingsActivity.PostItInfo> postItInfoMap;
    /**
     * -1 matches the default used when restoring from saved state.
     */
    private int lastPostItValue = -1;
    private int postItCount = 0;
    private boolean postItLogoAttached = false;
    protected RecordingTimerController actionBarHelper;

    //SalesForce Evernote fields
    private String salesForceUrl;

    protected FormattingToolbarManager toolbarController;
    private ViewGroup container;

    /**
     * An output holder filled by generateAutoTitle2. Only hint is read here.
     */
    public static class EditorMetaSettings {
        public String hint;
        public int notebookIndex;
        public boolean flag;
    }

    @WorkerThread
    @Override
    protected void prepareNoteInBackground(@NonNull NoteListCursor cursor) {
        // An empty cursor means there is no row for the note yet. monthlySku then keeps its
        // previous value, and the permissions built below still use it.
        if (!cursor.isEmpty()) {
            monthlySku = cursor.getNoteStatus(0);
        }

        if (isLinked) {
            // For a linked note not yet in the cursor, the notebook guid stands in for the note's
            // guid. Restrictions then come from the notebook instead of the note row.
            contentView = cursor.isEmpty() ? notebookGuid : cursor.getGuid(0);
            if (!cursor.isEmpty()) {
                titleText = NoteRestrictionUtils.toRestrictions(cursor.getNoteLevel(0));
            } else {
                titleText = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(getAccount(), contentView).getValue();
            }
            isBusinessNotebook = getAccount().getNotebookHelper().isBusinessNotebook(contentView);
        } else {
            contentView = null;
            titleText = null;
            isBusinessNotebook = false;
        }

        // A restricted note overrides everything above with a fully restricted permission set.
        if (isNoteRestricted()) {
            setPermissions(PermissionsHelper.buildFullyRestricted());
        } else {
            setPermissions(PermissionsHelper.buildPermissions(monthlySku, titleText, isLinked));
        }
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup res;
        // When logged out, the activity is finished but the view is still built. editorMode then
        // stays BASIC.
        if (getAccount().isLoggedIn()) {
            editorMode = getAccount().getAccountInfo().getServiceLevel();
        } else {
            ((EvernoteFragmentActivity) mActivity).finish();
        }

        contentContainer = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        setToolbar((Toolbar) contentContainer.findViewById(com.evernote.android.multishotcamera.R.id.toolbar));

        paymentInfo = (FrameLayout) contentContainer.findViewById(2131363192);

        res = contentContainer;
        // The root itself may be the interceptable layout; otherwise it is looked up as a child.
        View interceptorView = res instanceof InterceptableRelativeLayout ? res : res.findViewById(2131364166);
        if (interceptorView != null) {

            ((InterceptableRelativeLayout) interceptorView).setTouchInterceptor(new MotionInterceptor() {
                @Override
                public boolean interceptTouch(MotionEvent event) {
                    // Records the time of the latest touch. Returning false lets the touch reach
                    // the views as usual.
                    elapsedTime = System.currentTimeMillis();
                    return false;
                }
            });
        }
        // While the experiment is on, the rich text toolbar preference is forced on, whatever the
        // user set.
        if (FormattingBarExperiment.Companion.isEnabled()) {
            PrefKeys.prefRichTextToolbarEnabled.set(Boolean.TRUE);
        }
        monthlyButton = (LinearLayout) inflater.inflate(2131558985, container, false);
        yearlyButton = (LinearLayout) inflater.inflate(2131558985, container, false);
        initActionBarViews();
        setPermissions(new Permissions());
        scrollView = (StretchScrollView) contentContainer.findViewById(2131363578);

        initContentViews(contentContainer);

        headerTitle.setClipboardListener(new EvernoteEditText.ClipboardListener() {
            @Override
            public boolean onPaste(CharSequence text, EvernoteEditText editText, int start, int end) {
                try {
                    // Every span is stripped so the title only ever gets plain text. A Spannable
                    // with no spans, or any other type, returns false and is left to the default
                    // paste.
                    if (text instanceof Spannable) {
                        // Only paste plain text
                        Spannable contentPaste = (Spannable) text;
                        Object[] objSpans = contentPaste.getSpans(0, text.length(), Object.class);
                        if (objSpans != null && objSpans.length > 0) {
                            for (Object obj : objSpans) {
                                contentPaste.removeSpan(obj);
                            }
                            // Overwrite the selected text if start != end
                            headerTitle.getText().replace(start, end, contentPaste);
                            return true;
                        }
                    } else if (text instanceof String) {
                        headerTitle.getText().replace(start, end, text);
                        return true;
                    }
                } catch (Throwable t) {
                    LOG.error("title paste", t);
                }
                return false;
            }

            // Returning false keeps the default copy and cut behavior.
            @Override
            public boolean onCopy(SpannableStringBuilder text, EvernoteEditText editText) {
                return false;
            }

            @Override
            public boolean onCut(SpannableStringBuilder text, EvernoteEditText editText) {
                return false;
            }
        });

        headerTitle.setNextFocusForwardId(2131363608);
        headerTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_DONE or IME_ACTION_NEXT
                if (actionId == 6 || actionId == 5) {
                    focusComposer();
                    return true;
                }
                return false;
            }
        });
        headerTitle.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // KEYCODE_TAB pressed down
                if (keyCode == 61 && event.getAction() == 0) {
                    focusComposer();
                    return true;
                }

                return false;
            }
        });

        attachmentsContainer = (ViewGroup) contentContainer.findViewById(2131363635);
        // The toolbar is set up only while a scan list is active. Otherwise toolbarController
        // stays null, so later uses must sit behind the same check.
        if (isScanListActive()) {
            toolbarController = composer.getToolbar();
            toolbarController.attachToContainer(attachmentsContainer, this);
        }

        composer.setRichTextWatcher(attachmentListener);

        // Makes the composer at least one screen tall in pixels.
        composer.setMinimumHeight(((EvernoteFragmentActivity) mActivity).getResources().getDisplayMetrics().heightPixels);

        if (ServiceLocator.features().shouldShowUpsell(appContext, PremiumFeatureGate.PremiumFeature.VIDEO_CAPTURE, getAccount())) {
            isRefreshing = true;
        }
        if (ServiceLocator.features().shouldShowUpsell(appContext, PremiumFeatureGate.PremiumFeature.PAGE_CAMERA, getAccount())) {
            isSyncing = true;
        }

        titleView = (TextView) contentContainer.findViewById(2131363089);

        toolbarUpdater.setDirty(false);

        attachmentsContainer.setVisibility(View.GONE);

        actionBarHelper = new RecordingTimerController((TextView) inflater.inflate(2131559147, monthlyButton, false), true);

        headerTextView = findTextView(3383);
        headerTextView.setGravity(5);

        // The fragment's own intent wins over the activity's launch intent.
        Intent mIntent = this.mIntent != null ? this.mIntent : ((EvernoteFragmentActivity) mActivity).getIntent();

        if (mIntent.hasExtra("NOTE_STOREURL")) {
            setNoteStoreUrl(mIntent.getStringExtra("NOTE_STOREURL"));
        }

        this.container = (ViewGroup) contentContainer.findViewById(2131364989);
        if (this.container != null)
            this.container.setOnClickListener(toolbarClickListener);

        pendingLoad = mIntent.getStringExtra("EXTRA_CO_SPACE_ID");
        scrollPosition = mIntent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
        updateTitle(IntentParser.from(mIntent).getNoteGuid());

        // Without a co-space id in the intent, both the role and the space id are looked up by
        // note guid. The space id is filled in only when the result arrives. With an id, only the
        // role is looked up.
        if (TextUtils.isEmpty(pendingLoad)) {
            NoteSpaceHelper.Companion.getRoleInfoByNoteId(this.getNoteGuid())
                    .subscribe(new ResultObserver<Pair<Integer, String>>() {
                        @Override
                        public void onNext(Pair<Integer, String> value) {
                            setSpaceRole(value.getFirst());
                            pendingLoad = value.getSecond();
                        }
                    });
        } else {
            SpaceRoleHelper.Companion.getRole(pendingLoad)
                    .subscribe(new ResultObserver<Integer>() {
                        @Override
                        public void onNext(Integer value) {
                            setSpaceRole(value);
                        }
                    });
        }

        // isCursorMoved records whether the extra is present at all; lockable records its value.
        // The lock holder is read only for lockable notes and defaults to 0.
        isCursorMoved = mIntent.hasExtra("note_lock");
        syvoTroState.lockable = mIntent.getBooleanExtra("note_lock", false);
        if (syvoTroState.lockable) {
            lockHolderId = mIntent.getIntExtra("note_lock_userid", 0);
        }

        tagNames = new ArrayList<String>();

        setupEditorListeners();
        attachmentHelper = new ComposerTitleHelper();
        attachmentHelper.setListener(new ComposerTitleHelper.Listener() {
        });
        addressPending = ComposerTitleHelper.isAutoTitleEnabled(appContext);
        inputMethodManager = SystemServices.getInputMethodBridge(appContext);

        finishSaving();

        // Both early returns hand back the view without restoring state or handling the launch
        // intent.
        if (!AppHelper.launchLoginIfNeeded(mActivity,
                104, ((EvernoteFragmentActivity) mActivity).isInvokefromThirdParty())) {
            return contentContainer;
        }

        if (!continueInitAfterLoginCheck2()) {
            return contentContainer;
        }

        // A non-empty saved state restores the previous instance. Otherwise the launch intent is
        // processed as a fresh start.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {

            LOG.info("init()::Reading from savedInstanceState()");
            // Replaces the intent chosen above. initNewNote2 below uses this restored intent.
            this.mIntent = (Intent) savedInstanceState.getParcelable("SI_INTENT");

            mHandler.removeMessages(210);
            setDeleted(savedInstanceState.getBoolean("SI_IS_DELETED"));
            isNewNote = savedInstanceState.getBoolean("SI_NEW_NOTE");
            attachmentBaseSize = savedInstanceState.getLong("SI_NOTE_ATTACHMENT_SIZE");
            lastSaveTime = savedInstanceState.getLong("SI_NOTE_IMAGE_ATTACHMENT_SIZE");
            baseByteCount = savedInstanceState.getLong("SI_NOTE_CONTENT_SIZE");

            canSave = savedInstanceState.getBoolean("IS_EDIT");

            retryCount = savedInstanceState.getInt("SI_RESULT");
            // The toolbar stays expanded only if it was saved as expanded.
            if (isScanListActive()) {
                if (!savedInstanceState.getBoolean("TOOLBAR_EXPAND")) {
                    toolbarController.hideIfVisible();
                }
            }

            hasUnsavedChanges = savedInstanceState.getBoolean("SI_NOTE_CHANGED_IN_LAST_INSTANCE");
            isLocationRequested = savedInstanceState.getBoolean("SI_ASKED_LOCATION_PERMISSIONS", false);
            askAllPermissionsResume = savedInstanceState.getBoolean("SI_ASK_FOR_ALL_PERMISSIONS_RESUME", false);
            headerInitialized = savedInstanceState.getBoolean("SI_SKIP_LOCATION_CALENDAR_PERMISSION", false);

            hasPendingAttachment = savedInstanceState.getBoolean("SI_PENDING_REPLACE_ATTACHMENT_RESULT", false);
            mPendingAttachmentType = NoteAttachmentDialog.AttachType.of(savedInstanceState.getInt("SI_PENDING_ATTACHMENT_TYPE", -1));
            pendingIntent2 = (Intent) savedInstanceState.getParcelable("SI_PENDING_ATTACHMENT_INTENT");

            attachmentIntent = (Intent) savedInstanceState.getParcelable("SI_PENDING_EDIT_RESOURCE_INTENT");
            awaitingStoragePermission = savedInstanceState.getBoolean("SI_PENDING_EDIT_RESOURCE");
            hasMenu = savedInstanceState.getBoolean("SI_PENDING_EXTERNAL_CAMERA_OPEN", false);

            // A missing flag counts as an empty new note, so that restore path is taken.
            boolean mbNewNoteEmpty = savedInstanceState.getBoolean("SI_IS_NEW_NOTE_EMPTY", true);
            editorDirty = false;

            // Lock details were saved only for lockable notes, so they are read back only then.
            syvoTroState.lockable = savedInstanceState.getBoolean("lockable");
            if (syvoTroState.lockable) {
                comingFromSavedState = savedInstanceState.getBoolean("draft_init");
                pendingIntent = (Intent) savedInstanceState.getParcelable("lock_intent");
                savedState = (Bundle) savedInstanceState.getParcelable("lock_saved_bundle");
            }
            // A fresh Reminder is used when none was saved.
            linkedNbGuid = IntentUriUtil.getBundleParcelableOrDefault(savedInstanceState, "SI_REMINDER", new Reminder());
            attachment = (Attachment) savedInstanceState.getParcelable("SI_ATTACH_DIALOG_ATTACHMENT");
            attachmentDuplicate = savedInstanceState.getBoolean("SI_ATTACH_DIALOG_ATTACHMENT_DUPLICATE", false);

            Bundle postItBundle = savedInstanceState.getBundle("SI_POST_IT_MAP");
            if (postItBundle != null) {
                postItInfoMap = PostItSettingsActivity.fromBundle(postItBundle);
            }
            lastPostItValue = savedInstanceState.getInt("SI_POSIT_NB_MAPPED_TAG", -1);

            // Restoring the title this way does not fire the text change listeners.
            headerTitle.setTextWithoutTriggeringTextChangedListeners(savedInstanceState.getString("TITLE"));
            // A default title takes precedence as the hint. Only without one is the auto-title
            // preview used, and only when auto-titling is enabled.
            if (!TextUtils.isEmpty(defaultTitle)) {
                headerTitle.setHint(defaultTitle);
            } else if (addressPending) {
                attachmentHelper.restoreState(savedInstanceState);
                // Show a preview of the generated title as hint
                EditorMetaSettings settings = new EditorMetaSettings();
                // Passing false here produces just a preview. The generated text comes back in
                // settings.hint, and an empty result leaves the current hint unchanged.
                attachmentHelper.generateAutoTitle2(appContext, false, settings);
                String autoTitleHint = settings.hint;
                if (!TextUtils.isEmpty(autoTitleHint)) {
                    headerTitle.setHint(autoTitleHint);
                }
            }

            // This replaces the empty list created earlier. If the key is missing, Bundle returns
            // null, so tagNames can be null after a restore.
            tagNames = savedInstanceState.getStringArrayList("TAG_LIST");
            attachmentPaths = savedInstanceState.getStringArrayList("TAG_LIST_ORIGINAL");

            String mNoteUriStr = savedInstanceState.getString("SI_PICTURE_URI");
            if (!TextUtils.isEmpty(mNoteUriStr)) {
                mNotePhotoUri = Uri.parse(mNoteUriStr);
            }

            draftResource = (DraftResource) savedInstanceState.getParcelable("SI_SOURCE_RESOURCE");
            lastEditTime = savedInstanceState.getLong("MODIFIED_TIMESTAMP", -1L);

            String attachmentUriStr = savedInstanceState.getString("SI_PICTURE_SOURCE_URI");
            dismissedTour = savedInstanceState.getBoolean("SI_HIDE_HELP");
            if (!TextUtils.isEmpty(attachmentUriStr)) {
                this.attachmentUri = Uri.parse(attachmentUriStr);
            }

            lastPicDateTaken = savedInstanceState.getLong("SI_PICTURE_LAST_DATE_TAKEN");
            lastPicId = savedInstanceState.getLong("SI_PICTURE_LAST_ID");
            postItCount = savedInstanceState.getInt("SI_POST_IT_COUNT", 0);
            postItLogoAttached = savedInstanceState.getBoolean("SI_POST_IT_LOGO_ATTACHED");
            setSourceUrl(savedInstanceState.getString("NOTEBOOK_GUID"));
            isBusinessNotebook = savedInstanceState.getBoolean("biz_nb");
            // 0 means no restrictions were saved, and notebookRestrictions then stays null.
            int savedNbRestrictionValue = savedInstanceState.getInt("nb_perm");
            if (savedNbRestrictionValue != 0) {
                notebookRestrictions = NoteRestrictionUtils.toRestrictions(savedNbRestrictionValue);
            }
            isLinked = savedInstanceState.getBoolean("SI_IS_LINKED");

            updateTitle(savedInstanceState.getString("SI_GUID"));
            isEditable = savedInstanceState.getBoolean("SI_IS_SRT");
            startSyncForAccount(notebookGuid);
            boolean mbWasNoteLoaded = savedInstanceState.getBoolean("SI_IS_NOTE_LOADED");

            LOG.info("init()::Instance::mbIsEditNote=" + canSave
                    + "::getGuid()=" + getNoteGuid2()
                    + "::newNoteEmpty=" + mbNewNoteEmpty
                    + "::mbIsSimpleRichText=" + isEditable
                    + "::wasNoteLoaded=" + mbWasNoteLoaded);

            // There are four cases. A non-empty, loaded note restores its full state. A non-empty,
            // unloaded note is re-initialized from the manipulate intent, and only for the two
            // actions listed; any other action does nothing. An empty, loaded note restores
            // new-note state. An empty, unloaded note starts over from the intent.
            if (!mbNewNoteEmpty) {
                if (mbWasNoteLoaded) {
                    initExistingNoteFromSavedInstance2(savedInstanceState, true);
                } else {
                    Intent intent = getManipulateIntent2();
                    String action = intent.getAction();
                    if ("com.obnevio.scannable.action.EDIT_NOTE".equals(action)) {
                        initExistingNote2(null);
                    } else if ("com.obnevio.scannable.action.UPDATE_NOTE".equals(action)) {
                        initExistingNote2(intent);
                    }
                }
            } else {
                if (mbWasNoteLoaded) {
                    initNewNoteFromSavedInstance2(savedInstanceState);
                } else {
                    initNewNote2(mIntent);
                }
            }

            //Salesforce
            salesForceUrl = savedInstanceState.getString("SI_SALES_FORCE_URL");
            decryptionRequest = (DecryptionRequest) savedInstanceState.getParcelable("SI_DECRYPTION_REQUEST");

            // -1 means no position was saved. Otherwise the rich view group at that index is
            // selected again.
            currentUsn = savedInstanceState.getInt("SI_NAVIGATION_VIEW_POS", -1);
            if (currentUsn != -1) {
                composerView = composer.getRvgAt(currentUsn);
            }
        } else {
            processLaunchIntent();
        }


        return contentContainer;
    }


    public boolean isFeatureEnabled(int index) {
        return DialogIdHelper.isSameDialog(index, this);
    }

    /**
     * Returns false when either guid is null. It is true only when both exist and differ.
     */
    public boolean hasGuidChanged(Intent intent) {
        String guid = IntentParser.from(intent).getNoteGuid();
        String currentGuid = getNoteGuid2();
        return !(currentGuid == null || guid == null) && !currentGuid.equals(guid);
    }

    /**
     * Relaunches with the same intent and its extras. Both the zero transition and the
     * no-animation flag are set, so neither the close nor the reopen animates.
     */
    protected void restartActivity() {
        Intent intent = ((EvernoteFragmentActivity) mActivity).getIntent();
        ((EvernoteFragmentActivity) mActivity).overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finishActivity();
        startActivity(intent);
    }

    /**
     * The toast is shown only when the intermediate save reports success.
     */
    protected void saveAndContinue2(boolean showSaveMessage) {
        LOG.debug("saveAndContinue() bShowSaveToast=" + showSaveMessage);
        if (saveIntermediate2(true, false, null) && showSaveMessage) {
            showNameToast();
        }
    }
}
