/*
 * Runs related-content lookups for notes and manages the Context preferences and source
 * activation. A lazily created singleton lets one query run at a time: findRelatedContent starts a
 * worker thread that calls findRelated on the personal or business session, stores non-null
 * results in RelatedResultCache and reports through a weakly held callback. Requests arriving
 * meanwhile go to a FindRelatedQueue that keeps only the newest. The worker's finally block clears
 * queryInProgress and starts the queued query under the same monitor, and a receiver registered in
 * the constructor flushes the result cache on a note-delete broadcast.
 */
package com.evernote.context;

import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreCache;
import com.evernote.client.ThriftClientHolder;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.AppAccountProviderPlugin;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.notestore.RelatedQuery;
import app.notestore.RelatedResult;
import app.notestore.RelatedResultSpec;

import account3.Note;
import account3.RelatedContentType;

import api.rpc.RelatedContentSourcePreference;
import com.evernote.R;

import result.AccountLimitsException;

import logging2.TagLogger;

public class RelatedContentManager {
    protected static final TagLogger log = TagLogger.forTag(RelatedContentManager.class.getSimpleName());
    /**
     * Returned by getHelpUrl for accounts that are not localized; faqUrl below is returned for
     * localized ones.
     */
    private static String helpUrl = "https://app.example/context-redirect?utm_source=notes_app&utm_medium=android";
    private static String faqUrl = "https://www.help.example/context/faq/?utm_source=notes_app&utm_medium=android";
    /**
     * Set on the first getInstance call and never cleared afterwards.
     */
    private static RelatedContentManager instance;
    /**
     * Last list fetched by fetchRelatedContentSourcePreferences; updateSourceActivated flips the
     * activated flag on its elements in place.
     */
    private List<RelatedContentSourcePreference> relatedContentSourcePreferences;
    /**
     * True from the moment a query is started until its worker's finally block clears it; read and
     * written only while holding this instance's monitor.
     */
    protected boolean queryInProgress = false;
    /**
     * Receives requests made while queryInProgress is true; drained one entry at a time from the
     * worker's finally block.
     */
    protected FindRelatedQueue findRelatedQueue;
    private BroadcastReceiver noteChangedReceiver;
    /**
     * Used to register the receiver, read preferences and open the business session.
     */
    protected Context context;

    /**
     * Builds, but does not show, a bottom-anchored education dialog with no title, no dimming
     * behind it, a transparent window background and a vertical margin of 0.15 of the container
     * height. Localized accounts get the alternate learn-more text; a strRes of 0 keeps the action
     * text from the layout, while any other id replaces it. Both the action text and the close
     * view dismiss the dialog.
     */
    public static <T extends Activity & AppAccountProviderPlugin.AccountAwareHost> Dialog createEducationDialog(T activity, @StringRes int strRes) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().verticalMargin = 0.15F;
        // Window features must be requested before setContentView at the end of this method, or
        // the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = activity.getLayoutInflater().inflate(R.layout.context_education_dialog, null);
        TextView learnMoreTextView = view.findViewById(R.id.related_learn_more_text);
        if (((AppAccountProviderPlugin.AccountAwareHost)activity).getAccount().getAccountInfo().isLocalizedAccount()) {
            learnMoreTextView.setText(R.string.context_learn_more_localized);
        }

        view.findViewById(R.id.related_content_action_text).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (strRes != 0) {
            ((TextView)view.findViewById(R.id.related_content_action_text)).setText(strRes);
        }

        view.findViewById(R.id.context_education_close).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * The first call runs the private constructor, which registers the note-change receiver with
     * the application context.
     */
    public static RelatedContentManager getInstance() {
        if (instance == null) {
            instance = new RelatedContentManager();
        }

        return instance;
    }

    /**
     * Maps each related note's guid to whether the search helper reports it as linked. A guid
     * whose lookup throws is left out of the map rather than stored as false, so callers must
     * treat a missing key as unknown; a null result or note list yields an empty map.
     */
    public static HashMap<String, Boolean> getNoteLinkedStateMap(Account2 account, RelatedResult relatedResult) {
        HashMap<String, Boolean> linkedStateMap = new HashMap();
        if (relatedResult != null && relatedResult.getNotes() != null) {
            Iterator iterator = relatedResult.getNotes().iterator();

            while(iterator.hasNext()) {
                Note note = (Note)iterator.next();
                String guid = note.getGuid();

                try {
                    linkedStateMap.put(guid, account.getSearchHelper().isLinkedNote(guid));
                } catch (Exception e) {
                    log.warn("getNoteLinkedStateMap - exception thrown calling isLinkedNote with guid: " + guid, e);
                    e.printStackTrace();
                }
            }

            return linkedStateMap;
        } else {
            log.debug("getNoteLinkedStateMap - relatedResult is null or has no notes");
            return linkedStateMap;
        }
    }

    /**
     * Filters the related notes down to those whose account type can be resolved. Each note whose
     * type is UNKNOWN, or whose lookup throws, is removed through the iterator of the list
     * getNotes returns, and each remaining guid is mapped to its type. Example: three notes where
     * the second resolves to UNKNOWN leave two notes in that list and two entries in the map.
     */
    public static HashMap<String, NoteListCursor.AccountType> removeNotesOfUnknownType(@NonNull Account2 account, RelatedResult relatedResult) {
        HashMap<String, NoteListCursor.AccountType> typeMap = new HashMap();
        if (relatedResult != null && relatedResult.getNotes() != null) {
            Iterator it = relatedResult.getNotes().iterator();

            while (it.hasNext()) {
                Note note = (Note) it.next();
                String guid = note.getGuid();

                try {
                    NoteListCursor.AccountType accountType = account.getSearchHelper().getNoteAccountType(guid);
                    if (accountType == NoteListCursor.AccountType.UNKNOWN) {
                        log.debug("removeNotesOfUnknownType - removing note with guid: " + guid);
                        // Removing through the iterator rather than the list avoids a
                        // ConcurrentModificationException on the next call to next().
                        it.remove();
                    } else {
                        typeMap.put(guid, accountType);
                    }
                } catch (Exception e) {
                    log.error("removeNotesOfUnknownType - exception thrown while getting note type", e);
                    log.debug("removeNotesOfUnknownType - removing note with guid: " + guid);
                    it.remove();
                }
            }

            return typeMap;
        } else {
            log.debug("removeNotesOfUnknownType - relatedResult is null or has no notes");
            return typeMap;
        }
    }

    private RelatedContentManager() {
        this.relatedContentSourcePreferences = new ArrayList();
        this.findRelatedQueue = new FindRelatedQueue();
        this.noteChangedReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                RelatedContentManager.log.debug("mNoteChangedFilter/onReceive - called");
                // Only a note_type extra of 3, which the log names a note delete, triggers a
                // flush; a missing extra reads as 0. The whole cache is cleared, not just the
                // affected note's entry.
                if (intent != null && intent.getIntExtra("note_type", 0) == 3) {
                    RelatedContentManager.log.debug("mNoteChangedFilter/onReceive - NOTE_TYPE_NOTE_DELETE");
                    RelatedResultCache.getInstance().flushCache();
                }

            }
        };
        this.context = Evernote.getAppContext();
        IntentFilter noteChangedFilter = new IntentFilter();
        noteChangedFilter.addAction("com.obnevio.scannable.action.SAVE_NOTE_DONE");
        this.context.registerReceiver(this.noteChangedReceiver, noteChangedFilter);
    }

    /**
     * Being synchronized makes the queryInProgress check, together with either the queueing or the
     * flag set, one atomic step, so two callers cannot both start workers. Outcomes reach the
     * callback on the worker thread: onFindFailed when the note is skipped, the call returns null
     * or anything throws; onNoRelatedContent when the result holds no notes and no related
     * content; onRelatedContentFound otherwise. With a null account no callback is made.
     */
    public synchronized void findRelatedContent(final Account2 account, final String noteGuid, final int noteUsn, final boolean isBusinessNote, final RelatedContentCallback callback) {
        log.debug("findRelatedContent - called with note GUID, " + noteGuid + ". isBusinessNote = " + isBusinessNote);
        if (this.queryInProgress) {
            log.warn("findRelatedContent - in the process of finding related content; queueing query for note with guid: " + noteGuid);
            // A request already waiting is discarded by addQuery without any callback; only this
            // newest one will run.
            this.findRelatedQueue.addQuery(new FindRelatedQueue.QueuedQuery(noteGuid, noteUsn, isBusinessNote, new WeakReference(callback)));
        } else {
            this.queryInProgress = true;
            // Held weakly so a caller that goes away during the network call is not kept alive;
            // the callback is read again after the call.
            final WeakReference<RelatedContentCallback> interfaceWeakReference = new WeakReference(callback);
            (new Thread() {
                public void run() {
                    ThriftClientHolder tch = null;
                    RelatedResult relatedResult = null;
                    RelatedContentCallback listener;
                    try {
                        // Returning here still runs the finally block, which clears the flag and
                        // starts any queued query, but skips the failure callback after it.
                        if (account == null) {
                            RelatedContentManager.log.warn("findRelatedContent - accountInfo is null; returning now");
                            return;
                        }

                        // The server is asked only for a non-null guid whose note has a positive
                        // USN or is not local-only. Example: a note with USN 0 that the search
                        // helper reports as local-only skips the call, leaves relatedResult null
                        // and ends in onFindFailed.
                        if (noteGuid != null && (noteUsn > 0 || !account.getSearchHelper().isNoteLocalOnly(noteGuid, isBusinessNote))) {
                            RelatedQuery query = new RelatedQuery();
                            query.setNoteGuid(noteGuid);
                            RelatedResultSpec spec = RelatedContentManager.this.buildFindRelatedSpec();
                            EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), account.getAccountInfo());
                            BaseSession activeSession = session;
                            String authToken;
                            // Business notes use the business session and its token; personal
                            // notes use the main session with the account's token.
                            if (isBusinessNote) {
                                RelatedContentManager.log.debug("findRelatedContent - calling findRelated() on business session");
                                activeSession = session.getBusinessSession(RelatedContentManager.this.context);
                                authToken = activeSession.getAuthenticationToken();
                            } else {
                                RelatedContentManager.log.debug("findRelatedContent - calling findRelated() on personal Evernote session");
                                authToken = account.getAccountInfo().getAuthToken();
                            }

                            NoteStoreCache syncConnection = activeSession.getSyncConnection();
                            // Kept in tch so the finally block can release the connection if
                            // findRelated throws.
                            tch = syncConnection;
                            relatedResult = activeSession.findRelated(syncConnection, authToken, query, spec);
                            if (relatedResult != null) {
                                // Stored under the guid and the USN sent, so a later
                                // getCachedResult with a different USN misses.
                                RelatedResultCache.getInstance().cacheResult(noteGuid, noteUsn, relatedResult);
                            }

                            activeSession.getSyncConnection().release();
                        }

                        // If the callback has been collected by now, the result is still cached
                        // but nobody is told.
                        listener = (RelatedContentCallback)interfaceWeakReference.get();
                        if (listener != null) {
                            if (relatedResult == null) {
                                listener.onFindFailed(noteGuid);
                                return;
                            }

                            int relatedResultCount = 0;
                            relatedResultCount += relatedResult.getNotes() == null ? 0 : relatedResult.getNotes().size();
                            relatedResultCount += relatedResult.getRelatedContent() == null ? 0 : relatedResult.getRelatedContent().size();
                            // Example: 2 notes and 3 related items give the label
                            // num_context_result_5; a null list counts as 0.
                            Tracker.trackEvent("context", "context_request_executed", "num_context_result_" + relatedResultCount);
                            if (relatedResultCount == 0) {
                                listener.onNoRelatedContent(noteGuid);
                            } else {
                                listener.onRelatedContentFound(noteGuid, relatedResult);
                            }

                            return;
                        }

                        RelatedContentManager.log.warn("findRelatedContent - interfaceWeakReference does not hold an interface anymore! noteGuid = " + noteGuid);
                        return;
                    } catch (AccountLimitsException exception) {
                        RelatedContentManager.log.error("findRelatedContent - EDAMUserException thrown: ", exception);
                        RelatedContentManager.log.error(exception.getMessage() + " - " + exception.getParameter() + " - " + exception.getErrorCode());
                    } catch (Exception exception) {
                        RelatedContentManager.log.error("findRelatedContent - exception thrown: ", exception);
                        RelatedContentManager.log.error(exception.getMessage() + " - " + exception.getLocalizedMessage() + " - " + exception.getCause());
                    } finally {
                        if (tch != null) {
                            tch.release();
                        }

                        // The flag must be cleared before the queued query is started; otherwise
                        // the recursive call would just queue it again. The queued query runs with
                        // this call's account and its own caller's callback, and is dropped if that
                        // callback has been collected.
                        synchronized (RelatedContentManager.this) {
                            RelatedContentManager.this.queryInProgress = false;
                            // Run the query that was queued while this one was in progress
                            if (!RelatedContentManager.this.findRelatedQueue.isQueueEmpty2()) {
                                RelatedContentManager.log.debug("findRelatedContent - mFindRelatedQueue is not empty; attempting to process queued query");
                                FindRelatedQueue.QueuedQuery nextQueuedQuery = RelatedContentManager.this.findRelatedQueue.pollQuery();
                                listener = (RelatedContentCallback)nextQueuedQuery.listenerRef.get();
                                if (listener != null) {
                                    RelatedContentManager.log.debug("findRelatedContent - WeakReference to interface holds something; calling findRelatedContent for note with guid = " + nextQueuedQuery.noteGuid);
                                    // findRelatedContent is synchronized on this same object, so
                                    // calling it while holding the monitor re-enters; with the
                                    // flag now false it just starts a new worker thread and
                                    // returns.
                                    RelatedContentManager.this.findRelatedContent(account, nextQueuedQuery.noteGuid, nextQueuedQuery.noteUsn, nextQueuedQuery.isBusinessNote, listener);
                                } else {
                                    RelatedContentManager.log.debug("findRelatedContent - WeakReference to interface holds nothing; not processing queued query for note with guid = " + nextQueuedQuery.noteGuid);
                                }
                            }
                        }

                    }

                    // Reached only after one of the exceptions above was caught.
                    listener = (RelatedContentCallback)interfaceWeakReference.get();
                    if (listener != null) {
                        listener.onFindFailed(noteGuid);
                    }

                }
            }).start();
        }

    }

    /**
     * Localized accounts get the FAQ address, others the help redirect.
     */
    public String getHelpUrl(Account2 account) {
        return account.getAccountInfo().isLocalizedAccount() ? faqUrl : helpUrl;
    }

    /**
     * The field is overwritten only when the session call returns; on an exception the previous
     * list stays and null is returned to the caller.
     */
    List<RelatedContentSourcePreference> fetchRelatedContentSourcePreferences(Account2 account) {
        try {
            return this.relatedContentSourcePreferences = EvernoteService.getSessionForAccount(account).getRelatedContentSourcePreferences();
        } catch (Exception e) {
            log.error("getRelatedContentSourcePreferences() - exception thrown: ", e);
            return null;
        }
    }

    /**
     * Asks for at most 4 related notes and 4 related content items from any notebook, without
     * debug info, limited to news articles and person and organization profiles.
     */
    protected RelatedResultSpec buildFindRelatedSpec() {
        RelatedResultSpec spec = new RelatedResultSpec();
        spec.setMaxNotes(4);
        spec.setMaxRelatedContent(4);
        spec.setWritableNotebooksOnly(false);
        spec.setWritableNotebooksOnly(false);
        spec.setIncludeDebugInfo(false);
        HashSet<RelatedContentType> typeSet = new HashSet();
        typeSet.add(RelatedContentType.NEWS_ARTICLE);
        typeSet.add(RelatedContentType.PROFILE_PERSON);
        typeSet.add(RelatedContentType.PROFILE_ORGANIZATION);
        spec.setRelatedContentTypes(typeSet);
        return spec;
    }

    /**
     * Both the premium feature gate and the CONTEXT_ENABLED preference, which defaults to true,
     * must allow Context; an account without the feature returns false before the preference is
     * read.
     */
    public boolean isContextEnabled(Account2 account) {
        if (!this.hasContextFeature(account)) {
            log.info("isContextEnabled - user has free account; Context is not enabled; returning false");
            return false;
        } else if (!PreferenceStore.getPreferences(this.context).getBoolean("CONTEXT_ENABLED", true)) {
            log.info("isContextEnabled - global Context setting is toggled off in Settings; returning false");
            return false;
        } else {
            return true;
        }
    }

    public boolean hasContextFeature(Account2 account) {
        return ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.CONTEXT, account);
    }

    /**
     * After this write, shouldShowEducation returns false.
     */
    public void setEducationShown() {
        PreferenceStore.writeBoolean("DID_SHOW_CONTEXT_EDUCATION_KEY", true);
    }

    /**
     * Sets a source's activation on the server from a new thread, then mirrors the change into the
     * cached preference list and reports through the weakly held callback on that thread. Any
     * exception after the server call, including one from onActivationChanged itself, is caught
     * and reported through onActivationFailed; if the server call fails, the cached list is left
     * unchanged.
     */
    public void setRelatedContentSourceActivated2(final Account2 account, final String sourceId, final String sourceName, final boolean activated, final SourceActivationCallback callback) {
        log.debug("setRelatedContentSourceActivated() - begin. Attempting to set sourceId, " + sourceId + ", to activated state: " + activated);
        final WeakReference<SourceActivationCallback> interfaceWeakReference = new WeakReference(callback);
        (new Thread() {
            public void run() {
                try {
                    EvernoteService.getSessionForAccount(account).setRelatedContentSourceActivated(sourceId, activated);
                    RelatedContentManager.log.debug("setRelatedContentSourceActivated() - set sourceId, " + sourceId + ", to activated state: " + activated);
                    RelatedContentManager.this.updateSourceActivated(sourceId, activated);
                    SourceActivationCallback listener = (SourceActivationCallback)interfaceWeakReference.get();
                    if (listener != null) {
                        listener.onActivationChanged(sourceId, sourceName, activated);
                    }

                } catch (Exception e) {
                    RelatedContentManager.log.error("setRelatedContentSourceActivated() - exception thrown: ", e);
                    SourceActivationCallback listener = (SourceActivationCallback)interfaceWeakReference.get();
                    if (listener != null) {
                        listener.onActivationFailed(sourceId, sourceName, activated);
                    }

                }
            }
        }).start();
    }

    /**
     * Updates only the first element whose id matches; with no match nothing changes. sourceId
     * must be non-null because equals is called on it.
     */
    protected void updateSourceActivated(String sourceId, boolean activated) {
        Iterator iterator = this.relatedContentSourcePreferences.iterator();

        while(iterator.hasNext()) {
            RelatedContentSourcePreference source = (RelatedContentSourcePreference)iterator.next();
            if (sourceId.equals(source.getSourceId())) {
                source.setActivated(activated);
                break;
            }
        }

    }

    /**
     * Defaults to true when the preference was never written.
     */
    public boolean shouldShowContextCards() {
        return PreferenceStore.getBoolean2("SHOW_CONTEXT_CARDS", true);
    }

    /**
     * Inverted so that the education shows until setEducationShown has recorded it.
     */
    public boolean shouldShowEducation() {
        return !PreferenceStore.getBoolean2("DID_SHOW_CONTEXT_EDUCATION_KEY", false);
    }

    /**
     * Invoked on the worker thread started by setRelatedContentSourceActivated2, so
     * implementations that touch views need to move to the main thread.
     */
    public interface SourceActivationCallback {
        void onActivationChanged(String sourceId, String sourceName, boolean activated);

        void onActivationFailed(String sourceId, String sourceName, boolean activated);
    }

    /**
     * Invoked on findRelatedContent's worker thread, with the guid of the query that produced the
     * outcome.
     */
    public interface RelatedContentCallback {
        void onNoRelatedContent(String noteGuid);

        void onFindFailed(String noteGuid);

        void onRelatedContentFound(String noteGuid, RelatedResult relatedResult);
    }
}
