/*
 * Turns images into OcrImage records, each with its guid and the file path chosen by
 * MagicFileHelper.getImageToShow. It passes them, with the activity and the long-press flag, to
 * the registered scanner's uploadImages. An empty list does nothing.
 */
package app.ocr.bridge

import android.app.Activity
import app.scanner.ScannerApi
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.obnevio.library.ocr.bean.OcrImage

internal object OcrLauncher {
    fun sendToOcr(activity: Activity, images: List<Image>, isLongPress: Boolean = false) {
        if (images.isEmpty()) {
            return
        }
        val ocrImages = ArrayList<OcrImage>()
        images.forEach {
            ocrImages.add(OcrImage().apply {
                guid = it.guid
                filePath = MagicFileHelper.getImageToShow(it).absolutePath
            })
        }
        ScannerApi.ScannerRegistry.getScanner().uploadImages(activity, ocrImages, isLongPress);
    }
}
