package kotlinx.android.synthetic.main.activity_more_equity.view

import android.view.View
import com.evernote.R
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The views of layout activity_more_equity, looked up by id under a view that holds it.
 */
val View.back_button: ImageView
    get() = findViewById<ImageView>(R.id.back_button) as ImageView

val View.goto_purchase_history: TextView
    get() = findViewById<TextView>(R.id.goto_purchase_history) as TextView

val View.rv_more_equity: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_more_equity) as RecyclerView
