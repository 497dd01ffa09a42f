/*
 * Builds and holds the application-wide object graph. AppComponentBuilder takes the Application,
 * the constructor's initialize wires a chain of Dagger providers, and the getters and inject
 * methods then return objects from that graph or fill fields on objects the platform created. Most
 * providers are wrapped in DoubleCheck, so each one creates its object on first get and returns
 * that same object afterwards. A few paths make a new object on every call:
 * createBiometricsAuthenticator, getTypefaceProvider and the builders. ClientComponent is a
 * per-account child graph made through getBuilder; it reuses the outer singletons, adds
 * account-scoped ones, and in turn makes interstitial, form-dialog and carousel child graphs for
 * single screens.
 */
package com.evernote;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.lifecycle.ViewModel;

import account2.AccountAppStartedReceiverMembersInjector;
import account2.AccountManager2;
import account2.ReceiverFactory;
import accountpicker.AccountArgumentResolver;
import accountpicker.AccountArgumentResolverFactory;
import activity.ActivityHost;
import appcontext.ProvideAppContextFactory;
import buildinfo.ReleaseTypeFactory;
import app.core.Clock;
import app.core.ServiceProviderFactory;
import app.core.NoteProviderFactory;
import app.core.NotebookProviderFactory;
import editor.EditorManager;
import fingerprint.BiometricsAuthenticatorAdapter;
import app.freetrial.FreeTrialInterstitialViewModelFactory;
import json.MoshiFactory;
import keyboard.DefaultKeyboardProvider;
import keyboard.DefaultKeyboardProviderFactory;
import app.di.InstanceFactory;
import app.di.TemplateMenuHelper;
import notifications.NotificationChannelManager;
import notifications.NotificationChannelManagerFactory;
import platform.PlatformInfoFactory;
import app.injection.LogController;
import app.injection.StorageManagerFactory;
import app.injection.ProcessLogConfig;
import app.injection.CacheManagerFactory;
import app.injection.CacheFileMapFactory;
import threading.MainThreadDispatcher;
import security.SecurityConfigFactory;
import security.SecurityConfigSourceFactory;
import securityprefs.SecurityPreferenceFragmentInjector;
import app.sharing.AccountResourceAdapter;
import app.sharing.AccountDependentFactory;
import app.sharing.SharingContentProviderInjector;
import app.sharing.SharingUriResolver;
import app.sharing.MultiDependencyFactory;
import app.db.ThirdPartyIntegrationProviderInjector;

import com.evernote.android.account.AccountAppStartedReceiver;
import com.evernote.android.arch.appstart.AppProcess;
import com.evernote.android.arch.appstart.AppStartHolderFactory;
import com.evernote.android.arch.appstart.LegacyProcessResolver;
import com.evernote.android.arch.appstart.ActivityManagerWrapperFactory;
import com.evernote.android.arch.appstart.VersionCodeProvider;
import com.evernote.android.arch.appstart.AppStartManagerFactory;
import com.evernote.android.arch.mvvm.dagger.ViewModelFactory;
import com.evernote.android.arch.rx.scheduler.IoSchedulerFactory;
import com.evernote.android.arch.rx.scheduler.MainSchedulerFactory;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.event.CeJavascriptEventParserFactory;
import com.evernote.android.ce.event.FormDialogRequest;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity_MembersInjector;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestComponent;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestFactory;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModel;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModelFactory;
import com.evernote.android.ce.formdialogrequest.FormDialogStateFactory;
import com.evernote.android.ce.webview.CeJsBridgeFactory;
import com.evernote.android.ce.webview.WebViewVersionChecker;
import com.evernote.android.ce.webview.WebViewCreator;
import com.evernote.android.ce.webview.CeWebViewFactory;
import com.evernote.android.permission.sharing.SharingContentProvider;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.android.ui.pinlock.biometrics.BaseBiometricsAuthenticator;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticatorProvider;
import com.evernote.android.ui.pinlock.biometrics.BiometricCryptoObjectFactory;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.android.ui.pinlock.biometrics.BiometricHelperFactory;
import com.evernote.android.ui.pinlock.biometrics.BiometricsPreferences;
import com.evernote.android.ui.pinlock.biometrics.FingerprintCryptoObjectFactory;
import com.evernote.client.Account2;
import com.evernote.client.AccountComponent;
import com.evernote.client.AccountSyncManager;
import com.evernote.client.ClientFactory;
import com.evernote.client.ServiceFactory;
import com.evernote.client.ContentProviderFactory;
import com.evernote.client.DatabaseProvider;
import com.evernote.client.SyncEventBus;
import com.evernote.client.SingletonProvider;
import com.evernote.client.SyncEventSender;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.client.tracker.AnalyticsTrackerFactory;
import com.evernote.client.tracker.EventTracker;
import com.evernote.messages.GcmUnregistrar;
import com.evernote.messages.GcmUnregistrarProvider;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.InterstitialActivityMembersInjector;
import com.evernote.messages.InterstitialComponent;
import com.evernote.messages.InterstitialTitleProvider;
import com.evernote.messages.card.HvaCarouselPageFragment;
import com.evernote.messages.card.HvaCarouselPageFragmentMembersInjector;
import com.evernote.messages.card.HvaCarouselPresenterFactory;
import com.evernote.messages.card.PageFragmentInjector;
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.RichTextComposerCeInjector;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.note.composer.richtext.ce.CeWebViewInjector;
import com.evernote.preferences.PreferencesProvider;
import com.evernote.preferences.QuickNoteValuesFactory;
import com.evernote.preferences.SharedPrefsCleaner;
import com.evernote.provider.ThirdPartyIntegrationProvider;
import com.evernote.storage.StorageHelper2;
import com.evernote.storage.StorageHelperFactory;
import com.evernote.sync.TemporaryAuthTokenSource;
import com.evernote.sync.TemporaryAuthTokenSourceFactory;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteListFragmentInjector;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.LandingActivityMembersInjector;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.ui.notebook.NotebookFragmentInjector;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockActivity_FingerprintFragment_MembersInjector;
import com.evernote.ui.pinlock.PinLockActivity_MembersInjector;
import com.evernote.ui.pinlock.biometrics.BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.util.ApplicationProviderFactory;
import com.evernote.util.AppServices;
import com.evernote.util.CookieHelper;
import com.evernote.util.DefaultFeatureCheckerFactory;
import com.evernote.util.FeatureChecker;
import com.evernote.util.FeatureCheckerFactory;
import com.evernote.util.MessagesFactory;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ProviderFactory;
import com.evernote.util.SearchSessionManager;
import com.evernote.util.NoteFileStore;
import com.evernote.util.ReleaseTypeInjector;
import com.evernote.util.StoragePathManager;
import com.evernote.util.StoragePathManagerProvider;
import com.evernote.util.RandomFactory;
import com.evernote.util.crash.CrashDialogHandler;
import com.evernote.util.crash.CrashHandlerInjector;
import com.google.common.collect.ImmutableMap;
import com.obnevio.scannable.MagicPassCodeActivity;
import com.obnevio.scannable.MagicPassCodeActivity_MembersInjector;

import java.io.File;
import java.util.Map;

/**
 * Implements EvernoteComponent; most interface methods either return a provider's value or forward
 * to a private inject helper that sets members through the matching MembersInjector class and
 * returns the same instance.
 */
public final class AppComponent implements EvernoteComponent {
  /**
   * Singleton WebViewVersionChecker built from the Application and webViewCreatorProvider;
   * getWebViewComponent, injectCeWebView and every EditorManager from getTypefaceProvider all
   * receive this one object.
   */
  private javax.inject.Provider<WebViewVersionChecker> ceJsBridgeProvider;

  /**
   * Singleton Moshi; in this class its only consumer is ceJavascriptEventParserProvider.
   */
  private javax.inject.Provider<com.squareup.moshi.Moshi> moshiProvider;

  /**
   * Singleton ActivityHost, read by getActivityHost and by injectUtil as the visibility tracker.
   */
  private javax.inject.Provider<ActivityHost> activityHostProvider;

  private javax.inject.Provider<SharingUriResolver> sharingUriResolverProvider;

  /**
   * Singleton AnalyticsTracker; getTracker returns it as an EventTracker, and the interstitial and
   * carousel child graphs pass this provider to their factories.
   */
  private javax.inject.Provider<AnalyticsTracker> provideTrackerProvider;

  /**
   * Holds a MainThreadDispatcher built by SecurityConfigFactory; it is read only as an input to
   * securityHelperProvider.
   */
  private javax.inject.Provider<MainThreadDispatcher> securityConfigProvider;

  /**
   * Singleton FeatureChecker; getSecurityHelper returns it typed as PremiumFeatureGate.
   */
  private javax.inject.Provider<FeatureChecker> securityHelperProvider;

  /**
   * Singleton SyncEventBus, returned by getAccountManagerProvider typed as SyncEventSender.
   */
  private javax.inject.Provider<SyncEventBus> syncEventBusProvider;

  private javax.inject.Provider<app.platform.Tracker> platformInfoProvider;

  private javax.inject.Provider<GcmUnregistrar> messageManagerProvider;

  /**
   * Singleton parser built over moshiProvider; ClientComponent.injectRichTextComposer reads it, so
   * every account's composers share one parser.
   */
  private javax.inject.Provider<CeJavascriptEventParser> ceJavascriptEventParserProvider;

  /**
   * Plain reference to the builder's Application, kept for createBiometricsAuthenticator and
   * getTypefaceProvider, which call static providers directly instead of going through a Provider.
   */
  private Application application;

  /**
   * Returns the builder's Application on every get; it is the root input of most factories in
   * initialize.
   */
  private javax.inject.Provider<Application> applicationProvider;

  /**
   * Not wrapped in DoubleCheck, so nothing is cached here; its only consumer is the legacy process
   * resolver.
   */
  private ProvideAppContextFactory appContextProvider;

  private javax.inject.Provider<LegacyProcessResolver> legacyProcessResolverProvider;

  /**
   * Not wrapped in DoubleCheck, so each get asks AppStartHolderFactory again, working from the
   * singleton legacy resolver.
   */
  private AppStartHolderFactory appProcessFactory;

  private javax.inject.Provider<VersionCodeProvider> appStartHandlerProvider;

  /**
   * Singleton PluralFormatter shared by getFormatter and the landing, pin lock, note list and
   * notebook injectors.
   */
  private javax.inject.Provider<PluralFormatter> pluralsProvider;

  /**
   * account2.AccountManager2, not the com.evernote.client type of the same simple name held by
   * accountContainerProvider.
   */
  private javax.inject.Provider<AccountManager2> accountManagerProvider;

  private javax.inject.Provider<AccountArgumentResolver> accountArgumentResolverProvider;

  /**
   * Singleton SharedPrefsCleaner built from the Application and accountManagerProvider;
   * injectCrashReporter reads it.
   */
  private javax.inject.Provider<SharedPrefsCleaner> preferencesProvider;

  /**
   * One Map from AppProcess to File shared by processLogConfigProvider and logControllerProvider,
   * so both read the same map instance.
   */
  private javax.inject.Provider<Map<AppProcess, File>> filesMapProvider;

  private javax.inject.Provider<ProcessLogConfig> processLogConfigProvider;

  /**
   * Singleton LogController, handed to crash handlers as their cleanup task and returned by
   * getLogManager.
   */
  private javax.inject.Provider<LogController> logControllerProvider;

  /**
   * Crypto object factory for the platform BiometricPrompt API; fingerprintCryptoProvider is the
   * counterpart for FingerprintManagerCompat, and both feed every BiometricsAuthenticator.
   */
  private javax.inject.Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> biometricsCryptoProvider;

  private javax.inject.Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>> fingerprintCryptoProvider;

  private javax.inject.Provider<BiometricsPreferences> fingerprintEnabledProvider;

  /**
   * Not wrapped in DoubleCheck, so it caches nothing here; fingerprintSubjectProvider and
   * securityHelperProvider both draw on it.
   */
  private BiometricsAuthenticatorProvider biometricsAuthenticatorFactory;

  /**
   * Cached, so every PinLockActivity.FingerprintFragment receives the same adapter object.
   */
  private javax.inject.Provider<BiometricsAuthenticatorAdapter> fingerprintSubjectProvider;

  /**
   * The five singletons from here to cookieHelperProvider are inputs to accountContainerProvider;
   * storagePathManagerProvider is also shared with every ClientComponent.
   */
  private javax.inject.Provider<StorageHelper2> storageProvider;

  private javax.inject.Provider<NotificationChannelManager> notificationChannelManagerProvider;

  private javax.inject.Provider<StoragePathManager> storagePathManagerProvider;

  private javax.inject.Provider<FeatureChecker> featureCheckerProvider;

  private javax.inject.Provider<CookieHelper> cookieHelperProvider;

  /**
   * com.evernote.client.AccountManager2, distinct from account2.AccountManager2;
   * getClientComponent returns it.
   */
  private javax.inject.Provider<com.evernote.client.AccountManager2> accountContainerProvider;

  private javax.inject.Provider<AccountResourceAdapter> accountResourceAdapterProvider;

  private javax.inject.Provider<DefaultKeyboardProvider> keyboardProvider;

  private javax.inject.Provider<WebViewCreator> webViewCreatorProvider;

  /**
   * Private, so instances come only from AppComponentBuilder.build, which has already rejected a
   * missing Application.
   */
  private AppComponent(AppComponentBuilder builder) {
    initialize(builder);
  }

  /**
   * Returns a new builder on each call; setApplication must be called before build or build throws
   * IllegalStateException.
   */
  public static ComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Makes a new authenticator on every call from the singleton crypto factories and preferences,
   * so PinLockActivity, MagicPassCodeActivity and SecurityPreferenceFragment each get their own
   * instance.
   */
  private BiometricsAuthenticator createBiometricsAuthenticator() {
    return BiometricsAuthenticatorProvider.proxyProvide(application, biometricsCryptoProvider.get(), fingerprintCryptoProvider.get(), fingerprintEnabledProvider.get());
  }

  /**
   * Each factory receives the Provider fields it depends on at the moment it is created, so every
   * field must be assigned before the line that passes it on; moving a line above its inputs would
   * hand a factory a null provider.
   */
  private void initialize(final AppComponentBuilder builder) {
    // Wraps the builder's Application as a Provider; build has already ensured it is not null.
    this.applicationProvider = dagger.internal.InstanceFactory.create(builder.application);
    this.appContextProvider = ProvideAppContextFactory.create(applicationProvider);
    // The resolver is cached, so every AppProcess lookup through appProcessFactory and getProcess
    // works from one resolver object.
    this.legacyProcessResolverProvider = dagger.internal.DoubleCheck.provider(ActivityManagerWrapperFactory.create(appContextProvider));
    this.appProcessFactory = AppStartHolderFactory.create(legacyProcessResolverProvider);
    this.appStartHandlerProvider = dagger.internal.DoubleCheck.provider(AppStartManagerFactory.create((javax.inject.Provider) applicationProvider, appProcessFactory));
    // The lambda reads applicationProvider only on the first get, and DoubleCheck keeps the single
    // PluralFormatter it returns.
    this.pluralsProvider = dagger.internal.DoubleCheck.provider(() -> new PluralFormatter(applicationProvider.get()));
    this.accountManagerProvider = dagger.internal.DoubleCheck.provider(ReceiverFactory.create());
    this.accountArgumentResolverProvider = dagger.internal.DoubleCheck.provider(AccountArgumentResolverFactory.create(accountManagerProvider));
    this.preferencesProvider = dagger.internal.DoubleCheck.provider(QuickNoteValuesFactory.create((javax.inject.Provider) applicationProvider, accountManagerProvider));
    this.filesMapProvider = dagger.internal.DoubleCheck.provider(CacheFileMapFactory.create((javax.inject.Provider) applicationProvider));
    // Needs appProcessFactory and filesMapProvider, both assigned above.
    this.processLogConfigProvider = dagger.internal.DoubleCheck.provider(CacheManagerFactory.create(appProcessFactory, filesMapProvider));
    this.logControllerProvider = dagger.internal.DoubleCheck.provider(StorageManagerFactory.create((javax.inject.Provider) applicationProvider, (javax.inject.Provider) processLogConfigProvider, ReleaseTypeFactory.create(), filesMapProvider, IoSchedulerFactory.create()));
    // Read only later by createBiometricsAuthenticator and getTypefaceProvider, never inside
    // initialize, so its position here does not affect the factories.
    this.application = builder.application;
    this.biometricsCryptoProvider = dagger.internal.DoubleCheck.provider(BiometricCryptoObjectFactory.create());
    this.fingerprintCryptoProvider = dagger.internal.DoubleCheck.provider(FingerprintCryptoObjectFactory.create());
    this.fingerprintEnabledProvider = dagger.internal.DoubleCheck.provider(BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory.create());
    this.biometricsAuthenticatorFactory = BiometricsAuthenticatorProvider.create((javax.inject.Provider) applicationProvider,
        biometricsCryptoProvider, fingerprintCryptoProvider, fingerprintEnabledProvider);
    this.fingerprintSubjectProvider = dagger.internal.DoubleCheck.provider(BiometricHelperFactory.create(biometricsAuthenticatorFactory));
    // getInstance factories are passed into DoubleCheck like the create ones, so each of these
    // still yields one object for this component.
    this.storageProvider = dagger.internal.DoubleCheck.provider(StorageHelperFactory.getInstance());
    this.notificationChannelManagerProvider = dagger.internal.DoubleCheck.provider(NotificationChannelManagerFactory.create());
    this.storagePathManagerProvider = dagger.internal.DoubleCheck.provider(StoragePathManagerProvider.getInstance());
    this.cookieHelperProvider = dagger.internal.DoubleCheck.provider(DefaultFeatureCheckerFactory.getInstance());
    // Must come after the storage, account manager, notification channel, storage path and cookie
    // helper providers it takes.
    this.accountContainerProvider = dagger.internal.DoubleCheck.provider(ClientFactory.create((javax.inject.Provider) applicationProvider, storageProvider, accountManagerProvider,
        notificationChannelManagerProvider, (javax.inject.Provider) storagePathManagerProvider, cookieHelperProvider));
    // Depends on accountContainerProvider from the line above; sharingUriResolverProvider and
    // injectSharingProvider use it in turn.
    this.accountResourceAdapterProvider = dagger.internal.DoubleCheck.provider(AccountDependentFactory.create(accountContainerProvider));
    this.keyboardProvider = dagger.internal.DoubleCheck.provider(DefaultKeyboardProviderFactory.create((javax.inject.Provider) applicationProvider));
    this.webViewCreatorProvider = dagger.internal.DoubleCheck.provider(CeWebViewFactory.create((javax.inject.Provider) applicationProvider,
        MainSchedulerFactory.create()));
    this.ceJsBridgeProvider = dagger.internal.DoubleCheck.provider(CeJsBridgeFactory.create((javax.inject.Provider) applicationProvider, (javax.inject.Provider) webViewCreatorProvider, MainSchedulerFactory.create()));
    this.moshiProvider = dagger.internal.DoubleCheck.provider(MoshiFactory.create());
    this.activityHostProvider = dagger.internal.DoubleCheck.provider(ApplicationProviderFactory.create(applicationProvider));
    // Combines the Application, note and notebook provider factories and
    // accountResourceAdapterProvider, which must already be set.
    this.sharingUriResolverProvider = dagger.internal.DoubleCheck.provider(MultiDependencyFactory.create((javax.inject.Provider) applicationProvider, NoteProviderFactory.getInstance(), NotebookProviderFactory.getInstance(), (javax.inject.Provider) accountResourceAdapterProvider));
    this.provideTrackerProvider = dagger.internal.DoubleCheck.provider(AnalyticsTrackerFactory.create(RandomFactory.create(), ServiceProviderFactory.getInstance()));
    this.securityConfigProvider = dagger.internal.DoubleCheck.provider(SecurityConfigFactory.create(SecurityConfigSourceFactory.create()));
    // Depends on securityConfigProvider and biometricsAuthenticatorFactory, both assigned earlier.
    this.securityHelperProvider = dagger.internal.DoubleCheck.provider(FeatureCheckerFactory.create((javax.inject.Provider) applicationProvider, securityConfigProvider, biometricsAuthenticatorFactory));
    // The feature checker is the same object as the security helper.
    this.featureCheckerProvider = securityHelperProvider;
    this.syncEventBusProvider = dagger.internal.DoubleCheck.provider(SingletonProvider.getInstance());
    this.platformInfoProvider = dagger.internal.DoubleCheck.provider(PlatformInfoFactory.create((javax.inject.Provider) applicationProvider));
    this.messageManagerProvider = dagger.internal.DoubleCheck.provider(GcmUnregistrarProvider.getInstance());
    this.ceJavascriptEventParserProvider = dagger.internal.DoubleCheck.provider(CeJavascriptEventParserFactory.create(moshiProvider));
  }

  /**
   * Fills the receiver's launcher from the singleton AccountArgumentResolver and returns the same
   * receiver.
   */
  private AccountAppStartedReceiver injectAccountAppStartedReceiver(
      AccountAppStartedReceiver instance) {
    AccountAppStartedReceiverMembersInjector.injectLauncher(instance, accountArgumentResolverProvider.get());
    return instance;
  }

  /**
   * AppServices gets the singleton ActivityHost and a release type read through a static call each
   * time.
   */
  private AppServices injectUtil(AppServices instance) {
    ReleaseTypeInjector.injectVisibilityTracker(instance, activityHostProvider.get());
    ReleaseTypeInjector.injectReleaseType(instance, ReleaseTypeFactory.provideReleaseType());
    return instance;
  }

  /**
   * The first crash handler injected causes the prefs cleaner and log controller singletons to be
   * created if nothing has requested them yet.
   */
  private CrashDialogHandler injectCrashReporter(CrashDialogHandler instance) {
    CrashHandlerInjector.injectPrefCleaner(instance, preferencesProvider.get());
    CrashHandlerInjector.injectCleanupTask(instance, logControllerProvider.get());
    return instance;
  }

  /**
   * Gives the web view the singleton keyboard provider as command handler and the shared
   * WebViewVersionChecker as event handler.
   */
  private CeWebView injectCeWebView(CeWebView instance) {
    CeWebViewInjector.injectCommandHandler(instance, keyboardProvider.get());
    CeWebViewInjector.injectEventHandler(instance, ceJsBridgeProvider.get());
    return instance;
  }

  /**
   * Stores the singleton NotificationChannelManager into the Evernote application object through
   * EvernoteMembersInjector.
   */
  private Evernote injectEvernote(Evernote instance) {
    EvernoteMembersInjector.injectAppInitializer(instance, notificationChannelManagerProvider.get());
    return instance;
  }

  /**
   * Every fragment receives the same cached BiometricsAuthenticatorAdapter.
   */
  private PinLockActivity.FingerprintFragment injectFingerprintFragment(
      PinLockActivity.FingerprintFragment instance) {
    PinLockActivity_FingerprintFragment_MembersInjector.injectMFingerprintSubjectHolder(instance, 
        fingerprintSubjectProvider.get());
    return instance;
  }

  /**
   * Sets the shared PluralFormatter and the current release type.
   */
  private LandingActivity injectLandingActivity(LandingActivity instance) {
    LandingActivityMembersInjector.injectPlurr(instance, pluralsProvider.get());
    LandingActivityMembersInjector.injectReleaseType(instance, ReleaseTypeFactory.provideReleaseType());
    return instance;
  }

  /**
   * Uses a new BiometricsAuthenticator from createBiometricsAuthenticator rather than a shared
   * one.
   */
  private MagicPassCodeActivity injectMagicPassCode(MagicPassCodeActivity instance) {
    MagicPassCodeActivity_MembersInjector.injectBiometricsHelper(instance, createBiometricsAuthenticator());
    return instance;
  }

  /**
   * Note list and notebook fragments receive the same PluralFormatter instance.
   */
  private NoteListFragment injectNoteListFragment(NoteListFragment instance) {
    NoteListFragmentInjector.injectPlurals(instance, pluralsProvider.get());
    return instance;
  }

  private NotebookFragment injectNotebookFragment(NotebookFragment instance) {
    NotebookFragmentInjector.injectPlurals(instance, pluralsProvider.get());
    return instance;
  }

  /**
   * Uses LandingActivityMembersInjector for plurals and release type, then adds a new
   * BiometricsAuthenticator of its own.
   */
  private PinLockActivity injectPinLockActivity(PinLockActivity instance) {
    LandingActivityMembersInjector.injectPlurr(instance, pluralsProvider.get());
    LandingActivityMembersInjector.injectReleaseType(instance, ReleaseTypeFactory.provideReleaseType());
    PinLockActivity_MembersInjector.injectMBiometricsAuthenticator(instance, 
        createBiometricsAuthenticator());
    return instance;
  }

  /**
   * Each fragment gets a new authenticator from createBiometricsAuthenticator.
   */
  private SecurityPreferenceFragment injectSecurityPreference(SecurityPreferenceFragment instance) {
    SecurityPreferenceFragmentInjector.injectBiometricsHelper(instance, createBiometricsAuthenticator());
    return instance;
  }

  /**
   * Both members are Lazy, so nothing is built during injection; the notebook provider factory is
   * not cached, so each content provider's Lazy builds its own object on first get, while the
   * adapter Lazy reaches the component-wide adapter.
   */
  private SharingContentProvider injectSharingProvider(SharingContentProvider instance) {
    SharingContentProviderInjector.injectNoteProvider(instance, dagger.internal.DoubleCheck.lazy(NotebookProviderFactory.getInstance()));
    SharingContentProviderInjector.injectAccountResourceAdapter(instance, dagger.internal.DoubleCheck.lazy((javax.inject.Provider) accountResourceAdapterProvider));
    return instance;
  }

  /**
   * Singleton GcmUnregistrar, created on the first call.
   */
  @Override
  public GcmUnregistrar getMessageManager() {
    return messageManagerProvider.get();
  }

  @Override
  public void inject(SecurityPreferenceFragment fragment) {
    injectSecurityPreference(fragment);
  }

  @Override
  public PluralFormatter getFormatter() {
    return pluralsProvider.get();
  }

  /**
   * Not cached here: every call asks AppStartHolderFactory again, passing a Lazy so the legacy
   * resolver is only touched if that call needs it.
   */
  @Override
  public AppProcess getProcess() {
    return AppStartHolderFactory.provideNonNullAppStartHolder(dagger.internal.DoubleCheck.lazy(legacyProcessResolverProvider));
  }

  /**
   * Returns the singleton StoragePathManager typed as NoteFileStore; it is the same object every
   * ClientComponent's ServiceFactory receives.
   */
  @Override
  public NoteFileStore getPreferencesProvider() {
    return storagePathManagerProvider.get();
  }

  @Override
  public VersionCodeProvider getVersionCodeProvider() {
    return appStartHandlerProvider.get();
  }

  /**
   * Builds a new EditorManager on each call around the shared WebViewVersionChecker;
   * FitParams.provideNonNull throws NullPointerException if the editor config is null.
   * ClientComponent calls this once per composer it injects.
   */
  @Override
  public EditorManager getTypefaceProvider() {
    return new EditorManager(application, ceJsBridgeProvider.get(), ReleaseTypeFactory.provideReleaseType(), FitParams.provideNonNull());
  }

  /**
   * Returns the com.evernote.client account container, whereas getAccountManager returns the
   * account2 type.
   */
  @Override
  public com.evernote.client.AccountManager2 getClientComponent() {
    return accountContainerProvider.get();
  }

  @Override
  public ActivityHost getActivityHost() {
    return activityHostProvider.get();
  }

  /**
   * Same object as getSystemUtils returns, since both fields share one provider.
   */
  @Override
  public PremiumFeatureGate getSecurityHelper() {
    return securityHelperProvider.get();
  }

  @Override
  public AccountManager2 getAccountManager() {
    return accountManagerProvider.get();
  }

  @Override
  public void inject3(Evernote evernote) {
    injectEvernote(evernote);
  }

  @Override
  public void inject(PinLockActivity activity) {
    injectPinLockActivity(activity);
  }

  @Override
  public void onFragment(NoteListFragment fragment) {
    injectNoteListFragment(fragment);
  }

  @Override
  public void inject(MagicPassCodeActivity activity) {
    injectMagicPassCode(activity);
  }

  @Override
  public void attach(LandingActivity activity) {
    injectLandingActivity(activity);
  }

  @Override
  public void onCrash(CrashDialogHandler handler) {
    injectCrashReporter(handler);
  }

  /**
   * Returns the singleton SyncEventBus as its SyncEventSender interface.
   */
  @Override
  public SyncEventSender getAccountManagerProvider() {
    return syncEventBusProvider.get();
  }

  @Override
  public void registerAppStartedReceiver(AccountAppStartedReceiver receiver) {
    injectAccountAppStartedReceiver(receiver);
  }

  @Override
  public SharingUriResolver getPinLockManager() {
    return sharingUriResolverProvider.get();
  }

  @Override
  public FeatureChecker getSystemUtils() {
    return featureCheckerProvider.get();
  }

  /**
   * Despite its name, this overload takes AppServices and forwards to injectUtil; the private
   * injectCrashReporter(CrashDialogHandler) is a different overload, picked by parameter type.
   */
  @Override
  public void injectCrashReporter(AppServices services) {
    injectUtil(services);
  }

  @Override
  public void onWebViewReady(CeWebView view) {
    injectCeWebView(view);
  }

  /**
   * Returns a new builder each time; every built ClientComponent has its own account-scoped
   * singletons but shares this component's.
   */
  @Override
  public AccountComponent.Builder getBuilder() {
    return new ClientComponentBuilder();
  }

  @Override
  public WebViewVersionChecker getWebViewComponent() {
    return ceJsBridgeProvider.get();
  }

  /**
   * Calls ServiceProviderFactory.provideService on every request; nothing is cached here.
   */
  @Override
  public Clock getTokenStore() {
    return ServiceProviderFactory.provideService();
  }

  @Override
  public LogController getLogManager() {
    return logControllerProvider.get();
  }

  @Override
  public void register(SharingContentProvider provider) {
    injectSharingProvider(provider);
  }

  @Override
  public void onFragment(NotebookFragment fragment) {
    injectNotebookFragment(fragment);
  }

  @Override
  public CookieHelper getSettings() {
    return cookieHelperProvider.get();
  }

  @Override
  public EventTracker getTracker() {
    return provideTrackerProvider.get();
  }

  @Override
  public void inject(PinLockActivity.FingerprintFragment fragment) {
    injectFingerprintFragment(fragment);
  }

  /**
   * Per-account child graph; as an inner class it reads the outer singletons through
   * AppComponent.this, so all accounts share them while its own DoubleCheck providers exist once
   * per ClientComponent.
   */
  private final class ClientComponent implements AccountComponent {
    /**
     * Plain copy of the builder's account for createDatabase and getSyncManager.
     */
    private Account2 account;

    private javax.inject.Provider<Account2> accountProvider;

    /**
     * One SearchSessionManager per ClientComponent, built from the account and
     * PreferencesProvider.
     */
    private javax.inject.Provider<SearchSessionManager> accountSettingsProvider;

    /**
     * Not cached; each ThirdPartyIntegrationProvider wraps it in its own Lazy.
     */
    private ContentProviderFactory contentProviderFactory;

    /**
     * One TemplateMenuHelper per account; getTemplateMenu returns it and composers receive it as
     * their key helper.
     */
    private javax.inject.Provider<TemplateMenuHelper> clientPreferencesProvider;

    /**
     * Not cached; combines the account with the outer StoragePathManager, so every account reads
     * the same path manager.
     */
    private ServiceFactory accountServicesFactory;

    /**
     * One TemporaryAuthTokenSource per account, returned by temporaryAuthTokenSource.
     */
    private javax.inject.Provider<TemporaryAuthTokenSource> syncServiceProvider;

    private ClientComponent(ClientComponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Called once for each ThirdPartyIntegrationProvider injected, asking DatabaseProvider for the
     * account's database each time.
     */
    private SQLiteDatabase createDatabase() {
      return DatabaseProvider.provideDatabase(account);
    }

    /**
     * Creates a new AccountSyncManager for the account on every call.
     */
    @Override
    public AccountSyncManager getSyncManager() {
      return new AccountSyncManager(account);
    }

    /**
     * accountProvider is set first because each later factory takes it as input;
     * syncServiceProvider must follow accountServicesFactory.
     */
    private void initialize(final ClientComponentBuilder builder) {
      this.accountProvider = dagger.internal.InstanceFactory.create(builder.account);
      this.accountSettingsProvider = dagger.internal.DoubleCheck.provider(ProviderFactory.create(accountProvider, PreferencesProvider.create()));
      this.account = builder.account;
      this.contentProviderFactory = ContentProviderFactory.create(accountProvider);
      this.clientPreferencesProvider = dagger.internal.DoubleCheck.provider(InstanceFactory.create((javax.inject.Provider) accountProvider));
      this.accountServicesFactory = ServiceFactory.create(accountProvider, (javax.inject.Provider) AppComponent.this.storagePathManagerProvider);
      this.syncServiceProvider = dagger.internal.DoubleCheck.provider(TemporaryAuthTokenSourceFactory.create(accountServicesFactory, accountProvider,
          IoSchedulerFactory.create()));
    }

    /**
     * A composer gets the per-account TemplateMenuHelper, the app-wide JavaScript event parser and
     * a fresh EditorManager from getTypefaceProvider.
     */
    private RichTextComposerCe injectRichTextComposer(RichTextComposerCe instance) {
      RichTextComposerCeInjector.injectKeyHelper(instance, clientPreferencesProvider.get());
      RichTextComposerCeInjector.injectJavascriptEventParser(instance, AppComponent.this.ceJavascriptEventParserProvider.get());
      RichTextComposerCeInjector.injectHelper(instance, AppComponent.this.getTypefaceProvider());
      return instance;
    }

    private ThirdPartyIntegrationProvider injectThirdPartyProvider(
        ThirdPartyIntegrationProvider instance) {
      ThirdPartyIntegrationProviderInjector.injectDatabase(instance, createDatabase());
      // The Lazy is made per provider over an uncached factory, so each
      // ThirdPartyIntegrationProvider builds its own cache on first get.
      ThirdPartyIntegrationProviderInjector.injectCache(instance, dagger.internal.DoubleCheck.lazy(contentProviderFactory));
      return instance;
    }

    @Override
    public InterstitialComponent.Builder builder() {
      return new InterstitialSubcomponentBuilder();
    }

    /**
     * Creates the carousel child graph directly; it needs no input beyond this account graph, so
     * it has no builder.
     */
    @Override
    public PageFragmentInjector createCarouselBuilder() {
      return new CarouselSubcomponent();
    }

    @Override
    public FormDialogRequestComponent.Builder componentBuilder() {
      return new FormDialogSubcomponentBuilder();
    }

    @Override
    public void onComposerReady(RichTextComposerCe ce) {
      injectRichTextComposer(ce);
    }

    @Override
    public void registerProvider(ThirdPartyIntegrationProvider provider) {
      injectThirdPartyProvider(provider);
    }

    @Override
    public TemporaryAuthTokenSource temporaryAuthTokenSource() {
      return syncServiceProvider.get();
    }

    @Override
    public TemplateMenuHelper getTemplateMenu() {
      return clientPreferencesProvider.get();
    }

    /**
     * Child graph for one InterstitialActivity; it keeps the activity from its builder and reads
     * the outer tracker.
     */
    private final class InterstitialSubcomponent implements InterstitialComponent {
      private InterstitialActivity activity;

      private FreeTrialInterstitialViewModelFactory freeTrialInterstitialViewModelFactory;

      private InterstitialSubcomponent(InterstitialSubcomponentBuilder builder) {
        initialize(builder);
      }

      /**
       * Builds a new one-entry immutable map each call, keyed by
       * FreeTrialInterstitialViewModel.class.
       */
      private Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> viewModels() {
        return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(FreeTrialInterstitialViewModel.class, (javax.inject.Provider) freeTrialInterstitialViewModelFactory);
      }

      /**
       * The title comes from the activity given to the builder, not from the instance later passed
       * to inject.
       */
      private String createTitle() {
        return InterstitialTitleProvider.provideValue(activity);
      }

      private ViewModelFactory createViewModelFactory() {
        return new ViewModelFactory(viewModels());
      }

      private void initialize(final InterstitialSubcomponentBuilder builder) {
        // Built over the outer AnalyticsTracker provider, so free-trial view models use the
        // app-wide tracker.
        this.freeTrialInterstitialViewModelFactory = FreeTrialInterstitialViewModelFactory.create((javax.inject.Provider) AppComponent.this.provideTrackerProvider);
        this.activity = builder.activity;
      }

      /**
       * Each injection gets a new ViewModelFactory and a freshly computed title.
       */
      private InterstitialActivity injectInterstitialActivity(InterstitialActivity instance) {
        InterstitialActivityMembersInjector.injectViewModelFactory(instance, createViewModelFactory());
        InterstitialActivityMembersInjector.injectTitle(instance, createTitle());
        return instance;
      }

      @Override
      public void inject(InterstitialActivity activity) {
        injectInterstitialActivity(activity);
      }
    }

    /**
     * setActivity rejects null with NullPointerException, and build throws IllegalStateException
     * naming InterstitialActivity if setActivity was never called.
     */
    private final class InterstitialSubcomponentBuilder implements InterstitialComponent.Builder {
      private InterstitialActivity activity;

      @Override
      public InterstitialComponent build() {
        if (activity == null) {
          throw new IllegalStateException(InterstitialActivity.class.getCanonicalName() + " must be set");
        }
        return new InterstitialSubcomponent(this);
      }

      @Override
      public InterstitialSubcomponentBuilder setActivity(InterstitialActivity activity) {
        this.activity = dagger.internal.Preconditions.checkNotNull(activity);
        return this;
      }
    }

    /**
     * Child graph for one FormDialogRequestActivity, keeping the builder's activity both as a
     * Provider and as a plain field.
     */
    private final class FormDialogSubcomponent implements FormDialogRequestComponent {
      private FormDialogRequestActivity activity;

      private javax.inject.Provider<FormDialogRequestActivity> activityProvider;

      private FormDialogRequestFactory formDialogRequestFactory;

      private FormDialogRequestViewModelFactory formDialogRequestViewModelFactory;

      private FormDialogSubcomponent(FormDialogSubcomponentBuilder builder) {
        initialize(builder);
      }

      /**
       * Reads the request straight from the builder's activity through the static method, apart
       * from formDialogRequestFactory, which the view model uses.
       */
      private FormDialogRequest createFormDialogRequest() {
        return FormDialogRequestFactory.requestFromActivity(activity);
      }

      private Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> createViewModelMap(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(FormDialogRequestViewModel.class, (javax.inject.Provider) formDialogRequestViewModelFactory);
      }

      private ViewModelFactory createViewModelFactory() {
        return new ViewModelFactory(createViewModelMap());
      }

      /**
       * activityProvider must come first because formDialogRequestFactory takes it, and the view
       * model factory takes formDialogRequestFactory.
       */
      private void initialize(final FormDialogSubcomponentBuilder builder) {
        this.activityProvider = dagger.internal.InstanceFactory.create(builder.activity);
        this.formDialogRequestFactory = FormDialogRequestFactory.create(activityProvider);
        this.formDialogRequestViewModelFactory = FormDialogRequestViewModelFactory.create(formDialogRequestFactory);
        this.activity = builder.activity;
      }

      /**
       * Each injection gets a new ViewModelFactory, a request read from the builder's activity and
       * a new state from FormDialogStateFactory.
       */
      private FormDialogRequestActivity injectFormDialogActivity(FormDialogRequestActivity instance) {
        FormDialogRequestActivity_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
        FormDialogRequestActivity_MembersInjector.injectRequest(instance, createFormDialogRequest());
        FormDialogRequestActivity_MembersInjector.injectState(instance,
            FormDialogStateFactory.createState());
        return instance;
      }

      @Override
      public void inject(FormDialogRequestActivity activity) {
        injectFormDialogActivity(activity);
      }
    }

    /**
     * Same contract as the interstitial builder: null is rejected at setActivity and a missing
     * activity at build.
     */
    private final class FormDialogSubcomponentBuilder implements FormDialogRequestComponent.Builder {
      private FormDialogRequestActivity activity;

      @Override
      public FormDialogRequestComponent build() {
        if (activity == null) {
          throw new IllegalStateException(FormDialogRequestActivity.class.getCanonicalName() + " must be set");
        }
        return new FormDialogSubcomponent(this);
      }

      @Override
      public FormDialogSubcomponentBuilder setActivity(FormDialogRequestActivity activity) {
        this.activity = dagger.internal.Preconditions.checkNotNull(activity);
        return this;
      }
    }

    private final class CarouselSubcomponent implements PageFragmentInjector {
      private HvaCarouselPresenterFactory hvaCarouselPresenterFactory;

      private CarouselSubcomponent() {
        initialize();
      }

      private void initialize() {
        // Combines this account's provider, MessagesFactory, the shared ProvidesValueFactory2 and
        // the outer AnalyticsTracker provider.
        this.hvaCarouselPresenterFactory = HvaCarouselPresenterFactory.create(ClientComponent.this.accountProvider, MessagesFactory.getInstance(), ProvidesValueFactory2.getInstance(), (javax.inject.Provider) AppComponent.this.provideTrackerProvider);
      }

      private HvaCarouselPageFragment injectCarouselFragment(HvaCarouselPageFragment instance) {
        // The presenter factory is not cached, so DoubleCheck.lazy gives each fragment its own
        // cache: two fragments injected here each build a presenter on their first get, and a
        // second get on one fragment's Lazy returns that same presenter.
        HvaCarouselPageFragmentMembersInjector.injectPresenterProvider(instance, dagger.internal.DoubleCheck.lazy(hvaCarouselPresenterFactory));
        return instance;
      }

      @Override
      public void inject(HvaCarouselPageFragment fragment) {
        injectCarouselFragment(fragment);
      }
    }
  }

  /**
   * An inner class of AppComponent, so the ClientComponent it builds can reach the outer
   * singletons.
   */
  private final class ClientComponentBuilder implements AccountComponent.Builder {
    private Account2 account;

    @Override
    public AccountComponent build() {
      // build throws IllegalStateException naming Account2 if setAccount was never called;
      // setAccount itself throws NullPointerException for null.
      if (account == null) {
        throw new IllegalStateException(Account2.class.getCanonicalName() + " must be set");
      }
      return new ClientComponent(this);
    }

    @Override
    public ClientComponentBuilder setAccount(Account2 account) {
      this.account = dagger.internal.Preconditions.checkNotNull(account);
      return this;
    }
  }

  /**
   * Static, since it runs before any AppComponent exists; build hands itself to the private
   * constructor.
   */
  private static final class AppComponentBuilder implements ComponentBuilder {
    private Application application;

    @Override
    public EvernoteComponent build() {
      // A missing Application fails here with IllegalStateException; setApplication(null) already
      // throws NullPointerException.
      if (application == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      return new AppComponent(this);
    }

    @Override
    public AppComponentBuilder setApplication(Application application) {
      this.application = dagger.internal.Preconditions.checkNotNull(application);
      return this;
    }
  }
}
