/*
 * Runs the toolbar for a certificate result screen, which shows the document name, a rename button
 * and a page-mode selector. onViewCreated binds the views, fills the name and selector visibility
 * through updateUi, then reapplies the stored page mode and empty state. setPageMode and
 * showEmptyState keep their values in fields, so a host may call them before the view exists and
 * the values are applied once it is created. Back and rename clicks are passed to a
 * CertificateResultEditActivity host. The selector opens a popup that sets the mode on the label
 * and on that host.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.logging.LogForest
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.CertPageMode
import com.evernote.android.multishotcamera.magic.CertificateResultBaseActivity
import com.evernote.android.multishotcamera.magic.CertificateResultEditActivity
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.multishotcamera.util.ViewUtil
import com.obnevio.scannable.ScanTracker
import com.obnevio.scannable.databinding.LayoutCertPageModeSelectPageBinding

class CertificateToolbarFragment : Fragment(), View.OnClickListener {
    private var mRenameImg: ImageView? = null
    private var mDocNameTv: TextView? = null
    private var mSelectPageModeTv: TextView? = null


    /**
     * Page mode shown on the selector label. It starts as MERGE_PAGE and changes only through
     * setPageMode, which onViewCreated calls again with this value.
     */
    private var mCertPageMode = CertPageMode.MERGE_PAGE
    /**
     * Set by showEmptyState so a view created later can hide its controls again.
     */
    private var mEmptyState = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        return inflater.inflate(R.layout.amsc_fragment_gallery_cert_edit_toolbar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.amsc_home_back_img)
                .setOnClickListener(this)
        mDocNameTv = view.findViewById(R.id.amsc_doc_name_tv)
        mRenameImg = view.findViewById<ImageView>(R.id.amsc_doc_rename_img).also {
            it?.setOnClickListener(this)
        }
        mSelectPageModeTv = view.findViewById<TextView>(R.id.amsc_page_select_tv).also {
            it?.setOnClickListener(this)
        }
        // The empty state is applied last, so INVISIBLE overrides the selector visibility that
        // updateUi may have just set.
        updateUi()
        setPageMode(mCertPageMode)
        if (mEmptyState) {
            showEmptyState(true, false)
        }
    }

    /**
     * Reads the name from PreviewInfo. The selector is shown only when the certificate type has
     * more than one image: an imageCount of 2 gives VISIBLE and 1 gives GONE. If the host is not a
     * CertificateResultBaseActivity, or certificateType is null, the selector visibility is left
     * unchanged.
     */
    private fun updateUi() {
        mDocNameTv?.text = PreviewInfo.getCertificateDocName(context)
        (activity as? CertificateResultBaseActivity)?.apply {
            certificateType?.let {
                mSelectPageModeTv?.visibility = if (it.imageCount > 1) View.VISIBLE
                else View.GONE
            }
        }
    }

    /**
     * Null or empty names are ignored. Otherwise the label is updated and the name is saved
     * through PreviewInfo, which updateUi reads back later.
     */
    fun handleRenameResult(newName: String?) {
        if (newName == null || newName.isEmpty()) return
        mDocNameTv?.text = newName
        PreviewInfo.updateCertificateDocName(context, newName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - " + "onActivityResult - toolbar requestCode = $requestCode, " +
                    "resultCode = $resultCode, intent = $data")
        }
        // Cancelled or failed results are ignored. Both handled request codes only refresh the
        // name and selector visibility.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                854 -> {
                    updateUi()
                }
                REQ_ANNOTATE -> {
                    updateUi()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.amsc_home_back_img -> {
                // Close and rename act only when the host is a CertificateResultEditActivity; with
                // any other host the click does nothing.
                if (activity is CertificateResultEditActivity) {
                    ScanTracker.trackCertiAction("click_close")
                    (context as CertificateResultEditActivity).exit()
                }
            }
            R.id.amsc_doc_rename_img -> {
                if (activity is CertificateResultEditActivity) {
                    ScanTracker.trackCertiAction("click_rename")
                    // The label's current text is the starting value for the rename dialog, with
                    // an empty string if it has no text.
                    val currentName = mDocNameTv?.text?.toString() ?: ""
                    (context as CertificateResultEditActivity).showRenameFragment(currentName)
                }
            }
            R.id.amsc_page_select_tv -> {
                showSelectPageModeWindow()
            }
        }
    }

    /**
     * Builds a new popup on each click. secondModeOption stands for MERGE_PAGE and firstModeOption
     * for SPLIT_PAGE. Each listener checks its own option, unchecks the other, updates the label,
     * tells an edit-activity host and dismisses. The listeners do not write mCertPageMode.
     */
    private fun showSelectPageModeWindow() {
        val binding = LayoutCertPageModeSelectPageBinding.inflate(LayoutInflater.from(context), null, false)
        val window = PopupWindow(binding.root)
        binding.secondModeOption.setOnClickListener {
            ScanTracker.trackCertiAction("click_combine")
            binding.secondModeOption.isChecked = true
            binding.firstModeOption.isChecked = false
            mSelectPageModeTv?.text = resources.getString(CertPageMode.MERGE_PAGE.modeNameRes)
            if (activity is CertificateResultEditActivity) {
                (activity as CertificateResultEditActivity).setPageMode(CertPageMode.MERGE_PAGE)
            }
            window.dismiss()
        }
        binding.firstModeOption.setOnClickListener {
            ScanTracker.trackCertiAction("click_separate")
            binding.firstModeOption.isChecked = true
            binding.secondModeOption.isChecked = false
            mSelectPageModeTv?.text = resources.getString(CertPageMode.SPLIT_PAGE.modeNameRes)
            if (activity is CertificateResultEditActivity) {
                (activity as CertificateResultEditActivity).setPageMode(CertPageMode.SPLIT_PAGE)
            }
            window.dismiss()
        }
        // The initial checks mirror mCertPageMode, so exactly one option is checked when the popup
        // opens.
        binding.secondModeOption.isChecked = (mCertPageMode == CertPageMode.MERGE_PAGE)
        binding.firstModeOption.isChecked = (mCertPageMode == CertPageMode.SPLIT_PAGE)

        // The popup is a fixed 90 by 74 dp box, anchored under the selector and shifted 30 dp to
        // the left.
        window.width = ViewUtil.dpToPixels(requireContext(), 90f)
        window.height = ViewUtil.dpToPixels(requireContext(), 74f)
        window.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        window.isFocusable = true
        window.isOutsideTouchable = true
        window.showAsDropDown(mSelectPageModeTv,
                ViewUtil.dpToPixels(requireContext(), -30f),
                ViewUtil.dpToPixels(requireContext(), 0f))
    }

    /**
     * Stores the mode even before the view exists; the label is updated only when it is bound. It
     * reads resources, so the fragment must be attached.
     */
    fun setPageMode(pageMode: CertPageMode) {
        mCertPageMode = pageMode
        mSelectPageModeTv?.setText(resources.getString(pageMode.modeNameRes))
    }

    /**
     * INVISIBLE rather than GONE keeps the toolbar layout in place while hiding the name, rename
     * and selector. With withAnim the change goes through AnimatorCompat; otherwise it is applied
     * at once.
     */
    fun showEmptyState(emptyState: Boolean, withAnim: Boolean) {
        mEmptyState = emptyState
        val visibility = if (emptyState) View.INVISIBLE else View.VISIBLE
        if (withAnim) {
            AnimatorCompat.visibility(mDocNameTv, visibility)
            AnimatorCompat.visibility(mRenameImg, visibility)
            AnimatorCompat.visibility(mSelectPageModeTv, visibility)
        } else {
            mDocNameTv?.visibility = visibility
            mRenameImg?.visibility = visibility
            mSelectPageModeTv?.visibility = visibility
        }

    }

    /**
     * Factory that returns a fragment with no arguments; its mode and empty state start at their
     * defaults.
     */
    companion object {
        @JvmStatic
        fun create(): CertificateToolbarFragment {
            return CertificateToolbarFragment()
        }
    }
}
