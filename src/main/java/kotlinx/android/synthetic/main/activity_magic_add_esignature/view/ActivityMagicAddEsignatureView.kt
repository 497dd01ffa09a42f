package kotlinx.android.synthetic.main.activity_magic_add_esignature.view

import android.view.View
import com.evernote.R
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.view.ESignatureContainer

/**
 * The views of layout activity_magic_add_esignature, looked up by id under a view that holds it.
 */
val View.amsc_img: ImageView
    get() = findViewById<ImageView>(R.id.amsc_img) as ImageView

val View.esignature_container: ESignatureContainer
    get() = findViewById<ESignatureContainer>(R.id.esignature_container) as ESignatureContainer

val View.group_add_esignature: Group
    get() = findViewById<Group>(R.id.group_add_esignature) as Group

val View.group_edit_esignature: Group
    get() = findViewById<Group>(R.id.group_edit_esignature) as Group

val View.loading_esignature: ProgressBar
    get() = findViewById<ProgressBar>(R.id.loading_esignature) as ProgressBar

val View.rv_esignature_color: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_esignature_color) as RecyclerView

val View.seek_esignature_thickness: SeekBar
    get() = findViewById<SeekBar>(R.id.seek_esignature_thickness) as SeekBar

val View.tv_empty_tips: TextView
    get() = findViewById<TextView>(R.id.tv_empty_tips) as TextView

val View.amsc_esignature_delete: ImageView
    get() = findViewById<ImageView>(R.id.amsc_esignature_delete) as ImageView

val View.amsc_esignature_save: TextView
    get() = findViewById<TextView>(R.id.amsc_esignature_save) as TextView

val View.amsc_home_back_img: ImageView
    get() = findViewById<ImageView>(R.id.amsc_home_back_img) as ImageView

val View.iv_confirm_thickness: ImageView
    get() = findViewById<ImageView>(R.id.iv_confirm_thickness) as ImageView

val View.rv_esignature: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_esignature) as RecyclerView

val View.tv_add_esignature: TextView
    get() = findViewById<TextView>(R.id.tv_add_esignature) as TextView
