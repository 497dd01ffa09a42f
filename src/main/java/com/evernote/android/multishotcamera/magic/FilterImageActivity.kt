/*
 * Lets the user preview a list of images in a horizontal, page-snapping pager and pick a filter
 * for them from a five-column grid. For adjustable filters, a seek bar tunes the filter's
 * strength. The edited list is returned as the activity result. onCreate reads the intent extras
 * and the current image's filter, then initView wires the adapters and listeners. The grid
 * callback, seek bar, scroll listener and buttons all share mCurrentPosition,
 * mCurrentSelectFilterType, mTempleProgress and isShowSeekbar. When "apply all" is checked, the
 * chosen FilterTypeBean is applied to every bean. Confirming exits at once for the origin filter;
 * any other filter requires an advanced scanner user, so non-advanced users see an upgrade dialog
 * first.
 */
package com.evernote.android.multishotcamera.magic

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import scannable.access.ScannerActions
import com.evernote.android.multishotcamera.util.ScannerUserUtil
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.obnevio.filterimage.CommonBottomDialog
import com.obnevio.filterimage.EventTracker
import com.obnevio.filterimage.FilterImageAdapter
import com.obnevio.filterimage.FilterImageBean
import com.obnevio.filterimage.FilterType
import com.obnevio.filterimage.FilterTypeAdapter
import com.obnevio.filterimage.FilterTypeBean
import com.obnevio.filterimage.FilterTypeResolver
import com.obnevio.filterimage.OpenCvInitializer
import app.update.StatusBarStyler
import com.obnevio.scannable.R
import app.logging.LogForest

/**
 * Implements View.OnClickListener so that one onClick, dispatching on view id, serves all five
 * buttons registered in initView.
 */
class FilterImageActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * The adapter's beans list holds the images being edited and is what exit returns. It is lazy,
     * so it exists once any method touches it.
     */
    val mImageAdapter: FilterImageAdapter by lazy {
        FilterImageAdapter(this@FilterImageActivity)
    }
    /**
     * True while the seek bar layout is visible. The scroll listener reads it to decide whether to
     * write mTempleProgress back into the image it is leaving.
     */
    var isShowSeekbar = false
    /**
     * Index into mImageAdapter.beans of the image on screen. It comes from the intent extra and is
     * updated when the pager snaps. getCurrentIndexImage guards reads against out-of-range values.
     */
    var mCurrentPosition = 0
    private var imageList: ArrayList<FilterImageBean>? = null
    /**
     * Progress captured when the seek bar opens; backChooseMenu writes it back, so leaving via the
     * back arrow undoes the slider changes on the current image.
     */
    var mTempleProgress = 0
    /**
     * Selection given to the grid before it is attached; initFilterMenu then replaces it with the
     * current image's filter.
     */
    private var defaultType = FilterType.FILTER_ORIGIN


    companion object {
        const val FILTER_IMAGE_LIST = "filter_image_list"
        const val FILTER_RESULT_IMAGE_LIST = "filter_result_image_list"
        const val FILTER_CURRENT_INDEX = "filter_current_index"
        const val FILTER_CATEGORY = "filter_category"
        const val FILTER_ALWAYS_APPLY_ALL = "filter_always_apply_all"

        /**
         * Request code for the payment screen, matched in onActivityResult.
         */
        const val REQUEST_CODE_UPGRADE = 100

        /**
         * curIndex selects the page shown first. alwaysApplyAll pre-checks and hides the apply-all
         * box, so every filter choice goes to all images.
         */
        fun getFilterImageIntent(
            context: Context, imageList: ArrayList<FilterImageBean>,
            category: String,
            curIndex: Int = 0, alwaysApplyAll: Boolean = false
        ): Intent {
            val intent = Intent(context, FilterImageActivity::class.java)
            intent.putExtra(FILTER_IMAGE_LIST, imageList)
            intent.putExtra(FILTER_CATEGORY, category)
            intent.putExtra(FILTER_CURRENT_INDEX, curIndex)
            intent.putExtra(FILTER_ALWAYS_APPLY_ALL, alwaysApplyAll)
            return intent
        }


    }

    /**
     * Filter code and progress being edited. The seek bar changes this object's progress in place
     * instead of replacing it.
     */
    var mCurrentSelectFilterType = FilterTypeBean()

    /**
     * Read by the lazy mFilterTypeAdapter on first access, so onCreate must set it before initView
     * creates the grid. It is also the tracking category; if empty, events are skipped.
     */
    private var filterCategory = ""

    /**
     * The click callback receives the tapped filter type and, only when it differs from the
     * selection, applies that filter's default progress to the current image.
     */
    val mFilterTypeAdapter: FilterTypeAdapter by lazy {
        FilterTypeAdapter(filterCategory, object :
            FilterTypeAdapter.FilterClickListener {
            override fun filterClickListener(selectType: FilterType) {
                if (mFilterTypeAdapter.selectedType != selectType) {
                    // A rebind is forced only when switching into or out of FILTER_SHADOW. For
                    // example, shadow→origin sets true, while brightness→sharpen sets false.
                    mImageAdapter.forceRebind =
                        mFilterTypeAdapter.selectedType == FilterType.FILTER_SHADOW || selectType == FilterType.FILTER_SHADOW
                    mFilterTypeAdapter.selectedType = selectType
                    setCurrentSelectedFilter(
                        FilterTypeBean(
                            selectType.filterTypeCode,
                            selectType.defaultProgress,
                        )
                    )
                    // Runs after the current image has the new filter, so with apply-all checked
                    // the other images get the same bean.
                    checkApplyAll()
                }
                // Runs even when the tapped type is already selected, so re-tapping an adjustable
                // filter reopens its seek bar at the current progress.
                setUpFilterMenu()
            }
        })
    }


    /**
     * Cancels seek-bar changes: restores the progress saved when the bar opened, reapplies the
     * filter to the current image only, then returns to the grid.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun backChooseMenu() {
        if (LogForest.isLoggable(Log.INFO, null)) LogForest.log(
            Log.INFO, null, null,
            "backChooseMenu mTempleProgress:$mTempleProgress,mCurrentSelectFilterType:$mCurrentSelectFilterType"
        )
        mCurrentSelectFilterType.progress = mTempleProgress
        getCurrentIndexImage()?.apply {
            applyFilterType(mCurrentSelectFilterType)
            mImageAdapter.notifyDataSetChanged()
        }
        showChooseFilterMenu()
    }

    /**
     * Does nothing unless the box exists and is checked. Unchecking never reverts images already
     * changed.
     */
    fun checkApplyAll() {
        val checkApplyAll = findViewById<CheckedTextView>(R.id.check_apply_all)
        if (checkApplyAll?.isChecked == true) {
            setAllImageFilterType(mCurrentSelectFilterType)
        }
    }

    /**
     * Always reports RESULT_OK. The list extra is added only when beans is non-null and non-empty,
     * and it is wrapped in ArrayList because putParcelableArrayListExtra requires one.
     */
    private fun exit() {
        val intent = Intent()
        setResult(RESULT_OK, intent)
        val resultList = mImageAdapter.beans
        if (!resultList.isNullOrEmpty()) {
            intent.putParcelableArrayListExtra(
                FILTER_RESULT_IMAGE_LIST,
                ArrayList(resultList)
            )
        }
        finish()
    }

    /**
     * Returns null for a null or empty list or an index past the end; for example, position 3 with
     * 3 beans gives null. A negative index makes list[...] throw, which the catch logs before
     * returning null.
     */
    fun getCurrentIndexImage(): FilterImageBean? {
        try {
            val list = mImageAdapter.beans ?: return null
            if (list.isEmpty()) return null
            if (mCurrentPosition < list.size) {
                return list[mCurrentPosition]
            }
        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "getCurrentIndexImage exception : $throwable")
            }
        }
        return null
    }

    /**
     * Syncs the grid to mCurrentSelectFilterType after a page change: it always shows the grid
     * rather than the seek bar, selects the matching type and shows its name.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun initFilterMenu() {
        showChooseFilterMenu()
        mFilterTypeAdapter.selectedType =
            FilterTypeResolver.fromTypeCode(mCurrentSelectFilterType.filterTypeCode)
        mFilterTypeAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tv_filter_name)?.apply {
            text = this@FilterImageActivity.resources.getString(mFilterTypeAdapter.selectedType.filterName)
        }
    }

    /**
     * The selection is set before the adapter is attached, and this first access creates the lazy
     * adapter with filterCategory already read from the intent.
     */
    private fun initFilterTypeRv() {
        findViewById<RecyclerView>(R.id.rv_filter_image)?.layoutManager =
            GridLayoutManager(this@FilterImageActivity, 5)
        findViewById<RecyclerView>(R.id.rv_filter_image)?.apply {
            mFilterTypeAdapter.selectedType = defaultType
            adapter = mFilterTypeAdapter
        }
    }

    /**
     * Called from onCreate before initView, whose setCurrentSelectedFilter applies a filter to the
     * first shown image.
     */
    private fun initOpenCV() {
        OpenCvInitializer.init()
    }

    /**
     * Order matters: beans must be assigned before setCurrentSelectedFilter and setPageNum,
     * because both read the adapter's list and item count.
     */
    private fun initView() {
        StatusBarStyler.applyStatusBarColor(
            this,
            ContextCompat.getColor(this, com.evernote.android.multishotcamera.R.color.filter_image_color_FF232324)
        )
        initFilterTypeRv()
        findViewById<ImageView>(R.id.filter_back_img)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_seek_back)?.setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.check_apply_all)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.tv_filter_seek_confirm)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_filter_confirm)?.setOnClickListener(this)

        val manager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Snaps the pager to one image per swipe; findSnapView later tells which image settled.
        val helper = PagerSnapHelper()
        findViewById<RecyclerView>(R.id.rv_preview_image)?.apply {
            layoutManager = manager
            adapter = mImageAdapter
        }
        helper.attachToRecyclerView(findViewById(R.id.rv_preview_image))
        findViewById<RecyclerView>(R.id.rv_preview_image)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Acts only once scrolling stops, so intermediate positions during a fling never
                // change state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        val snapView: View = helper.findSnapView(manager)
                            ?: return
                        // 获取snap的位置
                        val snapPosition = recyclerView.getChildAdapterPosition(snapView)
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "SCROLL_STATE_IDLE snapPosition = $snapPosition")
                        }
                        // Ignores snaps outside the list, such as RecyclerView.NO_POSITION (-1)
                        // when the view is detached.
                        if (snapPosition < 0 || snapPosition >= (mImageAdapter.beans?.size ?: 0)) {
                            return
                        }
                        if (isShowSeekbar) {
                            if (LogForest.isLoggable(Log.INFO, null)) {
                                LogForest.log(
                                    Log.INFO, null, null,
                                    "isShowSeekbar = $isShowSeekbar, mCurrentPosition = $mCurrentPosition"
                                )
                            }
                            //如果是seekbar状态保存当前的处理，并跳转到下一个item
                            getCurrentIndexImage()?.apply {
                                // Uses the index before the update below, so the progress goes to
                                // the page being left, not the new one.
                                filterProgress = mTempleProgress
                                mImageAdapter.notifyDataSetChanged()
                            }
                        }
                        // After moving, the page label, the edited filter and the menu all follow
                        // the new image; initFilterMenu also closes the seek bar.
                        mCurrentPosition = snapPosition //记录切换后当前的位置
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(
                                Log.INFO, null, null,
                                "snapPosition = " + snapPosition
                                        + ", currentPosition = " + mCurrentPosition
                            )
                        }
                        setPageNum(mCurrentPosition)
                        mCurrentSelectFilterType =
                            getCurrentIndexImage()?.toFilterTypeBean() ?: FilterTypeBean()
                        //根据currentSelectFilterType刷新menu
                        initFilterMenu()
                    } catch (e: Throwable) {
                        if (LogForest.isLoggable(Log.ERROR, null)) {
                            LogForest.log(
                                Log.ERROR, null, null,
                                "FilterImage rv onScrollStateChanged exception :$e"
                            )
                        }
                    }
                }
            }
        })
        // toMutableList gives the adapter its own list, but the beans inside are the same objects
        // as in imageList.
        mImageAdapter.beans = imageList?.toMutableList()
        findViewById<RecyclerView>(R.id.rv_preview_image)?.scrollToPosition(mCurrentPosition)
        // Re-applies the opening image's own filter to it so the first preview shows that filter.
        setCurrentSelectedFilter(mCurrentSelectFilterType)
        setPageNum(mCurrentPosition)
        // seekbar
        findViewById<SeekBar>(R.id.seekbar_filter_image)
            ?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // fromUser is ignored, so setting progress in code (as setUpFilterMenu does) also
                // re-applies the filter.
                @SuppressLint("NotifyDataSetChanged")
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    findViewById<TextView>(R.id.tv_seekbar_num)?.text = progress.toString()
                    //应用效果
                    mImageAdapter.forceRebind = false
                    getCurrentIndexImage()?.apply {
                        // beanTmp is the same object as mCurrentSelectFilterType, so the dragged
                        // value becomes the edited progress. Apply-all is not run while dragging;
                        // it waits for the confirm button.
                        val beanTmp = mCurrentSelectFilterType
                        beanTmp.progress = progress
                        applyFilterType(beanTmp)

                        mImageAdapter.notifyDataSetChanged()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
        initFilterMenu()
    }

    /**
     * Applies one bean to every image and refreshes the pager once; a null list only refreshes.
     */
    private fun setAllImageFilterType(bean: FilterTypeBean) {
        mImageAdapter.beans?.forEach {
            it.applyFilterType(bean)
        }
        mImageAdapter.notifyDataSetChanged()
    }

    /**
     * Replaces the edited filter and applies it to the current image only. The adapter is
     * refreshed even when no image exists.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setCurrentSelectedFilter(filterTypeBean: FilterTypeBean) {
        mCurrentSelectFilterType = filterTypeBean
        getCurrentIndexImage()?.apply {
            applyFilterType(mCurrentSelectFilterType)
        }
        mImageAdapter.notifyDataSetChanged()
    }

    /**
     * Writes a 1-based label; for example, position 2 of 5 items shows "3/5". Out-of-range
     * positions or an empty adapter leave the label unchanged.
     */
    fun setPageNum(currentPosition: Int) {
        if (LogForest.isLoggable(Log.INFO, null)) LogForest.log(
            Log.INFO, null, null,
            "setPageNum currentPosition:$currentPosition"
        )
        val itemCount = mImageAdapter.itemCount
        if (itemCount <= 0) {
            if (LogForest.isLoggable(Log.INFO, null)) LogForest.log(
                Log.INFO, null, null,
                "setPageNum itemCount=$itemCount return"
            )
            return
        }
        if (currentPosition >= 0 && currentPosition < itemCount) {
            findViewById<TextView>(R.id.tv_filter_muti_page_num).text =
                "${(currentPosition + 1)}/${itemCount}"
        }
    }

    /**
     * Shows the seek bar before setting its progress, and setting it fires onProgressChanged.
     * mTempleProgress then records the value to restore if the user backs out.
     */
    fun setUpFilterMenu() {
        if (mFilterTypeAdapter.selectedType.supportAdjust) {
            showSeekbarMenu()
            findViewById<SeekBar>(R.id.seekbar_filter_image).progress =
                mCurrentSelectFilterType.progress
            mTempleProgress = mCurrentSelectFilterType.progress
            findViewById<TextView>(R.id.tv_filter_name)?.apply {
                text = this@FilterImageActivity.resources.getString(mFilterTypeAdapter.selectedType.filterName)
            }
        } else {
            showChooseFilterMenu()
        }
    }

    /**
     * Clearing isShowSeekbar stops the scroll listener from writing mTempleProgress into images.
     */
    private fun showChooseFilterMenu() {
        isShowSeekbar = false
        findViewById<View>(R.id.choose_filter_layout).visibility = View.VISIBLE
        findViewById<View>(R.id.seekbar_layout).visibility = View.GONE
    }

    private fun showSeekbarMenu() {
        isShowSeekbar = true
        findViewById<View>(R.id.choose_filter_layout).visibility = View.GONE
        findViewById<View>(R.id.seekbar_layout).visibility = View.VISIBLE
    }

    /**
     * The listener opens the payment screen with REQUEST_CODE_UPGRADE; onActivityResult handles
     * the return.
     */
    private fun showUpgradeDialog() {
        ScannerUpgradeDialog(
            this@FilterImageActivity,
            ScannerUpgradeDialog.UpgradeType.ADD_IMAGE_FILTER,
            object : ScannerUpgradeDialog.UpgradeListener {
                override fun upgrade() {
                    ScannerActions.openPaymentForResult(
                        this@FilterImageActivity,
                        REQUEST_CODE_UPGRADE,
                        "add_image_filter"
                    )
                }
            }
        ).show()
    }

    /**
     * Since onCreate defaults the category, it is empty only when the caller passes an empty
     * string explicitly.
     */
    private fun trackEvent(eventName: String, eventValue: String = "") {
        if (filterCategory.isEmpty()) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "track category can not be null")
            }
        } else {
            EventTracker.track(filterCategory, eventName, eventValue)
        }
    }

    /**
     * Exits with the edited list only if the user is now an advanced scanner user; otherwise the
     * editor stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_UPGRADE) {
            if (ScannerUserUtil.isAdvancedScanner()) {
                exit()
            }
        }
    }

    /**
     * Asks for confirmation; confirming calls the default back handling, which finishes without
     * setting a result intent, so the edits are not returned.
     */
    override fun onBackPressed() {
        val title =
            resources.getString(com.evernote.android.multishotcamera.R.string.filter_image_exit_tips_title)
        val subTitle =
            resources.getString(com.evernote.android.multishotcamera.R.string.filter_image_exit_tips_sub_title)
        val canceltext = resources.getString(com.evernote.android.multishotcamera.R.string.filter_image_exit_cancel)
        val confirmText = resources.getString(com.evernote.android.multishotcamera.R.string.filter_image_exit_confirm)
        val tipsDialog = CommonBottomDialog(
            this,
            title,
            subTitle,
            cancelText = canceltext,
            confirmText = confirmText,
            cancelAction = {},
            confirmAction = {
                super.onBackPressed()
            }
        )
        tipsDialog.show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Goes through onBackPressed so the header arrow gets the same confirmation dialog.
            R.id.filter_back_img -> {
                onBackPressed()
            }

            // Toggles first, so the tracked value and checkApplyAll both see the new state.
            R.id.check_apply_all -> {
                findViewById<CheckedTextView>(R.id.check_apply_all)?.toggle()
                val isChecked = findViewById<CheckedTextView>(R.id.check_apply_all)?.isChecked == true
                trackEvent("click_apply_all", if (isChecked) "on" else "off")
                checkApplyAll()
            }

            // Keeps the slider value, unlike iv_seek_back. It is tracked only for sharpen and
            // brightness, then spread to all images if apply-all is checked.
            R.id.tv_filter_seek_confirm -> {
                val eventName = when (mCurrentSelectFilterType.filterTypeCode) {
                    FilterType.FILTER_SHARPEN.filterTypeCode -> "sharpen_confirm"
                    FilterType.FILTER_BRIGHTNESS.filterTypeCode -> "brightness_confirm"
                    else -> ""
                }
                if(eventName.isNotEmpty()){
                    trackEvent(eventName)
                }
                showChooseFilterMenu()
                checkApplyAll()
            }

            R.id.iv_seek_back -> {
                backChooseMenu()
            }

            R.id.tv_filter_confirm -> {
                trackEvent("click_certain")
                // The origin filter never requires an upgrade; any other selected filter exits
                // only for advanced scanner users.
                if (mFilterTypeAdapter.selectedType == FilterType.FILTER_ORIGIN) {
                    exit()
                } else if (!ScannerUserUtil.isAdvancedScanner()) {
                    showUpgradeDialog()
                } else {
                    exit()
                }
            }
        }
    }

    /**
     * Reads the extras, the current image's filter, the category and the apply-all flag, then
     * builds the views. An out-of-range index is caught and logged, leaving a default
     * FilterTypeBean.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.filter_image_activity)
        imageList = intent.getParcelableArrayListExtra(FILTER_IMAGE_LIST)
        mCurrentPosition = intent.getIntExtra(FILTER_CURRENT_INDEX, 0)
        try {
            imageList?.get(mCurrentPosition)?.let {
                mCurrentSelectFilterType = it.toFilterTypeBean()
            }
        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "filter get currentIndex exception :$throwable")
            }
        }
        filterCategory =
            intent.getStringExtra(FILTER_CATEGORY) ?: "certi_filter_edit"
        val alwaysApplyAll = intent.getBooleanExtra(FILTER_ALWAYS_APPLY_ALL, false)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(
                Log.INFO, null, null,
                "onCreate mCurrentSelectFilterType:$mCurrentSelectFilterType, imageList"
                        + imageList?.size + ",mCurrentPosition:$mCurrentPosition, alwaysApplyAll:$alwaysApplyAll"
            )
        }
        // With alwaysApplyAll the box is checked and hidden, so the user cannot turn it off.
        findViewById<CheckedTextView>(R.id.check_apply_all)?.isChecked = alwaysApplyAll
        if (alwaysApplyAll) {
            findViewById<CheckedTextView>(R.id.check_apply_all)?.visibility = View.GONE
        }
        initOpenCV()
        trackEvent("show")
        initView()
    }
}
