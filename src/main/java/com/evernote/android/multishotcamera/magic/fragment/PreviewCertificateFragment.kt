/*
 * Start screen for certificate scanning: a horizontal list of certificate types, a large preview
 * of the selected type and a Begin button. The selection lives in currentCertificateType and is
 * mirrored into the shared PreviewInfo.certificateType, which is also where it is restored from
 * when the view is built. Begin writes the selection back, asks the host activity to start the
 * certificate flow and records a tracking event. The host must be a BaseMagicCameraActivity.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.scannable.ScannableTracker
import app.logging.LogForest

class PreviewCertificateFragment : BaseFragment() {

    companion object {
        const val TAG = "PreviewIDsFragment"
    }

    private lateinit var rvPreviewIDs: RecyclerView
    private lateinit var imagePreview: ImageView
    private var mActivity: BaseMagicCameraActivity? = null
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Initialized when the fragment is constructed and read again in onCreateView, so a recreated
     * view shows the current shared value.
     */
    private var currentCertificateType = PreviewInfo.certificateType

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Unchecked cast: attaching to any other activity throws ClassCastException.
        mActivity = context as BaseMagicCameraActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.amsc_fragment_preview_begin_ids, container, false)
        rvPreviewIDs = rootView.findViewById(R.id.rvPreviewIDs)
        imagePreview = rootView.findViewById(R.id.imagePreview)
        rootView.findViewById<TextView>(R.id.tvBegin).setOnClickListener {
            PreviewInfo.certificateType = currentCertificateType
            mActivity?.startCertificateFragment(currentCertificateType)
            // Tracking label by certificate type position
            val event = when (PreviewInfo.certificateType.ordinal) {
                0 -> "ID"
                1 -> "hukou"
                2 -> "passport"
                3 -> "diploma"
                4 -> "bankcard"
                5 -> "business"
                6 -> "deed"
                7 -> "driver"
                8 -> "vehicle"
                9 -> "general"
                else -> throw NoWhenBranchMatchedException()
            }
            ScannableTracker.trackEvent("certi", "click_start_create", event)
        }
        val layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        rvPreviewIDs.layoutManager = layoutManager
        val adapter = PreviewBeginCertificateAdapter(requireContext())
        rvPreviewIDs.adapter = adapter
        adapter.itemClickListener = (
            object : PreviewBeginCertificateAdapter.ItemClickListener {
                override fun click(position: Int) {
                    if (LogForest.isLoggable(Log.DEBUG, null)) {
                        LogForest.log(Log.DEBUG, null, null, "##### click position = $position")
                    }
                    // The adapter position is used as an index into CertificateType.values(), so
                    // the adapter's item order must match the enum order. A position past the end
                    // throws ArrayIndexOutOfBoundsException.
                    val type = CertificateType.values()[position]
                    imagePreview.setImageResource(type.drawableResId)
                    currentCertificateType = type
                    // The shared value changes on selection, even if Begin is never pressed.
                    PreviewInfo.certificateType = type
                }
            }
        )
        // Resyncs with the shared type so the preview image matches it whenever the view is
        // recreated.
        currentCertificateType = PreviewInfo.certificateType
        imagePreview.setImageResource(currentCertificateType.drawableResId)
        return rootView

    }
}
