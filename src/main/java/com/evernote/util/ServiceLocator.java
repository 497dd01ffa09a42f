/*
 * Gives static access to the app's services from two sources. Some accessors ask the installed
 * ServiceLocator subclass, created on first use by Evernote.selectFeatureSet() or installed
 * through set(). The others read the EvernoteComponent, found lazily from the application context.
 * get() and getAppComponent() both lock on the class while creating their object, and set() runs
 * init() before get() can return the new locator without locking.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.evernote.Evernote;
import com.evernote.EvernoteComponent;
import com.evernote.ServiceBinder;
import com.evernote.billing.ENPurchaseServiceClient;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.client.SyncEventSender;
import com.evernote.client.SyncScheduler;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.client.tracker.EventTracker;
import com.evernote.preferences.PreferenceSet;

import activity.ActivityHost;
import app.collect.CollectEntryPolicy;
import app.component.ComponentFinder;
import app.config.AppConfig;
import app.core.Clock;
import app.net.http.BaseHttpCaller;
import process.Terminator;
import app.db.SdCardManager;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Static access to the app's services, taken from the app component or from the installed locator.
 */
public abstract class ServiceLocator {

    /**
     * Holds the locator from the start of set(), before its init() runs, so code under the class
     * lock can reach it during init.
     */
    private static final AtomicReference<ServiceLocator> INSTANCE = new AtomicReference<>();
    /**
     * The installed locator once its init() has returned. Read by get() without locking.
     */
    private static volatile ServiceLocator initializedInstance;
    /**
     * Cached component, looked up on first use and cleared by resetComponent().
     */
    private static EvernoteComponent appComponent;

    public static Terminator evernoteProcess() {
        return get().locateEvernoteProcess();
    }

    public static ActivityHost visibility() {
        return get().locateVisibilityTracker();
    }

    public static ENPurchaseServiceClient purchaseClient() {
        return get().locateENPurchaseServiceClient();
    }

    public static vending.InAppBillingService googleInAppBillingService(IBinder iBinder) {
        return get().locateGoogleInAppBillingService(iBinder);
    }

    public static BaseHttpCaller httpClient() {
        return get().locateHttpClient();
    }

    public static SplitTestManager splitTest() {
        return get().locateSplitTesting();
    }

    public static PreferenceSet prefs() {
        return get().locatePreferencesHelper();
    }

    public static SharedPreferences testPrefs() {
        return get().locateTestPreferences();
    }

    public static ServiceBinder serviceBinder() {
        return get().locateServiceBinder();
    }

    public static SdCardManager sdCardManager(Context context) {
        return get().locateSDCardManager(context);
    }

    public static CollectEntryPolicy collectAvailableHelper() {
        return get().locateCollectAvailableHelper();
    }

    public static AppConfig releaseProperties() {
        return get().locateReleaseProperties();
    }

    public static NoteFileStore file() {
        return getAppComponent().getPreferencesProvider();
    }

    public static CookieHelper cookieUtil() {
        return getAppComponent().getSettings();
    }

    public static AccountManager2 accountManager() {
        return getAppComponent().getClientComponent();
    }

    public static SyncEventSender syncEventSender() {
        return getAppComponent().getAccountManagerProvider();
    }

    public static SyncScheduler foregroundSync() {
        return get().locateForegroundSyncManager();
    }

    /**
     * Goes through the component's account manager, so it reflects whichever account is current at
     * call time.
     */
    public static Account2 defaultAccount() {
        return accountManager().getCurrentAccount();
    }

    public static Clock clock() {
        return getAppComponent().getTokenStore();
    }

    public static EventTracker tracker() {
        return getAppComponent().getTracker();
    }

    public static PremiumFeatureGate features() {
        return getAppComponent().getSystemUtils();
    }


    /**
     * The common path reads the initialized locator without locking. The first caller creates the
     * locator through Evernote.selectFeatureSet() and installs it under the class lock. The second
     * check inside the lock makes sure only one locator is created. set() is a static synchronized
     * method, so it uses the same lock and cannot interleave with this.
     */
    public static @NonNull ServiceLocator get() {
        // Read once into a local so the null check and the returned value refer to the same
        // object.
        ServiceLocator serviceLocator = initializedInstance;

        if (serviceLocator == null) {
            synchronized (ServiceLocator.class) {
                // INSTANCE is read rather than initializedInstance so that a get() called from
                // inside init() on the same thread finds the locator being installed. The lock is
                // reentrant and INSTANCE is already set, so the call returns it instead of
                // creating a second locator.
                serviceLocator = INSTANCE.get();
                if (serviceLocator == null) {
                    serviceLocator = Evernote.selectFeatureSet();
                    ServiceLocator.set(serviceLocator);
                }
            }
        }
        return serviceLocator;
    }

    private static EvernoteComponent getAppComponent() {
        if (appComponent == null) {
            synchronized (ServiceLocator.class) {
                if (appComponent == null) {
                    // Looked up from the application context, so the result does not depend on any
                    // activity.
                    appComponent = ComponentFinder.INSTANCE.getFromContext(Evernote.getAppContext(), EvernoteComponent.class);
                }
            }
        }
        return appComponent;
    }

    /**
     * Clears the cached component so the next getAppComponent() looks it up again.
     */
    @VisibleForTesting
    public static void resetComponent() { appComponent = null; }

    public static synchronized void set(ServiceLocator serviceLocator) {
        // Cleared first so lock-free readers fall through to the locked path. That path blocks
        // until this method returns, instead of handing out a locator whose init() is still
        // running.
        initializedInstance = null;
        ServiceLocator.INSTANCE.set(serviceLocator);
        serviceLocator.init();
        // Published only after init() returns; from then on get() skips the lock.
        initializedInstance = serviceLocator;
    }

    public abstract void init();

    public abstract SharedPreferences locatePreferences();

    public abstract SharedPreferences locateTestPreferences();

    public abstract PreferenceSet locatePreferencesHelper();

    public abstract BaseHttpCaller locateHttpClient();

    public abstract Terminator locateEvernoteProcess();

    public abstract ActivityHost locateVisibilityTracker();

    public abstract ENPurchaseServiceClient locateENPurchaseServiceClient();

    public abstract vending.InAppBillingService locateGoogleInAppBillingService(IBinder iBinder);

    public abstract ServiceBinder locateServiceBinder();

    public abstract SplitTestManager locateSplitTesting();

    public abstract SdCardManager locateSDCardManager(Context context);

    public abstract SyncScheduler locateForegroundSyncManager();

    public abstract CollectEntryPolicy locateCollectAvailableHelper();

    public abstract AppConfig locateReleaseProperties();
}
