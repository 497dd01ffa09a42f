/*
 * Shows the horizontal tray of captured images under the camera preview, along with a scan-type
 * tab switch, a tip line and a promotional banner. loadDataFromDb asks MagicPresenter for images
 * and puts them into TrayAdapter's imageList, the one list the tray draws. Deletes, reorders and
 * undo change that list or the database, then write positions back on an IO thread.
 * TrayItemViewHolder turns taps into gallery launches and long presses or upward scrolls into
 * ItemTouchHelper drags and swipes, which TrayItemTouchCallback routes to deleteImage and
 * swapImagePosition. The tip text follows mCurrentMode, chosen from the camera State, and the
 * shared PreviewInfo.scanFileType.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import account3.LocationType
import api.auth.MarketingPromotionCardOrListReturn
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewCallback
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.PreviewTipMode
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.magic.state.State
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import deeplink.DeepLinkHandler
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.ui.phone.AccountIntentFactory
import com.evernote.ui.widget.RoundedFrameLayout
import com.evernote.util.ServiceLocator
import com.obnevio.scannable.PromotionCallback
import com.obnevio.scannable.PromotionManager
import com.obnevio.scannable.R
import com.obnevio.scannable.ScannerRecentActivity
import com.obnevio.scannable.connector.IAppCameraConnector

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

import com.evernote.Evernote
import app.logging.LogForest

import kotlinx.android.synthetic.main.amsc_fragment_preview_image.*

import java.io.Serializable
import java.util.Collections

import com.evernote.android.multishotcamera.R as CameraR

class PreviewImageFragment : PreviewBaseFragment() {

    /**
     * Holds the subscriptions from fetchAd, deleteImage and swapImagePosition. clear() in
     * onDestroyView disposes them and leaves the container usable when the view is created again;
     * undoDelete's subscription is not added here.
     */
    private val mDisposables= CompositeDisposable()

    /**
     * Created in onViewCreated and set to null in onDestroyView. Every caller goes through ?., so
     * loads, appends, deletes and swaps do nothing while no view exists.
     */
    private var mAdapter: TrayAdapter? = null
    /**
     * Chooses the tip text. It survives recreation through EXTRA_CURRENT_MODE, and while it is
     * null refreshTipUi returns at once.
     */
    private var mCurrentMode: PreviewTipMode? = null
    private var mCameraTipTv: TextView? = null
    /**
     * Built on the first RECENT tip by getContent and reused after that, so the clickable span is
     * created once per fragment instance.
     */
    private var mSpannableString: SpannableString? = null
    private var mItemTouchHelper: ItemTouchHelper? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private val EXTRA_CURRENT_MODE:String = "MODE"
    private val EXTRA_RADIO_BUTTON_WIDTH:String = "EXTRA_RADIO_BUTTON_WIDTH"
    /**
     * Fallback width for the file-type tab, read from saved state. layoutTabTypeView uses it while
     * the tab's measured width is still 0.
     */
    private var rbWidth:Int = 0
    /**
     * The promotion last delivered to fetchAd's onShow. The ad_area click handler reads it and
     * does nothing while it is null.
     */
    private var promotion: MarketingPromotionCardOrListReturn? = null
    override fun getTraySize(): Int {
        // Reports 0 before onViewCreated and after onDestroyView, when there is no adapter.
        return mAdapter?.itemCount ?: 0
    }

    override fun createDefaultOptions(): ActivityOptionsCompat? {
        // Uses the first tray thumbnail as the origin of the scale-up. If position 0 is not laid
        // out, or has no image view, the method returns null.
        mLayoutManager?.findViewByPosition(0)?.let {
            val previewView = it.findViewById<View>(CameraR.id.amsc_tray_item_view)
            if (previewView != null) {
                return ActivityOptionsCompat.makeScaleUpAnimation(previewView, 0, 0, previewView.width, previewView.height)
            }
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores only while mCurrentMode is unset, so a mode already assigned on this instance
        // is not overwritten. getInt gives 0 when the width was never saved.
        if (savedInstanceState != null && mCurrentMode == null) {
            val serializable: Serializable? = savedInstanceState.getSerializable(EXTRA_CURRENT_MODE)
            if (serializable != null) {
                // as? leaves mCurrentMode null when the stored value is not a PreviewTipMode.
                mCurrentMode = serializable as? PreviewTipMode
            }
            rbWidth = savedInstanceState.getInt(EXTRA_RADIO_BUTTON_WIDTH)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.amsc_fragment_preview_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        //setup drag and swipe
        val itemTouchCallback = TrayItemTouchCallback(ItemTouchHelper.LEFT.or(ItemTouchHelper.RIGHT), ItemTouchHelper.UP)
        // Dragging runs left and right along the horizontal tray and swiping runs only upward. The
        // callback turns off long-press drag and automatic swipe, so both gestures start only from
        // TrayItemViewHolder's gesture detector.
        mItemTouchHelper = ItemTouchHelper(itemTouchCallback)
        mItemTouchHelper?.attachToRecyclerView(amsc_tray_recycler_view)
        amsc_tray_recycler_view?.setHasFixedSize(true)
        amsc_tray_recycler_view?.isNestedScrollingEnabled = false

        // Turns off the cross-fade animation for changed items. The cast assumes the RecyclerView
        // still has its default animator, which is a SimpleItemAnimator.
        val itemAnimator = amsc_tray_recycler_view.itemAnimator as SimpleItemAnimator
        itemAnimator.supportsChangeAnimations = false
        amsc_tray_recycler_view?.itemAnimator = itemAnimator

        mAdapter = TrayAdapter()
        amsc_tray_recycler_view?.adapter = mAdapter
        // The layout manager is kept in a field so createDefaultOptions can find the view at
        // position 0.
        mLayoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        amsc_tray_recycler_view?.layoutManager = mLayoutManager

        mCameraTipTv = view.findViewById(R.id.amsc_camera_tip)
        // The tip shows only after this call; with no mode set yet it does nothing, and
        // refreshMagicState fills it in later.
        refreshTipUi()


        // Both tab handlers write PreviewInfo.scanFileType before calling their select method,
        // because layoutTabTypeView and refreshTipUi read that shared value and not a parameter.
        rbFileType?.setOnClickListener {
            PreviewInfo.scanFileType = ScanFileType.COMMON
            selectFileType()
        }

        rbIDType?.setOnClickListener {
            Tracker.trackEvent("certi", "click_certificate", "")
            PreviewInfo.scanFileType = ScanFileType.CERTIFICATE
            selectCertificateType()
        }

        // Runs after the adapter is attached, so the database response has a list to fill.
        loadDataFromDb()

        // Restores the tabs for the scan type already held in PreviewInfo. CERTIFICATING goes only
        // through layoutTabTypeView, which places the tabs as for CERTIFICATE without telling the
        // activity about a type change.
        if (PreviewInfo.scanFileType == ScanFileType.CERTIFICATE) {
            selectCertificateType()
        } else if (PreviewInfo.scanFileType == ScanFileType.COMMON) {
            selectFileType()
        } else {
            layoutTabTypeView()
        }

        // Opens the promotion url through DeepLinkHandler when it is a link that handler
        // recognises, and otherwise in WebActivity. It then records the promotion with
        // PromotionManager and hides the banner; these two steps run even when the url is empty.
        ad_area.setOnClickListener {
            promotion?.let { p ->
                Tracker.trackEvent("annotate", "click_annotate", p.pid.toString(), null)
                if (!TextUtils.isEmpty(p.url)) {
                    val intent = if (DeepLinkHandler.isCommLink(p.url)) {
                        DeepLinkHandler.getIntentForDeepLink(ServiceLocator.accountManager().activeOrDefault, context, p.url)
                    } else {
                        WebActivity.createIntent(context, Uri.parse(p.url), null)
                    }
                    // A null intent skips the launch only; the promotion is still recorded and the
                    // banner still hidden.
                    intent?.let {
                        startActivity(it)
                    }
                }
                PromotionManager.setPromotionShown(
                    "key_home_",
                    PromotionManager.getAccountId(ServiceLocator.accountManager().activeOrDefault),
                    p.pid,
                    false
                )
                ad_area.visibility = View.GONE
            }
        }
    }

    /**
     * A camera state change only picks a new tip mode; the tray and the tabs are left as they are.
     */
    override fun onStateChangeExtension(newState: State, oldState: State) {
        refreshMagicState(newState)
    }

    override fun onImageDeleted() {
        loadDataFromDb()
    }

    /**
     * Only RESULT_OK reaches super and the request switch; other result codes are logged and
     * dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode + ", intent = " + intent)
        }
        when (resultCode) {
            Activity.RESULT_OK -> {
                super.onActivityResult(requestCode, resultCode, intent)
                when (requestCode) {
                    // 851 is the request code getContent uses to start ScannerRecentActivity. Its
                    // result is handed to the activity's imagePreviewFragment.
                    851 -> {
                        mActivity.imagePreviewFragment.onGalleryActivityResult()
                    }

                }
            }
        }
    }

    /**
     * Appends the new images without reloading from the database. The tray's visibility afterwards
     * follows PreviewInfo.imagesCount, which this method does not change, rather than the
     * adapter's size.
     */
    override fun onImageAdded(images: List<Image>) {
        mAdapter?.let {
            it.imageList.addAll(images)
            it.notifyDataSetChanged()
            // scroll to the last item once the new items are in place
            amsc_tray_recycler_view?.postDelayed(Runnable {
                // itemCount is read when the delayed block runs, so images appended during the
                // 1500 ms wait are also counted.
                amsc_tray_recycler_view?.scrollToPosition(it.itemCount - 1)
            }, 1500)
            updateMainUi()
        }
    }

    /**
     * A promotion is fetched on every resume, so the banner can change or disappear after
     * returning to this screen.
     */
    override fun onResume() {
        super.onResume()
        fetchAd()
    }

    private fun fetchAd() {
        // onShow stores the promotion for the click handler, shows the banner and sets its image
        // and background. onHide only hides the area and keeps the earlier promotion in the field.
        val listener = object : PromotionCallback {
            override fun onShow(promotion: MarketingPromotionCardOrListReturn) {
                Tracker.trackEvent("annotate", "show_annotate", promotion.pid.toString(), null)
                this@PreviewImageFragment.promotion = promotion
                requireView().findViewById<RoundedFrameLayout>(R.id.ad_area).visibility = View.VISIBLE
                showAdImage(requireView().findViewById(R.id.ad_image), promotion.pageBannerUrl);
                showAdImageBg(promotion.backGroundColor)
            }

            override fun onHide() {
                requireView().findViewById<RoundedFrameLayout>(R.id.ad_area).visibility = View.GONE
            }
        }
        // The fetch is for LocationType.WIDGET. Its disposable goes into mDisposables, so a
        // pending fetch ends with the view.
        val disposable = PromotionManager.fetchPromotion(
            ServiceLocator.accountManager().activeOrDefault,
            LocationType.WIDGET,
            listener
        )
        mDisposables.add(disposable)
    }

    //UI methods
    private fun refreshTipUi() {
        // Sets the mode's description, then applies one of two overrides. RECENT swaps in the
        // clickable span from getContent; LinkMovementMethod makes the span respond to taps, and
        // the transparent highlight avoids a flash on press. Otherwise, in certificate scan, the
        // certificate text replaces the description and the method returns without touching the
        // container. On the remaining paths the container is shown only when shouldShowTip holds:
        // SCAN_EVERYTHING with imagesCount 0 and the preview visible shows it, while imagesCount 2
        // hides it.
        val mode = mCurrentMode ?: return
        if (mCameraTipTv == null) return
        val descriptionId = mode.mDescriptionId
        val description = getString(descriptionId)
        mCameraTipTv?.text = description
        if (mCurrentMode == PreviewTipMode.RECENT) {
            mCameraTipTv?.text = getContent()
            mCameraTipTv?.movementMethod = LinkMovementMethod.getInstance();
            mCameraTipTv?.highlightColor = Color.TRANSPARENT
        } else if (PreviewInfo.scanFileType == ScanFileType.CERTIFICATE) {
            val description = getString(PreviewTipMode.CERTIFICATE.mDescriptionId)
            mCameraTipTv?.text = description
            return
        }
        val tipContainerView = requireView().findViewById<LinearLayout>(R.id.amsc_camera_tip_container)
        tipContainerView?.visibility = if (shouldShowTip()) View.VISIBLE else View.GONE
    }

    /**
     * Positions the file type tabs for the current scan file type.
     */
    private fun layoutTabTypeView() {
        // Moves the tabs by setting the left margin of the file tab, 100 ms later so the tabs have
        // a chance to be measured first. Until then rbFileType.width can be 0, and rbWidth stands
        // in for it. Only the COMMON branch refreshes the tip afterwards.
        val activity = requireActivity();
        val screenWidth = UiUtil.getScreenWidth(activity)
        when (PreviewInfo.scanFileType) {
            ScanFileType.COMMON -> {
                rbFileType?.postDelayed({
                    // Checked again inside the delayed block, because the synthetic view lookups
                    // return null once the fragment's view is gone.
                    if (rbFileType != null && rbIDType != null) {
                        var width = if (rbFileType.width != 0) rbFileType.width else rbWidth
                        val rbParams = rbFileType.layoutParams as LinearLayout.LayoutParams
                        val marginLeft = (screenWidth - width) / 2
                        if (LogForest.isLoggable(Log.DEBUG, null)) {
                            LogForest.log(
                                Log.DEBUG, null, null, "magic - ###### selectFileType width: " + width + ",,,,marginLeft: "
                                        + marginLeft + ",,,,,screenWidth; " + screenWidth
                            )
                        }
                        rbParams.leftMargin = marginLeft;
                        rbFileType.layoutParams = rbParams;
                        rbFileType.setTextColor(resources.getColor(CameraR.color.white));
                        rbIDType.setTextColor(resources.getColor(CameraR.color.amsc_scan_type_gray_72));

                        refreshTipUi()
                    }
                }, 100)
            }
            ScanFileType.CERTIFICATE, ScanFileType.CERTIFICATING -> {
                rbFileType?.postDelayed({
                    if (rbFileType != null && rbIDType != null) {
                        var width = if (rbFileType.width != 0) rbFileType.width else rbWidth
                        val rbParams = rbFileType.layoutParams as LinearLayout.LayoutParams
                        // For COMMON the margin is (screenWidth - width) / 2: with 1080 and 200
                        // that is 440, which centres the file tab. Here a further tab width and 10
                        // dp are subtracted: at 3 px per dp that is 440 - 200 - 30 = 210. This
                        // centres the ID tab when it has the same width and sits 10 dp after the
                        // file tab.
                        var marginLeft = (screenWidth - width) / 2 - width - ViewUtil.dpToPixels(
                            requireContext(), 10f
                        )
                        if (LogForest.isLoggable(Log.DEBUG, null)) {
                            LogForest.log(
                                Log.DEBUG, null, null, "magic - ###### selectCertificateType width: " + width + ",,,,marginLeft: "
                                        + marginLeft + ",,,,,screenWidth; " + screenWidth
                            )
                        }
                        rbParams.leftMargin = marginLeft;
                        rbFileType.layoutParams = rbParams;

                        rbFileType.setTextColor(resources.getColor(CameraR.color.amsc_scan_type_gray_72));
                        rbIDType.setTextColor(resources.getColor(CameraR.color.white));
                    }
                }, 100)
            }
            else -> {
            }
        }
    }

    /**
     * RECENT is chosen whenever PreviewInfo.hasRecentDocument() is true, except in SELFIE. There,
     * more than one camera gives OUT_OF_SELFIE and a single camera gives RECENT. Without a recent
     * document, MANUAL shows CONTRAST, and MAGIC, any other state or null show SCAN_EVERYTHING.
     */
    override fun refreshMagicState(state: State?) {
        when (state) {
            State.MAGIC -> setMode(if (PreviewInfo.hasRecentDocument()) PreviewTipMode.RECENT else PreviewTipMode.SCAN_EVERYTHING)
            State.MANUAL -> setMode(if (PreviewInfo.hasRecentDocument()) PreviewTipMode.RECENT else PreviewTipMode.CONTRAST)
            State.SELFIE -> setMode(if (mCameraHolder.cameraCount > 1) PreviewTipMode.OUT_OF_SELFIE else PreviewTipMode.RECENT)
            else -> setMode(if (PreviewInfo.hasRecentDocument()) PreviewTipMode.RECENT else PreviewTipMode.SCAN_EVERYTHING)
        }
    }

    /**
     * The mode is stored even while the preview is hidden, so onPreviewHidden can apply it again
     * later.
     */
    override fun setMode(previewTipMode: PreviewTipMode?) {
        mCurrentMode = previewTipMode
        if (isPreviewHidden) {
            requireView().findViewById<LinearLayout>(R.id.amsc_camera_tip_container)?.visibility = View.GONE
            return
        }
        refreshTipUi()
    }

    /**
     * The hidden flag is not used. setMode reads isPreviewHidden itself, and the call is skipped
     * when the layout has no tip container.
     */
    override fun onPreviewHidden(hidden: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.amsc_camera_tip_container)?: return
        setMode(mCurrentMode)
    }

    /**
     * Makes the image active again and places it after the current images: with 3 images it gets
     * position 3. It then reloads the tray from the database. A null image is ignored.
     */
    @SuppressLint("CheckResult")
    override fun undoDelete(image: Image?) {
        if (image == null) {
            return
        }
        val undoObservable = Observable.create(ObservableOnSubscribe<Image> { emitter ->
            // mark the image as active again
            image.active = 1
            image.position = PreviewInfo.imagesCount
            MagicDatabase.instance().imageDao().update(image)
            emitter.onNext(image)
            emitter.onComplete()
        })

        // The update and the reload both run on IO threads, so loadDataFromDb is called off the
        // main thread. An error is printed and mapped back to the same image, so the reload still
        // happens.
        undoObservable
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .onErrorReturn { throwable ->
                    throwable.printStackTrace()
                    image
                }
                .subscribe({
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - undo delete success")
                    }
                    loadDataFromDb()
                }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * The tray is shown only when PreviewInfo.imagesCount is above 0. The activity then adjusts
     * the preview and ad visibility to match.
     */
    private fun updateMainUi() {
        val active = PreviewInfo.imagesCount > 0
        if (active) {
            if (amsc_tray_recycler_view?.visibility != View.VISIBLE)
                amsc_tray_recycler_view?.visibility = View.VISIBLE
        } else {
            amsc_tray_recycler_view?.visibility = View.GONE
        }

        mActivity.changePreviewAndAdVisibility()
    }

    /**
     * Changes the UI first: the item is removed from the adapter list, PreviewInfo.imagesCount is
     * set to the new size and the tray visibility is updated. Then, on an IO thread, the remaining
     * images are renumbered and saved, and the removed image is saved with active 0. For example,
     * deleting position 1 of [A, B, C] stores A at 0 and C at 1. The undo offer runs on the main
     * thread and follows even when the database step failed and was mapped to false.
     */
    private fun deleteImage(position: Int) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - delete position = " + position)
        }
        mAdapter?.let {
            val localImageList = it!!.imageList
            // position is the swiped holder's adapterPosition from onSwiped.
            val image = localImageList.removeAt(position)
            it!!.notifyDataSetChanged()

            PreviewInfo.imagesCount = localImageList.size
            updateMainUi()
            // The IO job gets a copy, so it never iterates the adapter list while that changes.
            val remaining = ArrayList(localImageList)
            mDisposables.add(Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
                if (remaining.size > 0) {
                    remaining.forEachIndexed { index, image ->
                        image.position = index
                    }
                    // The renumbered images are written in one update call, before the removed
                    // image is stored on its own.
                    MagicDatabase.instance().imageDao().update(remaining)
                }
                // mark the removed image as dead
                image.active = 0
                MagicDatabase.instance().imageDao().update(image)
                emitter.onNext(true)
                emitter.onComplete()
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn { throwable ->
                        throwable.printStackTrace()
                        false
                    }
                    .subscribe({
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - delete complete")
                        }
                        //show undo option for the removed image
                        (mActivity as MagicCameraActivity).showUndoOptionImage(image)
                    }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
    }

    /**
     * Disposing the subscriptions and detaching the adapter and layout manager keeps the
     * RecyclerView from holding them. The null fields make later database responses, swaps and
     * appends do nothing.
     */
    override fun onDestroyView() {
        mDisposables.clear()
        amsc_tray_recycler_view.adapter = null
        amsc_tray_recycler_view.layoutManager = null
        mAdapter = null
        mLayoutManager = null
        mCameraTipTv = null
        super.onDestroyView()
    }

    /**
     * rbWidth is restored again here because onCreate restores it only while mCurrentMode is null.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            rbWidth = savedInstanceState.getInt(EXTRA_RADIO_BUTTON_WIDTH);
        }
    }

    /**
     * The mode is saved only when it is set; the tab width is always saved, even as 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mCurrentMode?.let {
            outState.putSerializable(EXTRA_CURRENT_MODE, it)
        }
        outState.putInt(EXTRA_RADIO_BUTTON_WIDTH, rbWidth)
    }

    /**
     * Reloads the whole tray, since images may have been changed or deleted in the gallery.
     */
    override fun onGalleryActivityResult() {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - onGalleryActivityResult")
        }
        loadDataFromDb()
    }

    //Certificate
    override fun tipForCertificate(scanFileType: ScanFileType) {
        // When the shared scan type is already CERTIFICATE, the argument is ignored and only the
        // certificate tip text is set. Otherwise COMMON restores the tray through updateMainUi.
        // CERTIFICATE hides the tray, shows the tip container and uses the recent-document tip
        // when one exists, or else the certificate text; other types do nothing.
        if (PreviewInfo.scanFileType == ScanFileType.CERTIFICATE) {
            val description = getString(PreviewTipMode.CERTIFICATE.mDescriptionId)
            mCameraTipTv?.text = description
            return
        }
        when (scanFileType) {
            ScanFileType.COMMON -> {
                updateMainUi()
            }
            ScanFileType.CERTIFICATE -> {
                requireView().findViewById<RecyclerView>(R.id.amsc_tray_recycler_view)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.amsc_camera_tip_container)?.visibility = View.VISIBLE
                if (PreviewInfo.hasRecentDocument()) {
                    refreshTipUi()
                } else {
                    val description = getString(PreviewTipMode.CERTIFICATE.mDescriptionId)
                    mCameraTipTv?.text = description
                }
            }
            else -> {
            }
        }
    }

    /**
     * Steps run in this order: position the tabs from PreviewInfo.scanFileType, tell the activity
     * the type is COMMON, then refresh the tip.
     */
    private fun selectFileType() {
        layoutTabTypeView()
        mActivity.changeCurrentScanType(ScanFileType.COMMON)
        refreshTipUi()
    }

    /**
     * Without a recent document the certificate text is written directly. With one, refreshTipUi
     * chooses between the RECENT span and the certificate text.
     */
    private fun selectCertificateType() {
        layoutTabTypeView();
        mActivity.changeCurrentScanType(ScanFileType.CERTIFICATE)
        if (PreviewInfo.hasRecentDocument()) {
            refreshTipUi()
        } else {
            val description = getString(PreviewTipMode.CERTIFICATE.mDescriptionId)
            mCameraTipTv?.text = description
        }
    }

    /**
     * With camera permission, tray gestures work only while mState.isPreviewState is true; without
     * the permission they always work. TrayItemViewHolder checks this on every tap, long press and
     * scroll.
     */
    fun trayActionPossible(): Boolean {
        return if (PermissionManager.get().hasPermission(Permission.CAMERA)) {
            mState.isPreviewState
        } else {
            true
        }
    }

    /**
     * Records moves during a drag and applies them to the list and the database only when the
     * gesture ends. It turns a completed upward swipe into deleteImage, and while swiping it fades
     * in the delete marker according to distance.
     */
    private inner class TrayItemTouchCallback(dragDirs: Int, swipeDirs: Int) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

        private var isMoved: Boolean = false
        private var mFromPos: Int = 0
        private var mToPos: Int = 0

        private var mSwipeViewHolder: TrayItemViewHolder? = null

        /**
         * Returning true makes ItemTouchHelper report each step through onMoved; the adapter list
         * is not reordered during the drag.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return true
        }

        /**
         * Each call overwrites the pair, so only the last reported step is kept for
         * swapImagePosition.
         */
        override fun onMoved(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, fromPos: Int, target: RecyclerView.ViewHolder, toPos: Int, x: Int, y: Int) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)

            isMoved = true
            mFromPos = fromPos
            mToPos = toPos
        }

        /**
         * A swipe counts only after the item travels 1.2 times its height. onChildDraw uses the
         * same distance for the marker's fade.
         */
        override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
            return 1.2f
        }

        /**
         * Automatic swipe and long-press drag are both off; startSwipe and startDrag from
         * TrayItemViewHolder's gesture detector are the only way in.
         */
        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        /**
         * Any completed swipe deletes the item at its adapter position.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val position = viewHolder.adapterPosition
            deleteImage(position)
        }

        override fun onChildDraw(canvas: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                val vh = viewHolder as TrayItemViewHolder
                mSwipeViewHolder = vh

                // Alpha grows with upward travel and is capped at 1. An item 100 px high gives a
                // distance of 120 px, so dY -60 gives an alpha of 0.5.
                val distanceForDelete = viewHolder.itemView.height * this.getSwipeThreshold(viewHolder)
                val alpha = Math.min(1f, Math.abs(dY) / distanceForDelete)

                vh.mDeleteImg.alpha = alpha
            }

            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }

        /**
         * Resets both alphas so the recycled holder appears normal and without the delete marker.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            val vh = viewHolder as TrayItemViewHolder
            vh.itemView.alpha = 1f
            vh.mDeleteImg.alpha = 0f
            mSwipeViewHolder = null
            super.clearView(recyclerView, viewHolder)
        }

        /**
         * Any non-idle state marks the start of a new gesture and clears the flag. A return to
         * idle after a move commits the swap.
         */
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)

            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                isMoved = false
                return
            }

            if (isMoved) {
                isMoved = false
                //need to make updates to underlying list
                swapImagePosition(mFromPos, mToPos)
            }
        }

        /**
         * A zero-length swipe-success animation would leave the item drawn where it was let go, so
         * the item and its marker are made fully transparent here. clearView restores alpha 1
         * later.
         */
        override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int, animateDx: Float, animateDy: Float): Long {
            //don't run UI animation after a successful swipe
            if (animationType == ItemTouchHelper.ANIMATION_TYPE_SWIPE_SUCCESS) {
                val vh = mSwipeViewHolder
                if (vh != null) {
                    vh.itemView.alpha = 0f
                    vh.mDeleteImg.alpha = 0f
                }
                return 0
            }
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
        }
    }

    /**
     * Exchanges two entries rather than moving one, then renumbers and saves all images on an IO
     * thread. For example, [A, B, C] swapped at 0 and 2 becomes [C, B, A] with positions C 0, B 1,
     * A 2.
     */
    private fun swapImagePosition(from: Int, to: Int) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - swap from = $from, to = $to")
        }
        mAdapter?.let {
            val localImageList = it!!.imageList
            // Swapping in place keeps the list the same length, so every position from 0 to size
            // minus 1 stays valid.
            Collections.swap(localImageList, from, to)

            // the adapter can't be notified while the RecyclerView computes its layout, so post it then
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.amsc_tray_recycler_view)
            if (recyclerView != null) {
                if (recyclerView.isComputingLayout) {
                    recyclerView.post { it!!.notifyDataSetChanged() }
                } else {
                    it!!.notifyDataSetChanged()
                }
            } else {
                it!!.notifyDataSetChanged()
            }

            // Unlike deleteImage, the IO job renumbers the adapter's own list, not a copy. An
            // error is printed and mapped to false, and only success is logged.
            mDisposables.add(Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
                if (localImageList.size > 0) {
                    localImageList.forEachIndexed { index, image ->
                        image.position = index
                    }
                    MagicDatabase.instance().imageDao().update(localImageList)
                }
                emitter.onNext(true)
                emitter.onComplete()
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .onErrorReturn { throwable ->
                        throwable.printStackTrace()
                        false
                    }
                    .subscribe { aBoolean: Boolean? ->
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - swap success")
                        }
                    })
        }
    }

    //ViewHolder
    private inner class TrayItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * mDeleteImg is the marker that onChildDraw fades in during a swipe. It starts fully
         * transparent.
         */
        val mImageView: ImageView = itemView.findViewById<View>(CameraR.id.amsc_tray_item_view) as ImageView
        val mDeleteImg: View = itemView.findViewById(CameraR.id.amsc_textView_delete)
        val mGestureDetectorCompat: GestureDetectorCompat

        init {
            mGestureDetectorCompat = GestureDetectorCompat(mActivity, object : GestureDetector.SimpleOnGestureListener() {

                // Once a scroll in a gesture is judged not to be a swipe, the rest of that gesture
                // is ignored. onDown clears the flag for the next touch.
                private var mScrollIgnored: Boolean = false

                override fun onDown(e: MotionEvent): Boolean {
                    mScrollIgnored = false
                    return false
                }

                // When tray actions are blocked, the tap is consumed and does nothing. Otherwise
                // the gallery opens at this holder's adapter position, scaling up from the
                // thumbnail.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    if (!trayActionPossible()) {
                        return true
                    }
                    val options = ActivityOptionsCompat.makeScaleUpAnimation(mImageView, 0, 0, mImageView.width, mImageView.height)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - intent to gallery adapterPosition = " + adapterPosition)
                    }
                    mActivity.launchGallery(adapterPosition, options)
                    return true
                }

                // Long press is the only way to start a drag, because isLongPressDragEnabled is
                // false.
                override fun onLongPress(e: MotionEvent) {
                    if (trayActionPossible()) {
                        mItemTouchHelper?.startDrag(this@TrayItemViewHolder)
                    }
                }

                // distanceY is the previous y minus the current y, so a positive value means the
                // finger moved up. distanceX 3 with distanceY 8 starts a swipe; distanceX 8 with
                // distanceY 3 sets mScrollIgnored for the rest of the gesture.
                override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                    var active = false
                    if (!mScrollIgnored && trayActionPossible()) {
                        if (distanceY > 0 && Math.abs(distanceX) < Math.abs(distanceY)) {
                            mItemTouchHelper?.startSwipe(this@TrayItemViewHolder)
                            active = true
                        } else {
                            mScrollIgnored = true
                        }
                    }
                    return active
                }
            })
            mDeleteImg.alpha = 0f
            // Returning true consumes every touch on the thumbnail, so the gesture detector alone
            // decides between tap, long press and swipe.
            mImageView.setOnTouchListener { v, event ->
                mGestureDetectorCompat.onTouchEvent(event)
                true
            }
        }
    }

    /**
     * Only redraws the tray from the current imageList; the list itself is not cleared here.
     */
    override fun removeAll() {
        mAdapter?.notifyDataSetChanged()
    }

    private inner class TrayAdapter : RecyclerView.Adapter<TrayItemViewHolder>() {

        /**
         * Changed in place by loading, appending, deleting and swapping. Each change is followed
         * by notifyDataSetChanged and never by finer-grained notifications.
         */
        var imageList: ArrayList<Image> = ArrayList(0)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrayItemViewHolder {
            val trayItemView = LayoutInflater.from(parent.context).inflate(CameraR.layout.amsc_list_item_preview, parent, false)
            return TrayItemViewHolder(trayItemView)
        }

        /**
         * Thumbnails skip Glide's memory cache, so every bind reloads from disk, where
         * DiskCacheStrategy.ALL keeps both source and resized data. The placeholder shows until
         * loading finishes.
         */
        override fun onBindViewHolder(holder: TrayItemViewHolder, position: Int) {
            val image = imageList[position]
            val requestOptions = RequestOptions().apply {
                placeholder(CameraR.drawable.amsc_preview_placeholder)
                skipMemoryCache(true)
                diskCacheStrategy(DiskCacheStrategy.ALL)
            }
            Glide.with(holder.mImageView)
                    .load(MagicFileHelper.getImageToShow(image))
                    .apply(requestOptions).into(holder.mImageView)
        }

        override fun getItemCount(): Int {
            return imageList.size
        }

    }

    /**
     * All four must hold: a mode is set, an activity is present, no images are counted and the
     * preview is not hidden.
     */
    private fun shouldShowTip(): Boolean {
        return mCurrentMode != null && mActivity != null && (PreviewInfo.imagesCount <= 0) && !isPreviewHidden
    }

    /**
     * Replaces the whole adapter list with the database result and then updates visibility. If the
     * view has been destroyed by the time the response arrives, there is no adapter and the result
     * is dropped.
     */
    private fun loadDataFromDb() {
        MagicPresenter.getInstance(mActivity.application)
                .getPreviewImageList(object : PreviewCallback{
                    override fun onResponse(imageList: List<Image>) {
                        mAdapter?.let {
                            it!!.imageList.clear()
                            it!!.imageList.addAll(imageList)
                            it!!.notifyDataSetChanged()
                            updateMainUi()
                        }
                    }
                })
    }

    /**
     * Built once and cached in mSpannableString. The span covers the first occurrence of the
     * recents label inside the tip text: if the label starts at index 5 and is 7 characters long,
     * it covers 5 up to 12.
     */
    private fun getContent(): SpannableString {
        if (mSpannableString == null) {
            val clickSpan = object : ClickableSpan() {
                override fun updateDrawState(paint: TextPaint) {
                    super.updateDrawState(paint)
                    paint.linkColor = Color.WHITE
                    paint.color = Color.WHITE
                    paint.clearShadowLayer()
                }
                override fun onClick(v: View) {
                    Tracker.trackEvent("ui_element", "show_connect_to_yxbj", "recent_page")

                    // The connector is created from the application instance's
                    // IAppCameraConnector.Factory when missing. If it is still null, the click
                    // throws before the recent-documents screen opens with request code 851.
                    if (IAppCameraConnector.Holder.connector == null) {
                        IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                    }

                    if (IAppCameraConnector.Holder.connector == null) {
                        throw NullPointerException()
                    }
                    startActivityForResult(Intent(mActivity, ScannerRecentActivity::class.java), 851)
                    mActivity.overridePendingTransition(CameraR.anim.amsc_slide_in_bottom, CameraR.anim.amsc_slide_out_bottom)
                }
            }
            val tips = getString(R.string.amsc_tip_recent_description)
            val clickString = getString(CameraR.string.amsc_recents)
            // SPAN_INCLUSIVE_EXCLUSIVE extends the span to text inserted at its start but not to
            // text inserted at its end.
            val start = tips.indexOf(clickString)
            val end = start + clickString.length
            mSpannableString = SpannableString(tips)
            mSpannableString?.setSpan(clickSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return mSpannableString!!
    }

    /**
     * 广告背景设置为容器背景
     */
    private fun showAdImageBg(backgroundColor: String?) {
        // A value without a leading # gets one, so "ff0000" becomes "#ff0000"; an empty or null
        // value uses the fixed fallback color. The color is drawn with 12 dp rounded corners as
        // the background of ad_area.
        val colorStr = if (TextUtils.isEmpty(backgroundColor)) {
            "#eefff6"
        } else {
            if (!backgroundColor!!.startsWith("#")) "#$backgroundColor" else backgroundColor
        }
        val gradientDrawable = GradientDrawable().apply {
            setColor(Color.parseColor(colorStr))
            cornerRadius = AccountIntentFactory.dpToPx(context, 12f)
        }
        requireView().findViewById<FrameLayout>(R.id.ad_area).background = gradientDrawable
    }

    /**
     * The same drawable serves as placeholder and as error image, and the banner stays out of
     * Glide's memory cache, so every call loads it again.
     */
    private fun showAdImage(iv: ImageView?, imgUrl: String?) {
        val options = RequestOptions()
            .placeholder(CameraR.drawable.vd_album_default)
            .error(CameraR.drawable.vd_album_default)
            .skipMemoryCache(true)
        Glide.with(iv!!).asDrawable().load(imgUrl).apply(options).into(iv)
    }
}
