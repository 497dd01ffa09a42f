package com.evernote.android.multishotcamera.magic

import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A dialog fragment whose window fills the screen; subclasses give the look with setStyle in
 * onCreate and the content in onCreateView.
 */
open class BaseFullScreenDialogFragment : DialogFragment() {

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
