/*
 * Full-screen dialog fragment that lets the user pick TXT, Word or PDF as the export format.
 * onAttach finds a ShareTypeListener, first in the host context and then in the parent fragment,
 * and each format tap is passed to that listener as an ExportFileType. Picking a format does not
 * close the dialog: only the back icon calls dismiss, and the listener decides what happens next.
 * If neither the host nor the parent implements the interface, format taps do nothing.
 */
package com.evernote.android.multishotcamera.magic.share

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evernote.android.multishotcamera.magic.BaseFullScreenDialogFragment
import com.evernote.android.multishotcamera.magic.ExportFileType
import com.obnevio.scannable.R

class ShareFileTypeDialogFragment : BaseFullScreenDialogFragment(), View.OnClickListener {

    companion object {
        const val TAG = "ShareFileTypeDialogFragment"

        fun newInstance(): ShareFileTypeDialogFragment {
            return ShareFileTypeDialogFragment()
        }
    }

    /**
     * Stays null when neither the host context nor the parent fragment implements
     * ShareTypeListener; every call site uses ?. for this reason.
     */
    private var mListener: ShareTypeListener? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ShareTypeListener) {
            mListener = context
        }
        // Checked after the context, so when both implement the interface the parent fragment
        // wins.
        parentFragment?.let {
            if (it is ShareTypeListener) {
                mListener = it
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press and outside taps can close the dialog, as well as the back icon.
        isCancelable = true
        setStyle(STYLE_NORMAL, R.style.full_screen_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_magic_share_file_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView reads the fragment's view, which is only set after onCreateView returns, so it
        // must run here and not in onCreate.
        initView()
    }

    private fun initView() {
        view?.findViewById<ImageView>(R.id.iv_share_type_back)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.amsc_export_type_txt)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.amsc_export_type_word)?.setOnClickListener(this)

        val pdf = view?.findViewById<TextView>(R.id.amsc_export_type_pdf)
        pdf?.setOnClickListener(this)
    }

    // View.OnClickListener

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.iv_share_type_back -> {
                dismiss()
            }
            R.id.amsc_export_type_txt -> {
                // The dialog stays open after a format is picked; the listener must dismiss it if
                // needed.
                mListener?.selectExportFileType(ExportFileType.EXPORT_TYPE_TXT)
            }
            R.id.amsc_export_type_word -> {
                mListener?.selectExportFileType(ExportFileType.EXPORT_TYPE_WORD)
            }
            R.id.amsc_export_type_pdf -> {
                mListener?.selectExportFileType(ExportFileType.EXPORT_TYPE_PDF)
            }
        }
    }

    // Interface
    interface ShareTypeListener {
        /**
         * Receives the ExportFileType the user tapped.
         */
        fun selectExportFileType(fileType: ExportFileType)
    }

}
