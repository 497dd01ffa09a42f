/*
 * Opens a screen built around an OcrRecgListFragment and passes it the given OCR images as a
 * parcelable list in the intent extras.
 */
package com.obnevio.library.ocr.recognize

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.library.ocr.base.BaseFragmentActivity
import com.obnevio.library.ocr.bean.OcrImage

class OcrRecgListActivity : BaseFragmentActivity() {

    override fun createFragment(): BaseFragment = OcrRecgListFragment()

    companion object {
        @JvmStatic
        fun start(context: Context, ocrImages: ArrayList<OcrImage>) {
            val intent = Intent(context, OcrRecgListActivity::class.java)
            val data = Bundle()
            // Whatever reads the images back out of the extras must use this same key string.
            data.putParcelableArrayList(
                "EXTRA_OCR_IMGS", ocrImages
            )
            intent.putExtras(data)
            context.startActivity(intent)
        }
    }

}
