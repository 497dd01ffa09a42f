package kotlinx.android.synthetic.main.amsc_pop_puzzle_page_size.view

import android.view.View
import com.evernote.R
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The views of layout amsc_pop_puzzle_page_size, looked up by id under a view that holds it.
 */
val View.iv_close_page_size: ImageView
    get() = findViewById<ImageView>(R.id.iv_close_page_size) as ImageView

val View.rv_puzzle_page_size: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_puzzle_page_size) as RecyclerView

val View.tv_confirm_size: TextView
    get() = findViewById<TextView>(R.id.tv_confirm_size) as TextView
