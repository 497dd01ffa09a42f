/*
 * Runs the splash screen: it shows a launch image, tries to show a full-screen ad, and then moves
 * on to the intro, the privacy prompt or MagicCameraActivity. onCreate lays out the views and
 * starts AdManager and AdLoader, or skips ads for premium accounts. The ad callbacks (downloadAd,
 * showCachedAd, onNoAdToShow, onAdFailed) draw the ad and start a countdown, or they end in
 * unlockMainActivity. That method sets adsFlowDone and notifies anything waiting on the shared
 * adLock. resumeLaunchFlow runs at most once per instance: it either routes at once or hands the
 * wait to AdsFlowWaiter. Each onStart runs the blocking launch tasks (allocation, partner checks,
 * provider update), or first shows dialog 5401.
 */
package com.evernote.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evernote.Evernote
import com.evernote.PrefKeys
import com.evernote.android.experiment.firebase.FirebaseExperimentManager
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.tests.RegAllocationTimeoutExperiment
import com.evernote.client.tracker.Tracker
import config.ConfigManager
import app.component.ComponentFinder
import logging2.TagLogger
import com.evernote.client.gtm.FeatureFlags
import com.evernote.util.rx.ObservableCache
import com.evernote.util.rx.RxTransformers
import deeplink.DeepLinkHandler
import app.comm.CommEngineManager
import com.evernote.engine.gnome.GnomeEngine
import com.evernote.engine.oem.JalriDexController
import com.evernote.messages.EvernoteEmployeeDialogActivity
import com.evernote.ui.ads.AdDownloader
import com.evernote.ui.ads.AdLoader
import com.evernote.ui.ads.AdType
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.splash.AdManager
import com.evernote.ui.splash.AdsCallback
import com.evernote.ui.splash.ImageFitter
import com.evernote.util.UsageSessionTracker
import com.evernote.util.ServiceLocator
import com.evernote.util.ChinaNetworkUtils
import com.evernote.util.StringUtils
import com.evernote.util.ScreenUtil
import com.evernote.util.ThreadUtils
import com.evernote.util.SystemUtils
import com.evernote.util.WidgetTracker
import app.net.http.AppSyncController
import com.obnevio.privacy.PrivacyAgreementListener
import com.obnevio.privacy.PrivacyPolicy
import com.obnevio.scannable.MagicIndicatorActivity
import com.obnevio.scannable.R
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class HomeActivity : BetterActivity(), AdsCallback, View.OnClickListener, AdLoader.AdLoadListener {

    /**
     * Set only when MagicCameraActivity is started for a result in multi-window mode. It is saved
     * as CREATED_IN_MULTIWINDOW_SI, and a restored true value makes resumeLaunchFlow finish
     * instead of routing a second time.
     */
    protected var createdInMultiWindow = false


    /**
     * Injected by HomeActivityComponent at the top of onCreate, before super.onCreate, so both
     * fields are set before any lifecycle callback uses them.
     */
    internal lateinit var userFeatures: FeatureFlags
    internal lateinit var experimentManager: FirebaseExperimentManager

    /**
     * Holds both the launch image and the ad, and is also the handler used for every post and
     * postDelayed timer in this class.
     */
    internal lateinit var resImage: ImageView
    private lateinit var logoView: ImageView
    internal lateinit var skipButton: TextView
    internal lateinit var notInterestButton: TextView
    internal lateinit var adsViewGroup: Group
    private lateinit var privacyMask: View
    /**
     * Becomes true once an ad is drawn, so a later showLaunchImage call keeps the ad instead of
     * loading the launch image over it.
     */
    internal var adShown = false
    private lateinit var adManager: AdManager
    private lateinit var adLoader: AdLoader
    /**
     * Assigned only by startAdTimer, so it exists only after an ad has been shown; the skip
     * handler checks isInitialized for this reason.
     */
    private lateinit var adTimer: CountDownTimer
    /**
     * The file and type of the ad on screen are kept so onConfigurationChanged can reload and
     * refit the ad after a rotation.
     */
    internal var cachedAdFile: File? = null
    internal var cachedAdType: Int = 0
    /**
     * Non-null once the logo animation has started, which stops showLaunchImage from starting it
     * again. It is cancelled when an ad takes over and in onDestroy.
     */
    private var fadeAnimator: AnimatorSet? = null
    /**
     * Passed to MagicCameraActivity as the "ads_clicked_link" extra.
     */
    internal var adLink: String? = null
    /**
     * Set by the download callback before it checks adFailed, so the timeout in downloadAd sees
     * the download as done even when its result is dropped.
     */
    internal var downloadDone = false
    /**
     * Set by onAdFailed. A download that completes after this is not displayed.
     */
    internal var adFailed = false

    /**
     * True while the privacy dialog is open, so routeToNextScreen and the mask click do not stack
     * a second dialog.
     */
    private var privacyPending = false
    /**
     * Set in onMultiWindowModeChanged. While true, showLaunchImage skips the logo animation.
     */
    private var multiWindowActive = false

    /**
     * While set, unlocking is deferred until the activity resumes.
     */
    internal var launchPending = false

    /**
     * getAndSet(true) returns the old value, so only the first resumeLaunchFlow call gets past the
     * check.
     */
    private val launchStarted = AtomicBoolean(false)
    /**
     * Set by every unlockMainActivity call. resumeLaunchFlow then routes directly instead of
     * waiting.
     */
    private var adsFlowDone = false

    /**
     * Opens MagicCameraActivity and passes the ad link along. In multi-window mode on API 24+ it
     * starts the activity for result with request code 2000 and stays alive; onActivityResult
     * finishes it later. In every other case it finishes right away.
     */
    private fun jumpToMainActivity() {
        LOG.info("splash_time : 开始跳转主页 ${System.currentTimeMillis()}", null)
        val intent = Intent("com.obnevio.scannable.action.DUMMY_ACTION")
        intent.putExtra("ads_clicked_link", adLink)
        intent.setClass(this@HomeActivity, MagicCameraActivity::class.java)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode) {
            createdInMultiWindow = true
            startActivityForResult(intent, 2000)
        } else {
            startActivity(intent)
            finish()
        }
    }

    /** Routes to the intro on first launch, otherwise to the privacy prompt or the main screen.  */
    internal fun routeToNextScreen() {
        // FIRST_LAUNCH defaults to true and is cleared before the intro opens, so only the very
        // first call goes to MagicIndicatorActivity.
        if (MagicPref.getBoolean(this@HomeActivity, "FIRST_LAUNCH", true)) {
            MagicPref.setBoolean(this@HomeActivity, "FIRST_LAUNCH", false)
            val guideIntent = Intent()
            guideIntent.setClass(
                this@HomeActivity,
                MagicIndicatorActivity::class.java
            )
            startActivity(guideIntent)
            finish()
        } else if (PrivacyPolicy.needsDialog()) {
            // While the dialog is already open nothing happens here. The user goes on through the
            // dialog's own callbacks.
            if (!privacyPending) {
                showPrivacyDialog()
            }
        } else {
            jumpToMainActivity()
        }
    }

    /**
     * Marks the ad flow as finished and wakes any thread blocked on adLock. Ad failure, the no-ad
     * path, the skip and not-interested buttons, the premium delay and onResume all call it.
     * Repeated calls only notify again.
     */
    internal fun unlockMainActivity() {
        LOG.info("ads_flow start to notifyMainActivityLock", null)
        adsFlowDone = true
        // adsFlowDone is already set at this point. onResume clears launchPending and calls this
        // method again, so the notify is only delayed until resume.
        if (launchPending) {
            LOG.info("ads_flow notifyMainActivityLock return", null)
            return
        }
        // notifyAll must be called while holding adLock's monitor, or it throws
        // IllegalMonitorStateException.
        synchronized(adLock) {
            LOG.info("ads_flow notifyMainActivityLock notify", null)
            adLock.notifyAll()
        }
    }

    /**
     * Shows the policy dialog once per pending state. Agreeing continues to MagicCameraActivity.
     * Refusing shows the mask, whose click listener opens the dialog again, so the user cannot get
     * past without agreeing.
     */
    private fun showPrivacyDialog() {
        if (PrivacyPolicy.needsDialog()) {
            if (privacyPending) {
                return
            }
            // The mask stays hidden while the dialog is up and becomes visible only after a
            // refusal.
            privacyMask.visibility = View.GONE
            privacyMask.setOnClickListener { showPrivacyDialog() }
            privacyPending = true
            PrivacyPolicy.showDialog(this, object : PrivacyAgreementListener {
                override fun agree() {
                    jumpToMainActivity()
                    privacyPending = false
                }

                override fun refuse() {
                    privacyMask.visibility = View.VISIBLE
                    privacyPending = false
                }
            })
        }
    }


    /**
     * Can be reached twice, from a download failure and from the download timeout. Each call hides
     * the ad group on the UI thread and schedules an unlock after no_ad_display_waiting_time,
     * which defaults to 500 ms.
     */
    override fun onAdFailed() {
        LOG.info("ads_flow adFailed", null)
        adFailed = true
        resImage.post { adsViewGroup.visibility = View.GONE }
        resImage.postDelayed({ unlockMainActivity() }, ConfigManager.getInstance().getValue("no_ad_display_waiting_time", 500L))
    }

    /**
     * A null or zero-sized bitmap just hides resImage, and nothing is animated or tracked.
     */
    override fun showLaunchImage(bitmap: Bitmap?) {
        if (bitmap == null || bitmap.width == 0 || bitmap.height == 0) {
            resImage.visibility = View.GONE
            return
        }
        // The animation runs only on the first call, when multiWindowActive is false, and, on API
        // 24+, when not in multi-window mode. Below API 24 the last term is always true.
        val showLogoAnim = !multiWindowActive && fadeAnimator == null && if (SystemUtils.isApiLevel24Plus()) !isInMultiWindowMode else true
        if (showLogoAnim) {
            logoView.alpha = 0f
            val alpha = ObjectAnimator.ofFloat(logoView, View.ALPHA, 0.0f, 1.0f)
            val scalex = ObjectAnimator.ofFloat(logoView, View.SCALE_X, 0.8f, 1.0f)
            val scaley = ObjectAnimator.ofFloat(logoView, View.SCALE_Y, 0.8f, 1.0f)
            // The logo fades in and scales from 0.8 to 1.0 over 300 ms. When that ends, resImage
            // fades in over another 300 ms, about 600 ms in total. Cancelling the set also cancels
            // the resImage fade.
            fadeAnimator = AnimatorSet()
            val resimageAlpha = ObjectAnimator.ofFloat(resImage, View.ALPHA, 0.0f, 1.0f)
            fadeAnimator!!.duration = 300
            fadeAnimator!!.playTogether(alpha, scalex, scaley)
            fadeAnimator!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    resimageAlpha.cancel()
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    resimageAlpha.duration = 300
                    resimageAlpha.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            resImage.visibility = View.VISIBLE
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            LOG.info("splash_time : 动画播放完成 ${System.currentTimeMillis()}", null)
                        }
                    })
                    resimageAlpha.start()
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    logoView.visibility = View.VISIBLE
                }
            })
            fadeAnimator!!.start()
            LOG.info("splash_time : 闪屏动画开始 ${System.currentTimeMillis()}", null)
        }

        LOG.info("ads_flow 设置原开屏资源", null)
        // If an ad is already on screen, the animation is cut short and the logo is forced fully
        // opaque so the ad is not covered by a half-faded state.
        if (adShown) {
            adsViewGroup.visibility = View.VISIBLE
            fadeAnimator?.cancel()
            logoView.alpha = 1f
            LOG.info("ads_flow 展示广告的时候，取消动画效果", null)
        } else {
            Glide.with(resImage)
                .load(ImageFitter.fit(resImage, bitmap))
                .into(resImage)
            adsViewGroup.visibility = View.GONE
        }
        Tracker.trackEvent("launch_screen", "show_launch_screen", "", null)
    }

    /**
     * Downloads the ad resource and, on success, shows it on the UI thread, marks adShown, binds
     * the click link and starts the display countdown. A timer runs in parallel: if no download
     * has finished after ads_download_timeout (default 3000 ms), the ad is treated as failed. A
     * download that finishes after that failure is ignored.
     */
    override fun downloadAd(ad_type: Int, resource_url: String?, click_link: String?, show_not_interest: Boolean, callback: AdLoader.FolderItemListener) {
        AdDownloader.getInstance().download(resource_url, object : AdDownloader.DownloadListener {
            override fun onFailed() {
                onAdFailed()
            }

            override fun onDownloaded(file: File) {
                downloadDone = true
                if (adFailed) {
                    return
                }
                // View changes are posted through runOnUiThread, so they run on the main thread
                // whatever thread delivers the download result.
                runOnUiThread {
                    LOG.info("ads_flow 下载广告资源成功", null)
                    cachedAdFile = file
                    cachedAdType = ad_type
                    bindAdClick(this@HomeActivity, click_link)
                    adShown = true
                    adsViewGroup.visibility = View.VISIBLE
                    Tracker.trackEvent("YX_Ads", "show_Ads", "", null)
                    notInterestButton.visibility = if (show_not_interest) View.VISIBLE else View.GONE
                    // Static images are decoded and fitted to the view. GIFs get a scale type that
                    // depends on orientation and are set to play once; returning false from the
                    // listener lets Glide still put the drawable into resImage.
                    if (AdType.isImage(ad_type)) {
                        val bitmap = BitmapFactory.decodeFile(file.path)
                        Glide.with(resImage)
                            .load(ImageFitter.fit(resImage, bitmap))
                            .into(resImage)
                    } else {
                        if (Evernote.getAppContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            resImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        } else {
                            resImage.scaleType = ImageView.ScaleType.FIT_START
                        }
                        val requestBuilder = Glide.with(resImage).asGif()
                        requestBuilder.load(file)
                        requestBuilder.listener(object : RequestListener<GifDrawable> {
                            override fun onLoadFailed(p0: GlideException?, p1: Any?, p2: Target<GifDrawable>?, p3: Boolean): Boolean {
                                return false
                            }

                            override fun onResourceReady(p0: GifDrawable?, p1: Any?, p2: Target<GifDrawable>?, p3: DataSource?, p4: Boolean): Boolean {
                                val drawable = p0 as GifDrawable
                                drawable.setLoopCount(1)
                                return false
                            }
                        })
                        requestBuilder.into(resImage)
                    }
                    // AdLoader is told the ad is visible before the countdown that ends the ad
                    // display begins.
                    callback.onAdShown()
                    startAdTimer(this@HomeActivity)
                }
            }
        })
        resImage.postDelayed({
            if (!downloadDone) {
                LOG.info("ads_flow 下载超时，终止展示广告", null)
                onAdFailed()
            }

        }, ConfigManager.getInstance().getValue("ads_download_timeout", 3000L))
    }

    /**
     * Same display path as a finished download, but with no timeout, no adFailed check and no
     * onAdShown callback.
     */
    override fun showCachedAd(ad_type: Int, local_path: File, click_link: String?, show_not_interest: Boolean) {
        runOnUiThread {
            LOG.info("ads_flow displayCachedAd", null)
            cachedAdFile = local_path
            cachedAdType = ad_type
            bindAdClick(this, click_link)
            adShown = true
            adsViewGroup.visibility = View.VISIBLE
            Tracker.trackEvent("YX_Ads", "show_Ads", "", null)
            notInterestButton.visibility = if (show_not_interest) View.VISIBLE else View.GONE
            if (AdType.isImage(ad_type)) {
                val bitmap = BitmapFactory.decodeFile(local_path.path)
                Glide.with(resImage)
                    .load(ImageFitter.fit(resImage, bitmap))
                    .into(resImage)
            } else {
                if (Evernote.getAppContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    resImage.scaleType = ImageView.ScaleType.CENTER_CROP
                } else {
                    resImage.scaleType = ImageView.ScaleType.FIT_START
                }
                LOG.info("ads_flow displayCachedAd 开始加载有缓存的gif", null)
                val requestBuilder = Glide.with(resImage).asGif()
                requestBuilder.load(local_path)
                requestBuilder.listener(object : RequestListener<GifDrawable> {
                    override fun onLoadFailed(p0: GlideException?, p1: Any?, p2: Target<GifDrawable>?, p3: Boolean): Boolean {
                        LOG.info("ads_flow displayCachedAd 加载gif失败 ${p0?.message}", null)
                        return false
                    }

                    override fun onResourceReady(p0: GifDrawable?, p1: Any?, p2: Target<GifDrawable>?, p3: DataSource?, p4: Boolean): Boolean {
                        val drawable = p0 as GifDrawable
                        LOG.info("ads_flow displayCachedAd 加载gif成功", null)
                        drawable.setLoopCount(1)
                        return false
                    }
                })
                requestBuilder.into(resImage)
            }
            startAdTimer(this)
        }
    }

    /**
     * Hides the ad area and, after no_ad_display_waiting_time (default 500 ms), unlocks the
     * launch. The delayed post is scheduled from the UI thread.
     */
    override fun onNoAdToShow() {
        LOG.info("ads_flow noAdToShow", null)
        resImage.post {
            adsViewGroup.visibility = View.GONE
        }

        LOG.info("ads_flow noAdToShow 等待时长 ${ConfigManager.getInstance().getValue("no_ad_display_waiting_time", 500L)}", null)
        runOnUiThread {
            resImage.postDelayed({
                LOG.info("ads_flow noAdToShow post delay ", null)
                unlockMainActivity()
            }, ConfigManager.getInstance().getValue("no_ad_display_waiting_time", 500L))
        }

    }

    /**
     * Decides once whether to leave the splash screen. It throws off the UI thread only when
     * fail-fast is enabled.
     */
    protected fun resumeLaunchFlow(savedInstanceState: Bundle?) {
        if (!NetworkUtils.isMainThread() && ServiceLocator.features().isFailFast()) {
            throw RuntimeException("resumeMainLaunchFlow must be called on UI thread")
        }

        if (launchStarted.getAndSet(true)) {
            LOG.debug("resumeMainLaunchFlow - already called so ignoring call", null)
            return
        }

        LOG.debug("resumeMainLaunchFlow - running", null)
        // A forced no-redirect extra, or a restored instance that had already opened the main
        // screen in multi-window mode, ends the splash screen without routing.
        if (!intent.getBooleanExtra("EXTRA_FORCE_NO_REDIRECT_TO_MAIN", false) &&
            !(savedInstanceState != null && savedInstanceState.getBoolean("CREATED_IN_MULTIWINDOW_SI"))
        ) {
            // If the ad flow has not finished and ads are not skipped, AdsFlowWaiter runs on a
            // background thread instead of routing now.
            if (!adsFlowDone && !AdManager.skipAds) {
                LOG.info("ads_flow 等待广告处理逻辑完成", null)
                ThreadUtils.runOnBackgroundThread(AdsFlowWaiter(this))
            } else {
                LOG.info("ads_flow 初始化完毕，开始尝试跳主页", null)
                routeToNextScreen()
                LOG.info("ads_flow 直接跳主页", null)
            }
        } else {
            finish()
        }
        EvernoteEmployeeDialogActivity.launchIfInternal(this@HomeActivity)
    }

    /**
     * Dialog 5401 asks for consent to use the network. OK stores the agreement and runs the launch
     * tasks, Exit finishes, and the dialog cannot be cancelled, so one of the two must be chosen.
     * Other ids go to the superclass.
     */
    override fun buildDialog(which: Int): Dialog? {
        if (which != 5401) {
            return super.buildDialog(which)
        }
        val message = getString(R.string.china_network_dialog)

        return AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.ok,
                DialogInterface.OnClickListener { _, _ ->
                    ChinaNetworkUtils.setChinaNetworkAgreed(
                        this@HomeActivity,
                        true
                    )
                    runBlockingLaunchTasks()
                })
            .setNegativeButton(R.string.exit,
                { _, _ -> finish() })
            .setCancelable(false)
            .create()
    }

    /**
     * The only request started for a result is 2000 from jumpToMainActivity, so any result ends
     * the splash screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        this.finish()
    }

    /**
     * Both buttons end the ad early: they cancel the countdown and unlock. Not-interested also
     * tells AdLoader to stop showing this ad; it is only visible after an ad is shown, when
     * adTimer has been assigned.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.not_interest -> {
                adLoader.markNotInterested()
                adTimer.cancel()
                unlockMainActivity()
                Tracker.trackEvent("YX_Ads", "click_Ads_nomore", "", null)
            }
            R.id.skip_btn -> {
                if (::adTimer.isInitialized) {
                    adTimer.cancel()
                }
                unlockMainActivity()
                Tracker.trackEvent("YX_Ads", "click_Ads_pass", "", null)
            }
        }
    }


    /**
     * Phones are locked back to portrait, and a cached ad is reloaded so ImageFitter and the GIF
     * scale type match the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!ScreenUtil.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        cachedAdFile?.apply {
            if (AdType.isImage(cachedAdType)) {
                val bitmap = BitmapFactory.decodeFile(path)
                Glide.with(resImage)
                    .load(ImageFitter.fit(resImage, bitmap))
                    .into(resImage)
            } else {
                if (Evernote.getAppContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    resImage.scaleType = ImageView.ScaleType.CENTER_CROP
                } else {
                    resImage.scaleType = ImageView.ScaleType.FIT_START
                }
                val requestBuilder = Glide.with(resImage).asGif()
                requestBuilder.load(this)
                requestBuilder.listener(object : RequestListener<GifDrawable> {
                    override fun onLoadFailed(p0: GlideException?, p1: Any?, p2: Target<GifDrawable>?, p3: Boolean): Boolean {
                        return false
                    }

                    override fun onResourceReady(p0: GifDrawable?, p1: Any?, p2: Target<GifDrawable>?, p3: DataSource?, p4: Boolean): Boolean {
                        val drawable = p0 as GifDrawable
                        drawable.setLoopCount(1)
                        return false
                    }
                })
                requestBuilder.into(resImage)
            }
        }
    }


    /**
     * Injection and the orientation request happen before super.onCreate. An instance started with
     * FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once, without building the UI or touching ads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ComponentFinder.getFromContext(this, HomeActivityComponent::class.java).inject(this)

        val intent = intent
        if (intent != null) {
            if (Intent.ACTION_MAIN == intent.action) {
                AppSyncController.getInstance().enableSync()
            }
            val category = intent.getStringExtra("category")
            val action = intent.getStringExtra("action")
            val label = intent.getLongExtra("label", 0L)
            // Tracking happens only when both category and action are non-empty; label defaults to
            // 0 when absent.
            if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(action)) {
                Tracker.trackEventWithValue(category, action, "tapped", label)
            }
        }

        if (!ScreenUtil.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        super.onCreate(savedInstanceState)

        if (getIntent() != null && (getIntent().flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.splash_layout)
        privacyMask = findViewById(R.id.privacy_policy_mask)
        resImage = findViewById(R.id.res_img)
        resImage.setOnClickListener { Tracker.trackEvent("launch_screen", "click_launch_screen", "", null) }
        logoView = findViewById(R.id.logo)

        skipButton = findViewById(R.id.skip_btn)
        notInterestButton = findViewById(R.id.not_interest)
        skipButton.setOnClickListener(this)
        notInterestButton.setOnClickListener(this)

        adsViewGroup = findViewById(R.id.ads_view_group)

        // Below API 24 multi-window mode does not exist, so this is always true there.
        val notInMultiWindow = !(if (SystemUtils.isApiLevel24Plus()) isInMultiWindowMode else false)

        // INVISIBLE keeps the view in the layout so the later fade can reveal it. In multi-window
        // mode the image is removed and only the logo shows.
        resImage.visibility = if (notInMultiWindow) View.INVISIBLE else View.GONE
        adManager = AdManager()
        adManager.attach(this)
        if (notInMultiWindow) {
            logoView.visibility = View.INVISIBLE
            adsViewGroup.visibility = View.VISIBLE
            adManager.loadLaunchImage()
        } else {
            logoView.visibility = View.VISIBLE
            adsViewGroup.visibility = View.INVISIBLE
        }

        notInterestButton.visibility = View.GONE
        adLoader = AdLoader(this)
        adLoader.setFullScreen(notInMultiWindow)
        // With ads skipped or a premium active account, no ad is loaded and the launch unlocks
        // after splash_stay_dur (default 1000 ms).
        if (AdManager.skipAds || (ServiceLocator.accountManager().hasAccounts() && ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isPremium())) {
            adsViewGroup.visibility = View.GONE
            resImage.postDelayed({ unlockMainActivity() }, ConfigManager.getInstance().getValue("splash_stay_dur", 1000L))
        } else {
            adLoader.loadAd()
        }

        WidgetTracker.trackIntent(getIntent())
        // A restored instance of an already-launched app resumes the flow directly and skips the
        // engine startup and extend-landing check below.
        if (savedInstanceState != null && Evernote.isLaunched()) {
            resumeLaunchFlow(savedInstanceState)
            return
        }

        val blockUsage = ChinaNetworkUtils.shouldBlockDataUsage(this)
        val shouldExtend = JalriDexController.getInstance().shouldExtendLanding(applicationContext)
        // The landing is extended when data usage is blocked, when JalriDexController asks for it,
        // or on a first run with no account. In that case resumeLaunchFlow is not called from
        // onCreate.
        val extendLanding = blockUsage || shouldExtend || isFirstRunOrNoAccount()
        ThreadUtils.runAfterDelay(1500L, true, Runnable { // starts the engines after a short delay
            LOG.debug("onCreate - calling fireUpEngines", null)
            val activity = this@HomeActivity
            CommEngineManager.getInstance().initialize(activity)
            GnomeEngine.getInstance().initialize(activity)
            JalriDexController.getInstance()
        })

        if (DEBUG) {
            LOG.debug("onCreate - blockUsage = $blockUsage; shouldExtend = $shouldExtend; extendLanding = $extendLanding", null)
        }

        if (!extendLanding) {
            resumeLaunchFlow(null)
        }

    }

    /**
     * Stops the animation, releases the ad components if onCreate got far enough to create them,
     * and cancels all AdDownloader downloads.
     */
    override fun onDestroy() {
        super.onDestroy()
        fadeAnimator?.cancel()
        if (::adManager.isInitialized) {
            adManager.release()
        }
        if (::adLoader.isInitialized) {
            adLoader.release()
        }
        AdDownloader.getInstance().cancelAll()
    }

    /**
     * Leaving multi-window mode shows resImage, sets multiWindowActive and reloads the launch
     * image; with the flag set, showLaunchImage does not play the logo animation. Entering
     * multi-window mode hides the image and clears the flag.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        resImage.visibility = if (isInMultiWindowMode) View.GONE else View.VISIBLE
        if (!isInMultiWindowMode) {
            multiWindowActive = true
            adManager.loadLaunchImage()
        } else {
            multiWindowActive = false
        }
    }

    /**
     * Reapplies immersive full screen on every resume. A deferred unlock is released here, after
     * launchPending is cleared so unlockMainActivity does not return early again.
     */
    override fun onResume() {
        super.onResume()
        val decorView = window.decorView
        val option = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        decorView.systemUiVisibility = option
        UsageSessionTracker.getInstance().recordLoginActivity(account)
        adManager.resume()
        if (launchPending) {
            launchPending = false
            unlockMainActivity()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("CREATED_IN_MULTIWINDOW_SI", createdInMultiWindow)
    }

    /**
     * Runs on every start. While data usage is blocked the consent dialog comes first, and its OK
     * button runs the same tasks.
     */
    override fun onStart() {
        super.onStart()
        if (ChinaNetworkUtils.shouldBlockDataUsage(this)) {
            if (DEBUG) {
                LOG.debug("onStart - showing DATA_LAUNCH dialog", null)
            }

            betterShowDialog(5401)
        } else {
            runBlockingLaunchTasks()
        }
    }

    /**
     * We should never require login in the landing activity.
     */
    fun isLoginRequired(): Boolean {
        return false
    }


    /**
     * Waits for the registration allocation, and, when the landing is extended, for the partner
     * checks. The provider update then runs. The control group A_CONTROL gets a 0-second
     * allocation timeout and others get 5 seconds. Errors go to RegAllocationErrorHandler and are
     * then swallowed.
     */
    private fun runBlockingLaunchTasks(): Unit {
        var regAllocCompletionObservable = experimentManager.fetchAllocation(false)
            .timeout(
                if (TestGroups.getEnabledGroupOrDefault<RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup>(GtmExperiment.REGISTRATION_ALLOCATION_TIMEOUT) === RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup.A_CONTROL) 0L else 5L,
                TimeUnit.SECONDS
            )
            .doOnError(RegAllocationErrorHandler(this))
            .onErrorComplete()

        val shouldExtend = JalriDexController.getInstance().shouldExtendLanding(Evernote.getAppContext()) || isFirstRunOrNoAccount()

        LOG.debug("createTasksBlockingLaunch - shouldExtend = $shouldExtend", null)
        if (!shouldExtend) {
            LOG.debug("createTasksBlockingLaunch - JalriDex - shouldExtend is false so resuming launch flow now", null)
        } else {
            // The network work is cached under "SplashScreenNetworkObservable", so a repeated
            // onStart reuses it instead of fetching again.
            var networkObservable = ObservableCache.get<Completable>("SplashScreenNetworkObservable")
            if (networkObservable == null) {
                LOG.debug("jalriDexObservable(): start", null)
                val launchState = LaunchState()
                val jalriDex = JalriDexController.getInstance()
                val context = Evernote.getAppContext()
                // The partner config fetch starts while holding the JalriDex instance's monitor.
                val oemConfigSingle = synchronized(jalriDex) {
                    jalriDex.fetchPartnerConfig(context, "HomeActivity", false)
                }
                // The OEM state is recorded only for results that pass the filter, while the
                // partner state is recorded before filtering, so it is stored even when filtered
                // out.
                val oemConfigMaybe = oemConfigSingle.filter(OemResultFilter()).doOnSuccess(OemStateRecorder(launchState))
                val partnerStatusMaybe = JalriDexController.getInstance().fetchPartnerStatus(Evernote.getAppContext())
                    .doOnSuccess(PartnerStateRecorder(launchState))
                    .filter(PartnerResultFilter())
                LOG.debug("jalriDexObservable(): observables constructed", null)
                // The first result that passes either filter wins. With none in 5000 ms the
                // timeout error goes to OemErrorHandler, and an empty completion becomes false.
                // The result then goes to OemResultHandler on the io scheduler.
                networkObservable = Maybe.merge(oemConfigMaybe, partnerStatusMaybe)
                    .firstElement()
                    .timeout(5000L, TimeUnit.MILLISECONDS)
                    .doOnComplete(OemCompleteAction())
                    .onErrorReturn(OemErrorHandler(launchState))
                    .toSingle(false)
                    .doOnSuccess(OemResultHandler(this))
                    .subscribeOn(Schedulers.io())
                    .toObservable()
                    .cache()
                    .ignoreElements()
                    .compose(RxTransformers.cache<Any>("SplashScreenNetworkObservable", this, true))
            }
            // Merging runs the allocation and the network checks at the same time and completes
            // only when both have completed.
            regAllocCompletionObservable = Completable.mergeArray(networkObservable, regAllocCompletionObservable)
        }

        // The chain is bound to this activity's lifecycle. The provider update starts only after
        // the blocking work completes, and all errors end quietly.
        regAllocCompletionObservable
            .compose(RxTransformers.bindToLifecycle<Any>(this))
            .andThen(getProviderUpdateCompletable())
            .onErrorComplete()
            .subscribe()
    }

    /**
     * Installs the security provider when Play services are available and updatable, the update is
     * not disabled in prefs, and an account exists, with a 5000 ms limit. Otherwise
     * ProviderSkipAction runs on the main thread.
     */
    private fun getProviderUpdateCompletable(): Completable {
        val shouldUpdateProvider = Evernote.isPlayServicesAvailable(this) && Evernote.isPlayServicesUpdatable(this) &&
                !PrefKeys.PROVIDER_UPDATE_DISABLED.value && ServiceLocator.accountManager().hasAccounts()

        if (shouldUpdateProvider) {
            LOG.debug("getProviderUpdateCompletable(): attempt to install ProviderInstaller", null)
            return Completable.fromAction(ProviderInstallAction(this))
                .timeout(5000L, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(ProviderInstallErrorMapper(this))
        } else {
            LOG.debug("getProviderUpdateCompletable(): don't need to update provider because play services is not available and/or play services is not updatable!!", null)
            return Completable.fromAction(ProviderSkipAction(this))
                .subscribeOn(AndroidSchedulers.mainThread())
        }
    }

    /** Results shared by the OEM configuration and partner status checks. */
    internal class LaunchState {
        @JvmField
        var oemReady: Boolean? = null

        @JvmField
        var adReady: Boolean? = null
    }

    companion object {
        protected val LOG = TagLogger.forClass(HomeActivity::class.java)


        protected val DEBUG = !ServiceLocator.features().isPublicBuild()
        /**
         * A single monitor shared by every instance. unlockMainActivity notifies on it.
         */
        internal val adLock = Object()
        /**
         * True only when no account exists and the app has not been marked as launched.
         */
        private fun isFirstRunOrNoAccount(): Boolean {
            return !ServiceLocator.accountManager().hasAccounts() && !Evernote.isLaunched()
        }

        @JvmStatic
        fun openLink(context: Context, link: String?) {
            if (TextUtils.isEmpty(link)) {
                return
            }
            val intent: Intent? = if (DeepLinkHandler.isCommLink(link) && ServiceLocator.accountManager().hasAccounts()) {
                DeepLinkHandler.getIntentForDeepLink(ServiceLocator.accountManager().getActiveOrDefault(), context, link!!)
            } else {
                WebActivity.createIntent(context, Uri.parse(link))
            }
            intent?.let { context.startActivity(it) }
        }

        /**
         * Replaces the tracking listener set in onCreate, so tapping the ad opens its link
         * instead.
         */
        internal fun bindAdClick(activity: HomeActivity, click_link: String?) {
            activity.resImage.setOnClickListener {
                openLink(activity, click_link)
            }
        }

        /**
         * Uses ads_display_time (default 3000 ms) with 500 ms ticks, about six ticks, and stores
         * the started timer so the buttons can cancel it.
         */
        internal fun startAdTimer(activity: HomeActivity) {
            val time = ConfigManager.getInstance().getValue("ads_display_time", 3000L)
            activity.adTimer = AdCountDownTimer(activity, time, 500L).start()
        }
    }


}
