/*
 * Describes one share session: the files to share, the titles and text shown, which channels are
 * offered, and the tracking sent for each click. Implementers must supply the file path list,
 * needAddToRecent and the track category, while every other member has a default. Each trackClick
 * method sends an event under the category returned by getShareTrackCategory at the moment of the
 * click, with an empty label, so that category should be ready before any channel is tapped.
 */
package com.evernote.android.multishotcamera.magic.share

import com.evernote.Evernote
import com.evernote.android.multishotcamera.R
import com.obnevio.scannable.TrackingHelper
import java.util.ArrayList

interface MagicShareListener {
    // 分享的文件列表
    fun getShareFilePathList(): ArrayList<String>

    // 分享的主页面标题
    fun getShareTopTitle(): String {
        // Read from string resources through the app singleton on each call, so the default title
        // follows the app's current resources.
        return Evernote.getInstance().getString(R.string.amsc_export_channel_title)
    }

    // 分享的文字内容
    fun getShareTextContent(): String {
        return ""
    }

    // 分享的标题
    fun getShareTitle(): String {
        return ""
    }

    // 是否微信支持
    fun supportWechat(): Boolean {
        return true
    }

    // QQ
    fun supportQQ(): Boolean {
        return true
    }

    // 手机
    fun supportPhone(): Boolean {
        return true
    }

    // 印象笔记
    fun supportYXBJ(): Boolean {
        return true
    }

    // 是否保存到印象笔记
    fun saveToYXBJ(): Boolean {
        // Saving to 印象笔记 is off by default, even though supportYXBJ defaults to showing that
        // channel.
        return false
    }

    // 是否需要展示分享成功的dialog
    fun needShowSuccessDialog(): Boolean {
        return true
    }

    // 分享成功后的操作
    fun shareSuccessAction() {

    }

    /**
     * Has no default, so each implementer must decide whether the shared files go into the recent
     * list.
     */
    fun needAddToRecent(): Boolean

    // 保存到印象笔记的trackLabel
    fun getSaveToYxbjTrackLabel(): String {
        // Default label for the save-to-印象笔记 event; override it when the share starts from a
        // different screen.
        return "scan_export"
    }

    // 分享的trackCategory
    fun getShareTrackCategory(): String

    // 微信trackAction
    fun trackClickWechat() {
        TrackingHelper.trackEvent(getShareTrackCategory(), "click_export_to_wechat", "")
    }

    // QQ
    fun trackClickQQ() {
        TrackingHelper.trackEvent(getShareTrackCategory(), "click_export_to_qq", "")
    }

    // 相册
    fun trackClickAlbum() {
        TrackingHelper.trackEvent(getShareTrackCategory(), "click_export_to_album", "")
    }

    // 手机
    fun trackClickPhone() {
        TrackingHelper.trackEvent(getShareTrackCategory(), "click_export_to_album", "")
    }

    // 印象笔记
    fun trackClickYxbj() {
        TrackingHelper.trackEvent(getShareTrackCategory(), "click_save_to_yxbj", "")
    }

    // 其他
    fun trackClickOther() {
        TrackingHelper.trackEvent(getShareTrackCategory(), "click_export_to_others", "")
    }

    // 分享errorTips的字符串资源
    fun getShareErrorTipsResId(): Int {
        // The default string resource asks the user to select at least one item; override it to
        // show a different message.
        return R.string.ocr_toast_please_select_one_item
    }

    // 分享弹窗消失回调
    fun onShareDismiss() {}
}
