/*
 * Crop step for the writing-erase flow: it crops the Image's colored file and writes the result
 * into its enhance file, creating one named from PreviewInfo.documentGuid when none exists. If the
 * rotation changed during cropping, each of the raw, colored and enhance files that exist is
 * decoded, rotated by the new angle and rewritten, and then the rotation is reset. mImage and
 * initialRotation come from MagicCropFragment, which both constructors feed. The method ends by
 * pushing the updated Image into PreviewInfo's cache.
 */
package com.evernote.android.multishotcamera.magic.erase

import com.evernote.android.bitmap.ImageFormat2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.webkit.MimeTypeMap

import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.Rotation
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.crop.MagicCropFragment
import com.evernote.android.multishotcamera.util.BitmapUtil
import com.evernote.android.multishotcamera.util.MagicFileHelper

import java.io.File

class EraseWriteCropFragment : MagicCropFragment {

    /**
     * The framework recreates the fragment through this constructor; the image then comes from
     * the state that MagicCropFragment saves.
     */
    constructor() : super()

    constructor(image: Image) : super(image)

    companion object {
        fun newInstance(image: Image): EraseWriteCropFragment {
            return EraseWriteCropFragment(image)
        }
    }

    /**
     * 获取要裁剪的图片文件
     */
    override fun getCropImageFile(): File {
        // The crop source is the colored version, not the raw file under fileName.
        return MagicFileHelper.getColoredFile(mImage)
    }

    /**
     * 保存裁剪后的图片
     */
    override fun saveCroppedBitmap(resultBitmap: Bitmap) {
        // Fallback when MimeTypeMap knows no type for a file's extension.
        val defaultMime = "image/jpeg"
        try {
            // The cropped bitmap is stored only when a colored file is named. Without one, only
            // the rotation handling below runs.
            if (!TextUtils.isEmpty(mImage.coloredFileName)) {
                if (!TextUtils.isEmpty(mImage.enhanceFileName)) {
                    val enhanceFile = MagicFileHelper.getEnhanceFile(mImage)
                    // A named enhance file that is missing on disk gets no write, and show stays
                    // unchanged.
                    if (enhanceFile.exists()) {
                        val currentFormat = ImageFormat2.JPEG
                        // The file is overwritten using the JPEG MIME type, whatever its
                        // extension.
                        MagicFileHelper.saveNewFile(enhanceFile, currentFormat.mimeType, resultBitmap)
                        mImage.show = UiShowType.ENHANCE.name
                    }
                } else {
                    // 没有 enhanceFile 时应该相当裁剪前需要新建一个 enhanceFile
                    val uuid = PreviewInfo.documentGuid
                    val timeStamp = System.currentTimeMillis()
                    // The name combines the document guid with the current time in milliseconds
                    // and uses the JPEG extension.
                    val newFile = MagicFileHelper.createEnhanceFile(
                        uuid,
                        timeStamp,
                        ImageFormat2.JPEG.extension
                    )
                    MagicFileHelper.saveNewFile(newFile, ImageFormat2.JPEG.mimeType, resultBitmap)
                    // Storing the name lets the rotation block below, and any later getEnhanceFile
                    // call, find this file.
                    mImage.enhanceFileName = newFile.name
                    mImage.show = UiShowType.ENHANCE.name
                }
            }
            // 处理旋转相关
            if (initialRotation != mImage.rotation) {
                // The angle used is mImage.rotation itself, not its difference from
                // initialRotation.
                val rotateAngle = mImage.rotation
                if (!TextUtils.isEmpty(mImage.fileName)) {
                    val imageFile = MagicFileHelper.getImageFile(mImage)
                    if (imageFile.exists()) {
                        val extension = imageFile.extension
                        // For example, "png" gives "image/png", while an unknown extension gives
                        // "image/jpeg". The extension is also recorded as rawExt.
                        mImage.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: defaultMime
                        mImage.rawExt = extension
                        val bitmap = BitmapFactory.decodeFile(imageFile.path)
                        val rotateBitmap = BitmapUtil.getRotateBitmap(rotateAngle, bitmap)
                        // The rotated bitmap replaces the original file in place, and both bitmaps
                        // are freed afterwards.
                        MagicFileHelper.saveNewFile(imageFile, mImage.mime, rotateBitmap)
                        // 回收
                        bitmap.recycle()
                        rotateBitmap.recycle()
                    }
                }
                if (!TextUtils.isEmpty(mImage.coloredFileName)) {
                    val coloredFile = MagicFileHelper.getColoredFile(mImage)
                    if (coloredFile.exists()) {
                        val extension = coloredFile.extension
                        mImage.coloredMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: defaultMime
                        mImage.coloredExt = extension
                        val bitmap = BitmapFactory.decodeFile(coloredFile.path)
                        val rotateBitmap = BitmapUtil.getRotateBitmap(rotateAngle, bitmap)
                        MagicFileHelper.saveNewFile(coloredFile, mImage.coloredMime, rotateBitmap)
                        // 回收
                        bitmap.recycle()
                        rotateBitmap.recycle()
                    }
                }
                if (!TextUtils.isEmpty(mImage.enhanceFileName)) {
                    val enhanceFile = MagicFileHelper.getEnhanceFile(mImage)
                    if (enhanceFile.exists()) {
                        val extension = enhanceFile.extension
                        // This MIME type is only used for the write. Unlike the raw and colored
                        // files, it is not stored on the Image.
                        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: defaultMime
                        val bitmap = BitmapFactory.decodeFile(enhanceFile.path)
                        // When the crop result was just written here, this rotates that result as
                        // well.
                        val rotateBitmap = BitmapUtil.getRotateBitmap(rotateAngle, bitmap)
                        MagicFileHelper.saveNewFile(enhanceFile, mime, rotateBitmap)
                        // 回收
                        bitmap.recycle()
                        rotateBitmap.recycle()
                    }
                } else {
                    // Reached only when the rotation changed and no enhance file is named, so the
                    // cropped bitmap was never stored. The isRecycled check avoids freeing it
                    // twice.
                    if (!resultBitmap.isRecycled) {
                        resultBitmap.recycle()
                    }
                }
                // Reset because the files now hold the rotated pixels.
                mImage.rotation = Rotation.UP.angle
            }
            // 这一步很重要，确保 PreviewInfo 缓存的 Image 信息更新为最新
            mImage?.let { PreviewInfo.update(it) }
        } catch (e: Exception) {
            // Any exception ends the method here. File writes and field changes already made stay
            // as they are, and the PreviewInfo update is skipped.
            e.printStackTrace()
        }
    }
}
