/*
 * Shows an introductory screen with an animated GIF preview above a four-page pager, a circle
 * indicator, and next and skip controls. Two runnables are queued on a main-thread handler. The
 * first runs 2500 ms after creation and gets the GIF and splash drawables. The second runs at 4500
 * ms and gets only the splash drawable. The companion method opens MagicCameraActivity and closes
 * this screen.
 */
package com.obnevio.scannable

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.view.CirclePageIndicator
import com.evernote.ui.BetterFragmentActivity
import com.evernote.widget.BaseViewPager
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class MagicIndicatorActivity : BetterFragmentActivity() {
    /**
     * Bound to the main looper, so both delayed runnables run on the UI thread after onCreate
     * returns.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun isPinLockable() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_indicator)

        val gifDrawable = GifDrawable(assets, "amsc_entrance_butterfly.gif")
        findViewById<GifImageView>(R.id.amsc_preview_img)?.apply {
            setImageDrawable(gifDrawable)
        }

        val splashDrawable = getDrawable(R.drawable.amsc_splash_butterfly)
        handler.postDelayed(SplashRunnable(this, gifDrawable, splashDrawable), 2500)
        handler.postDelayed(EndSplashRunnable(this, splashDrawable), 4500)

        findViewById<BaseViewPager>(R.id.indicator_viewpager)?.adapter =
                MagicIndicatorPagerAdapter(this, supportFragmentManager)
        // The adapter has four pages, so a limit of 4 keeps every page's fragment alive while the
        // user swipes.
        findViewById<BaseViewPager>(R.id.indicator_viewpager)?.offscreenPageLimit = 4
        findViewById<CirclePageIndicator>(R.id.indicator_circle)?.setViewPager(findViewById(R.id.indicator_viewpager))
        findViewById<CirclePageIndicator>(R.id.indicator_circle)?.setCurrentItem(0)
        findViewById<CirclePageIndicator>(R.id.indicator_circle)?.setSnap(true)
        findViewById<ImageView>(R.id.indicator_next)?.setOnClickListener(FolderItemListener(0, this))
        findViewById<TextView>(R.id.indicator_skip)?.setOnClickListener(FolderItemListener(1, this))
    }

    companion object {

        @JvmStatic
        fun openMagicCamera(activity: MagicIndicatorActivity) {
            val intent = Intent().apply {
                setClass(activity, MagicCameraActivity::class.java)
            }
            activity.startActivity(intent)
            // Finishing right after the start takes this screen off the back stack, so pressing
            // back in the camera does not return here.
            activity.finish()
        }
    }
}
