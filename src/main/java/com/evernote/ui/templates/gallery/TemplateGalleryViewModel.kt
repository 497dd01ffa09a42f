/*
 * Turns JS bridge requests and the editor URL into one stream of screen states for the template
 * gallery. HandleJsRequest events become CeAction values, and each real action is followed at once
 * by NoCeActions, so it shows up in only one state. A second stream gives Loading and then the URL
 * the web view should load. combineLatest pairs the newest of each into a GalleryViewEvent that is
 * passed to bindState. buildJsInitData is separate: it builds the user, note and editor-preference
 * data sent to the JS side.
 */
package com.evernote.ui.templates.gallery

import android.annotation.SuppressLint
import android.net.Uri
import android.text.TextUtils
import com.evernote.PrefKeys
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.CeNotification
import com.evernote.android.ce.event.CeOpenLinkParser
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OptionsPopupRequest
import com.evernote.android.ce.javascript.bridge.JsBridgeMessage
import com.evernote.android.ce.javascript.initializers.CommonEditorPrefs
import com.evernote.android.ce.javascript.initializers.JsInitData
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.javascript.initializers.UserData
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import logger.ReleaseType
import editor.Editor
import editor.EditorManager
import com.evernote.common.editor.download.DownloadLatestCeResolver
import app.di.TemplateMenuHelper
import account3.BusinessRole
import android.util.Log
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import org.json.JSONObject
import app.logging.LogForest

@SuppressLint("StaticFieldLeak")
class TemplateGalleryViewModel(
        private val openLinkParser: CeOpenLinkParser,
        private val releaseType: ReleaseType,
        private val downloadLatestCeResolver: DownloadLatestCeResolver,
        templateGalleryPrefProvider: TemplateGalleryPrefProvider,
        private val editorManager: EditorManager,
        private val templateFeature: TemplateMenuHelper,
        private var account: Account2,
        private val noteData: NoteData
) : ObservableViewModel<GalleryViewEvent, GalleryEventWrapper>() {

    /**
     * The states are wired once, when the view model is created; the two streams stay independent
     * until combineLatest joins them.
     */
    override fun onCreated() {
        // Each request maps to zero or one action. listOfNotNull drops the null returned for
        // unknown CE events and for notifications that produce nothing, so flatMapIterable emits
        // nothing for them. Other bridge message types emit NoCeActions.
        val ceActionStream = getEventObservable().ofType(GalleryEventWrapper.HandleJsRequest::class.java)
                .flatMapIterable { request ->
                    listOfNotNull(when (val message = request.message) {
                        is JsBridgeMessage.CeEventMessage -> when (val event = message.event) {
                            is OptionsPopupRequest -> GalleryViewEvent.CeAction.ShowOptionsPopup(event)
                            is ActivateAppCeEvent -> GalleryViewEvent.CeAction.ActivateApp(event)
                            is FormDialogRequest -> GalleryViewEvent.CeAction.ShowFormDialog(event)
                            is ActionNotificationRequest -> GalleryViewEvent.CeAction.ShowActionNotification(event)
                            is ConfirmAlertRequest -> GalleryViewEvent.CeAction.ShowConfirmAlert(event)
                            else -> {
                                // Unknown CE event types are only logged at debug level, and the
                                // null returned below removes them from the stream.
                                if (LogForest.isLoggable(Log.DEBUG, null)) {
                                    LogForest.log(Log.DEBUG, null, null, "Unhandled CeEvent :: $event")
                                }
                                null
                            }

                        }

                        is JsBridgeMessage.NotificationMessage -> mapNotification(message.notification, message.data)

                        else -> GalleryViewEvent.CeAction.NoCeActions
                    })
                }
                .flatMap(CeActionMapper.INSTANCE, false, Int.MAX_VALUE)
                .startWith(GalleryViewEvent.CeAction.NoCeActions)

        // url is read once, when onCreated runs, and is the fallback whenever the latest download
        // is not used or fails.
        val url = editorManager.currentEditor.fileUrl
        // The newest editor download is resolved only for an internal build whose current editor
        // is CE_UNO_DOWNLOAD_LATEST; in every other case the stream goes straight to Ready(url).
        val templateGalleryStream = Observable.just(editorManager.currentEditor == Editor.CE_UNO_DOWNLOAD_LATEST && releaseType.isInternalBuild())
                .flatMap<GalleryViewEvent.WebViewUrl>({ isWebUrlConfigured ->
                    when {
                        // A failure in resolveLatest is not passed on: onErrorReturnItem swaps it
                        // for Ready(url), so the stream still reaches a ready state after Loading.
                        isWebUrlConfigured -> downloadLatestCeResolver.resolveLatest()
                                .toObservable()
                                .map { GalleryViewEvent.WebViewUrl.Ready(it.toString()) }
                                .onErrorReturnItem(GalleryViewEvent.WebViewUrl.Ready(url))
                        else -> Observable.just(GalleryViewEvent.WebViewUrl.Ready(url))
                    }
                }, false, Int.MAX_VALUE)
                .startWith(GalleryViewEvent.WebViewUrl.Loading)

        // combineLatest waits for an item from each stream, and startWith supplies both at once,
        // so the first state is (NoCeActions, Loading). After that, every new action or URL emits
        // a state that also carries the latest value of the other stream.
        Observable.combineLatest(ceActionStream, templateGalleryStream, CeActionCombiner.INSTANCE).bindState()
    }


    /**
     * Expands a real action into that action followed by NoCeActions. For example, OpenLink(uri)
     * emits OpenLink(uri) and then NoCeActions, which gives two states. NoCeActions itself passes
     * through once, unchanged.
     */
    private class CeActionMapper : Function<GalleryViewEvent.CeAction, Observable<out GalleryViewEvent.CeAction>> {
        override fun apply(ceAction: GalleryViewEvent.CeAction): Observable<out GalleryViewEvent.CeAction> {
            return when (ceAction) {
                !is GalleryViewEvent.CeAction.NoCeActions -> Observable.just(ceAction, GalleryViewEvent.CeAction.NoCeActions)
                else -> Observable.just(ceAction)
            }
        }

        companion object {
            val INSTANCE = CeActionMapper()
        }
    }

    /**
     * Pairs the newest action with the newest URL state to form the single GalleryViewEvent that
     * is bound as state.
     */
    private class CeActionCombiner : BiFunction<GalleryViewEvent.CeAction, GalleryViewEvent.WebViewUrl, GalleryViewEvent> {
        override fun apply(ceEvent: GalleryViewEvent.CeAction, webVewUrl: GalleryViewEvent.WebViewUrl): GalleryViewEvent {
            return GalleryViewEvent(ceEvent, webVewUrl)
        }

        companion object {
            val INSTANCE = CeActionCombiner()
        }
    }

    /**
     * Only OPEN_LINK returns an action. TRACK_WEBVIEW_UI_EVENT reports to Tracker and returns
     * null, and every other type is logged and returns null.
     */
    private fun mapNotification(
            type: CeNotification,
            data: String
    ): GalleryViewEvent.CeAction? {

        return when (type) {
            CeNotification.OPEN_LINK -> {
                openLinkParser.parse(data).let { openLink ->
                    val result = Uri.parse(openLink?.href)
                            .normalizeScheme()

                    GalleryViewEvent.CeAction.OpenLink(result)
                }
            }
            CeNotification.TRACK_WEBVIEW_UI_EVENT -> {
                // data must be JSON object text. optString returns "" for a missing key, so
                // {"category":"x"} is tracked as ("x", "", "").
                val jsonObject = JSONObject(data)
                val category = jsonObject.optString("category")
                val action = jsonObject.optString("action")
                val label = jsonObject.optString("label")
                Tracker.trackEvent(if (TextUtils.isEmpty(category)) "" else category, if (TextUtils.isEmpty(action)) "" else action, if (TextUtils.isEmpty(label)) "" else label, null)
                // Tracking has no UI effect, so no action is emitted.
                null
            }
            else -> {
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(Log.DEBUG, null, null, "Unhandled message - " +
                            "$type, please implement handler if you would like to handle this")

                }
                null
            }
        }
    }

    /**
     * Business fields are filled only when the view model's account is a business user with
     * business enabled. Otherwise they are 0, "" and false.
     */
    @Suppress("LongMethod")
    fun buildJsInitData(
            athenaEnabled: Boolean
    ): JsInitData {
        // Business data requires both a business user and business being enabled; either one alone
        // gives the non-business values.
        val isBusiness = account.getAccountInfo().isBusinessUser() && account.getAccountInfo().isBusinessEnabled()
        // Even for a business account, the business token becomes "" when getBusinessSession()
        // returns null. Admin is true only when businessRole equals BusinessRole.ADMIN.value.
        val userData = UserData(
                account.getAccountInfo().shardId,
                account.getAccountInfo().username,
                account.id,
                account.authToken,
                account.getAccountInfo().serviceHost,
                account.level,
                if (isBusiness) account.getAccountInfo().businessId else 0,
                if (isBusiness) account.getSessionClient().getBusinessSession()?.authenticationToken ?: "" else "",
                if (isBusiness) account.getAccountInfo().businessRole == BusinessRole.ADMIN.value else false
        )

        // Two of these flags are always true. athenaEnabled comes from the caller, and the
        // template URL comes from templateFeature.
        val commonEditorPrefs = CommonEditorPrefs(
                PrefKeys.useCommonEditorMutationObserver.value,
                PrefKeys.ceePhoneNumberEnabled.value,
                PrefKeys.TestPrefKeys.ceDebug.value,
                true,
                true,
                athenaEnabled,
                templateFeature.getTemplateUrl()
        )

        // noteData is passed as the constructor's instance; only the user and preference parts are
        // rebuilt on each call.
        return JsInitData(
                noteData,
                userData,
                commonEditorPrefs
        )
    }
}
