/*
 * Host contract: store an optional dialog, attach or detach views on it, and dismiss it.
 */
package mobilebind

import android.app.Dialog
import android.view.View

interface MobileBindDialogHost {
    fun getDialog(): Dialog?
    fun setDialog(dialog: Dialog?)
    fun attachView(dialog: Dialog, view: View)
    fun detachView(dialog: Dialog, view: View)
    fun dismissDialog(dialog: Dialog?)
}
