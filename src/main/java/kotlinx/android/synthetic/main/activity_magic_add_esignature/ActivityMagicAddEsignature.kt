package kotlinx.android.synthetic.main.activity_magic_add_esignature

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import com.evernote.R
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.view.ESignatureContainer

/**
 * The views of layout activity_magic_add_esignature, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.amsc_img: ImageView
    get() = findViewById<ImageView>(R.id.amsc_img) as ImageView

val Fragment.amsc_img: ImageView
    get() = view?.findViewById<ImageView>(R.id.amsc_img) as ImageView

val Dialog.amsc_img: ImageView
    get() = findViewById<ImageView>(R.id.amsc_img) as ImageView

val Activity.esignature_container: ESignatureContainer
    get() = findViewById<ESignatureContainer>(R.id.esignature_container) as ESignatureContainer

val Fragment.esignature_container: ESignatureContainer
    get() = view?.findViewById<ESignatureContainer>(R.id.esignature_container) as ESignatureContainer

val Dialog.esignature_container: ESignatureContainer
    get() = findViewById<ESignatureContainer>(R.id.esignature_container) as ESignatureContainer

val Activity.group_add_esignature: Group
    get() = findViewById<Group>(R.id.group_add_esignature) as Group

val Fragment.group_add_esignature: Group
    get() = view?.findViewById<Group>(R.id.group_add_esignature) as Group

val Dialog.group_add_esignature: Group
    get() = findViewById<Group>(R.id.group_add_esignature) as Group

val Activity.group_edit_esignature: Group
    get() = findViewById<Group>(R.id.group_edit_esignature) as Group

val Fragment.group_edit_esignature: Group
    get() = view?.findViewById<Group>(R.id.group_edit_esignature) as Group

val Dialog.group_edit_esignature: Group
    get() = findViewById<Group>(R.id.group_edit_esignature) as Group

val Activity.loading_esignature: ProgressBar
    get() = findViewById<ProgressBar>(R.id.loading_esignature) as ProgressBar

val Fragment.loading_esignature: ProgressBar
    get() = view?.findViewById<ProgressBar>(R.id.loading_esignature) as ProgressBar

val Dialog.loading_esignature: ProgressBar
    get() = findViewById<ProgressBar>(R.id.loading_esignature) as ProgressBar

val Activity.rv_esignature_color: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_esignature_color) as RecyclerView

val Fragment.rv_esignature_color: RecyclerView
    get() = view?.findViewById<RecyclerView>(R.id.rv_esignature_color) as RecyclerView

val Dialog.rv_esignature_color: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_esignature_color) as RecyclerView

val Activity.seek_esignature_thickness: SeekBar
    get() = findViewById<SeekBar>(R.id.seek_esignature_thickness) as SeekBar

val Fragment.seek_esignature_thickness: SeekBar
    get() = view?.findViewById<SeekBar>(R.id.seek_esignature_thickness) as SeekBar

val Dialog.seek_esignature_thickness: SeekBar
    get() = findViewById<SeekBar>(R.id.seek_esignature_thickness) as SeekBar

val Activity.tv_empty_tips: TextView
    get() = findViewById<TextView>(R.id.tv_empty_tips) as TextView

val Fragment.tv_empty_tips: TextView
    get() = view?.findViewById<TextView>(R.id.tv_empty_tips) as TextView

val Dialog.tv_empty_tips: TextView
    get() = findViewById<TextView>(R.id.tv_empty_tips) as TextView

val Activity.amsc_esignature_delete: ImageView
    get() = findViewById<ImageView>(R.id.amsc_esignature_delete) as ImageView

val Fragment.amsc_esignature_delete: ImageView
    get() = view?.findViewById<ImageView>(R.id.amsc_esignature_delete) as ImageView

val Dialog.amsc_esignature_delete: ImageView
    get() = findViewById<ImageView>(R.id.amsc_esignature_delete) as ImageView

val Activity.amsc_esignature_save: TextView
    get() = findViewById<TextView>(R.id.amsc_esignature_save) as TextView

val Fragment.amsc_esignature_save: TextView
    get() = view?.findViewById<TextView>(R.id.amsc_esignature_save) as TextView

val Dialog.amsc_esignature_save: TextView
    get() = findViewById<TextView>(R.id.amsc_esignature_save) as TextView

val Activity.amsc_home_back_img: ImageView
    get() = findViewById<ImageView>(R.id.amsc_home_back_img) as ImageView

val Fragment.amsc_home_back_img: ImageView
    get() = view?.findViewById<ImageView>(R.id.amsc_home_back_img) as ImageView

val Dialog.amsc_home_back_img: ImageView
    get() = findViewById<ImageView>(R.id.amsc_home_back_img) as ImageView

val Activity.iv_confirm_thickness: ImageView
    get() = findViewById<ImageView>(R.id.iv_confirm_thickness) as ImageView

val Fragment.iv_confirm_thickness: ImageView
    get() = view?.findViewById<ImageView>(R.id.iv_confirm_thickness) as ImageView

val Dialog.iv_confirm_thickness: ImageView
    get() = findViewById<ImageView>(R.id.iv_confirm_thickness) as ImageView

val Activity.rv_esignature: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_esignature) as RecyclerView

val Fragment.rv_esignature: RecyclerView
    get() = view?.findViewById<RecyclerView>(R.id.rv_esignature) as RecyclerView

val Dialog.rv_esignature: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_esignature) as RecyclerView

val Activity.tv_add_esignature: TextView
    get() = findViewById<TextView>(R.id.tv_add_esignature) as TextView

val Fragment.tv_add_esignature: TextView
    get() = view?.findViewById<TextView>(R.id.tv_add_esignature) as TextView

val Dialog.tv_add_esignature: TextView
    get() = findViewById<TextView>(R.id.tv_add_esignature) as TextView

val Activity.bottom_menu_height: View
    get() = findViewById<View>(R.id.bottom_menu_height) as View

val Fragment.bottom_menu_height: View
    get() = view?.findViewById<View>(R.id.bottom_menu_height) as View

val Dialog.bottom_menu_height: View
    get() = findViewById<View>(R.id.bottom_menu_height) as View
