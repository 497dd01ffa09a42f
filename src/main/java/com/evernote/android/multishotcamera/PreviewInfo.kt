/*
 * Holds the state of the scan document being built: an ordered in-memory list of Image objects,
 * the document guid, the chosen ScanFileType and CertificateType, and a default document name for
 * each scan mode. The list methods run under the object lock, change previewImageList, and write
 * the whole list as Gson JSON under PREVIEW_IMAGE_LIST through MagicPref. Most of them also
 * renumber each Image.position to its index, update imagesCount and set refreshPreviewImages. When
 * a delete, update or reset leaves the list empty, the stored list and RESTORE_DOCUMENT_GUID are
 * blanked and the scanner from ScannerRegistry is told to cancelScan. Default names are read from
 * MagicPref and, if blank, built from a string resource and written back. scanFileType and
 * certificateType are shared settings that getScanType, getDocName and the naming methods read, so
 * set them before calling those.
 */
package com.evernote.android.multishotcamera

import android.content.Context
import app.AppContext
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.FileType
import com.google.gson.Gson
import app.scanner.ScannerApi.ScannerRegistry
import java.util.Date
import java.util.UUID
import java.util.Vector
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 保存当前扫描文档的预览信息：图片列表、文档 guid、扫描类型以及各类型的默认文档名
 */
object PreviewInfo {

    /**
     * Int codes for scan kinds. getScanTypeForTargetScanType maps six ScanFileType values onto
     * COMMON, OCR, PUZZLE, ERASE_WRITE, TABLE_OCR and TRANSLATE_OCR. SCAN_FILE_TYPE_PDF is never
     * produced there; it is only returned by pdfType and compared in isPdfType and
     * isCertificateType. isCertificateType treats any int other than -1 and 10 to 15 as a
     * certificate code.
     */
    const val SCAN_FILE_TYPE_COMMON = -1
    const val SCAN_FILE_TYPE_PDF = 10
    const val SCAN_FILE_TYPE_OCR = 11
    const val SCAN_FILE_TYPE_PUZZLE = 12
    const val SCAN_FILE_TYPE_TABLE_OCR = 13
    const val SCAN_FILE_TYPE_TRANSLATE_OCR = 14
    const val SCAN_FILE_TYPE_ERASE_WRITE = 15

    /**
     * Created on first use, which is the first time a list method serializes previewImageList.
     */
    private val gson by lazy {
        Gson()
    }

    /**
     * Volatile, so a value written under the lock by loadPreviewGuid or setPreviewGuid is seen by
     * readers that don't take the lock. It stays empty until one of those runs.
     */
    @Volatile
    var documentGuid: String = ""

    /**
     * This clears only the in-memory guid. CURRENT_DOCUMENT_GUID stays stored, so a later
     * loadPreviewGuid brings the same guid back. It takes the object lock that the list
     * methods hold.
     */
    @Synchronized
    fun clearCachedPreviewInfo(){
        documentGuid = ""
        previewImageList.clear()
        imagesCount = 0
        refreshPreviewImages.set(true)
        // Here, unlike in clearAll, blanking the stored list is not followed by clearing
        // RESTORE_DOCUMENT_GUID or cancelling the scan.
        MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", "")
    }

    // 最近文档的数量，用来表示最近有无文档
    var recentDocumentCount = AtomicInteger(0)
    /**
     * 当前的扫描类型
     */
    var scanFileType = ScanFileType.COMMON

    /**
     * scanFileType 的补充，表示当前的证件类型
     */
    var certificateType = CertificateType.ID

    var isExpunge: AtomicBoolean = AtomicBoolean(false)
    /**
     * Set to true by insert, addAll, insert(oldImage, newImage), a matching delete, deleteList,
     * resetAll, clearAll and clearCachedPreviewInfo. No method in this object sets it back to
     * false.
     */
    var refreshPreviewImages: AtomicBoolean = AtomicBoolean(false)
    var showHomeTipDialog: AtomicBoolean = AtomicBoolean(false)

    /**
     * No method in this object changes recentDocumentCount, so this only reflects what callers
     * have stored in it.
     */
    fun hasRecentDocument(): Boolean {
        return recentDocumentCount.get() > 0
    }

    val previewImageList = Vector<Image>()
    /**
     * 记录缓存列表中的图片数目
     */
    @Volatile
    var imagesCount: Int = 0

    // 通用扫描类型
    val commonType: Int
        get() = SCAN_FILE_TYPE_COMMON

    // PDF 类型
    val pdfType: Int
        get() = SCAN_FILE_TYPE_PDF

    val puzzleImageType: Int
        get() = SCAN_FILE_TYPE_PUZZLE

    // 表格识别类型
    val tableOcrType: Int
        get() = SCAN_FILE_TYPE_TABLE_OCR

    // 翻译类识别类型
    val translateOcrType: Int
        get() = SCAN_FILE_TYPE_TRANSLATE_OCR

    // 橡皮擦类型
    val eraseWriteType: Int
        get() = SCAN_FILE_TYPE_ERASE_WRITE

    // 根据扫描类型判定是否通用类型
    fun isCommonFileType(scanType: Int): Boolean = scanType == SCAN_FILE_TYPE_COMMON
    // 根据扫描类型判定是否 PDF 类型
    fun isPdfType(scanType: Int): Boolean = scanType == SCAN_FILE_TYPE_PDF
    // 根据扫描类型判定是否图片文字识别
    fun isOcrExtractType(scanType: Int): Boolean = scanType == SCAN_FILE_TYPE_OCR
    // 根据扫描类型判定是否搜题拍摄
    fun isPuzzleImageType(scanType: Int): Boolean = scanType == SCAN_FILE_TYPE_PUZZLE
    // 根据扫描类型判定是否表格识别
    fun isTableOcrType(scanType: Int): Boolean = scanType == SCAN_FILE_TYPE_TABLE_OCR
    // 根据扫描类型判定是否翻译类识别
    fun isTranslateOcrType(scanType: Int): Boolean = scanType == SCAN_FILE_TYPE_TRANSLATE_OCR
    // 根据扫描类型判定是否橡皮擦类型
    fun isEraseWriteType(scanType: Int): Boolean = scanType == SCAN_FILE_TYPE_ERASE_WRITE
    // 是否通用拍摄，根据扫描类型来判定
    fun isCommonCapture(scanType: Int): Boolean = scanType == SCAN_FILE_TYPE_COMMON || scanType == SCAN_FILE_TYPE_OCR || scanType == SCAN_FILE_TYPE_PUZZLE
    // 当前的扫描类型是否通用拍摄
    fun isCommonCapture(): Boolean = scanFileType == ScanFileType.COMMON || scanFileType == ScanFileType.OCR_EXTRACT
            || scanFileType == ScanFileType.IMAGE_PUZZLE || scanFileType == ScanFileType.TABLE_OCR
            || scanFileType == ScanFileType.TRANSLATE_OCR || scanFileType == ScanFileType.ERASE_WRITE
    // 指定的扫描类型是否通用拍摄
    fun isCommonCapture(scanFileType: ScanFileType): Boolean = scanFileType == ScanFileType.COMMON || scanFileType == ScanFileType.OCR_EXTRACT
            || scanFileType == ScanFileType.IMAGE_PUZZLE || scanFileType == ScanFileType.TABLE_OCR
            || scanFileType == ScanFileType.TRANSLATE_OCR || scanFileType == ScanFileType.ERASE_WRITE
    // 是否证件类型，即不属于以上任何一种类型
    fun isCertificateType(scanType: Int): Boolean = scanType != SCAN_FILE_TYPE_COMMON && scanType != SCAN_FILE_TYPE_PDF
            && scanType != SCAN_FILE_TYPE_OCR && scanType != SCAN_FILE_TYPE_PUZZLE && scanType != SCAN_FILE_TYPE_TABLE_OCR
            && scanType != SCAN_FILE_TYPE_TRANSLATE_OCR && scanType != SCAN_FILE_TYPE_ERASE_WRITE

    // 根据用户选择的扫描类型来获取扫描类型默认值
    fun getScanTypeForTargetScanType(targetScanType: ScanFileType): Int {
        // Types other than these six take the current certificateType's code, so certificateType
        // must be set before this is called.
        return when (targetScanType) {
            // For example, IMAGE_PUZZLE gives 12, while a certificate ScanFileType falls to else
            // and returns certificateType.scanType.
            ScanFileType.COMMON -> SCAN_FILE_TYPE_COMMON
            ScanFileType.OCR_EXTRACT -> SCAN_FILE_TYPE_OCR
            ScanFileType.IMAGE_PUZZLE -> SCAN_FILE_TYPE_PUZZLE
            ScanFileType.ERASE_WRITE -> SCAN_FILE_TYPE_ERASE_WRITE
            ScanFileType.TABLE_OCR -> SCAN_FILE_TYPE_TABLE_OCR
            ScanFileType.TRANSLATE_OCR -> SCAN_FILE_TYPE_TRANSLATE_OCR
            else -> certificateType.scanType
        }
    }

    // 根据扫描类型来获取扫描类型默认值
    fun getScanType(): Int {
        // Reads the shared scanFileType, so the result changes whenever scanFileType is
        // reassigned, or certificateType is reassigned while in a certificate mode.
        return getScanTypeForTargetScanType(scanFileType)
    }

    // 是否可以自动切边，比较常见的模式
    fun supportAutoCrop(mScanFileType: ScanFileType) = mScanFileType == ScanFileType.COMMON || mScanFileType == ScanFileType.OCR_EXTRACT
    // 是否不支持 Auto
    fun notSupportAuto(mScanFileType: ScanFileType) = mScanFileType == ScanFileType.IMAGE_PUZZLE ||
            mScanFileType == ScanFileType.TABLE_OCR || mScanFileType == ScanFileType.TRANSLATE_OCR || mScanFileType == ScanFileType.ERASE_WRITE

    /**
     * Reads the shared scanFileType, while notSupportImportFromPdf takes the type as an argument.
     * The two are not complements: a certificate ScanFileType makes both false. supportAutoCrop
     * and notSupportAuto likewise both return false for certificate modes.
     */
    fun supportImportFromPdf() = scanFileType == ScanFileType.COMMON ||
            scanFileType == ScanFileType.OCR_EXTRACT || scanFileType == ScanFileType.IMAGE_PUZZLE

    fun notSupportImportFromPdf(mScanFileType: ScanFileType) = mScanFileType == ScanFileType.TABLE_OCR ||
            mScanFileType == ScanFileType.TRANSLATE_OCR || mScanFileType == ScanFileType.ERASE_WRITE

    /**
     * 创建通用扫描模式下的文件名并保存
     */
    private fun createCommonDocName(context: Context?): String {
        // 有的地方拿不到 context ，返回空即可
        if (context == null) return ""
        // The name is the string resource, an underscore, then the current time formatted by
        // MagicFileHelper.getOcrExtractNameFormat. The OCR, erase, puzzle, table and translate
        // names are built the same way.
        val docNameBase = context.getString(R.string.amsc_scannable_document_name) + "_"
        val newDocName = docNameBase + MagicFileHelper.getOcrExtractNameFormat().format(Date(System.currentTimeMillis()))
        // Stored so that getCommonDocName keeps returning this name, with its first timestamp,
        // until updateCommonDocName writes over it.
        MagicPref.setString(context, "CURRENT_DOC_NAME", newDocName)
        return newDocName
    }
    // 手动更新通用扫描文档的文件名
    fun updateCommonDocName(context: Context?, newDocName: String) {
        // Writes straight over CURRENT_DOC_NAME. An empty newDocName makes the next
        // getCommonDocName build and store a fresh timestamped name.
        MagicPref.setString(context, "CURRENT_DOC_NAME", newDocName)
    }
    // 获取通用扫描类型下的默认文件名（通常是创建日期）
    fun getCommonDocName(context: Context?): String {
        // 从 Preference 中拿到数据
        val commonDocName = MagicPref.getString(context, "CURRENT_DOC_NAME", "")
        // With a null context, createCommonDocName returns an empty string and stores nothing, so
        // a later call that has a context still creates the name.
        return if (commonDocName.isEmpty()) createCommonDocName(context) else commonDocName
    }
    /**
     * 创建证件扫描模式下的文件名并保存
     */
    private fun createCertificateDocName(context: Context?): String {
        // 有的地方拿不到 context ，返回空即可
        if (context == null) return ""
        // The when has no else, so it must cover every CertificateType value, and adding a value
        // needs a branch here. The base comes from certificateType at creation time only.
        val docNameBase = when(certificateType) {
            CertificateType.ID -> context.getString(R.string.amsc_certificate_id)
            CertificateType.DIPLOMA -> context.getString(R.string.amsc_certificate_diploma)
            CertificateType.DRIVERS -> context.getString(R.string.amsc_certificate_driers)
            CertificateType.PASSPORT -> context.getString(R.string.amsc_certificate_passport)
            CertificateType.BANKCARD -> context.getString(R.string.amsc_certificate_bank_card)
            CertificateType.BUSINESS -> context.getString(R.string.amsc_certificate_business)
            CertificateType.HOUSEHOLD -> context.getString(R.string.amsc_certificate_house_hold)
            CertificateType.VEHICLE -> context.getString(R.string.amsc_certificate_vehicle)
            CertificateType.DEED -> context.getString(R.string.amsc_certificate_deed)
            CertificateType.GENERAL -> context.getString(R.string.amsc_certificate_general)
        }
        // Unlike the timestamped modes, no date is added: the base is passed as a format argument
        // into amsc_certificate_document.
        val newDocName = context.getString(R.string.amsc_certificate_document, docNameBase)
        MagicPref.setString(context, "CURRENT_CERTIFICATE_NAME", newDocName)
        return newDocName
    }
    // 手动更新证件文档的文件名
    fun updateCertificateDocName(context: Context?, newDocName: String) {
        MagicPref.setString(context, "CURRENT_CERTIFICATE_NAME", newDocName)
    }
    // 获取证件扫描类型下的默认文件名
    fun getCertificateDocName(context: Context?): String {
        // 从 Preference 中拿到数据
        val certificateDocName = MagicPref.getString(context, "CURRENT_CERTIFICATE_NAME", "")
        // One key serves every certificate type. After switching certificateType from ID to
        // PASSPORT, this still returns the stored ID name until updateCertificateDocName replaces
        // it or it is blanked.
        return if (certificateDocName.isEmpty()) createCertificateDocName(context) else certificateDocName
    }
    /**
     * 创建图片文字识别的默认文件名并保存
     */
    private fun createOcrExtractDocName(context: Context?): String {
        // 有的地方拿不到 context ，返回空即可
        if (context == null) return ""
        // Same pattern as the common name, with the amsc_ocr_type prefix and its own key, so each
        // mode keeps a separate default name.
        val docNameBase = context.getString(R.string.amsc_ocr_type) + "_"
        val newDocName = docNameBase + MagicFileHelper.getOcrExtractNameFormat().format(Date(System.currentTimeMillis()))
        MagicPref.setString(context, "CURRENT_OCR_EXTRACT_NAME", newDocName)
        return newDocName
    }
    // 手动更新图片文字识别文档的文件名
    fun updateOcrExtractDocName(context: Context?, newDocName: String) {
        MagicPref.setString(context, "CURRENT_OCR_EXTRACT_NAME", newDocName)
    }
    // 获取图片文字识别扫描类型下的默认文件名（通常是创建日期）
    fun getOcrExtractDocName(context: Context?): String {
        // 从 Preference 中拿到数据
        val ocrExtractDocName = MagicPref.getString(context, "CURRENT_OCR_EXTRACT_NAME", "")
        return if (ocrExtractDocName.isEmpty()) createOcrExtractDocName(context) else ocrExtractDocName
    }
    /**
     * 创建橡皮擦的默认文件名并保存
     */
    private fun createEraseWriteDocName(context: Context?): String {
        // 有的地方拿不到 context ，返回空即可
        if (context == null) return ""
        // Erase-write names follow the same pattern under CURRENT_ERASE_WRITE_NAME.
        val docNameBase = context.getString(R.string.amsc_erase_write) + "_"
        val newDocName = docNameBase + MagicFileHelper.getOcrExtractNameFormat().format(Date(System.currentTimeMillis()))
        MagicPref.setString(context, "CURRENT_ERASE_WRITE_NAME", newDocName)
        return newDocName
    }
    /**
     * 手动更新橡皮擦文档的文件名
     */
    fun updateEraseWriteDocName(context: Context?,newDocName: String){
        MagicPref.setString(context, "CURRENT_ERASE_WRITE_NAME",newDocName)
    }
    /**
     * 获取橡皮擦扫描类型下的默认文件名（通常是创建日期）
     */
    fun getEraseWriteDocName(context: Context?): String{
        //从Preference中拿到数据
        val eraseWriteDocName = MagicPref.getString(context, "CURRENT_ERASE_WRITE_NAME","")
        return if(eraseWriteDocName.isEmpty()) createEraseWriteDocName(context) else eraseWriteDocName
    }

    /**
     * 创建搜题拍摄的默认文件名并保存
     */
    private fun createPuzzleImageDocName(context: Context?): String {
        // 有的地方拿不到 context ，返回空即可
        if (context == null) return ""
        // Puzzle names follow the same pattern under CURRENT_PUZZLE_IMAGE_NAME.
        val docNameBase = context.getString(R.string.amsc_puzzle_type) + "_"
        val newDocName = docNameBase + MagicFileHelper.getOcrExtractNameFormat().format(Date(System.currentTimeMillis()))
        MagicPref.setString(context, "CURRENT_PUZZLE_IMAGE_NAME", newDocName)
        return newDocName
    }
    // 手动更新搜题拍摄文档的文件名
    fun updatePuzzleImageDocName(context: Context?, newDocName: String) {
        MagicPref.setString(context, "CURRENT_PUZZLE_IMAGE_NAME", newDocName)
    }
    // 获取搜题拍摄扫描类型下的默认文件名（通常是创建日期）
    fun getPuzzleImageDocName(context: Context?): String {
        // 从 Preference 中拿到数据
        val ocrExtractDocName = MagicPref.getString(context, "CURRENT_PUZZLE_IMAGE_NAME", "")
        return if (ocrExtractDocName.isEmpty()) createPuzzleImageDocName(context) else ocrExtractDocName
    }

    /**
     * 创建表格识别的默认文件名并保存
     */
    fun createTableOcrDocName(context: Context?): String {
        // 有的地方拿不到 context ，返回空即可
        if (context == null) return ""
        // Public, unlike the common, certificate, OCR, erase and puzzle create methods. Calling it
        // directly always overwrites CURRENT_TABLE_OCR_NAME with a new timestamp.
        val docNameBase = context.getString(R.string.amsc_table_ocr_type) + "_"
        val newDocName = docNameBase + MagicFileHelper.getOcrExtractNameFormat().format(Date(System.currentTimeMillis()))
        MagicPref.setString(context, "CURRENT_TABLE_OCR_NAME", newDocName)
        return newDocName
    }
    // 手动更新表格识别文档的文件名
    fun updateTableDocName(context: Context?, newDocName: String) {
        MagicPref.setString(context, "CURRENT_TABLE_OCR_NAME", newDocName)
    }
    // 获取表格识别扫描类型下的默认文件名（通常是创建日期）
    fun getTableOcrDocName(context: Context?): String {
        // 从 Preference 中拿到数据
        val ocrExtractDocName = MagicPref.getString(context, "CURRENT_TABLE_OCR_NAME", "")
        return if (ocrExtractDocName.isEmpty()) createTableOcrDocName(context) else ocrExtractDocName
    }

    // 创建翻译类识别的默认文件名并保存
    fun createTranslateOcrDocName(context: Context?): String {
        // 有的地方拿不到 context ，返回空即可
        if (context == null) return ""
        // Also public. A direct call replaces the stored translate name with a new timestamp.
        val docNameBase = context.getString(R.string.amsc_translate_ocr_type) + "_"
        val newDocName =
            docNameBase + MagicFileHelper.getOcrExtractNameFormat().format(Date(System.currentTimeMillis()))
        MagicPref.setString(context, "CURRENT_TRANSLATE_OCR_NAME", newDocName)
        return newDocName
    }

    // 获取翻译类识别扫描类型下的默认文件名（通常是创建日期）
    fun getTranslateOcrDocName(context: Context?): String {
        // 从 Preference 中拿到数据
        val ocrExtractDocName = MagicPref.getString(context, "CURRENT_TRANSLATE_OCR_NAME", "")
        return if (ocrExtractDocName.isEmpty()) createTranslateOcrDocName(context) else ocrExtractDocName
    }

    //根据扫描类型来获取文档默认名
    fun getDocName(context: Context?): String{
        // Dispatches on the shared scanFileType. Every ScanFileType outside these six, including
        // certificate modes, gets the certificate name.
        return when(scanFileType){
            ScanFileType.COMMON -> getCommonDocName(context)
            ScanFileType.OCR_EXTRACT -> getOcrExtractDocName(context)
            ScanFileType.IMAGE_PUZZLE -> getPuzzleImageDocName(context)
            ScanFileType.TABLE_OCR -> getTableOcrDocName(context)
            ScanFileType.TRANSLATE_OCR -> getTranslateOcrDocName(context)
            ScanFileType.ERASE_WRITE -> getEraseWriteDocName(context)
            else -> getCertificateDocName(context)
        }
}

    /**
     * 添加 Image 对象到列表中去
     * @param image 需要添加的对象
     */
    @Synchronized
    fun insert(image: Image) {
        // Appends at the end, so the renumbering below gives the new image position size - 1; for
        // example, a third image gets 2.
        previewImageList.add(image)
        imagesCount = previewImageList.size
        refreshPreviewImages.set(true)
        // Positions are rewritten to match list indices, so the sort that follows keeps this order
        // and the saved JSON lists images in position order.
        for ((i, image1) in previewImageList.withIndex()) {
            image1.position = i
        }
        previewImageList.sortBy { it.position }
        // The whole list is serialized, so the stored PREVIEW_IMAGE_LIST matches the in-memory
        // list after this change.
        val value = gson.toJson(previewImageList)
        MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", value)
    }

    @Synchronized
    fun addAll(imageList: List<Image>) {
        // Images are appended in imageList's order and numbered after the existing ones. An empty
        // imageList still sets refreshPreviewImages and rewrites the stored list.
        previewImageList.addAll(imageList)
        imagesCount = previewImageList.size
        refreshPreviewImages.set(true)
        for ((i, image1) in previewImageList.withIndex()) {
            image1.position = i
        }
        previewImageList.sortBy { it.position }
        val value = gson.toJson(previewImageList)
        MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", value)
    }

    @Synchronized
    fun insert(oldImage: Image, newImage: Image) {
        // Matches by guid, so oldImage may be a different object with the same guid. If nothing
        // matches, nothing changes and nothing is saved.
        val image: Image? = previewImageList.firstOrNull {
            it.guid == oldImage.guid
        }
        if (image == null) {
            //invalid
            return
        }
        // indexOf uses Image equality rather than the guid. newImage goes before the match: [A, B,
        // C] with oldImage B becomes [A, new, B, C], renumbered 0 to 3.
        val i = previewImageList.indexOf(image)
        if (i >= 0) {
            previewImageList.insertElementAt(newImage, i)
        } else {
            previewImageList.add(newImage)
        }
        imagesCount = previewImageList.size
        refreshPreviewImages.set(true)
        for ((i, image1) in previewImageList.withIndex()) {
            image1.position = i
        }
        previewImageList.sortBy { it.position }
        val value = gson.toJson(previewImageList)
        MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", value)
    }

    @Synchronized
    fun delete(image: Image) {
        // Matches by guid. On a miss this only refreshes imagesCount and returns, without setting
        // refreshPreviewImages or saving.
        val currentImage: Image? = previewImageList.firstOrNull {
            it.guid == image.guid
        }
        if (currentImage == null) {
            imagesCount = previewImageList.size
            //invalid
            return
        }
        // Removes the matched list element itself rather than the passed object, so a copy with
        // the same guid still deletes it.
        previewImageList.remove(currentImage)
        imagesCount = previewImageList.size
        refreshPreviewImages.set(true)
        for ((i, image1) in previewImageList.withIndex()) {
            image1.position = i
        }
        previewImageList.sortBy { it.position }
        // Emptying the list ends the document: the stored list and the restore guid are blanked
        // and the scan is cancelled. documentGuid is kept.
        if (previewImageList.isEmpty()) {
            MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", "")
            setRestoreDocumentGuid(AppContext.getContext(), "")
            ScannerRegistry.getScanner().cancelScan()
        } else {
            val value = gson.toJson(previewImageList)
            MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", value)
        }
    }

    @Synchronized
    fun update(image: Image) {
        // Copies the listed fields from image onto the cached object with the same guid, so that
        // object's identity is kept. On a miss nothing in memory changes, but the list is still
        // saved.
        val currentImage: Image? = previewImageList.firstOrNull {
            it.guid == image.guid
        }
        if (currentImage != null) {
            currentImage.apply {
                this.fileName = image.fileName
                this.fileLength = image.fileLength
                this.mime = image.mime
                this.createTime = image.createTime
                this.updateTime = image.updateTime
                // position is copied, but the list is not re-sorted and imagesCount and
                // refreshPreviewImages are left as they are; reordering goes through
                // update(imageList).
                this.position = image.position
                this.rotation = image.rotation
                this.cropPoints = image.cropPoints
                this.coloredFileName = image.coloredFileName
                this.enhanceFileName = image.enhanceFileName
                this.show = image.show
                this.active = image.active
                this.scanType = image.scanType
                this.filterType = image.filterType
                this.filterProgress = image.filterProgress
                this.fromLocal = image.fromLocal
                this.rawGuid = image.rawGuid
                this.rawHash = image.rawHash
                this.rawExt = image.rawExt
                this.rawUploaded = image.rawUploaded
                this.rawState = image.rawState
                this.coloredGuid = image.coloredGuid
                this.coloredFileLength = image.coloredFileLength
                this.coloredMime = image.coloredMime
                this.coloredHash = image.coloredHash
                this.coloredExt = image.coloredExt
                this.coloredUploaded = image.coloredUploaded
                this.coloredState = image.coloredState
            }
        }
        // No element is removed here, so the list is empty only if it was already empty on entry;
        // then the stored state is blanked and the scan cancelled.
        if (previewImageList.isEmpty()) {
            MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", "")
            setRestoreDocumentGuid(AppContext.getContext(), "")
            ScannerRegistry.getScanner().cancelScan()
        } else {
            val json = gson.toJson(previewImageList)
            MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", json)
        }
    }

    /**
     * 索引保存在 Image 对象里面，按传入列表的顺序更新索引后再对缓存列表重新排序
     */
    @Synchronized
    fun update(imageList: ArrayList<Image>) {
        // Positions follow imageList's order, and images missing from imageList keep their old
        // numbers. For example, cached [A0, B1, C2] with imageList [C, A] gives C0, A1, B1, and
        // the stable sort yields [C, A, B].
        for ((i, image) in imageList.withIndex()) {
            val currentImage: Image? = previewImageList.firstOrNull { it.guid == image.guid }
            if (currentImage != null) {
                currentImage.position = i
            }
        }
        // imagesCount and refreshPreviewImages are left as they are.
        previewImageList.sortBy { it.position }
        if (previewImageList.isEmpty()) {
            MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", "")
            setRestoreDocumentGuid(AppContext.getContext(), "")
            ScannerRegistry.getScanner().cancelScan()
        } else {
            val json = gson.toJson(previewImageList)
            MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", json)
        }
    }

    @Synchronized
    fun deleteList(imageList: ArrayList<Image>) {
        // removeAll matches by Image equality, not by guid as delete does, so a passed object is
        // removed only if it equals a cached one.
        previewImageList.removeAll(imageList)
        imagesCount = previewImageList.size
        refreshPreviewImages.set(true)
        for ((i, image) in previewImageList.withIndex()) {
            image.position = i
        }
        previewImageList.sortBy { it.position }
        if (previewImageList.isEmpty()) {
            MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", "")
            setRestoreDocumentGuid(AppContext.getContext(), "")
            ScannerRegistry.getScanner().cancelScan()
        } else {
            val value = gson.toJson(previewImageList)
            MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", value)
        }
    }

    @Synchronized
    fun resetAll(imageList: List<Image>) {
        // Replaces the contents with imageList in its order, numbered 0 to n - 1. An empty
        // imageList has the same effect as clearAll.
        previewImageList.clear()
        previewImageList.addAll(imageList)
        imagesCount = previewImageList.size
        refreshPreviewImages.set(true)
        for ((i, image) in previewImageList.withIndex()) {
            image.position = i
        }
        previewImageList.sortBy { it.position }
        // An empty result also clears the restore guid and cancels the scan.
        if (previewImageList.isEmpty()) {
            MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", "")
            setRestoreDocumentGuid(AppContext.getContext(), "")
            ScannerRegistry.getScanner().cancelScan()
        } else {
            val value = gson.toJson(previewImageList)
            MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", value)
        }
    }

    @Synchronized
    fun clearAll() {
        // documentGuid and CURRENT_DOCUMENT_GUID are kept; only the images, the stored list and
        // the restore guid are cleared.
        previewImageList.clear()
        imagesCount = previewImageList.size
        refreshPreviewImages.set(true)
        MagicPref.setString(AppContext.getContext(), "PREVIEW_IMAGE_LIST", "")
        // 清理全部的时候也要把恢复用的 guid 给移除
        setRestoreDocumentGuid(AppContext.getContext(), "")
        ScannerRegistry.getScanner().cancelScan()
    }

    /**
     * Enables `image in PreviewInfo`. Membership is by guid, so a copy of a cached image counts.
     */
    operator fun contains(image: Image): Boolean {
        return previewImageList.firstOrNull { it.guid == image.guid } != null
    }

    @Synchronized
    fun loadPreviewGuid(context: Context?) {
        // A null context leaves documentGuid unchanged.
        if (context == null) return
        var guid = MagicPref.getString(context, "CURRENT_DOCUMENT_GUID", "")
        // A random UUID is created only when the key is blank, and it is stored at once, so later
        // calls return the same guid until setPreviewGuid replaces it.
        if (guid.isEmpty()) {
            guid = UUID.randomUUID().toString()
            MagicPref.setString(context, "CURRENT_DOCUMENT_GUID", guid)
        }
        documentGuid = guid
    }

    @Synchronized
    fun setPreviewGuid(context: Context?, documentGuid: String?) {
        // Null or empty values are ignored, so this can't blank the guid. The stored key and the
        // in-memory field are updated together.
        if (context == null || documentGuid == null || documentGuid.isEmpty()) return
        MagicPref.setString(context, "CURRENT_DOCUMENT_GUID", documentGuid)
        this.documentGuid = documentGuid;
    }

    @Synchronized
    fun getRestoreDocumentGuid(context: Context?): String {
        // Returns an empty string for a null context. The list methods write that same empty value
        // when the document ends.
        if (context == null) return ""
        return MagicPref.getString(context, "RESTORE_DOCUMENT_GUID", "")
    }
    @Synchronized
    fun setRestoreDocumentGuid(context: Context?, restoreDocumentGuid: String?) {
        if (context == null) return
        // A null restoreDocumentGuid is passed to MagicPref as is.
        MagicPref.setString(context, "RESTORE_DOCUMENT_GUID", restoreDocumentGuid)
    }

    fun loadFileType(context: Context?): FileType {
        // The type is stored by saveFileType as the enum name. For example, "PDF" gives
        // FileType.PDF, while a missing or unrecognised value gives AUTO.
        val fileTypeCurrent = FileType.AUTO
        val fileTypeValue = MagicPref.getString(context, "CURRENT_FILE_TYPE", fileTypeCurrent.name)
        return when (fileTypeValue) {
            FileType.PDF.name -> FileType.PDF
            FileType.IMAGE.name -> FileType.IMAGE
            else -> FileType.AUTO
        }
    }

    fun saveFileType(context: Context, type: FileType) {
        // Saves type.name, the form that loadFileType matches against.
        MagicPref.setString(context, "CURRENT_FILE_TYPE", type.name)
    }
}
