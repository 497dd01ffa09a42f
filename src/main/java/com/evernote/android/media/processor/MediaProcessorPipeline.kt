/*
 * Turns content URIs into stored media items. Each URI's bytes are read, downscaled, analysed by
 * PageCam, converted from PDF when needed, written as a file pair under imageDir, filtered, and
 * recorded in a MediaProcessorStore. processUris handles URIs one at a time on the worker
 * scheduler and emits one ProgressUpdate per URI carrying the store's current items.
 * processPendingUris replays URIs saved through addUrisToPipeline, and each URI leaves that
 * pending list when its processing ends. Public operations do store work on the worker scheduler
 * and deliver results on the io scheduler.
 */
package com.evernote.android.media.processor

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import bitmapcompression.JpegEncoder
import com.evernote.android.multishotcamera.util.pdf.PdfHelper
import com.evernote.android.pagecam.ImageFormat2
import com.evernote.android.pagecam.PageCamDocType
import com.evernote.android.pagecam.PageCamScheduler
import com.evernote.android.pagecam.PageCamXmlResult
import com.evernote.android.pagecam.Rotation2
import com.evernote.android.pagecam.ScanMode
import com.evernote.android.bitmap.BitmapHelper
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers
import app.logging.LogForest
import kotlin.io.readBytes
import kotlin.io.writeBytes
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.atomic.AtomicInteger

/**
 * processorFilter decides whether a valid, already written item is kept; screenshotDetector only
 * sets the item's isScreenshot flag.
 */
class MediaProcessorPipeline(
  private val context: Context,
  private val imageDir: File = File(context.filesDir, "collect_media_processor"),
  private val pathResolver: UriPathResolver = ContentUriResolver(context),
  private val worker: MediaProcessorWorker2 = MediaProcessorWorker,
  private val processorFilter: (Uri, MediaProcessorItem) -> Boolean = { _, _ -> true },
  private val screenshotDetector: (Uri) -> Boolean = { _ -> false }
) {

  // Built on first use and pruned once by cleanUpItems. When the caller is already on the worker
  // thread the store is created inline; otherwise creation is scheduled on the worker scheduler
  // and the caller blocks until it finishes.
  private val storage: MediaProcessorStore by lazy {
    if (worker.isOnWorkerThread) {
      PrefsMediaProcessorStore(context, worker).apply(::cleanUpItems)
    } else {
      Single
        .fromCallable { PrefsMediaProcessorStore(context, worker).apply(::cleanUpItems) }
        .subscribeOn(workerScheduler)
        .cache()
        .blockingGet()
    }
  }

  private val workerScheduler
    get() = worker.dispatcher

  private val nonBlockingScheduler
    get() = Schedulers.io()

  // Constructing the pipeline throws IOException when imageDir is missing and cannot be created.
  init {
    if (!imageDir.exists()) {
      val createdDir = imageDir.mkdirs()
      if (!createdDir) {
        throw IOException("couldn't create storage dir")
      }
    }
  }

  fun processUris(uris: List<Uri>): Observable<ProgressUpdate> {
    if (LogForest.isLoggable(Log.DEBUG, null)) {
      LogForest.log(Log.DEBUG, null, null, "Start processing uris ${uris.size}")
    }
    if (LogForest.isLoggable(Log.DEBUG, null)) {
      LogForest.log(Log.DEBUG, null, null, "Using PageCam version v.5.9.05, revision 501202e2")
    }

    // An empty list still yields one update, with progress 1, the stored items and didItemsChange
    // false.
    if (uris.isEmpty()) {
      // nothing to process, report completion
      return Observable.fromCallable(::createEmptyProgress)
        .subscribeOn(workerScheduler)
    }

    val progressUpdates = uris.size

    // A maxConcurrency of 1 runs URIs strictly in order. A fresh counter per call gives, for 4
    // URIs, progress 0.25, 0.5, 0.75, 1.0. Because processUri turns failures into an invalid item,
    // a failing URI still advances progress.
    val processDisposable = Observable.fromIterable(uris)
      .subscribeOn(workerScheduler)
      .flatMap(
        { processUriSingle(it).toObservable() },
        1
      ) // 1 means no parallelism in flatMap
      .map(createProgress(AtomicInteger(), progressUpdates))
      .observeOn(nonBlockingScheduler)

    return processDisposable
  }

  private fun processUriSingle(uri: Uri): Single<List<MediaProcessorItem>> {
    return processUri(uri)
  }

  private fun createEmptyProgress(): ProgressUpdate {
    return ProgressUpdate(1f, getStorageItems(), false)
  }

  // The counter is captured by the returned lambda and shared across all emissions of one
  // processUris call. items is a snapshot of the whole store, not only this URI's result.
  // didItemsChange is true only if a valid item came back, which storeItem returns only after
  // adding it.
  private fun createProgress(
    counter: AtomicInteger,
    totalProgressUpdates: Int
  ): (List<MediaProcessorItem>) -> ProgressUpdate {
    return {
      // on worker thread
      val didItemsChange = it.any(MediaProcessorItem::isValid)

      ProgressUpdate(
        progress = counter.incrementAndGet().toFloat() / totalProgressUpdates,
        items = getStorageItems(),
        didItemsChange = didItemsChange
      )
    }
  }

  fun processPendingUris(): Observable<ProgressUpdate> {
    // on worker thread run pending uris
    return Single.fromCallable(::loadUrisInPipeline)
      .subscribeOn(workerScheduler)
      .flatMapObservable(::processUrisFlow)
  }

  private fun loadUrisInPipeline(): List<Uri> = storage.getUrisInPipeline()

  private fun processUrisFlow(uris: List<Uri>): Observable<ProgressUpdate> {
    return processUris(uris)
  }

  // The sample size is checked against 2800 on every side. Only when it exceeds 1 is the image
  // decoded within the 1400 to 2800 bounds and re-encoded as JPEG at quality 90; otherwise the
  // input bytes are returned unchanged.
  private fun downscaleIfNeeded(data: ByteArray): ByteArray {
    val minSide = 1400
    val maxSide = 2800
    val decoder = BitmapHelper.fromBytes(data)
    val sampleSize = decoder.getSampleSize(maxSide, maxSide, maxSide, maxSide)
    return if (sampleSize > 1) {
      val bitmap = decoder.decode(
        minSide,
        minSide,
        maxSide,
        maxSide,
        null,
        Bitmap.Config.ARGB_8888
      )
      JpegEncoder.compress(
        bitmap,
        Bitmap.CompressFormat.JPEG,
        90
      )
    } else {
      data
    }
  }

  // An item survives only if the number of files matching its name and hash equals the number of
  // FileSuffix values exactly. A lost file or an extra match removes it from the store, while its
  // files stay on disk.
  private fun cleanUpItems(storage: MediaProcessorStore) {
    val allItems = storage.getItems()

    allItems.forEach { item ->
      val fileCount = imageDir.listFiles { file -> isFileOfItem(item, file) }?.size ?: 0
      val filesMissing = fileCount != FileSuffix.values().size
      if (filesMissing) {
        storage.remove(item)
      }
    }
  }

  private fun isFileOfItem(item: MediaProcessorItem, file: File) =
    file.name.startsWith(item.name) && file.name.contains(item.hash)

  // Errors from the cleanup are swallowed, so the Completable always completes.
  fun cleanUpStorage(): Completable {
    return Completable
      .fromAction { cleanUpItems(storage) }
      .subscribeOn(workerScheduler)
      .onErrorComplete() // errors are ignored here
      .observeOn(nonBlockingScheduler)
  }

  private fun clearPipelineStorage() {
    storage.clearUrisInPipeline()
  }

  private fun clearStorage() {
    storage.clear()
  }

  private fun createMediaProcessorItem(
    uri: Uri,
    originalImageData: ByteArray,
    newImageData: ByteArray,
    title: String?,
    isScreenshot: Boolean
  ): MediaProcessorItem {
    // The hash is taken over the bytes given to PageCam, which are the downscaled data when
    // downscaling happened. storeItem compares this hash to detect duplicates.
    val uriHash = Md5Hasher.digest2(originalImageData).toHexString()
    val uriString = pathResolver.resolvePath(uri).orEmpty()
    val file = File(uriString)

    // The file name comes from the resolved path when that file exists; otherwise the hash doubles
    // as the name, giving file names that contain the hash twice.
    val sourceFileName = if (file.exists()) {
      file.nameWithoutExtension
    } else {
      uriHash
    }

    // Each extension is read from the decoded format of its own bytes, so the new file can differ
    // from the original, for example PNG after PDF conversion.
    val extension = BitmapHelper.fromBytes(originalImageData).build().format.extension
    val newExtension = BitmapHelper.fromBytes(newImageData).build().format.extension

    // Both files share the name-plus-hash prefix that cleanUpItems, getImageFile and storeItem
    // match on; an existing file with the same name is overwritten.
    val originalFile =
      File(imageDir, "$sourceFileName$uriHash${FileSuffix.ORIGINAL.suffix}$extension")
    originalFile.writeBytes(originalImageData)
    val newFile =
      File(imageDir, "$sourceFileName$uriHash${FileSuffix.NEW.suffix}$newExtension")
    newFile.writeBytes(newImageData)

    if (LogForest.isLoggable(Log.DEBUG, null)) {
      LogForest.log(
        Log.DEBUG,
        null,
        null,
        "Process uri $uri created files new ${newFile.absolutePath} old ${originalFile.absolutePath}"
      )
    }

    // The item gets an id but is not added to the store here; storeItem does that.
    return MediaProcessorItem(
      id = storage.nextImageId(),
      name = sourceFileName,
      hash = uriHash,
      title = title,
      isScreenshot = isScreenshot
    )
  }

  fun clear(): Completable {
    return Completable
      .fromAction(::clearStorage)
      .subscribeOn(workerScheduler)
      .observeOn(nonBlockingScheduler)
  }

  // Picks the first file whose name starts with the item name and contains both the hash and the
  // suffix.
  fun getImageFile(item: MediaProcessorItem, type: FileSuffix): File {
    return imageDir.listFiles { file -> isFileOfType(item, type, file) }.firstOrNull()!!
  }

  private fun isFileOfType(
    item: MediaProcessorItem,
    type: FileSuffix,
    file: File
  ): Boolean {
    return file.name.startsWith(item.name) && file.name.contains(item.hash) && file.name.contains(type.suffix)
  }

  // progress runs from just above 0 up to 1; didItemsChange is true only when this step added a
  // new item to the store.
  data class ProgressUpdate(
    val progress: Float,
    val items: List<MediaProcessorItem>,
    val didItemsChange: Boolean,
  )

  fun loadItems(): Single<List<MediaProcessorItem>> {
    return Single.fromCallable(::getStorageItems)
      .subscribeOn(workerScheduler)
      .observeOn(nonBlockingScheduler)
  }

  // These URIs are persisted so that processPendingUris can pick them up later; processUri removes
  // each one when it is done.
  fun addUrisToPipeline(uris: List<Uri>): Completable {
    return Completable.fromAction { storage.addUrisToPipeline(uris) }
      .subscribeOn(workerScheduler)
      .observeOn(nonBlockingScheduler)
  }

  fun clearPipeline(): Completable {
    return Completable.fromAction(::clearPipelineStorage)
      .subscribeOn(workerScheduler)
      .observeOn(nonBlockingScheduler)
  }

  private fun getStorageItems(): List<MediaProcessorItem> {
    return storage.getItems()
  }

  // A null stream from the content resolver becomes an IllegalArgumentException, which processUri
  // turns into an invalid item.
  private fun readImageBytes(uri: Uri): ByteArray {
    if (LogForest.isLoggable(Log.DEBUG, null)) {
      LogForest.log(Log.DEBUG, null, null, "Process uri $uri")
    }
    return context
      .contentResolver
      .openInputStream(uri)
      ?.use(InputStream::readBytes)
      ?: throw IllegalArgumentException("Couldn't read uri $uri")
  }

  fun removeItem(item: MediaProcessorItem): Completable {
    return Completable.fromAction { storage.remove(item) }
      .subscribeOn(workerScheduler)
      .observeOn(nonBlockingScheduler)
  }

  fun updateItem(item: MediaProcessorItem): Completable {
    return Completable.fromAction { storage.updateItem(item) }
      .subscribeOn(workerScheduler)
      .observeOn(nonBlockingScheduler)
  }

  // Only results that are neither a photo nor a blank page keep their bytes. Any other result
  // carries nulls, which createItem maps to an invalid item. destroy runs in finally, so the
  // PageCam buffers are freed even when processing throws.
  private fun processImage(
    uri: Uri,
    data: ByteArray
  ): SingleSource<Triple<PageCamXmlResult, ByteArray?, ByteArray?>> {
    return PageCamScheduler.runOnWorker(ScanMode.AUTO, transformMode = true) { instructor ->
      try {
        instructor.processImage(data, Rotation2.NOP)
        val pageCamData = instructor.getResult()
        if (LogForest.isLoggable(Log.DEBUG, null)) {
          LogForest.log(
            Log.DEBUG,
            null,
            null,
            "Process uri $uri, type ${pageCamData.docType}, " +
              "tile ${pageCamData.docFeatures.title}, " +
              "blank page ${pageCamData.docFeatures.blankPage}"
          )
        }
        if (pageCamData.docType != PageCamDocType.PHOTO &&
          !pageCamData.docFeatures.blankPage
        ) {
          Triple(
            pageCamData,
            data,
            instructor.encodeLatest(ImageFormat2.DEFAULT)
          )
        } else {
          Triple(pageCamData, null, null)
        }
      } finally {
        // frees the buffers held by PageCam
        instructor.destroy()
      }
    }
  }

  // Only PageCam output recognised as PDF is replaced, by its PNG rendering; everything else
  // passes through unchanged.
  private fun convertPdfIfNeeded(
    uri: Uri,
    triple: Triple<PageCamXmlResult, ByteArray?, ByteArray?>
  ): Triple<PageCamXmlResult, ByteArray?, ByteArray?> {
    val (result, data, imageData) = triple
    return if (imageData != null && PdfHelper.isPdf(imageData)) {
      if (LogForest.isLoggable(Log.DEBUG, null)) {
        LogForest.log(Log.DEBUG, null, null, "Process uri $uri is PDF")
      }
      Triple(result, data, PdfHelper.pdfToPng(imageData))
    } else {
      Triple(result, data, imageData)
    }
  }

  // Files are written only when both byte arrays are present; a single null yields an invalid
  // item.
  private fun createItem(
    uri: Uri,
    triple: Triple<PageCamXmlResult, ByteArray?, ByteArray?>
  ): MediaProcessorItem {
    val (result, originalImageData, newImageData) = triple
    return if (newImageData == null || originalImageData == null) {
      MediaProcessorItem.getInvalid()
    } else {
      val isScreenshot = screenshotDetector(uri)
      createMediaProcessorItem(
        uri,
        originalImageData,
        newImageData,
        result.docFeatures.title,
        isScreenshot
      )
    }
  }

  // A valid item rejected by processorFilter has every suffix file deleted and emits nothing, so
  // that URI's list is empty. Invalid items pass through unchanged.
  private fun filterItem(
    uri: Uri,
    item: MediaProcessorItem
  ): Observable<MediaProcessorItem> {
    if (item.isValid) {
      if (!processorFilter(uri, item)) {
        FileSuffix.values().forEach { type ->
          getImageFile(item, type).delete()
        }
        return Observable.empty()
      }
    }

    return Observable.just(item)
  }

  // Duplicates are detected by hash alone. Example: the same image imported from another path has
  // the same hash but a different name, so its new files are deleted. When name and hash both
  // match, the files share the stored item's names and are kept. Either way an invalid item is
  // returned, so progress reports no change.
  private fun storeItem(uri: Uri, item: MediaProcessorItem): MediaProcessorItem {
    val storageAlreadyContainsElement = storage.getItems().any { it.hash == item.hash }
    return when {
      !item.isValid -> MediaProcessorItem.getInvalid()
      storageAlreadyContainsElement -> {
        if (LogForest.isLoggable(Log.DEBUG, null)) {
          LogForest.log(Log.DEBUG, null, null, "Process uri $uri storage contains element already")
        }
        if (storage.getItems().none { it.hash == item.hash && it.name == item.name }) {
          FileSuffix.values().forEach { type ->
            imageDir.listFiles { file -> file.name.startsWith("${item.name}${item.hash}${type.suffix}") }
              ?.forEach { it.delete() }
          }
        }
        MediaProcessorItem.getInvalid()
      }
      else -> {
        if (LogForest.isLoggable(Log.DEBUG, null)) {
          LogForest.log(Log.DEBUG, null, null, "Process uri $uri adding uri to storage")
        }
        storage.add(item)
        item
      }
    }
  }

  private fun handleProcessError(
    uri: Uri,
    e: Throwable
  ): MediaProcessorItem {
    if (LogForest.isLoggable(Log.ERROR, null)) {
      LogForest.log(Log.ERROR, null, e, "Process uri $uri failed")
    }
    return MediaProcessorItem.getInvalid()
  }

  // Runs on success and on error alike, so a URI never stays in the pending list after one
  // attempt; the list and error are not inspected.
  private fun releaseUri(
    uri: Uri,
    list: List<MediaProcessorItem>?,
    e: Throwable?
  ) {
    storage.removeUriFromPipeline(uri)
  }

  // The observeOn calls after PageCam bring file writes and store access back to the worker
  // scheduler. onErrorReturn covers failures from every earlier step, including reading and
  // decoding. toList always yields exactly one list for a URI, even when it is empty.
  private fun processUri(uri: Uri): Single<List<MediaProcessorItem>> {
    return Single.fromCallable { readImageBytes(uri) }
      .map(::downscaleIfNeeded)
      .flatMap { data -> processImage(uri, data) }
      .observeOn(workerScheduler)
      .map { convertPdfIfNeeded(uri, it) }
      .map { createItem(uri, it) }
      .flatMapObservable { filterItem(uri, it) }
      .observeOn(workerScheduler)
      .map { storeItem(uri, it) }
      .onErrorReturn { handleProcessError(uri, it) }
      .toList() // one list per uri, so one progress update is emitted for each uri
      .doOnEvent { list, e -> releaseUri(uri, list, e) }
  }

  companion object
}
