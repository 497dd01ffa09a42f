/*
 * Keeps the session's images as a process-wide singleton in two lists in the same order: every
 * image, and the ones not marked deleted. create must run before instance. The init block prepares
 * the save folders and the preference-backed info store, and only logs any failure. Reads choose a
 * list with includeDeleted. update replaces an image in both lists, saves it by its index and
 * resets the cached storage size. createResultList reads PreviewInfo rather than these lists.
 */
package com.evernote.android.multishotcamera.magic.image

import android.app.Application
import android.util.Log

import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.magic.data.MagicImagePref
import com.evernote.android.multishotcamera.util.MagicFileHelper

import app.logging.LogForest

import io.reactivex.Observable

class MagicImageManager private constructor(application: Application) {

    private lateinit var mStorage: MagicImageInfoHelper
    private lateinit var mAllImages: MutableList<MagicImage>
    private lateinit var mNonDeletedImages: MutableList<MagicImage>
    private var mStorageSize: Long = 0
    var resultPdfFilePath: String? = null


    init {
        try {
            MagicFileHelper.initRawImageSavePath(application)
            MagicFileHelper.initEnhanceSavePath(application)
            MagicFileHelper.initColoredSavePath(application)
            MagicFileHelper.initMergeSavePath(application)
            MagicFileHelper.initPdfSavePath(application)
            MagicFileHelper.initConvertSavePath(application)
            MagicFileHelper.initTableOcrSavePath(application)
            MagicFileHelper.initExtractSavePath(application)
            MagicFileHelper.initScreenshotSavePath(application)
            MagicFileHelper.initIdentityPath(application)
            MagicFileHelper.initWordPath(application)
            mStorage = MagicImageInfoHelper(MagicImagePref.get(application))
            mAllImages = ArrayList()
            mNonDeletedImages = ArrayList()
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - MagicImageManager init $e")
            }
        }
    }

    companion object {
        private var instance: MagicImageManager? = null


        @Synchronized
        fun create(application: Application): MagicImageManager {
            if (instance == null) {
                instance = MagicImageManager(application)
            }
            return instance!!
        }

        fun instance(): MagicImageManager {
            // Reads without the lock first; if create has not run yet, it throws
            // IllegalStateException.
            instance ?: synchronized(MagicImageManager::class.java) {
                if (instance == null)
                    throw IllegalStateException("Forgot to instantiate image container")
            }
            return instance!!
        }
    }


    /**
     * The session's pages (those taken and those imported), each as the picture it shows.
     */
    @Synchronized
    fun createResultList(): ArrayList<MagicImageResult> {
        return ArrayList<MagicImageResult>().apply {
            PreviewInfo.previewImageList.forEach {
                // Every page is tagged RAW and keyed by its creation time, whichever file
                // getImageToShow picks.
                add(MagicImageResult(it.createTime, MagicFileHelper.getImageToShow(it).path, ImageType.RAW))
            }
        }
    }


    @Synchronized
    fun getImage(position: Int, includeDeleted: Boolean): MagicImage {
        // Positions differ between the lists. With A, B (deleted) and C, position 1 is B when
        // deleted images are included and C when they are not.
        val list = if (includeDeleted) mAllImages else mNonDeletedImages
        return list[position]
    }

    @Synchronized
    fun getImageById(id: Long): MagicImage? {
        // Searches deleted images too and returns the first match by ID, or null if none matches.
        mAllImages.forEach {
            if (it.id == id) {
                return it
            }
        }
        return null
    }


    @Synchronized
    fun getPosition(image: MagicImage, includeDeleted: Boolean): Int {
        val id = image.id
        val list = if (includeDeleted) mAllImages else mNonDeletedImages
        // Matches by ID and scans from the end, so the last match wins; returns -1 if the ID is
        // not in the chosen list.
        for (i in list.indices.reversed()) {
            if (list[i].id == id) {
                return i
            }
        }
        return -1
    }

    @Synchronized
    fun getSize(includeDeleted: Boolean): Int {
        val list = if (includeDeleted) mAllImages else mNonDeletedImages
        return list.size
    }

    fun getSize(type: ImageType, includeDeleted: Boolean): Int {
        val list = if (includeDeleted) mAllImages else mNonDeletedImages
        var count = 0
        // Counts images whose mode equals the given type, in the list chosen by includeDeleted.
        for (i in list.indices.reversed()) {
            if (list[i].imageMode == type) {
                count++
            }
        }
        return count
    }

    @Synchronized
    fun getStorageSize(includeDeleted: Boolean): Long {
        // The total is computed once and kept until update resets it to 0, so the first call's
        // includeDeleted decides the cached value. A missing file counts as 300000 bytes, so one
        // 120000-byte file plus one missing file gives 420000.
        if (mStorageSize <= 0) {
            val list = if (includeDeleted) mAllImages else mNonDeletedImages
            for (image in list) {
                val file = MagicFileHelper.getFileIfExists(image)
                mStorageSize += (if (file != null && file.exists()) file.length() else 300000).toLong()
            }
        }
        return mStorageSize
    }

    @Synchronized
    fun isEmpty(includeDeleted: Boolean): Boolean {
        val list = if (includeDeleted) mAllImages else mNonDeletedImages
        return list.isEmpty()
    }

    fun iterate(includeDeleted: Boolean): Observable<MagicImage> {
        val list = if (includeDeleted) mAllImages else mNonDeletedImages
        // fromIterable walks the live list when subscribed, not a copy taken now.
        return Observable.fromIterable(list)
    }

    @Synchronized
    fun update(image: MagicImage, notifyListeners: Boolean, changedFields: Set<MagicImage.Field<*>>): Boolean {

        // Find the image in the list of all images.
        for (i in mAllImages.indices.reversed()) {
            val potentialImage = mAllImages[i]
            // Matching uses equals rather than comparing IDs.
            if (image == potentialImage) {

                // Store the new image.
                mAllImages[i] = image

                // Save the image info.
                mStorage.saveImageInfo(image, i)

                // Update the image in the list of non-deleted images.
                val index = mNonDeletedImages.indexOf(potentialImage)
                // A deleted image leaves the non-deleted list; a restored one goes back after the
                // non-deleted images that come before it in the all-images list.
                if (image.isDeleted) {
                    if (index >= 0) mNonDeletedImages.removeAt(index)
                } else if (index >= 0) {
                    mNonDeletedImages[index] = image
                } else {
                    // With all images [A, B (deleted), C] and C restored at i = 2, one non-deleted
                    // image comes before it, so C goes in at index 1, giving [A, C].
                    mNonDeletedImages.add(mAllImages.subList(0, i).count { !it.isDeleted }, image)
                }

                // Setting the size to zero makes the next getStorageSize call sum the files again.
                mStorageSize = 0
                return true
            }
        }
        // No matching image: nothing is stored or saved.
        return false
    }

}
