/*
 * Shows a full-width dialog pinned to the bottom of the screen, with two export buttons that share
 * a text given at creation. newInstance stores the text in the arguments, onCreate reads it back,
 * and onViewCreated wires up the buttons, hiding both when the feature config says so. A click
 * logs a tracking event, rejects empty text with a toast, sets a flag for the chosen target and
 * hands off to ShareUtil. When the user comes back and the fragment resumes, onResume clears the
 * flag and shows one confirmation toast.
 */
package com.evernote.android.multishotcamera.magic.promo

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evernote.android.multishotcamera.MagicShareTo
import com.evernote.android.multishotcamera.magic.share.ShareUtil
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.util.FeatureConfig
import com.evernote.util.ToastUtils
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.share.ShareChannelMapper
import java.util.ArrayList

class SharePromoDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * Empty until onCreate copies it from the arguments. While it stays empty, startShare blocks
     * every share.
     */
    private var mShareContent = ""

    /**
     * Set just before a share leaves the app and cleared by onResume, so the confirmation appears
     * once per share. These are plain fields that are never written to a bundle, so recreating the
     * fragment resets them to false.
     */
    private var mShowShareToWeChatSuccessDialog = false
    private var mShowShareToQQSuccessDialog = false

    private val mFileType = FileType.TEXT

    companion object {
        const val TAG = "SharePromoDialogFragment"
        private const val EXTRA_SHARE_CONTENT = "EXTRA_SHARE_CONTENT"

        /**
         * Keeps the text in the arguments bundle, which the system keeps when it recreates the
         * fragment; plain fields are not kept.
         */
        fun newInstance(shareContent: String): SharePromoDialogFragment {
            return SharePromoDialogFragment().apply {
                arguments = Bundle().apply { putString(EXTRA_SHARE_CONTENT, shareContent) }
            }
        }
    }

    private fun initUI() {
        view?.findViewById<TextView>(R.id.amsc_export_via_wechat)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.amsc_export_via_qq)?.setOnClickListener(this)
        initWxQQEmailSwitch()
    }

    /**
     * Both buttons follow one config check. Visibility is set in both branches, so the result does
     * not depend on the layout's default.
     */
    private fun initWxQQEmailSwitch() {
        if (FeatureConfig.isWxQqEmailExportHidden()) {
            view?.findViewById<TextView>(R.id.amsc_export_via_wechat)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.amsc_export_via_qq)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.amsc_export_via_wechat)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.amsc_export_via_qq)?.visibility = View.VISIBLE
        }
    }

    /**
     * Any target other than these two clears both flags, so no confirmation follows. The share
     * call gets an empty file list, the text file type and -1L along with the text.
     */
    private fun realStartShare(to: MagicShareTo) {
        when (to) {
            MagicShareTo.WECHAT -> {
                mShowShareToWeChatSuccessDialog = true
            }

            MagicShareTo.QQ -> {
                mShowShareToQQSuccessDialog = true
            }

            else -> {
                mShowShareToWeChatSuccessDialog = false
                mShowShareToQQSuccessDialog = false
            }
        }

        val shareChannel = ShareChannelMapper.toShareChannel(to)
        ShareUtil.startShare(requireActivity(), shareChannel, ArrayList(), mFileType, -1L, mShareContent)
    }

    /**
     * With empty text it shows a long toast and returns, so no flag is set and no share starts.
     */
    private fun startShare(to: MagicShareTo) {
        if (mShareContent.isEmpty()) {
            ToastUtils.showLongText("分享内容不能为空")
            return
        }
        realStartShare(to)
    }

    /**
     * Clicks on any other view do nothing. The tracking event is logged before the empty-text
     * check, so it fires even when nothing is shared.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.amsc_export_via_wechat -> {
                TrackingHelper.trackEvent("pull_new_act","click_export_to_wechat", "")
                startShare(MagicShareTo.WECHAT)
            }

            R.id.amsc_export_via_qq -> {
                TrackingHelper.trackEvent("pull_new_act","click_export_to_qq", "")
                startShare(MagicShareTo.QQ)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read from the arguments, which a dialog recreated after rotation or a process restore keeps.
        mShareContent = arguments?.getString(EXTRA_SHARE_CONTENT) ?: ""
        isCancelable = true
        setStyle(STYLE_NORMAL, R.style.full_screen_dialog_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_magic_share_promo, container, false)
    }

    /**
     * The QQ flag is checked first and returns early, so at most one toast shows per resume. If
     * both flags were set, the WeChat one waits for a later resume.
     */
    override fun onResume() {
        super.onResume()
        // Returning from the share target: confirm the share once
        if (mShowShareToQQSuccessDialog) {
            mShowShareToQQSuccessDialog = false
            ToastUtils.showLong(R.string.share_promo_shared_toast)
            return
        }
        if (mShowShareToWeChatSuccessDialog) {
            mShowShareToWeChatSuccessDialog = false
            ToastUtils.showLong(R.string.share_promo_shared_toast)
        }
    }

    /**
     * Runs once the dialog and its window exist. It sets bottom gravity, full width and content
     * height, and lets a tap outside the dialog dismiss it.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.attributes = (window.attributes as WindowManager.LayoutParams).also { lp ->
                lp.gravity = Gravity.BOTTOM
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
    }

    /**
     * initUI finds its buttons through the fragment's view, which is only set after onCreateView
     * returns, so the call has to happen here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }
}
