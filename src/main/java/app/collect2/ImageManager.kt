package app.collect2

import android.content.Context
import android.os.Looper
import android.text.format.DateFormat
import android.util.Log
import com.evernote.android.bitmap.BitmapHelper
import app.component.ComponentFinder
import app.logging.LogForest
import app.find.findById
import androidx.annotation.VisibleForTesting
import com.evernote.android.collect.CollectPreferences
import com.evernote.android.collect.R
import com.evernote.android.collect.image.CollectImageMode
import com.evernote.android.media.processor.MediaProcessorDecision
import com.evernote.android.media.processor.MediaProcessorItem
import com.evernote.android.media.processor.MediaProcessorPipeline
import com.evernote.android.plurals.PluralFormatterProvider
import java.util.Arrays
import java.util.Date
import java.util.EnumMap
import java.util.concurrent.Callable
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

/**
 * Holds the in-memory list of CollectImage wrappers for media processor items, keeps a derived
 * list of ACTIVE ones, and publishes every change through a relay; all reads and writes of the
 * lists run on the main thread, and calls from other threads are posted there and blocked on.
 */
class ImageManager(
    private val context: Context,
    private val mediaProcessor: MediaProcessorPipeline,
    items: List<MediaProcessorItem>,
    private val storage: CollectPreferences
) {
    /**
     * Images currently managed by us in memory.
     */
    private val images: MutableList<CollectImage> = mutableListOf()

    /**
     * Placeholder titles for items without a title; resolveNoteTitle checks for equality with
     * these strings to decide whether to generate a dated title. They are declared before init
     * because property initializers run in declaration order and createImage in init reads them.
     */
    private val ghostNoteTitle = context.getString(R.string.collect_note_title_ghost)
    private val ghostScreenshotTitle = context.getString(R.string.collect_screenshot_title_ghost)

    /**
     * Only the images with [MediaProcessorDecision.ACTIVE] which will be visible in the UI.
     */
    private var filteredImages: List<CollectImage>
    /**
     * A BehaviorRelay keeps the latest change and hands it to each new subscriber first, so a late
     * subscriber always starts with some list state.
     */
    private val imageChangeRelay: BehaviorRelay<ImageListChange>

    /**
     * Order matters here: images must be filled before filtering, and filteredImages must be set
     * before the relay is created, because its default event carries that list.
     */
    init {
        images.addAll(items.map { item -> createImage(item) })

        filteredImages = filterActiveImages()

        imageChangeRelay = BehaviorRelay.createDefault<ImageListChange>(ImageListChange.ImagesChanged(filteredImages))
        // Because the relay already holds the initial ImagesChanged, this subscription logs it at
        // once.
        imageChangeRelay.subscribe(::logImageChange)
    }

    /**
     * Replaces the whole list after a reload and emits one ImagesChanged with the full filtered
     * list, not per-item events.
     */
    private fun replaceImagesAfterReload(list: List<CollectImage>, throwable: Throwable?) {
        images.clear()
        images.addAll(list)

        computeFilteredImages2()

        imageChangeRelay.accept(ImageListChange.ImagesChanged(filteredImages))
    }

    /**
     * @see filteredImages
     */
    private fun computeFilteredImages2() {
        // Assigns a freshly built list instead of mutating the old one, so lists already handed to
        // subscribers or callers do not change underneath them.
        filteredImages = filterActiveImages()
    }

    /**
     * @see filteredImages
     */
    private fun filterActiveImages(): List<CollectImage> =
        images.filter { image -> image.item.decision == MediaProcessorDecision.ACTIVE }.toList()

    /**
     * When title is null, the ghost title is chosen by the screenshot flag: a screenshot item with
     * no title gets ghostScreenshotTitle, any other gets ghostNoteTitle. Rotations default to an
     * empty EnumMap.
     */
    @VisibleForTesting
    fun createImage(
        item: MediaProcessorItem,
        title: String? = item.title,
        imageMode: CollectImageMode = CollectImageMode.PHOTO,
        imageRotations: Map<CollectImageMode, Int> = EnumMap(CollectImageMode::class.java)
    ): CollectImage = CollectImage(
        item,
        this,
        title ?: (if (item.isScreenshot) ghostScreenshotTitle else ghostNoteTitle),
        imageMode,
        item.isScreenshot,
        imageRotations
    )

    /**
     * Swaps the stored element equal to image for the given instance and returns true, or returns
     * false if no equal element exists. When notify is false the lists change silently and
     * subscribers see it only with a later event.
     */
    fun updateImage(image: CollectImage, notify: Boolean, changedFields: Set<CollectImage.Key2<*>>): Boolean {
        // Off the main thread the same work is posted to the main thread and the caller blocks; on
        // the main thread it must run directly, since blocking the main thread on work posted to
        // it would never return.
        val result = if (Looper.myLooper() == Looper.getMainLooper()) {
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.forceLog(
                    Log.DEBUG,
                    null,
                    null,
                    "updateImage start - image $image, fields ${Arrays.toString(changedFields.toTypedArray())}"
                )
            }

            // indexOf uses equality, so image may be a new instance that equals the stored one;
            // that instance replaces it.
            val index = images.indexOf(image)
            if (index >= 0) {
                images[index] = image

                // filteredImages must be rebuilt so it holds the new instance, even though
                // visibility depends only on the decision.
                computeFilteredImages2()
                if (notify) {
                    // The position sent is the index in the full images list.
                    imageChangeRelay.accept(ImageListChange.ImageUpdated(image, index, changedFields, filteredImages))
                }

                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.forceLog(Log.DEBUG, null, null, "updateImage finished - image $image")
                }

                true
            } else {
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.forceLog(Log.DEBUG, null, null, "updateImage cancel - image $image, index $index")
                }

                false
            }
        } else {
            // Same steps as the main-thread branch, run on the main thread while this thread waits
            // in blockingGet.
            Maybe.fromCallable(Callable update@{
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.forceLog(
                        Log.DEBUG,
                        null,
                        null,
                        "updateImage start - image $image, fields ${Arrays.toString(changedFields.toTypedArray())}"
                    )
                }

                val index = images.indexOf(image)
                if (index >= 0) {
                    images[index] = image

                    computeFilteredImages2()
                    if (notify) {
                        imageChangeRelay.accept(ImageListChange.ImageUpdated(image, index, changedFields, filteredImages))
                    }

                    if (LogForest.isLoggable(Log.DEBUG, null)) {
                        LogForest.forceLog(Log.DEBUG, null, null, "updateImage finished - image $image")
                    }

                    return@update true
                } else {
                    if (LogForest.isLoggable(Log.DEBUG, null)) {
                        LogForest.forceLog(Log.DEBUG, null, null, "updateImage cancel - image $image, index $index")
                    }
                }

                // Reached only when the image was not found.
                false
            }).subscribeOn(AndroidSchedulers.mainThread()).blockingGet()
        }

        return result
    }

    /**
     * Only images whose id is present and whose stored decision differs from the new one take
     * part. Example: three images passed, one of them already SAVED, decision SAVED: two change
     * and the review count drops by 2. The count changes when this method is called, not when the
     * result is subscribed.
     */
    fun setDecisionForImages(
        images: List<CollectImage>,
        decision: MediaProcessorDecision
    ): Observable<CollectImage> {
        val result = if (Looper.myLooper() == Looper.getMainLooper()) {
            val changingImages = images.filter { image ->
                this.images.firstOrNull { it.id == image.id && it.item.decision != decision } != null
            }

            if (decision == MediaProcessorDecision.SAVED || decision == MediaProcessorDecision.IGNORED) {
                // The image has been reviewed, so fewer new images are left to review
                storage.setNewImagesToReviewCount(storage.newImagesToReviewCount - changingImages.size)
            }

            // Every changed item is written with its new decision; after all writes complete, the
            // list is reloaded and the changed images are emitted. These are the instances passed
            // in, still carrying their old decision. If any write fails, the error reaches the
            // subscriber and the reload and emissions are skipped.
            Completable.merge(changingImages.map { image ->
                val copy = image.item.copy(decision = decision)
                createImage(copy, image.title, image.mode, image.rotations)

                mediaProcessor.updateItem(copy)
            })
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(reload2())
                .andThen(Observable.fromIterable(changingImages))
        } else {
            // Builds the same Observable on the main thread and returns it to this thread; the
            // work it describes still runs when it is subscribed.
            Maybe.fromCallable<Observable<CollectImage>>(Callable {
                val changingImages = images.filter { image ->
                    this.images.firstOrNull { it.id == image.id && it.item.decision != decision } != null
                }

                if (decision == MediaProcessorDecision.SAVED || decision == MediaProcessorDecision.IGNORED) {
                    // The image has been reviewed, so fewer new images are left to review
                    storage.setNewImagesToReviewCount(storage.newImagesToReviewCount - changingImages.size)
                }

                Completable.merge(changingImages.map { image ->
                    val copy = image.item.copy(decision = decision)
                    createImage(copy, image.title, image.mode, image.rotations)

                    mediaProcessor.updateItem(copy)
                })
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(reload2())
                    .andThen(Observable.fromIterable(changingImages))
            }).subscribeOn(AndroidSchedulers.mainThread()).blockingGet()
        }

        return result
    }

    /**
     * Emits the replaced image once the processor has stored the new decision; emits nothing when
     * the image is not in the list or already has that decision. Processor errors are logged and
     * turned into an empty completion by ErrorLogPredicate.
     */
    fun setImageDecision(image: CollectImage, decision: MediaProcessorDecision): Maybe<CollectImage> =
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val index = images.indexOf(image)
            if (index >= 0 && image.item.decision != decision) {
                if (decision == MediaProcessorDecision.SAVED || decision == MediaProcessorDecision.IGNORED) {
                    // SAVED or IGNORED counts as one reviewed image; this happens at call time,
                    // before the update runs.
                    storage.decrementReviewCount()
                }

                val item = image.item.copy(decision = decision)
                // The index is taken now and written to later, when the callable runs on the main
                // thread after the processor update.
                val callable = ImageUpdateCallable(this, item, image, index, decision)

                mediaProcessor.updateItem(item)
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(Maybe.fromCallable(callable).subscribeOn(AndroidSchedulers.mainThread()))
                    .onErrorComplete(ErrorLogPredicate)
            } else {
                Maybe.empty()
            }
        } else {
            Maybe.fromCallable(Callable<Maybe<CollectImage>> {
                val index = images.indexOf(image)
                // Same conditions as the main-thread branch, checked one after the other so the
                // Callable can return early with the update chain.
                if (index >= 0) {
                    val previousDecision = image.item.decision
                    if (previousDecision != decision) {
                        if (decision == MediaProcessorDecision.SAVED || decision == MediaProcessorDecision.IGNORED) {
                            storage.decrementReviewCount()
                        }

                        val item = image.item.copy(decision = decision)
                        val callable = ImageUpdateCallable(this, item, image, index, decision)

                        return@Callable mediaProcessor.updateItem(item)
                            .observeOn(AndroidSchedulers.mainThread())
                            .andThen(Maybe.fromCallable(callable).subscribeOn(AndroidSchedulers.mainThread()))
                            .onErrorComplete(ErrorLogPredicate)
                    }
                }
                Maybe.empty()
            }).subscribeOn(AndroidSchedulers.mainThread()).blockingGet()
        }

    /**
     * Appends a new image and emits ImageAdded with its position in filteredImages. If the item's
     * decision is not ACTIVE, that position is -1 because the image is not in the filtered list.
     * undoDelete is always false here.
     */
    fun addItem(item: MediaProcessorItem): CollectImage =
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val image = createImage(item)
            images.add(image)

            computeFilteredImages2()

            imageChangeRelay.accept(
                ImageListChange.ImageAdded(image, filteredImages.indexOf(image), false, filteredImages)
            )

            image
        } else {
            Maybe.fromCallable(Callable {
                val image = createImage(item)
                images.add(image)

                computeFilteredImages2()

                imageChangeRelay.accept(
                    ImageListChange.ImageAdded(image, filteredImages.indexOf(image), false, filteredImages)
                )

                image
            }).subscribeOn(AndroidSchedulers.mainThread()).blockingGet()
        }

    /**
     * Reads the file stored for the image's current mode into memory; any exception, such as a
     * missing file, is logged and yields null.
     */
    fun getImageUri(image: CollectImage): BitmapHelper? = try {
        val type = image.mode.processorItemType
        BitmapHelper.fromBytes(mediaProcessor.getImageFile(image.item, type).readBytes())
    } catch (e: Exception) {
        LogForest.log(Log.ERROR, null, e, null)
        null
    }

    /**
     * Returns the stored title unless it is still the ghost title of the image's own kind; then it
     * returns a default title with today's date in the device's short date format in place of the
     * DATE placeholder. A screenshot whose title equals ghostNoteTitle does not match and keeps
     * that title.
     */
    fun resolveNoteTitle(image: CollectImage): String {
        var title = image.title

        // we have to set a title
        if ((!image.isScreenshot && title == ghostNoteTitle)
            || (image.isScreenshot && title == ghostScreenshotTitle)
        ) {
            val date = DateFormat.getDateFormat(context).format(Date())
            // The plural formatter is looked up through ComponentFinder on every call that needs a
            // default title.
            val formatter = ComponentFinder
                .findComponent<PluralFormatterProvider>(context, PluralFormatterProvider::class.java)
                .formatter

            // Chooses the template by which ghost title matched: the note template is passed as a
            // resource id, the screenshot template as a resolved string.
            if (title == ghostNoteTitle) {
                title = formatter.format(R.string.collect_note_title_default_title, "DATE", date)
            } else {
                title = formatter.format(
                    context.getString(R.string.collect_screenshot_title_default_title),
                    "DATE",
                    date
                )
            }
        }

        return title
    }

    /**
     * Searches images, not filteredImages, so images with a decision other than ACTIVE are found
     * too.
     */
    fun getImageById(id: Int): CollectImage? = if (Looper.myLooper() == Looper.getMainLooper()) {
        images.findById(id)
    } else {
        Maybe.fromCallable(Callable { images.findById(id) })
            .subscribeOn(AndroidSchedulers.mainThread()).blockingGet()
    }

    fun getFilteredImages(): List<CollectImage> =
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Returns the current list itself; it is never mutated, only replaced, so the caller
            // holds a stable snapshot.
            filteredImages
        } else {
            Maybe.fromCallable(Callable { filteredImages }).subscribeOn(AndroidSchedulers.mainThread()).blockingGet()
        }

    /**
     * Exposed as Observable so callers can subscribe but cannot push events.
     */
    fun getImageChangeRelay(): Observable<ImageListChange> = imageChangeRelay

    /**
     * Cleans the processor's storage, loads all items, and on the main thread rebuilds the image
     * list from them. Example: a stored image with id 5 and title Receipt keeps that title, mode
     * and rotations if id 5 is loaded again; a new id 9 gets defaults; ids no longer loaded drop
     * out.
     */
    fun reload2(): Completable =
        mediaProcessor.cleanUpStorage()
            .andThen(mediaProcessor.loadItems())
            .observeOn(AndroidSchedulers.mainThread())
            .flattenAsObservable { it }
            .map { item ->
                val image = images.findById(item.id)

                if (image == null) {
                    createImage(item)
                } else {
                    createImage(item, image.title, image.mode, image.rotations)
                }
            }
            .toList()
            .doOnSuccess { list -> replaceImagesAfterReload(list, null) }
            .ignoreElement()
            .onErrorComplete { throwable ->
                LogForest.log(Log.ERROR, null, throwable, null)
                // Errors are logged and swallowed, so callers chaining with andThen always
                // continue after a reload.
                return@onErrorComplete true
            }

    /**
     * Each message is built only when DEBUG logging is enabled, which avoids the string work
     * otherwise.
     */
    private fun logImageChange(change: ImageListChange) {
        when (change) {
            is ImageListChange.ImageAdded ->
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.forceLog(
                        Log.DEBUG,
                        null,
                        null,
                        "onImageAdded ${change.image}, index ${change.position}, undoDelete ${change.undoDelete}"
                    )
                }
            is ImageListChange.ImageDeleted ->
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.forceLog(Log.DEBUG, null, null, "onImageDeleted ${change.image}, index ${change.position}")
                }
            is ImageListChange.ImagesChanged ->
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.forceLog(Log.DEBUG, null, null, "onImagesChanged ${change.allImages.size}")
                }
            is ImageListChange.ImageUpdated ->
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.forceLog(
                        Log.DEBUG,
                        null,
                        null,
                        "onImageUpdated ${change.image}, index ${change.position}, changed fields "
                                + change.changedFields.joinToString()
                    )
                }
        }
    }

    /**
     * Runs on the main thread after the processor accepted the new decision; it writes the rebuilt
     * image at the index captured earlier and publishes the matching event.
     */
    private class ImageUpdateCallable(
        private val imageManager: ImageManager,
        private val item: MediaProcessorItem,
        private val image: CollectImage,
        private val index: Int,
        private val decision: MediaProcessorDecision
    ) : Callable<CollectImage> {

        override fun call(): CollectImage {
            // Title, mode and rotations are copied from the old image, so only the item, and with
            // it the decision, changes.
            val newImage = imageManager.createImage(
                item,
                image.title,
                image.mode,
                image.rotations
            )
            imageManager.images[index] = newImage

            imageManager.computeFilteredImages2()

            // A change to ACTIVE makes the image visible again, so it is reported as an add with
            // undoDelete true; any other decision removes it from view and is reported as a delete
            // with the old image and its index in the full list.
            when (decision) {
                MediaProcessorDecision.ACTIVE ->
                    imageManager.imageChangeRelay.accept(
                        ImageListChange.ImageAdded(
                            newImage,
                            imageManager.filteredImages.indexOf(newImage),
                            true,
                            imageManager.filteredImages
                        )
                    )
                else ->
                    imageManager.imageChangeRelay.accept(
                        ImageListChange.ImageDeleted(image, index, imageManager.filteredImages)
                    )
            }

            return newImage
        }

    }

    /**
     * Logs every error and returns true, so onErrorComplete turns any failure into a plain
     * completion.
     */
    private object ErrorLogPredicate : Predicate<Throwable> {

        override fun test(t: Throwable): Boolean {
            LogForest.log(Log.ERROR, null, t, null)
            return true
        }

    }

}
