/*
 * Shows a bottom-sheet menu with import, scan and cancel rows for an e-signature, forwarding the
 * first two to lambdas given at construction. The companion show builds the sheet and shows it,
 * tagged with the class's simple name. The dialog comes from onCreateDialog, the layout from
 * onCreateView, and click handlers are wired in onViewCreated once the view exists. When the
 * dialog shows, the sheet container is made transparent and opened fully expanded.
 */
package com.evernote.android.multishotcamera.view

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.evernote.android.multishotcamera.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ESignatureMenu(val onImport: () -> Unit = {}, val onScan: () -> Unit = {}) : BottomSheetDialogFragment() {
    companion object {
        fun show(manager: FragmentManager?, onImport: () -> Unit, onScan: () -> Unit): ESignatureMenu? {
            // With no manager nothing is shown and null is returned, so callers must handle a null
            // result.
            if (manager == null) return null
            return ESignatureMenu(onImport, onScan).apply {
                show(manager, ESignatureMenu::class.java.simpleName)
            }
        }
    }

    private fun initListener() {
        // Import and scan clicks do not dismiss the sheet here; only the cancel row does.
        requireView().findViewById<TextView>(R.id.tv_import_esignature)?.setOnClickListener {
            onImport.invoke()
        }
        requireView().findViewById<TextView>(R.id.tv_scan_esignature)?.setOnClickListener {
            onScan.invoke()
        }
        // Unlike the two rows above, this lookup has no safe call, so the layout must contain
        // tv_cancel.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated sheet comes from the no-argument constructor and has no callbacks, so it
        // closes instead of showing actions that do nothing.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = FixHeightBottomSheetDialog(requireContext())
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            // The non-null assertion relies on the design_bottom_sheet container existing once the
            // dialog is showing. Setting the state to expanded keeps the sheet from opening at its
            // peek height.
            BottomSheetBehavior.from(bottomSheet!!).state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.amsc_menu_esignature, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
