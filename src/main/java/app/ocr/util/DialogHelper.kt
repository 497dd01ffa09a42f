/*
 * Builds two-button AlertDialogs that cannot be cancelled. Each button first dismisses the dialog
 * and then runs an optional Runnable. showOperationConfirm uses this to ask before finishing the
 * activity. The private helpers serve as the click targets for the builder's lambdas.
 */
package app.ocr.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.obnevio.library.ocr.R

object DialogHelper {

    /**
     * Dismisses before running the action, so a runnable that finishes the activity does so after
     * the dialog is gone. A null runnable only dismisses.
     */
    private fun onPositiveClicked(runnable: Runnable?, di: DialogInterface, i: Int) {
        di.dismiss()
        runnable?.run()
    }

    private fun onNegativeClicked(runnable: Runnable?, di: DialogInterface, i: Int) {
        di.dismiss()
        runnable?.run()
    }

    private fun dismissDialog(di: DialogInterface) {
        di.dismiss()
    }

    private fun finishActivity(activity: Activity) {
        activity.finish()
    }

    private fun doNothing() {
    }

    /**
     * 指定参数构造一个Dialog
     *
     * @param context       用于构造Dialog的运行上下文环境
     * @param title         Dialog的标题
     * @param msg           Dialog的信息
     * @param ok            Dialog中“确认”按钮的提示语
     * @param no            Dialog中“取消”按钮的提示语
     * @param okRunnable    点击“确认”按钮运行内容
     * @param noRunnable    点击“取消”按钮运行内容
     */
    fun buildDialog(context: Context, title: String, msg: String, ok: String, no: String,
                    okRunnable: Runnable?, noRunnable: Runnable?): AlertDialog {
        // setCancelable(false) turns off cancelling with the back key or an outside touch, so the
        // buttons are the normal way to close the dialog. The cancel listener only dismisses.
        return AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(ok)
                { di, i -> onPositiveClicked(okRunnable, di, i) }
                .setNegativeButton(no)
                { di, i -> onNegativeClicked(noRunnable, di, i) }
                .setOnCancelListener { di -> dismissDialog(di) }
                .create()
    }

    /**
     * 弹出操作确认对话框。选择“确认”关闭当前界面，选择“取消”不做任何操作
     *
     * @param activity 显示对话框并在确认后关闭的界面
     */
    fun showOperationConfirm(activity: Activity) {
        val title = activity.getString(R.string.ocr_dialog_operation_confirm_title)
        val message = activity.getString(R.string.ocr_dialog_operation_confirm_message)
        val confirmText = activity.getString(R.string.ocr_dialog_btn_confirm)
        val cancelText = activity.getString(R.string.ocr_dialog_btn_cancel)
        // Confirm finishes the activity after the dialog is dismissed. Cancel runs doNothing, so
        // it only closes the dialog. All four strings come from the OCR library's resources.
        buildDialog(activity, title, message,
                confirmText, cancelText, Runnable { finishActivity(activity) }) { doNothing() }.show()
    }

}
