package com.evernote.ui;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.android.state.State;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialCards;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.ComposerHelper;
import com.evernote.note.composer.ComposerTitleHelper;
import com.evernote.note.composer.NoteChangeTracker;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.EvernoteJavascriptInterface;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.SystemServices;
import com.evernote.util.ToastUtils;
import app.note.persist.MetaInfo;
import app.note.persist.NoteDraft;
import app.note.persist.NoteEditor;
import logging2.TagLogger;
import notesource.NoteSource;
import alnemex.ContentClass;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import account3.Note;
import account3.ServiceLevel;

/**
 * <p>This class is responsible for managing the single note screen. The fragment uses a RichTextComposer
 * component to display the note content. A WebView is used to pass limited information between
 * Java and JS layers, like editing a rich text block.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements ViewTreeObserver.OnGlobalLayoutListener, Tutorial.TutorialHost, RichTextComposer.CompletionCallback, FormattingToolbarManager.ToolbarHost {


    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    private Intent pendingIntent2;

    /**
     * <p>Composer class responsible for managing rich text content.
     */
    public TextComposer composer;

    /**
     * <p>Attachment the user last acted on in the composer.
     */
    public Attachment attachment;

    /**
     * <p>Rich view group the last composer dialog action refers to.
     */
    protected Views.RichViewGroup composerView;

    protected StretchScrollView scrollView;

    public long attachmentBaseSize = 0;

    /**
     * <p>Helper passed by the composer along with a removal request.
     */
    protected ComposerHelper composerHelper;

    /**
     * <p>Callback passed by the composer along with a removal request.
     */
    protected RichTextComposer.StringCallback composerListener;

    // Preference key under which the guid of the saved note is stored once the save succeeds
    @State
    protected String mSaveGuidOnSuccess = null;

    protected Context appContext = Evernote.getAppContext();

    protected ArrayList<String> tagNames = null;
    protected String notebookGuid = null;
    protected String lastSavedHtml = null;
    boolean contentChanged;//Marks whether content of the editor was changed

    protected boolean isNewNote;

    protected int cursorPosition;

    protected ViewGroup contentContainer;

    protected String contentHash;

    protected int acquireCount;
    public NoteDraft draft = null;
    public NoteSource noteSource;

    protected WebView webView;
    protected RichTextComposerNative nativeComposer;

    protected boolean isDeletePending = false;

    protected boolean isSaving2 = false;

    /**
     * Guards the attachment checks in the web view callbacks and in conflict detection, so each
     * check and the work that depends on it are not split by a detach.
     */
    protected final Object stateLock = new Object();

    /**
     * Set from the JavaScript edit bridge. If the code fails to parse, the last value is kept.
     */
    protected int requestCode = -1;

    @NonNull
    protected Position position = Position.EMPTY;

    @NonNull
    protected Address address2 = Address.EMPTY;

    protected boolean isReadOnly;
    protected boolean canShowMenu;
    protected boolean canSave;

    private boolean audioReceiverRegistered = false;
    protected boolean isTextDirty = false;
    private ServiceLevel editorMode = ServiceLevel.BASIC;

    /**
     * <p>When set, resource and checklist changes are passed to {@link #attachmentHelper}.
     */
    protected boolean addressPending = false;
    private ProgressDialog progressDialog;
    protected ComposerTitleHelper attachmentHelper = null;

    /**
     * Runs once after a checklist has been added, then is cleared.
     */
    protected Runnable hintRunnable;

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    abstract protected Drawable getNavigationIcon2();

    abstract protected @MenuRes int getLayoutId2();

    protected boolean firstReminderPending;

    protected volatile Location currentLocation;

    protected boolean comingFromSavedState;

    /**
     * <p>Title settings applied to the note's metadata when it is saved.
     */
    public static class EditorMetaSettings {

        public int notebookIndex;

        public String hint;

        /**
         * <p>Whether {@link #notebookIndex} is to be applied.
         */
        public boolean flag;

    }

    /**
     * <p>Handles the events of the rich text composer.
     */
    public class ComposerListener implements RichTextComposer.RichTextListener {

        @Override
        public void onRichViewSelected(final Views.RichViewGroup richViewGroup) {
            composerView = richViewGroup;
            betterShowDialog(3411);
        }

        @Override
        public void onChecklistRemoved() {
            if(addressPending){
                attachmentHelper.hasChecklist = false;
                mHandler.sendEmptyMessage(207);
            }
        }

        @Override
        public boolean onAttachmentOpen(Attachment a) {
            attachment = a;
            viewAttachment3(a);

            return true;
        }

        @Override
        public boolean onAttachmentClicked(Attachment a) {
            attachment = a;
            Tracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentDialogOpen", 0L);
            betterShowDialog(3385);

            return true;
        }

        @Override
        public boolean onRemoveRequested(ComposerHelper h, RichTextComposer.StringCallback l) {
            composerHelper = h;
            composerListener = l;
            betterShowDialog(3435);

            return true;
        }

        @Override
        public void onSaveShortcut() {
            Tracker.trackEvent("internal_android_option", "NewNoteFragment", "saveContinue:k", 1L);
            saveIntermediate2(true, false, null);
        }

        /**
         * When a resource is added or updated, the resources of the composer are
         * loaded into {@code attachmentHelper}.
         */
        @Override
        public void onResourcesUpdated(){
            // Resources are loaded only in title-helper mode or with the CE composer. In
            // title-helper mode the counts are refreshed; with the CE composer only the options
            // menu is rebuilt.
            if(addressPending || composer instanceof RichTextComposerCe){
                composer.loadDraftResources(list-> {
                    if(addressPending){
                        attachmentHelper.updateCounts(list);
                        mHandler.sendEmptyMessage(207);
                    } else{
                        ((EvernoteFragmentActivity) mActivity).invalidateOptionsMenu();
                    }
                });
            }
        }

        @Override
        public void onContentChanged(){
            updateSaveTime();
        }

        @Override
        public void onChecklistAdded() {
            // User used checklist feature
            TutorialCards.updateFeatureUsed(mActivity, TutorialCards.TutorialFeature.CHECKLIST, true);

            if(addressPending){
                attachmentHelper.hasChecklist = true;
                mHandler.sendEmptyMessage(207);
            }

            // The hint runs only after the first checklist added and is cleared, so later
            // checklists do not run it again.
            if(hintRunnable != null){
                hintRunnable.run();
                hintRunnable = null;
            }
        }

        @Override
        public void onHomePressed() {
            onHomeIconClicked();
        }

        @Override
        public void onEncryptedTextClicked(Views.RichViewGroup richViewGroup, EvernoteEncryptedTextSpan encryptedSpan, int openTime, int closeTime) {
            // this callback is native-only
            throw new UnsupportedOperationException("native only");
        }
    }

    public class DraftListener implements NoteEditor {

        protected DraftListener(){

        }

        /**
         * <p>This method is called when the note has been saved.
         */
        @Override public void updateContent(final String error, final String guid, final boolean done) {
            LOG.debug("onSaveFinish::" + guid + "::done=" + done + "::error=" + error);

            // updateTitle and onSaveFinished run before the account check, so they happen on every
            // save result, even when the account is no longer valid.
            updateTitle(guid);
            onSaveFinished();

            Account2 account = noteSource.getSession().getAccount();
            if(isAccountInvalid(account)){
                return;
            }

            ensureComposerReady();

            // If error did not occur.
            if(TextUtils.isEmpty(error)){
                // The guid is stored only on success and only when a preference key was given. An
                // empty key skips the write.
                if (!TextUtils.isEmpty(mSaveGuidOnSuccess)) {
                    LOG.debug("onSaveFinish - saving " + guid + " in " + mSaveGuidOnSuccess);
                    PreferenceStore.writeString(mSaveGuidOnSuccess, guid);
                }

                toolbarUpdater.setSaveState2(NoteChangeTracker.SaveState.SAVED);
                mHandler.post(() -> {
                    refreshToolbar();
                });
                return;
            }

            composer.onEditorPaused();

            // If an enml validation error occurs, a dialog is displayed.
            if("enml_val_err".equals(error)){
                //editor is about to dismiss, should not show dialog
                if(!done){
                    try {
                        betterShowDialog(3377);
                    } catch (Exception e) {
                        LOG.error(e, e);
                    }
                }
            }
            else{
                // For other errors, a finished save also marks the activity result as cancelled
                // before the error text is shown.
                mHandler.post(() -> {
                    if(done){
                        setActivityResult2(Activity.RESULT_CANCELED);
                    }

                    ToastUtils.showText(error, Toast.LENGTH_LONG);

                    refreshToolbar();
                });
            }
        }


        /**
         * <p>Updates state of the {@code NewNoteFragment} based on provided {@param meta}.
         */
        @Override
        public void setNote(MetaInfo meta) {
            // UI updates from the draft are posted to mHandler because this callback may arrive
            // off the main thread.
            mHandler.post(() -> {
                titleView.setText(meta.getTitle());
                setSourceUrl(meta.getNotebookGuid());

                if(isSaving2){
                    isSaving2 = false;
                    betterShowDialog(3427);
                }
            });
        }


        /**
         * <p>Reloads the editor with the note from the database.
         */
        @Override
        public void clear() {
            // The order matters: the editor is reloaded from the database first, and only then is
            // isDeletePending set.
            mHandler.post(() -> {
                LOG.debug("onAcceptedServerNoteOnConflict -- reloading editor with note from DB");
                initLockedNote();
                isDeletePending = true;
            });
        }


        /**
         * Fills the given metadata with the state of the editor before the note is saved.
         */
        @Override
        public void bindNote(MetaInfo meta) {
            // Get metainfo from the editor
            LOG.debug("getMetaInfo()");

            // The changed flag is read before the save state becomes SAVING, and it decides below
            // whether a Daltetro content class is dropped.
            boolean editNote = toolbarUpdater.isNoteChanged();

            toolbarUpdater.setSaveState2(NoteChangeTracker.SaveState.SAVING);

            // location
            if (isReadOnly) {
                meta.setPosition(position).setAddress(address2);

                if (!Evernote.isRestricted()) {
                    LOG.debug("getMetaInfo, mIsLocationSet: true, " + position + ", " + address2);
                }
            }
            else if(!canSave){// set location
                try {

                    final LocationManager lm = SystemServices.getLocationManager(appContext);

                    if (lm != null) {
                        LOG.debug("getMetaInfo()::locationManagerNotNull");
                        lm.removeUpdates(locationListener);

                        if (currentLocation != null) {
                            meta.setPosition(Position.fromLocation(currentLocation)).setAddress(address2);

                            if (!Evernote.isRestricted()) {
                                LOG.debug("getMetaInfo, mIsLocationSet: false, mbIsEditNote: false, " +
                                        "Latitude:" + currentLocation.getLatitude() + ", Longitude:" + currentLocation.getLongitude() + ", " + address2);
                            }
                        }
                    }
                } catch (SecurityException se) {
                    LOG.error("initLocationUpdates() Security Exception::error" + se.toString(), se);
                } catch (Exception e) {
                    LOG.error("metaInfo", e);
                }
            }

            // A notebook change is sent as a move. Otherwise the notebook is set only when the
            // metadata guid differs from notebookGuid.
            if (isNotebookChanged(meta)) {
                meta.setMoveToNotebook(notebookGuid, isLinked);
            }
            else if (!TextUtils.equals(meta.getNotebookGuid(), notebookGuid)) {
                meta.setNotebook(notebookGuid, isLinked);
            }

            meta.setSourceUrl(lastSavedHtml);

            final Bundle bundle = ((EvernoteFragmentActivity) mActivity).getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("SOURCE_APP")) {
                    meta.setSourceApplication(bundle.getString("SOURCE_APP"));
                }

                meta.setContentClass(ContentClass.fromBundle(bundle));

                if (bundle.containsKey("NOTEAPPDATA_KEY") && bundle.containsKey("NOTEAPPDATA_VALUE")) {
                    final String value = bundle.getString("NOTEAPPDATA_VALUE");
                    final String extrasString = bundle.getString("NOTEAPPDATA_KEY");

                    if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(extrasString)) {
                        // The app data key is the content class value when one is set, otherwise
                        // the key passed in the extras. Nothing is written unless both the key and
                        // the value are non-empty.
                        meta.putAppData(!meta.getContentClass().isEmpty() ? meta.getContentClass().getValue() : extrasString, value);
                        LOG.debug("note app data is set=");
                    }
                }
            }

            if (editNote && ContentClass.DALTETRO.equals(meta.getContentClass())) {
                meta.setContentClass(ContentClass.NONE);
            }

            // The source application from the intent wins. contentHash is only the fallback when
            // none was set.
            if (meta.getSourceApplication() == null) {
                meta.setSourceApplication(contentHash);
            }

            final EditorMetaSettings settings = validateTitle();
            meta.setTitle2(settings.hint);
            // The title quality comes from the settings only when their flag is set. Otherwise a
            // dirty title is marked -1, and a clean title leaves the quality as it was.
            if (settings.flag) {
                meta.setTitleQuality(settings.notebookIndex);
            } else if (isTextDirty) {
                meta.setTitleQuality(-1);
            }

            meta.setReminder(reminder);
            meta.setNoteStateMask(cursorPosition);
            meta.setConflictNoteGuid(conflictNoteGuid);
        }


        /**
         * <p>This method is called before the note is saved.
         */
        @Override
        public boolean isReady() {
            LOG.debug("onSaveStart()::");
            return true;
        }


        @Override
        public void reset() {
            // When the note is still locked, the pending check is cancelled and the lock is
            // released and acquired again. onNoteFailed runs in finally, so it is called whether
            // or not this succeeds, even after a Throwable.
            try {
                if (getAccount().getLinkedNotebookHelper().isLocked(getNoteGuid())) {
                    LOG.debug("lock:onResume() still locked");
                    cancelDelayedCheck();
                    getAccount().getLinkedNotebookHelper().releaseLock(getNoteGuid());
                    getAccount().getLinkedNotebookHelper().acquireLock(getNoteGuid(), isLinked, isBusiness, null);
                }
            } catch (Throwable e) {
                LOG.error(e, e);
            } finally {
                onNoteFailed();
            }
        }


        /**
         * Called when a conflict is detected.
         */
        @Override
        public NoteDraft.ConflictResponse startLoad(Note n) {
            LOG.debug("onConflictDetection()");

            // The attachment check and the early return are made under stateLock, the same lock
            // the web view callbacks take before touching the activity.
            synchronized(stateLock){
                // Activity is detached from screen, deny request
                if(!NewNoteFragment.this.isAttachedToActivity()){
                    LOG.debug("Not attached to Activity, ignoring");
                    return NoteDraft.ConflictResponse.NO_RESPONSE;
                }
            }

            // With no draft or metadata there is nothing to compare, so the local edits are kept
            // as a new note rather than overwritten by the server copy.
            if(draft == null || draft.getMetaInfo() == null){
                LOG.warn("shouldn't happen, but draft was null. Creating conflict note as a fallback.");

                betterRemoveDialog(3379);
                isSaving2 = true;
                return NoteDraft.ConflictResponse.MOVED_LOCAL_TO_NEW_NOTE;
            }

            boolean hasUpdates = getAccount().getSearchHelper().hasPendingChanges(getNoteGuid(), isLinked);

            // The slower check on unsaved editor changes runs only when the search helper reports
            // no pending changes. If it is interrupted, hasUpdates stays false and the server copy
            // wins.
            if(!hasUpdates){
                try {
                    hasUpdates = isNoteExistsUnsavedChanges(60);
                } catch(InterruptedException e){
                    LOG.error("onConflictDetection(): isNoteExistsUnsavedChanges error", e);
                }
            }

            if (hasUpdates) {
                LOG.debug("Found changes in editor, creating a conflict note from the current editing session");
                betterRemoveDialog(3379);// clear the conflict dialog
                // Setting isSaving2 here makes the next setNote show dialog 3427 once and then
                // clear the flag.
                isSaving2 = true;
                return NoteDraft.ConflictResponse.MOVED_LOCAL_TO_NEW_NOTE;
            }

            LOG.debug("Found no changes in editor. Asking Draft to update the DB with the server copy and notify back.");
            return NoteDraft.ConflictResponse.UPDATE_EDITOR_WITH_SERVER_COPY;
        }


        /**
         * <p>Returns the resources of the composer as {@code DraftResource}s.
         */
        @Override
        public List<DraftResource> getResources() {
            LOG.debug("getResources()");
            return composer.getDraftResources();
        }


        /**
         * <p>Returns a copy of the tags associated with the note.
         */
        @Override
        public List<String> getTags() {
            LOG.debug("getTags()");
            // The copy keeps callers from changing the fragment's list. tagNames must be non-null
            // before the draft asks for tags.
            return new ArrayList<String>(tagNames);
        }


        /**
         * <p>Marks whether the content of the note was changed.
         */
        @Override
        public void setDirty(boolean dirty) {
            if (contentChanged != dirty) {
                LOG.debug("setContentChanged(): Changed to " + dirty);
                contentChanged = dirty;
            }
        }


        /**
         * <p>Whether content of the note is changed.
         */
        @Override
        public boolean isModified() {
            LOG.debug("DraftInterface: isContentChanged : mNewNote = " + isNewNote + ", mContentChanged = " + contentChanged);
            // The composer checks reset their changed state when read, so the order matters. A new
            // note or a set flag returns before either composer is reset, and the native composer
            // is asked only when the rich composer reports no change. Two calls in a row can give
            // different answers.
            if (isNewNote || contentChanged) {
                return true;
            }
            if (composer != null && composer.isChangedAndReset()) {
                LOG.debug("DraftInterface: isContentChanged : mEditTextContent.isChanged() = true");
                return true;
            }

            if (nativeComposer != null) {
                return nativeComposer.isChangedAndReset();
            }
            return false;
        }


        /**
         * <p>Returns the {@link Uri} of a temporary ENML copy of the composer content,
         * or null when the composer is not visible.
         */
        @Override
        public Uri getUri() throws IOException {
            LOG.debug("getSourceENMLUri()");

            Uri uri = null;

            // Returns null when there is no composer or when it is not visible. No temp file is
            // written in that case.
            if (composer != null && composer.getVisibility() == View.VISIBLE) {
                uri = composer.saveToTempEnml();
            }

            return uri;
        }


        @Override
        public String readContent() throws IOException {return null;}


    }


    /**
     * <p>Bridge that lets the web view's JavaScript start native text editing.
     */
    class JSEditBlock extends EvernoteJavascriptInterface {

        /**
         * Called from the web view's JavaScript to edit a block of text natively.
         */
        @JavascriptInterface
        public void edit(final String code, final String html, final String shortTag, final String boldName, final String underlineName, final String italicName) {
            // Run this code on the main/UI thread
            mHandler.post(() -> {
                // Stops here when the web editor was still visible and has just been hidden, so a
                // single call from JavaScript either closes the editor or opens it, never both.
                if (hideWebEditorIfVisible(true)) return;

                try {
                    requestCode = Integer.parseInt(code);
                }

                catch (Exception e) {
                    LOG.error("", e);
                }

                // -1 and -2 both open the editor with true. Any other parsed code, or the previous
                // value kept after a failed parse, passes false.
                NewNoteFragment.this.showEditor(requestCode == -2 || requestCode == -1);

                if (!TextUtils.isEmpty(html)) {
                    // Each style span covers the whole text from 0 to length and is inclusive at
                    // both ends, so text typed at either edge takes the same style. A style
                    // applies when either its full name or the short tag matches, ignoring case.
                    final Spannable s = (Spannable) Html.fromHtml(html);
                    final int length = s.length();
                    if ("bold".equalsIgnoreCase(boldName) || "b".equalsIgnoreCase(shortTag)) {
                        s.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if ("italic".equalsIgnoreCase(italicName) || "i".equalsIgnoreCase(shortTag)) {
                        s.setSpan(new StyleSpan(Typeface.ITALIC), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if ("underline".equalsIgnoreCase(underlineName) || "u".equalsIgnoreCase(shortTag)) {
                        s.setSpan(new UnderlineSpan(), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    try {
                        nativeComposer.setSimpleText(s);
                    } catch (Exception e) {
                        LOG.error("EvernoteJavascriptInterface", e);

                        //still could not set the text, reset the state and try again
                        nativeComposer.resetState();
                        nativeComposer.setSimpleText(s);
                    }
                }
            });
        }
    }

    /**
     * Listener to handle the webview client events
     */
    class NoteWebViewClient extends CrashAwareWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // The first check skips locking when already detached. The second check, under
            // stateLock, guards against detaching in between. The progress dialog is hidden in
            // both cases.
            if (!NewNoteFragment.this.isAttachedToActivity()) {
                return;
            }

            synchronized (stateLock) {
                if(NewNoteFragment.this.isAttachedToActivity()){
                    markNoteLoaded();
                }

                hideProgressDialog();
            }

            super.onPageFinished(view, url);

            // The 100 ms delay lets the page lay out before focus moves to the web view, the
            // scroll resets to the top and the native composer is hidden.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.requestFocus();

                    if (scrollView != null) {
                        scrollView.setScrollY(0);
                    }

                    contentContainer.requestLayout();
                    nativeComposer.setVisibility(View.GONE);
                }
            }, 100L);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {

            if (!NewNoteFragment.this.isAttachedToActivity()) {
                return;
            }

            synchronized (stateLock) {
                // The progress dialog is hidden before the attachment check, so it is never left
                // showing after a load error.
                hideProgressDialog();
                if (NewNoteFragment.this.isAttachedToActivity()) {
                    CrashAwareWebViewClient.LOGGER.warn("onReceivedError()::errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
                    showNoteCannotOpenError();
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true while attached stops the web view from following any link itself.
            // Once detached, false lets the web view load the URL.
            synchronized (stateLock) {
                if (!NewNoteFragment.this.isAttachedToActivity()) {
                    return false;
                }

                return true;
            }
        }
    }

}
