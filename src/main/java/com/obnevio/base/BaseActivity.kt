/*
 * Abstract activity that shows one EvernoteFragment at a time in R.id.container and passes sync
 * broadcasts on to it and to the main fragment. switchFragment hides the previous fragment, then
 * adds or shows the new one and records it, so handleSyncEvent and getFocusedEvernoteFragment both
 * use that record.
 */
package com.obnevio.base

import android.content.Context
import android.content.Intent
import com.evernote.android.multishotcamera.R
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.landing.LandingAuthHelper
import com.evernote.util.ActionBarUtils

/**
 * 通用 Activity.
 *
 * @property currentFragment 当前显示的 Fragment
 */
abstract class BaseActivity : EvernoteFragmentActivity() {

  private var currentFragment: EvernoteFragment? = null

  override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
    // A sync-error broadcast can close this activity only while mVisibleState is at least 2.
    if (mVisibleState >= 2) {
      if ("com.obnevio.scannable.action.SYNC_ERROR" == intent?.action
        && LandingAuthHelper.launchAuthIfAccountMatches(this, intent)
      ) {
        // The activity finishes only when launchAuthIfAccountMatches returned true for this
        // intent.
        finish()
      }
    }

    currentFragment?.handleSyncEvent(context, intent)
    mMainFragment?.handleSyncEvent(context, intent)

    // Returns false even after the fragments have handled the event.
    return false
  }

  fun getCurrentFragment() = currentFragment

  override fun getFocusedEvernoteFragment() = currentFragment

  /**
   * 设置状态栏颜色.
   */
  fun applyStatusBarColor() {
    ActionBarUtils.setStatusBarColor(this, resources.getColor(R.color.immersion_status_all_page_color))
  }

  /**
   * 切换 Fragment.
   *
   * @param fragment 新 Fragment
   */
  fun switchFragment(fragment: EvernoteFragment?) {
    // A null fragment is ignored, and the current fragment stays as it was.
    if (fragment == null) {
      return
    }

    val transaction = supportFragmentManager.beginTransaction()
    if (!fragment.isAdded) {
      currentFragment?.also { transaction.hide(it) }
      transaction.add(R.id.container, fragment)
    } else {
      currentFragment?.also { transaction.hide(it) }
      transaction.show(fragment)
    }
    // The record is set before the commit, which may still run after the state is saved.
    currentFragment = fragment
    transaction.commitAllowingStateLoss()
  }

  fun setStatusBarGrayBg() {
    ActionBarUtils.setStatusBarColor(this, resources.getColor(R.color.redesign_color_bg))
  }

  /**
   * 判断是否可以 PIN 锁.
   */
  override fun isPinLockable() = true
}
