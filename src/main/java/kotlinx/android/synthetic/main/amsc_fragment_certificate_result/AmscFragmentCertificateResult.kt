package kotlinx.android.synthetic.main.amsc_fragment_certificate_result

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.Fragment
import com.evernote.R
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The views of layout amsc_fragment_certificate_result, looked up by id on an activity, a fragment's view or a dialog.
 */
val Activity.containerA4: FrameLayout
    get() = findViewById<FrameLayout>(R.id.containerA4) as FrameLayout

val Fragment.containerA4: FrameLayout
    get() = view?.findViewById<FrameLayout>(R.id.containerA4) as FrameLayout

val Dialog.containerA4: FrameLayout
    get() = findViewById<FrameLayout>(R.id.containerA4) as FrameLayout

val Activity.containerParent: FrameLayout
    get() = findViewById<FrameLayout>(R.id.containerParent) as FrameLayout

val Fragment.containerParent: FrameLayout
    get() = view?.findViewById<FrameLayout>(R.id.containerParent) as FrameLayout

val Dialog.containerParent: FrameLayout
    get() = findViewById<FrameLayout>(R.id.containerParent) as FrameLayout

val Activity.containerWaterMark: FrameLayout
    get() = findViewById<FrameLayout>(R.id.containerWaterMark) as FrameLayout

val Fragment.containerWaterMark: FrameLayout
    get() = view?.findViewById<FrameLayout>(R.id.containerWaterMark) as FrameLayout

val Dialog.containerWaterMark: FrameLayout
    get() = findViewById<FrameLayout>(R.id.containerWaterMark) as FrameLayout

val Activity.firstContainer: FrameLayout
    get() = findViewById<FrameLayout>(R.id.firstContainer) as FrameLayout

val Fragment.firstContainer: FrameLayout
    get() = view?.findViewById<FrameLayout>(R.id.firstContainer) as FrameLayout

val Dialog.firstContainer: FrameLayout
    get() = findViewById<FrameLayout>(R.id.firstContainer) as FrameLayout

val Activity.secondContainer: FrameLayout
    get() = findViewById<FrameLayout>(R.id.secondContainer) as FrameLayout

val Fragment.secondContainer: FrameLayout
    get() = view?.findViewById<FrameLayout>(R.id.secondContainer) as FrameLayout

val Dialog.secondContainer: FrameLayout
    get() = findViewById<FrameLayout>(R.id.secondContainer) as FrameLayout

val Activity.thirdContainer: FrameLayout
    get() = findViewById<FrameLayout>(R.id.thirdContainer) as FrameLayout

val Fragment.thirdContainer: FrameLayout
    get() = view?.findViewById<FrameLayout>(R.id.thirdContainer) as FrameLayout

val Dialog.thirdContainer: FrameLayout
    get() = findViewById<FrameLayout>(R.id.thirdContainer) as FrameLayout

val Activity.firstPic: ImageView
    get() = findViewById<ImageView>(R.id.firstPic) as ImageView

val Fragment.firstPic: ImageView
    get() = view?.findViewById<ImageView>(R.id.firstPic) as ImageView

val Dialog.firstPic: ImageView
    get() = findViewById<ImageView>(R.id.firstPic) as ImageView

val Activity.secondPic: ImageView
    get() = findViewById<ImageView>(R.id.secondPic) as ImageView

val Fragment.secondPic: ImageView
    get() = view?.findViewById<ImageView>(R.id.secondPic) as ImageView

val Dialog.secondPic: ImageView
    get() = findViewById<ImageView>(R.id.secondPic) as ImageView

val Activity.thirdPic: ImageView
    get() = findViewById<ImageView>(R.id.thirdPic) as ImageView

val Fragment.thirdPic: ImageView
    get() = view?.findViewById<ImageView>(R.id.thirdPic) as ImageView

val Dialog.thirdPic: ImageView
    get() = findViewById<ImageView>(R.id.thirdPic) as ImageView

val Activity.ivAnnotateResult: ImageView
    get() = findViewById<ImageView>(R.id.ivAnnotateResult) as ImageView

val Fragment.ivAnnotateResult: ImageView
    get() = view?.findViewById<ImageView>(R.id.ivAnnotateResult) as ImageView

val Dialog.ivAnnotateResult: ImageView
    get() = findViewById<ImageView>(R.id.ivAnnotateResult) as ImageView

val Activity.ivWaterMark: ImageView
    get() = findViewById<ImageView>(R.id.ivWaterMark) as ImageView

val Fragment.ivWaterMark: ImageView
    get() = view?.findViewById<ImageView>(R.id.ivWaterMark) as ImageView

val Dialog.ivWaterMark: ImageView
    get() = findViewById<ImageView>(R.id.ivWaterMark) as ImageView

val Activity.sloganImg: ImageView
    get() = findViewById<ImageView>(R.id.sloganImg) as ImageView

val Fragment.sloganImg: ImageView
    get() = view?.findViewById<ImageView>(R.id.sloganImg) as ImageView

val Dialog.sloganImg: ImageView
    get() = findViewById<ImageView>(R.id.sloganImg) as ImageView

val Activity.firstCrop: ImageView
    get() = findViewById<ImageView>(R.id.firstCrop) as ImageView

val Fragment.firstCrop: ImageView
    get() = view?.findViewById<ImageView>(R.id.firstCrop) as ImageView

val Dialog.firstCrop: ImageView
    get() = findViewById<ImageView>(R.id.firstCrop) as ImageView

val Activity.secondCrop: ImageView
    get() = findViewById<ImageView>(R.id.secondCrop) as ImageView

val Fragment.secondCrop: ImageView
    get() = view?.findViewById<ImageView>(R.id.secondCrop) as ImageView

val Dialog.secondCrop: ImageView
    get() = findViewById<ImageView>(R.id.secondCrop) as ImageView

val Activity.thirdCrop: ImageView
    get() = findViewById<ImageView>(R.id.thirdCrop) as ImageView

val Fragment.thirdCrop: ImageView
    get() = view?.findViewById<ImageView>(R.id.thirdCrop) as ImageView

val Dialog.thirdCrop: ImageView
    get() = findViewById<ImageView>(R.id.thirdCrop) as ImageView
