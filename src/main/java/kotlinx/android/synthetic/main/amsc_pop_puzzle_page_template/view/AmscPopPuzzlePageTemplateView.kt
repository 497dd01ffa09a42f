package kotlinx.android.synthetic.main.amsc_pop_puzzle_page_template.view

import android.view.View
import com.evernote.R
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The views of layout amsc_pop_puzzle_page_template, looked up by id under a view that holds it.
 */
val View.iv_close_template: ImageView
    get() = findViewById<ImageView>(R.id.iv_close_template) as ImageView

val View.rv_confirm_template: TextView
    get() = findViewById<TextView>(R.id.rv_confirm_template) as TextView

val View.rv_puzzle_template: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_puzzle_template) as RecyclerView
