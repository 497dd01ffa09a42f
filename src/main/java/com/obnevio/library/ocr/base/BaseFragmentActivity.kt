/*
 * Hosts one fragment in a fixed portrait layout and lets subclasses choose which fragment through
 * createFragment. On first creation the fragment is built, given the launching intent's extras as
 * arguments and added under a fixed tag. After a recreation, the instance the fragment manager
 * restored is looked up by that tag instead. Back presses go to the fragment first.
 */
package com.obnevio.library.ocr.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.ocr.recognize.OnBackPressListener
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.scannable.R

/**
 *  <pre>
 *     desc  : 通过不同的fragment 实现复用效果
 *  </pre>
 *  子类只需传不同的fragment即可
 */
abstract class BaseFragmentActivity : AppCompatActivity() {

    private val fragmentTag = "BASE_MAIN_FRAGMENT"
    private var fragment: BaseFragment? = null

    /**
     * A fragment in the container that implements OnBackPressListener handles back first; only
     * when it returns false does the activity handle back as usual.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment is OnBackPressListener) {
            if (!fragment.onBackPressed()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.ocr_activity_base)

        // This runs only on first creation: after a recreation the fragment manager restores the
        // fragment itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            this.fragment = createFragment()
            this.fragment?.let {
                if (intent != null) {
                    it.arguments = intent.extras
                }
                val fragmentManager = supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                transaction.add(R.id.fragment_container, it, fragmentTag)
                // Does not throw if the activity state has already been saved.
                transaction.commitAllowingStateLoss()
            }
        } else {
            this.fragment = supportFragmentManager.findFragmentByTag(fragmentTag) as BaseFragment?
        }
    }

    /**
     * 具体创建什么样的fragment
     * @return BaseFragment
     */
    abstract fun createFragment(): BaseFragment?
}
