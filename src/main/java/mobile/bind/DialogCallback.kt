/*
 * Contract for the owner of a dialog, who receives its show, click, cancel and dismiss events.
 */
package mobile.bind

import android.app.Dialog
import android.view.View

interface DialogCallback {

    val dialog: Dialog

    fun onDialogShow(dialog: Dialog?, contentView: View?)

    fun onDialogClick(dialog: Dialog?, v: View?)

    fun onDialogCancel(dialog: Dialog?)

    fun onDialogDismiss(dialog: Dialog?)

}
