/*
 * Adapts the extracting dialog for translation by supplying its source image, target image and tip
 * text from resources, while the cancel listener is passed straight to ExtractingDialog.
 */
package com.evernote.android.multishotcamera.magic.translateocr

import android.app.Activity
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.towrod.dialog.ExtractingDialog

class TranslateLoadingDialog(activity: Activity,
                             cancelListener: ExtractingDialog.OnCancelListener): ExtractingDialog(activity, cancelListener) {

  override fun getSourceImage(): Drawable? {
    return ContextCompat.getDrawable(context, R.drawable.amsc_drawable_translate_doc_source_cn)
  }

  override fun getTargetImage(): Drawable? {
    return ContextCompat.getDrawable(context, R.drawable.amsc_vector_icon_target_en)
  }

  /**
   * Read from the dialog's context on each call, so the text follows that context's locale.
   */
  override fun getTipsText(): String {
    return context.getString(R.string.amsc_translate_ocr_loading_tips)
  }
  
}
