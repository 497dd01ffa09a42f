/*
 * Opens the OCR preview screen with either the batch or the single-image fragment and colours the
 * system bars. start packs a batch flag and an image list into the intent. The base class passes
 * these extras on as the fragment's arguments, and createFragment reads the flag to pick the
 * fragment.
 */
package com.obnevio.library.ocr.pre

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.library.ocr.base.BaseFragmentActivity
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.scannable.R

class PreOcrActivity : BaseFragmentActivity() {
    private var isBatch = false

    companion object {
        /**
         * The keys written here are the ones createFragment and the batch fragment read back.
         */
        fun start(activity: Activity, isBatch: Boolean, images: ArrayList<OcrImage>) {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putBoolean("extra_is_batch", isBatch)
            bundle.putParcelableArrayList("extra_image_paths", images)
            intent.setClass(activity, PreOcrActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

    /**
     * The base onCreate calls this only when there is no saved state, so after a recreation
     * isBatch keeps its default false.
     */
    override fun createFragment(): BaseFragment? {
        intent.extras?.let {
            isBatch = it.getBoolean("extra_is_batch", false)
        }
        return if (isBatch) PreRecgBatchFragment() else PreRecgSingleFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ocr_activity_base)

        val mThemeBackGroundColor = resources.getColor(R.color.white)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.navigationBarColor = Color.BLACK
            // The light-status-bar flag, which switches to dark icons on a light bar, exists only
            // from API 23, so older versions get a gray bar instead of white.
            if (Build.VERSION.SDK_INT >= 23) {
                window.statusBarColor = mThemeBackGroundColor
                if (mThemeBackGroundColor == Color.WHITE || mThemeBackGroundColor == resources
                        .getColor(R.color.redesign_color_bg)
                ) {
                    val decorView = window.decorView
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            } else {
                window.statusBarColor = resources.getColor(R.color.redesign_color_gray)
            }
    }
}
