/*
 * Hosts the batch pre-OCR selection screen. Launcher.start packs a batch flag, the image list and
 * an entry-point flag into the intent extras and opens this activity. createMainFragment reads
 * only the batch flag and always returns a PreRecgBatchFragment. onCreate sets the layout and
 * paints the status bar white.
 */
package com.obnevio.ocr.pre

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.evernote.android.multishotcamera.R
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.ocr.base.BaseFragmentActivity
import app.update.StatusBarStyler

class PreOcrActivity : BaseFragmentActivity() {

    private var isBatch = false

    companion object Launcher {
        fun start(context: Activity, isBatch: Boolean, imagePaths: ArrayList<OcrImage>, isMainOcrEnter: Boolean) {
            val bundle = Bundle()
            val intent = Intent()
            // These three keys must match the ones read back in createMainFragment and in
            // PreRecgBatchFragment.initData, or the reads fall back to false and an empty list.
            bundle.putBoolean("extra_is_batch", isBatch)
            bundle.putParcelableArrayList("extra_image_paths", imagePaths)
            bundle.putBoolean("is_main_ocr_enter", isMainOcrEnter)
            intent.setClass(context, PreOcrActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun createMainFragment(): BaseFragment {
        val extra = intent.extras
        if (extra != null) {
            isBatch = extra.getBoolean("extra_is_batch", false)
        }
        return PreRecgBatchFragment()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        StatusBarStyler.applyStatusBarColor(this, resources.getColor(R.color.white))
    }
}
