/*
 * Manages the app's private storage under Context.filesDir as a set of subdirectories (raw,
 * colored, enhance, merge, pdf, convert, table_ocr, word, screenshot, extract, identity_photo).
 * The init methods create these directories lazily and cache their File handles in this
 * singleton's fields. Most create and get methods build paths of the form
 * <dir>/<documentGuid>/<name>, so the matching init method must have run first; while a field is
 * still null, java.io.File treats the child as a relative path. A document's images can be moved
 * out to filesDir/scan_temp/<guid> and back, copied to another guid, or deleted per image, per
 * document or all at once. Stream copying, whole-file reads and writes, and bitmap saving all go
 * through copyFile, readFile and writeFile.
 */
package com.evernote.android.multishotcamera.util

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import app.logging.LogForest
import com.evernote.android.multishotcamera.ExifData
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.convert.getConvertTypeById
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.image.ImageType
import com.evernote.android.multishotcamera.magic.image.MagicImage
import com.evernote.android.bitmap.ImageFormat2
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.util.Arrays
import java.util.Date
import java.util.Locale

object MagicFileHelper {

    /**
     * Directory handles, null until the matching init method runs. After that each stays cached
     * for the life of the process, even if the directory is later deleted from disk.
     */
    private var identityDir: File? = null
    private var rawStorageDir: File? = null
    private var pdfDir: File? = null
    private var coloredDir: File? = null
    private var enhanceDir: File? = null
    private var mergeDir: File? = null
    private var tableOcrDir: File? = null
    private var convertDir:File? = null
    private var wordDir: File?=null
    private var screenshotDir: File? = null
    private var extractDir:File? = null

    /**
     * Prefix used to normalize extensions: createImageFileName and createConvertFileName add it
     * when the caller passes an extension without it, so "jpg" and ".jpg" give the same name.
     */
    private const val LEADING = "."
    private const val IDENTITY_PATH ="identity_photo"
    private const val IMAGE_FILE_PATH = "raw"
    private const val PDF_FILE_PATH = "pdf"
    private const val COLORED_FILE_PATH = "colored"
    private const val ENHANCE_FILE_PATH = "enhance"
    const val MERGE_FILE_PATH = "merge"
    private const val WORD_FILE_PATH = "word"
    private const val CONVERT_FILE_PATH = "convert"
    private const val EXTRACT_FILE_PATH = "extract"

    private const val SCREENSHOT_FILE_PATH = "screenshot"
    private const val TABLE_OCR_FILE_PATH = "table_ocr"

    private const val IDENTITY_FILE_NAME = "identity_photo_"

    /**
     * Shared formatters pinned to Locale.US so digits stay ASCII whatever the device language;
     * they format in the default time zone. FILE_NAME_FORMAT keeps milliseconds so two captures
     * within one second still get different names.
     */
    private val FILE_NAME_FORMAT = SimpleDateFormat("yyyyMMdd_HHmmss.SSS", Locale.US)
    private val OCR_FILE_NAME_FORMAT = SimpleDateFormat("yyyy-MM-dd_HH.mm.ss", Locale.US)

    /**
     * Creates filesDir/raw on the first call and caches it; the mkdirs result is ignored. Later
     * calls return the cached handle and ignore the context, so the first caller's context decides
     * the path. Every init method below follows the same pattern for its own directory.
     */
    fun initRawImageSavePath(context: Context?): File {
        if (rawStorageDir == null) {
            rawStorageDir = File(context?.filesDir, IMAGE_FILE_PATH)
            rawStorageDir!!.mkdirs()
        }
        return rawStorageDir!!
    }

    @JvmStatic
    fun initIdentityPath(context: Context?): File {
        if(identityDir == null){
            identityDir = File(context ?.filesDir, IDENTITY_PATH )
            identityDir!!.mkdirs()
        }
        return identityDir!!
    }

    @JvmStatic
    fun initPdfSavePath(context: Context?): File {
        if (pdfDir == null) {
            pdfDir = File(context?.filesDir, PDF_FILE_PATH)
            pdfDir!!.mkdirs()
        }
        return pdfDir!!
    }

    @JvmStatic
    fun initScreenshotSavePath(context: Context?): File {
        if (screenshotDir == null) {
            screenshotDir = File(context?.filesDir, SCREENSHOT_FILE_PATH)
            screenshotDir!!.mkdirs()
        }
        return screenshotDir!!
    }

    fun initColoredSavePath(context: Context?): File {
        if (coloredDir == null) {
            coloredDir = File(context?.filesDir, COLORED_FILE_PATH)
            coloredDir!!.mkdirs()
        }
        return coloredDir!!
    }

    fun initEnhanceSavePath(context: Context?): File {
        if (enhanceDir == null) {
            enhanceDir = File(context?.filesDir, ENHANCE_FILE_PATH)
            enhanceDir!!.mkdirs()
        }
        return enhanceDir!!
    }

    fun initMergeSavePath(context: Context?): File {
        if (mergeDir == null) {
            mergeDir = File(context?.filesDir, MERGE_FILE_PATH)
            mergeDir!!.mkdirs()
        }
        return mergeDir!!
    }

    @JvmStatic
    fun initTableOcrSavePath(context: Context?): File {
        if (tableOcrDir == null) {
            tableOcrDir = File(context?.filesDir, TABLE_OCR_FILE_PATH)
            tableOcrDir!!.mkdirs()
        }
        return tableOcrDir!!
    }

    @JvmStatic
    fun initWordPath(context: Context?): File {
        if (wordDir == null) {
            wordDir = File(context?.filesDir, WORD_FILE_PATH)
            wordDir!!.mkdirs()
        }
        return wordDir!!
    }

    @JvmStatic
    fun initConvertSavePath(context: Context?):File{
        if (convertDir == null){
            convertDir = File(context?.filesDir, CONVERT_FILE_PATH)
            convertDir!!.mkdirs()
        }
        return convertDir!!
    }

    @JvmStatic
    fun initExtractSavePath(context: Context?):File{
        if (extractDir == null){
            extractDir = File(context?.filesDir, EXTRACT_FILE_PATH)
            extractDir!!.mkdirs()
        }
        return extractDir!!
    }

    /**
     * Cuts at the last occurrence of the type's extension string, not at the last dot, e.g. "scan"
     * + extension gives "scan". A match that is absent or that starts at the final character
     * leaves the name unchanged, and null or empty input is returned as it is.
     */
    @JvmStatic
    fun getFilenameWithoutExtension(filename: String?, convertFileType: ConvertFileType): String? {
        if (filename != null && filename.isNotEmpty()) {
            val dot = filename.lastIndexOf(convertFileType.extension)
            if (dot > -1 && dot < filename.length - 1) {
                return filename.substring(0, dot)
            }
        }
        return filename
    }


    /**
     * Returns the text after the last dot, without the dot: "photo.jpeg" gives "jpeg". Returns
     * null when there is no dot, when the dot is the last character ("a."), or when the input is
     * null or empty.
     */
    @JvmStatic
    fun getFileType(filename: String?): String? {
        if (filename != null && filename.isNotEmpty()) {
            val dot = filename.lastIndexOf('.')
            if (dot > -1 && dot < filename.length - 1) {
                return filename.substring(dot + 1)
            }
        }
        return null
    }

    /**
     * Cuts at the last dot, e.g. "a.b.jpg" gives "a.b". Unlike getFileType, it returns the input
     * itself, not null, when there is nothing to cut.
     */
    @JvmStatic
    fun getFilenameWithoutExtension(filename: String?): String? {
        if (filename != null && filename.isNotEmpty()) {
            val dot = filename.lastIndexOf(".")
            if (dot > -1 && dot < filename.length - 1) {
                return filename.substring(0, dot)
            }
        }
        return filename
    }

    /**
     * Returns the cached handle without creating anything, so this and getMergeDir below give null
     * until initWordPath or initMergeSavePath has run.
     */
    @JvmStatic
    fun getWordDir(): File? {
        return wordDir
    }

    @JvmStatic
    fun getMergeDir(): File? {
        return mergeDir
    }

    /**
     * Whole days left of the document's localSaveDays, counted from shareTime in epoch millis. API
     * 26+ uses java.time; older devices divide by 86,400,000 ms per day. Both paths truncate, e.g.
     * localSaveDays 7 with 2.5 days elapsed gives 7 - 2 = 5. The result goes negative once the
     * period has passed, and any exception yields 0.
     */
    @JvmStatic
    fun getRemainingDays(document: Document): Long {
        try {
            val pastDays: Long
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val shareTime = Instant.ofEpochMilli(document.shareTime)
                val nowTime = Instant.now()
                pastDays = Duration.between(shareTime, nowTime).toDays()
            } else {
                pastDays = (System.currentTimeMillis() - document.shareTime) / 86400000L
            }
            val remainingDays = document.localSaveDays - pastDays
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - " + "remainingDays = " + remainingDays + ", localSaveDays = " + document.localSaveDays +  ", pastDays = " + pastDays)
            }
            return remainingDays
        } catch (t: Throwable) {
            t.printStackTrace()
            return 0
        }

    }

    // Remaining time formatted as "HH:mm", rounded up by one minute
    @JvmStatic
    fun getRecentFilesRemainingTime(document: Document): String {
        try {
            val pastMillis: Long
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val shareTime = Instant.ofEpochMilli(document.shareTime)
                val nowTime = Instant.now()
                pastMillis = Duration.between(shareTime, nowTime).toMillis()
            } else {
                pastMillis = System.currentTimeMillis() - document.shareTime
            }

            // Adds one minute before splitting, so 59.5 s left reads as "00:01" rather than
            // "00:00". Example: localSaveDays 1 with 22 h 30 min elapsed gives 86,400,000 -
            // 81,000,000 + 60,000 = 5,460,000 ms, which is 1 hour and 31 minutes, "01:31".
            val remainingMillis = document.localSaveDays * (86400000L) - pastMillis + 1 * 60 * 1000

            // Hours are not capped at 24, so seven full days left shows as "168:01". Values below
            // 10 get one leading zero.
            val remainingHours = ((remainingMillis / 3600000).toInt())
            val remainingMinutes = (((remainingMillis % 3600000) / 60000).toInt())

            val remainingHoursStr = if (remainingHours >= 10) {
                remainingHours.toString()
            } else {
                "0$remainingHours"
            }
            val remainingMinutesStr = if (remainingMinutes >= 10) {
                remainingMinutes.toString()
            } else {
                "0$remainingMinutes"
            }

            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - " + "remainingMillis = " +  remainingMillis+ ", localSaveDays = " + document.localSaveDays +  ", pastTimeMillis = " + pastMillis + " ,resultTime:$remainingHoursStr:$remainingMinutesStr")
            }
            return "$remainingHoursStr:$remainingMinutesStr"
        } catch (t: Throwable) {
            t.printStackTrace()
            return ""
        }
    }

    @JvmStatic
    @Synchronized
    fun deleteAllFiles() {
        try {
            rawStorageDir?.let { delete(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            coloredDir?.let { delete(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            enhanceDir?.let { delete(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Works depth-first because File.delete fails on a non-empty directory. A missing file is a
     * no-op. Any entry that cannot be removed throws IOException and stops the walk, leaving the
     * remaining entries in place.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun delete(file: File) {
        if (!file.exists()) {
            return
        }
        if (file.isDirectory) {
            val children = file.listFiles()
            for (child in children) {
                delete(child)
            }
        }
        if (!file.delete()) {
            throw IOException("could not delete file $file")
        }
    }

    /**
     * Removes the document's subdirectory from raw, colored, enhance and merge, in that order. All
     * four run inside one try, so the first failure skips the later directories; errors are only
     * logged.
     */
    fun deleteFilesForDocument(documentGuid: String) {
        try {
            delete(File(rawStorageDir, documentGuid))
            delete(File(coloredDir, documentGuid))
            delete(File(enhanceDir, documentGuid))
            delete(File(mergeDir,documentGuid))
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - " + "deleteFilesForDocument error: $e")
            }
        }

    }

    /**
     * Deletes raw/<documentGuid>/<fileName> for one image. An empty name or a missing file is a
     * no-op, and failures are printed rather than thrown. deleteColoredFile and deleteEnhanceFile
     * repeat these steps for their own directories and name fields.
     */
    private fun deleteImageFile(image: Image) {
        if (TextUtils.isEmpty(image.fileName)) {
            return
        }
        try {
            val file = File(rawStorageDir, image.documentGuid + "/" + image.fileName)
            if (!file.exists()) {
                return
            }
            if (!file.delete()) {
                throw IOException("could not delete file $file")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Empties the screenshot directory but keeps the directory itself. Only direct children are
     * removed, and each delete result is ignored.
     */
    fun deleteScreenshotFiles(){
        try {
            if (screenshotDir != null && screenshotDir!!.exists()) {
                if (screenshotDir!!.isDirectory) {
                    val children = screenshotDir!!.listFiles()
                    children?.let {
                        for (child in children) {
                            child.delete()
                        }
                    }
                }
            }
        }catch (e:IOException){
            e.printStackTrace()
        }
    }

    private fun deleteColoredFile(image: Image) {
        if (TextUtils.isEmpty(image.coloredFileName)) {
            return
        }
        try {
            val file = File(coloredDir, image.documentGuid + "/" + image.coloredFileName)
            if (!file.exists()) {
                return
            }
            if (!file.delete()) {
                throw IOException("could not delete file $file")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun deleteEnhanceFile(image: Image) {
        if (TextUtils.isEmpty(image.enhanceFileName)) {
            return
        }
        try {
            val file = File(enhanceDir, image.documentGuid + "/" + image.enhanceFileName)
            if (!file.exists()) {
                return
            }
            if (!file.delete()) {
                throw IOException("could not delete file $file")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * PDF files sit flat in the pdf directory, not under a document guid. The ".pdf" suffix is
     * added when image.fileName lacks it, e.g. "report" becomes pdf/report.pdf. Every Throwable is
     * caught and logged.
     */
    fun deletePdfFile(image: Image) {
        try {
            var fileName = image.fileName
            if (!fileName.endsWith(".pdf")) fileName = "$fileName.pdf"
            delete(File(getPdfDir(), fileName))
        } catch (t: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - " + "deletePdfFile failed: $t")
            }
            t.printStackTrace()
        }
    }

    /**
     * The document title is the base name of both table OCR outputs in table_ocr/<guid>/, so an
     * empty title means nothing is deleted. The lookups create the guid directory when it is
     * missing, and that directory is left behind.
     */
    fun deleteTableOcrFile(bean: Document){
        try {
            if(TextUtils.isEmpty(bean.title)){
                return
            }
            val htmlFile = bean.title?.let { getTableOcrHtmlFile(bean.guid, it) }
            if (htmlFile != null && htmlFile.exists()) {
                delete(htmlFile)
            }
            val excelFile = bean.title?.let { getTableOcrExcelFile(bean.guid, it) }
            if (excelFile != null && excelFile.exists()) {
                delete(excelFile)
            }
        }catch (t: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - " + "deleteTableOcrFile failed: $t")
            }
            t.printStackTrace()

        }
    }

    /**
     * Renames the Excel and HTML outputs from the document's current title to newDocName. It must
     * run before the title changes, because the old names are derived from document.title. Only
     * files are renamed; the Document is not modified here, and renameTo results are ignored.
     */
    fun renameTableOcrFile(document: Document, newDocName: String) {
        try {
            if (newDocName.isEmpty()) {
                return
            }
            val oldExcelFile = getTableOcrExcelFile(document.guid, document.title)
            val newExcelFile = getTableOcrExcelFile(document.guid, newDocName)
            if (oldExcelFile != null && newExcelFile != null && oldExcelFile.exists()) {
                oldExcelFile.renameTo(newExcelFile)
            }
            val oldHtmlFile = getTableOcrHtmlFile(document.guid, document.title)
            val newHtmlFile = getTableOcrHtmlFile(document.guid, newDocName)
            if (oldHtmlFile != null && newHtmlFile != null && oldHtmlFile.exists()) {
                oldHtmlFile.renameTo(newHtmlFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the raw, colored and enhance variants of one image. Each step catches its own
     * errors, so all three are attempted.
     */
    fun deleteFilesForImage(image: Image) {
        deleteImageFile(image)
        deleteColoredFile(image)
        deleteEnhanceFile(image)
    }

    /**
     * Builds rawStorageDir/<type as string>/<rotation>, the folder searched by getFileIfExists and
     * used by createFileIfNecessary.
     */
    private fun getRotationDir(type: ImageType, rotation: Int): File {
        return File(getImageModeDir(type), rotation.toString())
    }

    /**
     * Reverse of moveFilesToTemp: copies each named variant from
     * filesDir/scan_temp/<guid>/{raw,colored,enhance} back into the document directories. A temp
     * copy is deleted only when copyFile returns 0 or more, meaning the copy finished; on -1 it
     * stays in place. Destination folders are not created here, so copyFile returns -1 unless they
     * already exist.
     */
    fun moveTempToDocument(application: Application, image: Image) {
        val tempFilesPath = File(application.filesDir, "scan_temp/" + image.documentGuid)

        if (!TextUtils.isEmpty(image.fileName)) {
            val from = tempFilesPath.absolutePath + "/raw/" + image.fileName
            val fromFile = File(from)
            val copied = copyFile(
                fromFile,
                File(rawStorageDir, image.documentGuid + "/" + image.fileName)
            )
            if (copied >= 0) fromFile.delete()
        }
        if (!TextUtils.isEmpty(image.coloredFileName)) {
            val from = tempFilesPath.absolutePath + "/colored/" + image.coloredFileName
            val fromFile = File(from)
            val copied = copyFile(
                fromFile,
                File(coloredDir, image.documentGuid + "/" + image.coloredFileName)
            )
            if (copied >= 0) fromFile.delete()
        }
        if (!TextUtils.isEmpty(image.enhanceFileName)) {
            val from = tempFilesPath.absolutePath + "/enhance/" + image.enhanceFileName
            val fromFile = File(from)
            val copied = copyFile(
                fromFile,
                File(enhanceDir, image.documentGuid + "/" + image.enhanceFileName)
            )
            if (copied >= 0) fromFile.delete()
        }
    }



    /**
     * Moves each variant the image has (raw, colored, enhance) into
     * filesDir/scan_temp/<guid>/<variant>/, creating those folders first. Each original is deleted
     * right after its copy call.
     */
    fun moveFilesToTemp(application: Application, image: Image) {
        val documentDir =
            File(application.filesDir, "scan_temp/" + image.documentGuid)
        if (!documentDir.exists()) {
            documentDir.mkdirs()
        }
        if (!TextUtils.isEmpty(image.fileName)) {
            val file = getImageFile(image)
            val rawDir = File(documentDir, "raw")
            if (!rawDir.exists()) {
                rawDir.mkdirs()
            }
            copyFile(file, File(rawDir, image.fileName))
            file.delete()
        }
        if (!TextUtils.isEmpty(image.coloredFileName)) {
            val file = getColoredFile(image)
            val coloredDir = File(documentDir, "colored")
            if (!coloredDir.exists()) {
                coloredDir.mkdirs()
            }
            copyFile(file, File(coloredDir, image.coloredFileName))
            file.delete()
        }

        if (!TextUtils.isEmpty(image.enhanceFileName)) {
            val file = getEnhanceFile(image)
            val enhanceDir = File(documentDir, "enhance")
            if (!enhanceDir.exists()) {
                enhanceDir.mkdirs()
            }
            copyFile(file, File(enhanceDir, image.enhanceFileName))
            file.delete()
        }

    }

    /**
     * Reads the whole source into memory, then writes it to the target, creating parent
     * directories. Throws IOException if reading fails or yields null, and writeFile throws
     * IllegalArgumentException when to is null.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copy(from: File, to: File?) {
        val buff = readFile(from)
        buff?.let {
            writeFile(to, it)
        } ?: throw IOException("read buffer is null")
    }

    /**
     * Duplicates one document's files into another guid across raw, colored, enhance and merge.
     * Each target folder is created even when the source has nothing. Only top-level entries are
     * copied, and same-named targets are overwritten; a failed entry makes copyFile return -1 and
     * the loop moves on.
     */
    fun copyAllFiles(fromDocumentGuid: String, toDocumentGuid: String) {
        var fromBaseDir = File(rawStorageDir, fromDocumentGuid)
        var toBaseDir = File(rawStorageDir, toDocumentGuid)
        if (!toBaseDir.exists()) {
            toBaseDir.mkdirs()
        }
        if (fromBaseDir.exists() && fromBaseDir.isDirectory) {
            if (fromBaseDir.listFiles() != null) {
                fromBaseDir.listFiles()?.forEach {
                    copyFile(it, File(toBaseDir, it.name))
                }
            }
        }

        fromBaseDir = File(coloredDir, fromDocumentGuid)
        toBaseDir = File(coloredDir, toDocumentGuid)
        if (!toBaseDir.exists()) {
            toBaseDir.mkdirs()
        }
        if (fromBaseDir.exists() && fromBaseDir.isDirectory) {
            if (fromBaseDir.listFiles() != null) {
                fromBaseDir.listFiles()?.forEach {
                    copyFile(it, File(toBaseDir, it.name))
                }
            }
        }

        fromBaseDir = File(enhanceDir, fromDocumentGuid)
        toBaseDir = File(enhanceDir, toDocumentGuid)
        if (!toBaseDir.exists()) {
            toBaseDir.mkdirs()
        }
        if (fromBaseDir.exists() && fromBaseDir.isDirectory) {
            if (fromBaseDir.listFiles() != null) {
                fromBaseDir.listFiles()?.forEach {
                    copyFile(it, File(toBaseDir, it.name))
                }
            }
        }

        fromBaseDir = File(mergeDir, fromDocumentGuid)
        toBaseDir = File(mergeDir, toDocumentGuid)
        if (!toBaseDir.exists()) {
            toBaseDir.mkdirs()
        }
        if (fromBaseDir.exists() && fromBaseDir.isDirectory) {
            if (fromBaseDir.listFiles() != null) {
                fromBaseDir.listFiles()?.forEach {
                    copyFile(it, File(toBaseDir, it.name))
                }
            }
        }
    }

    /**
     * Ensures the parent directories and the file exist, leaving an existing file's content alone.
     * Throws IOException when either cannot be created.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createFile(file: File) {
        val parent = file.parentFile
        if (!parent.exists() && !parent.mkdirs()) {
            throw IOException("Couldn't create parent directory $file")
        }
        if (!file.exists() && !file.createNewFile()) {
            throw IOException("Couldn't create file $file")
        }
    }

    /**
     * Reloads PreviewInfo from the context before reading PreviewInfo.documentGuid, so the path
     * follows the current preview document: raw/<guid>/IMG_<timestamp><extension>. A null context
     * throws IllegalArgumentException. Only the directory is created, not the file.
     */
    @JvmStatic
    fun createPreviewFile(context: Context?, currentTime: Long, extension: String): File{
        if(context == null){
            throw IllegalArgumentException("context is null")
        }
        PreviewInfo.loadPreviewGuid(context)
        val currentGuidBaseDir = File(rawStorageDir, PreviewInfo.documentGuid)
        if (!currentGuidBaseDir.exists()) {
            currentGuidBaseDir.mkdirs()
        }
        val fileName = createImageFileName(currentTime, extension)
        return File(currentGuidBaseDir, fileName)
    }

    /**
     * Uses the given documentGuid and fileName and returns raw/<documentGuid>/<fileName>. A null
     * context throws IllegalArgumentException, and the file itself is not created.
     */
    @JvmStatic
    fun createPreviewFile(context: Context?, documentGuid: String, fileName: String): File{
        if(context == null){
            throw IllegalArgumentException("context is null")
        }
        PreviewInfo.loadPreviewGuid(context)
        val currentGuidBaseDir = File(rawStorageDir, documentGuid)
        if (!currentGuidBaseDir.exists()) {
            currentGuidBaseDir.mkdirs()
        }

        return File(currentGuidBaseDir, fileName)
    }

    /**
     * Builds "IMG_", then the yyyyMMdd_HHmmss.SSS form of timeStamp, then the extension with
     * exactly one leading dot. Because the fields run from year down to millisecond, lexical order
     * of these names matches time order within one time zone.
     */
    @JvmStatic
    fun createImageFileName(timeStamp: Long, extension: String): String {
        return "IMG_" + FILE_NAME_FORMAT.format(Date(timeStamp)) + if (!extension.startsWith(LEADING)) "$LEADING$extension" else extension
    }

    /**
     * Returns identity_photo_ plus the current time in the OCR format yyyy-MM-dd_HH.mm.ss. No
     * extension is added, and two calls within the same second return the same name.
     */
    fun createIdentitySavedFileName(): String{
        return IDENTITY_FILE_NAME + getOcrExtractNameFormat().format(Date(System.currentTimeMillis()))
    }

    /**
     * Builds table_ocr/<guid>/temp/<fileName><Excel extension>, creating both folders. Returns
     * null when either argument is null or empty.
     */
    @JvmStatic
    fun createTableOcrTempExcelFile(guid:String?, fileName:String?):File?{
        if (guid.isNullOrEmpty() || fileName.isNullOrEmpty()) return null
        val currentGuidBaseDir = File(tableOcrDir, guid)
        if (!currentGuidBaseDir.exists()) {
            currentGuidBaseDir.mkdirs()
        }
        val tempDir = File(currentGuidBaseDir, "temp")
        if(!tempDir.exists()){
            tempDir.mkdirs()
        }
        return File(tempDir, fileName + ConvertFileType.EXCEL.extension)
    }



    @JvmStatic
    fun getOcrExtractNameFormat(): SimpleDateFormat {
        return OCR_FILE_NAME_FORMAT
    }

    /**
     * ".jpg" already starts with the dot, so the name is always IMG_<timestamp>.jpg in the
     * screenshot directory. The file is not created, and the directory comes from
     * initScreenshotSavePath.
     */
    @JvmStatic
    fun createScreenShotFile( timeStamp: Long): File {
        val fileName = "IMG_" + FILE_NAME_FORMAT.format(Date(timeStamp)) + if (!".jpg".startsWith(LEADING)) "$LEADING.jpg" else ".jpg"
        return File(screenshotDir, fileName)
    }

    /**
     * Returns convert/<guid>/<fileName>, or convert/<guid>/file_<timestamp> with the PDF extension
     * when fileName is null. Only the directory is created.
     */
    @JvmStatic
    fun createConvertFile( guid:String,currentTime: Long,fileName:String?): File {
        val currentGuidBaseDir = File(convertDir, guid)
        if (!currentGuidBaseDir.exists()) {
            currentGuidBaseDir.mkdirs()
        }
        return File(currentGuidBaseDir,fileName?: createConvertFileName(currentTime,ConvertFileType.PDF.extension))
    }

    /**
     * Returns colored/<documentGuid>/IMG_<timestamp><extension>; only the directory is created.
     * The overload below takes a ready-made file name instead.
     */
    @JvmStatic
    fun createColoredFile( documentGuid: String, currentTime: Long, extension: String): File {
        val currentGuidBaseDir = File(coloredDir, documentGuid)
        if (!currentGuidBaseDir.exists()) {
            currentGuidBaseDir.mkdirs()
        }
        return File(currentGuidBaseDir, createImageFileName(currentTime, extension))
    }

    @JvmStatic
    fun createColoredFile( documentGuid: String, fileName: String): File {
        val currentGuidBaseDir = File(coloredDir, documentGuid)
        if (!currentGuidBaseDir.exists()) {
            currentGuidBaseDir.mkdirs()
        }
        return File(currentGuidBaseDir, fileName)
    }

    /**
     * Follows the same pattern as createImageFileName, with a "file_" prefix.
     */
    @JvmStatic
    fun createConvertFileName( timeStamp: Long, extension: String): String {
        return "file_" + FILE_NAME_FORMAT.format(Date(timeStamp)) + if (!extension.startsWith(LEADING)) "$LEADING$extension" else extension
    }

    /**
     * Works like createColoredFile under enhance/<documentGuid>/; createMergeFile below does the
     * same under merge/<documentGuid>/.
     */
    @JvmStatic
    fun createEnhanceFile( documentGuid: String, currentTime: Long, extension: String): File {
        val currentGuidBaseDir = File(enhanceDir, documentGuid)
        if (!currentGuidBaseDir.exists()) {
            currentGuidBaseDir.mkdirs()
        }
        return File(currentGuidBaseDir, createImageFileName(currentTime, extension))
    }

    @JvmStatic
    fun createMergeFile( documentGuid: String, currentTime: Long, extension: String): File {
        val currentGuidBaseDir = File(mergeDir, documentGuid)
        if (!currentGuidBaseDir.exists()) {
            currentGuidBaseDir.mkdirs()
        }
        return File(currentGuidBaseDir, createImageFileName(currentTime, extension))
    }

    /**
     * Expects the extension without its dot, e.g. "report" and "pdf" give extract/report.pdf.
     * Neither the directory nor the file is created.
     */
    @JvmStatic
    fun createExtractExportFile(fileName: String, extension: String): File {
        return File(extractDir, "$fileName.$extension")
    }

    /**
     * Returns the number of bytes copied, or -1 when the source cannot be opened or the copy
     * fails. Errors are printed, never thrown. The destination's parent folder must already exist.
     */
    fun copyFile(srcFile: File, dstFile: File): Long {
        var size: Long = -1
        try {
            val inStream = FileInputStream(srcFile)
            size = copyFile(inStream, dstFile)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return size
    }


    /**
     * Copies the content behind a URI through a read-only file descriptor, which is closed in
     * finally. A null descriptor reaches FileInputStream as null and ends in the caught
     * NullPointerException, so that case also returns -1.
     */
    fun copyFile(context: Context, uri: Uri, dstFile: File): Long {
        var size: Long = -1
        try {
            val source = context.contentResolver.openFileDescriptor(uri, "r")
            try {
                val inStream = FileInputStream(source?.fileDescriptor)
                size = copyFile(inStream, dstFile)
            } finally {
                source?.close()
            }

        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: java.lang.NullPointerException) {
            e.printStackTrace()
        }

        return size
    }


    /**
     * Overwrites dstFile from the start (append false) in BUFFER_SIZE chunks and returns the byte
     * total. A read of 0 adds nothing; only -1 ends the loop. The finally block syncs the
     * descriptor to storage before closing and also closes inStream, so callers hand over the
     * stream. On IOException the finally block still runs and -1 is returned.
     */
    private fun copyFile(inStream: InputStream, dstFile: File): Long {

        var outChannel: FileOutputStream? = null
        try {

            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - " + "Copying to " + dstFile + ", exists = " + dstFile.exists())
            }

            if (!dstFile.exists()) {
                dstFile.createNewFile()
            }

            outChannel = FileOutputStream(dstFile, false)
            val buffer = ByteArray(BUFFER_SIZE)
            var totalLength: Long = 0
            var length: Int
            while (true) {
                length = inStream.read(buffer)
                if (length < 0) {
                    break
                }
                if (length > 0) {
                    totalLength += length.toLong()
                    outChannel.write(buffer, 0, length)
                }
            }

            outChannel.flush()

            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - " + "Copied totalLength = " + totalLength)
            }

            return totalLength
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (outChannel != null) {
                try {
                    outChannel.fd.sync()
                    outChannel.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            try {
                inStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return -1
    }


    /**
     * Allocates exactly file.length() bytes and reads until the buffer is full or the stream ends.
     * Once full, the next read asks for 0 bytes, returns 0, and the totalRead check ends the loop.
     * Example: a 10-byte file read as 6 then 4 gives totalRead 10, and the buffer is returned
     * unchanged. An empty file gives an empty array, and a file that shrank while being read is
     * trimmed with Arrays.copyOf.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readFile(file: File): ByteArray? {
        var inChannel: FileInputStream? = null
        try {
            inChannel = FileInputStream(file)
            val size = file.length().toInt()
            var buffer = ByteArray(size)
            var totalRead = 0
            while (true) {
                val read = inChannel.read(buffer, totalRead, size - totalRead)
                if (read < 0 || totalRead >= size) {
                    break
                }
                totalRead += read
            }

            if (totalRead != size) {
                buffer = Arrays.copyOf(buffer, totalRead)
            }

            return buffer
        } finally {
            IoUtil.close(inChannel)
        }
    }

    /**
     * A null file or buffer fails require with IllegalArgumentException. Parent folders are
     * created if absent. FileOutputStream without append truncates, so any previous content is
     * replaced.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun writeFile(file: File?, buffer: ByteArray?) {
        require(file != null && buffer != null)
        val parent = file.parentFile
        if (parent != null && !parent.exists()) {
            if (!parent.mkdirs()) {
                throw IOException("Could not create parent directory for " + file.absolutePath)
            }
        }

        if (!file.exists() && !file.createNewFile()) {
            throw IOException("Could not create file for " + file.absolutePath)
        }

        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(file)
            out.write(buffer)
            out.flush()
        } finally {
            IoUtil.close(out)
        }
    }


    /**
     * Compares case-insensitively, so "IMAGE/PNG" maps to PNG. Only JPEG and PNG are supported;
     * anything else, or an empty string, gives null.
     */
    private fun fromMimeType(mimeType: String?): ImageFormat2? {
        if (TextUtils.isEmpty(mimeType)) {
            return null
        }

        val lowerCaseMimeType = mimeType!!.lowercase(Locale.US)
        if (lowerCaseMimeType == "image/jpeg") {
            return ImageFormat2.JPEG
        } else if (lowerCaseMimeType == "image/png") {
            return ImageFormat2.PNG
        } else {
            return null
        }
    }

    /**
     * Compresses the bitmap at quality 100 into memory, then writes the bytes with writeFile. An
     * unsupported mime returns without writing and leaves any existing file untouched. Errors are
     * printed, not thrown.
     */
    @JvmStatic
    fun saveNewFile(file: File, mime: String, bitmap: Bitmap) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - " + "saveNewFile")
        }
        val os = ByteArrayOutputStream()
        try {
            val imageFormat2 = fromMimeType(mime)
            if (imageFormat2 == null) {
                return
            } else {
                bitmap.compress(imageFormat2.compressFormat, 100, os)
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - " + "mimeType = " + imageFormat2)
                }
                writeFile(file, os.toByteArray())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IoUtil.close(os)
        }
    }

    /**
     * The image's file of rawStorageDir/<type>/<rotation>/ (see getFileIfExists): the existing one,
     * else a new empty file named after the image id with the given extension.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createFileIfNecessary(type: ImageType, rotation: Int, extension: String, imageId: Long): File {
        val existing = getFileIfExists(type, rotation, imageId)
        if (existing != null) {
            return existing
        }
        val file = File(getRotationDir(type, rotation), imageId.toString() + extension)
        createFile(file)
        return file
    }

    /**
     * Looks for the image's file in raw/<imageMode>/<rotation>/, using the image's mode, rotation
     * and id.
     */
    @JvmStatic
    fun getFileIfExists(image: MagicImage): File? {
        val mode = image.imageMode
        val rotation = image.rotation
        return getFileIfExists(mode, rotation, image.id)
    }


    /**
     * Returns rawStorageDir/<type as string>, so the per-type image tree sits inside the raw
     * directory next to the per-document folders.
     */
    private fun getImageModeDir(type: ImageType): File {
        return File(rawStorageDir, type.toString())
    }

    /**
     * Looks up the text after the last dot in Android's MimeTypeMap; with no dot, the whole path
     * becomes the lookup key. Unknown types give an empty string rather than null.
     */
    @JvmStatic
    fun getMime(filePath: String): String {
        val suffix = filePath.substringAfterLast(".")
        val typeOf =  MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix)
        return typeOf ?:""
    }

    /**
     * Looks in rawStorageDir/<type>/<rotation>/ for the file named after the image id, or null
     * when there is none.
     */
    @JvmStatic
    fun getFileIfExists(type: ImageType, rotation: Int, imageId: Long): File? {
        return getImageFileInDir(getRotationDir(type, rotation), imageId)
    }

    /**
     * Returns raw/<documentGuid>/<fileName>, which may not exist. getColoredFile and
     * getEnhanceFile build the same shape in their own directories.
     */
    @JvmStatic
    fun getImageFile(image: Image):File {
        return File(rawStorageDir, image.documentGuid + "/" + image.fileName)
    }

    /**
     * The earliest image file of a document's raw directory, or null when it has none. Image names
     * carry their capture time (createImageFileName), so the smallest name is the first capture.
     * Only the file system is read, so this is safe on the main thread.
     */
    @JvmStatic
    fun getFirstImageInDocument(documentGuid: String): File? {
        val files = File(rawStorageDir, documentGuid).listFiles() ?: return null
        return files.filter { it.isFile }.minByOrNull { it.name }
    }

    /**
     * Returns convert/<guid>/<fileName>, appending the extension of convert.fileType unless the
     * name already ends with it. The overload below takes the guid, type id and name as separate
     * arguments.
     */
    @JvmStatic
    fun getConvertFile(convert: Convert):File {
        val convertFileType = getConvertTypeById(convert.fileType)
        val endsWith = convert.fileName.endsWith(convertFileType.extension)
        return File(convertDir, convert.guid + "/" + if (endsWith)convert.fileName else convert.fileName + convertFileType.extension)
    }

    @JvmStatic
    fun getConvertFile(guid:String, convertedType: Int, fileName:String):File {
        val convertFileType = getConvertTypeById(convertedType)
        val endsWith = fileName.endsWith(convertFileType.extension)
        return File(convertDir, guid + "/" + if (endsWith)fileName else fileName + convertFileType.extension)
    }

    /**
     * Ensures convert/<guid>/ exists and returns the path of fileName inside it, without adding an
     * extension.
     */
    @JvmStatic
    fun createConvertedFile(guid:String, fileName:String):File {
        val currentGuidBaseDir = File(convertDir, guid)
        if (!currentGuidBaseDir.exists()) {
            currentGuidBaseDir.mkdirs()
        }
        return File(currentGuidBaseDir, fileName)
    }

    @JvmStatic
    fun getColoredFile(image: Image):File {
        return File(coloredDir, image.documentGuid + "/" + image.coloredFileName)
    }

    @JvmStatic
    fun getEnhanceFile(image: Image):File {
        return File(enhanceDir, image.documentGuid + "/" + image.enhanceFileName)
    }

    /**
     * Picks the variant by comparing image.show with UiShowType enum names: ENHANCE and COLORED
     * select those files. Any other value falls back to the raw file.
     */
    @JvmStatic
    fun getImageToShow(image: Image): File {
        return when (image.show) {
            UiShowType.ENHANCE.name -> {
                getEnhanceFile(image)
            }
            UiShowType.COLORED.name -> {
                getColoredFile(image)
            }
            else -> {
                getImageFile(image)
            }
        }
    }

    /**
     * Returns table_ocr/<guid>/<fileName>, adding the Excel extension when it is missing. Even a
     * plain lookup creates the guid directory. The local val named documentGuid holds that
     * directory and shadows the parameter.
     */
    @JvmStatic
    fun getTableOcrExcelFile(documentGuid: String?, fileName: String?):File?{
        if (documentGuid.isNullOrEmpty() || fileName.isNullOrEmpty()) return null
        val fileType = ConvertFileType.EXCEL.extension
        val documentGuid = File(tableOcrDir, documentGuid)
        if(!documentGuid.exists()){
            documentGuid.mkdirs()
        }
        return File(documentGuid, if (!fileName.endsWith(fileType)) fileName + fileType else fileName)
    }

    /**
     * Works like getTableOcrExcelFile with ".html", e.g. "Sales" gives
     * table_ocr/<guid>/Sales.html.
     */
    @JvmStatic
    fun getTableOcrHtmlFile(documentGuid: String?, fileName: String?):File?{
        if (documentGuid.isNullOrEmpty() || fileName.isNullOrEmpty()) return null
        val documentGuid = File(tableOcrDir, documentGuid)
        if(!documentGuid.exists()){
            documentGuid.mkdirs()
        }
        return File(documentGuid, if (!fileName.endsWith(".html")) fileName + ".html" else fileName)
    }

    /**
     * Matches on the name without its extension, so "42.jpg" and "42.png" both match id 42. With
     * several matches, listFiles order decides which one is returned. A missing directory gives
     * null.
     */
    private fun getImageFileInDir(dir: File, imageId: Long): File? {
        val files = dir.listFiles { file -> file.nameWithoutExtension == imageId.toString() }
        return if (files != null && files.isNotEmpty()) files[0] else null
    }

    /**
     * Returns null until initPdfSavePath has run; getIdentityDir behaves the same way for
     * initIdentityPath.
     */
    @JvmStatic
    fun getPdfDir(): File? {
        return pdfDir
    }

    @JvmStatic
    fun getIdentityDir(): File? {
        return identityDir
    }

    @JvmStatic
    fun isMagicUri(context: Context, uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }

        val uriString = uri.toString()
        val cacheDir = Uri.fromFile(File(context.cacheDir, "magic"))
        val filesDir = Uri.fromFile(File(context.filesDir, "magic"))
        return uriString.startsWith(cacheDir.toString()) || uriString.startsWith(filesDir.toString())
    }

    /**
     * EXIF is copied only onto non-RAW JPEG output. It is taken from the image's file in the RAW
     * directory at rotation 0, and nothing is written when that file is absent.
     */
    @JvmStatic
    fun writeExifData(image: MagicImage, file: File, imageType: ImageFormat2,
                              imageMode: ImageType) {
        if (imageMode != ImageType.RAW && imageType == ImageFormat2.JPEG) {
            val rawFile = getFileIfExists(ImageType.RAW, 0, image.id)
            if (rawFile == null) {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - " + "Could not write exif data, raw file was null")
                }
                return
            }

            val map = ExifData(rawFile).writeExif(file.absolutePath, imageMode)
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - " + "Wrote exif data = $map")
            }
        } else {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - " + "Could not write exif data, imageMode " + imageMode
                        + ", image type " + imageType)
            }
        }
    }

    /**
     * Chunk size in bytes for the stream copy loop.
     */
    private const val BUFFER_SIZE = 8192

}
