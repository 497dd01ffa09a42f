package com.evernote.android.multishotcamera.magic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.share.MagicShareListener
import com.evernote.android.multishotcamera.magic.share.ShareChannelDialogFragment
import com.evernote.android.multishotcamera.magic.share.ShareImageAdapter
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.android.multishotcamera.view.WaterMarkDrawable
import com.evernote.ui.BetterFragmentActivity

import java.util.ArrayList

/**
 * Share screen for scanned images and certificates: shows the images to export (with the watermark
 * and slogan they are exported with) and opens the share channels for them. The export success
 * flow (ExportSuccessDialog, MagicCameraBridge) reads [imageList] and [isFromToolPageExport] back
 * from this screen.
 */
class MagicShareActivity : BetterFragmentActivity(), MagicShareListener, ShareImageAdapter.ShareImageListener {

    /** The images being shared, from the starting intent. */
    var imageList: ArrayList<Image>? = null

    /** True when the export was started from a tool page rather than from a capture. */
    var isFromToolPageExport = false

    private var isCertMode = false
    private var certPageMode: CertPageMode? = null
    private var waterMarkStr = ""
    private var mAdapter: ShareImageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_magic_share)

        imageList = intent.getParcelableArrayListExtra(EXTRA_IMAGE_LIST) ?: arrayListOf()
        isFromToolPageExport = intent.getBooleanExtra(EXTRA_FROM_TOOL_PAGE_EXPORT, false)
        isCertMode = intent.getBooleanExtra(EXTRA_CERT_MODE, false)
        certPageMode = intent.getSerializableExtra(EXTRA_CERT_PAGE_MODE) as CertPageMode?
        waterMarkStr = intent.getStringExtra(EXTRA_WATER_MARK) ?: ""

        findViewById<View>(R.id.amsc_share_back).setOnClickListener { finish() }
        findViewById<View>(R.id.amsc_share_export).setOnClickListener { showShareChannels() }

        // The certificate page is laid out as A4 in portrait over the screen width.
        val containerA4Width = UiUtil.getScreenWidth(this).toDouble()
        val containerA4Height = containerA4Width * 297.0 / 210.0
        val waterMark = if (waterMarkStr.isEmpty()) null else WaterMarkDrawable(this, waterMarkStr)
        val showSlogan = MagicPref.getBoolean(this, "WATER_MARK_SWITCH", true)
        val certificateType: CertificateType? = if (isCertMode) PreviewInfo.certificateType else null
        val adapter = ShareImageAdapter(this, isCertMode, certPageMode, showSlogan, waterMark,
                containerA4Width, containerA4Height, certificateType, this)
        adapter.imageList = imageList ?: arrayListOf()
        adapter.mSelectedItems = ArrayList(adapter.imageList)
        mAdapter = adapter

        val recyclerView = findViewById<RecyclerView>(R.id.amsc_share_list)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    private fun showShareChannels() {
        if (getShareFilePathList().isEmpty()) {
            return
        }
        val fileType = if (isCertMode) FileType.IMAGE else PreviewInfo.loadFileType(this)
        ShareChannelDialogFragment.newInstance(fileType, this)
                .show(supportFragmentManager, ShareChannelDialogFragment.TAG)
    }

    override fun updateSelectedState() {
        findViewById<View>(R.id.amsc_share_export).isEnabled = mAdapter?.mSelectedItems?.isNotEmpty() == true
    }

    override fun showPaywall() {
    }

    override fun getShareFilePathList(): ArrayList<String> {
        val selected = mAdapter?.mSelectedItems ?: imageList ?: arrayListOf()
        val paths = ArrayList<String>()
        for (image in selected) {
            paths.add(MagicFileHelper.getImageToShow(image).absolutePath)
        }
        return paths
    }

    override fun needAddToRecent(): Boolean {
        return true
    }

    override fun getShareTrackCategory(): String {
        return if (isCertMode) "certi" else "scannable"
    }

    companion object {
        const val EXTRA_IMAGE_LIST = "EXTRA_IMAGE_LIST"
        const val EXTRA_WATER_MARK = "EXTRA_WATER_MARK"
        const val EXTRA_CERT_MODE = "EXTRA_CERT_MODE"
        const val EXTRA_CERT_PAGE_MODE = "EXTRA_CERT_PAGE_MODE"
        const val EXTRA_FROM_TOOL_PAGE_EXPORT = "EXTRA_FROM_TOOL_PAGE_EXPORT"

        @JvmStatic
        fun startMagicShareForScan(context: Context, images: List<Image>, waterMarkStr: String?): Intent {
            return Intent(context, MagicShareActivity::class.java)
                    .putParcelableArrayListExtra(EXTRA_IMAGE_LIST, ArrayList(images))
                    .putExtra(EXTRA_WATER_MARK, waterMarkStr ?: "")
        }

        @JvmStatic
        fun startMagicShareForCertificate(context: Context, images: List<Image>, pageMode: CertPageMode?,
                                          waterMarkStr: String?): Intent {
            return startMagicShareForScan(context, images, waterMarkStr)
                    .putExtra(EXTRA_CERT_MODE, true)
                    .putExtra(EXTRA_CERT_PAGE_MODE, pageMode)
        }
    }
}
