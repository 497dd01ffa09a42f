package kotlinx.android.synthetic.main.amsc_activity_rename.view

import android.view.View
import com.evernote.R
import android.widget.EditText
import android.widget.TextView

/**
 * The views of layout amsc_activity_rename, looked up by id under a view that holds it.
 */
val View.amsc_rename_edittext: EditText
    get() = findViewById<EditText>(R.id.amsc_rename_edittext) as EditText

val View.amsc_rename_cancel: TextView
    get() = findViewById<TextView>(R.id.amsc_rename_cancel) as TextView

val View.amsc_rename_complete: TextView
    get() = findViewById<TextView>(R.id.amsc_rename_complete) as TextView
