package com.obnevio.base

import com.evernote.ui.EvernoteFragment
import org.jetbrains.anko.AnkoLogger

open class BaseFragment : EvernoteFragment(), AnkoLogger {

  companion object {
    private val fragmentName = BaseFragment::class.java.name
  }

  /**
   * Subclasses report this base class name unless they override it.
   */
  override fun getFragmentName(): String {
    return fragmentName
  }

  override fun getDialogId(): Int {
    return 0
  }
}
