/*
 * Shows a popup with two entries, import from album and import from PDF, and reports which one was
 * tapped as an ImportType through a click callback. The constructor inflates the content and sizes
 * the popup to it. onClick dismisses the popup, which fires the dismiss callback, and then reports
 * the choice.
 */
package com.evernote.android.multishotcamera.magic.redesign

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

class ImportImagePopup: PopupWindow, View.OnClickListener {

    enum class ImportType {
        ALBUM,
        PDF
    }

    private var clickCallback: ((ImportType) -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        val view = LayoutInflater.from(context).inflate(R.layout.import_image_popup, null)
        contentView = view
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundDrawable(null)
        val onAlbum = view.findViewById<TextView>(R.id.tv_import_from_album)
        val offPdf = view.findViewById<TextView>(R.id.tv_import_from_pdf)

        onAlbum.setOnClickListener(this)
        offPdf.setOnClickListener(this)


        // Unspecified measure specs make the content report its natural size, which is used as the
        // popup's width and height.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        setWidth(view.measuredWidth)
        setHeight(view.measuredHeight)
        isFocusable = true
        isOutsideTouchable = true

        view.bringToFront()
        update()
    }

    override fun dismiss() {
        super.dismiss()
        dismissCallback?.invoke()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_import_from_album -> {
                // Taps on a view with any other id do nothing and leave the popup open.
                dismiss()
                this.clickCallback?.invoke(ImportType.ALBUM)
            }
            R.id.tv_import_from_pdf -> {
                dismiss()
                this.clickCallback?.invoke(ImportType.PDF)
            }
        }
    }

    fun setClickCallback(callback: (ImportType) -> Unit) {
        this.clickCallback = callback
    }

    fun setDismissCallback(callback: () -> Unit) {
        this.dismissCallback = callback
    }

}
