package kotlinx.android.synthetic.main.amsc_pop_puzzle_page_size

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.evernote.R
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The views of layout amsc_pop_puzzle_page_size, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.iv_close_page_size: ImageView
    get() = findViewById<ImageView>(R.id.iv_close_page_size) as ImageView

val Fragment.iv_close_page_size: ImageView
    get() = view?.findViewById<ImageView>(R.id.iv_close_page_size) as ImageView

val Dialog.iv_close_page_size: ImageView
    get() = findViewById<ImageView>(R.id.iv_close_page_size) as ImageView

val Activity.rv_puzzle_page_size: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_puzzle_page_size) as RecyclerView

val Fragment.rv_puzzle_page_size: RecyclerView
    get() = view?.findViewById<RecyclerView>(R.id.rv_puzzle_page_size) as RecyclerView

val Dialog.rv_puzzle_page_size: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_puzzle_page_size) as RecyclerView

val Activity.tv_confirm_size: TextView
    get() = findViewById<TextView>(R.id.tv_confirm_size) as TextView

val Fragment.tv_confirm_size: TextView
    get() = view?.findViewById<TextView>(R.id.tv_confirm_size) as TextView

val Dialog.tv_confirm_size: TextView
    get() = findViewById<TextView>(R.id.tv_confirm_size) as TextView
