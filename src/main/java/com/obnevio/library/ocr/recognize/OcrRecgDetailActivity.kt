/*
 * Hosts OcrRecgDetailFragment. start() packs the recognized image and the batch flag into the
 * intent extras under EXTRA_OCR_ONE_IMG and EXTRA_OCR_IS_BATCH, the keys OcrRecgDetailFragment
 * reads from its arguments in onCreate.
 */
package com.obnevio.library.ocr.recognize

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.logging.LogForest
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.library.ocr.base.BaseFragmentActivity
import com.obnevio.library.ocr.bean.OcrImage

/**
 * 单张图片识别结果
 */
class OcrRecgDetailActivity : BaseFragmentActivity() {

    override fun createFragment(): BaseFragment {
        return OcrRecgDetailFragment()
    }

    companion object {
        fun start(context: Context, ocrImage: OcrImage, isBatch: Boolean) {
            val intent = Intent(context, OcrRecgDetailActivity::class.java)
            //切记不要把intent和bundle的顺序搞错了
            val bundle = Bundle()
            bundle.putBoolean("EXTRA_OCR_IS_BATCH", isBatch)
            bundle.putParcelable("EXTRA_OCR_ONE_IMG", ocrImage)
            intent.putExtras(bundle)
            // The recognized text is logged only when LogForest reports that level as loggable.
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "OcrRecgDetailActivity start text=" + ocrImage.text)
            }
            context.startActivity(intent)
        }
    }
}
