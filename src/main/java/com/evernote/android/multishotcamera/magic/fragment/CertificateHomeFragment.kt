/*
 * Start screen for certificate scanning: shows a preview image for the selected CertificateType
 * above a horizontal list of types. Tapping a list item selects the type by its position in
 * CertificateType.values(), and updates the preview and PreviewInfo. The begin button checks the
 * camera permission; if it is missing, it requests it and returns. Otherwise it stores the chosen
 * type in PreviewInfo and opens IdScanCameraActivity. Showing or hiding the fragment switches the
 * host activity's grid guide line.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.LogForest
import app.update.ScannableChannelChecker
import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.scannable.ScanTracker
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.idscan.IdScanCameraActivity

class CertificateHomeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set in onAttach. The cast throws ClassCastException if the host is not a
     * BaseMagicCameraActivity.
     */
    private var mActivity: BaseMagicCameraActivity? = null
    private var imagePreview: ImageView? = null
    private var rvPreviewIDs: RecyclerView? = null

    /**
     * Read from PreviewInfo when the fragment is constructed, and read again in initView. A type
     * changed elsewhere is therefore picked up each time the view is rebuilt.
     */
    private var currentCertificateType: CertificateType = PreviewInfo.certificateType

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as BaseMagicCameraActivity?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.amsc_fragment_preview_begin_ids, container, false)
    }

    private fun initView(view: View) {
        imagePreview = view.findViewById(R.id.imagePreview)
        rvPreviewIDs = view.findViewById(R.id.rvPreviewIDs)
        view.findViewById<TextView>(R.id.tvBegin).setOnClickListener(this)

        currentCertificateType = PreviewInfo.certificateType
        imagePreview?.setImageResource(currentCertificateType.drawableResId)
        rvPreviewIDs?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        // A new adapter is created for each view, so the click listener always refers to the
        // current imagePreview.
        val adapter: PreviewBeginCertificateAdapter = PreviewBeginCertificateAdapter(requireContext())
        rvPreviewIDs?.adapter = adapter
        adapter.itemClickListener = (object : PreviewBeginCertificateAdapter.ItemClickListener {
            override fun click(position: Int) {
                val logger = LogForest
                if (logger.isLoggable(Log.DEBUG, null)) {
                    logger.log(Log.DEBUG, null, null, "##### click position = $position")
                }
                ScanTracker.trackCategoryAction("certi_camera", "click_to_choose")
                // position must be a valid index into CertificateType.values(); an out-of-range
                // value throws. The type is written to both the field and PreviewInfo, so they
                // stay in step.
                val certificateType = CertificateType.values()[position]
                imagePreview?.setImageResource(certificateType.drawableResId)
                currentCertificateType = certificateType
                PreviewInfo.certificateType = certificateType
            }
        })
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tvBegin) {
            ScanTracker.trackCategoryAction("certi_camera", "click_start")
            val permissionManager = PermissionManager.get()
            // Without camera permission, the tap only starts a request and returns. The user has
            // to tap begin again once the permission is granted.
            if (!permissionManager.hasPermission(Permission.CAMERA)) {
                // The request goes through PermissionManager directly when
                // ScannableChannelChecker.isScannableChannel() is true, and through the host
                // activity otherwise.
                if (ScannableChannelChecker.isScannableChannel()) {
                    PermissionManager.get().requestPermissionAsync(Permission.CAMERA)
                } else {
                    mActivity?.requestCameraPermission()
                }
                return
            }
            val previewParams = PreviewInfo
            // Writes the chosen type again before launching, so the camera activity reads the same
            // type shown in the preview.
            previewParams.certificateType = currentCertificateType
            // Guards against the fragment being detached, since requireContext would throw then.
            if (null != context) {
                IdScanCameraActivity.start(requireContext())
            }
        }
    }

    /**
     * While this screen is visible the grid guide line is hidden, and a show event is tracked.
     * When hidden, the line is restored according to the grid-guideline preference.
     */
    override fun onHiddenChanged(isHidden: Boolean) {
        super.onHiddenChanged(isHidden)
        if (!isHidden) {
            mActivity?.gridGuideLine?.visibility = View.GONE
            TrackingHelper.trackEvent("certi_camera", "show", "")
        } else {
            mActivity?.gridGuideLine?.visibility = if (PrefKeys.cameraHomeGridGuideline.value) View.VISIBLE else View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    companion object {
        const val TAG = "CertificateHomeFragment"
    }
}
