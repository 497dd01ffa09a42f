package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.annotation.StringRes;
import com.evernote.R;
import com.evernote.android.encryption.EvernoteEncryption;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteRestrictionUtils;
import com.evernote.client.SharePermissionsMapper;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.skittles.SkittleSwipeTracker;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.util.DiagnosticUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import java.util.List;
import logging2.TagLogger;
import app.notes.NoteLinkUtils;
import alnemex.ContentClass;
import notesource.IntentParser;
import predicate.ValueResult;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    boolean isLayoutLocked;

    protected float displayDensity;

    int retryCount;

    protected boolean checkBoxEnabled;

    private SkittleSwipeTracker scrollHelper;

    protected FrameLayout contentFrame;

    protected boolean canEdit;

    protected EditSkittle editSkittle;
    protected boolean bottomBannerDismissed;

    protected ResourceInfo attachmentInfo;
    private String fallbackNoteGuid;
    protected long lastCheckTime;

    protected SlideOutLayout slideLayout;


    /**
     * One encrypted block in the note. index is its position, passed to the page script once
     * decrypted.
     */
    class ResourceInfo {
        String hash;
        public boolean checked;
        public int index;
        public String encryptedContent;
        public String decryptedContent;
        ResourceInfo(String encryptedContent, int index, String hash, boolean checked) {
            this.encryptedContent = encryptedContent;
            this.index = index;
            this.hash = hash;
            this.checked = checked;
        }
    }

    @Override
    public boolean handleIntent(Intent intent) {
        Uri uri;

        LOG21.debug("handleIntent(" + DiagnosticUtils.describeIntent(intent) + ")");
        super.handleIntent(intent);

        // This is cleared on every call, including calls that return false.
        isIntentHandled = false;

        // All four must hold. getAccount().info() is dereferenced without a check further down.
        if (!ServiceLocator.accountManager().hasAccount() || mActivity == null || getAccount().info() == null || intent == null) {
            LOG21.debug("Unable to handle intent: Intent null, or Fragment has not been initialized.");
            return false;
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            inviteInfo = bundle.getParcelable("MSG_INVITE_INFO_EXTRA");
        } else {
            inviteInfo = null;
        }

        clearNotificationExtras(bundle);

        // The guid, linkedNotebookGuid and linked flag are set under lockObject so they change
        // together for any other code that synchronises on the same lock.
        synchronized (lockObject) {
            if ("android.intent.action.VIEW".equals(intent.getAction()) || intent.getData() != null) {
                uri = intent.getData();
                if (NoteLinkUtils.isEvernoteNoteLinkUri(uri)) {
                    List<String> segments = uri.getPathSegments();
                    try {
                        // The note guid is the fourth path segment. With fewer segments get()
                        // throws, and the catch below shows a toast and closes the activity.
                        setGuid3(segments.get(3));
                        int size = segments.size();
                        // Only with more than five segments is the last one taken as the linked
                        // notebook guid. An empty last segment leaves linked unchanged.
                        if (size > 5) {
                            try {
                                linkedNotebookGuid = segments.get(segments.size() - 1);
                                if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                                    linked = true;
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        ToastUtils.show(2131888305, Toast.LENGTH_LONG);
                        finishActivity();
                        return false;
                    }
                } else if (PublicNoteUrl.isValidUri(uri)) {
                    try {
                        setGuid3(PublicNoteUrl.fromUri(uri).getNoteGuid());
                    } catch (Exception e) {
                        ToastUtils.show(2131888305, Toast.LENGTH_LONG);
                        finishActivity();
                        return false;
                    }
                } else {
                    try {
                        LOG21.info("uri=" + uri + "   Direct link to note with data uri");
                        // Only URIs under scannableUri are parsed here. Two segments are
                        // account/note and three are account/linked notebook/note. Any other count
                        // leaves acctId null and the guid unchanged.
                        if (uri != null && uri.toString().startsWith(ScannableUris.scannableUri.toString())) {
                            List<String> pathSegments = uri.getPathSegments();
                            if (pathSegments != null) {
                                String acctId = null;
                                if (pathSegments.size() == 2) {
                                    acctId = pathSegments.get(0);
                                    setGuid3(pathSegments.get(1));
                                } else if (pathSegments.size() == 3) {
                                    acctId = pathSegments.get(0);
                                    linkedNotebookGuid = pathSegments.get(1);
                                    setGuid3(pathSegments.get(2));
                                    linked = true;
                                }

                                // A missing or empty account segment becomes 0, so it only passes
                                // if the signed-in user id is 0. A non-numeric segment throws and
                                // is caught below.
                                int aId = !TextUtils.isEmpty(acctId) ? Integer.valueOf(acctId).intValue() : 0;
                                // On an account mismatch an error dialog is shown and false is
                                // returned, but unlike the other failures the activity is not
                                // finished.
                                if (aId != getAccount().info().getUserId()) {
                                    showErrorDialog(2131888973);
                                    return false;
                                }
                            }
                        }
                        // Every URI branch that leaves no guid set ends here: toast and close.
                        if (TextUtils.isEmpty(getGuid2())) {
                            ToastUtils.show(2131888305, Toast.LENGTH_LONG);
                            finishActivity();
                            return false;
                        }
                    } catch (Exception e) {
                        ToastUtils.show(2131888305, Toast.LENGTH_LONG);
                        finishActivity();
                        return false;
                    }
                }
            } else if (bundle != null) {
                IntentParser parser = IntentParser.from(intent);
                setGuid3(parser.getNoteGuid());
                if (parser.hasLinkedNotebook()) {
                    linkedNotebookGuid = parser.getNotebookGuid();
                } else {
                    // Without a linked notebook, the parser's notebook guid is kept as
                    // fallbackNoteGuid instead of linkedNotebookGuid.
                    fallbackNoteGuid = parser.getNotebookGuid();
                }

                businessNote = bundle.getBoolean("IS_BUSINESS_NB", false);
                noteSource = ContentClass.fromBundle(bundle);

                // -1 means the extra is absent, so a restriction value of -1 can't be passed this
                // way.
                int intExtra = bundle.getInt("NOTE_RESTRICTIONS", -1);
                if (intExtra != -1) {
                    documentHelper = SharePermissionsMapper.toPermissions(intExtra);
                }
                intExtra = bundle.getInt("LINKED_NB_RESTRICTIONS", -1);
                if (intExtra != -1) {
                    sharingHelper = NoteRestrictionUtils.toRestrictions(intExtra);
                }
                needsRefresh = bundle.containsKey("EXTRA_KEY");
                if (needsRefresh) {
                    refreshToolbar();
                }
                // linked is set from the same parser, so it matches whichever notebook field was
                // filled above.
                linked = parser.hasLinkedNotebook();
            }
        }

        // This runs after the lock is released, using the guid and linked state just resolved.
        refreshPermissions();

        syncCheckBoxState();

        if(fullScreen)
            setReadOnlyMode(fullScreen);

        // Message 107 is posted only once guid, permissions and checkbox state are set.
        mHandler.sendEmptyMessage(107);

        // The intent is stored only on success, so onActivityCreated reuses the last intent
        // handled successfully.
        mIntent = intent;
        return true;
    }

    @Override
    protected void handleSearchClick() {
        super.handleSearchClick();
    }

    /**
     * Refreshes the note view in response to sync broadcasts, where applicable.
     *
     * @param context The context passed from BroadcastReceiver
     * @param intent  The intent passed from BroadcastReceiver
     */
    @Override
    public boolean handleSyncEvent(final Context context, final Intent intent) {
        LOG21.info("handleSyncEvent()::start::mbExited=" + mbIsExited + " action=" + intent.getAction());

        // A null descriptionText means no note is loaded; the usn comparison below needs it.
        if (!isAttachedToActivity() || mbIsExited || descriptionText == null) {
            return false;
        }
        final String action = intent.getAction();
        final String guid = intent.getStringExtra("guid");

        if ("com.obnevio.scannable.action.CONTENT_DONE".equals(action)) {
            // CONTENT_DONE is ignored while more page content is still pending.
            if (TextUtils.equals(guid, getGuid2()) && !pageLoadState.hasNextContent()) {
                // A refresh happens only when the broadcast usn differs from the loaded one and
                // the note has no checkbox blocks.
                if (intent.getIntExtra("usn", 0) != descriptionText.getUsn(0) &&
                        !hasCheckBoxBlocks()) {
                    LOG21.debug("ACTION_CONTENT_DONE refreshing note");
                    mHandler.sendEmptyMessage(101);
                }
            }
        } else if ("com.obnevio.scannable.action.SYNC_DONE".equals(action) && !hasCheckBoxBlocks()) {
                // needsReminderRefresh runs off the main thread; the result goes back only through
                // mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (needsReminderRefresh()) {
                            LOG21.debug("Newer version downloaded, refreshing note");
                            mHandler.sendEmptyMessage(101);
                        }
                    }
                }).start();
        } else if ("com.obnevio.scannable.action.ACTION_RESOURCE_UPDATED".equals(action)) {
            if (TextUtils.equals(intent.getStringExtra("note_guid"), getGuid2())) {
                pageLoadState.reset3();
                mHandler.sendEmptyMessage(101);
            }
        } else if ("com.obnevio.scannable.action.REMINDER_UPDATED".equals(action)) {
            if (TextUtils.equals(intent.getStringExtra("note_guid"), getGuid2())) {
                mHandler.sendEmptyMessage(101);
            }
        } else if ("com.obnevio.scannable.action.CHUNK_DONE".equals(action)) {
            // Chunk completion only matters for notes in a linked notebook.
            if (!linked) {
                return false;
            }
            LOG21.debug("NoteViewFragment::BroadcastActions.ACTION_CHUNK_DONE refreshing");
            String linkedNBGuid = intent.getStringExtra("linked_notebook_guid");
            if(!TextUtils.isEmpty(linkedNBGuid) && linkedNBGuid.equals(linkedNotebookGuid)) {
                refreshPermissions();
            }
        } else if ("com.obnevio.scannable.action.SAVE_NOTE_DONE".equals(action)) {

            if (3 == intent.getIntExtra("note_type", 0)) {
                return false;
            }

            // Dialog 309 is removed for every save-done except note_type 3, even when the save is
            // for another note.
            removeDialog(309);

            if (getGuid2() == null) {
                return false;
            }

            // A different note_guid is accepted only if old_guid is the current note. The note
            // then continues under its new guid.
            if (!getGuid2().equals(intent.getStringExtra("note_guid"))) {
                if (getGuid2().equals(intent.getStringExtra("old_guid"))) {
                    setGuid3(intent.getStringExtra("note_guid"));

                    // If the account switch takes over, this fragment stops handling the event.
                    if (switchAccount(ServiceLocator.accountManager().accountFromIntent(intent))) {
                        return false;
                    }

                    if (intent.hasExtra("is_linked_flag")) {
                        linked = intent.getBooleanExtra("is_linked_flag", false);
                    }
                } else {
                    return false;
                }
            }
            LOG21.debug("ACTION_SAVE_NOTE_DONE refreshing note");

            pageLoadState.reset3();
            mHandler.sendEmptyMessage(101);
        } else if ("com.obnevio.scannable.action.NOTE_UPLOADED".equals(action)) {
            // A missing note_type counts as 2.
            int type = intent.getIntExtra("note_type", 2);
            if (TextUtils.equals(intent.getStringExtra("old_guid"), getGuid2())) {
                // The load state is reset whenever old_guid matches, even if no refresh is posted.
                pageLoadState.reset3();
                // Type 1 with a new guid moves the view to that guid before refreshing.
                if (type == 1 && !TextUtils.isEmpty(guid)) {
                    LOG21.debug("new note uploaded" + " currentGuid=" + getGuid2() + " oldGuid=" + intent.getStringExtra("old_guid") + " newGuid=" + intent.getStringExtra("guid"));
                    setGuid3(guid);
                    LOG21.debug("ACTION_NOTE_UPLOADED refreshing note");
                    mHandler.sendEmptyMessage(101);
                } else if (type == 2 && intent.getBooleanExtra("EXTRA_NOTE_RESOURCES_UPDATED", false)) {
                    LOG21.debug("ACTION_NOTE_UPLOADED: NOTE_RESOURCES_UPDATED => refreshing note");
                    mHandler.sendEmptyMessage(101);
                }
            }
        } else if ("com.obnevio.scannable.action.CORRUPTION_CLEARED".equals(action)) {
            try {
                if (TextUtils.equals(guid, getGuid2())) {
                    betterRemoveDialog(312);
                }
            } catch (Throwable e) {
                LOG21.error(e);
            }
        }

        // Every branch that didn't return false above still reaches the superclass.
        return super.handleSyncEvent(context, intent);
    }


    @Override
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // retryCount always holds the latest vertical scroll offset.
        retryCount = top;
        // While the layout is locked, scrolling only restores state and never collapses or expands
        // anything.
        if (isLayoutLocked) {
            restoreScrollState();
            return;
        }
        restoreScrollState();

        ValueResult<Boolean> result = scrollHelper.trackSwipe(top, oldTop);

        // An empty result means the tracker has no swipe direction yet.
        if (result.isPresent()) {
            boolean b = result.get();

            // The slide layout follows the swipe only when the web view is at least twice its
            // height. Otherwise it is forced collapsed.
            if (slideLayout.getHeight() * 2.0F <= webView.getHeight()) {
                if (slideLayout.isCollapsed() != b) {

                    int firstVisibleItem = contentFrame.getHeight();
                    // At or above the content frame's height, the slide layout is left as it is.
                    if (top > firstVisibleItem) {
                        if (oldTop <= firstVisibleItem && b && slideLayout.getCurrentOffset() == slideLayout.getRestOffset()) {//刚好滑到标题页并且再向上滑一下
                            slideLayout.setImmediateRestState(true, 0, true);
                            contentFrame.scrollTo(0, top);
                        } else {
                            slideLayout.setCollapsed(b);
                            if (!b) {
                                slideLayout.requestLayout();
                            }
                            contentFrame.scrollTo(0, 0);
                        }
                        // The tracker is reset after each state change so the next swipe is
                        // measured from scratch.
                        scrollHelper.reset();
                    }
                }
            } else {
                if(!slideLayout.isCollapsed()) {
                    slideLayout.setImmediateRestState(true, 0, true);//强制收起
                    contentFrame.scrollTo(0, top);
                }
            }

            if (editSkittle.isCollapsed() != b) {
                editSkittle.setCollapsed(b);
                scrollHelper.reset();
            }
        }
    }

    @Override
    public boolean isBusiness() {
        return businessNote;
    }

    @Override
    protected void onTitleConfirmed(final String title) {

        final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            protected void onPreExecute() {
                setProgressBarVisibility(true);
            }

            protected String doInBackground(Void... aVoidArr) {
                if (isAttachedToActivity()) {
                    ResourceInfo info = attachmentInfo;
                    if (info != null) {
                        // checked selects the alternate decryption. The confirmed title string is
                        // passed as the key.
                        if (info.checked) {
                            return EvernoteEncryption.decryptAlternate(info.encryptedContent, title);
                        }
                        return EvernoteEncryption.decrypt(info.encryptedContent, title);
                    }
                }

                // When detached or with no block pending, attachmentInfo is cleared so
                // onPostExecute does nothing.
                attachmentInfo = null;
                return null;
            }

            protected void onPostExecute(String str) {
                if (isAttachedToActivity() && attachmentInfo != null) {
                    setProgressBarVisibility(false);
                    // A null result counts as a failed decryption.
                    if (str == null) {
                        ToastUtils.show(2131887998, Toast.LENGTH_LONG);
                        showDecryptError();
                    } else {
                        attachmentInfo.decryptedContent = str;
                        // The page is given only the block index; the text stays in
                        // attachmentInfo.decryptedContent.
                        webView.loadUrl("javascript:replaceEncryptedBlockAtIndexWithContent(" + Integer.toString(attachmentInfo.index) + ");");
                    }
                }
            }
        };

        // AsyncTask must be started from the main thread, so the start is posted there.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private View overlayView;

    protected void setOverlayVisible(boolean b) {
        this.editSkittle.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
        // The stub is inflated once; later calls only toggle the inflated view.
        if (this.overlayView != null) {
            this.overlayView.setVisibility(b ? View.VISIBLE : View.GONE);
        } else if (b) {
            View view = getView();
            if (view != null) {

                ViewStub viewStub = view.findViewById(R.id.bottom_banner_stub);
                this.overlayView = viewStub.inflate();
                if (this.overlayView != null) {
                    this.overlayView.setVisibility(View.VISIBLE);
                    this.overlayView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            bottomBannerDismissed = true;
                            setOverlayVisible(false);
                        }
                    });
                    final View actionView = this.overlayView.findViewById(R.id.view_web);
                    actionView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            startActivity(WebActivity.createPlainIntent(mActivity, SyncService.getServiceUrl()));
                        }
                    });
                    actionView.setPadding(AppHelper.dpToPx(10.0F), 0, AppHelper.dpToPx(10.0F), 0);
                }
            }
        }
    }

    /**
     * Needs attachmentInfo to be non-null; onPostExecute checks this before calling.
     */
    protected void showDecryptError() {
        buildNoteTitleDialog(this.attachmentInfo.hash).show();
    }

    public void showErrorDialog(final @StringRes int id) {
        betterShowDialog(302, id);
    }

    public void showWebView2() {
        try {
            ViewGroup layout = (ViewGroup) mActivity.findViewById(R.id.webview_layout);
            if (layout != null) {
                View view = (View) layout.getParent();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            if (webView != null) {
                ((ViewGroup) webView.getParent()).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            LOG21.error("showWebView()::error", ex);
        }
    }

    @Override
    protected void onRefreshDone(boolean success) {
        if (success) {
            mHandler.sendEmptyMessage(101);
            updateEditSkittle();
        }
    }

    public void loadResourceInfo(final String source, final String sourceApplication, final String guid, final String lguid) {
        fitToScreenPossible = false;
        contentDirty = false;
        canEdit = false;
        upsellableMimes = false;
        lastCheckTime = 0;

        // Resources from these sources never enable fitToScreenPossible.
        boolean isEnex = ("web.clip".equalsIgnoreCase(source)) || ("mail.smtp".equalsIgnoreCase(source)) || ("mail.clip".equalsIgnoreCase(source));

        lastModifiedTime = 0;
        if (!canEditNote) {
            // When the note can't be edited, the uncached total starts from attachmentPosition
            // instead of 0.
            lastModifiedTime = attachmentPosition;
        }

        Cursor cursor = null;
        try {
            // get proper cursor
            String noteGuidStripped = EvernoteService.resolveNoteGuid(getAccount(), guid, 0);
            // A linked notebook guid switches to the linked resources table and adds it as a
            // second where argument.
            if (lguid != null) {
                String[] resourcesWhereArgs = {noteGuidStripped, lguid};
                cursor = getAccount().provider().query(ScannableUris.LinkedResources.uri,
                        RESOURCES_PROJECTION, RESOURCES_WHERE_CLAUSE_INNER, resourcesWhereArgs, null);
            } else {
                cursor = getAccount().provider().query(ScannableUris.Resources2.uri,
                        RESOURCES_PROJECTION, RESOURCES_WHERE_CLAUSE, new String[]{noteGuidStripped}, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // contentDirty ends true if the note has at least one resource row.
                    contentDirty = true;
                    // Column indexes follow RESOURCES_PROJECTION: 1 mime, 2 cached, 3 length, 4
                    // ink_signature.
                    String mime = cursor.getString(1);
                    final boolean notCached = cursor.getInt(2) == 0;
                    if (notCached) {
                        // Uncached lengths add up; for example, uncached rows of 1000 and 2500 add
                        // 3500.
                        lastModifiedTime += cursor.getInt(3);
                    }

                    if (!TextUtils.isEmpty(mime)) {
                        String signature = cursor.getString(4);
                        if (mime.startsWith("image/")) {
                            // An image without an ink signature sets canEdit and adds its length
                            // to lastCheckTime.
                            if (signature == null) {
                                canEdit = true;
                                lastCheckTime += cursor.getInt(3);
                            }

                            // Fit-to-screen needs an image that isn't from a web or mail clip,
                            // with no source application or DALTETRO.
                            if (!isEnex && (TextUtils.isEmpty(sourceApplication) || ContentClass.DALTETRO.getValue().equals(sourceApplication))) {
                                fitToScreenPossible = true;
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            // The cursor is closed on every path, including when the query or loop throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LOG21.debug("onActivityCreated()");

        // An intent kept from an earlier handleIntent takes precedence over the activity's intent.
        if (mIntent == null) {
            mIntent = mActivity.getIntent();
        }

        // Saved extras are merged into the intent before it is handled again.
        if (savedInstanceState != null) {
            Bundle bundleExtra = savedInstanceState.getBundle("bextra");
            mIntent.putExtras(bundleExtra);
        }

        handleIntent(mIntent);
    }

    private ContentClass noteSource = ContentClass.NONE;

    private int attachmentPosition;

    private boolean canEditNote;

    private boolean contentDirty;
    protected boolean fitToScreenPossible;

    protected final PageLoadState pageLoadState = new PageLoadState();

    private long lastModifiedTime;

    private static final String RESOURCES_WHERE_CLAUSE = "note_guid=?";
    private static final String RESOURCES_WHERE_CLAUSE_INNER = "note_guid=? AND linked_notebook_guid=?";
    /**
     * The order here fixes the column indexes used in loadResourceInfo.
     */
    private static final String[] RESOURCES_PROJECTION = {"guid", "mime", "cached", "length", "ink_signature"};
    protected static final TagLogger LOG21 = TagLogger.forTag(NoteViewFragment.class.getSimpleName());

    protected EvernoteWebView webView;

    protected View contentView;
    private MessageInviteInfo inviteInfo;

    protected boolean needsRefresh;

    protected Integer clickedResourceId;

    protected boolean isPendingDialog;

    private long modifiedTimestamp;

    private boolean upsellableMimes;
    protected boolean isIntentHandled;

    private boolean fullScreen;
}
