/*
 * Keeps a host activity's current account in line with its launch intent and the account manager's
 * active account, and tells the host and its fragments when the account changes. The constructor
 * seeds the account from the active-or-default account and registers lifecycle callbacks on the
 * Application. Those callbacks, filtered to the host, set the first account, restore or save
 * state, and subscribe to the manager's account-change stream. Switches from creation, the intent
 * or the stream go through setAccount. It writes the account back into the intent and notifies
 * components only when the account actually differs.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;
import com.evernote.client.Account2;
import com.evernote.client.AccountBundler;
import com.evernote.client.AccountUtils;
import com.evernote.client.AppAccountChangedEvent;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ViewUtils;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import com.evernote.util.rx.RxTransformers;
import logging2.TagLogger;
import com.evernote.android.arch.rx.scheduler.Schedulers;

import java.util.List;

public class AppAccountProviderPlugin<T extends Activity & AppAccountProviderPlugin.AccountAwareHost> {

    @NonNull
    @State(AccountBundler.class)
    Account2 mAccount;

    /**
     * mAccountId is the key of mAccount. mActiveAccountId is the key of the active-or-default
     * account at the last sync, used to spot a change of the active account even when mAccount
     * stays the same.
     */
    @State int mAccountId;
    @State int mActiveAccountId;

    private final T activity;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        private boolean isHostActivity(Activity activity) {
            return activity == AppAccountProviderPlugin.this.activity;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (isHostActivity(activity)) {
                Intent intent = AppAccountProviderPlugin.this.activity.getIntent();
                if (savedInstanceState == null) {
                    AppAccountProviderPlugin.this.mActiveAccountId = AccountUtils.getAccountKey(ServiceLocator.accountManager().getActiveOrDefault());
                    setAccount(ServiceLocator.accountManager().getAccountOrActive(intent), false);
                } else {
                    StateSaver.restoreInstanceState(AppAccountProviderPlugin.this, savedInstanceState);
                    // A restored id that differs from the restored account's key schedules
                    // changeActiveAccount on the main looper. It then runs after creation, and
                    // only if the host still listens and is not finishing. setAccount below
                    // compares mAccount with itself, so it only rewrites a stale intent extra.
                    if (mAccountId != AccountUtils.getAccountKey(mAccount)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (AppAccountProviderPlugin.this.activity.isListeningToAccountChanges() && (!AppAccountProviderPlugin.this.activity.isFinishing())) {
                                    changeActiveAccount(mAccount);
                                }
                            }
                        });
                    }
                    setAccount(mAccount, false);
                }
                // Also called on start and resume. The null-or-disposed guard in
                // subscribeToAccountChanges keeps at most one live subscription.
                subscribeToAccountChanges();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (isHostActivity(activity)) {
                subscribeToAccountChanges();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (isHostActivity(activity)) {
                subscribeToAccountChanges();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (isHostActivity(activity)) {
                StateSaver.saveInstanceState(AppAccountProviderPlugin.this, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (isHostActivity(activity)) {
                // Registration is per plugin, so it is removed when the host is destroyed; events
                // for other activities were already ignored.
                getApplicationSafe().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    };

    
    private Disposable accountDisposable;

    protected static final TagLogger LOG = TagLogger.forClass(AppAccountProviderPlugin.class);

    private void syncAccountFromIntent(@NonNull Intent intent) {
        // An intent account different from mAccount wins. Otherwise, with no intent account, a
        // mismatch with the active account switches to it; failing that, a change of the active
        // key since the last sync switches to it. Example: intent holds A, mAccount is A, active
        // moved from A to B. The first two tests fail, and the key test switches to B.
        if (activity.isListeningToAccountChanges()) {
            Account2 intentAccount = ServiceLocator.accountManager().getAccountFromIntent(intent);
            if (intentAccount != null && !mAccount.equals(intentAccount)) {
                changeActiveAccount(intentAccount);
            } else {
                Account2 activeAccount = ServiceLocator.accountManager().getActiveOrDefault();
                if (intentAccount == null && !mAccount.equals(activeAccount)) {
                    changeActiveAccount(activeAccount);
                } else if (mActiveAccountId != AccountUtils.getAccountKey(activeAccount)) {
                    changeActiveAccount(activeAccount);
                }
            }
        }
    }

    public AppAccountProviderPlugin(T activity) {
        this.activity = activity;
        this.mAccount = ServiceLocator.accountManager().getActiveOrDefault();
        this.mAccountId = AccountUtils.getAccountKey(mAccount);
        // Registering here means the plugin must be built before the host's create callbacks are
        // dispatched. Otherwise onActivityCreated is missed and no subscription starts until
        // onStart.
        getApplicationSafe().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private Application getApplicationSafe() {
        Application application = activity.getApplication();
        // Falls back to the application context when the activity has no Application yet.
        if (application == null) {
            return (Application) Evernote.getAppContext();
        } else {
            return application;
        }
    }

    public Intent attachAccountId(Intent intent) {
        // getIntExtra defaults to 0, so the account is written only when EXTRA_ACCOUNT_ID is
        // missing or 0, and a non-zero id already present is kept. A null intent is returned
        // untouched.
        if (intent != null && intent.getIntExtra("EXTRA_ACCOUNT_ID",0) == 0) {
            ServiceLocator.accountManager().putAccountIntentExtra(intent, mAccount);
        }
        return intent;
    }

    @NonNull
    public Account2 getAccount2() {
        return mAccount;
    }

    public void onNewIntent(Intent intent) {
        syncAccountFromIntent(intent);
    }

    @SuppressLint("RestrictedApi")
    private void notifyFragments(@Nullable FragmentManager fm, @NonNull Account2 account, @NonNull StringBuilder notifiedListeners) {
        if (fm == null) {
            return;
        }

        // Walks fragments depth-first. Each ActiveAccountListener is called before its child
        // fragments are visited, and its class name is appended after ", " to the log text.
        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null && !fragmentList.isEmpty()) {
            for (Fragment child : fragmentList) {
                if (child instanceof ActiveAccountListener) {
                    notifiedListeners.append(", ");//Separator between the names of the notified listeners
                    notifiedListeners.append(child.getClass().getName());
                    ((ActiveAccountListener) child).onActiveAccountChanged(account);
                }

                FragmentManager childFm = ViewUtils.getChildFragmentManagerSafe(child);
                if (childFm != null) {
                    notifyFragments(childFm, account, notifiedListeners);
                }
            }
        }
    }

    private void notifyComponents(@NonNull Account2 account, boolean shouldUpdateUi) {
        // With shouldUpdateUi false nothing is notified, though setAccount has already changed the
        // account and the intent.
        if (!shouldUpdateUi) {
            LOG.debug("notifyComponents, shouldUpdateUi is false, notify no component about account " + account);
            return;
        }

        //If shouldUpdateUi is true, the following code gets executed
        StringBuilder notifiedListeners = new StringBuilder(activity.getClass().getName());
        ((ActiveAccountListener) activity).onActiveAccountChanged(account);

        // The host is notified first, and that cast holds because T implements AccountAwareHost,
        // which extends ActiveAccountListener. Fragments are walked only for AppCompatActivity
        // hosts.
        if (activity instanceof AppCompatActivity) {
            FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
            notifyFragments(fm, account, notifiedListeners);
        }

        LOG.debug("notifyComponents, notified " + notifiedListeners);
    }

    private void changeActiveAccount(@NonNull Account2 newAccount) {
        // Used for intent- and restore-driven switches, which always update the UI. Stream events
        // pass their own flag through applyActiveAccount instead.
        applyActiveAccount(newAccount, true);
    }

    private void applyActiveAccount(@NonNull Account2 newAccount, boolean shouldUpdateUi) {
        LOG.debug("onActiveAccountChanged, new active account = " + newAccount);
        setAccount(newAccount, shouldUpdateUi);
    }

    private void subscribeToAccountChanges() {
        // Subscribes only while the host listens and no live subscription exists. It first syncs
        // with the intent and records the current active key, so later checks start from the same
        // state. The host must be a LifecycleOwner for the cast, and events arrive on the main
        // thread.
        if (activity.isListeningToAccountChanges() && (accountDisposable == null || accountDisposable.isDisposed())) {
            syncAccountFromIntent(activity.getIntent());
            mActiveAccountId = AccountUtils.getAccountKey(ServiceLocator.accountManager().getActiveOrDefault());
            accountDisposable = ServiceLocator.accountManager().getAccountChanges().compose(RxTransformers.bindToLifecycle((androidx.lifecycle.LifecycleOwner) activity)).observeOn(Schedulers.mainThread()).subscribe(new Consumer<AppAccountChangedEvent>() {
                @Override
                public void accept(AppAccountChangedEvent event) throws Exception {
                    applyActiveAccount(event.getCurrentAccount(), event.getShouldRefreshUI());
                }
            });
        }
    }

    public synchronized void setAccount(@NonNull Account2 newAccount, boolean shouldUpdateUi) {
        Intent intent = activity.getIntent();
        final Account2 mAccount = this.mAccount;
        // The local copy shadows the field. Equal accounts only fix a stale intent extra and
        // notify nobody. A different account updates both fields, writes the extra, then notifies
        // when shouldUpdateUi is true. synchronized serialises callers on this plugin.
        if (mAccount.equals(newAccount)) {
            if (ServiceLocator.accountManager().isDifferentAccountIntent(intent, mAccount)) {
                // Accounts are the same, but intent changed.
                ServiceLocator.accountManager().putAccountIntentExtra(intent, mAccount);
            }
        } else {
            this.mAccount = newAccount;
            this.mAccountId = AccountUtils.getAccountKey(newAccount);
            ServiceLocator.accountManager().putAccountIntentExtra(intent, this.mAccount);
            notifyComponents(newAccount, shouldUpdateUi);
        }
    }


    public interface AccountAwareHost extends ActiveAccountListener {

        /**
         * Checked before every sync, subscription and deferred switch; returning false stops the
         * plugin from following account changes.
         */
        boolean isListeningToAccountChanges();

        @NonNull
        Account2 getAccount();

    }

    public interface ActiveAccountListener {

        void onActiveAccountChanged(@NonNull Account2 account);
    }
}
