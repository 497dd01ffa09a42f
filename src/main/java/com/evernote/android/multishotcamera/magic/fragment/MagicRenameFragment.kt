/*
 * Shows a full-screen dialog for editing a document name, prefilled from the arguments and limited
 * to 50 characters. Confirming with a non-empty name that differs from the original passes it to
 * MagicRenameListener and dismisses. An unchanged name just dismisses, and an empty one leaves the
 * dialog open. The confirm button is disabled while the field is empty, and tapping the outer
 * container or cancel dismisses without saving.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.logging.LogForest
import com.evernote.android.multishotcamera.magic.BaseFullScreenDialogFragment
import com.obnevio.scannable.R

class MagicRenameFragment : BaseFullScreenDialogFragment(), View.OnClickListener, TextWatcher {

    /**
     * Original name from the arguments, used to skip the callback when nothing changed.
     */
    private var currentDocName = ""

    private var mListener: MagicRenameListener? = null

    private var maxLength = COMMON_DOC_NAME_LENGTH_MAX

    companion object {
        private const val COMMON_DOC_NAME_LENGTH_MAX = 50

        const val EXTRA_RESTORE_TITLE = "EXTRA_TITLE"

        /**
         * The listener is stored in a field on the instance, not in the arguments bundle.
         */
        fun newInstance(docName: String, listener: MagicRenameListener) =
            MagicRenameFragment().apply {
                arguments = Bundle().also {
                    it.putString(EXTRA_RESTORE_TITLE, docName)
                }
                setListener(listener)
            }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        isCancelable = true
        setStyle(STYLE_NORMAL, R.style.cert_edit_dialog_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_magic_rename, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI()

    }

    private fun initUI() {
        requireView().let { view ->

            view.findViewById<RelativeLayout>(R.id.rename_container).setOnClickListener(this)

            view.findViewById<TextView>(R.id.amsc_rename_cancel).setOnClickListener(this)
            view.findViewById<TextView>(R.id.amsc_rename_complete).setOnClickListener(this)
            // Registered so taps inside the content area are consumed; onClick has no branch for
            // it, so they do nothing instead of reaching the outer container, which dismisses.
            view.findViewById<ConstraintLayout>(R.id.rename_content_container)
                .setOnClickListener(this)

            currentDocName = arguments?.getString(EXTRA_RESTORE_TITLE) ?: ""
            // The length filter is installed before setText, so a longer prefilled name is also
            // cut to maxLength.
            view.findViewById<EditText>(R.id.amsc_rename_edittext).filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            view.findViewById<EditText>(R.id.amsc_rename_edittext).setText(currentDocName)
            // The hint string is formatted with maxLength.
            view.findViewById<EditText>(R.id.amsc_rename_edittext).hint =
                resources.getString(R.string.magic_rename_max_length_hint, maxLength)
            view.findViewById<EditText>(R.id.amsc_rename_edittext).addTextChangedListener(this)
            view.findViewById<EditText>(R.id.amsc_rename_edittext).requestFocus()
        }
    }

    private fun saveAndExit() {
        val newDocName =
            view?.findViewById<EditText>(R.id.amsc_rename_edittext)?.text?.toString()
        // The INFO level is checked first so the message string is built only when it will be
        // logged.
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "newDocName = $newDocName, oldDocName = $currentDocName")
        }
        // Also covers a null view, where the name cannot be read.
        if (newDocName.isNullOrEmpty()) {
            // 新文件名为空时不保存
            return
        }

        if (newDocName == currentDocName) {
            exit()
            return
        }
        // The listener is called only for a non-empty name that differs from the original.
        mListener?.confirmNewName(newDocName)
        exit()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rename_container, R.id.amsc_rename_cancel -> {
                exit()
            }
            R.id.amsc_rename_complete -> {
                saveAndExit()
            }
        }
    }

    /**
     * Keeps the confirm button disabled and unclickable whenever the field is empty, matching the
     * empty-name check in saveAndExit.
     */
    override fun afterTextChanged(s: Editable?) {
        if (TextUtils.isEmpty(s)) {
            requireView().findViewById<TextView>(R.id.amsc_rename_complete).isEnabled = false
            requireView().findViewById<TextView>(R.id.amsc_rename_complete).isClickable = false
        } else {
            requireView().findViewById<TextView>(R.id.amsc_rename_complete).isEnabled = true
            requireView().findViewById<TextView>(R.id.amsc_rename_complete).isClickable = true
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    fun setListener(listener: MagicRenameListener) {
        mListener = listener
    }

    fun exit() {
        dismiss()
    }

    interface MagicRenameListener {
        fun confirmNewName(newName: String)
    }

}
