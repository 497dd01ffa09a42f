/*
 * Portrait-only, PIN-lockable activity base that hosts one main fragment in fragment_container and
 * lets it handle back presses first. Subclasses supply the fragment through createMainFragment.
 * onCreate adds it once under a fixed tag and finds it again by that tag after recreation.
 */
package com.obnevio.ocr.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.evernote.android.multishotcamera.R
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.ocr.recognize.OnBackPressListener

abstract class BaseFragmentActivity : BetterFragmentActivity() {
    private var currentFragment: BaseFragment? = null
    private val mainFragmentTag = "BASE_MAIN_FRAGMENT"

    override fun onBackPressed() {
        val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (f is OnBackPressListener) {
            // true means the fragment consumed the press, so the activity stays open.
            if (f.onBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(getLayoutId())
        if (savedInstanceState == null) {
            this.currentFragment = this.createMainFragment()
            if (this.currentFragment != null) {
                if (intent != null) {
                    // The launch extras become the fragment's arguments before the add, while it
                    // is still unattached.
                    this.currentFragment!!.setArguments(intent.extras)
                }
                val ft = this.supportFragmentManager.beginTransaction()
                ft.add(R.id.fragment_container, this.getCurrentFragment()!!, mainFragmentTag)
                ft.commitAllowingStateLoss()
            }
        } else {
            this.currentFragment =
                this.supportFragmentManager.findFragmentByTag(mainFragmentTag) as BaseFragment?
        }
    }

    abstract fun createMainFragment(): BaseFragment?

    protected fun getCurrentFragment(): BaseFragment? {
        return this.currentFragment
    }

    fun getMainFragmentTag(): String {
        return this.mainFragmentTag
    }

    /**
     * This is not open, so every subclass uses this layout, and it must contain
     * fragment_container.
     */
    fun getLayoutId(): Int {
        return R.layout.ocr_activity_base
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
