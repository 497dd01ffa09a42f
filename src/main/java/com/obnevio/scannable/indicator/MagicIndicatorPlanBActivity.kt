/*
 * Onboarding activity that first plays a splash sequence and then reveals a three-page intro
 * pager. At 2500 ms the butterfly GIF gives way to a yellow screen with the app icon, which fades
 * in over 2000 ms. At 4500 ms the splash is hidden and the intro is shown. Pages call
 * goToNextPage; moving past the last page, or skipping, calls openCamera, which starts
 * MagicCameraActivity and finishes this activity. Both delayed steps run on one main-thread
 * handler, and onDestroy clears its pending callbacks.
 */
package com.obnevio.scannable.indicator

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import app.logging.LogForest
import com.evernote.android.multishotcamera.R as MultishotR
import com.evernote.android.multishotcamera.adapter.EvernoteFragmentPagerAdapter
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.evernote.widget.BaseViewPager
import com.obnevio.scannable.R

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class MagicIndicatorPlanBActivity: EvernoteFragmentActivity() {
    /**
     * The delayed splash steps are posted through this one handler so that onDestroy can cancel
     * them together.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    override fun setStatusBarColor() {
        ActionBarUtils.makeStatusBarTransparent(this)
    }

    override fun isNeedCheckLogin(): Boolean = false

    override fun isPinLockable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.magic_indicator_plan_b_activity)
        startSplashAnimation()
        initView()
    }

    /**
     * Finishing here means pressing back from the camera does not return to onboarding.
     */
    fun openCamera(){
        val intent = Intent()
        intent.setClass(this,MagicCameraActivity::class.java)
        startActivity(intent)
        this.finish()
    }

    fun goToNextPage() {
        // If the pager is not in the layout, the call does nothing.
        val vpager = findViewById<BaseViewPager>(R.id.indicator_viewpager) ?: return
        val currentItem = vpager.currentItem
        val newIndex = currentItem + 1
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - newIndex = $newIndex")
        }
        // The bound 3 matches getCount. For example, on index 2 the new index is 3, which is not
        // less than 3, so the camera opens.
        if (newIndex< 3)
            vpager.setCurrentItem(newIndex,true)
        else openCamera()

    }

    private fun initView(){
        val vPager = findViewById<BaseViewPager>(R.id.indicator_viewpager)
        vPager?.adapter = object : EvernoteFragmentPagerAdapter(supportFragmentManager) {

            override fun getCount() = 3

            // Positions 0 and 1 use the factory methods; any other position, which is 2 given a
            // count of 3, creates the third page directly.
            override fun getItem(position: Int) : Fragment {
                return when(position){
                    0 -> IndicatorFirstFragment.newInstance()
                    1 -> IndicatorSecondFragment.newInstance()
                    else -> IndicatorThreeFragment()
                }
            }
        }
        // With a limit of 3, all three pages stay alive, so pages are not rebuilt while swiping.
        vPager?.offscreenPageLimit = 3
    }

    private fun startSplashAnimation() {
        // The GIF is decoded from the app assets and is recycled in the first delayed step once it
        // is no longer displayed.
        val gifButterfly = GifDrawable(assets,"amsc_entrance_butterfly.gif")
        findViewById<GifImageView>(R.id.amsc_preview_img)?.setImageDrawable(gifButterfly)

        // The icon is loaded now, shown in the first delayed step, and released in the second.
        var app_icon: Drawable? = AppCompatResources.getDrawable(this, MultishotR.mipmap.ic_splash_butterfly)


        // First phase at 2500 ms: the GIF is dropped, the splash screen is restyled, and it fades
        // in from transparent.
        mainHandler.postDelayed(
            {
                //end the splash screen animation
                findViewById<GifImageView>(R.id.amsc_preview_img)?.setImageDrawable(null)
                gifButterfly.recycle()

                // Text uses wider letter spacing (0.6) for a Chinese locale and no extra spacing
                // otherwise.
                if (resources.configuration.locale.language=="zh")
                    findViewById<TextView>(R.id.tv_indicator_pocket)?.letterSpacing = 0.6f
                else findViewById<TextView>(R.id.tv_indicator_pocket)?.letterSpacing = 0f


                // Alpha is reset to 0 so the 2000 ms fade to 1 ends at about 4500 ms, the moment
                // the second step hides the splash.
                findViewById<RelativeLayout>(R.id.amsc_splash_screen)?.alpha = 0f
                findViewById<RelativeLayout>(R.id.amsc_splash_screen)?.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.indicator_egg_yellow))
                findViewById<GifImageView>(R.id.amsc_preview_img)?.setImageDrawable(app_icon)
                findViewById<LinearLayout>(R.id.amsc_preview_ll)?.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.amsc_splash_screen).animate().alpha(1f).setDuration(2000).start()
            },
            2500
        )

        // Second phase at 4500 ms: the splash is removed from layout and the intro frame holding
        // the pager becomes visible.
        mainHandler.postDelayed(
            {
                findViewById<GifImageView>(R.id.amsc_preview_img)
                    ?.setImageDrawable(null)
                findViewById<RelativeLayout>(R.id.amsc_splash_screen)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.amsc_brief_intro)?.visibility = View.VISIBLE
                app_icon = null
            },
            4500
        )


    }

    override fun onDestroy() {
        // Pending splash callbacks are dropped so they cannot touch views or the recycled GIF
        // after destruction.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object


}
