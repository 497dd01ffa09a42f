/*
 * Defines what every preview fragment must provide for the camera screen: tray contents, state
 * refresh, image add, delete and undo, tip mode, gallery results and transition options. The one
 * concrete helper derives emptiness from the subclass's tray count.
 */
package com.evernote.android.multishotcamera.magic.fragment

import androidx.core.app.ActivityOptionsCompat
import com.evernote.android.multishotcamera.PreviewTipMode
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.state.State

abstract class PreviewBaseFragment : BaseMagicFragment() {

    companion object {
        const val TAG = "ImagePreviewFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun removeAll()

    abstract fun refreshMagicState(state: State?)

    abstract fun onImageDeleted()

    abstract fun getTraySize() : Int

    abstract fun onImageAdded(images: List<Image>)

    abstract fun setMode(mode: PreviewTipMode?)

    abstract fun onGalleryActivityResult()

    abstract fun tipForCertificate(scanFileType: ScanFileType)

    abstract fun undoDelete(image: Image?)

    abstract fun createDefaultOptions() : ActivityOptionsCompat?

    fun isTrayEmpty(): Boolean {
        // Relies entirely on the subclass's getTraySize, so a subclass that reports a wrong count
        // also breaks this check.
        return getTraySize() == 0
    }
}
