package kotlinx.android.synthetic.main.amsc_pop_puzzle_page_template

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.evernote.R
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The views of layout amsc_pop_puzzle_page_template, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.iv_close_template: ImageView
    get() = findViewById<ImageView>(R.id.iv_close_template) as ImageView

val Fragment.iv_close_template: ImageView
    get() = view?.findViewById<ImageView>(R.id.iv_close_template) as ImageView

val Dialog.iv_close_template: ImageView
    get() = findViewById<ImageView>(R.id.iv_close_template) as ImageView

val Activity.rv_confirm_template: TextView
    get() = findViewById<TextView>(R.id.rv_confirm_template) as TextView

val Fragment.rv_confirm_template: TextView
    get() = view?.findViewById<TextView>(R.id.rv_confirm_template) as TextView

val Dialog.rv_confirm_template: TextView
    get() = findViewById<TextView>(R.id.rv_confirm_template) as TextView

val Activity.rv_puzzle_template: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_puzzle_template) as RecyclerView

val Fragment.rv_puzzle_template: RecyclerView
    get() = view?.findViewById<RecyclerView>(R.id.rv_puzzle_template) as RecyclerView

val Dialog.rv_puzzle_template: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_puzzle_template) as RecyclerView
