/*
 * Shows a list of recognition results by hosting OcrRecgListFragment, with the status bar set to
 * the common_bg_a2 color. launch is the entry point: it packs the images and the entry flag into
 * the intent that starts this activity, where the hosted fragment can read them.
 */
package com.obnevio.ocr.recognize

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.evernote.android.multishotcamera.R
import com.evernote.util.ActionBarUtils
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.ocr.base.BaseFragmentActivity

/**
 * 识别结果返回列表
 */
class OcrRecgListActivity : BaseFragmentActivity() {

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(
            this,
            ContextCompat.getColor(
                this,
                R.color.common_bg_a2
            ),
            true
        )
    }

    override fun createMainFragment(): BaseFragment {
        return OcrRecgListFragment()
    }

    companion object {
        /**
         * Stores the images under EXTRA_OCR_IMGS and the entry flag under is_main_ocr_enter as
         * intent extras, then starts the activity from the given context. No batch flag is added.
         */
        fun launch(context: Context, ocrImages: ArrayList<OcrImage>, isMainOcrEnter: Boolean) {
            val intent = Intent(context, OcrRecgListActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList("EXTRA_OCR_IMGS", ocrImages)
            bundle.putBoolean("is_main_ocr_enter", isMainOcrEnter)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
