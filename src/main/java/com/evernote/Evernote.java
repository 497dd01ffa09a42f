/*
 * Acts as the process-wide Application: it publishes the application context and singleton through
 * static fields, builds the dependency component lazily, and runs start-up in two phases. onCreate
 * prepares the storage, test flags, URL handling, Rx error handling and permission manager, then
 * calls initializeApp only when the privacy policy is up to date. initializeApp does the one-time
 * main-process work and starts a background thread that spaces out heavier per-account tasks with
 * sleeps. The class also serves as the factory for the scanner, OCR, camera, billing, tracker and
 * WorkManager hooks, keeps note counts in step with the account databases, and can redirect
 * database files to external storage.
 */
package com.evernote;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.work.Configuration;

import app.account.AutoBackupSettings;
import app.account.ReminderScheduler;
import analytics3.AnalyticsField;
import scanner.api.ActivityListener;
import app.config.AppConfig;
import app.billing3.BillingTransactions;
import api.auth.BootstrapProfile;
import cache.CacheManager;
import channel.ChannelReader;
import app.collect.CollectHost;
import component.ComponentProvider;
import config.ConfigManager;
import app.db.SdCardManager;
import app.db.ThumbnailStoreManager;
import app.diagnostics2.BreadcrumbWriter;
import app.function.NoArgFunction;
import launcher.NoteLauncher;
import kotlin.Lazy;
import kotlin.LazyKt;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import logging2.TagLogger;
import com.evernote.android.bitmap.cache.BitmapCacheManager;
import alnemex.ContentClass;
import notifications.NotificationChannelManager;
import app.ocr.OcrEnvironmentImpl;
import identity.photo.config.PhotoConfig;
import app.user.ProfileManager;
import app.billing4.BillingManager;
import app.push.PushHelper;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import app.scan.ScannableIntentKt;
import app.scanner.ScannerApi;
import app.scanner.ScannerDelegate;
import services.ServiceInitializer;
import session.SessionRefresher;
import app.startup.Initializer;
import app.common.support.QuickNoteManager;
import app.tracker.BaseTracker;
import scanner.user.ScannerUserManager;

import com.bumptech.glide.Glide;
import com.evernote.android.arch.appstart.theming.ThemeChangeBroadcastReceiver;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.evernote.android.multishotcamera.http.MagicDatabase;
import com.evernote.android.multishotcamera.magic.image.MagicImageManager;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.state.StateSaver;
import com.evernote.billing.fakes.FakeBillingGlobal;
import com.evernote.client.Account2;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.client.tracker.PermissionTracker;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardTriggerHandler;
import com.evernote.messages.MessageManager;
import com.evernote.provider.AccountDatabaseHelper;
import com.evernote.provider.ProviderUtils;
import com.evernote.storage.StorageHelper2;
import com.evernote.ui.helper.BaseCursorList2;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.BusinessFilterList;
import com.evernote.ui.helper.LinkedTagList;
import com.evernote.ui.helper.NoteCountList;
import com.evernote.ui.helper.NoteCountListHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteQuery;
import com.evernote.ui.helper.PlaceListCursor;
import com.evernote.ui.helper.ShortcutListAdapter;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.util.AppServices;
import com.evernote.util.AppUpgradeHelper;
import com.evernote.client.BootstrapSession;
import com.evernote.util.ChannelUpdater;
import com.evernote.util.ChinaNetworkUtils;
import com.evernote.util.CollectHostImpl;
import com.evernote.util.DateUtil2;
import com.evernote.util.FileUtils2;
import com.evernote.util.NewNoteLauncher;
import com.evernote.util.PromoManager;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SvgImageUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.UsageSessionTracker;
import com.huawei.hms.aaid.init.AutoInitHelper;
import com.tencent.android.tpush.XGPushConfig;
import com.tspoon.traceur.Traceur;
import com.obnevio.privacy.PrivacyPolicy;
import com.obnevio.privacy.YXURLStreamHandlerFactory;
import com.obnevio.scannable.FilterTrackerBridge;
import com.obnevio.scannable.IdPhotoHost;
import com.obnevio.scannable.MagicCameraBridge;
import com.obnevio.scannable.CameraConnectorBridge;
import com.obnevio.scannable.OcrConnectorBridge;
import com.obnevio.scannable.connector.IAppCameraConnector;
import com.obnevio.library.ocr.connector.IAppOcrConnector;
import com.obnevio.scannable.GarreVikConnector;
import com.obnevio.scannable.indicator.ScannerSkuManager;
import com.obnevio.scannable.sync.CloudSyncService;
import com.obnevio.websocket.service.WebSocketService;

import io.reactivex.exceptions.UndeliverableException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

public class Evernote extends Application implements NoteLauncher.Provider, CollectHost.HostProvider,
        ActivityLifecycleTracker.LifecycleListener,
        ComponentProvider<EvernoteComponent>,
        ScannerApi.Provider, ActivityListener.ActivityListenerProvider,
        scanner.api.ScannerApi.ScannerApiProvider,
        PhotoConfig.PhotoConfigProvider,
        com.obnevio.filterimage.Tracker.TrackerProvider, BillingManager.Provider,
        Configuration.Provider, IAppCameraConnector.Factory, IAppOcrConnector.Factory,
        scanner.ScannerLauncher.ScannerLauncherFactory, scanner.ScannerService.ScannerServiceFactory {

    /**
     * Shared by the static helpers and the anonymous threads below, so they all log under this
     * class's tag.
     */
    protected static final TagLogger LOG = TagLogger.forClass(Evernote.class);

    private static boolean isForeground = true;

    /**
     * Read and written through the synchronized accessors; initializeApp also clears it directly
     * once its one-time section starts.
     */
    private static boolean isInitializing = false;
    /**
     * Set only through markLaunched and read through isLaunched, both synchronized on the class.
     */
    private static boolean launched;
    /**
     * Volatile because setLoggedIn and onLogin may run on any thread.
     */
    private static volatile boolean loggedIn;
    /**
     * The value -2 means the stored crash time has not been read yet; isCrashedWithin loads it
     * once, and -1 then means no crash is recorded.
     */
    private static long lastCrashTime = -2;
    /**
     * Serialises every openOrCreateDatabase call, so two threads never create the same directory
     * and database file at once.
     */
    private static final Object dbLock = new Object();
    /**
     * In-memory copy of the persisted SVG crash count, loaded in initializeApp and compared with
     * the threshold of 3 by hasRepeatedSvgCrash.
     */
    public static int svgCrashCount = 0;
    public static String channel;
    /**
     * Starts at -1 so that isDeepLinkRecent returns false until onDeepLink records a real
     * timestamp.
     */
    private static long lastDeepLinkTime = -1;
    private static long lastNotificationTapTime;
    /**
     * Set in initializeApp from the build config; when false, analytics debug logging is switched
     * on.
     */
    private static boolean isRestricted;
    /**
     * Assigned first thing in onCreate; static helpers such as onDeepLink and isChinaLocale rely
     * on it being non-null.
     */
    protected static Context appContext;
    private static Evernote instance;

    /**
     * Stays null unless the leak-detection test preference was on at onCreate; watchObject checks
     * for null before using it.
     */
    private RefWatcher leakWatcher;
    /**
     * True only after initializeApp has run in this process and before the next onFirstStart,
     * which then refreshes the session instead of checking the channel for updates.
     */
    private boolean appStarted = false;

    /**
     * Set by onCreate when it installs the custom URL stream handler factory, so the first
     * initializeApp call removes it again.
     */
    private boolean needsUrlFactoryReset = false;

    /**
     * Builds the component on the first get() call and reuses it afterwards; onCreate triggers
     * this at once to inject the fields below.
     */
    private final Lazy<EvernoteComponent> lazyComponent = LazyKt.lazy(new NoArgFunction<EvernoteComponent>() {
        @Override
        public EvernoteComponent invoke() {
            return AppComponent.builder()
                    .setApplication(Evernote.this)
                    .build();
        }
    });

    /**
     * Filled by the inject3 call in onCreate; the start-up thread in initializeApp uses it to
     * create the default notification channels, so injection has to happen before initializeApp.
     */
    @Inject
    NotificationChannelManager appInitializer;

    /**
     * Guards the second half of initializeApp so that part runs at most once per process, even if
     * initializeApp is called again.
     */
    private boolean initialized = false;

    /**
     * Pairs a raw resource id with the file name it is copied to in the search index directory.
     */
    static class ScriptResource {
        public int resId;
        public String fileName;

        public ScriptResource(int resId, String fileName) {
            this.resId = resId;
            this.fileName = fileName;
        }
    }

    /**
     * copyScriptFiles walks this array in order and rewrites each file on every copy.
     */
    static final ScriptResource[] resourceFiles = {
            new ScriptResource(R.raw.note_script, ".note_script.js"),
            new ScriptResource(R.raw.edit_note_script, ".edit_note_script.js"),
    };

    /**
     * Install LeakCanary
     */
    private void installLeakCanary() {
        // Keeps the returned watcher so watchObject can later reach it through the application
        // context.
        leakWatcher = LeakCanary.install(this);
        LOG.debug("Installing LeakCanary...");
    }

    /**
     * Returns true if application is initializing
     *
     * @return true if application is initializing
     */
    public static synchronized boolean isInitializing() {
        // Synchronized on the class, as is setInitializing, so readers on other threads see the
        // latest value.
        return isInitializing;
    }

    /**
     * Returns the preload flag, taken from the test preference when one is set
     *
     * @return true if the preload flag is enabled
     */
    public static boolean isFeatureEnabled() {
        // In test builds an explicitly stored test preference takes priority; if the key was never
        // set, the normal preload flag is used.
        if (ServiceLocator.features().areTestPrefsEnabled()) {
            PrefKeys.TestBooleanPref key = PrefKeys.TestPrefKeys.testPreloadFlag;
            if (key.exists()) {
                return key.getValue();
            }
        }

        // The returned instance is discarded; the flag itself comes from the static
        // fetchPreloadFlag, which defaults to false.
        PromoManager.getInstance(getAppContext());
        return PromoManager.fetchPreloadFlag(false);
    }

    public static boolean isRestrictedBuild() {
        return isRestricted;
    }

    /**
     * Google Play services are not part of this build, so they are never available.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        return false;
    }

    /**
     * Google Play services are not part of this build, so they can never be updated.
     */
    public static boolean isPlayServicesUpdatable(Context context) {
        return false;
    }

    /**
     * Installed as the RxJava error handler in debug and beta builds: errors that reached no
     * subscriber are reported as crashes, and any other error as a non-fatal exception.
     */
    private static void reportRxError(Throwable ex) throws Exception {
        if (ex instanceof io.reactivex.exceptions.OnErrorNotImplementedException || ex instanceof UndeliverableException) {
            SystemUtils.reportCrash(ex);
        } else {
            SystemUtils.reportException(ex);
        }
    }

    /**
     * Plain volatile write; nothing else in this class reads loggedIn.
     */
    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    /**
     * Called when a login is done: the app counts as logged in from here
     */
    public static void onLogin() {
        setLoggedIn(true);
    }

    /**
     * Mark the app as launched
     */
    public synchronized static void markLaunched() {
        launched = true;
    }

    /**
     * Removes the stream handler factory
     */
    private static void resetUrlStreamHandlerFactory() {
        TagLogger LOG = Evernote.LOG;

        LOG.debug("resetStreamHandlerFactory:");

        try {
            // Both private fields of java.net.URL are looked up; getUrlField returns null for a
            // missing field, so each field is handled only if it was found.
            Field field = getUrlField("factory");
            Field handlers = getUrlField("handlers");

            // The handlers field is static, so get(null) reads it; clearing the cache drops
            // handlers made by the custom factory, so later URL objects resolve their protocol
            // handlers again.
            if (handlers != null) {
                Hashtable hashtable = (Hashtable) handlers.get(null);
                if (hashtable != null) {
                    hashtable.clear();
                    LOG.debug("resetStreamHandlerFactory: field handlers set success");
                }
            }

            // Setting the static factory back to null undoes the earlier
            // URL.setURLStreamHandlerFactory call; the public API only allows that call once, so
            // reflection is the only way to reset it.
            if (field != null) {
                field.set(null, null);
                LOG.debug("resetStreamHandlerFactory: field factory set success");
            }
        } catch (Exception e) {
            // Any reflection failure is logged, and start-up carries on with the custom factory
            // still installed.
            LOG.error("resetStreamHandlerFactory: exception" + e);
        }
    }

    /**
     * Work runs on a new thread, so callers return at once; failures are only logged.
     */
    public static void runInactiveTasks() {
        try {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The true argument is passed the same way in every account-list call in
                        // this class.
                        List<Account2> accounts = ServiceLocator.accountManager().getAccountList(true);

                        for (Account2 account : accounts) {
                            // Each account has its own try block, so one account's compaction
                            // failure does not stop the others or skip its temp-file cleanup.
                            try {
                                LOG.debug("runInactiveTasks:trying to compact thumbnails");
                                long start = System.nanoTime();
                                ThumbnailStoreManager.compactDataStore(account);
                                LOG.debug("runInactiveTasks:done compacting thumbnails time = " + (System.nanoTime() - start) / 1000000L);
                            } catch (Throwable th) {
                                LOG.error("runInactiveTasks", th);
                            }

                            // Outside the inner try, so a failure here ends the loop and is caught
                            // by the outer handler.
                            ProviderUtils.cleanOldTempFiles(account);
                        }

                    } catch (Throwable th) {
                        LOG.error("runInactiveTasks :: failed to clean temp files", th);
                    }
                }
            }).start();
        } catch (Throwable th) {
            LOG.error("runInactiveTasks", th);
        }
    }

    public static void onDeepLink(Account2 account) {
        LOG.debug("App was deep-linked.");
        // The timestamp drives isDeepLinkRecent for the next ten minutes.
        lastDeepLinkTime = System.currentTimeMillis();
        MessageManager.getInstance2().showDialog(getAppContext(), account, CardTriggerHandler.Trigger.FROM_DEEP_LINK);
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public synchronized static void setInitializing(boolean initializing) {
        isInitializing = initializing;
    }

    public static void onNotificationTapped(Account2 account) {
        LOG.debug("Notifications tapped.");
        // Recorded before the dialog is shown, so isNotificationRecent is already true while the
        // dialog code runs.
        lastNotificationTapTime = System.currentTimeMillis();
        MessageManager.getInstance2().showDialog(getAppContext(), account, CardTriggerHandler.Trigger.FROM_NOTIFICATIONS);
    }

    private void registerThemeObserver() {
        PrefKeys.BooleanPref key = PrefKeys.useDarkTheme;
        // startWith emits the current value first, so the theme broadcast goes out once at
        // registration and then on every change of the preference.
        key.observe().startWith(key.getValue()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isDarkTheme) throws Exception {
                ThemeChangeBroadcastReceiver.sendThemeChange(Evernote.getAppContext(), isDarkTheme);
            }
        });
    }

    private void initJobs() {
        // Logger and logcat settings are applied before the JobManager is created, so the manager
        // is built with them.
        JobConfig.addLogger(new AppJobCreator.LogAdapter());

        // The job library's own logcat output stays on in every build.
        JobConfig.setLogcatEnabled(true);

        // disable the GCM job API
        JobConfig.setApiEnabled(JobApi.GCM, false);

        // initialize job manager
        JobManager.create(this).addJobCreator(new AppJobCreator());
    }

    /**
     * A selected bootstrap profile decides the answer by its exact name; only when no profile is
     * selected does the device locale decide.
     */
    public static boolean isChinaLocale() {
        BootstrapProfile profile = BootstrapManager.getInstance().getSelectedProfile();
        Context c = Evernote.getAppContext();

        boolean isChina = false;
        if (profile != null) {
            isChina = "Evernote-China".equals(profile.getName());
        } else {
            isChina = ChinaNetworkUtils.isChineseLocale(c.getResources().getConfiguration().locale);
        }
        return isChina;
    }

    /**
     * update the stored counts of notes, notebooks, tags, places and shortcuts of this account
     *
     * @param account
     */
    public static void updateCounts(Account2 account, boolean asyncCounts) {

        // A null account is ignored; the flag chooses between counting on a new thread and
        // counting on the caller's thread.
        if (account != null) {
            if (asyncCounts) {
                Evernote.updateCountsInThread(account, true, true, true, true, true, true);
            } else {
                Evernote.updateCountsNow(account, true, true, true, true, true, true);
            }
        }
    }

    /**
     * Each count is recomputed from the account database and compared with the stored value;
     * matches are turned back into -1, so setNoteCounts is called only when at least one count
     * really changed. For example, stored notes 10 and counted 10 gives -1, while counted 12
     * passes 12.
     */
    public static void updateCountsNow(Account2 account, boolean updateNotebooks, boolean updateNotes,
                                       boolean updateBusinessNotes, boolean updateTags, boolean updatePlaces,
                                       boolean updateShortcuts)
    {
        // -1 means the count is unchanged
        int numNotes = -1;
        int numTags = -1;
        int numNotebooks = -1;
        int numBusinessNotes = -1;
        int numPlaces = -1;
        int numShortcuts = -1;
        int numSnotes = -1;
        int numSkitches = -1;
        int numQMemo = -1;
        int numBusinessFilters = -1;
        int numCountedNotes = -1;

        try {
            System.currentTimeMillis();

            if (account == null) {
                return;
            }

            // The note flag also covers the drawing, snote and qmemo counts, each compared with
            // its own stored key.
            if (updateNotes) {
                {
                    NoteListCursor noteListAdapter = new NoteListCursor(account);
                    numNotes = noteListAdapter.getTotalCount();
                    // Recomputed totals equal to the stored value are dropped, so only changes are
                    // written.
                    if (numNotes == account.getAccountInfo().getNoteCount()) {
                        numNotes = -1;
                    }
                    noteListAdapter.close();
                }

                {
                    NoteListCursor noteListAdapter = new NoteListCursor(account);
                    // One query is reused. setContentClasses replaces the classes between the
                    // daltetro, snote and qmemo counts.
                    NoteQuery query = new NoteQuery(account);
                    query.setContentClasses(ContentClass.DALTETRO,
                            ContentClass.DALTETRO_PDF);
                    numSkitches = noteListAdapter.getCountForSource(query);
                    if (numSkitches == account.getAccountInfo().getCount("NUMBER_OF_SKITCHES")) {
                        numSkitches = -1;
                    }

                    query.setContentClasses(ContentClass.SNOTE);
                    numSnotes = noteListAdapter.getCountForSource(query);
                    if (numSnotes == account.getAccountInfo().getCount("NUMBER_OF_SNOTES")) {
                        numSnotes = -1;
                    }

                    query.setContentClasses(ContentClass.QMEMO);
                    numQMemo = noteListAdapter.getCountForSource(query);
                    if (numQMemo == account.getAccountInfo().getCount("NUMBER_OF_QMEMO_NOTES")) {
                        numQMemo = -1;
                    }

                    noteListAdapter.close();
                }
            }

            // notes in business
            if (updateBusinessNotes && account.getAccountInfo().isBusinessUser()) {
                // Skipped for non-business users, so their business note count stays -1 and is
                // left untouched.
                NoteListCursor noteListAdapter = new LinkedTagList(account);
                NoteQuery query = new NoteQuery(account);
                query.setTypeGuidLinked(7, null, true);
                numBusinessNotes = noteListAdapter.getCountForSource(query);
                if (numBusinessNotes == account.getAccountInfo().getCount("NUMBER_OF_BUSINESS_NOTES")) {
                    numBusinessNotes = -1;
                }
                noteListAdapter.close();
            }

            // places
            if (updatePlaces) {
                PlaceListCursor cursor = new PlaceListCursor(account);
                numPlaces = cursor.countRows();
                if (numPlaces == account.getAccountInfo().getNumberOfPlaces()) {
                    numPlaces = -1;
                }
                cursor.close();
            }

            // tags in account
            if (updateTags) {
                // The tag flag also refreshes the business filter count, each compared with its
                // own stored value.
                NoteCountListHelper nclHelper = new NoteCountListHelper(account);
                numTags = nclHelper.getCount3();
                if (numTags == account.getAccountInfo().getNumberOfTags()) {
                    numTags = -1;
                }
                nclHelper.close();

                BusinessFilterList cb = new BusinessFilterList(account);
                numBusinessFilters = cb.getCount3();
                if (numBusinessFilters == account.getAccountInfo().getNumBusinessFilters()) {
                    numBusinessFilters = -1;
                }
                cb.close();
            }

            // notebooks in account
            if (updateNotebooks) {
                // The notebook flag also refreshes the counted-notes total, whose query depends on
                // whether the account is a business user.
                BaseCursorList2 notebooksList = new BaseCursorList2(account);
                numNotebooks = notebooksList.queryCount();
                if (numNotebooks == account.getAccountInfo().getNotebookCount()) {
                    numNotebooks = -1;
                }
                notebooksList.close();

                NoteCountList countList = new NoteCountList(account);
                numCountedNotes = countList.getNoteCount(account.getAccountInfo().isBusinessUser());
                if (numCountedNotes == account.getAccountInfo().getNumCountedNotes()) {
                    numCountedNotes = -1;
                }

                countList.close();
            }

            if (updateShortcuts) {
                ShortcutListAdapter adapter = new ShortcutListAdapter(account);
                numShortcuts = adapter.queryCount();
                if (numShortcuts == account.getAccountInfo().getShortcutCount()) {
                    numShortcuts = -1;
                }
                adapter.close();
            }

            // Eleven values are checked; if every one is -1 nothing is written, which avoids a
            // database write on each start-up when the counts are stable.
            if (numNotes != -1 || numBusinessNotes != -1 || numPlaces != -1 || numTags != -1
                    || numBusinessFilters != -1 || numNotebooks != -1 || numCountedNotes != -1
                    || numSkitches != -1 || numSnotes != -1 || numShortcuts != -1 || numQMemo != -1) {
                account.getAccountInfo().setNoteCounts(numNotes, numBusinessNotes,
                        numPlaces, numTags, numBusinessFilters,
                        numNotebooks, numCountedNotes, numSkitches,
                        numSnotes, numShortcuts, numQMemo);
            }
        } catch (Exception e) {
            // Any query failure ends the update with only a log entry, and counts computed before
            // the failure are not written.
            LOG.error("updateCounts error=", e);
        }
    }

    /**
     * The account and flags are captured by the anonymous thread; the call returns before counting
     * starts.
     */
    public static void updateCountsInThread(Account2 account, boolean updateNotebooks, boolean updateNotes,
                                            boolean updateBusinessNotes, boolean updateTags,
                                            boolean updatePlaces, boolean updateShortcuts)
    {
        // start the thread
        new Thread() {
            @Override
            public void run() {
                updateCountsNow(account, updateNotebooks, updateNotes, updateBusinessNotes, updateTags,
                        updatePlaces, updateShortcuts);
            }
        }.start();
    }

    /**
     * Re-enables the sync alarm if needed and stores the launch time, on a background thread
     */
    public static void resetSyncAlarm(final Context context) {

        new Thread() {
            public void run() {
                SharedPreferences prefs = PreferenceStore.getPreferences(context);
                // The sync alarm is restored, and a sync requested, only when it had been stopped;
                // its stop marker is removed first so it is not seen again.
                if (ReminderScheduler.isSyncAlarmStopped(context)) {
                    LOG.debug("Sync alarm Re-enabled");
                    prefs.edit().remove("AUTO_SYNC_STOPPED_DUE_TO_INACTIVITY").apply();
                    ReminderScheduler.getInstance().setSyncAlarm(context, false);

                    SyncService.requestSync(getAppContext(), null, "Sync alarm Re-enabled," + getClass().getName());
                }

                long currentTime = System.currentTimeMillis();
                // The launch time is stored on every call, whether or not the alarm needed
                // restoring.
                prefs.edit().putLong("last_launch_time", currentTime).apply();
            }
        }.start();
    }

    /**
     * check if the version code has changed and store the new version
     *
     * @return true if the app was upgraded from an older version
     */
    private boolean checkVersionUpgrade() {
        // Compares the stored version_code with this build's fixed code. For example, a stored 5
        // marks an upgrade, saves 5 as prev_version_code and records the install time; a missing
        // key writes the code and install time without counting as an upgrade.
        boolean upgrade = false;
        SharedPreferences prefs = PreferenceStore.getPreferences(this);

        LOG.debug("VERSION_CODE: 2026248 BUILD_TYPE: "
                + AppConfig.getInstance(this).getReleaseProperty(AppConfig.ReleaseProperty.BUILD_TYPE));

        SharedPreferences.Editor edit = prefs.edit();
        boolean commit = false;

        // A stored -1 is treated as an upgrade too, but is not copied to prev_version_code.
        if (prefs.contains("version_code")) {
            int nOldVersion = prefs.getInt("version_code", -1);
            if (2026248 != nOldVersion) {
                upgrade = true;
                edit.putInt("version_code", 2026248);
                commit = true;
                if (nOldVersion != -1) {
                    // set the previous version number
                    edit.putInt("prev_version_code", nOldVersion);
                }
                // save when the last version was installed
                edit.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis());
                LOG.debug("UPGRADE_FROM: " + nOldVersion);
            }
        } else {
            // no version stored yet
            edit.putInt("version_code", 2026248);
            // save when the last version was installed
            edit.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis());
            commit = true;
        }

        // Feature Discovery
        int nCurrentVersion = prefs.getInt("feature_discovery_version", 0);
        if (2 > nCurrentVersion) {
            edit.putInt("feature_discovery_version", 2)
                    .putBoolean("feature_discovery_viewed", false);
            commit = true;
        }

        // The editor is applied only when a value was actually changed, so ordinary launches leave
        // the preferences alone.
        if (commit) {
            edit.apply();
        }

        return upgrade;
    }

    /**
     * @return true if app was deep-linked recently.
     */
    public static boolean isDeepLinkRecent() {
        long lastDeepLink = lastDeepLinkTime;
        // 600000 ms is ten minutes; the -1 starting value fails the first check, so there is no
        // recent deep link until onDeepLink has run.
        return lastDeepLink >= 0 && !DateUtil2.hasElapsed(lastDeepLink, 600000L);
    }

    /**
     * @return true if notification is tapped recently
     */
    public static boolean isNotificationRecent() {
        long lastTime = lastNotificationTapTime;
        // Same ten-minute window as deep links; this field starts at 0, so before any tap the
        // answer depends only on the elapsed-time check.
        return lastTime >= 0 && !DateUtil2.hasElapsed(lastTime, 600000L);
    }

    /**
     * Watch an object for memory leak using LeakCanary if it is enabled
     *
     * @param context
     * @param watchedReference
     */
    public static void watchObject(Context context, Object watchedReference) {
        // Does nothing unless the leak-detection test preference is on.
        if (!PrefKeys.TestPrefKeys.leakCanary.getValue()) {
            return;
        }

        if (context != null && context.getApplicationContext() != null && watchedReference != null) {
            // The application context has to be this class; the watcher is null when leak
            // detection was off at start-up.
            RefWatcher watcher = ((Evernote) context.getApplicationContext()).leakWatcher;
            if (watcher != null) {
                watcher.watch(watchedReference);
            }
        }
    }

    private void copyScriptFiles() {
        for (ScriptResource script : resourceFiles) {
            try {
                // Each target sits in the search index directory under its hidden file name; any
                // existing file is deleted and written again from the raw resource.
                File path = new File(ServiceLocator.file().getSearchIndexDirectory() + "/" + script.fileName);
                if (path.exists()) {
                    // delete the old copy first, then recreate it
                    path.delete();
                }

                // Failures here or in the copy are logged, and the loop goes on to the next
                // script.
                InputStream is = getApplicationContext().getResources().openRawResource(script.resId);

                FileUtils2.copyStreamToFile(is, path);

            } catch (Exception e) {
                LOG.error("Cannot generate files, error=", e);
            }
        }
    }

    public static String generateUuid() {
        // A random version 4 UUID in its standard dashed text form.
        return UUID.randomUUID().toString();
    }

    public static Evernote getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static Field getUrlField(String fieldName) {
        Field field = null;
        try {
            // getDeclaredField reaches private fields of URL; setAccessible makes them readable
            // and writable for resetUrlStreamHandlerFactory.
            field = java.net.URL.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            LOG.debug("privateField:" + field);
        } catch (Exception e) {
            // Returns null instead of throwing, so the caller can skip the missing field.
            LOG.error("getURLPrivateField:No such field " + fieldName + " in class URL");
        }

        return field;
    }


    /**
     * Returns true if app was crashed within 10 minutes.
     *
     * @return true if a crash was recorded in the last 10 minutes.
     */
    public static boolean isCrashedRecently() {
        return isCrashedWithin(600000L);
    }

    public static boolean isCrashedWithin(long duration) {
        // The preference is read only on the first call; later calls reuse the cached value, so a
        // crash time stored after that first read is not seen.
        if (lastCrashTime == -2) {
            lastCrashTime = PreferenceStore.getLong2("LAST_CRASH_TIME", -1);
        }

        // -1 means no crash is recorded; otherwise the answer is true while less than the given
        // number of milliseconds has passed since the crash.
        return lastCrashTime != -1 && !DateUtil2.hasElapsed(lastCrashTime, duration);
    }

    /**
     * Returns true if loading SVGs crashed at least three times.
     * @return true if we should avoid loading SVGs
     */
    public static boolean hasRepeatedSvgCrash() {
        // Three or more SVG crashes make callers avoid loading SVGs; initializeApp drops the
        // stored count to 2 after an upgrade, so one more crash reaches the threshold again.
        return svgCrashCount >= 3;
    }

    public synchronized static boolean isLaunched() {
        return launched;
    }

    @NonNull
    public static ServiceLocator selectFeatureSet() {
        TagLogger.verbose("[Evernote] release type = " + "public");
        // Fake billing is chosen only when both the test environment is active and the test
        // preference asks for it; every other case returns the normal service set.
        if (BootstrapSession.isTestEnvironment()) {
            if (PreferenceStore.getTestPreferences().getBoolean(PrefKeys.TestPrefKeys.useFakeGoogleBilling.getKey(), false)) {
                return FakeBillingGlobal.INSTANCE;
            } else {
                return AppServices.INSTANCE;
            }
        } else {
            return AppServices.INSTANCE;
        }
    }

    /**
     * Main initialization of the application; runs only once and only in the main process.
     */
    public void initializeApp() {
        // Runs before the process check, so a forked process also drops the custom URL handler
        // factory that onCreate installed; the flag is cleared so this happens only once.
        if (needsUrlFactoryReset) {
            needsUrlFactoryReset = false;
            resetUrlStreamHandlerFactory();
        }

        // Secondary processes stop here and skip all of the start-up below.
        if (!isMainProcess()) {
            LOG.debug("Forked process, stop application initialization");
            return;
        }

        // Push auto-init was switched off in attachBaseContext; it is switched back on only here,
        // so it is deferred until initialization is allowed.
        AutoInitHelper.setAutoInitEnabled(this, true);
        AutoInitHelper.doAutoInit(this);
        XGPushConfig.setAutoInit(true);
        XGPushConfig.enableAutoStart(this, true);

        // Runs on every main-process call, before the once-only guard.
        Initializer.initialize(this);

        if (initialized) {
            LOG.debug("Ths library been initialized, stop application initialization");
            return;
        }
        // Set before the rest of the work, so a second call returns early even if something below
        // throws.
        initialized = true;
        initJobs();

        PermissionManager pm = PermissionManager.get();
        pm.addListener(new PermissionTracker());

        AutoBackupSettings.getInstance();

        // Set up the Collect library host implementation
        com.evernote.android.collect.CollectManager.create(this);
        isInitializing = false;


        SharedPreferences prefs = PreferenceStore.getPreferences(this);

        // see if version code has changed
        PrefKeys.disableSync.clear();
        // The disableSync key is cleared before the version check, so it is cleared on every
        // start-up, not only after upgrades.
        boolean upgrade = checkVersionUpgrade();


        // Public and prerelease builds count as restricted; only other builds turn on analytics
        // debug logging below.
        isRestricted = AppConfig.getInstance(appContext).isPublicBuild()
                || AppConfig.getInstance(appContext).isPrerelease();

        SystemUtils.initCrashReporting();

        if (!isRestricted) {
            PrefKeys.TestPrefKeys.logGaTrackEventsToConsole.setValue(true);
            Tracker.setDebugMode(true);
        }

        // configure split tests
        SplitTestManager.getSplitTest().onApplicationStart2(upgrade);

        // Auto-capture setup runs on its own thread so it does not hold up the rest of start-up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AutoCaptureCapable.init();
            }
        }).start();

        //register dark theme receiver
        registerThemeObserver();

        // Both values are read after checkVersionUpgrade has already applied its edits.
        boolean bHadNonEmptyPrefs = PreferenceStore.getPreferences(this).getAll().size() > 0;
        boolean bHadVersionInPrefs = bHadNonEmptyPrefs && PreferenceStore.getPreferences(this).contains("version_code");
        if (ServiceLocator.features().isLoggingEnabled()) {
            LOG.debug("onCreate(): bHadNonEmptyPreferences = " + bHadNonEmptyPrefs + "; bHadVersionInPreferences = " + bHadVersionInPrefs);
        }

        PrefKeys.IntegerPref keySvgCount = PrefKeys.svgCrashCount;
        svgCrashCount = keySvgCount.getValue();
        // True only when no version key is present and either some preferences exist or accounts
        // are registered.
        boolean isFreshInstall = !bHadVersionInPrefs && (bHadNonEmptyPrefs || ServiceLocator.accountManager().hasAccounts());

        // Upgrade work gets -1 as the previous version when the version key was missing, or the
        // stored prev_version_code (default 0) after an upgrade.
        if (upgrade || isFreshInstall) {
            int nPreviousVersion = -1;
            if (upgrade) {
                nPreviousVersion = prefs.getInt("prev_version_code", 0);
            }

            // Check for any upgrade work
            AppUpgradeHelper.onAppUpgrade2(nPreviousVersion, 2026248);
            // Keeps a history of repeated SVG crashes as 2 (one crash below the threshold) and
            // clears a shorter history to 0; only the stored value changes, not the in-memory
            // count.
            keySvgCount.setValue(hasRepeatedSvgCrash() ? 2 : 0);

            SvgImageUtil.clearSvgPrefs(appContext);
        }

        // A crash marker left by the previous run is counted once: it is tracked as a unique
        // event, the marker is cleared, and the incremented count is saved.
        if (SvgImageUtil.hasCrashedDuringSvg(appContext)) {
            LOG.debug("It would seem that the app crashed while getting an SVG, reporting unique GA");
            Tracker.trackUniqueEvent(PreferenceStore.getDefaultPreferences(), "internal_android", "crash", "complex_SVG");
            SvgImageUtil.clearSvgPrefs(appContext);
            keySvgCount.setValue(++svgCrashCount);
        }
        LOG.debug("SVG crash count:" + svgCrashCount);

        // Background thread to prepare Account2 objects and resources
        new Thread(new Runnable() {
            public void run() {
                // OR-ed over all accounts, so it ends up true if any account is a paying user.
                boolean isPayingUserLoggedIn = false;
                List<Account2> accounts = ServiceLocator.accountManager().getAccountList(true);

                for (Account2 account : accounts) {
                    isPayingUserLoggedIn |= account.getAccountInfo().isPayingUser();

                    // A default sync status is set only for accounts whose service level passes
                    // the check.
                    if (SyncStatus.isOk(account.getAccountInfo().getServiceLevel().getValue())) {
                        //Set a default sync status
                        SyncStatus status = new SyncStatus(account, -1, 3);
                        account.getAccountInfo().setSyncStatus(status);
                    }
                }

                LOG.debug("onCreate - isPayingUserLoggedIn = " + isPayingUserLoggedIn);

                // Create the default notification channels
                appInitializer.createDefaultChannels(appContext);

                // Perform loading tasks in this order with padding so we don't overload
                try {
                    // The sleeps of 1, 4 and 20 seconds spread the follow-up work over about 25
                    // seconds, so it does not compete with the first screens.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt only skips the rest of that pause; the next task still runs.
                    e.printStackTrace();
                }

                BreadcrumbWriter.initDirectory(appContext);

                // Let's wait before executing any post-startup efforts
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Runs on this background thread, so its count queries and file copies stay off
                // the main thread.
                postStartupTasks();

                // Wait 20 seconds before starting the remaining tasks
                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Run the ReminderService if it has not already been run
                try {
                    // The reminder service and the start broadcast happen only when an account
                    // exists.
                    if (ServiceLocator.accountManager().hasAccounts()) {
                        Intent rsIntent = ServiceLocator.accountManager().putAccountIntentExtra(new Intent(),
                                ServiceLocator.accountManager().getActiveOrDefault());
                        rsIntent.putExtra("REMINDER_RUN_IF_FIRST_TIME", true);

                        ReminderService.enqueueReminder(rsIntent);
                        LOG.debug("App:started ReminderService");

                        String action = "com.obnevio.scannable.action.APP_STARTED";
                        LOG.debug(action + " broadcast sent");
                        ScannableIntentKt.sendScannableBroadcast(Evernote.this, new Intent(action));
                    }
                } catch (Exception e) {
                    LOG.error("exception:", e);
                }

                // Started even when there are no accounts or the reminder step failed.
                BackgroundTaskService.startService();
            }
        }).start();

        // These fetches and config loads run on the calling thread right after the background
        // thread is started, without waiting for it.
        ScannerSkuManager.getInstance().fetchOfferRecord();

        ScannerUserManager.getInstance().fetchScannerUser(false);
        ConfigManager.getInstance().loadSavedConfigs();
        ConfigManager.getInstance().setPendingUpdate(true);
        ConfigManager.getInstance().forceRefresh();
        UsageSessionTracker.getInstance().initPreferences(getApplicationContext());


        Map<AnalyticsField, String> extra = new HashMap<>();
        extra.put(AnalyticsField.ANDROID_ID, BaseTracker.getStoredUuid());
        extra.put(AnalyticsField.ENCRYPTED_ANDROID_ID, BaseTracker.getSecureUuid());
        Tracker.trackDataEvent("app", "app", "init", 0L, extra);

        // Tells the next onFirstStart that start-up has just happened in this process.
        appStarted = true;

        ChannelUpdater.checkForUpdate(this);

        // Falls back to No_Channel when no channel can be read; the value is kept in the public
        // static field.
        channel = ChannelReader.getChannel(getApplicationContext(), "No_Channel");
        LOG.info("yx_channel channel = " + channel);

        QuickNoteManager.INSTANCE.syncPendingDeletes();

        // Push registration and its tracking event happen only when push is not disabled; the
        // pull-up setting is applied in both cases.
        if (!PushHelper.isPushDisabled()) {
            PushHelper.registerPush();
            Tracker.trackEvent("push_notification", "push", "push_notification_token");
        }

        PushHelper.applyPullUpSetting();

        // Cloud sync starts three seconds later on the main looper, and only if an account exists
        // at that moment.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                if (ServiceLocator.accountManager().hasAccounts()) {
                    CloudSyncService.Companion.startSync();
                }
            }
        }, 3000);
    }

    /**
     * Specific tasks to run post startup which operate on a per-account level
     */
    public void postStartupTasks() {
        // Throwable is caught, so a failure for one account skips the later accounts and the
        // billing check but is only logged.
        try {
            // Update the counts for accounts
            if (ServiceLocator.accountManager().hasAccounts()) {
                List<Account2> accounts = ServiceLocator.accountManager().getAccountList(true);
                for (Account2 account : accounts) {
                    // Counts are computed synchronously here because this method already runs on
                    // the start-up background thread.
                    updateCounts(account, false);
                    RevokedAuthTokenJob.scheduleJob(account);
                }

                // Alarms and script files are handled once after the account loop, and only when
                // accounts exist.
                ReminderScheduler.rescheduleAlarms(this);

                // copy the script files
                copyScriptFiles();
            }

            // Check for pending billing transactions
            BillingTransactions.checkForPendingTransactions();

        } catch (Throwable e) {
            LOG.error(e);
        }
    }

    private int motoPrintSupportCache = 0;

    public synchronized boolean isMotoPrintSupported2() {
        // The cache holds 0 for not yet checked, 1 for unsupported and 2 for supported, so the
        // package manager is queried only on the first call.
        if( motoPrintSupportCache == 0 ) {
            Intent intent = new Intent( "com.directoffice.android.intent.action.PRINT" );
            intent.setType( "application/skia-metafile" );
            URI uri = null;
            try {
                uri = new URI( "" );
            }
            catch ( Exception e ) {
            }
            intent.putExtra( Intent.EXTRA_STREAM, uri );
            ComponentName name = intent.resolveActivity( getPackageManager() );
            LOG.debug("isMotoPrintSupported() - " + name);
            // A null component means no installed activity handles the print intent.
            if( name != null ) {
                motoPrintSupportCache = 2;
            }
            else {
                motoPrintSupportCache = 1;
            }
        }

        return (motoPrintSupportCache == 2);
    }


    private int taskifySupportCache = 0;

    /**
     * Returns true if taskify is supported on the device.
     * It's only for the Motorola devices. The detection of the taskify support uses resolveActivity.
     * If an activity to handle the taskify action is available, then return true.
     *
     * @return true if taskify is supported.
     */
    public synchronized boolean isTaskifySupported() {
        // Same three-state cache as the print check: 0 not checked, 1 unsupported, 2 supported.
        if (taskifySupportCache == 0) {
            Intent intent = new Intent("com.motorola.blur.tasks.ACTION_NEW_TASKIFY");
            ComponentName name = intent.resolveActivity(getPackageManager());
            if (name != null) {
                taskifySupportCache = 2;
            } else {
                taskifySupportCache = 1;
            }
        }
        return (taskifySupportCache == 2);
    }

    protected boolean isMainProcess() {
        // The main process is the one whose start component is not marked as forked.
        return !SystemUtils.getAppStartComponent().getForked();
    }

    @NonNull
    @Override
    public NoteLauncher getNoteLauncher() {
        // A new launcher is made on every call.
        return new NewNoteLauncher();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Push auto-init is switched off before the base context is attached, so neither push SDK
        // starts on its own before initializeApp switches it on.
        AutoInitHelper.setAutoInitEnabled(base, false);
        XGPushConfig.setAutoInit(false);
        super.attachBaseContext(base);
        // Installed right after the base context is attached, before onCreate loads classes from
        // secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onFirstStart() {
        // Right after initializeApp the channel update check has already run, so only the session
        // is refreshed; otherwise the start-up update check runs here.
        if (!appStarted) {
            ChannelUpdater.checkUpdateOnStart(this);
        } else {
            SessionRefresher.getInstance().refresh();
        }

        ScannerUserManager scannerUserManager = ScannerUserManager.getInstance();
        scannerUserManager.refreshIfExpired();

        if (ProfileManager.isLoggedInUser()) {
            ProfileManager.getInstance().requestProfile();
        }

        // Cleared so later first starts in this process take the update-check branch.
        appStarted = false;
        isForeground = false;

        //Refresh the SKU info
        ScannerSkuManager.getInstance().fetchOfferRecord();
        ScannerSkuManager.getInstance().fetchSku();

        scannerUserManager.fetchScannerUser(false);

        ConfigManager.getInstance().refresh();
    }

    @Override
    public scanner.api.ScannerApi getApi() {
        return new OcrEnvironmentImpl();
    }

    /**
     * Returns a list of all databases, including the user account db files.
     *
     * @return String [] of all databases
     */
    @Override
    public String[] databaseList() {
        // The framework list covers only the app's own database folder; the account database paths
        // are appended after it.
        String[] aStrNames = super.databaseList();

        try {
            List<Account2> accounts = ServiceLocator.accountManager().getAccountList(true);
            // The array is sized for the framework names plus one path per account, and the
            // account paths fill the slots from index aStrNames.length onward.
            int nums = aStrNames.length + accounts.size();
            String[] databaseList = new String[nums];
            System.arraycopy(aStrNames, 0, databaseList, 0, aStrNames.length);
            int i = aStrNames.length;

            for (Account2 account : accounts) {
                File accountDbFile = new File(AccountDatabaseHelper.resolveDbFilePath(this, account.getAccountInfo()));

                databaseList[i++] = accountDbFile.toString();
            }
            return databaseList;
        } catch (Exception ex) {
            LOG.error("Couldn't get the user db", ex);
            // On any failure the caller still gets the framework names, without account databases.
            return aStrNames;
        }
    }

    @NonNull
    @Override
    public CollectHost createHost() {
        return new CollectHostImpl();
    }

    @NonNull
    @Override
    public BillingManager getBillingManager() {
        return new GarreVikConnector();
    }

    @Override
    public ScannerApi getScanner() {
        return new MagicCameraBridge();
    }

    @Override
    public IAppCameraConnector createConnector() {
        return new CameraConnectorBridge();
    }

    @Override
    public IAppOcrConnector getOcrConnector() {
        return new OcrConnectorBridge();
    }

    @Override
    public scanner.ScannerLauncher getLauncher() {
        // Each launch makes a new scanner bridge through getScanner and hands it the activity.
        return activity -> getScanner().launchScanner(activity);
    }

    @Override
    public scanner.ScannerService getService() {
        return new com.obnevio.scannable.ScannerServiceBridge();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Sets the default process name in the WorkManager configuration.
        return new Configuration.Builder()
                .setDefaultProcessName("com.obnevio.scannable")
                .build();
    }

    @NonNull
    @Override
    public com.obnevio.filterimage.Tracker getTracker() {
        return new FilterTrackerBridge();
    }

    @Override
    public void onStopped() {
        isForeground = true;
    }

    @Override
    public ActivityListener getListener() {
        return new ScannerDelegate();
    }

    @NonNull
    @Override
    public PhotoConfig provide() {
        return new IdPhotoHost();
    }

    @Override
    public void onForeground() {
        // The resume analytics event is sent only after the privacy policy has been accepted; the
        // connection and refresh calls below run in every case.
        if(PrivacyPolicy.isPrivacyUpToDate()) {
            Map<AnalyticsField, String> extra = new HashMap<>();
            extra.put(AnalyticsField.ANDROID_ID, BaseTracker.getStoredUuid());
            extra.put(AnalyticsField.ENCRYPTED_ANDROID_ID, BaseTracker.getSecureUuid());
            Tracker.trackDataEvent("app", "resume", "", 0L, extra);
        }

        WebSocketService.Companion.connect();
        ConfigManager.refreshIfStale();
        ScannerUserManager userManager = ScannerUserManager.getInstance();
        userManager.refreshIfExpired();

        SessionRefresher.getInstance().refresh();
    }

    @Override
    public void onCreate() {
        // Set before anything else, because the static helpers and singletons used below read it
        // through getAppContext.
        appContext = getApplicationContext();

        // Set singleton instance
        instance = this;
        get().inject3(this);

        // Having any account is taken as logged in; only a user with no account and an out-of-date
        // privacy policy gets the custom URL handler factory.
        boolean isLoggedIn = ServiceLocator.accountManager().hasAccounts();

        if (!isLoggedIn && !PrivacyPolicy.isPrivacyUpToDate()) {
            needsUrlFactoryReset = true;
            // The JVM allows this call once per process; resetUrlStreamHandlerFactory undoes it by
            // reflection when initializeApp first runs.
            URL.setURLStreamHandlerFactory(new YXURLStreamHandlerFactory());
        }

        // build.prop is needed by AppConfig
        AppConfig.setBuildPropResource(com.evernote.android.multishotcamera.R.raw.build_prop);
        // Test preferences are set up after the build properties, because the test flags checked
        // later in onCreate rely on them.
        PrefKeys.initTestPrefs();

        //Initialize the DB
        MagicDatabase.Companion.getDatabase(this);
        MagicImageManager.Companion.create(this);

        super.onCreate();

        // The tracker reports foreground and background changes to this class through
        // onForeground, onFirstStart, onStopped and onBackground.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));

        if(PrefKeys.TestPrefKeys.enableRxStackTraces.getValue()) {
            Traceur.enableLogging();
        }

        if(PrefKeys.TestPrefKeys.leakCanary.getValue()) {
            installLeakCanary();
        }

        PrefKeys.TestBooleanPref crashKey = PrefKeys.TestPrefKeys.crashImmediately;
        // The crash is posted two seconds later on the main looper, so the process dies after
        // start-up has finished.
        if (crashKey.getValue()) {
            crashKey.setValue(false); // reset to false so that this test flag only crash once. Just in case.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException("Crashing for testing");
                }
            }, 2000);
        }

        // Initialize PermissionManager
        PermissionManager.create3(this);

        ServiceInitializer.init(this);

        if (ServiceLocator.features().isDebug() || ServiceLocator.features().isBeta()) {
            // Debug and beta builds report RxJava errors; other builds swallow them, so
            // undeliverable errors do not crash the app.
            RxJavaPlugins.setErrorHandler(Evernote::reportRxError);
        } else {
            RxJavaPlugins.setErrorHandler(Evernote::ignoreError);
        }
        // Turns on automatic state saving for all activities and support fragments.
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(this, true);

        // don't initialize app if app privacy policy page is not shown
        if (PrivacyPolicy.isPrivacyUpToDate()) {
            // When the policy is not yet accepted, initializeApp does not run here and the custom
            // URL factory stays installed.
            initializeApp();
        }
    }

    @Override
    public void onLowMemory() {
        LOG.debug("onLowMemory...");
        super.onLowMemory();
        // Glide's memory cache is cleared when the system reports low memory.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTerminate() {
        LOG.debug("App::onTerminate()");
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        LOG.debug("onTrimMemory... level = " + level);
        super.onTrimMemory(level);

        // Only when the UI has just been hidden are the app's own caches and Glide's memory
        // cleared.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            CacheManager.getInstance().clear();
            BitmapCacheManager.getInstance().evictAll();
            SvgImageUtil.clearBitmapCache();
            Glide.get(this).clearMemory();
        }

        // Glide gets every trim level, so it can trim its caches for levels other than UI hidden
        // too.
        Glide.get(this).onTrimMemory(level);
    }

    /**
     * Allows database to be created on SDCard.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        // The lock covers the whole method, including directory creation and the call to the
        // superclass.
        synchronized (dbLock) {
            File dbFile;
            String path;
            String evernoteSDcardPath;
            try {
                // If the root directory can't be found, the external storage root is used, so the
                // prefix check below still has a path to compare with.
                evernoteSDcardPath = ServiceLocator.file().getRootDirectory();
            } catch (Exception e) {
                //getSdCardPath() may throw exception if SD card is not mounted to OS.
                evernoteSDcardPath = Environment.getExternalStorageDirectory().getPath();
            }
            SQLiteDatabase db = null;

            LOG.info("+++++++++openOrCreateDatabase()::start" + name + "\n::evernoteSDcardPath=" + evernoteSDcardPath);

            // Empty names and names outside the root directory go to the default framework path
            // handling.
            if (TextUtils.isEmpty(name) || !name.startsWith(evernoteSDcardPath)) {
                //if path name is NOT SDCard storage
                return super.openOrCreateDatabase(name, mode, factory);
            } else {
                // A database on removable storage is opened only while the SD card is mounted;
                // otherwise db stays null and null is returned.
                if (!StorageHelper2.isOnRemovableStorage(getApplicationContext(), name) || SdCardManager.isSdCardMountedIn(this)) {
                    //make sure directory path exist (possible cause of " unable to open database file (code 14)" exception)
                    path = name.substring(0, name.lastIndexOf(File.separatorChar));
                    // Everything before the last separator is the parent directory, which is
                    // created here so that opening the file does not fail for a missing directory.
                    dbFile = new File(path);
                    dbFile.mkdirs();

                    try {
                        // The exception is thrown and caught at once only so the log entry carries
                        // the call stack of whoever is creating the database.
                        throw new IOException();
                    } catch (Exception e) {
                        LOG.info("openOrCreateDatabase: DB creation stack trace", e);
                    }

                    // The database is opened by its full path with CREATE_IF_NECESSARY, so a
                    // missing file is created; the mode argument is not used on this path.
                    db = SQLiteDatabase.openDatabase(name, factory, SQLiteDatabase.CREATE_IF_NECESSARY);
                    //~~~~~~~~~~~~~~~~~~debug start~~~~~~~~~~~~~~~~~~~~~
                    LOG.debug("Synchronous=" + AccountDatabaseHelper.querySynchronousMode(db) + "+++++++++++++++");
                    LOG.debug("Journal=" + AccountDatabaseHelper.queryJournalMode(db) + "+++++++++++++++");
                    //~~~~~~~~~~~~~~~~~~debug end~~~~~~~~~~~~~~~~~~~~~
                }
                return db;
            }
        }
    }

    @Override
    public EvernoteComponent get() {
        // Built on the first call and returned unchanged on every later call.
        return lazyComponent.getValue();
    }

    /**
     * Installed as the RxJava error handler in builds that are neither debug nor beta, so those
     * errors are dropped without a report.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
        // Ignore error
    }

    @Override
    public void onBackground() {
    }
}
