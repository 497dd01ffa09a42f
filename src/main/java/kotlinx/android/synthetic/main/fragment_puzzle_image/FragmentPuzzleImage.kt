package kotlinx.android.synthetic.main.fragment_puzzle_image

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.evernote.R
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.magic.puzzle.view.DragView

/**
 * The views of layout fragment_puzzle_image, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.amsc_drag_view: DragView
    get() = findViewById<DragView>(R.id.amsc_drag_view) as DragView

val Fragment.amsc_drag_view: DragView
    get() = view?.findViewById<DragView>(R.id.amsc_drag_view) as DragView

val Dialog.amsc_drag_view: DragView
    get() = findViewById<DragView>(R.id.amsc_drag_view) as DragView

val Activity.amsc_puzzle_rv: RecyclerView
    get() = findViewById<RecyclerView>(R.id.amsc_puzzle_rv) as RecyclerView

val Fragment.amsc_puzzle_rv: RecyclerView
    get() = view?.findViewById<RecyclerView>(R.id.amsc_puzzle_rv) as RecyclerView

val Dialog.amsc_puzzle_rv: RecyclerView
    get() = findViewById<RecyclerView>(R.id.amsc_puzzle_rv) as RecyclerView

val Activity.tv_page_count: TextView
    get() = findViewById<TextView>(R.id.tv_page_count) as TextView

val Fragment.tv_page_count: TextView
    get() = view?.findViewById<TextView>(R.id.tv_page_count) as TextView

val Dialog.tv_page_count: TextView
    get() = findViewById<TextView>(R.id.tv_page_count) as TextView
