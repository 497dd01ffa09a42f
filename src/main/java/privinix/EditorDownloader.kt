/*
 * Keeps a downloaded copy of an editor under externalEditorDir and reports its entry page to an
 * EditorCallback. loadEditor compares the URL stored in the wrapper's cache file with the current
 * URL and answers at once on a match with an existing entry page; otherwise it clears the editor
 * folder and downloads. The download fetches the zip on the IO scheduler, unzips it, records the
 * URL and delivers the path on the main thread, where an empty path becomes onError.
 */
package privinix

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import app.files.FileUtils2
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okhttp3.internal.Util
import okio.buffer
import okio.sink
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class EditorDownloader(private val priviNixData: PriviNixData) {
	val logTag = "PriviNixManager"
	private val featureVersion: String
		get() =
			if (priviNixData.isNewVersion) "3" else "2"

	/**
	 * Deletes the path through FileUtils2 and returns its result; an empty path is not touched and
	 * yields true. Callers ignore the result.
	 */
	private fun isDirectoryUsable(path: String): Boolean {
		return if (TextUtils.isEmpty(path)) {
			true
		} else {
			FileUtils2.deletePath(path)
		}
	}

	/**
	 * saveCache tells fetchEditorZip whether to rewrite cacheFile with the URL after unzipping.
	 */
	private fun download(
		editorWrapper: EditorWrapper,
		callback: EditorCallback,
		saveCache: Boolean,
		cacheFile: File,
	) {
		Single.create<String> { emitter: SingleEmitter<String> ->
			fetchEditorZip(
				editorWrapper,
				saveCache,
				cacheFile,
				emitter
			)
		}
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ path -> onDownloaded(callback, path) }, { error ->
				onDownloadFailed(callback, error)
			})
	}

	private fun fetchEditorZip(
		editorWrapper: EditorWrapper,
		saveCache: Boolean,
		cacheFile: File,
		emitter: SingleEmitter<String>,
	) {
		var ceResourceUrl: String? = editorWrapper.url
		var zipFile: File
		var ceFileUrl = ""
		var oStream: FileOutputStream? = null
		var body: ResponseBody? = null
		try {
			val builder = Request.Builder()
			// With an empty URL no url is set, so build throws and the catch below ends with an
			// empty result.
			if (!TextUtils.isEmpty(ceResourceUrl)) {
				builder.url(ceResourceUrl)
			}
			builder.header("X-Feature-Version", featureVersion)
			val request = builder.build()

			val client = OkHttpClient()
			val call = client.newCall(request)
			val response = call.execute()
			body = response.body()

			// A non-2xx response or a missing body fails the Single instead of emitting a path.
			if (response.isSuccessful && (body != null)) {
				body.contentLength()
				val contentType: MediaType? = body.contentType()
				if (contentType != null) {
					Log.e(logTag, contentType.type() + "/" + contentType.subtype())
					contentType.toString()
					// Only zip-like subtypes are saved; any other type leaves ceFileUrl empty,
					// which onDownloaded reports as onError.
					if (contentType.subtype().contains("zip")) {
						zipFile = File(editorWrapper.externalEditorDir, editorWrapper.zipFileName)
						oStream = FileOutputStream(zipFile)
						val bufferedSink = oStream.sink().buffer()
						bufferedSink.writeAll(body.source())
						bufferedSink.flush()
						oStream.fd.sync()
						bufferedSink.close()

						// Unzip target, for example base/externalEditor/commonEditor/ for
						// CommonEditor; loadEditor looks under folderName, so editorName and
						// folderName must agree.
						ceResourceUrl =
							editorWrapper.externalEditorDir + "/" + editorWrapper.editorName + "/"
						ceFileUrl = unzipEditor(
							zipFile,
							ceResourceUrl,
							editorWrapper.entryPageName
						)
						if (zipFile.exists()) {
							zipFile.delete()
						}
						if (saveCache) {
							saveCacheKey(cacheFile, editorWrapper.url)
						}

						if (!TextUtils.isEmpty(ceFileUrl)) {
							Log.e(logTag, "ceFileUrl=$ceFileUrl")
						}

					}
				}
			} else {
				Log.e(logTag, "HTTP Response code: " + response.code())
				emitter.onError(Throwable())
				return
			}
		} catch (e: Exception) {
			// Exceptions, including unzip failures, are only printed; the emitter then succeeds
			// with whatever ceFileUrl holds, usually empty.
			e.printStackTrace()
		} finally {
			Util.closeQuietly(body)
			try {
				oStream?.close()
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		// An empty string here is the failure signal that onDownloaded turns into onError.
		emitter.onSuccess(ceFileUrl)
	}

	private fun onDownloaded(callback: EditorCallback, path: String) {
		if (!TextUtils.isEmpty(path)) {
			Log.e(logTag, "path=$path")
			callback.onSuccess(path)
		} else {
			callback.onError()
		}
	}

	private fun onDownloadFailed(callback: EditorCallback, error: Throwable) {
		Log.e(logTag, "error=$error")
		callback.onError()
	}

	/**
	 * Returns the file's text, which is the stored URL and not a hash; a read failure yields an
	 * empty string.
	 */
	private fun computeFileHash(file: File): String {
		return try {
			FileUtils2.readFileText(file).toString()
		} catch (e: Exception) {
			e.printStackTrace()
			""
		}
	}

	/**
	 * Writes the URL as the file's whole text for the next comparison in loadEditor; a null URL
	 * writes nothing and errors are only printed.
	 */
	private fun saveCacheKey(cacheFile: File, urlString: String?) {
		try {
			if (urlString != null) {
				val cacheUrl = cacheFile.absolutePath
				FileUtils2.writeString(cacheUrl, urlString)
			}

		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Extracts every entry under targetDirectory and returns the file URI of the entry named
	 * exactly ceNavigationFileName, so android.html matches but web/android.html does not.
	 */
	@Throws(IOException::class)
	private fun unzipEditor(
		zip: File,
		targetDirectory: String,
		ceNavigationFileName: String,
	): String {
		val zis = ZipInputStream(
			BufferedInputStream(
				FileInputStream(zip)
			)
		)
		var ce6Url = ""
		try {
			var ze: ZipEntry? = null
			val buffer = ByteArray(8192)
			val targetPath = File(targetDirectory).canonicalPath
			while (zis.nextEntry.also {
					ze = it
				} != null) {
				val file = File(targetDirectory, ze!!.name)
				// Skip entries that would be written outside the target directory
				val filePath = file.canonicalPath
				if (filePath != targetPath && !filePath.startsWith(targetPath + File.separator)) {
					continue
				}
				if (ze!!.name == ceNavigationFileName) {
					ce6Url = Uri.fromFile(file).toString()
					Log.e(logTag, file.absolutePath)
					Log.e(logTag, ce6Url)
				}
				val dir = if (ze!!.isDirectory) file else file.parentFile
				// A failed mkdirs is only logged; the FileOutputStream below then fails and the
				// error propagates.
				if (!dir.isDirectory && !dir.mkdirs()) {
					Log.e(logTag, "Failed to ensure directory: " + dir + ".absolutePath")
				}
				if (ze!!.isDirectory) continue
				FileOutputStream(file).use { fOutput ->
					var count: Int
					while (zis.read(buffer).also { count = it } != -1) {
						fOutput.write(buffer, 0, count)
					}
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
			throw e
		} finally {
			zis.close()
		}
		return ce6Url
	}


	/**
	 * May call back synchronously on the caller's thread, or later on the main thread after a
	 * download.
	 */
	fun loadEditor(editorWrapper: EditorWrapper, callback: EditorCallback) {
		try {
			val externalEditorDir: String = editorWrapper.externalEditorDir
			val editorCacheFile: String = editorWrapper.urlFileName
			val editorResourcePath: String = externalEditorDir + "/" + editorWrapper.folderName
			val editorCacheFilePath = File(externalEditorDir, editorCacheFile)

			// No cache file yet: create its folder and download, saving the URL afterwards.
			if (!editorCacheFilePath.exists()) {
				val folder = editorCacheFilePath.parentFile
				if (!folder.exists()) {
					folder.mkdirs()
				}
				download(editorWrapper, callback, true, editorCacheFilePath)
				return
			}

			// The cache file holds the URL the current editor was downloaded from
			val cacheKey: String = computeFileHash(editorCacheFilePath)
			// Same URL as last time: reuse the extracted entry page if present, otherwise clear
			// the folder and redownload without rewriting the cache.
			if (cacheKey == editorWrapper.url) {
				val entryPageName = editorWrapper.entryPageName
				val editorFileUrl = File(editorResourcePath, entryPageName)
				if (editorFileUrl.exists()) {
					val uri = Uri.fromFile(editorFileUrl)
					callback.onSuccess(uri.toString())
				} else {
					isDirectoryUsable(editorResourcePath)
					download(editorWrapper, callback, false, editorCacheFilePath)
					return
				}
			} else {
				// URL changed: drop the old extraction before downloading and recording the new
				// URL.
				isDirectoryUsable(editorResourcePath)
				download(editorWrapper, callback, true, editorCacheFilePath)
				return
			}
		} catch (e: Exception) {
			e.printStackTrace()
			callback.onError()
		}
	}
}
