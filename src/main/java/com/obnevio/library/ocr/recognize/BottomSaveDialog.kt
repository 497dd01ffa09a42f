/*
 * A bottom sheet that saves recognized OCR results as a note through the shared OcrServiceProvider
 * connector. Each button creates the connector first if needed, then passes the same image list
 * and an empty string to saveNote and closes the sheet. The two buttons differ only in the final
 * flag: false for text with image, true for text only.
 */
package com.obnevio.library.ocr.recognize

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.connector.IAppOcrConnector
import com.obnevio.library.ocr.connector.IAppOcrConnector.OcrServiceProvider
import com.obnevio.scannable.R
import app.AppContext

/**
 * ocrImages is handed to saveNote as given; OcrRecgDetailFragment builds it as a one-item list.
 */
class BottomSaveDialog(context: Context, private val ocrImages: ArrayList<OcrImage>) :
    BottomSheetDialog(context), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_save_note_dialog)
        val window = window
        //让dialog和屏幕一样宽
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //弹窗可以取消
        setCancelable(true)
        // A button missing from the layout is skipped by the safe call, leaving only the other
        // option active.
        findViewById<TextView>(R.id.btn_save_text_and_image)?.setOnClickListener(this)
        findViewById<TextView>(R.id.btn_save_text_only)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.btn_save_text_and_image -> {
                // 保存图片和文字
                if (OcrServiceProvider.getOcrConnector() == null) {
                    // The Application must implement IAppOcrConnector.Factory or this cast throws.
                    OcrServiceProvider.setOcrConnector((AppContext.getApplication() as IAppOcrConnector.Factory).ocrConnector)
                }
                val ocrConnector = OcrServiceProvider.getOcrConnector()!!
                ocrConnector.saveNote(ocrImages, "", false)
                this.dismiss()
            }
            R.id.btn_save_text_only -> {
                // 只保存文字
                if (OcrServiceProvider.getOcrConnector() == null) {
                    OcrServiceProvider.setOcrConnector((AppContext.getApplication() as IAppOcrConnector.Factory).ocrConnector)
                }
                val ocrConnector = OcrServiceProvider.getOcrConnector()!!
                ocrConnector.saveNote(ocrImages, "", true)
                this.dismiss()
            }
        }
    }
}
