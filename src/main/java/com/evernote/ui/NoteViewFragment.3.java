package com.evernote.ui;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.audio.AudioController;
import com.evernote.audio.AudioPlayerUI;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteRestrictionUtils;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.NoteFileCache;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ScreenUtil;
import com.evernote.util.DiagnosticUtils;
import com.evernote.util.MimeTypes;
import app.account.AnimationUtils2;
import alnemex.ContentClass;
import flags.PermissionFlags;
import logging2.TagLogger;
import app.notes.nav.CeNavigation;
import account3.NotebookRestrictions;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    protected static final TagLogger LOG21 = TagLogger.forTag(NoteViewFragment.class.getSimpleName());

    protected volatile boolean animating;

    private ViewGroup mainContainer;

    protected volatile boolean animationPending;

    private Animation fadeAnimation;

    protected ImageView iconView;

    protected TextView titleView;

    protected View contentView;

    protected ViewGroup buttonRow;

    protected ViewGroup bizCardContainer;

    private MessageInviteInfo inviteInfo;

    private AudioController audioPlayer;

    private BroadcastReceiver screenOffReceiver;

    protected ViewGroup contentContainer;

    protected EditSkittle editSkittle;

    protected SlideOutLayout slideLayout;

    private com.evernote.ui.skittles.SkittleSwipeTracker scrollHelper;

    protected boolean dirty;

    protected float displayDensity;

    protected boolean bottomBannerDismissed;

    protected String moveNoteGuid;

    private View overlayView;

    protected String moveNotebookGuid;
    protected String moveTitle;

    protected Uri sourceUri;
    protected Uri pendingUri;

    private boolean upsellableMimes;

    protected DraftResource resultResource;

    private long modifiedTimestamp;

    private int attachmentPosition;

    protected EvernoteWebView webView;

    private ContentClass noteSource = ContentClass.NONE;

    protected final PageLoadState pageLoadState = new PageLoadState();

    protected JSKeywordSearchInfo keywordSearchInfo;

    // guards so that users do not repeatedly trigger change-notebook intent
    protected volatile boolean changingNotebook;

    protected final com.evernote.ui.note.ReadOnlyBanner keywordHighlighter;

    private boolean fullScreen;

    private boolean fullScreenOnly;

    protected boolean noteLoaded;

    protected boolean checkBoxEnabled;

    protected String clickedImageUrl;

    private boolean noteIsLinked;

    protected FrameLayout contentFrame;

    AsyncTask<Void, Void, String> highlightTask;

    @Override
    protected void openNotebookPicker() {
        // This guard stops repeated taps from starting several lookups and pickers. In this method
        // it is cleared only when the fragment has exited or the lookup throws.
        if (changingNotebook) {
            return;
        }

        changingNotebook = true;

        Tracker.trackEvent("note", "note_action", "change_notebook", 0L);

        new Thread() {
            @Override
            public void run() {
                Cursor c = null;
                try {
                    String guid;
                    // The query below uses the guid returned by findUpdatedGuid rather than
                    // getGuid2() directly. That same value is stored as moveNoteGuid.
                    guid = EvernoteService.findUpdatedGuid(getAccount(), getGuid2(), 0);

                    // restrictions are only looked up for linked notebooks
                    NotebookRestrictions rests = null;

                    // Both queries put the notebook guid in column 0 and the title in column 1, so
                    // the reads below work for either branch.
                    if (linked) {
                        c = getAccount().getTagProvider().query(
                                EvernoteContract.LinkedNotes.CONTENT_URI,
                                new String[]{"linked_notebook_guid", "title"},
                                "guid=?",
                                new String[]{guid},
                                null);
                    } else {
                        c = getAccount().getTagProvider().query(
                                EvernoteContract.Notes.CONTENT_URI,
                                new String[]{"notebook_guid", "title"},
                                "guid=?",
                                new String[]{guid},
                                null);
                    }

                    // An empty cursor opens no picker, and the move fields keep their earlier
                    // values.
                    if (c != null && c.moveToFirst()) {

                        final String notebookGuid = c.getString(0);
                        final String title = c.getString(1);
                        moveNoteGuid = guid;
                        moveNotebookGuid = notebookGuid;
                        moveTitle = title;

                        // Restrictions are fetched only for linked notebooks. For other notebooks
                        // no restrictions extra is sent.
                        if (linked) {
                            rests = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(getAccount(), moveNotebookGuid).c();
                        }
                        final NotebookRestrictions selectedRestrictions = rests;

                        // Starting the picker has to happen on the handler's thread, not on this
                        // worker thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // No picker will open after exit, so the guard is released here to
                                // keep it from staying set.
                                if (mbIsExited) {
                                    changingNotebook = false;
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setClass(mActivity, NotebookPickerActivity.class);
                                intent.putExtra("EXTRA_NOTES_MOVE_COUNT", 1);
                                if (selectedRestrictions != null) {
                                    intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS",
                                                    NoteRestrictionUtils.toFlags(selectedRestrictions));
                                }
                                intent.putExtra("EXTRA_SELECTED_NB_GUID",
                                                moveNotebookGuid);
                                handleFragmentAction(intent, 3);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Clearing the guard on failure lets a later tap try again.
                    changingNotebook = false;
                } finally {
                    // The cursor is closed on every path, including after an exception.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }.start();
    }

    protected void refreshHighlight() {
        highlightText2();
        highlightImages2();
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollHelper = new com.evernote.ui.skittles.SkittleSwipeTracker();

        contentContainer = (ViewGroup) inflater.inflate(R.layout.note_view_fragment, container, false);
        setToolbar((Toolbar) contentContainer.findViewById(com.evernote.android.multishotcamera.R.id.toolbar));
        AudioPlayerUI audioPlayerUI = contentContainer.findViewById(R.id.audio_view_player_container);
        //Create new audio controller to handle the audio view controls.
        audioPlayer = new AudioController(audioPlayerUI, false);
        bannerContainer = contentContainer.findViewById(R.id.banner_container);

        buttonRow = contentContainer.findViewById(R.id.special_button_row);
        bizCardContainer = buttonRow.findViewById(R.id.bizcard_button);
        iconView = buttonRow.findViewById(R.id.special_icon);
        titleView = buttonRow.findViewById(R.id.special_title);
        contentView = buttonRow.findViewById(R.id.special_content);

        keywordHighlighter.setTextView(contentContainer.findViewById(R.id.jsearch_keywords));

        displayDensity = AppHelper.getDisplayMetrics().density;

        contentFrame = contentContainer.findViewById(R.id.content_frame);

        topContainer = (LinearLayout) inflater.inflate(R.layout.note_view_header, container, false);
        if (ScreenUtil.isTablet2()) {
            topContainer.setGravity(Gravity.LEFT);
        }

        ensureButtonRow();

        initNoteHeaderView();
        presenceLayout = createPresenceLayout(318);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        presenceLayout.setLayoutParams(lp);
        topContainer.addView(presenceLayout);
        contentFrame.addView(headerView);

        bindReloadButton();

        boolean readFullScreenFromIntent = true;

        // An empty bundle counts as no saved state, so it gets fresh default Permissions.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            setGuid3(savedInstanceState.getString("GUID"));
            noteSource = ContentClass.fromBundle(savedInstanceState);
            linked = savedInstanceState.getBoolean("NOTE_LINKED");

            String srcUriString = savedInstanceState.getString("SRC_URI");
            String resUriString = savedInstanceState.getString("RESULT_URI");
            sourceUri = srcUriString != null ? Uri.parse(srcUriString) : null;
            pendingUri = resUriString != null ? Uri.parse(resUriString) : null;
            resultResource = savedInstanceState.getParcelable("RESULT_RES");
            // The default of -1 marks a timestamp that was never saved.
            modifiedTimestamp = savedInstanceState.getLong("MODIFIED_TIMESTAMP", -1);

            noteLoaded = savedInstanceState.getBoolean("SI_NOTE_LOADED", false);
            upsellableMimes = savedInstanceState.getBoolean("SI_UPSELLABLE_MIMES", false);
            bottomBannerDismissed = savedInstanceState.getBoolean("SI_BOTTOM_BANNER_DISMISSED", false);

            moveNoteGuid = savedInstanceState.getString("MOVE_NOTE_GUID");
            // The notebook guid and title are restored only together with a saved move guid.
            if (moveNoteGuid != null) {
                moveNotebookGuid = savedInstanceState.getString("MOVE_NOTEBOOK_GUID");
                moveTitle = savedInstanceState.getString("MOVE_TITLE");
            }
            shareKey = savedInstanceState.getString("CONFLICT_GUID");
            // A conflict date is read only when a conflict guid was saved.
            if (shareKey != null) {
                updatedTimestamp = savedInstanceState.getLong("CONFLICT_DATE");
            }

            // Full-screen flags from saved state take priority over the intent, but only when the
            // FULL_SCREEN key was saved.
            if (savedInstanceState.containsKey("FULL_SCREEN")) {
                fullScreen = savedInstanceState.getBoolean("FULL_SCREEN", false);
                fullScreenOnly = savedInstanceState.getBoolean("SI_FULL_SCREEN_ONLY", false);
                readFullScreenFromIntent = false;
            }

            syvoTro.restoreState(savedInstanceState);

            pageLoadState.restoreState(savedInstanceState);

            inviteInfo = savedInstanceState.getParcelable("SI_MESSAGE_INVITE_INFO");

            Bundle permsBundle = savedInstanceState.getBundle("SI_PERMISSIONS");
            setPermissions2(Permissions.fromBundle(permsBundle));

        } else {
            setPermissions2(new Permissions());
        }

        Intent intent = mActivity.getIntent();
        LOG21.debug(DiagnosticUtils.describeIntent(intent));
        if (readFullScreenFromIntent) {
            fullScreenOnly = intent.getBooleanExtra("FULL_SCREEN_ONLY", false);
            // When the intent has no FULL_SCREEN extra, it falls back to FULL_SCREEN_ONLY. So
            // FULL_SCREEN_ONLY=true alone also turns on full screen.
            fullScreen = intent.getBooleanExtra("FULL_SCREEN", fullScreenOnly);
        }

        editSkittle = (EditSkittle) inflater.inflate(R.layout.edit_skittle, contentContainer, false);
        contentContainer.addView(editSkittle);
        editSkittle.setEditClickListener(new Runnable() {

            @Override
            public void run() {
                Tracker.trackEvent("edit skittle", "NoteViewFragment", "edit", 0L);

                if (businessNote) {
                    Tracker.trackEvent("internal_android_show", "/editBusinessNote", "", 0L);
                }
                editNoteInComposer();
            }
        });

        slideLayout = (SlideOutLayout) contentContainer.findViewById(R.id.note_slide_drawer);
        slideLayout.setSlideOutDirection(SlideOutLayout.SlideDirection.UP);
        slideLayout.setImmediateRestState(true, 0, true);

        slideLayout.setSlideListener(new SlideOutLayout.SlideListener() {

            @Override
            public void onSlide(boolean isOpen) {
                if (mbIsExited) {
                    return;
                }

                // On open, the frame takes on the web view's scroll position, or 0 if there is no
                // web view. The drawer is then snapped back to rest state 0.
                if (isOpen) {
                    contentFrame.setScrollY(webView == null ? 0 : webView.getScrollY());
                    if (slideLayout.getState() != 0) {
                        slideLayout.setImmediateRestState(true, 0, true);
                    }
                }
            }
        });

        return contentContainer;
    }

    protected void highlightText2() {
        highlightTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                LOG21.info("highlightText()::doInBackground");
                return keywordSearchInfo.getHighlightableKeywords();
            }

            @Override
            protected void onPostExecute(String result) {
                // The fragment may have detached while the keywords were computed in the
                // background. In that case the web view is not touched.
                if (!isAttachedToActivity()) {
                    return;
                }
                LOG21.info("highlightText()::onPostExecute" + result);
                // String.valueOf turns a null result into the text "null", and that text is what
                // gets passed to highlight.
                webView.loadUrl("javascript:highlight(" + toJsStringLiteral(String.valueOf(result)) + ");");
            }
        };
        highlightTask.execute();
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    @Override
    protected void initDataFromHelper2(@NonNull NoteListCursor mCurrentHelper) {
        documentHelper = mCurrentHelper.getNoteStatus(0);

        // For a note that is not linked, the linked fields are cleared so values from an earlier
        // note do not carry over.
        if (linked) {
            linkedNotebookGuid = mCurrentHelper.getGuid(0);
            sharingHelper = NoteRestrictionUtils.toRestrictions(mCurrentHelper.getNoteLevel(0));
            businessNote = getAccount().getNotebookProvider().isBusinessNotebook(linkedNotebookGuid);
        } else {
            businessNote = false;
            linkedNotebookGuid = null;
            sharingHelper = null;
        }

        // A public shared note is always fully restricted, whatever its note status or sharing
        // level.
        if (isPublicSharedNote()) {
            setPermissions2(PermissionsHelper.buildFullyRestricted());
        } else {
            setPermissions2(PermissionsHelper.buildPermissions(documentHelper, sharingHelper, linked));
        }
    }

    @Override
    protected boolean handleSyvoTroMessage(Message msg) {
        switch (msg.what) {

            case 102: { // load note
                LOG21.info("MSG_LOAD_NOTE");
                if (noteHelper == null) {
                    LOG21.debug("mCurrentHelper is null, so do nothing");
                    return true;
                }

                keywordHighlighter.hide();
                audioPlayer.stop2();
                syncCheckBoxState();
                setGuid3(noteHelper.getNoteGuid(0));
                noteSource = noteHelper.getContentClass(0);
                // With this navigation on a non-tablet, an editable note is handed to
                // NewNoteActivity. This activity then finishes without showing the note.
                if (CeNavigation.isCeEnabled() && !ScreenUtil.isTablet2() && canEditNote()) {
                    Intent intent = new Intent(mIntent);
                    intent.putExtra("CONTENT_CLASS", "");
                    intent.setClass(mActivity, NewNoteActivity.class);
                    startActivity(intent);
                    finishActivity();
                    return true;
                }
                setTitleField(noteHelper.getTitle(0), noteHelper.getTitleFlag(0));
                // Note info is loaded off the main thread. The UI updates that depend on it are
                // posted back through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadNoteInfo(noteHelper.getGuid(0));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mbIsExited) {
                                    return;
                                }

                                setScreenTitle("");
                                updateNoteHeader();
                                resetSelection();
                                refreshReminderUI();
                            }
                        });

                        headerView.refreshHeader();

                        if (noteHelper.hasResourceOfMimeType(0, MimeTypes.getDocumentMimeTypes())) {
                            // A lastRoleCode other than -1 means another dialog is already
                            // showing, so the upsell is skipped.
                            if (lastRoleCode != -1) {
                                LOG21.debug("internalHandleMessage - skipping call to showSearchUpsellDialog because another dialog is on screen");
                            } else {
                                UpsellDialogActivity.showSearchUpsellDialog(mActivity, getAccount(),
                                        ((EvernoteFragmentActivity) mActivity).mShowDialogCallOrigin);
                            }
                        }
                    }
                }).start();

                noteIsLinked = noteHelper.isLinked(0);
                attachmentPosition = noteHelper.getTaskDueDate(0);

                int bitFlags = noteHelper.getNoteAttributes(0);
                // When this flag is set, dialog 312 is shown instead of the note, and loadNote is
                // never reached.
                if (PermissionFlags.hasBit1(bitFlags)) {
                    betterShowDialog(312);
                    return true;
                }
                // These checks run in priority order, and at most one banner or dialog is shown. A
                // known conflict comes first.
                if (!TextUtils.isEmpty(shareKey)) {
                    showUpsellBanner();
                } else if (PermissionFlags.hasBit4(bitFlags) && !hasSharedRole()) {
                    EvernoteBanner.show(mActivity, this, bannerContainer);
                } else if (PermissionFlags.hasBit8(bitFlags) && !hasSharedRole()) {
                    showQuotaOrBanner(getAccount().getAccountInfo());
                } else if (PermissionFlags.hasBit16(bitFlags)) {
                    showPrimaryDialog();
                } else {
                    clearBannerContainer();
                }
                loadNote();
                return true;
            }

            case 107: { // fetch from network if needed
                LOG21.debug("MSG_FETCH_FROM_NETWORK_IF_NEEDED");
                // Duplicate queued fetch requests are dropped so only one worker runs.
                mHandler.removeMessages(107);
                setProgressBarVisibility(true);
                new Thread() {
                    @Override
                    public void run() {

                        // first, make sure the note is up to date
                        Boolean futureRefreshScheduled = (Boolean) ensureNoteUpToDate(getAccount(), getGuid2(), mIntent, new Runnable() {

                            @Override
                            public void run() {
                                if (!isAttachedToActivity()) {
                                    return;
                                }
                                showErrorDialog(R.string.public_shared_receipt_failed);
                            }
                        }).second;

                        // When a later refresh is already scheduled, this pass stops and does not
                        // send message 101.
                        if (futureRefreshScheduled) {
                            return;
                        }

                        // second, determine if the note exists locally; if no, fetch the note.
                        boolean hasNote = getAccount().getSearchHelper().findNoteRowId(getGuid2()) >= 0;
                        if (!hasNote) {
                            try {
                                NoteFileCache fileCache = getAccount().getNoteProvider();
                                fileCache.downloadNote(mActivity, getGuid2(), linked ? linkedNotebookGuid : null, linked);
                                SyncService.requestSync(Evernote.getAppContext(), null, "note {" + getGuid2() + "} not synced, " + this.getClass().getName());
                            } catch (Exception e) {
                                // we tried and that's all we can do
                                LOG21.error("Couldn't fetch note " + getGuid2(), e);
                            }
                        }

                        // third, refresh the note helper regardless of any exceptions.
                        mHandler.sendEmptyMessage(101);
                    }
                }.start();
                return true;
            }

            case 101: { // refresh note helper
                LOG21.debug("MSG_WRK_REFRESH_NOTE_HELPER");
                // Duplicate queued refresh requests are collapsed into this one.
                mHandler.removeMessages(101);
                setProgressBarVisibility(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Without a guid there is nothing to query, so the refresh is abandoned.
                        if (TextUtils.isEmpty(getGuid2())) {
                            LOG21.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty");
                            return;
                        }

                        NoteListCursor newHelper = createNotesHelper2();

                        if (newHelper == null) {
                            return;
                        }

                        // The conflict guid is reset before the lookup. If the lookup fails, no
                        // conflict from an earlier run is left behind.
                        shareKey = null;
                        try {

                            shareKey = getAccount().getSearchHelper().findConflictGuid(getGuid2(), linked);
                            if (shareKey != null) {
                                updatedTimestamp = getAccount().getSearchHelper().getConflictDate(shareKey, linked);
                            }

                        } catch (Throwable e) {
                            LOG21.error(e);
                        }

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (mbIsExited) {
                                    return;
                                }

                                Intent intent = new Intent(mIntent);
                                if (permissions != null) {
                                    intent.putExtra("PERMISSIONS", Permissions.toBundle(permissions));
                                }
                                headerView.bindNote(newHelper, intent, null);

                                // The old helper is closed only after noteHelper points at the new
                                // one, and under helperLock. This way a reader holding the lock
                                // never gets a closed cursor.
                                NoteListCursor helper = noteHelper;
                                synchronized (helperLock) {
                                    noteHelper = newHelper;
                                    keywordHighlighter.setStatus(noteHelper.getContentClass(0));
                                    mActivity.invalidateOptionsMenu();

                                    if (helper != null) {
                                        helper.close();
                                    }

                                    // If no content-class app took over the note, the note is
                                    // loaded here through message 102.
                                    if (!launchContentClassApp(true, true)) {
                                        mHandler.sendEmptyMessage(102);
                                    }
                                }
                            }
                        });
                    }
                }).start();
                return true;
            }

            default:
                return super.handleSyvoTroMessage(msg);
        }
    }

    void updateOverlay(boolean showBottomBar) {
        // Any running fade is cancelled first so it cannot change visibility after this call.
        if (fadeAnimation != null) {
            AnimationUtils2.cancelAnimation(fadeAnimation);
            fadeAnimation = null;
        }
        mainContainer = contentContainer.findViewById(R.id.main_container);
        TextView hiddenView = contentContainer.findViewById(R.id.find);
        // This only hides the views. Passing false leaves them as they are and does not make them
        // visible again.
        if (showBottomBar) {
            mainContainer.setVisibility(View.INVISIBLE);
            hiddenView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected synchronized void refreshNoteAsync(boolean withError) {
        // A partial refresh needs content that is already loaded. Before that happens, an error
        // shows the lock banner, and a success is handled as a remote update.
        if (!pageLoadState.hasLoadedContent()) {
            if (withError) {
                showLockBannerText();
            } else {
                onNoteRemoteUpdated();
            }
        } else {
            super.refreshNoteAsync(withError);
        }
    }

    protected boolean isSearchBarVisible() {
        // With no overlay view, the search bar counts as hidden.
        return overlayView != null && overlayView.getVisibility() == View.VISIBLE;
    }
}
