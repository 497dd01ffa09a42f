package kotlinx.android.synthetic.main.fragment_puzzle_image.view

import android.view.View
import com.evernote.R
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.magic.puzzle.view.DragView

/**
 * The views of layout fragment_puzzle_image, looked up by id under a view that holds it.
 */
val View.amsc_drag_view: DragView
    get() = findViewById<DragView>(R.id.amsc_drag_view) as DragView

val View.amsc_puzzle_rv: RecyclerView
    get() = findViewById<RecyclerView>(R.id.amsc_puzzle_rv) as RecyclerView

val View.tv_page_count: TextView
    get() = findViewById<TextView>(R.id.tv_page_count) as TextView
