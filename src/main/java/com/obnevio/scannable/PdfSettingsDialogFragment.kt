/*
 * Runs a full-screen dialog where the user picks a PDF page-number position, page size and
 * orientation, then reports the choice to a listener. onViewCreated calls
 * PdfSettings.loadSettings(), and initView copies PdfSettings' three values into working fields
 * and highlights the matching item in each view group. Each click logs a tracking event and goes
 * through an apply method that updates one field and re-highlights its group, using the enum
 * ordinal as the index. Saving passes only the alignment to PdfSettings.savePageAlignment, sends
 * all three values plus a changed flag in an Intent to the listener, and dismisses; cancelling
 * only dismisses.
 */
package com.obnevio.scannable

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.children
import com.evernote.android.multishotcamera.magic.BaseFullScreenDialogFragment
import com.evernote.android.multishotcamera.magic.pdf.PdfSettings
import com.evernote.skitchkit.models.DaltetroPageDirection
import com.evernote.skitchkit.models.DaltetroPageNumberAlignment
import com.evernote.skitchkit.models.DaltetroPageSize
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator

class PdfSettingsDialogFragment : BaseFullScreenDialogFragment(), View.OnClickListener {
    /**
     * Set when size or direction differs from PdfSettings; an alignment change alone leaves it
     * false, because the alignment is saved directly instead.
     */
    private var settingsChanged = false
    /**
     * Set only through newInstance or setPdfSettingListener and never written to a Bundle, so an
     * instance the framework rebuilds with the no-arg constructor has none and submitSettings
     * skips the callback.
     */
    private var pdfSettingListener: PdfSettingListener? = null

    /**
     * Each list must hold its views in the declaration order of the matching enum, because the
     * select methods use the ordinal as the list index.
     */
    private val pageNumberViews = ArrayList<View>()
    private val pageSizeViews = ArrayList<View>()
    private val orientationViews = ArrayList<View>()

    /**
     * These defaults are overwritten by initView with PdfSettings' values before any click can
     * happen.
     */
    private var pageAlignment = DaltetroPageNumberAlignment.NO
    private var pageSize = DaltetroPageSize.A4
    private var pageDirection = DaltetroPageDirection.VERTICAL

    companion object Factory {
        fun newInstance(pdfSettingListener: PdfSettingListener): PdfSettingsDialogFragment {
            val pdfSettingsDialogFragment = PdfSettingsDialogFragment()
            pdfSettingsDialogFragment.setPdfSettingListener(pdfSettingListener)
            return pdfSettingsDialogFragment
        }
    }

    interface PdfSettingListener {
        fun onSettingsChanged(data: Intent)
    }

    override fun onClick(view: View) {
        // Ids not listed here are ignored, and every listed branch logs a tracking event before
        // acting.
        when (view.id) {
            R.id.amsc_settings_cancel -> {
                TrackingHelper.trackEvent("pdf_setup", "click_cancel", "")
                dismiss()
            }

            R.id.amsc_settings_complete -> {
                TrackingHelper.trackEvent("pdf_setup", "click_save", "")
                submitSettings()
            }

            R.id.amsc_no_page_number -> {
                TrackingHelper.trackEvent("pdf_setup", "page", "click_none")
                applyPageAlignment(DaltetroPageNumberAlignment.NO)
            }

            R.id.amsc_bl_page_number -> {
                TrackingHelper.trackEvent("pdf_setup", "page", "click_left")
                applyPageAlignment(DaltetroPageNumberAlignment.BL)
            }

            R.id.amsc_bc_page_number -> {
                TrackingHelper.trackEvent("pdf_setup", "page", "click_center")
                applyPageAlignment(DaltetroPageNumberAlignment.BC)
            }

            R.id.amsc_br_page_number -> {
                TrackingHelper.trackEvent("pdf_setup", "page", "click_right")
                applyPageAlignment(DaltetroPageNumberAlignment.BR)
            }

            R.id.amsc_a3_page_size -> {
                TrackingHelper.trackEvent("pdf_setup", "size", "click_a3")
                applyPageSize(DaltetroPageSize.A3)
            }

            R.id.amsc_a4_page_size -> {
                TrackingHelper.trackEvent("pdf_setup", "size", "click_a4")
                applyPageSize(DaltetroPageSize.A4)
            }

            R.id.amsc_a5_page_size -> {
                TrackingHelper.trackEvent("pdf_setup", "size", "click_a5")
                applyPageSize(DaltetroPageSize.A5)
            }

            R.id.amsc_b4_page_size -> {
                TrackingHelper.trackEvent("pdf_setup", "size", "click_b4")
                applyPageSize(DaltetroPageSize.B4)
            }

            R.id.amsc_b5_page_size -> {
                TrackingHelper.trackEvent("pdf_setup", "size", "click_b5")
                applyPageSize(DaltetroPageSize.B5)
            }

            R.id.amsc_pdf_horizontal -> {
                TrackingHelper.trackEvent("pdf_setup", "orientation", "click_landscape")
                applyPageDirection(DaltetroPageDirection.HORIZONTAL)
            }

            R.id.amsc_pdf_vertical -> {
                TrackingHelper.trackEvent("pdf_setup", "orientation", "click_portrait")
                applyPageDirection(DaltetroPageDirection.VERTICAL)
            }
        }
    }

    private fun applyPageSize(pageSize: DaltetroPageSize) {
        this.pageSize = pageSize
        // For example, an ordinal of 1 highlights the second view added, amsc_a4_page_size, and
        // clears the other four.
        selectPageSizeItem(pageSize.ordinal)
    }

    private fun applyPageAlignment(pageAlignment: DaltetroPageNumberAlignment) {
        if (pageAlignment == DaltetroPageNumberAlignment.NO) {
            this.pageAlignment = pageAlignment
            selectPageNumberItem(pageAlignment.ordinal)
        } else {
            // Page numbers other than "none" are only selectable with an account
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                this.pageAlignment = pageAlignment
                selectPageNumberItem(pageAlignment.ordinal)
            } else {
                // Without an account, neither the field nor the highlight changes; if the fragment
                // has no activity nothing else happens, otherwise the login-or-toast helper is
                // launched.
                val parentActivity = activity ?: return
                AppHelper.launchLoginOrToast(parentActivity, "pdf_page_setup")
            }
        }
    }

    private fun applyPageDirection(pageDirection: DaltetroPageDirection) {
        this.pageDirection = pageDirection
        selectOrientationItem(pageDirection.ordinal)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.amsc_pdf_setting_layout, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A back-press dismissal bypasses submitSettings, so the listener is not called in that
        // case.
        isCancelable = true
        setStyle(STYLE_NORMAL, R.style.ServiceDialogCursorTheme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before initView, which reads PdfSettings' values to seed the working fields.
        PdfSettings.loadSettings()
        initView()
    }

    /**
     * requireView throws unless the view exists, so this can only run from onViewCreated or later;
     * the add order below fixes each view's index.
     */
    private fun initView() {
        requireView().findViewById<ImageView>(R.id.amsc_settings_cancel).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.amsc_settings_complete).setOnClickListener(this)

        pageNumberViews.add(requireView().findViewById(R.id.amsc_no_page_number))
        pageNumberViews.add(requireView().findViewById(R.id.amsc_bl_page_number))
        pageNumberViews.add(requireView().findViewById(R.id.amsc_bc_page_number))
        pageNumberViews.add(requireView().findViewById(R.id.amsc_br_page_number))
        for (view in pageNumberViews) {
            view.setOnClickListener(this)
        }

        pageSizeViews.add(requireView().findViewById(R.id.amsc_a3_page_size))
        pageSizeViews.add(requireView().findViewById(R.id.amsc_a4_page_size))
        pageSizeViews.add(requireView().findViewById(R.id.amsc_a5_page_size))
        pageSizeViews.add(requireView().findViewById(R.id.amsc_b4_page_size))
        pageSizeViews.add(requireView().findViewById(R.id.amsc_b5_page_size))
        for (view in pageSizeViews) {
            view.setOnClickListener(this)
        }

        // Horizontal gets index 0 and vertical index 1, so HORIZONTAL must be the first
        // DaltetroPageDirection constant for the highlight to match.
        orientationViews.add(requireView().findViewById(R.id.amsc_pdf_horizontal))
        orientationViews.add(requireView().findViewById(R.id.amsc_pdf_vertical))
        for (view in orientationViews) {
            view.setOnClickListener(this)
        }

        this.pageAlignment = PdfSettings.pageAlignment
        this.pageSize = PdfSettings.pageSize
        this.pageDirection = PdfSettings.pageDirection

        // The stored choice is highlighted before the user clicks anything.
        selectPageNumberItem(pageAlignment.ordinal)
        selectPageSizeItem(pageSize.ordinal)
        selectOrientationItem(pageDirection.ordinal)
    }

    private fun submitSettings() {
        // Alignment is handed to savePageAlignment as soon as it differs; size and direction are
        // not saved here and only raise settingsChanged.
        if (pageAlignment != PdfSettings.pageAlignment) {
            PdfSettings.savePageAlignment(pageAlignment)
        }

        if (pageSize != PdfSettings.pageSize) {
            settingsChanged = true
        }

        if (pageDirection != PdfSettings.pageDirection) {
            settingsChanged = true
        }

        // The enums go in as Serializable extras, since Kotlin enum classes implement
        // java.io.Serializable through java.lang.Enum; all three values are sent even when nothing
        // changed.
        var data = Intent()
        data.putExtra("extra_pdf_settings_changed", settingsChanged)
        data.putExtra("extra_pdf_page_alignment", pageAlignment)
        data.putExtra("extra_pdf_page_size", pageSize)
        data.putExtra("extra_pdf_page_direction", pageDirection)

        // With no listener the values are dropped, but the dialog still closes.
        pdfSettingListener?.onSettingsChanged(data)

        dismiss()
    }

    fun setPdfSettingListener(pdfSettingListener: PdfSettingListener) {
        this.pdfSettingListener = pdfSettingListener
    }

    /**
     * Uses the enum ordinal as the list index, so pageNumberViews must be filled in the same order
     * as the DaltetroPageNumberAlignment constants. Items that are not a LinearLayout are skipped
     * and never change state.
     */
    private fun selectPageNumberItem(position: Int) {
        // size is the last index; an empty list gives -1 and skips the loop, and a position
        // outside 0..size leaves every item deselected.
        val size = pageNumberViews.size - 1
        if (size >= 0) {
            for (i in 0..size) {
                val view = pageNumberViews[i]
                val isSelect = position == i
                if (view is LinearLayout) {
                    // Only the selected item gets the selected state and enabled children; every
                    // other LinearLayout gets neither.
                    view.setSelected(isSelect)
                    for (child in view.children) {
                        child.setEnabled(isSelect)
                    }
                }
            }
        }
    }

    /**
     * Same scheme as selectPageNumberItem over orientationViews; views that are not a LinearLayout
     * are skipped.
     */
    private fun selectOrientationItem(position: Int) {
        val size = orientationViews.size - 1
        if (size >= 0) {
            for (i in 0..size) {
                val view = orientationViews[i]
                val isSelect = position == i
                if (view is LinearLayout) {
                    view.setSelected(isSelect)
                    for (child in view.children) {
                        child.setEnabled(isSelect)
                    }
                }
            }
        }
    }

    /**
     * Unlike the other two select methods, this one only updates RelativeLayout items, so
     * page-size views of any other type never change state.
     */
    private fun selectPageSizeItem(position: Int) {
        val size = pageSizeViews.size - 1
        if (size >= 0) {
            for (i in 0..size) {
                val view = pageSizeViews[i]
                val isSelect = position == i
                if (view is RelativeLayout) {
                    view.setSelected(isSelect)
                    for (child in view.children) {
                        child.setEnabled(isSelect)
                    }
                }
            }
        }
    }
}
