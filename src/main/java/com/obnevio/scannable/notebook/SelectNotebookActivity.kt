/*
 * Hosts the notebook picker screen by giving the base activity a SelectNotebookFragment as its
 * main fragment.
 */
package com.obnevio.scannable.notebook

import com.obnevio.ocr.base.BaseFragment
import com.obnevio.ocr.base.BaseFragmentActivity

class SelectNotebookActivity : BaseFragmentActivity() {
    override fun createMainFragment(): BaseFragment {
        return SelectNotebookFragment()
    }
}
