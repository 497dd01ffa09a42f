/*
 * Shows the current account's sync or search-indexing state as a line of text with a static or
 * spinning sync icon, and starts or cancels a manual sync when the bar or its icon is tapped.
 * While the view is attached, one subscription tracks the active account and moves a
 * shared-preference listener onto it. A second subscription merges refresh triggers (two
 * BehaviorSubjects, a 15 second poll and sync service events) into a StatusMode, turns each one
 * into a ProgressIndicatorState on the main thread and draws it. The account field is filled by
 * the first subscription and read by the click handlers and the state mapping, so both rely on the
 * view having been attached.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountChangedEvent;
import com.evernote.client.MessagesModule;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.widget.RotatingImageView;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemServices;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import com.evernote.android.arch.rx.scheduler.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;
import logging2.TagLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

public class EvernoteSimpleStatusBar extends LinearLayout {

    protected static final TagLogger LOG = TagLogger.forTag(EvernoteSimpleStatusBar.class.getSimpleName());

    private ImageView syncIcon;
    private RotatingImageView rotatingSyncIcon;
    private TextView statusText;
    /**
     * Holds both subscriptions made in onAttachedToWindow; a new container is created on every
     * attach and disposed as a whole on detach.
     */
    private CompositeDisposable syncSubscription;
    /**
     * Immediate refresh trigger fed by setIndexingInProgress(false). createDefault makes it emit
     * DEFAULT on subscribe, so the bar is drawn once right after attach, and toSerialized orders
     * onNext calls that arrive from different threads.
     */
    private final Subject<StatusMode> syncStateSubject =
            BehaviorSubject.createDefault(StatusMode.DEFAULT)
                    .toSerialized();
    /**
     * Refresh trigger fed by setIndexingInProgress(true), from the account subscription and the
     * preference listener; it is debounced by 200 ms downstream, so a burst of preference writes
     * yields a single redraw.
     */
    private final Subject<StatusMode> indexingStateSubject =
            BehaviorSubject.createDefault(StatusMode.DEFAULT)
                    .toSerialized();

    /**
     * Current account, set only by the account subscription; the preference listener is registered
     * on this account's info and has to be unregistered from the same one.
     */
    private Account2 account;

    public EvernoteSimpleStatusBar(Context context) {
        super(context);
        initViews(context);
    }

    public EvernoteSimpleStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Returns true and opens LandingActivityV7 with the "reauth" extra when the account is not
     * ready to sync, so callers skip the manual sync; otherwise it returns false and does nothing.
     */
    private boolean checkAuthNeeded2() {
        if (!getAccount().isSyncReady()) {
            LOG.debug("checkAuthNeeded()::we need new authentication");
            Intent inte = new Intent(getContext(), LandingActivityV7.class);
            inte.putExtra("reauth", true);
            getContext().startActivity(inte);
            return true;
        }
        return false;
    }

    /**
     * Returns the field as it stands; the field is set by the account subscription in
     * onAttachedToWindow, so call this only after attach.
     */
    @NonNull
    private Account2 getAccount() {
        return account;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = SystemServices.getLayoutInflater(context);
        // Inflates with attach set to true, so the layout's root becomes a child of this view and
        // the lookups below search inside it.
        inflater.inflate(R.layout.evernote_simple_status_bar, this, true);

        View statusBar = findViewById(R.id.status_bar);
        View syncIconHolder = statusBar.findViewById(R.id.sync_icon_holder);
        syncIcon = statusBar.findViewById(R.id.sync_icon);
        rotatingSyncIcon = statusBar.findViewById(R.id.rotating_sync_icon);
        statusText = statusBar.findViewById(R.id.sync_text);

        // One listener serves both the whole bar and the icon holder; each branch logs its own
        // click label, then runs the sync toggle only if no re-authentication was started.
        OnClickListener mClicker = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.status_bar:
                        Tracker.trackEvent("internal_android_click", "EvernoteSimpleStatusBar", "syncBar", 0L);
                        if (!checkAuthNeeded2()) {
                            startManualSync2();
                        }
                        break;
                    case R.id.sync_icon_holder:
                        Tracker.trackEvent("internal_android_click", "EvernoteSimpleStatusBar", "syncIcon", 0L);
                        if (!checkAuthNeeded2()) {
                            startManualSync2();
                        }
                        break;
                }
            }
        };

        syncIconHolder.setOnClickListener(mClicker);
        statusBar.setOnClickListener(mClicker);
    }

    /**
     * Pushes DEFAULT into the debounced indexing subject when true or the undebounced sync subject
     * when false; the value is the same, only the delay before the redraw differs.
     */
    private void setIndexingInProgress(boolean indexing) {
        if (indexing) {
            indexingStateSubject.onNext(StatusMode.DEFAULT);
        } else {
            syncStateSubject.onNext(StatusMode.DEFAULT);
        }
    }

    /**
     * Swaps the static icon for the rotating one while syncing; the rotation is started only after
     * the view is shown and stopped before it is hidden.
     */
    private void showSyncState(boolean isSyncing) {
        if (isSyncing) {
            syncIcon.setVisibility(View.GONE);
            rotatingSyncIcon.setVisibility(View.VISIBLE);
            rotatingSyncIcon.start();
        } else {
            syncIcon.setVisibility(View.VISIBLE);
            rotatingSyncIcon.stop();
            rotatingSyncIcon.setVisibility(View.GONE);
        }
    }

    private void setStatusText(String statusLabel) {
        statusText.setText(statusLabel);
    }

    /**
     * Toggles sync: with none running for the account it requests a MANUAL sync and triggers an
     * immediate redraw through the sync subject; otherwise it cancels the running sync.
     */
    private void startManualSync2() {
        if (!SyncService.isSyncInProgress(getAccount())) {
            LOG.debug("startManualSync()");
            SyncService.requestSync(getContext(), new SyncService.SyncOptions(false, com.evernote.client.SyncService.SyncReason.MANUAL), "manual sync status bar," + getClass().getName());
            setIndexingInProgress(false);
        } else {
            SyncService.cancelSync();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Account observable should emit on subscribe
        syncSubscription = new CompositeDisposable();

        // Each account-change event is reduced to its current account, and the active-or-default
        // account is emitted first. distinctUntilChanged drops repeats, so the listener is not
        // moved when the account stays the same.
        syncSubscription.add(
                ServiceLocator.accountManager()
                .getAccountChanges()
                        .map(new Function<AppAccountChangedEvent, Account2>() {
                            @Override
                            public Account2 apply(@NonNull AppAccountChangedEvent appAccountChangedEvent) throws Exception {
                                return appAccountChangedEvent.getCurrentAccount();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .startWith(ServiceLocator.accountManager().getActiveOrDefault())
                        .distinctUntilChanged()
                        .subscribe(new Consumer<Account2>() {
                            @Override
                            public void accept(Account2 account) throws Exception {
                                // remove preference listener in case this view is being changed to some other account
                                if (EvernoteSimpleStatusBar.this.account != null) {
                                    EvernoteSimpleStatusBar.this.account.getAccountInfo().unregisterOnSharedPreferenceChangeListener(preferenceListener);
                                }

                                EvernoteSimpleStatusBar.this.account = account;
                                EvernoteSimpleStatusBar.this.account.getAccountInfo().registerOnSharedPreferenceChangeListener(preferenceListener);

                                // After an account switch, requests a redraw through the debounced
                                // indexing subject so the bar shows the new account's state.
                                setIndexingInProgress(true);
                            }
                        })
        );

        // Any of the merged sources yields a StatusMode, which is mapped to text and spinner state
        // for the current account. The interval re-reads state every 15 seconds even without
        // events. Sync events count only if they provide progress and belong to the current
        // account.
        syncSubscription.add(
                Observable.merge(
                        Arrays.asList(
                                syncStateSubject,
                                indexingStateSubject
                                        .debounce(200, TimeUnit.MILLISECONDS, Schedulers.background()),
                                Observable.interval(15L, TimeUnit.SECONDS, Schedulers.background()).map(new Function<Long, StatusMode>() {
                                    @Override
                                    public StatusMode apply(Long aLong) throws Exception {
                                        return StatusMode.DEFAULT;
                                    }
                                }),
                                ServiceLocator.syncEventSender().getEvents()
                                        .filter(new Predicate<MessagesModule>() {
                                            @Override
                                            public boolean test(MessagesModule event) throws Exception {
                                                return event instanceof MessagesModule.ProgressProvider && event.getAccount().equals(account);
                                            }
                                        })
                                        .map(new Function<MessagesModule, StatusMode>() {
                                            @Override
                                            public StatusMode apply(MessagesModule msg) throws Exception {
                                                // SyncDone and SyncError switch off the consistency
                                                // corrections for that one redraw; any other
                                                // progress event redraws with them on.
                                                return msg instanceof MessagesModule.SyncDone || msg instanceof MessagesModule.SyncError ? StatusMode.IGNORE_INCONSISTENCIES : StatusMode.DEFAULT;
                                            }
                                        }),
                                SyncService.observeEvents(MessagesModule.AccountSyncCompleted.class)
                                        .map(new Function<MessagesModule.AccountSyncCompleted, StatusMode>() {
                                            @Override
                                            public StatusMode apply(MessagesModule.AccountSyncCompleted event) throws Exception {
                                                return StatusMode.DEFAULT;
                                            }
                                        })
                        )
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<StatusMode, ProgressIndicatorState>() {
                            @Override
                            public ProgressIndicatorState apply(@NonNull StatusMode mode) throws Exception {
                                Account2 state = getAccount();
                                // An account that is not ready to sync shows the not-synced text
                                // without a spinner, before indexing or sync status are looked at.
                                if (!state.isSyncReady()) {
                                    LOG.warn("Account with userid" + account.getId() + " is not logged in");
                                    return new ProgressIndicatorState(account, getContext().getString(R.string.notebooks_not_synced), false);
                                }

                                // Search indexing takes priority over sync status and shows its
                                // message with the spinner running.
                                boolean indexing = state.getAccountInfo().isSearchIndexingInProgress();
                                if (indexing) {
                                    return new ProgressIndicatorState(state, getContext().getString(R.string.search_indexing_in_progress_msg), true);
                                }

                                SyncStatus syncStatus = state.getAccountInfo().getSyncStatus();
                                boolean isStatusOk = SyncStatus.isOk(syncStatus.getStatus());
                                boolean isSyncing = SyncService.isSyncInProgress(state);

                                String statusMsg = syncStatus.getStatusMsg();
                                int progress = syncStatus.getProgress();

                                // In DEFAULT mode the stored sync status is checked against the
                                // sync service. If the service is busy but the status is not OK,
                                // the text becomes the queued message when the account is queued,
                                // else the stored message stays. If the service is idle but the
                                // status is OK, the text becomes not-synced. Both cases set
                                // progress to -2, so no percentage is added.
                                if (mode != StatusMode.IGNORE_INCONSISTENCIES) {
                                    if (isSyncing && !isStatusOk) {

                                        if (SyncService.isSyncQueued(state)) {
                                            statusMsg = getContext().getString(R.string.sync_queued);
                                        }

                                        LOG.warn("AccountInfo sync status is inconsistent with actual sync state, probably account is in queue, sync state: " + SyncService.getSyncState());
                                        progress = -2;


                                    } else if (!isSyncing && isStatusOk) {
                                        statusMsg = getContext().getString(R.string.notebooks_not_synced);
                                        LOG.warn("AccountInfo sync status is inconsistent with actual sync state");
                                        progress = -2;
                                    }
                                }

                                // -1 and -2 mark a progress that is not shown as a percentage
                                if (!TextUtils.isEmpty(statusMsg) && progress != -1 && progress != -2) {
                                    statusMsg += " [" + (progress != 0 ? progress : 1) + "%]";
                                }

                                // An empty message, whether stored or left so by the checks above,
                                // falls back to the not-synced text.
                                if (TextUtils.isEmpty(statusMsg)) {
                                    statusMsg = getContext().getString(R.string.notebooks_not_synced);
                                }
                                return new ProgressIndicatorState(state, statusMsg, isSyncing);
                            }
                        })
                        .filter(new Predicate<ProgressIndicatorState>() {
                            @Override
                            public boolean test(ProgressIndicatorState state) throws Exception {
                                return getAccount().equals(state.getAccount());
                            }
                        })
                        .subscribe(new Consumer<ProgressIndicatorState>() {
                            @Override
                            public void accept(ProgressIndicatorState progressIndicatorState) throws Exception {
                                EvernoteSimpleStatusBar.this.showSyncState(progressIndicatorState.isSyncing());
                                EvernoteSimpleStatusBar.this.setStatusText(progressIndicatorState.getText());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LOG.error("Error while listening to sync changes", throwable);
                                EvernoteSimpleStatusBar.this.showSyncState(false);
                                EvernoteSimpleStatusBar.this.setStatusText(getContext().getString(R.string.notebooks_not_synced));
                            }
                        })
        );
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposes both subscriptions before unregistering, so no redraw runs after the listener
        // is gone. The account field is kept, and the next attach's account subscription
        // unregisters from it first.
        syncSubscription.dispose();
        if (account != null) {
            account.getAccountInfo().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Reacts only to the search-indexing key, so other account-info writes do not redraw the bar;
     * that redraw goes through the debounced indexing subject.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key == null) {
                return;
            }

            if (key.equals("SEARCH_INDEXING_IN_PROGRESS")) {
                setIndexingInProgress(true);
            }
        }
    };

    /**
     * DEFAULT applies the corrections that compare the stored sync status with the sync service;
     * IGNORE_INCONSISTENCIES shows the stored message and progress unchanged.
     */
    private enum StatusMode {
        DEFAULT,
        IGNORE_INCONSISTENCIES
    }
}
