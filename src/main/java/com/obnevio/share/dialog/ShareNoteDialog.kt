/*
 * Shows a share sheet for one note with social channels, copy link, stop sharing and
 * publish/unpublish actions, and logs a tracker event for each tap. The companion keeps a single
 * live dialog in `instance`; showInternal sets it, dismiss clears it, and the asynchronous
 * callbacks act on whatever that field holds when they finish. After a phone-number check,
 * showInternal shows the dialog and either looks up the note's space info and then its member
 * list, or goes straight to updateDiscoverVisibility. That method may call checkNoteExists, whose
 * ExistsCallback ends in updateShareState. show() runs onCreate, which builds the share channel
 * and wires the views, so it must come before hideViews and any click.
 */
package com.obnevio.share.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.DimensionUtil
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity
import com.obnevio.login.LoginHelper
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.share.bean.ShareBusBean
import app.velvitra.VelviTraMemberHelper
import app.velvitra.VelviTraNoteRepository
import app.obveto.VelviTraMember
import callback.ResponseCallback
import app.share.NoteShareChannel
import app.share.ShareChannel
import config.ConfigManager
import com.obnevio.rxbus.RxBus
import http.HttpClient
import io.reactivex.disposables.Disposable
import listener.ShareDialogListener
import io.reactivex.Observer
import org.json.JSONException
import org.json.JSONObject
import share.ShareDestination

/**
 * desc   : 分享对话框
 */

class ShareNoteDialog private constructor(
    activity: Activity,
    private val noteGuid: String,
    private val noteStoreUrl: String?,
    private val isBusiness: Boolean
) : ShareBaseDialog(activity), View.OnClickListener, ShareDialogListener {

    /**
     * share
     */
    private var shareController: ShareChannel? = null

    /**
     * init
     */
    init {
        // Hands the activity to the base class so showProgress has a window to attach to.
        this.activity = activity
    }

    /**
     * initView
     */
    private fun initView() {
        val activity = this.activity!!
        // Converts 65dp to pixels, rounded; for example, density 2.0 gives 130.5, which truncates
        // to 130.
        val size = (65 * activity.resources.displayMetrics.density + 0.5f).toInt()

        val tvIds = intArrayOf(
            R.id.wechat,
            R.id.wechatmoments,
            R.id.qq,
            R.id.qzone,
            R.id.copylink,
            R.id.stop
        )
        // tvConfig matches tvIds by index, so both arrays must keep the same order and length.
        val tvConfig =
            arrayOf("wechat", "wechatmoments", "qq", "qzone", "copylink", "stop")
        var configJson = JSONObject()
        // The config value is a JSON object keyed by the names in tvConfig. When it is empty or
        // malformed, the empty object is kept and every item keeps its layout visibility.
        val str = ConfigManager.getInstance().getValue("shareItemsConfig", "")
        if (!TextUtils.isEmpty(str)) {
            try {
                configJson = JSONObject(str)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        var i = 0
        while (i < tvIds.size) {
            val tv: TextView? = findViewById(tvIds[i])
            // A view that is missing or has no layout params is skipped completely, and it gets no
            // click listener.
            if (tv != null && tv.layoutParams != null) {
                val params = tv.layoutParams
                params.width = size
                tv.setOnClickListener(this)
                if (configJson.has(tvConfig[i])) {
                    // An item shows only when its stored value equals the string "true"; any other
                    // value hides it.
                    tv.visibility = if (configJson.get(tvConfig[i]) == java.lang.Boolean.TRUE.toString()) View.VISIBLE else View.GONE
                }
            }
            i++
        }
        findViewById<View>(R.id.cancel)?.setOnClickListener(this)
        findViewById<View>(R.id.publish)?.setOnClickListener(this)
        findViewById<View>(R.id.unpublish)?.setOnClickListener(this)
    }

    /**
     * disable view
     */
    fun hideViews(hide: IntArray?) {
        // A null array does nothing, and ids that are not in this layout are skipped.
        hide?.let {
            for (viewId in it) {
                val view = findViewById<View>(viewId) ?: continue
                view.visibility = View.GONE
            }
        }
    }

    override fun isBusiness(): Boolean = isBusiness

    override fun getNoteGuid(): String = noteGuid

    override fun dismissProgress() {
        super.dismissProgress()
    }

    override fun showProgress() {
        super.showProgress()
    }

    override fun dismiss() {
        instance = null
        super.dismiss()
    }

    /**
     * Null and empty both come back as "".
     */
    override fun getStoreUrl(): String = if (TextUtils.isEmpty(noteStoreUrl)) "" else noteStoreUrl!!

    override fun getProgressShowing(): Boolean = super.isProgressShowing()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.wechat -> {
                // The WeChat entry shares to the mini program, not shareForPublic. Each channel
                // shares only if its app is installed, but the tracker event is logged either way.
                if (shareController!!.isWeChatInstalled()) {
                    shareController!!.shareToWeChatMiniProgram()
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_WeChat")
            }
            R.id.wechatmoments -> {
                if (shareController!!.isWeChatInstalled()) {
                    shareController!!.shareForPublic(ShareDestination.MOMENTS)
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_moments")
            }
            R.id.qq -> {
                if (shareController!!.isQqInstalled()) {
                    shareController!!.shareForPublic(ShareDestination.QQ)
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_QQ")
            }
            R.id.qzone -> {
                if (shareController!!.isQqInstalled()) {
                    shareController!!.shareForPublic(ShareDestination.QZONE)
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_QZone")
            }
            R.id.copylink -> {
                // A null destination is what the copy-link entry passes to the channel.
                shareController!!.shareForPublic(null)
                Tracker.trackEvent("sharing", "public_share", "click_public_share_copylink")
            }
            R.id.stop -> {
                shareController!!.stopSharing()
                Tracker.trackEvent("sharing", "public_share", "click_public_share_stop")
            }
            R.id.cancel -> {
                dismiss()
            }
            R.id.publish -> {
                Tracker.trackEvent("discover", "click_publish", "")
                context.startActivity(
                    PreviewNoteWebActivity.createIntent(
                        context,
                        noteGuid
                    )
                )
                dismiss()
            }
            R.id.unpublish -> {
                val dialog: ShareNoteDialog = this
                // Confirm sits on the negative button and cancel on the positive one;
                // onUnpublishConfirm hangs on the negative button.
                ENAlertDialogBuilder(v.context)
                    .setMessage(R.string.noteshare_dialog_publish_unpublish_content)
                    .setNegativeButton(
                        R.string.confirm,
                        DialogInterface.OnClickListener { di, _ ->
                            onUnpublishConfirm(
                                dialog,
                                di
                            )
                        }
                    )
                    .setPositiveButton(
                        R.string.cancel,
                        DialogInterface.OnClickListener { di, _ -> onUnpublishCancel(di) }
                    )
                    .create().show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_dialog)

        // !! throws if the layout lacks these views.
        findViewById<View>(R.id.copy)!!.visibility = View.GONE
        findViewById<View>(R.id.report)!!.visibility = View.GONE

        // The channel must exist before initView wires the clicks, because onClick dereferences it
        // with !!.
        shareController = NoteShareChannel(activity, this)
        initView()
        // Registering makes RxBus deliver ShareBusBean events to shareBusEvent.
        RxBus.getInstance().register(this)
        Tracker.trackEvent("sharing", "public_share", "click_public_share")
    }

    /**
     * enable=true means published: publish's listener is removed so tapping it does nothing, and
     * the unpublish button appears. false puts the listener back and swaps the visuals.
     */
    fun updateShareState(enable: Boolean) {
        if (enable) {
            findViewById<View>(R.id.publish)!!.setOnClickListener(null)
        } else {
            findViewById<View>(R.id.publish)!!.setOnClickListener(this)
        }
        // The state views are looked up on `instance`, not on this. After a dismiss has cleared
        // `instance`, only the listener change above takes effect.
        val dialog = instance
        val publishStateImg: ImageView? = dialog?.findViewById(R.id.publishStateImg)
        val publishDesc: TextView? = dialog?.findViewById(R.id.publishDesc)
        val unpublishButtonArrow: ImageView? = dialog?.findViewById(R.id.unpublishButtonArrow)
        val unpublishButton: TextView? = dialog?.findViewById(R.id.unpublish)
        publishStateImg?.visibility = View.VISIBLE
        publishDesc?.visibility = View.VISIBLE
        if (enable) {
            publishStateImg?.setImageResource(R.drawable.share_published)
            publishDesc?.setText(R.string.discovery_publish_state_published)
            unpublishButtonArrow?.visibility = View.GONE
            unpublishButton?.visibility = View.VISIBLE
        } else {
            publishStateImg?.setImageResource(R.drawable.share_not_published)
            publishDesc?.setText(R.string.discovery_publish_state_not_published)
            unpublishButtonArrow?.visibility = View.VISIBLE
            unpublishButton?.visibility = View.GONE
        }
    }

    @RxBusSubscribe
    @Keep
    fun shareBusEvent(shareBusBean: ShareBusBean) {
        if (shareBusBean.isShareSuccess) {
            dismiss()
        }
    }

    companion object {
        fun showInternal(
            activity: Activity,
            guid: String,
            noteStoreUrl: String?,
            isBusiness: Boolean,
            hideResId: IntArray?,
            loadPublishInfo: Boolean
        ) {
            try {
                val userInfo =
                    ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo()
                val mPhoneNumber = userInfo.getUserMobile()
                // With no mobile number, the phone-number screen opens instead. No dialog is shown
                // and no publish lookup runs.
                if (TextUtils.isEmpty(mPhoneNumber)) {
                    LoginHelper.openPhoneNumberManagement(activity)
                    return
                } else {
                    // show() runs onCreate first, so hideViews finds inflated views.
                    instance = ShareNoteDialog(activity, guid, noteStoreUrl, isBusiness)
                    instance!!.show()
                    instance!!.hideViews(hideResId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // This runs even when the block above threw; updateDiscoverVisibility then returns
            // early because `instance` is null.
            if (loadPublishInfo) {
                VelviTraNoteRepository().getSpaceNoteInfo(guid)
                    .subscribe(PublishStateObserver(guid))
            } else {
                // Passing true here hides the publish row.
                updateDiscoverVisibility(guid, true)
            }
        }

        fun checkNoteExists(noteGuid: String?) {
            // If the account lookup throws, the token stays empty and the request below is still
            // sent.
            var token = ""
            try {
                token =
                    ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken()
            } catch (e: Exception) {
            }
            if (noteGuid == null) {
                return
            }
            var imageView: ImageView? = null
            if (instance != null) {
                // The spinner starts only for a showing dialog. Otherwise imageView stays null,
                // and ExistsCallback changes no spinner.
                if (instance!!.isShowing) {
                    imageView = instance!!.findViewById<ImageView>(R.id.publishLoadingImg)!!
                    // The rotation pivots on a point 12dp across and 12dp down, in pixels, and
                    // turns once every 300 ms until ExistsCallback clears it.
                    val animation = RotateAnimation(
                        0f, 360.0f,
                        1.0f * DimensionUtil.dpToPx(
                            imageView.context, 12.0f
                        ),
                        1.0f * DimensionUtil.dpToPx(
                            imageView.context, 12.0f
                        )
                    )
                    animation.duration = 300
                    animation.repeatCount = RotateAnimation.INFINITE
                    imageView.startAnimation(animation)
                }
            }
            HttpClient.getInstance().get().addHeader("auth", token)
                .addParam(
                    "noteGuid",
                    noteGuid
                )
                .url(ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/exists")
                .execute(ExistsCallback(imageView))
        }

        private fun onUnpublishConfirm(shareDialog: ShareNoteDialog, di: DialogInterface) {
            var token = ""
            try {
                token = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken()
            } catch (e: Exception) {
            }
            // onFailure is empty, so a failed unpublish leaves the sheet open with no message.
            HttpClient.getInstance().post().addHeader("auth", token)
                .addParam("noteGuid", shareDialog.getNoteGuid())
                .url(ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unpublish")
                .execute(object : ResponseCallback {
                    override fun onSuccess(statusCode: Int, body: String?) {
                        ToastUtils.showLong(R.string.unpublish_succeeded_tips)
                        // The state is updated before dismiss, since updateShareState looks up
                        // views through `instance` and dismiss clears it.
                        shareDialog.updateShareState(false)
                        shareDialog.dismiss()
                    }

                    override fun onFailure(statusCode: Int, message: String?) {}
                })
        }

        private fun onUnpublishCancel(di: DialogInterface) {
            // Closes only the confirmation dialog; the share sheet stays open.
            di.dismiss()
        }

        class ExistsCallback(private val imageView: ImageView?) :
            ResponseCallback {
            override fun onSuccess(statusCode: Int, body: String?) {
                val response: JSONObject? = try {
                    JSONObject(body)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
                // A body that cannot be parsed ends the callback here.
                if (response == null) return
                val exists =
                    response.optBoolean("exists")
                imageView?.clearAnimation()
                imageView?.visibility = View.GONE

                // When exists is true, the published state is shown and the unpublish button
                // appears; a dialog closed meanwhile (its Publish tapped) is left as it is.
                instance?.updateShareState(exists)
            }

            override fun onFailure(statusCode: Int, message: String?) {
                // On failure only the spinner is stopped; the publish state shown stays as it was.
                imageView?.clearAnimation()
                imageView?.visibility = View.GONE
            }
        }

        fun dismissIfShowing() {
            try {
                if (instance != null) {
                    if (instance!!.isShowing) {
                        // dismiss also clears `instance` through the override above.
                        instance!!.dismiss()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The showPublish flag works the other way round from its name. true, or a false that
         * fails the checks, hides the publish row. false with the discovery_homepage_visible
         * config on and publish still visible keeps the row and starts an existence check. For
         * example, a three-member list gives true, so the row is hidden.
         */
        fun updateDiscoverVisibility(guid: String, showPublish: Boolean) {
            val dialog = instance ?: return
            if (!showPublish) {
                if (ConfigManager
                    .getInstance()
                    .getValue("discovery_homepage_visible", false) as Boolean &&
                    dialog.findViewById<View>(R.id.publish)!!.visibility
                    == View.VISIBLE
                ) {
                    checkNoteExists(guid)
                    return
                }
            }
            val publish = dialog.findViewById<View>(R.id.publish)
            publish!!.visibility = View.GONE
        }

        fun show(
            activity: Activity,
            guid: String,
            noteStoreUrl: String?,
            isBusiness: Boolean,
            loadPublishInfo: Boolean
        ) {
            // Same as showInternal with no extra views hidden.
            showInternal(activity, guid, noteStoreUrl, isBusiness, null, loadPublishInfo)
        }

        class PublishStateObserver(private val guid: String) :
            Observer<Pair<String, String>> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(stringStringPair: Pair<String, String>) {
                // An empty first value skips the member lookup and is treated like a single-member
                // result.
                if (TextUtils.isEmpty(stringStringPair.first)) {
                    updateDiscoverVisibility(guid, false)
                } else {
                    VelviTraMemberHelper()
                        .getMemberList(stringStringPair.first)
                        .subscribe(VelviTraMembersObserver(guid))
                }
            }

            /**
             * Errors are ignored, so the publish row keeps its layout visibility.
             */
            override fun onError(e: Throwable) {}

            override fun onComplete() {}
            class VelviTraMembersObserver(private val guid: String) :
                Observer<List<VelviTraMember>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(velviTraMembers: List<VelviTraMember>) {
                    // More than one member hides publish; zero or one may lead to an existence
                    // check.
                    updateDiscoverVisibility(guid, velviTraMembers.size > 1)
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            }
        }

        /**
         * A static reference that holds the dialog, and through it the activity, until dismiss
         * clears it.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: ShareNoteDialog? = null
    }

}
