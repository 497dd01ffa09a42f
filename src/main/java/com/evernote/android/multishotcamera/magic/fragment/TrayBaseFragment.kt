/*
 * Declares the abstract image-tray contract that subclasses implement, with getTraySize as the
 * single count from which isTrayEmpty is derived.
 */
package com.evernote.android.multishotcamera.magic.fragment

import com.evernote.android.multishotcamera.database.Image

abstract class TrayBaseFragment : BaseMagicFragment() {
    abstract fun onImageAdded(images: List<Image>)
    abstract fun onImageDeleted()
    /**
     * The image parameter is nullable, so implementations must handle an undo with no image.
     */
    abstract fun undoDelete(image: Image?)
    abstract fun removeAll()
    abstract fun onGalleryActivityResult()
    abstract fun getTraySize(): Int

    /**
     * Derived from getTraySize() and true only when it is exactly 0.
     */
    val isTrayEmpty: Boolean
        get() = getTraySize() == 0
}
