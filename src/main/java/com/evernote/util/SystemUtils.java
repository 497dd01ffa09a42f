/*
 * Device and build checks, crash reporting setup and sending, and reads of system properties and
 * raw resources. Reports flow from reportException, reportCrash and reportNativeCrash through
 * report, which moves work off the main thread, into sendException. sendException calls
 * initCrashReporting first, which lazily installs the native handler, the uncaught exception
 * handlers and App Center. The three installation flags are static and read and written only while
 * holding initLock, so concurrent first reports install each piece once.
 */
package com.evernote.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.EvernoteComponent;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.android.arch.appstart.AppProcess;
import com.evernote.android.arch.appstart.ProcessConfig;
import com.evernote.android.ce.webview.WebViewVersion;
import com.evernote.android.crash.CrashHandler;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.crash.CrashDialogHandler;
import com.evernote.util.crash.IgnoredCrashHandler;
import com.obnevio.privacy.PrivacyPolicy;
import app.component.ComponentFinder;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.AbstractCrashesListener;
import logging2.TagLogger;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SystemUtils {
    /**
     * Guards appCenterStarted, nativeHandlerInstalled and uncaughtHandlerInstalled.
     */
    private static final Object initLock = new Object();
    protected static final TagLogger LOG = TagLogger.forTag(SystemUtils.class.getSimpleName());
    /**
     * Stays false after a failed install, which makes later initCrashReporting calls retry App
     * Center.
     */
    private static boolean appCenterStarted;
    public static final String className = SystemUtils.class.getName();
    private static boolean nativeHandlerInstalled;
    private static boolean uncaughtHandlerInstalled;

    /**
     * Decides which App Center crash reports are processed and tracks events after a successful
     * send.
     */
    private static class AppCenterCrashListener extends AbstractCrashesListener {
        boolean alwaysSend;

        public AppCenterCrashListener(boolean alwaysSend) {
            this.alwaysSend = alwaysSend;
        }

        @Override
        public boolean shouldProcess(ErrorReport report) {
            // installAppCenter constructs this listener with true, so there every report is
            // processed whatever the account flags say.
            return SystemUtils.hasAnyAccountWithFlag() || this.alwaysSend;
        }

        @Override
        public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
            return null;
        }

        @Override
        public void onSendingFailed(ErrorReport report, Exception exc) {
            SystemUtils.LOG.debug("onSendingFailed");
        }

        @Override
        public void onSendingSucceeded(ErrorReport report) {
            SystemUtils.LOG.debug("onSendingSucceeded");
            trackCrashEvents();
        }

        @Override
        public void onBeforeSending(ErrorReport report) {
            SystemUtils.LOG.debug("onBeforeSending");
        }

        @Override
        public boolean shouldAwaitUserConfirmation() {
            // false means reports are sent without asking the user.
            return false;
        }

        /**
         * Runs after each successful send and records three tracking events.
         */
        public void trackCrashEvents() {
            Tracker.trackLog("sys_log", "app_crash", "");
            Tracker.trackCrash("crash", "general_crash", "");
            Tracker.trackFlag("previous_instance_crashed");
        }
    }

    public static boolean isApiLevel26Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isSystemApp(Context context) {
        boolean isSystem = false;
        try {
            // Tests the FLAG_SYSTEM bit of the app's own ApplicationInfo. NameNotFoundException
            // yields false.
            if ((context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                isSystem = true;
            }
            return isSystem;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    @Deprecated
    public static boolean isRtlLanguage() {
        // The default locale is checked first. After that, each enabled keyboard subtype is
        // checked until one is right-to-left.
        if (isRtlLocale(Locale.getDefault())) {
            return true;
        }
        KeyboardUtils.InputMethodBridge inputMethodBridge = new KeyboardUtils.InputMethodBridge(SystemServices.getInputMethodBridge(Evernote.getAppContext()));
        List<InputMethodInfo> enabledInputMethods = inputMethodBridge.getEnabledInputMethods();
        try {
            for (InputMethodInfo inputMethodInfo : enabledInputMethods) {
                List<InputMethodSubtype> enabledInputMethodSubtypes = inputMethodBridge.getEnabledInputMethodSubtypes(inputMethodInfo, true);
                if (enabledInputMethodSubtypes != null) {
                    for (InputMethodSubtype inputMethodSubtype : enabledInputMethodSubtypes) {
                        try {
                            // Only subtypes in keyboard mode count. A subtype that throws, for
                            // example because its mode is null, is skipped by the inner catch.
                            if (inputMethodSubtype.getMode().equals("keyboard")) {
                                String locale = inputMethodSubtype.getLocale();
                                LOG.debug("Available input method locale: " + locale);
                                // The subtype's locale string is used as the language argument, so
                                // "ar" becomes new Locale("ar").
                                if (isRtlLocale(new Locale(locale))) {
                                    return true;
                                }
                            }
                        } catch (Exception unused) {
                        }
                    }
                }
            }
            return false;
        } catch (Exception unused2) {
            return false;
        }
    }

    private static boolean isRtlLocale(Locale locale) {
        try {
            String displayName = locale.getDisplayName();
            if (TextUtils.isEmpty(displayName)) {
                return false;
            }
            // Only the directionality of the first character of the display name decides the
            // result. An empty name gives false.
            byte directionality = Character.getDirectionality(displayName.charAt(0));
            boolean isRtl = true;
            if (!(directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)) {
                isRtl = false;
            }
            TagLogger logger = LOG;
            StringBuilder sb = new StringBuilder();
            sb.append("isRTL(): ");
            sb.append(locale.toString());
            sb.append(" result:");
            sb.append(isRtl);
            logger.debug(sb.toString());
            return isRtl;
        } catch (Exception e) {
            LOG.error("isRTL(): failed", e);
            return false;
        }
    }

    public static boolean isXposedInstalled() {
        // Either check alone is enough for true.
        return hasXposedBridge() || isXposedStackTrace();
    }

    private static boolean hasXposedBridge() {
        boolean z = false;
        try {
            // The class is loaded from this jar with a DexClassLoader that uses the app's private
            // "dex" directory for optimized output.
            File file = new File("/system/framework/XposedBridge.jar");
            if (file.exists()) {
                Context appContext = Evernote.getAppContext();
                File dir = appContext.getDir("dex", 0);
                Class loadClass = new DexClassLoader(file.getPath(), dir.getPath(), null, ClassLoader.getSystemClassLoader()).loadClass("de.robv.android.xposed.XposedBridge");
                Method declaredMethod = loadClass.getDeclaredMethod("getXposedVersion", new Class[0]);
                if (!declaredMethod.isAccessible()) {
                    declaredMethod.setAccessible(true);
                }
                // A non-null version from the static method counts as installed. Any Throwable
                // along the way leaves the result false.
                if (declaredMethod.invoke(null, new Object[0]) != null) {
                    z = true;
                }
            }
        } catch (Throwable unused) {
        }
        return z;
    }

    private static boolean isXposedStackTrace() {
        try {
            // Looks for the text in the current thread's joined stack frames.
            return Arrays.toString(Thread.currentThread().getStackTrace()).contains("XposedBridge.main");
        } catch (Throwable unused) {
            return false;
        }
    }

    /**
     * The first call here also initializes crash reporting. handled sends the throwable as a handled
     * error. Otherwise only its toString() is sent, as an analytics event name with no stack.
     */
    protected static void sendException(Throwable throwable, boolean handled) {
        // initCrashReporting returns true on every path, so sending is attempted on every call.
        // Repeat calls do not reinstall handlers.
        if (initCrashReporting()) {
            if (handled) {
                Crashes.trackError(throwable);
                return;
            }
            try {
                // The event name is the throwable's toString, for example
                // "java.lang.IllegalStateException: bad state".
                Analytics.trackEvent(throwable.toString());
            } catch (Throwable e) {
                LOG.error("Failed to send exception", e);
            }
        }
    }

    public static boolean shouldBlockDataUsage() {
        Context appContext = Evernote.getAppContext();
        // The first-launch check comes first, so before any user launch the network check is not
        // reached.
        if (!PrefKeys.appLaunchedByUserOnce.getValue()) {
            LOG.debug("needToBlockDataUsage - app wasn't launched, yet");
            return true;
        } else if (ChinaNetworkUtils.shouldBlockDataUsage(appContext)) {
            LOG.debug("needToBlockDataUsage - china utils returned true");
            return true;
        } else {
            return false;
        }
    }

    public static void openAppSettings(Context context) {
        String packageName = context.getPackageName();
        try {
            // Opens this app's details screen through a "package:" URI built from its own package
            // name.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:".concat(packageName)));
            // NEW_TASK lets this start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            // Falls back to the general app list when no details screen exists, and shows a toast
            // if that fails too.
            try {
                Intent intent2 = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            } catch (Throwable unused2) {
                ToastUtils.showLong(R.string.error_no_app_to_open);
            }
        } catch (Throwable unused3) {
            ToastUtils.showLong(R.string.error_no_app_to_open);
        }
    }

    public static void reportException(Throwable throwable) {
        // handled is false, so sendException records only an analytics event, not the stack.
        report(throwable, false);
    }

    // Sending is moved off the main thread
    private static void report(final Throwable throwable, final boolean handled) {
        // A null throwable is ignored. Off the main thread, sending runs on the caller's thread;
        // on the main thread, each call starts a new thread.
        if (throwable != null) {
            if (!AppHelper.isOnMainThread()) {
                sendException(throwable, handled);
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemUtils.sendException(throwable, handled);
                }
            }).start();
        }
    }

    public static void reportCrash(Throwable throwable) {
        // handled is true, so the throwable goes to Crashes.trackError with its stack.
        report(throwable, true);
    }

    public static void reportNativeCrash(@NonNull String crashText) {
        // Two fixed header lines are put before the crash text, and the combined text is logged
        // before the gate below.
        StringBuilder sb = new StringBuilder();
        sb.append("CrashHandler rev: 418244f Jenkins Build: 21\n");
        sb.append("PageCam rev: 501202e2 Version: v.5.9.05\n");
        sb.append(crashText);
        String report = sb.toString();
        TagLogger logger = LOG;
        StringBuilder logLine = new StringBuilder();
        logLine.append("------  nativeCrashHandler called [");
        logLine.append(report);
        logLine.append("]");
        logger.error(logLine.toString());
        // When reporting is off, the crash is still logged but neither tracked nor sent.
        if (!shouldReportCrashes()) {
            logger.debug("reportNativeException - shouldReportCrashes returned false; aborting");
            return;
        }
        try {
            Tracker.trackEvent("internal_android_exception", "Evernote", "NativeCrashHandler", 0L);
        } catch (Exception unused) {
            LOG.error("error in tracking nativecrash");
        }
        try {
            // The new exception carries the combined text as its message, with the stack of this
            // call. Failures while reporting are swallowed.
            reportCrash(new Exception(report));
        } catch (Exception unused2) {
        }
    }

    /**
     * hasConsent acts as explicit consent and overrides shouldReportCrashes.
     */
    public static void sendPreviousCrashes(boolean hasConsent) {
        // Consent overrides the gate. After it, the only step is the call to
        // ChinaNetworkUtils.shouldBlockDataUsage.
        if (!shouldReportCrashes()) {
            TagLogger logger = LOG;
            if (hasConsent) {
                logger.debug("sendPreviousCrashesToServer - shouldReportCrashes returned false but has consent; continuing");
            } else {
                logger.debug("sendPreviousCrashesToServer - shouldReportCrashes returned false and no consent; aborting");
                return;
            }
        }
        ChinaNetworkUtils.shouldBlockDataUsage(Evernote.getAppContext());
    }

    public static boolean shouldReportCrashes() {
        // The user preference defaults to true. On internal builds the test preference must also
        // be on; for example, an internal build with reportCrashesOnInternal off returns false
        // even when the user preference is on.
        return PreferenceStore.getBoolean2("automatically_send_crash_logs", true) && (!ServiceLocator.features().isInternalBuild() || PrefKeys.TestPrefKeys.reportCrashesOnInternal.getValue());
    }

    public static void rethrowOrReport(RuntimeException runtimeException) throws RuntimeException {
        // Depending on the feature flag, the exception is either thrown to the caller or reported
        // as unhandled.
        if (ServiceLocator.features().shouldRethrowErrors()) {
            throw runtimeException;
        }
        report(runtimeException, false);
    }

    public static void goHome(Context context) {
        Intent intent = new Intent();
        // A MAIN action with the HOME category opens the launcher.
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        context.startActivity(intent);
    }

    /**
     * Passes force = false, so the result is empty unless this is an internal build with
     * printStackTraces on.
     */
    public static List<String> getStackTrace2(int maxLines, int startIndex) {
        return getStackTraceLines(maxLines, startIndex, false);
    }

    // Returns up to maxLines frames of the current stack, starting at index startIndex
    public static List<String> getStackTraceLines(int maxLines, int startIndex, boolean force) {
        // force skips the check. Without it, lines are produced only on internal builds with
        // printStackTraces on.
        if (!force && (!ServiceLocator.features().isInternalBuild() || !PrefKeys.TestPrefKeys.printStackTraces.getValue())) {
            return Collections.emptyList();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        ArrayList arrayList = new ArrayList();
        // Stops after maxLines lines or at the end of the stack. A start index past the end gives an
        // empty list.
        for (int lineCount = 0; startIndex < stackTrace.length && lineCount < maxLines; lineCount++) {
            StackTraceElement stackTraceElement = stackTrace[startIndex];
            // Each frame becomes one line such as "at com.example.Foo.bar (Foo.java:42)".
            arrayList.add("at " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + " (" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")");
            startIndex++;
        }
        return arrayList;
    }

    public static String getStackTraceString(int maxLines) {
        // Starting at index 5 drops the innermost frames, which include the calls within this
        // class, so the output begins nearer the caller.
        return StringUtils.joinList(getStackTrace2(maxLines, 5), "\n");
    }

    public static String getStackTraceStringChecked(int maxLines, boolean force) {
        // One index lower than getStackTraceString because this path calls getStackTraceLines
        // directly, without the extra frame of getStackTrace2.
        return StringUtils.joinList(getStackTraceLines(maxLines, 4, force), "\n");
    }

    @NonNull
    public static AppProcess getAppStartComponent() {
        // Finds the ProcessConfig component through the app context and returns its process.
        return ComponentFinder.INSTANCE.getFromContext(Evernote.getAppContext(), ProcessConfig.class).getProcess();
    }

    public static String readRawResource(Context context, int resId) {
        StringWriter stringWriter = new StringWriter();
        InputStream inputStream = null;
        try {
            // Resources.NotFoundException is not caught here, so a bad id reaches the caller.
            inputStream = context.getResources().openRawResource(resId);
            // The reader uses the platform default charset. The text is copied in chunks of 1024
            // characters.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            char[] buffer = new char[1024];
            while (true) {
                int read = inputStreamReader.read(buffer);
                if (read < 0) {
                    break;
                }
                stringWriter.write(buffer, 0, read);
            }
        } catch (IOException e) {
            TagLogger.verbose(e, "Failed to load resource from activity " + context);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException unused) {
                }
            }
        }
        return stringWriter.toString();
    }

    public static String[] getSupportedAbis() {
        return Build.SUPPORTED_ABIS;
    }

    public static String getSystemProperty(String key) {
        // Uses the cached value when one exists.
        return getSystemProperty(key, true);
    }

    // Reads a system property by reflection and caches it in SystemUtils.pref
    public static String getSystemProperty(String key, boolean useCache) {
        // useCache = false skips the cached value but still refreshes the cache. If the reflective call
        // fails, null is returned and nothing is cached.
        SharedPreferences sharedPreferences = Evernote.getAppContext().getSharedPreferences("SystemUtils.pref", Context.MODE_PRIVATE);
        String value = null;
        // A cached value is returned even if the live property has changed since it was stored.
        if (useCache && sharedPreferences.contains(key)) {
            return sharedPreferences.getString(key, null);
        }
        try {
            // Calls the static get(String) of android.os.SystemProperties through reflection.
            value = (String) Class.forName("android.os.SystemProperties").getDeclaredMethod("get", new Class[]{String.class}).invoke(null, new Object[]{key});
            // apply writes asynchronously, so the value may not be on disk when this method
            // returns.
            sharedPreferences.edit().putString(key, value).apply();
            return value;
        } catch (Exception e) {
            LOG.error("Couldn't find class android.os.SystemProperties", e);
            return value;
        }
    }

    @WorkerThread
    public static String getWebViewConfig(Context context) {
        // blockingGet blocks until the version is available, which is why this must run off the
        // main thread.
        return ((WebViewVersion) ComponentFinder.INSTANCE.getFromContext(context, EvernoteComponent.class).getWebViewComponent().getVersion().blockingGet()).getVersion();
    }

    public static boolean hasAnyAccountWithFlag() {
        // Returns true at the first account with crash reporting enabled. With no accounts the
        // result is false.
        for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
            if (account.getAccountInfo().isCrashReportingEnabled()) {
                return true;
            }
        }
        return false;
    }

    private static boolean installAppCenter() {
        // Three gates in order: privacy policy up to date, the internal-build test preference,
        // then the network block. Any of them can stop the start.
        if (!PrivacyPolicy.isPrivacyUpToDate()) {
            return false;
        }
        boolean started = true;
        if (ServiceLocator.features().isInternalBuild() && !PrefKeys.TestPrefKeys.reportCrashesOnInternal.getValue()) {
            return false;
        }
        Context appContext = Evernote.getAppContext();
        if (ChinaNetworkUtils.shouldBlockDataUsage(appContext)) {
            return false;
        }
        try {
            // The listener is registered before AppCenter.start, so it is in place for reports
            // handled at startup.
            Crashes.setListener(new AppCenterCrashListener(true));
            LOG.debug("installAppCenter - registered crash listener");
            AppCenter.setLogLevel(Log.VERBOSE);
            // The restricted build uses its own secret.
            String appSecret = Evernote.isRestrictedBuild() ? "<APP_CENTER_SECRET_RESTRICTED>" : "<APP_CENTER_SECRET>";
            AppCenter.start(Evernote.getInstance(), appSecret, Analytics.class, Crashes.class);
            LOG.debug("AppCenter - start");
            PrefKeys.BooleanPref booleanPref = PrefKeys.sendCrashesOnStartup;
            // A one-shot preference: after previous crashes are sent once, it is cleared so later
            // starts skip this step.
            if (booleanPref.getValue()) {
                sendPreviousCrashes(false);
                booleanPref.setValue(Boolean.valueOf(false));
            }
            return started;
        } catch (Exception e) {
            LOG.error("Failed to register crash managers!!!!!!", e);
            return false;
        }
    }

    private static void installDefaultHandler() {
        // The new handler wraps the previous default, so the existing handler stays in the chain.
        Thread.setDefaultUncaughtExceptionHandler(new CrashDialogHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    public static boolean initCrashReporting() {
        // The native handler is set up first and outside the block below, since it takes initLock
        // itself.
        initNativeCrashHandler();
        synchronized (initLock) {
            // After the first call, only App Center is retried, and only while it has not started.
            if (uncaughtHandlerInstalled) {
                if (!appCenterStarted) {
                    appCenterStarted = installAppCenter();
                }
                return true;
            }
            // Order matters: installCrashHandler runs after installDefaultHandler, so
            // IgnoredCrashHandler wraps CrashDialogHandler and receives uncaught exceptions first.
            installDefaultHandler();
            appCenterStarted = installAppCenter();
            installCrashHandler();
            uncaughtHandlerInstalled = true;
            return true;
        }
    }

    private static void installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new IgnoredCrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    private static void initNativeCrashHandler() {
        synchronized (initLock) {
            if (!nativeHandlerInstalled) {
                // Under Robolectric, setup is skipped but the flag is still set, so it is not
                // attempted again.
                if ("robolectric".equals(Build.FINGERPRINT)) {
                    LOG.warn("Running robolectric unit tests, skip setting native crash handler");
                    nativeHandlerInstalled = true;
                    return;
                }
                CrashHandler instance = CrashHandler.instance();
                // The previous run's native crash text is read after configuring the handler. When
                // it is not empty, it is reported once per process, because the flag is set
                // afterwards.
                instance.ignorePoorBacktraces(true);
                String lastException = instance.getLastException();
                if (!TextUtils.isEmpty(lastException)) {
                    reportNativeCrash(lastException);
                }
                nativeHandlerInstalled = true;
            }
        }
    }

    public static boolean isEmulator() {
        String fingerprint = Build.FINGERPRINT;
        // Any one marker gives true. The brand and device test needs both to start with "generic";
        // for example, a fingerprint starting "generic" alone is enough.
        if ((!fingerprint.startsWith("generic") && !fingerprint.startsWith("unknown")) && !Build.MODEL.contains("google_sdk") && !Build.MODEL.contains("Emulator") && !Build.MODEL.contains("Android SDK built for x86") && !Build.MANUFACTURER.contains("Genymotion") && ((!Build.BRAND.startsWith("generic") || !Build.DEVICE.startsWith("generic")) && !"google_sdk".equals(Build.PRODUCT))) {
            return false;
        }
        return true;
    }

    public static boolean isFlowDevice() {
        // Exact match after lowercasing, so "Flow" and "FLOW" both match.
        return Build.MODEL.toLowerCase().equals("flow");
    }

    public static boolean isApiLevel19Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isApiLevel18Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isApiLevel21Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isApiLevel23Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isApiLevel24Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isApiLevel17Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static String getVersionName() {
        return "2.82(2026248)";
    }
}
