/*
 * Declares the application-wide dependency component. It extends the process, account, lock,
 * fragment, web view, callback, theme and component-provider interfaces, and adds accessor
 * properties of its own. A ComponentBuilder takes the Application and builds the component.
 * inject3 takes the Evernote instance and injectCrashReporter takes AppServices. Each accessor
 * returns the type in its signature rather than what its name might suggest; for example,
 * messageManager yields a GcmUnregistrar and tokenStore yields a Clock.
 */
package com.evernote

import android.app.Application
import com.evernote.android.arch.appstart.ProcessConfig
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.AccountComponentProvider
import com.evernote.client.AccountManager2
import com.evernote.client.SyncEventSender
import com.evernote.client.tracker.EventTracker
import com.evernote.messages.GcmUnregistrar
import com.evernote.note.composer.richtext.ce.CeWebViewListener
import com.evernote.ui.NoteListFragmentCallback
import com.evernote.ui.NotebookFragmentCallback
import com.evernote.ui.landing.LandingCallback
import com.evernote.ui.pinlock.FingerprintFragmentComponent
import com.evernote.ui.pinlock.PinLockComponent
import com.evernote.util.AppServices
import com.evernote.util.CookieHelper
import com.evernote.util.crash.CrashListener
import com.evernote.util.NoteFileStore
import com.evernote.util.PremiumFeatureGate
import com.evernote.android.ce.webview.WebViewVersionChecker
import account2.AccountHost
import app.core.Clock
import app.injection.LogManagerProvider
import app.sharing.ProviderRegistrar
import app.sharing.SharingUriResolver
import activity.ThemeSettings
import com.obnevio.scannable.MagicPassCodeActivityInjector
import editor.EditorManager
import fragments.FragmentComponent
import com.evernote.messaging.notesoverview.SharedWithMeComponentProvider
import com.evernote.ui.templates.gallery.TemplateGalleryComponentFactory
import com.evernote.ui.HomeActivityComponent

interface EvernoteComponent:
    ProcessConfig,
    PluralFormatterProvider,
    AccountHost,
    AccountComponentProvider,
    CrashListener,
    PinLockComponent,
    FingerprintFragmentComponent,
    FragmentComponent,
    MagicPassCodeActivityInjector,
    ProviderRegistrar,
    CeWebViewListener,
    LogManagerProvider,
    LandingCallback,
    NotebookFragmentCallback,
    NoteListFragmentCallback,
    ThemeSettings,
    SharedWithMeComponentProvider,
    TemplateGalleryComponentFactory,
    HomeActivityComponent {

    /**
     * setApplication returns the builder, so it can be chained before build().
     */
    interface ComponentBuilder {
        fun setApplication(application: Application): ComponentBuilder
        fun build(): EvernoteComponent
    }

    fun inject3(evernote: Evernote)

    val messageManager: GcmUnregistrar

    val preferencesProvider: NoteFileStore

    val typefaceProvider: EditorManager

    val clientComponent: AccountManager2

    val systemUtils: PremiumFeatureGate

    val accountManagerProvider: SyncEventSender

    val pinLockManager: SharingUriResolver

    val settings: CookieHelper

    fun injectCrashReporter(appServices: AppServices)

    val webViewComponent: WebViewVersionChecker

    val tokenStore: Clock

    val tracker: EventTracker
}
