/*
 * Shows the identity-photo dialogs for an activity and keeps the last one shown so a caller can
 * dismiss it later. Each show method skips a null, finishing or destroyed activity. It builds the
 * dialog from string resources and PhotoConfig values, stores it in one shared field and shows it.
 * A second show call replaces the stored reference without dismissing the earlier dialog, so
 * dismissCurrentDialog reaches only the latest one.
 */
package app.selroria

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.obnevio.selroria.R
import com.obnevio.selroria.bean.IdPhotoInfo
import com.obnevio.selroria.dialog.CommonDialog
import com.obnevio.selroria.dialog.IdPhotoFreeTrialDialog
import com.obnevio.selroria.dialog.IdPhotoUpgradeDialog
import identity.photo.config.PhotoConfig
import kotlin.Unit

/**
 * 证件照相关弹窗辅助类
 */
class IdPhotoDialogHelper {

    /**
     * Latest dialog created by any show method; null before the first show and after a successful
     * dismissCurrentDialog.
     */
    private var currentDialog: AlertDialog? = null

    fun dismissCurrentDialog() {
        // A dialog that is no longer showing is neither dismissed nor cleared, so the field keeps
        // its reference.
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
            currentDialog = null
        }
    }

    /**
     * 构建id photo info json
     */
    fun buildIdPhotoInfoJson(): String {
        // Gson serializes this object; file is left null and level is PhotoConfig's default spec
        // index.
        val idPhotoInfo = IdPhotoInfo().apply {
            file = null
            level = PhotoConfig.PhotoConfigHolder.obtain().getDefaultSpecIndex()
        }
        return Gson().toJson(idPhotoInfo)
    }

    /**
     * 显示超出免费配额弹窗
     */
    fun showExceedQuotaDialog(activity: Activity?, day: Int?) {
        activity?.apply {
            // A finishing or destroyed activity makes the method return without creating a dialog
            // or touching currentDialog.
            if (isFinishing || isDestroyed) {
                return@apply
            }
            // A null day is formatted as 0 in the quota text.
            val content = resources.getString(R.string.identity_exceed_quota_desc, day ?: 0)
            val confirm = resources.getString(R.string.identity_got)
            // The value from PhotoConfig's getMode is passed as the confirm button's text color.
            val titleColor = PhotoConfig.PhotoConfigHolder.obtain().getMode()
            currentDialog = CommonDialog(this, content = content, confirmText = confirm, confirmTextColor = titleColor)
            currentDialog?.show()
        }
    }

    fun showUpgradeDialog(activity: Activity?) {
        activity?.apply {
            if (isFinishing || isDestroyed) {
                return@apply
            }
            currentDialog = IdPhotoUpgradeDialog(this, IdPhotoUpgradeDialog.UpgradeType.ID_PHOTO, object : IdPhotoUpgradeDialog.UpgradeListener {
                override fun upgrade() {
                    // The upgrade click asks PhotoConfig to open its URL with this activity and
                    // the IDphoto_shooting_export key.
                    PhotoConfig.PhotoConfigHolder.obtain().openUrl(this@apply, "IDphoto_shooting_export")
                }
            })
            currentDialog?.show()
        }
    }

    fun showFreeTrialDialog(activity: Activity?) {
        activity?.apply {
            if (isFinishing || isDestroyed) {
                return@apply
            }
            val content = resources.getString(R.string.identity_free_trial_desc)
            val confirm = resources.getString(R.string.identity_got)
            val titleColor = PhotoConfig.PhotoConfigHolder.obtain().getMode()
            currentDialog = CommonDialog(this, content = content, confirmText = confirm, confirmTextColor = titleColor)
            currentDialog?.show()
        }
    }

    fun showFreeTrialFinishedDialog(activity: Activity?) {
        activity?.apply {
            if (isFinishing || isDestroyed) {
                return@apply
            }
            val title = resources.getString(R.string.identity_user_finish_free_trial_title)
            val content = resources.getString(R.string.identity_user_finish_free_trial_desc)
            val confirm = resources.getString(R.string.identity_got)
            val titleColor = PhotoConfig.PhotoConfigHolder.obtain().getMode()
            currentDialog = CommonDialog(this, title = title, content = content, confirmText = confirm, confirmTextColor = titleColor)
            currentDialog?.show()
        }
    }

    fun showFreeTrialDialogWithCallback(activity: Activity?, callback: (() -> Unit)?) {
        activity?.apply {
            if (isFinishing || isDestroyed) {
                return@apply
            }
            currentDialog = IdPhotoFreeTrialDialog(this, object : IdPhotoFreeTrialDialog.UserClickListener {
                override fun clickConfirm() {
                    // The optional callback runs only when the user confirms; a null callback
                    // makes the confirm do nothing here.
                    callback?.invoke()
                }
            })
            currentDialog?.show()
        }
    }

}
