/*
 * Keeps the app-wide set of services behind the shared INSTANCE locator. init() builds the
 * purchase client, the foreground sync scheduler and the service binder, and injects the crash
 * reporter through the app component. Until init() runs, the locators for those services return
 * null. The collect policy and the process terminator are built on first lookup. The HTTP client
 * is created on demand with double-checked locking, and reloadHttpClient() drops it so that the
 * next lookup creates a fresh one. Most other locators hand back process-wide static instances, or
 * build one from the application context.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;

import com.evernote.ContextServiceBinder;
import com.evernote.Evernote;
import com.evernote.EvernoteComponent;
import com.evernote.PreferenceStore;
import com.evernote.ServiceBinder;
import com.evernote.billing.ENPurchaseServiceClient;
import com.evernote.client.SyncScheduler;
import com.evernote.client.gtm.EnabledTestExperiment;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.preferences.AppPreferences;
import com.evernote.preferences.PreferenceSet;
import com.evernote.android.collect.CollectManager;
import activity.ActivityHost;
import app.collect.AccountCollectPolicy;
import app.collect.CollectEntryPolicy;
import app.component.ComponentFinder;
import app.config.AppConfig;
import app.db.SdCardManager;
import app.net.http.BaseHttpCaller;
import vending.InAppBillingService;
import logger.ReleaseType;
import process.ProcessTerminator;
import process.Terminator;

public class AppServices extends ServiceLocator {

    public static final AppServices INSTANCE = new AppServices();

    /**
     * Package-private and not assigned in this class; locateVisibilityTracker returns whatever
     * this field holds.
     */
    ActivityHost mVisibilityTracker;
    /**
     * Read only when the collect policy is first built, so the value it has at that moment is the
     * one baked into the policy.
     */
    ReleaseType mReleaseType;

    protected ServiceBinder mServiceBinder;

    protected ENPurchaseServiceClient mPurchaseServiceClient;

    /**
     * Volatile so that a client published inside the lock in locateHttpClient is fully visible to
     * threads that read it without the lock; reloadHttpClient writes null here.
     */
    private volatile BaseHttpCaller mHttpClient;
    private SyncScheduler mForegroundSyncManager;
    /**
     * Kotlin's default lazy is synchronized, so each of these two values is built at most once, on
     * the first getValue call.
     */
    private final kotlin.Lazy<CollectEntryPolicy> mCollectAvailableHelper;
    private final kotlin.Lazy<Terminator> mEvernoteProcess;
    /**
     * Read and written only inside the synchronized init, which keeps repeated or concurrent init
     * calls from rebuilding the services.
     */
    private boolean mInited;

    protected AppServices() {
        mCollectAvailableHelper = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<CollectEntryPolicy>() {
            @Override
            public CollectEntryPolicy invoke() {
                // Runs on the first locateCollectAvailableHelper call, so accountManager(),
                // clock() and prefs() must already be usable at that point.
                return new AccountCollectPolicy(accountManager(),
                        new EnabledTestExperiment<>(GtmExperiment.COLLECT_TEST),
                        clock(),
                        CollectManager.create(Evernote.getAppContext()).getStorage(),
                        prefs().getTest(),
                        mReleaseType);
            }
        });

        mEvernoteProcess = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<Terminator>() {
            @Override
            public Terminator invoke() {
                return new ProcessTerminator();
            }
        });
    }

    @Override
    public synchronized void init() {
        if (mInited) {
            return;
        }

        Context context = Evernote.getAppContext();
        // The crash reporter is injected before any other service is created here.
        ComponentFinder.INSTANCE.getFromContext(context, EvernoteComponent.class).injectCrashReporter(this);
        mPurchaseServiceClient = new ENPurchaseServiceClient();
        // The scheduler gets the main looper, the system clock and a random source.
        mForegroundSyncManager = new SyncScheduler(
                new HandlerScheduler(Looper.getMainLooper()), context, new SystemTimeSource(), new RandomGenerator());
        mServiceBinder = new ContextServiceBinder();
        // Set last, so if any constructor above throws, the flag stays false and a later init call
        // tries again.
        mInited = true;
    }

    @Override
    public CollectEntryPolicy locateCollectAvailableHelper() {
        return mCollectAvailableHelper.getValue();
    }

    @Override
    public ENPurchaseServiceClient locateENPurchaseServiceClient() {
        // Null until init has run; the same holds for the sync scheduler and the service binder.
        return mPurchaseServiceClient;
    }

    @Override
    public Terminator locateEvernoteProcess() {
        return mEvernoteProcess.getValue();
    }

    @Override
    public SyncScheduler locateForegroundSyncManager() {
        return mForegroundSyncManager;
    }

    @Override
    public InAppBillingService locateGoogleInAppBillingService(IBinder binder) {
        // Standard AIDL conversion: it returns the local implementation when the binder lives in
        // this process, and a proxy otherwise.
        return InAppBillingService.Stub.asInterface(binder);
    }

    @Override
    public BaseHttpCaller locateHttpClient() {
        // The volatile field is read once into a local, so the unlocked check and the return both
        // use the same reference.
        BaseHttpCaller client = mHttpClient;
        if (client == null) {
            synchronized (this) {
                // Re-read under the lock so that two threads that both saw null build only one
                // client between them.
                client = mHttpClient;
                if (client == null) {
                    client = new BaseHttpCaller();
                    mHttpClient = client;
                }
            }
        }

        return client;
    }

    @Override
    public SharedPreferences locatePreferences() {
        return PreferenceStore.getDefaultPreferences();
    }

    @Override
    public PreferenceSet locatePreferencesHelper() {
        return AppPreferences.INSTANCE;
    }

    @Override
    public AppConfig locateReleaseProperties() {
        return AppConfig.getInstance(Evernote.getAppContext());
    }

    @Override
    public SdCardManager locateSDCardManager(Context context) {
        return SdCardManager.getInstance(context);
    }

    @Override
    public ServiceBinder locateServiceBinder() {
        return mServiceBinder;
    }

    @Override
    public SplitTestManager locateSplitTesting() {
        return SplitTestManager.getInstance();
    }

    @Override
    public SharedPreferences locateTestPreferences() {
        return PreferenceStore.getTestPreferences();
    }

    @Override
    public ActivityHost locateVisibilityTracker() {
        return mVisibilityTracker;
    }

    /**
     * Not locked; the next locateHttpClient call sees null and builds a new client.
     */
    public void reloadHttpClient() {
        mHttpClient = null;
    }
}
