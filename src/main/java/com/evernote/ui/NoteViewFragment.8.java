package com.evernote.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.audio.AudioController;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.DialogIdHelper;
import com.evernote.ui.helper.NoteQueryHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ActivityTracker;
import com.evernote.util.FileUtils2;
import com.evernote.util.MimeTypes;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.evernote.util.UriFileUtils;
import app.note.persist.DraftEditHelper;
import logging2.TagLogger;
import alnemex.ContentClass;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Single-note viewer that loads the note into an EvernoteWebView and handles its attachments,
 * audio, gallery, editing and saved state. Its receivers and downloads are tied to the fragment
 * lifecycle below.
 */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {
    protected boolean checkBoxEnabled;
    protected boolean bottomBannerDismissed;
    protected String moveNoteGuid;
    protected String moveNotebookGuid;
    protected String moveTitle;
    protected Uri sourceUri;
    protected Uri pendingUri;
    protected DraftResource resultResource;
    protected EvernoteWebView webView;
    protected final PageLoadState pageLoadState = new PageLoadState();
    protected final JSCheckBoxBlockInterface checkBoxInterface;
    private final JSNoteDecryptor noteDecryptor;
    protected ResourceInfo attachmentInfo;
    protected boolean noteLoaded;
    protected Integer clickedResourceId;
    protected FrameLayout contentFrame;
    private View overlayView;
    private AudioController audioPlayer;
    protected volatile boolean changingNotebook;
    protected static final TagLogger LOG21 = TagLogger.forTag(NoteViewFragment.class.getSimpleName());
    public static String ACTION_BEGIN_MARKUP = "com.obnevio.scannable.action.BEGIN_MARKUP";
    protected boolean isPendingDialog;
    private String fallbackNoteGuid;
    private BroadcastReceiver screenOffReceiver;
    private MessageInviteInfo inviteInfo;
    private long modifiedTimestamp;
    private boolean upsellableMimes;
    private boolean fullScreen;
    private boolean fullScreenOnly;
    private int attachmentPosition;
    private ContentClass noteSource = ContentClass.DEFAULT;
    private String lastGuid;
    private List<String> highlightableImages;
    protected EditSkittle editSkittle;
    protected int contextMenuId;
    private final int fragmentIndex;
    protected volatile boolean animating;
    AsyncTask<Uri, Void, LoadResult> downloadTask;

    /**
     * Filled on the background thread of downloadResource and read in onPostExecute. A null result
     * or null uri means the resource could not be opened.
     */
    private class LoadResult {
        public Uri uri;
        public String title;
        public long size;
    }

    /**
     * Holds an encrypted block's text with its position, hash and checked state. decryptedContent
     * is left unset by the constructor.
     */
    class ResourceInfo {
        String hash;
        public String encryptedContent;
        public int index;
        public boolean checked;
        public String decryptedContent;

        ResourceInfo(String enc, int index, String hash, boolean checked) {
            this.encryptedContent = enc;
            this.index = index;
            this.hash = hash;
            this.checked = checked;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page view is tracked only when the note guid differs from the last resume, so
        // returning to the same note is not counted twice.
        if (!TextUtils.equals(lastGuid, getGuid2())) {
            lastGuid = getGuid2();
            if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                if (isBusiness) {
                    Tracker.trackPageView("/businessNoteView");
                } else {
                    Tracker.trackPageView("/joinedNoteView");
                }
            } else {
                Tracker.trackPageView("/noteView");
            }
        }
        try {
            // The screen-off receiver is created only once, guarded by the null check, and is
            // registered on the application context rather than the activity.
            if (mActivity.getIntent().getBooleanExtra("EXTRA_DISMISS_KEYGUARD", false) && this.screenOffReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_OFF");
                this.screenOffReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            // The broadcast can arrive after the fragment has left its activity,
                            // and mActivity must not be touched then.
                            if (!NoteViewFragment.this.isAttachedToActivity()) {
                                return;
                            }
                            String action = intent.getAction();
                            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                                NoteViewFragment.LOG21.debug("keyguard is being reactivated");
                                // Clears the same window flag that onResume adds, so the keyguard
                                // returns once the screen turns off.
                                mActivity.getWindow().clearFlags(4194304);
                            }
                        } catch (Exception e) {
                            NoteViewFragment.LOG21.error("registering ScreenOffReceiver::onReceive", e);
                        }
                    }
                };
                Evernote.getAppContext().registerReceiver(this.screenOffReceiver, filter);
                LOG21.debug("onResume keyguard is being deactivated");
                mActivity.getWindow().addFlags(4194304);
            }
        } catch (Exception e) {
            LOG21.error("registering mScreenOffReceiver", e);
        }
        // Everything after this needs an account, so without a logged-in one the rest of resume is
        // skipped.
        if (!ServiceLocator.accountManager().hasLoggedInAccount()) {
            return;
        }
        Account2 intentAccount = ServiceLocator.accountManager().getAccountFromIntent(mActivity.getIntent());
        // The intent names a different account that is not sync ready, so loading stops before any
        // note query.
        if (intentAccount != null && !intentAccount.equals(getAccount()) && !getAccount().isSyncReady()) {
            showErrorDialog(R.string.wrong_account);
            return;
        }
        // The lock check is launched before refreshUi, and the lock banner stays hidden while it
        // runs.
        if (syvoTro.lockCheckRequired) {
            LOG21.debug("lock:onResume lock check required, launched runnable");
            syvoTro.launchLockCheck();
            hideSyvoTroBanner();
        }
        refreshUi();
        // A null noteHelper means the note query has not finished. Audio resume and pending
        // dialogs wait for a later resume.
        if (noteHelper == null) {
            setProgressBarVisibility(true);
            return;
        }
        // loadNote runs only once per loaded state. noteLoaded is also written to the saved state.
        if (!noteLoaded) {
            loadNote();
        }
        audioPlayer.resume();
        // A dialog that was pending when the fragment paused is shown again here.
        if (isPendingDialog) {
            removeDialog(307);
            showDialog(307);
        }
        if (noteLoaded) {
            LOG21.debug("onResume - mbNoteLoaded is true");
        }
        // 2000 ms gives a refresh two seconds after resume.
        scheduleDelayedRefresh(2000L);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Restore reads these keys by name, so renaming a key drops that value.
        outState.putString("GUID", getGuid2());
        noteSource.writeToBundle(outState);
        outState.putBoolean("NOTE_LINKED", linked);
        if (this.sourceUri != null) {
            outState.putString("SRC_URI", this.sourceUri.toString());
        }
        // The current guid, source and linked flag are also written into the intent, so a relaunch
        // from it opens this note. Its extras are then kept under "bextra".
        if (this.mIntent != null) {
            this.mIntent.putExtra("GUID", getGuid2());
            noteSource.writeToIntent(this.mIntent);
            this.mIntent.putExtra("NOTE_LINKED", linked);
            Bundle bextra = this.mIntent.getExtras();
            if (bextra != null) {
                outState.putBundle("bextra", bextra);
            }
        }
        outState.putParcelable("SI_MESSAGE_INVITE_INFO", this.inviteInfo);
        if (this.pendingUri != null) {
            outState.putString("RESULT_URI", this.pendingUri.toString());
        }
        if (this.permissions != null) {
            outState.putBundle("SI_PERMISSIONS", Permissions.toBundle(this.permissions));
        }
        outState.putParcelable("RESULT_RES", this.resultResource);
        outState.putBoolean("FULL_SCREEN", this.fullScreen);
        outState.putBoolean("SI_FULL_SCREEN_ONLY", this.fullScreenOnly);
        outState.putBoolean("SI_NOTE_LOADED", this.noteLoaded);
        outState.putBoolean("SI_UPSELLABLE_MIMES", this.upsellableMimes);
        outState.putLong("MODIFIED_TIMESTAMP", this.modifiedTimestamp);
        outState.putBoolean("SI_BOTTOM_BANNER_DISMISSED", this.bottomBannerDismissed);
        // The move fields are stored only while a move is in progress, and the conflict fields
        // only when shareKey is set.
        if (this.moveNoteGuid != null) {
            outState.putString("MOVE_NOTE_GUID", this.moveNoteGuid);
            outState.putString("MOVE_NOTEBOOK_GUID", this.moveNotebookGuid);
            outState.putString("MOVE_TITLE", this.moveTitle);
        }
        if (shareKey != null) {
            outState.putString("CONFLICT_GUID", shareKey);
            outState.putLong("CONFLICT_DATE", updatedTimestamp);
        }
        syvoTro.saveState(outState);
        this.pageLoadState.saveState(outState);
        outState.putInt("SI_DISPLAYED_DIALOG", this.lastRoleCode);
        // super is called last, after all of this fragment's keys are written.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSharedPreferenceChangedEvent(SharedPreferences oldPrefs, String key) {
        // Only the two sync status keys trigger a remote update check; other preference changes
        // are ignored.
        if ("SYNC_STATUSE".equals(key) || "SYNC_STATUS_FLAGS".equals(key)) {
            checkForRemoteUpdate();
        }
    }

    @Override
    protected boolean shouldListenSharedPreferencesChange() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ACTION_BEGIN_MARKUP);
        // Registered in every onStart and unregistered in onStop, so the two calls must stay
        // paired.
        mActivity.registerReceiver(this.markupReceiver, filter);
        checkForRemoteUpdate();
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.unregisterReceiver(this.markupReceiver);
        this.audioPlayer.pause();
        if (headerView != null) {
            headerView.dismissMenu();
        }
    }

    BroadcastReceiver markupReceiver;

    /**
     * Appends an edited resource to the note. A missing mime type is derived from the resource uri
     * first.
     */
    protected void appendMarkedUpResource(DraftResource draftResource) {
        LOG21.debug("Appending marked up resource.");
        try {
            DraftEditHelper editHelper = new DraftEditHelper(getGuid2(), linkedNotebookGuid, linked, getAccount().getAccountInfo());
            if (TextUtils.isEmpty(draftResource.mimeType)) {
                draftResource.mimeType = MimeTypes.getMimeType(draftResource.getUri(), mActivity);
            }
            editHelper.appendResource2(mActivity, draftResource, -1L, false);
        } catch (Exception e) {
            LOG21.error("appendResource()::Unable to save markup", e);
            // The error dialog and toast are posted through mHandler. mActivity is checked again
            // because the fragment may have detached before the runnable runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoteViewFragment.this.removeDialog(309);
                    if (mActivity != null) {
                        ToastUtils.show(R.string.error_appending_image, 1);
                    }
                }
            });
        }
    }

    public void openGallery(String startingImage, Integer resourceClickedPosition) {
        // Deleted notes get a toast instead of the gallery.
        if (isDeletedNote()) {
            ToastUtils.show(R.string.only_images_in_context, 1);
            return;
        }
        Intent intent = new Intent(mActivity, GalleryActivity.class);
        if (this.linkedNotebookGuid != null) {
            intent.putExtra("LINKED_NB", this.linkedNotebookGuid);
        }
        intent.putExtra("GUID", getGuid2());
        intent.putExtra("EXTRA_NOTE_TITLE", mScreenTitle);
        if (!TextUtils.isEmpty(startingImage)) {
            // A start uri that fails to parse is only logged, and the gallery then opens at its
            // default image.
            try {
                intent.putExtra("EXTRA_START_URI", Uri.parse(startingImage));
            } catch (Exception e) {
                LOG21.error("Exception while parsing image Uri", e);
            }
        }
        // An explicit position wins over the last clicked resource. When both are null, no
        // position extra is sent.
        Integer clickedResourceId = resourceClickedPosition != null ? resourceClickedPosition : this.clickedResourceId;
        if (clickedResourceId != null) {
            intent.putExtra("EXTRA_IMAGE_POSITION", clickedResourceId.intValue());
        }
        Tracker.trackEvent("note", "gallery", "", 0L);
        startActivity(intent);
    }

    public boolean handleMenuItem(int id) {
        return DialogIdHelper.handleMenuItem(id, this);
    }

    protected void cancelDownloads() {
        // A null or empty image list returns early without creating a session.
        int count = this.highlightableImages != null ? this.highlightableImages.size() : 0;
        if (count <= 0) {
            return;
        }
        try {
            BaseSession session = EvernoteService.getSession2(Evernote.getAppContext(), getAccount().getAccountInfo());
            if (session != null) {
                String prefix = session.getPrefixUrl();
                if (prefix != null) {
                    int i2 = 0;
                    while (i2 < count) {
                        // Each download is keyed by prefix + "res/" + entry; for example, prefix
                        // "P/" and entry "abc" give "P/res/abc". A null session or prefix cancels
                        // nothing.
                        String url = prefix + "res/" + this.highlightableImages.get(i2);
                        getAccount().getResourceDownloader().cancelDownload(Uri.parse(url));
                        i2++;
                    }
                }
            }
        } catch (Exception e) {
            LOG21.error("NoteViewFragment:canceldownloads", e);
        }
    }

    public void openEditorForNote() {
        try {
            // Request code 102. Any failure to build or start the intent becomes a short toast.
            handleFragmentAction(AppHelper.buildTaskifyIntent(getAccount(), noteHelper, 0, linkedNotebookGuid), 102);
        } catch (Exception e) {
            ToastUtils.show(R.string.error_connecting_to_item, 0);
        }
    }

    protected void clearOverlayAnimation() {
        if (contentView.getAnimation() != null) {
            // The clear is posted to the view's queue rather than run immediately, and only when
            // an animation is set.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    NoteViewFragment.this.contentView.clearAnimation();
                }
            });
        }
    }

    protected void updateEditSkittle() {
        // Nothing changes until the note is loaded. The skittle hides for deleted notes or when
        // checkBoxEnabled is false.
        if (editSkittle != null && noteLoaded) {
            if (checkBoxEnabled && !isDeletedNote()) {
                editSkittle.setEditingState(permissions.noUpdateContent);
            } else {
                editSkittle.hideAllViews();
            }
        }
    }

    protected void downloadResource(Uri fuzzyResourceUri, final String action) {
        // Dialog 301 is shown before the background lookup and removed in onPostExecute once the
        // fragment is still attached and visible.
        this.downloadTask = new AsyncTask<Uri, Void, LoadResult>() {
            @Override
            protected void onPreExecute() {
                NoteViewFragment.this.showDialog(301);
                super.onPreExecute();
            }

            @Override
            protected LoadResult doInBackground(Uri... fuzzyUriArray) {
                LoadResult result = null;
                ParcelFileDescriptor fileDescriptor = null;
                try {
                    try {
                        // Every "/data" in the uri string is removed before the hash lookup;
                        // "a/data/b" becomes "a/b".
                        Uri fuzzyUri = Uri.parse(fuzzyUriArray[0].toString().replace("/data", ""));
                        Uri resUri = ScannableUris.ResourceUris.getNoteResourceUri(NoteViewFragment.this.getAccount().getUserId(), NoteViewFragment.this.linked, NoteViewFragment.this.getGuid2(), NoteQueryHelper.getResourceHash(NoteViewFragment.this.getAccount(), fuzzyUri));
                        // The descriptor is opened only to confirm the resource is readable and is
                        // closed straight after; title and size come from separate queries.
                        fileDescriptor = NoteViewFragment.this.mActivity.getContentResolver().openFileDescriptor(resUri, "r");
                        if (fileDescriptor != null) {
                            result = new LoadResult();
                            result.title = NoteQueryHelper.getResourceFileName(NoteViewFragment.this.mActivity.getAccount(), resUri);
                            result.uri = resUri;
                            result.size = FileUtils2.getFileSize(NoteViewFragment.this.mActivity.getApplicationContext(), resUri);
                        }
                        if (fileDescriptor != null) {
                            try {
                                fileDescriptor.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e2) {
                        NoteViewFragment.LOG21.error("Error downloading::" + fuzzyUriArray[0] + e2.toString(), e2);
                        if (fileDescriptor != null) {
                            try {
                                fileDescriptor.close();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                    return result;
                } catch (Throwable th) {
                    if (fileDescriptor != null) {
                        try {
                            fileDescriptor.close();
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                    }
                    throw th;
                }
            }

            @Override
            protected void onPostExecute(final LoadResult result) {
                // Results arriving after detach, or with mVisibleState below 2, are dropped.
                if (!isAttachedToActivity() || mVisibleState < 2) {
                    return;
                }
                NoteViewFragment.this.removeDialog(301);
                if (result == null || result.uri == null) {
                    NoteViewFragment.this.showErrorDialog(AppHelper.isPreviewMode(mActivity) ? R.string.resource_missing_in_preview : R.string.error_opening_attachment_short);
                    return;
                }
                final String title = result.title;
                try {
                    final String mime = MimeTypes.getMimeType(result.uri, mActivity.getApplicationContext());
                    // filePath receives the mime type, not a path.
                    NoteViewFragment.this.filePath = mime;
                    NoteViewFragment.LOG21.info("downloadRes/onPostExecute - overloading uri: " + result.uri + ", mime: " + mime + ", action: " + action);
                    if (mime.startsWith("audio/")) {
                        // playAudio is called only when no action was given. If it returns false
                        // with no action, the attachment is opened instead.
                        boolean playing = action == null && NoteViewFragment.this.playAudio(result.uri);
                        if (playing) {
                            return;
                        }
                        if (action != null) {
                            CharSequence[] views = new CharSequence[2];
                            views[0] = NoteViewFragment.this.mActivity.getResources().getString(R.string.play);
                            views[1] = NoteViewFragment.this.mActivity.getResources().getString(R.string.export);
                            String dialogTitle = result.title;
                            // With a known size the title becomes the name followed by the
                            // formatted size in parentheses. A size of 0 or less keeps the plain
                            // name.
                            if (result.size > 0) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(result.title);
                                sb.append(" (");
                                sb.append(AppHelper.formatFileSize(result.size));
                                sb.append(")");
                                dialogTitle = sb.toString();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(NoteViewFragment.this.mActivity);
                            builder.setTitle(dialogTitle);
                            builder.setItems(views, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    if (position == 0) {
                                        // Play falls back to opening the attachment when playback
                                        // fails.
                                        if (!NoteViewFragment.this.playAudio(result.uri)) {
                                            NoteViewFragment.this.openAttachment(result.uri, mime, title);
                                        }
                                    } else if (position == 1) {
                                        NoteViewFragment.this.exportResource(NoteViewFragment.this.getAccount(), result.uri.toString(), NoteViewFragment.this.getGuid2(), linked);
                                    }
                                }
                            });
                            builder.create().show();
                        } else {
                            NoteViewFragment.this.openAttachment(result.uri, mime, title);
                        }
                    } else {
                        NoteViewFragment.this.openAttachment(result.uri, mime, title);
                    }
                } catch (Exception e) {
                    // Any failure while resolving the mime type or opening the resource shows
                    // dialog 311.
                    NoteViewFragment.this.betterShowDialog(311);
                    NoteViewFragment.LOG21.warn("downloadRes/onPostExecute - failed to open note resource: ", e);
                }
            }
        }.execute(new Uri[]{fuzzyResourceUri});
    }

    protected void updateNoteHeader() {
        this.headerView.setNoteInfo(getAccount(), this.fallbackNoteGuid, previousGuid, linkedGuid, linked);
        // The header text is greyed when permissions are missing or the notebook cannot be
        // changed.
        if (this.permissions == null || this.permissions.noSetNotebook) {
            this.headerTextView.setTextColor(Color.parseColor("#8C8C8C"));
        }
        this.headerView.refresh();
    }

    protected void editAttachment(Uri resourceUri, String fileName, String mimeType) {
        try {
            Tracker.trackEvent("internal_android_click", "NoteViewFragment", "editAttachment", 0L);
            // sourceUri and pendingUri are both saved in state, so they survive recreation while
            // the editor is open.
            this.sourceUri = resourceUri;
            this.pendingUri = AppHelper.getTempFileUri(fileName, mimeType, true);
            UriFileUtils.copyToFile(mActivity, getGuid2(), resourceUri, new File(this.pendingUri.getPath()));
            // The temp copy's modification time is recorded before the editor starts.
            this.modifiedTimestamp = FileUtils2.getLastModified(this.pendingUri);
            Intent editIntent = new Intent("android.intent.action.EDIT").setDataAndType(this.pendingUri, mimeType);
            editIntent.putExtra("is_evernote_premium", ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PDF_ANNOTATION, getAccount()));
            // Storage migration is paused only when an editor exists. Otherwise a toast explains
            // that the attachment cannot be edited.
            if (ActivityTracker.queryIntentActivities(editIntent).size() > 0) {
                StorageMigrationJob.pauseService2();
                startActivityForResult(editIntent, 105);
            } else {
                Tracker.trackEvent("internal_android_show", "NoteViewFragment", "NoEditAttachmentFound", 0L);
                ToastUtils.show(R.string.error_attachment_can_not_edit, 1);
            }
        } catch (Exception e) {
            ToastUtils.show(R.string.error_attachment_can_not_edit, 1);
        }
    }

    public void editNoteInComposer() {
        // Works only with checkboxes enabled, a loaded helper and content-update permission. A
        // content-class app gets the first chance to handle the edit.
        if (checkBoxEnabled && noteHelper != null && !permissions.noUpdateContent) {
            if (launchContentClassApp(true, false)) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("NOTE_TYPE", 4);
            intent.putExtra("ACTION_CAUSE", 1);
            // Row 0 of noteHelper is the note being shown.
            intent.putExtra("CONTENT_CLASS", noteHelper.getContentClass(0));
            intent.putExtra("note_guid", noteHelper.getGuid(0));
            if (linked) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
            }
            intent.putExtra("note_lock", syvoTro.lockCheckRequired);
            intent.putExtra("force_edit", true);
            intent.setClass(mActivity, NewNoteActivity.class);
            handleFragmentAction(intent, 100);
        }
    }

    protected void viewAttachment(Uri uri, String mimeType) throws Exception {
        Intent intent = new Intent();
        intent.setFlags(1);
        intent.putExtra("is_evernote_premium", ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PDF_ANNOTATION, getAccount()));
        intent.setAction("android.intent.action.VIEW");
        if (MimeTypes.needsLocalCopy(mimeType)) {
            // Viewers for this type get a local copy of the resource
            Uri tempUri = AppHelper.getTempFileUri(null, mimeType, true);
            UriFileUtils.copyToFile(mActivity, getGuid2(), uri, new File(tempUri.getPath()));
            uri = tempUri;
        } else {
            EvernoteProvider.whitelistUri(uri);
        }
        intent.setDataAndType(uri, mimeType);
        // Dialog 311 is shown when no activity can view this uri and type.
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            betterShowDialog(311);
        } else {
            handleFragmentAction(intent);
        }
    }

    @Override
    protected int getDiscardDialogId() {
        return 325;
    }

    @Override
    protected int getOverQuotaDialogId() {
        return 322;
    }

    @Override
    public int getDialogId() {
        return 300;
    }

    @Override
    protected void refreshToolbar() {
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    @Override
    protected String getTrackingSource() {
        return "NoteViewFragment";
    }

    @Override
    protected String getFragmentName() {
        return "NoteViewFragment";
    }

    @Override
    public String getGAName() {
        return "NoteViewFragment";
    }
}
