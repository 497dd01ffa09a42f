package kotlinx.android.synthetic.main.activity_more_equity

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.evernote.R
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The views of layout activity_more_equity, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.back_button: ImageView
    get() = findViewById<ImageView>(R.id.back_button) as ImageView

val Fragment.back_button: ImageView
    get() = view?.findViewById<ImageView>(R.id.back_button) as ImageView

val Dialog.back_button: ImageView
    get() = findViewById<ImageView>(R.id.back_button) as ImageView

val Activity.goto_purchase_history: TextView
    get() = findViewById<TextView>(R.id.goto_purchase_history) as TextView

val Fragment.goto_purchase_history: TextView
    get() = view?.findViewById<TextView>(R.id.goto_purchase_history) as TextView

val Dialog.goto_purchase_history: TextView
    get() = findViewById<TextView>(R.id.goto_purchase_history) as TextView

val Activity.rv_more_equity: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_more_equity) as RecyclerView

val Fragment.rv_more_equity: RecyclerView
    get() = view?.findViewById<RecyclerView>(R.id.rv_more_equity) as RecyclerView

val Dialog.rv_more_equity: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_more_equity) as RecyclerView
