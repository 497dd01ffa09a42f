package com.obnevio.scannable.share

import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.evernote.Evernote
import com.evernote.util.FileUtils2
import java.io.File
import java.io.FileNotFoundException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ShareFileHelper {

  /**
   * Copies the file into the external cache dir in the background and hands its shareable
   * uri to [callback] on the main thread, or null if it fails.
   */
  fun copyAndGetShareUri(path: String, callback: (Uri?) -> Unit) {
    // An empty path answers null at once on the calling thread, without touching the disk or
    // starting any background work.
    when (path.isEmpty()) {
      true -> callback.invoke(null)
      else -> Observable.create<Uri?> { emitter ->
        try {
          val file = File(path)
          when (file.exists() && file.isFile) {
            true -> {
              // Only the source's file name is kept, so "/x/scan.jpg" and "/y/scan.jpg" both land
              // at the same cache path.
              val shareFile = File(Evernote.getAppContext().externalCacheDir, file.name)
              FileUtils2.copyFile(file, shareFile)
              val uri = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                  FileProvider.getUriForFile(
                    Evernote.getAppContext(),
                    "com.obnevio.scannable",
                    shareFile
                  )
                }
                else -> Uri.fromFile(shareFile)
              }
              // At most one value is emitted for each call.
              emitter.onNext(uri)
            }
            else -> emitter.onError(Exception("file is null or not exist"))
          }
        } catch (e: Exception) {
          emitter.onError(e)
        } finally {
          emitter.onComplete()
        }
      }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
        {
          callback.invoke(it)
        }, {
          // Every error, including a missing file, reaches the callback as null, so callers cannot
          // tell the causes apart.
          callback.invoke(null)
        }
      )
    }
  }

  @Throws(FileNotFoundException::class)
  fun getMediaStoreUris(paths: ArrayList<String>): ArrayList<Uri> = ArrayList<Uri>().also {
    for (path in paths) {
      insertToMediaStore(path)?.let { uri ->
        it.add(uri)
      }
    }
  }

  fun getFileUris(paths: ArrayList<String>): ArrayList<Uri> = ArrayList<Uri>().also {
    for (path in paths) {
      getFileUri(path)?.let { uri ->
        it.add(uri)
      }
    }
  }

  /**
   * Makes no copy: the URI points at the original file. Returns null for an empty path or one that
   * is not an existing regular file.
   */
  fun getFileUri(path: String): Uri? = path.takeUnless {
    it.isEmpty()
  }?.let {
    File(path)
  }?.let {
    when (it.exists() && it.isFile) {
      true -> when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> FileProvider.getUriForFile(
          Evernote.getAppContext(),
          "com.obnevio.scannable",
          it
        )
        else -> Uri.fromFile(it)
      }
      else -> null
    }
  }

  // From Android N on, the image is added to the media store and its content uri is returned.
  @Throws(FileNotFoundException::class)
  private fun insertToMediaStore(path: String): Uri? = path.takeUnless {
    it.isEmpty()
  }?.let {
    File(path)
  }?.let {
    when (it.exists() && it.isFile) {
      true -> when {
        // insertImage stores a copy of the image titled with the current millis. A null result
        // makes this path's URI null, so it is dropped from the list.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ->
          MediaStore.Images.Media.insertImage(
            Evernote.getInstance().contentResolver,
            it.absolutePath,
            System.currentTimeMillis().toString(),
            null
          )?.let { url -> Uri.parse(url) }
        else -> Uri.fromFile(it)
      }
      else -> null
    }
  }

  /**
   * Copies the file into the external cache dir and returns the copy's path, or "" on failure.
   */
  fun copyToExternalCache(srcPath: String?): String {
    if (TextUtils.isEmpty(srcPath)) {
      return ""
    }

    val srcFile: File
    val fileName: String
    val destDir: String
    val dstFile: File

    try {
      srcFile = File(srcPath)
      fileName = srcFile.name
      // The destination is the cache dir plus the source's name, e.g. "/a/b/scan.jpg" becomes
      // "<cache>/scan.jpg".
      destDir = Evernote.getAppContext().externalCacheDir?.absolutePath + "/" + fileName
      dstFile = File(destDir)
      FileUtils2.copyFile(srcFile, dstFile)
    } catch (e: Exception) {
      e.printStackTrace()
      // Any failure while building paths or copying is printed and reported as "" instead of being
      // thrown.
      return ""
    }

    val absolutePath = dstFile.absolutePath

    return absolutePath
  }
}
