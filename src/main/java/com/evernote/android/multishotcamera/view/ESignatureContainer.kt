/*
 * Manages up to three signature overlays stacked on a frame, keeping a list in step with the child
 * views and keeping at most one of them selected. Adding a signature builds an
 * ESignatureImageView, wires its select and delete hooks back into this container, and selects it
 * at once. Every change of selection goes out through eSignatureSelectChange, with null when
 * nothing is selected or the container has been emptied. Colour and thickness changes reach only
 * the one selected view. takeSignatures hands the views to the caller and leaves the container
 * empty.
 */
package com.evernote.android.multishotcamera.view

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.evernote.android.multishotcamera.R

class ESignatureContainer(context : Context, attrs:AttributeSet?, defStyleAttr:Int) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context):this(context, null)
    constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)

    companion object {
        // Cap checked by aboveLimitCount; a fourth signature is refused.
        const val MAX_ESIGNATURE_NUM = 3
    }

    /**
     * Called with the selected view, or null when none is selected.
     */
    var eSignatureSelectChange: ((ESignatureImageView?) -> Unit)? = null

    /**
     * Kept in the same order as the child views; the last entry is the one reselected after a
     * delete.
     */
    private val esignatureList = ArrayList<ESignatureImageView>()

    private fun callbackSelectChanged(esignatureImageView: ESignatureImageView?) {
        this.eSignatureSelectChange?.invoke(esignatureImageView)
    }

    /**
     * Shows the limit dialog as a side effect, so callers should call it only when they mean to
     * add.
     */
    fun aboveLimitCount(): Boolean {
        if (this.esignatureList.size >= MAX_ESIGNATURE_NUM) {
            AlertDialog.Builder(context)
                .setMessage(R.string.amsc_esignature_above_limit)
                .setPositiveButton(R.string.amsc_i_know,  { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                }).create().show()
            return true
        }
        return false
    }

    fun addSignature(bitmap: Bitmap?, scale :Float, color: String? = "#000000") {
        // The limit is checked before the null check, so a null bitmap still shows the dialog once
        // the list is full; a refused bitmap is recycled because no view will take it.
        if (aboveLimitCount()) {
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
            return
        }
        if (bitmap == null) {
            return
        }

        var signatureImageView = ESignatureImageView(this.context)
        var layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER

        // Starts the view right of centre by an eighth of the scaled bitmap width, e.g. width
        // 1080, bitmap 400 px, scale 1 gives 540 + 50 = 590.
        var offsetX = this.width / 2f + (bitmap.width * scale) / 8
        signatureImageView.mCurSampleColor = color ?: "#000000"
        signatureImageView.setImageBitmap(bitmap,scale,offsetX,this.height /2f)
        signatureImageView.mOnSelectChanged = {
            selected ->
            if (!selected) {
                // On deselect, reports whichever view is still selected; singleOrNull yields null
                // when none or several are selected.
                var eSignatureOnOriginIndex = this.esignatureList.singleOrNull { v -> v.isSelect }
                callbackSelectChanged(eSignatureOnOriginIndex)
            } else {
                // On select, clears one other selected view so that only this one stays selected.
                this.changeUnSelect {
                    _ss -> _ss.isSelect && _ss != signatureImageView
                }
                // callback
                callbackSelectChanged(signatureImageView)
            }
        }

        signatureImageView.setOnDeleteListener(object:ESignatureImageView.OnDeleteListener{
            override fun onDelete() {
                this@ESignatureContainer.removeView( signatureImageView)
                this@ESignatureContainer.esignatureList.remove(signatureImageView)

                // After a delete the most recently added remaining signature becomes selected, or
                // null is reported if none remain.
                var onScreenESignature : ESignatureImageView? = if(this@ESignatureContainer.esignatureList.isEmpty()) null else this@ESignatureContainer.esignatureList.last().apply {
                    this.isSelect = true
                    this.postInvalidate()
                }
                callbackSelectChanged(onScreenESignature)
            }
        })

        this.esignatureList.add(signatureImageView)
        this.addView(signatureImageView, layoutParams)

        // Runs the select branch by hand so the new signature starts selected and the listener
        // hears about it.
        signatureImageView.mOnSelectChanged?.invoke(true)
    }

    fun changeESignatureColor(color: String) {
        var signature = this.esignatureList.singleOrNull {eSignature -> eSignature.isSelect}
        signature?.changeColor(color)
    }

    fun changeESignatureThickness(thickness : Int) {
        var signature = this.esignatureList.singleOrNull {eSignature -> eSignature.isSelect}
        // Thickness is scaled to a fraction, e.g. 50 becomes 0.5.
        signature?.changeSampleSimilarity(thickness/100f)
    }

    fun changeUnSelect(condition: (ESignatureImageView) -> Boolean) {
        if (this.esignatureList.isEmpty()) {
            return
        }

        // Acts only when exactly one view matches; with zero or several matches nothing is
        // deselected.
        val eSignatureOnOriginIndex = this.esignatureList.singleOrNull {v -> condition(v)}

        if (eSignatureOnOriginIndex != null) {
            eSignatureOnOriginIndex.isSelect = false
            eSignatureOnOriginIndex.postInvalidate()
        }
    }

    fun isEmpty():Boolean {
        return this.esignatureList.isEmpty()
    }

    /**
     * Takes the placed signatures off the page, in the order they were added; none is left selected.
     */
    fun takeSignatures(): List<ESignatureImageView> {
        // Copied before clear so the returned list survives emptying the container.
        val taken = ArrayList(this.esignatureList)
        this.esignatureList.clear()
        taken.forEach { v -> v.isSelect = false }
        this.removeAllViews()
        callbackSelectChanged(null)
        return taken
    }
}
