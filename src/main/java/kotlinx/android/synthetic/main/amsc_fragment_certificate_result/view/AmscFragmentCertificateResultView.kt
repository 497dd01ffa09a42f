package kotlinx.android.synthetic.main.amsc_fragment_certificate_result.view

import android.view.View
import com.evernote.R
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The views of layout amsc_fragment_certificate_result, looked up by id under a view that holds it.
 */
val View.containerA4: FrameLayout
    get() = findViewById<FrameLayout>(R.id.containerA4) as FrameLayout

val View.containerParent: FrameLayout
    get() = findViewById<FrameLayout>(R.id.containerParent) as FrameLayout

val View.containerWaterMark: FrameLayout
    get() = findViewById<FrameLayout>(R.id.containerWaterMark) as FrameLayout

val View.firstContainer: FrameLayout
    get() = findViewById<FrameLayout>(R.id.firstContainer) as FrameLayout

val View.secondContainer: FrameLayout
    get() = findViewById<FrameLayout>(R.id.secondContainer) as FrameLayout

val View.thirdContainer: FrameLayout
    get() = findViewById<FrameLayout>(R.id.thirdContainer) as FrameLayout

val View.firstPic: ImageView
    get() = findViewById<ImageView>(R.id.firstPic) as ImageView

val View.secondPic: ImageView
    get() = findViewById<ImageView>(R.id.secondPic) as ImageView

val View.thirdPic: ImageView
    get() = findViewById<ImageView>(R.id.thirdPic) as ImageView

val View.ivAnnotateResult: ImageView
    get() = findViewById<ImageView>(R.id.ivAnnotateResult) as ImageView

val View.ivWaterMark: ImageView
    get() = findViewById<ImageView>(R.id.ivWaterMark) as ImageView

val View.sloganImg: ImageView
    get() = findViewById<ImageView>(R.id.sloganImg) as ImageView

val View.firstCrop: ImageView
    get() = findViewById<ImageView>(R.id.firstCrop) as ImageView

val View.secondCrop: ImageView
    get() = findViewById<ImageView>(R.id.secondCrop) as ImageView

val View.thirdCrop: ImageView
    get() = findViewById<ImageView>(R.id.thirdCrop) as ImageView
