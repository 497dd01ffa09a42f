/*
 * Answers the app's questions about which features are available, what the device can do and what
 * kind of build is running. Questions about single features go through shouldShowUpsell, a switch
 * over PremiumFeature that mixes account info, feature flags, test preferences, PackageManager
 * system features and AppConfig build checks. isFeatureAllowedForAccount, isFeatureAvailable and
 * the two loops over every account all end up in that switch. Build-type answers come from
 * ReleaseType.CURRENT, mostly by delegating to isInternalBuild, isTestBuild, isPublicBuild or
 * isFailFast, while isReady, isTrialActive, isPremiumActive, isRefreshing and isUpgradeable ask
 * AppConfig instead. The camera-hardware answer is cached per instance, and canUseOnDevice keeps a
 * static state that every instance shares.
 */
package com.evernote.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.Evernote;
import com.evernote.EvernoteComponent;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BootstrapHelper;
import com.evernote.client.gtm.FeatureFlags;

import app.collect.CollectEntryResult;
import app.component.ComponentFinder;
import app.config.AppConfig;
import logging2.TagLogger;
import logger.ReleaseType;
import alnemex.QmemoTarget;
import alnemex.SNoteTarget;
import threading.MainThreadDispatcher;

import java.util.ArrayList;

public class FeatureChecker implements PremiumFeatureGate {

    /**
     * The tag is the simple name of the PremiumFeatureGate interface, not of this class, so these
     * log lines show up under that name.
     */
    protected static final TagLogger LOG = TagLogger.forTag(PremiumFeatureGate.class.getSimpleName());

    /**
     * Assume no camera feature
     * 0 = unchecked
     * 1 = enabled
     * 2 = unsupported
     */
    private static int cameraCheckState = 0;
    /**
     * Used by isFeatureAvailable, isOffline and isCameraEnabled; most other methods take a context
     * argument or call Evernote.getAppContext().
     */
    private final Context appContext;
    private final MainThreadDispatcher preferenceStore;
    /**
     * Per-instance cache for isFeatureVisible: 0 means not yet checked, 1 means camera hardware is
     * present, 2 means none.
     */
    private int cameraFeatureState = 0;
    private int legacyState = 0;
    /**
     * The constructor does not set this field, and shouldShowUpsell calls a method on it for
     * FINGERPRINT, so it must be assigned before that case is asked; FeatureCheckerFactory passes
     * it to BiometricsMembersInjector right after construction.
     */
    @VisibleForTesting
    public BiometricsAuthenticator biometricAuth;

    public FeatureChecker(Context appContext, MainThreadDispatcher preferenceStore) {
        this.appContext = appContext;
        this.preferenceStore = preferenceStore;
    }

    private boolean isOfflineNotebookEnabled(Account2 account) {
        return account.getAccountInfo().hasOfflineNotebooks();
    }

    private boolean isContextFeatureEnabled(Account2 account) {
        return account.getAccountInfo().hasPremiumFeatures();
    }

    /**
     * The non-short-circuit & evaluates both sides, and the camera check runs first, so the
     * isFeatureVisible cache is filled either way. For example, a development build on a device
     * with no camera gives true & false, which is false.
     */
    private boolean isVideoCaptureAvailable(Context context, AppAccountInfo accountInfo) {
        boolean hasCamera = isFeatureVisible(context);
        return isVideoCaptureSupported(context, accountInfo) & hasCamera;
    }

    /**
     * On an emulator running an automation build (isRefreshing), this answers false without asking
     * the PackageManager. Otherwise it tries the back camera, then the front camera, and only if
     * both are missing falls back to FEATURE_CAMERA_ANY, so a device with only an external camera
     * still gets true from the last check.
     */
    private boolean hasCameraHardware(Context context) {
        if (isRefreshing() && SystemUtils.isEmulator()) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        }
        return true;
    }

    /**
     * Only the back-facing FEATURE_CAMERA counts, so a device with only a front camera gets false.
     * Post-it, page camera, business card, isCameraAvailable and isCameraEnabled all rest on this.
     */
    private boolean hasCameraFeature(Context context) {
        return canUseWithPermission(context, PackageManager.FEATURE_CAMERA);
    }

    /**
     * True only when MANUFACTURER is exactly "Amazon" (case matters) and MODEL is "KFTT"; any
     * other model string gives false.
     */
    private boolean isAmazonFireTablet() {
        final boolean isAmazon = Build.MANUFACTURER.equals("Amazon");
        final boolean isKindleFire = new ArrayList<String> () {{
            add("KFTT");
        }}.contains(Build.MODEL);

        return isAmazon && isKindleFire;
    }

    /**
     * Never looks at the device. The first call stores 2 in the static field that every instance
     * shares and returns false; later calls return whether the stored state is 1. This class only
     * ever assigns 2, so every answer from it is false.
     */
    @Override
    public boolean canUseOnDevice(Context notUsed) {
        int checkState = cameraCheckState;
        if (checkState != 0) {
            return checkState == 1;
        }
        cameraCheckState = 2;
        return false;
    }

    /**
     * Only checks whether the PackageManager lists the system feature; it does not consult any
     * runtime permission.
     */
    @Override
    public boolean canUseWithPermission(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    /** Check if every account has the feature allowed */
    @Override
    public boolean isFeatureAllowedForAllAccounts(PremiumFeatureGate.PremiumFeature feature) {
        // allowed starts false, so with no accounts the answer is false. With accounts, the first
        // one that fails isFeatureAllowedForAccount returns false at once. For example, two
        // accounts that both pass give true.
        boolean allowed = false;
        for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
            if (!isFeatureAllowedForAccount(feature, account)) {
                return false;
            }
            allowed = true;
        }
        return allowed;
    }

    /**
     * Plus accounts get the feature whatever the flag says; all other accounts get it only when
     * isFlagEnabled is true. Used by the PLUS_TIER case.
     */
    @VisibleForTesting
    protected boolean isFeatureEnabledForAccount(Account2 account, boolean isFlagEnabled) {
        return account.getAccountInfo().isPlus() || isFlagEnabled;
    }

    /**
     * Needs the back camera and a device that is not the KFTT Kindle Fire; isPageCameraAvailable
     * and isPromoted apply the same rule.
     */
    public boolean isPostItAvailable(Context context) {
        return hasCameraFeature(context) && !isAmazonFireTablet();
    }

    /**
     * A development build answers true even for a null account. Otherwise a null account gives
     * false, and an account gets true only when the debug-plus setting is on and the account is
     * not restricted. For example, an unrestricted account with debug plus off gets false.
     */
    public boolean isVideoCaptureSupported(Context context, AppAccountInfo account) {
        if (isPremiumActive()) {
            return true;
        }
        if(account == null) {
            return false;
        }
        boolean regular = !(account.isRestricted());
        boolean debugPlusEnabled;
        debugPlusEnabled = DebugConfig.isDebugPlusEnabled(context);
        if (debugPlusEnabled && (regular) ) {
            return true;
        }
        return false;
    }

    public boolean isPageCameraAvailable(Context context) {
        return hasCameraFeature(context) && !isAmazonFireTablet();
    }

    /**
     * True on development or CI builds as AppConfig reports them; SMART_LOCK_SAVE depends on this.
     */
    @Override
    public boolean isEnabled() {
        return isPremiumActive() || isTrialActive();
    }

    @Override
    public boolean isEnabledForAccount(Account2 account) {
        // The order of checks: a service host containing "stage" or "app.preprod" gives true;
        // otherwise the useDifferentService test preference must equal 7. When the host can't be
        // read (the getter throws) or is null, the bootstrap config's international server URL is
        // checked for the same two substrings instead.
        String hostname = null;
        try {
            hostname = account.getAccountInfo().getServiceHost();
        } catch (Exception e) {
            // the host stays unknown
        }
        if (hostname != null){
            if  (hostname.contains("stage") || hostname.contains("app.preprod")) {
                return true;
            }
            final String pref = PrefKeys.TestPrefKeys.useDifferentService.getValue();
            if (pref != null && Integer.parseInt(pref) == 7){
                return true;
            }
        } else {
            BootstrapHelper.BootstrapConfig config = BootstrapHelper.loadBootstrap();
            if (config != null && config.getIntlServerUrl() != null && (config.getIntlServerUrl().contains("stage") || config.getIntlServerUrl().contains("app.preprod"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnabledInContext(Context context) {
        // A preference that was never written reads as true.
        return PreferenceStore.getPreferences(context).getBoolean("ENABLE_MULTISHOT_CAMERA", true);
    }

    @Override
    public boolean isReady() {
        // True only on public builds; CAMERA_PDF_CREATION is offered when this is false.
        return AppConfig.getInstance(Evernote.getAppContext()).isPublicBuild();
    }

    @Override
    public boolean isTrialActive() {
        return AppConfig.getInstance(Evernote.getAppContext()).isContinuousIntegrationBuild();
    }

    @Override
    public boolean isPremiumActive() {
        // True on development builds per AppConfig; it gates isVideoCaptureSupported, isEnabled,
        // isSyncing and setPremiumState.
        return AppConfig.getInstance(Evernote.getAppContext()).isDevelopmentBuild();
    }

    @Override
    public void setPremiumState(boolean sleep, long ms) {
        // Sleeps for ms only when the sleep flag is true and this is a development or CI build. It
        // logs the caller's stack first so the pause can be traced. Other exceptions, such as the
        // IllegalArgumentException that Thread.sleep throws for a negative ms, are swallowed.
        try {
            if ((isPremiumActive() || isTrialActive()) && sleep) {
                LOG.warn("sleepForTesting - called from: " + SystemUtils.getStackTraceString(6) );
                Thread.sleep(ms);
            }
        } catch (InterruptedException e) {
            // Sets the interrupt flag again after catching the exception, so code further up the
            // stack can still see that the thread was interrupted.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            //Thread.sleep will throw an InterruptedException if another thread has interrupted the current thread.
        }
    }

    @Override
    public boolean isExpired() {
        // True whenever the SNoteTarget singleton exists; isPending applies the same test to
        // QmemoTarget.
        return SNoteTarget.getInstance() != null;
    }

    @Override
    public boolean isUpgradeable() {
        return AppConfig.getInstance(Evernote.getAppContext()).isPrerelease();
    }

    /** Check if any account has feature allowed */
    @Override
    public boolean isFeatureBlocked(PremiumFeatureGate.PremiumFeature feature) {
        for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
            if (isFeatureAllowedForAccount(feature, account)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPending() {
        return QmemoTarget.getInstance() != null;
    }

    @Override
    public void setExpirationTime(long ms) {
        // The testpHttpSlow test preference decides whether to sleep, and setPremiumState still
        // only sleeps on development or CI builds.
        setPremiumState(PrefKeys.TestPrefKeys.testpHttpSlow.getValue(), ms);
    }

    @Override
    public boolean isFeatureAllowedForAccount(PremiumFeature feature, @Nullable Account2 account) {
        // Always passes the application context, not a caller's context. A null account becomes
        // the active or default account inside shouldShowUpsell.
        return shouldShowUpsell(Evernote.getAppContext(), feature, account);
    }

    @Override
    public boolean isRefreshing() {
        // True on automation builds per AppConfig; it also makes hasCameraHardware report no
        // camera on emulators.
        return AppConfig.getInstance(Evernote.getAppContext()).isAutomationBuild();
    }

    @Override
    public boolean isFeatureVisible(Context context) {
        // Computed on the first call for each instance and then frozen, so a later change in the
        // device's features is not seen. This cache is separate from the static cameraCheckState.
        if (cameraFeatureState == 0) {
            cameraFeatureState = hasCameraHardware(context) ? 1 : 2;
        }
        return cameraFeatureState == 1;
    }

    @Override
    public boolean isSyncing() {
        // True on development, automation and CI builds; the RICH_LINKS case logs only when this
        // is false.
        return isPremiumActive() || isRefreshing() || isTrialActive();
    }

    /** Whether the business card camera can be used on this device. */
    @Override
    public boolean isPromoted(Context context) {
        return hasCameraFeature(context) && !isAmazonFireTablet();
    }

    @Override
    public boolean isFeatureAvailable(PremiumFeatureGate.PremiumFeature feature) {
        // Uses the stored appContext and a null account, so the answer is for the active or
        // default account.
        return shouldShowUpsell(appContext, feature, null);
    }

    /**
     * Every case returns, and features without a case fall through to the final false. When no
     * account is passed, the active or default account is used for the cases that need one.
     */
    @Override
    public boolean shouldShowUpsell(Context context, PremiumFeatureGate.PremiumFeature feature, @Nullable Account2 account) {
        // fall back to the default account
        if( account == null) {
            account = ServiceLocator.accountManager().getActiveOrDefault();
        }

        switch (feature) {
            // APP_INDEXING always answers false.
            case APP_INDEXING:
                FeatureFlags.FeatureFlag.APP_INDEXING.isEnabled();
                return false;
            case PLUS_TIER:
                return isFeatureEnabledForAccount(account, FeatureFlags.FeatureFlag.PLUS_TIER.isEnabled());
            case WORKSPACES:
                // WORKSPACES can be true only when account.isExpired() is true. Then either the
                // forceEnableWorkspaces test preference or the sync helper's canAccessWorkspace
                // enables it, and any exception while reading them is logged and gives false.
                if (!account.isExpired()) {
                    return false;
                }
                try {
                    return PrefKeys.TestPrefKeys.forceEnableWorkspaces.getValue() || account.getSyncHelper().canAccessWorkspace.getValue();
                } catch (Exception e) {
                    LOG.error("isFeatureAvailable: encountered exception:" + e);
                }
                return false;
            case SMART_LOCK_SAVE:
                // Needs a development or CI build and an account that is not a China profile.
                return isEnabled() && (!account.getAccountInfo().isChinaProfile());
            // These three features share the account's premium-features check.
            case PDF_ANNOTATION:
            case DOCUMENT_PDF_SEARCH:
            case CONTEXT:
                return isContextFeatureEnabled(account);
            case OFFLINE_NOTEBOOK:
                return isOfflineNotebookEnabled(account);
            case VIDEO_CAPTURE:
                // Needs camera hardware (through the per-instance cache) and
                // isVideoCaptureSupported for this account's info.
                return isVideoCaptureAvailable(context, account.getAccountInfo());
            case CAMERA:
                // Asks the PackageManager directly on each call instead of using the
                // isFeatureVisible cache that MULTISHOT_CAMERA uses.
                return hasCameraHardware(context);
            case DALTETRO:
                return isDaltetroAvailable();
            case MULTISHOT_CAMERA:
                return isFeatureVisible(Evernote.getAppContext());
            case PAGE_CAMERA:
                return isPageCameraAvailable(context);
            case BUSINESS_CARD_CAMERA:
                return isPromoted(context);
            case TYPE_AHEAD_SEARCH:
                return true;
            case POST_IT:
                return isPostItAvailable(context);
            // These four features are on for everyone.
            case NEW_DRAWER:
            case PRICING_DEBUG_LOGGING:
            case AUTO_CAPTURE:
            case IN_NOTE_SEARCH:
                return true;
            case LOCATION:
                // available when either the GPS or the network provider is present and enabled
                LocationManager locationManager = SystemServices.getLocationManager(context);
                return (locationManager.getProvider("gps") != null && locationManager.isProviderEnabled("gps"))
                        || (locationManager.getProvider("network") != null && locationManager.isProviderEnabled("network"));
            case RTE_SYNC_V2:
                return FeatureFlags.FeatureFlag.RTE_SYNC_V2.isEnabled();
            case RICH_LINKS:
                // rich links are always off; the inputs are only logged
                boolean hasPlayServices=false;
                boolean useCommonEditorPrefValue = ComponentFinder.INSTANCE.getFromContext(context, EvernoteComponent.class).getTypefaceProvider().getCurrentEditor().isCe();
                boolean isChinaBuild = account.getAccountInfo().isChinaProfile();
                // The inputs are logged only outside development, automation and CI builds.
                if (!isSyncing()) {
                    LOG.debug("isFeatureAvailable - RICH_LINKS - useCommonEditorPrefValue = " + useCommonEditorPrefValue + "; hasPlayServices = " + hasPlayServices + "; isChina " + isChinaBuild );
                }
                return false;
            case COLLECT:
                // isDowngraded always returns false, so COLLECT is never offered here.
                return isDowngraded();
            case CAMERA_PDF_CREATION:
                // Offered on every build except a public one, as AppConfig reports it.
                return !isReady();
            case PUBLIC_LINKS:
                return !account.getAccountInfo().isChinaProfile();
            case FINGERPRINT:
                // Needs biometricAuth to have been assigned; the constructor leaves it unset.
                return biometricAuth.supported();
        }
        return false;
    }

    /**
     * Evaluated again on every call through ServiceLocator; isCollectEnabled and getCollectSession
     * both read it.
     */
    @Nullable
    @Override
    public CollectEntryResult getCurrentPlan() {
        return ServiceLocator.collectAvailableHelper().evaluate();
    }

    @Override
    public boolean isChromebook() {
        String manufacturer = Build.MANUFACTURER;
        // && binds tighter than ||, so the ARC device-management feature alone is enough. For
        // example, another manufacturer plus that feature gives true.
        return manufacturer != null && "chromium".equalsIgnoreCase(manufacturer)
                || Evernote.getAppContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    private boolean isDaltetroAvailable() {
        return true;
    }

    @Override
    public boolean isEligible(Account2 activeAccount) {
        return false;
    }

    /**
     * True when the device has no connected network.
     */
    @Override
    public boolean isOffline() {
        return com.evernote.ui.helper.AppHelper.isNetworkUnreachable(appContext);
    }

    @Override
    public boolean isDowngraded() {
        return false;
    }

    @Override
    public boolean isInternalBuild() {
        // Build-type answers come from ReleaseType.CURRENT, which does not change while the
        // process runs.
        return ReleaseType.CURRENT.isInternalBuild();
    }

    @Override
    public boolean isDevBuild() {
        return ReleaseType.CURRENT == ReleaseType.DEV;
    }

    @Override
    public boolean isCiBuild() {
        return ReleaseType.CURRENT == ReleaseType.CI;
    }

    @Override
    public boolean isAutomationBuild() {
        return ReleaseType.CURRENT == ReleaseType.AUTOMATION;
    }

    /**
     * Builds made to be tested by machines: continuous integration and automation.
     */
    @Override
    public boolean isTestBuild() {
        return isCiBuild() || isAutomationBuild();
    }

    @Override
    public boolean isBetaBuild() {
        return ReleaseType.CURRENT == ReleaseType.BETA;
    }

    @Override
    public boolean isBeta() {
        return isBetaBuild();
    }

    @Override
    public boolean isPreReleaseBuild() {
        // Only beta builds count here, while isUpgradeable asks AppConfig.isPrerelease instead.
        return isBetaBuild();
    }

    @Override
    public boolean isPublicBuild() {
        return ReleaseType.CURRENT == ReleaseType.PUBLIC;
    }

    @Override
    public boolean isReleaseBuild() {
        return isPublicBuild();
    }

    /**
     * Debug behaviour (extra checks, debug logs and test settings) is on in internal builds only.
     */
    @Override
    public boolean isDebugBuild() {
        return isInternalBuild();
    }

    @Override
    public boolean isDebug() {
        return isInternalBuild();
    }

    @Override
    public boolean isDebugEnabled() {
        return isInternalBuild();
    }

    @Override
    public boolean isDebugLoggingEnabled() {
        return isInternalBuild();
    }

    @Override
    public boolean isVerboseLoggingEnabled() {
        return isInternalBuild();
    }

    /**
     * Every build but the public one logs.
     */
    @Override
    public boolean isLoggingEnabled() {
        return !isPublicBuild();
    }

    @Override
    public boolean areTestPrefsEnabled() {
        return isInternalBuild();
    }

    /**
     * On an emulator the editor's keyboard handling stays off unless this is on. No setting turns
     * it on, so it is off.
     */
    @Override
    public boolean isEmulatorKeyboardEnabled() {
        return false;
    }

    /**
     * Unexpected states throw instead of being worked around: internal builds only.
     */
    @Override
    public boolean isFailFast() {
        return isInternalBuild();
    }

    @Override
    public boolean isTestOverridesEnabled() {
        return areTestPrefsEnabled();
    }

    @Override
    public boolean isMemoryLoggingEnabled() {
        return isDebugLoggingEnabled();
    }

    /**
     * The one-time password received is shown in a toast to testers only.
     */
    @Override
    public boolean isOtpCodeVisible() {
        return isInternalBuild();
    }

    /**
     * Lets builds other than release and beta check for a rooted device. No setting turns it on,
     * so it is off.
     */
    @Override
    public boolean isRootCheckEnabled() {
        return false;
    }

    /**
     * Notes open in the new (common) editor and viewer when the editor setting says so.
     */
    @Override
    public boolean isNewEditorEnabled() {
        return ComponentFinder.INSTANCE.getFromContext(Evernote.getAppContext(), EvernoteComponent.class)
                .getTypefaceProvider().getCurrentEditor().isCe();
    }

    /**
     * Every answer is worked out when asked, so there is nothing to load ahead.
     */
    @Override
    public void ensureLoaded() {
    }

    @Override
    public boolean isCameraAvailable(Context context) {
        return hasCameraFeature(context);
    }

    @Override
    public boolean isSnapshotEnabled(Context context) {
        return isPageCameraAvailable(context);
    }

    @Override
    public boolean isPostItSupported(Context context) {
        return isPostItAvailable(context);
    }

    @Override
    public boolean isVoiceNoteAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * Sync started before this time (SystemClock.elapsedRealtime) waits.
     */
    private volatile long syncSuspendedUntil;

    @Override
    public void suspendSync(long millis) {
        // The deadline uses elapsedRealtime, so changes to the wall clock don't affect it. The
        // field is volatile, so other threads see the new value. Each call replaces the previous
        // deadline, so a shorter later call ends the suspension sooner. For example,
        // suspendSync(5000) at 100000 ms sets 105000.
        syncSuspendedUntil = android.os.SystemClock.elapsedRealtime() + millis;
    }

    /**
     * Whether a suspendSync call still holds sync back.
     */
    public boolean isSyncSuspended() {
        // The field starts at 0, and elapsedRealtime is positive, so the answer is false before
        // any suspendSync call. A zero or negative millis also gives false right away. With a
        // deadline of 105000, this stays true until the clock reaches it.
        return android.os.SystemClock.elapsedRealtime() < syncSuspendedUntil;
    }

    @Override
    public boolean shouldRethrowErrors() {
        return isFailFast();
    }

    @Override
    public boolean shouldLogBackgroundTasksExtra() {
        return isDebugLoggingEnabled();
    }

    @Override
    public boolean shouldNotifyBackgroundTasksExtra() {
        return isDebugBuild();
    }

    @Override
    public boolean isVerbose() {
        return isVerboseLoggingEnabled();
    }

    /**
     * Builds tested by machines get no update reminders or prompts, which would cover the screen.
     */
    @Override
    public boolean isUpdateReminderDisabled() {
        return isTestBuild();
    }

    @Override
    public boolean isUpdatePromptDisabled() {
        return isTestBuild();
    }

    @Override
    public boolean isTestOptionsEnabled() {
        return areTestPrefsEnabled();
    }

    @Override
    public boolean isTablesDisabled() {
        return false;
    }

    @Override
    public boolean isSyncErrorCheckDisabled() {
        return isTestBuild();
    }

    @Override
    public boolean isStrictThreadCheck() {
        return isFailFast();
    }

    @Override
    public boolean isStorageSnapshotEnabled() {
        return isInternalBuild();
    }

    @Override
    public boolean isStorageMigrationDisabled() {
        return false;
    }

    @Override
    public boolean isSsoEnabled() {
        return true;
    }

    /**
     * Testers see a repeated background crash after 30 seconds instead of 3 minutes.
     */
    @Override
    public boolean isShortCrashThrottleEnabled() {
        return isInternalBuild();
    }

    @Override
    public boolean isSharedStorageLocked() {
        return false;
    }

    @Override
    public boolean isLegacyStorageLocked() {
        return false;
    }

    @Override
    public boolean isInternalStorageOnly() {
        return false;
    }

    /**
     * The scanner app shares this code base, so it is always there to be told about the database.
     */
    @Override
    public boolean isScannableEnabled() {
        return true;
    }

    @Override
    public boolean isSaveImageDisabled() {
        return false;
    }

    @Override
    public boolean isRegistrationLoggingEnabled() {
        return isDebugLoggingEnabled();
    }

    /**
     * The editor configuration is on when notes open in the common editor.
     */
    @Override
    public boolean isPriviNixEnabled() {
        return isNewEditorEnabled();
    }

    @Override
    public boolean isPrefValidationEnabled() {
        return isFailFast();
    }

    @Override
    public boolean isOnboardingNotificationsDisabled(Account2 account) {
        return isTestBuild();
    }

    @Override
    public boolean isInactiveNotificationDisabled(Account2 account) {
        return isTestBuild();
    }

    @Override
    public boolean isFindLoggingEnabled() {
        return isDebugLoggingEnabled();
    }

    @Override
    public boolean isDeviceOverrideEnabled() {
        return areTestPrefsEnabled();
    }

    @Override
    public boolean isDevelopmentBuild() {
        return isDevBuild();
    }

    @Override
    public boolean isDebuggable() {
        return isDebugBuild();
    }

    @Override
    public boolean isDebugCheckEnabled() {
        return isFailFast();
    }

    /**
     * Note content, clipboard text and other sensitive text reach the log in internal builds only.
     */
    @Override
    public boolean isContentLoggingEnabled() {
        return isInternalBuild();
    }

    @Override
    public boolean isClipboardLoggingEnabled() {
        return isInternalBuild();
    }

    @Override
    public boolean allowSensitiveLogging() {
        return isInternalBuild();
    }

    @Override
    public boolean isCeCommandsEnabled() {
        return isInternalBuild();
    }

    @Override
    public boolean isCameraEnabled(boolean mainProcess) {
        // Outside the main process this answers false without asking the PackageManager.
        return mainProcess && hasCameraFeature(appContext);
    }

    /**
     * Collect is offered when its entry policy gives no refusal (null).
     */
    @Override
    public boolean isCollectEnabled() {
        return getCurrentPlan() == null;
    }

    @Override
    public boolean isCollectAvailable() {
        return isCollectEnabled();
    }

    @Nullable
    @Override
    public CollectEntryResult getCollectSession() {
        return getCurrentPlan();
    }
}
