/*
 * Supplies OcrRecgDetailFragment as the main fragment that BaseFragmentActivity requests through
 * createMainFragment.
 */
package com.obnevio.ocr.recognize

import com.obnevio.ocr.base.BaseFragment
import com.obnevio.ocr.base.BaseFragmentActivity

class OcrRecgDetailActivity : BaseFragmentActivity() {

    override fun createMainFragment(): BaseFragment {
        return OcrRecgDetailFragment()
    }

    companion object
}
