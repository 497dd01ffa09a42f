package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.audio.AudioController;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.JsInterfaceBase;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.NoteViewState;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.skittles.SkittleSwipeTracker;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.util.ScreenUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import view.touch.SimpleGestureListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import logging2.TagLogger;
import alnemex.ContentClass;
import app.note.persist.DraftNote;
import app.note.persist.EditLockManager;
import app.syvotro.SyvoTroManager;
import app.syvotro.NoteSyncResult;

public class NoteViewFragment extends SingleNoteFragment
        implements EvernoteWebView.ScrollListener {

    /**
     * Result type produced by downloadTask.
     */
    private class LoadResult {

        public Uri uri;

        public String title;

        public long size;

    }

    // Once the page is mostly loaded, initialize the checkbox blocks of the note
    class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!isAttachedToActivity()) {
                return;
            }

            // Runs on every progress update above 25, so initCheckBoxBlocks() can be called
            // several times for one page load. It is skipped once the fragment has exited and
            // whenever getTotalResourceSize(0) returns a non-empty value.
            if (newProgress > 25) {
                synchronized(syncLock) {
                    if (!mbIsExited && checkBoxEnabled && TextUtils.isEmpty(noteHelper.getTotalResourceSize(0))) {
                        webView.loadUrl("javascript:initCheckBoxBlocks();");
                    }
                }
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * The constructor leaves decryptedContent null until it is filled in.
     */
    class ResourceInfo {
        public String decryptedContent;
        public String encryptedContent;
        public int index;
        String hash;
        public boolean checked;

        ResourceInfo(String enc, int i, String hash, boolean checked) {
            encryptedContent = enc;
            index = i;
            this.hash = hash;
            this.checked = checked;
        }
    }

    class JSCheckBoxBlockInterface extends JsInterfaceBase {

        public String checkedBlkId;

        Map<Integer,Boolean> checkBoxStates = new HashMap<Integer,Boolean>();

        @JavascriptInterface
        public void changeCheckBox(int checkBoxId, boolean checked) {
            // A change is recorded only while checkboxes are enabled, a note helper exists and the
            // note is not read-only; otherwise it is ignored. A repeated id overwrites its earlier
            // state.
            if (checkBoxEnabled && noteHelper != null && !permissions.readOnly) {
                checkBoxStates.put(checkBoxId, checked);
            }
        }

        @JavascriptInterface
        public void initCheckBoxBlock(int maxCount) {
            // Only logs the count; no state changes.
            LOG.info("initCheckBoxBlock()::maxCount=" + maxCount);
        }

        @JavascriptInterface
        public void reset() {
            // After a reset, hasCheckBoxBlocks() reports false until the page sends new states and
            // a block id.
            checkedBlkId = null;
            checkBoxStates.clear();
        }

    }

    class JSNotePaddingInterface extends JsInterfaceBase  {

        @JavascriptInterface
        public int getBottomPadding() {
            // Converts the skittle's pixel height to density-independent units for the page,
            // truncating: 168 px at density 3.0 gives 56. This relies on displayDensity being set
            // to a non-zero value before the page asks.
            int h = (int)(editSkittle.getHeight()/displayDensity);
            return h;
        }

        @JavascriptInterface
        public int getTopPadding() {
            // Same pixel-to-dp conversion for the content frame's height, truncated toward zero.
            int h = (int)(contentFrame.getHeight()/displayDensity);
            return h;
        }

        @JavascriptInterface
        public void onScroll() {
        }

    }

    class JSSDKVersionInterface extends JsInterfaceBase {

        @JavascriptInterface
        public int getSdkVersion() {
            // Lets page scripts branch on the device's API level.
            return Build.VERSION.SDK_INT;
        }

    }

    protected static final TagLogger LOG = TagLogger.create(NoteViewFragment.class.getSimpleName());

    public static String ACTION_BEGIN_MARKUP = "com.obnevio.scannable.action.BEGIN_MARKUP";

    public static String srcUriExtra = "srcUri";

    public static String resultUriExtra = "resultUri";

    protected View bizCardView;

    protected boolean overlayAttached;

    protected volatile boolean animating;

    private ViewGroup bottomPanel;

    protected volatile boolean animationPending;

    private Animation fadeAnimation;

    protected ImageView iconView;

    protected TextView textView;

    protected View contentView;

    protected ViewGroup buttonRow;

    protected ViewGroup bizCardContainer;

    int retryCount;

    private MessageInviteInfo messageInviteInfo;

    private AudioController audioPlayer;

    protected boolean hasLoadError;

    private BroadcastReceiver screenOffReceiver;

    protected ViewGroup contentContainer;

    private String lastGuid;

    protected EditSkittle editSkittle;

    private long lastModifiedTime;

    protected SlideOutLayout slideLayout;

    private SkittleSwipeTracker scrollHelper;

    protected boolean checkBoxEnabled;

    private LinearLayout buttonRow2;

    protected float displayDensity;

    protected boolean isPendingDialog;

    protected boolean canSyncNote;

    protected String moveNoteGuid;

    private View overlayView;

    protected String moveNotebookGuid;

    private String fallbackNoteGuid;

    protected String moveTitle;

    protected Uri sourceUri;

    protected Uri pendingUri;

    private boolean canEditNotebook;

    protected DraftResource resultResource;

    private long modifiedTimestamp;

    private int attachmentPosition;

    private List<String> names;

    protected EvernoteWebView webView;

    private ContentClass noteSource = ContentClass.NONE;

    protected final Object syncLock = new Object();

    protected final PageLoadState pageLoadState = new PageLoadState();

    private final int fragmentIndex = 30;

    private final JSMediaClickListener mediaClickListener = new JSMediaClickListener();

    //this should never be null
    protected final JSCheckBoxBlockInterface checkBoxInterface = new JSCheckBoxBlockInterface();

    protected JSKeywordSearchInfo keywordSearchInfo = null;

    private final JSNoteDecryptor noteDecryptor = new JSNoteDecryptor();

    protected ResourceInfo attachmentInfo = null;

    protected volatile boolean changingNotebook = false;

    protected volatile boolean savingNote = false;

    protected final NoteViewState viewState = new NoteViewState();

    protected String pendingAction = null;

    protected boolean fitToScreen = true;

    protected boolean isLayoutLocked = false;

    private boolean bottomBannerDismissed = false;

    private boolean canEdit = false;

    protected boolean noteLoaded = false;

    protected boolean fullScreenOnly = false;

    protected boolean contentChanged = false;

    protected int scrollY = 0;

    protected String clickedUrl = null;

    protected Integer pendingDialogId = null;

    protected String clickedImageUrl = null;

    protected String clickedMimeType = null;

    protected boolean infoLoading = false;

    private boolean evernoteInternalDoc = false;

    protected boolean redo = false;

    protected long lastCheckTime = 0L;

    protected boolean modified = false;

    protected boolean readOnlyMode = false;

    private boolean firstLoad = true;

    protected FrameLayout contentFrame = null;

    private final SyvoTroManager.LockCallback lockListener = new SyvoTroManager.LockCallback() {
        @Override
        public void onResult(final NoteSyncResult result) {
            final SyvoTroManager.LockOperation operation = result.action;
            final SyvoTroManager.LockResult lockResult = result.status;

            if (!isAttachedToActivity()) {
                return;
            }

            // The pending dialog is dismissed before the lock-check and auth checks below, so it
            // still closes when lock checking is disabled or authentication has expired.
            if (operation == SyvoTroManager.LockOperation.UPDATE_NOTE) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        betterRemoveDialog(313);
                    }
                });
            }

            if (!syvoTro.lockCheckEnabled) {
                LOG.debug("lock:runnable note lockable check disabled");
                return;
            }

            if (lockResult == SyvoTroManager.LockResult.ERROR_EDAM_USER_AUTH) {
                LOG.error("lock: user auth has expired");
                return;
            }

            if (!isActivityRunning()) {
                LOG.debug("lock:runnable activity is not running");
                return;
            }

            LOG.debug("lock:callback called "
                              + operation
                              + " result= "
                              + lockResult
                              + " time = " + System.currentTimeMillis());

            // Runs on the callback's own thread, before any UI work is posted.
            updateLockHolder(operation, lockResult, result);

            // UI changes are posted to the handler. The fragment can detach between posting and
            // running, so attachment is checked again inside.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isAttachedToActivity()) {
                            return;
                        }

                        // The viewer list is refreshed for every operation, before the switch.
                        viewersBar.setViewers(result.avatars);

                        switch (operation) {
                            case GET_LOCK_STATUS: {
                                if (lockResult == SyvoTroManager.LockResult.SUCCESS) {
                                    if (result.isRemoteNewer()) {
                                        LOG.debug("lock:" + String.valueOf(operation)
                                                          + ", no user has lock, "
                                                          + "but usn is behind client = "
                                                          + result.localUsn
                                                          + " server =" + result.note.getNoteUpdateSequenceNumber());

                                        // Once the user has dismissed a refresh, newer server
                                        // versions are ignored and no refresh is started.
                                        if (!syvoTro.refreshDismissed) {
                                            refreshNoteAsync(true);
                                        } else {
                                            LOG.debug("user has dismissed refresh, continue ignoring updates");
                                        }
                                    } else {
                                        LOG.debug("lock:" + String.valueOf(operation)
                                                          + ", no user has lock client is up to date");
                                    }
                                    break;
                                }

                                // Permission, not-found and EDAM errors turn lock checking off
                                // through clearLockFlag(); other errors are only logged. In both
                                // cases the lock banner is hidden.
                                if (lockResult == SyvoTroManager.LockResult.ERROR_PERMISSION
                                        || lockResult == SyvoTroManager.LockResult.ERROR_NOT_FOUND
                                        || lockResult == SyvoTroManager.LockResult.ERROR_EDAM) {
                                    LOG.debug("lock:" + String.valueOf(operation)
                                                      + ", error:"
                                                      + String.valueOf(lockResult)
                                                      + ", disabling lock check");

                                    clearLockFlag();
                                } else {
                                    LOG.debug("lock:" + String.valueOf(operation) + ", error:" + String.valueOf(lockResult));
                                }

                                hideSyvoTroBanner();
                            }
                            break;

                            case UPDATE_NOTE:
                                betterRemoveDialog(313);

                                if (lockResult == SyvoTroManager.LockResult.SUCCESS) {
                                    if (result.forced) {
                                        mHandler.sendEmptyMessage(101);
                                    }
                                } else {
                                    // Any non-success result of an update shows a long toast and
                                    // sends the note-lock message.
                                    ToastUtils.show(2131888872, Toast.LENGTH_LONG);
                                    sendSyvoTroMessage();
                                }

                                break;
                            default:
                                break;
                        }
                    } catch (Throwable e) {
                        LOG.error(e);
                    }
                }
            });
        }
    };

    BroadcastReceiver markupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isAttachedToActivity()) {
                return;
            }
            final String action = intent.getAction();
            // Only this action is handled. Both URIs are replaced together from the intent's
            // extras.
            if (ACTION_BEGIN_MARKUP.equals(action)) {
                final Bundle extras = intent.getExtras();
                sourceUri = Uri.parse(extras.getString(srcUriExtra));
                pendingUri = Uri.parse(extras.getString(resultUriExtra));
            }
        }

    };

    AsyncTask<String, Void, String> clickTask = null;
    AsyncTask<String, Void, String> contentTask = null;

    long lastLongPressNanos = System.nanoTime();

    AsyncTask<Void, Void, String> infoTask = null;
    AsyncTask<Void, Void, String> summaryTask = null;

    AsyncTask<Uri, Void, LoadResult> downloadTask = null;

    AsyncTask<Uri, Void, Uri> markupTask = null;
    AsyncTask<Uri, Void, Uri> exportTask = null;

    AsyncTask<Void, Void, Void> refreshTask = null;

    private final GestureDetector.OnGestureListener gestureListener = new SimpleGestureListener() {

        @Override
        public void onLongPress(MotionEvent e) {
            if (isAttachedToActivity() && webView != null) {
                long now = System.nanoTime();
                // The nanosecond gap is turned into milliseconds (2,500,000,000 ns / 1,000,000 =
                // 2500 ms). The long press is passed on only when more than one second has passed
                // since lastLongPressNanos.
                if ((now - lastLongPressNanos)/(1000 * 1000L) > 1000L) {
                    webView.passOnLongClick2();
                }
            }
            LOG.debug("onLongPress()");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LOG.debug("onSingleTapUp()");

            editSkittle.setExpanded(false);
            return false;
        }

    };

    boolean touchHandled = false;

    protected GestureDetector gestureDetector = null;

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // delegate all touch events to the gesture detector
            return gestureDetector.onTouchEvent(event);
        }
    };

    private final View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is tracked before the reload starts.
            Tracker.sendEvent("internal_android_click", "NoteViewFragment", "reload", 0L);
            reloadNote();
        }
    };

    protected final Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes queued copies of this runnable, so repeated scheduling leads to one refresh
            // per run.
            mHandler.removeCallbacks(delayedRunnable);
            refreshNoteAsync(false);
        }
    };

    public NoteViewFragment() {
        super();
    }

    private Uri getNoteContentUri() {
        // Linked notes and the user's own notes are read from different provider URIs.
        Uri contentUri = (linked
                          ? ScannableUris.LinkedNotes.linkedNotesUri
                          : ScannableUris.Notes.notesUri);

        return contentUri;
    }

    private void ensureButtonRow() {
        // Built lazily and only once; later calls keep the existing row.
        if(buttonRow2 == null) {
            buttonRow2 = new LinearLayout(mActivity);
            buttonRow2.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow2.setGravity(Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   ViewGroup.LayoutParams.MATCH_PARENT);
            buttonRow2.setLayoutParams(lp);
        }
    }

    private boolean hasCheckBoxBlocks() {
        // Needs both at least one recorded state and a non-empty checked block id.
        return !checkBoxInterface.checkBoxStates.isEmpty() &&
                !TextUtils.isEmpty(checkBoxInterface.checkedBlkId);
    }

    private boolean isClippedContent() {
        // && binds tighter than ||, so this is true for POST_WEB_CLIP, or for NONE only when the
        // note has a non-empty source URL.
        return noteSource.equals(ContentClass.POST_WEB_CLIP)
                || noteSource.equals(ContentClass.NONE) && !TextUtils.isEmpty(noteHelper.getSourceUrl(0));
    }

    private void loadBizCardNoteView() {

        // The card view is built and attached once. Later calls reuse it and only reload its
        // content.
        if (bizCardView == null) {
            ScrollView parent = (ScrollView) contentContainer.findViewById(R.id.view_id_scrollview);
            CardscanBizCardView card = new CardscanBizCardView(mActivity);
            card.setContainingFragment(this);
            card.setId(R.id.view_id_webview);
            card.setViewingMode(true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                       ViewGroup.LayoutParams.MATCH_PARENT);
            card.setLayoutParams(lp);
            parent.addView(card);
            bizCardView = card;
            saveNoteTitle(linkedNotebookGuid);
        }

        new GenericAsyncTask<DraftNote>(new Task<DraftNote>() {
            Map<String, Attachment> attachments = new HashMap<String, Attachment>();
            String content = null;

            @Override
            public void onPreExecute() {
                setProgressBarVisibility(false);
            }

            @Override
            public DraftNote call() throws Exception {
                // When content is not available locally, the note's ENML is cleared while holding
                // the edit lock. The finally block unlocks even if clearing throws.
                if (!getAccount().notes().isContentAvailable(getGuid2(), linked)) {
                    try {
                        EditLockManager.getInstance().lock(getGuid2());
                        ProviderUtils.clearEnmlForNote(getAccount(), getGuid2(), linked);
                    } finally {
                        EditLockManager.getInstance().unlock(getGuid2());
                    }
                }

                DraftNote draftNote = new DraftNote(mActivity,
                                                    getGuid2(),
                                                    linkedNotebookGuid,
                                                    linked,
                                                    0, null,
                                                    getAccount(),
                                                    -1,
                                                    getDraftSource(),
                                                    spaceGuid);

                try {
                    attachments = new HashMap<String, Attachment>();
                    // Attachments are keyed by content hash; when two resources share a hash, the
                    // first one is kept.
                    for (DraftResource dr : draftNote.getResources()) {
                        Attachment attr = new Attachment(mActivity, 0, null, dr);
                        String hash = attr.getHashHex();
                        if (attachments.get(hash) == null) {
                            attachments.put(hash, attr);
                        }
                    }

                    // content is set only on success. onPostExecute treats a null content as a
                    // failed load.
                    content = draftNote.getContent();
                    return draftNote;
                } catch (IOException e) {
                    LOG.error("Error loading biz card note content", e);
                    throw e;
                }
            }

            @Override
            public void onPostExecute(Exception exception, DraftNote dn) {

                // Every failure returns early. The toast is shown and the activity finished only
                // when there is an exception and the fragment has not exited; a null result or
                // null content without an exception returns silently.
                if (exception != null || dn == null || content == null || mbIsExited) {
                    if (exception != null) {
                        SystemUtils.reportException(exception);
                        LOG.error("loadBizCardNoteView(): error:", exception);
                        if(!mbIsExited) {
                            ToastUtils.showWithGravity(2131888872, Toast.LENGTH_LONG, Gravity.CENTER);
                            finishActivity();
                        }
                    }
                    return;
                }

                ((CardscanBizCardView)bizCardView).setRichText(content, attachments, null, true);

                // noteLoaded is set before updateEditSkittle() so the skittle sees the loaded
                // state.
                noteLoaded = true;
                updateEditSkittle();
                setProgressBarVisibility(false);
                showWebContent();
            }

        }).execute();
    }

    public static NoteViewFragment newInstance(Intent intent) {
        NoteViewFragment fragment = new NoteViewFragment();
        // The intent is kept in a field rather than in fragment arguments.
        fragment.mIntent = intent;
        return fragment;
    }

    private void clearNotificationExtras(Bundle bundle) {
        // Does nothing unless the bundle carries a notification id. When it does, the id is
        // removed and the two stored notification preference keys are cleared.
        if((bundle == null) || !bundle.containsKey("notification_id")) {
            return;
        }

        // clear notification related extras
        bundle.remove("notification_id");

        PreferenceStore.getPreferences(mActivity.getApplicationContext())
                .edit()
                .remove("upload_count")
                .remove("notification_inbox_lines")
                .apply();
    }

    private void bindReloadButton() {
        contentView.setOnClickListener(reloadClickListener);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        webView = new EvernoteWebView(mActivity);
        webView.setId(R.id.view_id_webview);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        ViewGroup container = (ViewGroup) contentContainer.findViewById(R.id.view_id_webview_container);
        // -1 is MATCH_PARENT for both width and height.
        container.addView(webView, -1, -1);
        if (ScreenUtil.isTablet2()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
            // Margins here are in pixels, not dp.
            lp.setMargins(30, 0, 30, 0);
        }

        // A new search-info object is created on each init and kept in the field that the bridge
        // registration uses.
        keywordSearchInfo = new JSKeywordSearchInfo(getAccount(), mActivity.getContentResolver());

        // These names are the globals that page scripts call. Renaming one breaks the matching
        // script calls.
        webView.addJavascriptInterface(noteDecryptor, "NoteDecryptor");
        webView.addJavascriptInterface(checkBoxInterface, "CheckBoxBlockInterface");
        webView.addJavascriptInterface(keywordSearchInfo, "KeywordSearchInfo");
        webView.addJavascriptInterface(mediaClickListener, "MediaClickListener");
        webView.addJavascriptInterface(new JSNotePaddingInterface(), "NotePadding");
        webView.addJavascriptInterface(new JSSDKVersionInterface(), "SDKVersion");

        class JSBridge extends JsInterfaceBase {

            @JavascriptInterface
            public void log(String str) {
                LOG.debug(str);
            }

        }

        webView.addJavascriptInterface(new JSBridge(), "JSBridge");

        WebSettings webSettings = webView.getSettings();

        // JavaScript must be on for the page scripts and the bridges above to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Note HTML is never served from the HTTP cache, so each load reflects the current
        // content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);

        final Resources resources = mActivity.getResources();
        final Configuration configuration = resources.getConfiguration();
        final float fontScale = configuration.fontScale;

        final int minFontSize = 16;
        final int defaultFontSize = webSettings.getDefaultFontSize();
        // Scales the WebView's default size by the system font scale, rounded, and never goes
        // below 16. With a default of 16, a scale of 0.85 gives 13.6, which rounds to 14 and is
        // raised to 16; a scale of 1.3 gives 20.8, which rounds to 21.
        int scaledFontSize = Math.round(defaultFontSize * fontScale);
        scaledFontSize = Math.max(minFontSize, scaledFontSize);
        webSettings.setDefaultFontSize(scaledFontSize);

        webView.setDrawingCacheEnabled(true);
        webView.setWebViewClient(new NoteWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        // The detector must exist before the touch listener is attached, because the listener uses
        // it for every event.
        gestureDetector = new GestureDetector(mActivity, gestureListener);
        webView.setOnTouchListener(touchListener);

        // This fragment receives the WebView's scroll callbacks.
        webView.setOnScrollListener(this);
    }

}
