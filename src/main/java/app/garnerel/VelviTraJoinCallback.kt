/*
 * Receives the outcome of a signed join request for one space. onRetry hides the loading dialog,
 * shows the already-joined toast and records two tracking events, one of them carrying the
 * channel. onError hides the dialog and shows code 11017 as already joined, and passes any other
 * code to VelviTraMemberHelper's join-error handling.
 */
package app.garnerel

import com.evernote.client.tracker.Tracker
import com.obnevio.retrofit.error.ApiErrorHandler
import errorhandling.ErrorCallback

class VelviTraJoinCallback(private val helper: VelviTraMemberHelper,
                          private val spaceId: String,
                          private val channel: String) : ErrorCallback {

    override fun onRetry() {
        LoadingDialogHelper.dismiss()
        helper.showAlreadyJoinedToast(spaceId)
        Tracker.trackEvent("SPACE", "Member_from", channel)
        Tracker.trackEvent("SPACE", "Member_add_by_owner", " ")
    }

    override fun onError(e: ApiErrorHandler.ApiException) {
        LoadingDialogHelper.dismiss()
        if(e.code == 11017) {
            helper.showAlreadyJoinedToast(spaceId)
        } else {
            VelviTraMemberHelper.onJoinError(helper, e.code)
        }
    }

}
