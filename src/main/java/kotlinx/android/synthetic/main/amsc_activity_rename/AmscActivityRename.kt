package kotlinx.android.synthetic.main.amsc_activity_rename

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.evernote.R
import android.widget.EditText
import android.widget.TextView

/**
 * The views of layout amsc_activity_rename, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.amsc_rename_edittext: EditText
    get() = findViewById<EditText>(R.id.amsc_rename_edittext) as EditText

val Fragment.amsc_rename_edittext: EditText
    get() = view?.findViewById<EditText>(R.id.amsc_rename_edittext) as EditText

val Dialog.amsc_rename_edittext: EditText
    get() = findViewById<EditText>(R.id.amsc_rename_edittext) as EditText

val Activity.amsc_rename_cancel: TextView
    get() = findViewById<TextView>(R.id.amsc_rename_cancel) as TextView

val Fragment.amsc_rename_cancel: TextView
    get() = view?.findViewById<TextView>(R.id.amsc_rename_cancel) as TextView

val Dialog.amsc_rename_cancel: TextView
    get() = findViewById<TextView>(R.id.amsc_rename_cancel) as TextView

val Activity.amsc_rename_complete: TextView
    get() = findViewById<TextView>(R.id.amsc_rename_complete) as TextView

val Fragment.amsc_rename_complete: TextView
    get() = view?.findViewById<TextView>(R.id.amsc_rename_complete) as TextView

val Dialog.amsc_rename_complete: TextView
    get() = findViewById<TextView>(R.id.amsc_rename_complete) as TextView
