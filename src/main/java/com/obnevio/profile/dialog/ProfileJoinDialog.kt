/*
 * Handles a shared-note link. launch checks the network, and start checks the account, reads the
 * guid, shard, owner and link-key query parameters, and asks ShareManager for the link's
 * privilege. Results arrive as RxBus events in the two subscriber methods. The privilege response
 * opens the note, shows an error or prompt, or requests a join. The join response writes an
 * attachment row and then opens the note viewer. Fields set in start are read by those handlers,
 * so start must run before any response arrives.
 */
package com.obnevio.profile.dialog

import android.content.Intent
import android.net.Uri
import androidx.annotation.Keep
import com.obnevio.rxbus.RxBus
import dialog.FitParams
import dialog.FitParams.ErrorCode
import app.net.endpoints.EndpointUrls
import app.notes.nav.CeNavigation.NoteActivityResolver
import com.evernote.Evernote
import com.evernote.R
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.db.SharedNoteAttachmentWriter
import com.obnevio.rxbus.RxBusSubscribe
import sharing.ShareManager

/**
 * Subscribes to RxBus on construction and unsubscribes in dismiss, or at once when the link has no guid.
 */
class ProfileJoinDialog(private val schemeUrl: String) : FitParams() {

    /**
     * Filled from the scheme URL in start; the other three fields become empty strings when their
     * parameter is missing.
     */
    private var noteGuid: String? = null
    private var shardId: String? = null
    private var userId: String? = null
    private var linkKey: String? = null

    init {
        RxBus.getDefault().register(this)
    }

    companion object Launcher {

        fun launch(schemeUrl: String) {
            // With no network only a toast is shown and no instance is created, so nothing
            // registers on RxBus.
            if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
                ToastUtils.showText(Evernote.getAppContext().resources.getString(R.string.yx_profile_join_dialog_net_error), 1)
                return
            }
            ProfileJoinDialog(schemeUrl).start()
        }
    }

    override fun dismiss() {
        super.dismiss()
        RxBus.getDefault().unregister(this)
    }

    fun getNoteGuid(): String? = noteGuid

    fun getShardId(): String? = shardId

    @RxBusSubscribe
    @Keep
    fun onResponseFromJoinSharedNote(bean: JoinSharedNote) {
        dismissProgress()
        // Either a body code or an HTTP status of 200 counts as success; anything else shows
        // NET_ERROR.
        if (bean.code == 200 || bean.httpCode == 200) {
            when (bean.code) {
                primaryCode -> {
                    showError(ErrorCode.NOTE_SHARE_COUNT_LIMIT)
                }
                else -> {
                   // userId is empty when the owner parameter was missing, so toIntOrNull gives
                   // null and the note opens without a record; "123" becomes 123.
                   val ownerId = userId!!.toIntOrNull()
                   if (ownerId == null) {
                       openNoteView(getNoteGuid()!!, getShardId()!!)
                       return
                   }
                   // The viewer opens from the callback, which the writer calls after success,
                   // after failure, or at once for an empty shard.
                   SharedNoteAttachmentWriter.addAttachmentRecord(noteGuid!!, shardId!!, ownerId, object:  SharedNoteAttachmentWriter.FinishCallback {
                        override fun finish() {
                            openNoteView(getNoteGuid()!!, getShardId()!!)
                        }
                    })
                }
            }
            return
        }
        showError(ErrorCode.NET_ERROR)
    }

    @RxBusSubscribe
    @Keep
    fun onResponseSharedPublicLinkPrivilege(bean: FetchSharedPublicLinkPrivilege) {
        dismissProgress()
        // The HTTP status is checked first, and the body code is examined only after a 200.
        if (bean.httpCode != 200) {
            showError(ErrorCode.NET_ERROR)
            return
        }
        if (bean.code == secondaryCode) {
            showError(ErrorCode.PUBLIC_LINK_NOT_EXIST)
            return
        }
        val uTrole = bean.data!!.userRole
        val priviate = bean.data!!.privilege
        val guid = bean.data!!.guid
        // Role 0 depends on the privilege value, and roles 1 and 2 open the note directly. Any
        // other role does nothing, with progress already dismissed.
        when (uTrole) {
            0 -> {
                handlePrivilege(guid, priviate)
            }
            1, 2 -> {
                openNoteView(guid!!, shardId!!)
            }
        }

    }

    private fun handlePrivilege(guid: String?, priviate: Int?) {
        // 0 shows NOTE_LOCK and 1 shows the feedback prompt with the link's guid and key. 2 shows
        // progress and requests a join, whose result arrives in onResponseFromJoinSharedNote.
        // Other values do nothing.
        when (priviate) {
            0 -> {showError(ErrorCode.NOTE_LOCK)}
            1 -> {showFeedbackPrompt(noteGuid, linkKey)}
            2 ->  {
                showProgress()
                val shareManager = ShareManager.getInstance()
                shareManager.joinNote(guid!!, defaultMessage)
            }
        }
    }

    private fun openNoteView(noteGuid: String, shardId: String) {
        var intent = ServiceLocator.accountManager().getActiveOrDefault().getSearchHelper().buildViewIntent(noteGuid, true)
        // When the search helper gives no intent, an explicit VIEW_NOTE action intent carrying the
        // guid is built instead.
        if (intent == null) {
            intent = Intent()
            intent.action = "com.obnevio.scannable.action.VIEW_NOTE"
            intent.putExtra("note_guid", noteGuid)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // The note store URL derived from the shard is added in both cases.
        intent.putExtra("NOTE_STOREURL", EndpointUrls.getNoteStoreUrl(shardId))
        val activity = ServiceLocator.visibility().activity
        // A visible activity launches the viewer and is then finished. Otherwise the app context
        // launches it, which needs FLAG_ACTIVITY_NEW_TASK.
        if (activity != null) {
            intent.setClass(activity, NoteActivityResolver.resolveNoteViewer())
            activity.startActivity(intent)
            activity.finish()
        } else {
            val context = Evernote.getAppContext()
            intent.setClass(context, NoteActivityResolver.resolveNoteViewer())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    fun start() {
        // The login check runs before the China-profile check, so a signed-out user sees
        // NOT_LOGIN.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            showError(ErrorCode.NOT_LOGIN)
            return
        }
        if (!ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isChinaProfile()) {
            showError(ErrorCode.EN_ACCOUNT)
            return
        }
        val uri = Uri.parse(schemeUrl)
        if (uri != null) {
            noteGuid = uri.getQueryParameter(guidKey)
            shardId = uri.getQueryParameter(shardIdKey)
            userId = uri.getQueryParameter(ownerIdKey)
            linkKey = uri.getQueryParameter(spaceOwnerIdKey)
            val link = linkKey
            // A link without a guid returns here with no progress and no error shown.
            if (null == noteGuid) {
                RxBus.getDefault().unregister(this)
                return
            }
            // Missing parameters become empty strings so the later non-null assertions on these
            // fields do not throw.
            if (null == shardId) shardId = ""
            if (null == userId) userId = ""
            if (null == link) linkKey = ""
            showProgress()
            val shareManager = ShareManager.getInstance()
            // The response comes back through onResponseSharedPublicLinkPrivilege.
            shareManager.requestPublicLinkPrivilege(noteGuid!!, shardId!!, defaultMessage)
        }else{
            showError(ErrorCode.NET_ERROR)
        }
    }
}
