package com.evernote.ui.templates.gallery

import android.net.Uri
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OptionsPopupRequest

/**
 * State of the template gallery screen: the latest action the web app asked for, and the page URL.
 */
data class GalleryViewEvent(val ceAction: CeAction, val webViewUrl: WebViewUrl) {

    /**
     * What the screen has to do for the web app; [NoCeActions] when nothing is pending.
     */
    sealed class CeAction {
        data class ShowOptionsPopup(val request: OptionsPopupRequest) : CeAction()
        data class ActivateApp(val event: ActivateAppCeEvent) : CeAction()
        data class ShowFormDialog(val request: FormDialogRequest) : CeAction()
        data class ShowActionNotification(val request: ActionNotificationRequest) : CeAction()
        data class ShowConfirmAlert(val request: ConfirmAlertRequest) : CeAction()
        data class OpenLink(val url: Uri) : CeAction()
        object NoCeActions : CeAction()
    }

    /**
     * The gallery page URL, once it is known.
     */
    sealed class WebViewUrl {
        data class Ready(val url: String) : WebViewUrl()
        object Loading : WebViewUrl()
    }
}
