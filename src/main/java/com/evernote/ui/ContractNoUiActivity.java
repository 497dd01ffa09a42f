/*
 * Runs as a transparent activity with no UI of its own that handles three custom intent actions
 * and then finishes: a delayed note action, opening a note link, and starting a manual sync. The
 * first two show a progress fragment and run their work through runWithProgress on a thread-pool
 * executor. The delayed action looks for the target note locally; if it is not there, it requests
 * a sync and waits on a latch fed by a broadcast receiver before launching the wrapped intent.
 * Note links become a viewer intent, either by resolving a redirect to a public note URL or by
 * finding or downloading the note for a chosen account. finish also unregisters any sync receiver,
 * and launchIntentAndFinish does nothing once the activity is finishing, so after it has run once,
 * later calls through it have no effect.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ToastUtils;

import result.AccountLimitsException;
import result.ErrorCode;
import notesource.IntentParser;
import app.notes.nav.CeNavigation;
import app.notes.NoteLinkUtils;
import logging2.TagLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class ContractNoUiActivity extends EvernoteFragmentActivity implements ProgressAsyncTask.ProgressCallback {
    protected static final TagLogger LOGGER = TagLogger.forTag(ContractNoUiActivity.class.getSimpleName());
    /**
     * True except in restricted builds; gates the verbose debug logging below.
     */
    protected static final boolean verbose = !Evernote.isRestrictedBuild();
    protected EvernoteFragment fragment;
    /**
     * Set only while runDelayedNoteAction waits for a sync; finish unregisters it and sets it back
     * to null, so a second finish call skips the unregister.
     */
    BroadcastReceiver syncReceiver = null;

    /**
     * Accepts the two link forms openNoteLink handles: a shard note URI, which is parsed directly,
     * or a link redirect URI, which is resolved later inside the task.
     */
    static boolean isNoteLinkUri(Uri data) {
        return NoteLinkUtils.isShardNoteUri(data) || NoteLinkUtils.isLinkRedirectUri(data);
    }

    /**
     * Returns the intent from the DELAYED_INTENT extra only when it resolves to an activity in
     * this app's own package, otherwise null. The resolved component is set explicitly and the
     * four URI-grant flags are cleared, so launching it reaches exactly that component and passes
     * on no read, write, persistable or prefix URI grants.
     */
    @Nullable
    private Intent getDelayedIntent(@NonNull Intent intent) {
        Intent delayed = intent.getParcelableExtra("DELAYED_INTENT");
        if (delayed == null) {
            return null;
        }
        ComponentName target = delayed.resolveActivity(getPackageManager());
        if (target == null || !getPackageName().equals(target.getPackageName())) {
            LOGGER.warn("DELAYED_NOTE_ACTION: target intent does not resolve to this app");
            return null;
        }
        delayed.setComponent(target);
        delayed.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        return delayed;
    }

    /**
     * Runs on a worker thread and can block it for up to maxSyncWaitMs. If the note is found
     * locally, the target intent is started on the main thread at once. Otherwise a sync is
     * requested and the thread waits for a SYNC_DONE broadcast, or a METADATA_DONE when a guid is
     * known, or for the timeout. In every one of these cases, and on interrupt, the finally block
     * launches the intent.
     */
    @WorkerThread
    private void runDelayedNoteAction(final Intent intent, long maxSyncWaitMs) {

        if (!getAccount().isInvalidated()) {
            return;
        }

        // check if guid is already available in local database
        final IntentParser parser = IntentParser.from(intent);
        // The guid comes from findUpdatedGuid rather than straight from the parser. An empty
        // result skips the local check, and the wait can then end only on SYNC_DONE or the
        // timeout.
        String guid = EvernoteService.findUpdatedGuid(getAccount(), parser.getNoteGuid(), 0);
        if (!TextUtils.isEmpty(guid)) {
            NoteListCursor cursor = NoteListCursor.forUriPath(getAccount(), ScannableUris.getNotesUri(false, parser.hasLinkedNotebook()), guid);
            // The note counts as available only when the cursor is non-null and non-empty and its
            // first row holds exactly this guid.
            if (cursor != null && !cursor.isEmpty() && guid.equals(cursor.getGuid(0))) {
                // found note => start target intent and return from here
                cursor.close();
                // Sets the same NO_WAIT_GUID_AVAILABILITY extra that launchIntentAndFinish adds,
                // because this path starts the intent without going through that method.
                intent.putExtra("NO_WAIT_GUID_AVAILABILITY", true);
                // startActivity is posted to the main thread because this method runs on a worker
                // thread.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                });
                return;
            }
            // The cursor is closed on the not-found path as well; the found path closed it above.
            if (cursor != null) cursor.close();
        }

        LOGGER.debug("DELAYED_NOTE_ACTION: guid is not available => wait for sync");
        // start sync & wait for new note metadata (or end of sync if we don't have a guid)

        if (SyncService.isSyncInProgress(getAccount())) {
            SyncService.cancelSync();
        }
        // A single count, so the first matching broadcast releases the waiting thread and any
        // later broadcasts change nothing.
        final CountDownLatch latch = new CountDownLatch(1);
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.obnevio.scannable.action.SYNC_DONE":
                    case "com.obnevio.scannable.action.METADATA_DONE":
                        latch.countDown();
                        LOGGER.debug("ContractNoUiActivity: delayedNoteAction sync wait ended for action: " + intent.getAction());
                        break;
                }
            }
        };
        // SYNC_DONE is always awaited. METADATA_DONE is added only for a non-empty guid, so with
        // an empty guid only SYNC_DONE or the timeout ends the wait.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obnevio.scannable.action.SYNC_DONE");

        if (!TextUtils.isEmpty(guid)) {
            intentFilter.addAction("com.obnevio.scannable.action.METADATA_DONE");
        }

        // The receiver is registered before the sync is requested, so a completion broadcast that
        // arrives quickly is not missed.
        registerReceiver(syncReceiver, new IntentFilter(intentFilter));
        try {
            if (verbose) LOGGER.debug("ContractNoUiActivity: before manual startSync()");
            SyncService.requestSync(this, new SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL), "ContractNoUiActivity: delayedNoteAction for target: " + intent.getAction());
            if (verbose) LOGGER.debug("ContractNoUiActivity: before syncLatch.await()");
            // The boolean result is ignored: a timeout and a countdown both fall through to the
            // same launch in finally.
            latch.await(maxSyncWaitMs, TimeUnit.MILLISECONDS);
            if (verbose) LOGGER.debug("ContractNoUiActivity: after syncLatch.await()");
        } catch (InterruptedException ex) {
            LOGGER.warn("ContractNoUiActivity: interrupted syncLatch.await()");

        } finally {
            launchIntentAndFinish(intent);
        }
    }

    /**
     * Synchronized and guarded by isFinishing. When the worker task and onTaskFinished both try to
     * launch, only the first caller starts the intent, because finish makes isFinishing true for
     * every later call.
     */
    private synchronized void launchIntentAndFinish(@NonNull final Intent intent) {
        // launch intent only if not already finished
        if (!isFinishing()) {
            intent.putExtra("NO_WAIT_GUID_AVAILABILITY", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Called when the progress task ends or is cancelled.
     */
    @Override
    public void onTaskFinished(Object result, boolean userFinished) {

        LOGGER.debug("onResult(): result=" + result + " cancelled=" + userFinished);
        // Reads the wrapped intent again from the activity's own intent; without a resolvable
        // DELAYED_INTENT only the warning is logged. If the worker already launched and finished,
        // launchIntentAndFinish does nothing here.
        final Intent targetIntent = getIntent() != null ? getDelayedIntent(getIntent()) : null;
        if (targetIntent != null) {
            launchIntentAndFinish(targetIntent);
        } else {
            LOGGER.warn("No target intent found");
        }
    }

    /**
     * Returns whatever onCreate assigned before calling super.onCreate. It is null for the
     * START_SYNC and unknown-action branches and for the early exits.
     */
    @Override
    public EvernoteFragment createFragment() {
        return fragment;
    }

    @Override
    public void finish() {
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        @Nullable final Intent intent = getIntent();
        if (intent == null) {
            SnackbarHelper.showSnackbarRes(R.string.note_not_found_message);
            LOGGER.error("Couldn't view note");
            finish();
            return;
        }
        final String action = intent.getAction();

        // The transparent theme is set before super.onCreate, as Android requires for a theme to
        // apply to the activity's window.
        setTheme(R.style.TransparentActivity);

        switch (action) {
            case "com.obnevio.scannable.action.DELAYED_NOTE_ACTION": {

                // The target intent is passed in the DELAYED_INTENT extra.
                final Intent delayedIntent = getDelayedIntent(intent);
                // Each early exit still calls super.onCreate before finish, because an Activity's
                // onCreate must call through to super.
                if (delayedIntent == null) {
                    LOGGER.error("DELAYED_NOTE_ACTION: No target intent found");
                    super.onCreate(savedInstanceState);
                    finish();
                    return;
                }

                // fragment is assigned before super.onCreate because createFragment returns this
                // field, and runWithProgress binds the progress task to it.
                fragment = ProgressNoUiFragment.newInstance(this);
                super.onCreate(savedInstanceState);
                runWithProgress(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                // The wait limit comes from DELAYED_MAX_SYNC_WAIT on the outer
                                // intent and defaults to 60 * 1000 ms, which is one minute.
                                long maxSyncWaitMs = intent.getLongExtra("DELAYED_MAX_SYNC_WAIT", 60 * 1000);
                                runDelayedNoteAction(delayedIntent, maxSyncWaitMs);
                                // This finish covers the path where the note was found locally and
                                // its intent was started without launchIntentAndFinish.
                                finish();
                                return null;
                            }
                        },
                        200,
                        R.string.generic_progress_please_wait
                );
                break;
            }
            case "com.obnevio.scannable.action.OPEN_NOTE_LINK": {

                final Uri data = intent.getData();
                // Unrecognized link URIs end the activity at once; openNoteLink repeats the same
                // check.
                if (!isNoteLinkUri(data)) {
                    LOGGER.error("OPEN_NOTE_LINK: couldn't parse link: " + data);
                    super.onCreate(savedInstanceState);
                    finish();
                    return;
                }

                fragment = ProgressNoUiFragment.newInstance(this);
                super.onCreate(savedInstanceState);
                if (!getAccount().isInvalidated()) return;
                // 400 ms is passed as the progress task's minShowDelay, compared with 200 ms for
                // the delayed action.
                openNoteLink(intent, data, 400L, AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            }
            case "com.obnevio.scannable.action.START_SYNC": {

                super.onCreate(savedInstanceState);
                // No fragment or progress is used here: the sync is requested and the activity
                // finishes right away.
                SyncService.requestSync(Evernote.getAppContext(),
                        new SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL),
                        "ContractNoUiActivity: manual sync via START_SYNC");
                finish();
                break;
            }
            default: {
                LOGGER.warn("UNKNOWN ACTION => " + action);
                super.onCreate(savedInstanceState);
                finish();
                break;
            }
        }
    }

    /* Consume back presses. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees the key first; the activity handles it only when the fragment does not
        // consume it.
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showError(@Nullable Exception ex) {
        // An AccountLimitsException with code PERMISSION_DENIED gives the permission-denied text.
        // Anything else, null included, gives the note-not-found text; for example, a redirect
        // that fails to resolve passes null and shows not-found.
        int res = R.string.note_not_found_message;
        if (ex instanceof AccountLimitsException) {
            AccountLimitsException accountLimitEx = (AccountLimitsException) ex;
            if (accountLimitEx.getErrorCode() == ErrorCode.PERMISSION_DENIED) {
                res = R.string.note_view_permission_denied_message;
            }
        }
        ToastUtils.showLong(res);
        LOGGER.error("Couldn't view note");
    }

    /**
     * Opens the given note link; redirect links are resolved first.
     */
    void openNoteLink(@NonNull final Intent intent, @NonNull Uri data, final long delay, Executor executor) {

        // Non-link URIs return here with no progress shown and without finishing the activity.
        if (!isNoteLinkUri(data)) {
            return;
        }
        // shard note uris are parsed right away
        final NoteLinkUtils.ParsedNoteLink link;
        if (NoteLinkUtils.isShardNoteUri(data)) {
            link = NoteLinkUtils.parseNoteLink(getAccount(), data);
        } else if (NoteLinkUtils.isLinkRedirectUri(data)) {
            // Redirect links keep only their raw text here; their destination is resolved inside
            // the task, on the executor's thread.
            link = new NoteLinkUtils.ParsedNoteLink(data.toString());
        } else {
            return;
        }

        runWithProgress(executor, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean success = false;

                try {
                    // A null serviceUrl sends the link through redirect resolution. A valid public
                    // note URL leads to a copy of the original intent, extras included, sent to
                    // the note viewer as an ACTION_VIEW of that URL.
                    if (link.serviceUrl == null) {
                        // redirect URLs need to be resolved to their destination URL

                        Uri destination = NoteLinkUtils.resolveRedirect(Uri.parse(link.rawLink));
                        if (PublicNoteUrl.isValidUri(destination)) {
                            Intent i = new Intent(intent);
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(destination);
                            i.setClass(ContractNoUiActivity.this, CeNavigation.NoteActivityResolver.resolveNoteViewer());
                            startActivity(i);
                            // Returning here still runs the finally block, so the activity
                            // finishes after it starts the viewer.
                            return true;
                        }
                    }

                    Exception exception = null;
                    // Only links with a serviceUrl reach the account lookup. A redirect that did
                    // not resolve to a valid public note URL leaves success false and exception
                    // null.
                    if (link.serviceUrl != null) {
                        // use the account the intent points to, if any
                        Account2 account = ServiceLocator.accountManager().getAccountFromIntent(intent);

                        // otherwise find the account for the note, falling back to the current account
                        if (account == null) {
                            // On a lookup error, onErrorReturnItem substitutes the current
                            // account, and blockingGet blocks this worker thread until the lookup
                            // completes.
                            account = PermissionsHelper.findAccountOrFallback(link.guid, getAccount()).onErrorReturnItem(getAccount()).blockingGet();
                        }

                        try {
                            success = openNoteAttachment2(account, link);
                        } catch (Exception ex) {
                            // The exception is kept so that showError can choose its message from
                            // it.
                            exception = ex;
                        }
                    }
                    // The error toast appears only while the app is visible; otherwise a failure
                    // shows nothing.
                    if (!success && ServiceLocator.visibility().isActive()) {
                        showError(exception);
                    }
                } finally {
                    // Runs on success, failure and exception alike, so the activity always
                    // finishes once the task ends.
                    finish();
                }

                return success;
            }
        }, delay, R.string.opening_link_progress);
    }

    /**
     * Opens an attachment based on the given link object
     */
    boolean openNoteAttachment2(Account2 account, NoteLinkUtils.ParsedNoteLink link) throws Exception {
        if (verbose) LOGGER.debug("openNoteAttachment():: " + link.guid);
        // The first attempt uses local data; a null intent means the note is not available locally
        // yet.
        Intent i = account.getSearchHelper().buildViewIntent(link.guid, true);

        // if we don't have it locally, try to download it first
        if (i == null) {
            try {
                // Fetches the shared note and rebuilds the view intent. A fetch error is logged
                // and rethrown so openNoteLink can pass it to showError.
                account.getNoteFilterHelper().fetchSharedNote(link, false);
                i = account.getSearchHelper().buildViewIntent(link.guid, true);
            } catch (Exception ex) {
                LOGGER.error("Exception while trying to download single note share", ex);
                throw ex;
            }
        }

        // A null intent even after the fetch means the note cannot be opened; this is reported as
        // false with no exception.
        if (i == null) {
            return false;
        }

        // The viewer starts only while the app is visible, with the chosen account attached to the
        // intent. In the background this returns false, and openNoteLink then shows no error
        // either, because the same visibility check gates showError.
        if (ServiceLocator.visibility().isActive()) {
            ServiceLocator.accountManager().putAccountIntentExtra(i, account);
            startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * Wraps the callable in a ProgressAsyncTask bound to the current fragment, with the given
     * minShowDelay and progress text, and enables its cancel button. An exception from the
     * callable is logged and becomes a false result instead of propagating. Call it only after
     * fragment is assigned, as both onCreate branches that use it do.
     */
    public void runWithProgress(Executor executor, final Callable<Boolean> task, long minShowDelay, int textRes) {
        new ProgressAsyncTask<Void, Void, Boolean>(fragment, minShowDelay, textRes) {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    return task.call();
                } catch (Exception ex) {
                    progressLogger.error("error running task", ex);
                }
                return false;
            }

            @Override
            protected boolean showCancelButton() {
                return true;
            }
        }.executeOnExecutor(executor);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return "ContractNoUiActivity";
    }
}
