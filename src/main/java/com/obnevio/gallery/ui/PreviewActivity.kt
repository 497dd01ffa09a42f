/*
 * Shows album files as swipeable pages, with a header counting the current position and checked
 * files and a select button whose icon follows the current file's checked flag. The activity
 * registers on the bus in onCreate and gets its PreviewFile from a sticky onReceivePreviewData
 * event; a blank PreviewFile stands in until that arrives. After that, the views, the adapter and
 * selectPage all read and write that one shared object. finish posts the object back on the bus,
 * and onDestroy unregisters and drops the sticky copy.
 */
package com.obnevio.gallery.ui

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import logging2.TagLogger
import com.obnevio.gallery.adapter.PreviewAdapter
import com.obnevio.gallery.bean.AlbumFile
import com.obnevio.gallery.bean.PreviewFile
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R

open class PreviewActivity : AppCompatActivity() {

    private var toolbar: Toolbar? = null

    private var finishButton: TextView? = null
    private var selectButton: TextView? = null
    private var viewPager: ViewPager? = null

    private var adapter: PreviewAdapter? = null

    internal var previewFile: PreviewFile? = null

    /**
     * sync selected file info with preview data
     */
    private fun syncSelectedFile() {
        val selectIndex = previewFile!!.getPosition()
        val previewDataList = previewFile!!.getAllFiles()

        // The icon is updated only when the list is non-empty and the stored position is inside
        // it. For example, position 3 with 3 files skips the update and leaves the icon as it was.
        if (previewDataList != null && previewDataList.isNotEmpty() && selectIndex < previewDataList.size) {
            updateSelectIcon(previewDataList[previewFile!!.getPosition()])
        }
    }

    internal fun updateSelectIcon(previewData: AlbumFile?) {
        if (previewData == null) return

        // A checked file gets the select drawable and an unchecked one gets the unselect drawable,
        // drawn at the button's left.
        val id = if (previewData.isChecked()) R.drawable.vd_album_select else R.drawable.vd_album_unselect
        val drawable = resources.getDrawable(id)
        selectButton!!.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    internal fun updateHeader() {
        // The title is 1-based: position 0 of 5 files reads "1/5".
        toolbar!!.title = "${previewFile!!.getPosition() + 1}/${previewFile!!.getAllFiles().size}"
        // The done label is formatted from the checked count and the maximum count taken from the
        // same PreviewFile.
        finishButton!!.text = getString(R.string.album_done, previewFile!!.getCheckedFiles().size, previewFile!!.getMaxCount())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_preview_activity)

        val gray = resources.getColor(R.color.gallery_bg_transparent_gray)
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            navigationBarColor = Color.BLACK
        }

        // On M and later the status bar takes the transparent gray. The light-status-bar flag is
        // set only when that color equals white or redesign_color_bg, so icons stay readable on a
        // light bar. Older versions get redesign_color_gray instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = gray
            if (gray == Color.WHITE || gray == resources.getColor(R.color.redesign_color_bg)) {
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            window.statusBarColor = resources.getColor(R.color.redesign_color_gray)
        }

        RxBus.getDefault().register(this)

        // A blank PreviewFile is created here so the non-null reads in updateHeader and
        // syncSelectedFile below do not throw when no data has arrived yet.
        if (previewFile == null) {
            previewFile = PreviewFile()
        }

        toolbar = findViewById<View>(R.id.preview_toolbar) as Toolbar
        finishButton = findViewById<View>(R.id.preview_toolbar_btn_finish) as TextView
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        selectButton = findViewById<View>(R.id.preview_footer_btn_select) as TextView
        viewPager = findViewById<View>(R.id.preview_view_pager) as ViewPager

        updateHeader()
        syncSelectedFile()

        viewPager!!.addOnPageChangeListener(PageChangeListener(this))
        toolbar!!.setNavigationOnClickListener(NavigationClickListener(this))
        finishButton!!.setOnClickListener(DoneClickListener(this))
        selectButton!!.setOnClickListener(SelectClickListener(this))

        adapter = PreviewAdapter(this, previewFile!!.getAllFiles())
        adapter!!.setClickListener(AdapterItemClickListener(this))
        adapter!!.setLongClickListener(AdapterSelectListener(this))
        // More than 3 pages keeps 3 pages on each side of the current one, and exactly 3 keeps 2.
        // With 1 or 2 pages the ViewPager's default limit stays.
        if (adapter!!.count > 3) {
            viewPager!!.offscreenPageLimit = 3
        } else if (adapter!!.count > 2) {
            viewPager!!.offscreenPageLimit = 2
        }
        viewPager!!.adapter = adapter

        viewPager!!.setCurrentItem(previewFile!!.getPosition(), true)
    }

    /** Done, Back and the up arrow all end here: the album takes the selection back through the bus. */
    override fun finish() {
        RxBus.getDefault().post(previewFile!!)
        super.finish()
    }

    override fun onDestroy() {
        RxBus.getDefault().unregister(this)
        // Removing the sticky PreviewFile stops it from being delivered to the next subscriber
        // that registers for it.
        RxBus.getDefault().removeStickyEvent(PreviewFile::class.java)

        super.onDestroy()
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceivePreviewData(f: PreviewFile?) {
        // A null event keeps the current data, and only when there is none does a blank
        // PreviewFile take its place.
        if (f != null) {
            previewFile = f
        }

        if (previewFile == null) {
            previewFile = PreviewFile()
        }

        // 更新预览
        adapter!!.setFiles(previewFile!!.getAllFiles())
        // The adapter, pager position, header and icon are all refreshed from the newly stored
        // object, in the same order of reads as onCreate.
        viewPager!!.setCurrentItem(previewFile!!.getPosition(), true)
        updateHeader()
        syncSelectedFile()
    }

    companion object {
        protected val LOG = TagLogger.forClass(PreviewActivity::class.java)

        internal fun selectPage(activity: PreviewActivity, position: Int) {
            // The index is set before updateHeader because the header reads it. The position must
            // be within getAllFiles(), or the lookup throws.
            activity.previewFile!!.setPosition(position)
            activity.updateSelectIcon(activity.previewFile!!.getAllFiles()[position])
            activity.updateHeader()
        }
    }
}
