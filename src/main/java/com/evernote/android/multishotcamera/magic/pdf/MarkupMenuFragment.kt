/*
 * Shows a small markup menu on a PDF screen and turns each tap into a tracked event plus a request
 * to the host PDFActivity to start one markup tool. onCreateView inflates the layout,
 * onViewCreated then sets this fragment as the click listener of the three entries, and onClick
 * picks the tool by view id: handwriting opens PEN, text opens TEXT and graphics opens ARROW.
 */
package com.evernote.android.multishotcamera.magic.pdf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.pdf.PDFActivity
import daltetro.style.ToolType

class MarkupMenuFragment : MenuFragment(), View.OnClickListener {
    companion object {
        const val TAG = "MarkupMenuFragment"
    }

    /**
     * Each read looks the entry up in the current view, so a view made again (back from the back
     * stack) gets its listeners too.
     */
    private val handwrite
        get() = view?.findViewById<View>(R.id.menu_handwrite)
    private val addText
        get() = view?.findViewById<View>(R.id.menu_add_text)
    private val addGraphics
        get() = view?.findViewById<View>(R.id.menu_add_graphics)

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        initView()
    }

    private fun initView() {
        handwrite?.setOnClickListener(this)
        addText?.setOnClickListener(this)
        addGraphics?.setOnClickListener(this)
    }

    /**
     * Assumes the fragment is attached to a PDFActivity; the cast throws if the host is another
     * activity or the fragment is detached.
     */
    private fun startMarkupPdf(toolType: ToolType) {
        (activity as PDFActivity).startMarkupTool(toolType)
    }

    /**
     * A null view or any other id matches no branch, so the click does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.menu_handwrite -> {
                TrackingHelper.trackEvent("pdf_quick_annotate", "click_handwrite", "")
                startMarkupPdf(ToolType.PEN)
            }
            R.id.menu_add_text -> {
                TrackingHelper.trackEvent("pdf_quick_annotate", "click_text", "")
                startMarkupPdf(ToolType.TEXT)
            }
            R.id.menu_add_graphics -> {
                TrackingHelper.trackEvent("pdf_quick_annotate", "click_graphics", "")
                startMarkupPdf(ToolType.ARROW)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu_markup, container, false)
    }

}
