/*
 * Loads the user's converted files from the convert service one page at a time, along with the
 * list of failed conversions, merges them with the local convert database and publishes the
 * results through LiveData. refresh starts both requests at once and asks for the first page;
 * loadNextPage asks for the next page only if the last response reported more. Response handlers
 * run on io threads, where they do the database work. List changes are posted, or applied on the
 * main thread through a Handler. hasMore and currentPageBreak are set from each successful
 * response and read by the next page request.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.schedulers.Schedulers

import json.toJson
import app.logging.LogForest

import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.convert.ConvertSate
import com.evernote.android.multishotcamera.convert.convertTypeIsExcel
import com.evernote.android.multishotcamera.convert.convertTypeIsWord
import com.evernote.android.multishotcamera.convert.getConvertTypeByExtension
import com.evernote.android.multishotcamera.convert.getConvertTypeById
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertFailedFile
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertRetrofit
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertedFile
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertedFilesResponse
import com.evernote.android.multishotcamera.magic.towrod.http.GetConvertFailedFilesResponse
import com.evernote.android.multishotcamera.magic.towrod.http.Pagination
import com.evernote.android.multishotcamera.magic.towrod.http.ResponseStatus
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.util.ServiceLocator

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import okhttp3.MediaType
import okhttp3.RequestBody

/** Logs [message] at info level if the app logger accepts it. */
private fun logInfo(message: String) {
    val log = LogForest
    if (log.isLoggable(Log.INFO, null)) {
        log.log(Log.INFO, null, null, message)
    }
}

/** Logs [message] at error level if the app logger accepts it. */
private fun logError(message: String) {
    val log = LogForest
    if (log.isLoggable(Log.ERROR, null)) {
        log.log(Log.ERROR, null, null, message)
    }
}

/**
 * Holds the converted-file list, the failed-conversion list and the paging cursor. Responses are
 * handled on background threads, so updates go out through postValue or are applied on the
 * main thread.
 */
class ConvertedListViewModel : ViewModel() {

    /**
     * Entries that fail later are removed by swapping in a new ArrayList copy, and later pages are
     * appended the same way; a refresh posts the response list itself.
     */
    val listConverted = MutableLiveData<MutableList<ConvertedFile>>()

    /**
     * The failed list exactly as the server returned it, which may be null.
     */
    val listConvertFail = MutableLiveData<List<ConvertFailedFile>>()

    /**
     * Holds the most recent converted-list subscription; each new request overwrites it, and the
     * same subscription is also added to disposables.
     */
    private var getConvertedJob: Disposable? = null

    private val disposables = CompositeDisposable()

    /**
     * hasMore turns true only after a response whose pagination has a nonzero pageBreak, so
     * loadNextPage does nothing before the first such response.
     */
    private var hasMore = false
    /**
     * The cursor to send for the next page. It keeps its last nonzero value when the server
     * returns 0, but that value is not used because hasMore is then false.
     */
    private var currentPageBreak = 0

    /**
     * Disposing here stops any pending response from touching LiveData or the database after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        super.onCleared()
        getConvertedJob?.dispose()
        disposables.dispose()
    }

    /**
     * The two requests run in parallel with no set order of results, so removing failed entries
     * acts on whatever converted list exists when that response arrives.
     */
    fun refresh() {
        logInfo("refresh")
        getConvertedFiles(true)
        getFailConvertedFiles()
    }

    fun loadNextPage() {
        logInfo("loadNextPage: hasMore = $hasMore")
        if (hasMore) {
            getConvertedFiles(false)
        }
    }

    private fun getFailConvertedFiles() {
        try {
            logInfo("getFailConvertedFiles")
            // With no service available the call returns silently and no LiveData changes.
            val api = ConvertRetrofit.getConvertService() ?: return
            val accountManager = ServiceLocator.accountManager()
            val nboId = accountManager.activeOrDefault.accountInfo.linkedDefaultNotebookGuid
            // An empty string is sent when the account has no linked default notebook guid. Both
            // subscribeOn and observeOn use io, so the handlers and their database calls stay off
            // the main thread.
            api.getConvertFailedFiles(nboId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ response: GetConvertFailedFilesResponse? ->
                    logInfo("getFailConvertedFiles : response = $response")
                    // A null response is ignored, so the previous failed list stays as it was.
                    if (response != null) {
                        handleConvertFail(response)
                    }
                }) { throwable -> logError("getFailConvertedFiles: error $throwable") }.also { disposables.add(it) }
        } catch (e: Throwable) {
            // Catches failures that happen while building the request, such as account lookup;
            // failures during the network call go to the subscribe error callback.
            logError("getFailConvertedFiles error: $e")
        }
    }

    /**
     * 获取已转换文件
     * refresh:true: refresh操作， 要把数据清除,并返回第一页
     * refresh:false: 加载下一页
     */
    private fun getConvertedFiles(refresh: Boolean) {
        logInfo("getConvertedFiles")
        try {
            val pagination = Pagination()
            // A refresh always sends pageBreak 0 for the first page. Otherwise it sends the cursor
            // from the last response, e.g. 40 if that response returned pageBreak 40.
            pagination.pageBreak = if (refresh) 0 else currentPageBreak
            // The request body is a JSON object with one key, pagination.
            val params = mapOf("pagination" to pagination)
            logInfo("getConvertedFiles: params:${params.toJson()}")
            val body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                params.toJson()
            )
            val api = ConvertRetrofit.getConvertService() ?: return
            val accountManager = ServiceLocator.accountManager()
            val nboId = accountManager.activeOrDefault.accountInfo.linkedDefaultNotebookGuid
            // The nbo id is looked up again here, so a change of account between pages uses the
            // new account's notebook.
            getConvertedJob = api.getConvertedFiles(nboId ?: "", body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ response: ConvertedFilesResponse? ->
                    logInfo("getConvertedFiles : response = $response")
                    if (response != null) {
                        handleConvertedFiles(response, refresh)
                    }
                }) { e: Throwable -> logError("getConvertedFiles: error $e") }.also { disposables.add(it) }
        } catch (e: Throwable) {
            logError("getConvertedFiles error: $e")
        }
    }

    private fun handleConvertFail(response: GetConvertFailedFilesResponse) {
        try {
            // The raw failed list, possibly null, is posted before any filtering.
            listConvertFail.postValue(response.convertFailedFile)
            val files = response.convertFailedFile
            files?.let {
                files.forEach { convertFailedFile ->
                    val type = MagicFileHelper.getFileType(convertFailedFile.fileName)
                    // Failed files whose name gives no file type are skipped for list removal.
                    if (type.isNullOrEmpty()) return@forEach

                    // Removes the converted entry that has the same guid and the converted type
                    // matching the failed file's extension. A copy without it is then set on the
                    // main thread.
                    Handler(Looper.getMainLooper()).post {
                        // If no converted list has been set yet, nothing is removed.
                        listConverted.value?.let { list ->
                            var convertFile = list.firstOrNull {
                                // A match needs both the guid and the type. A failed "x.docx"
                                // removes only the Word entry for that guid and leaves its Excel
                                // entry.
                                it.guid == convertFailedFile.guid &&
                                        it.convertedType == getConvertTypeByExtension(type).id
                            }
                            convertFile?.let {
                                listConverted.value = ArrayList(list).apply { remove(it) }
                            }
                        }
                    }

                }

            }
            // The database is updated on the io thread right away, before the main-thread removals
            // posted above have run.
            updateConvertFailDatabase(response.convertFailedFile)
        } catch (e: Throwable) {
            logError("handleConvertFail error: $e")
        }
    }

    private fun handleConvertedFiles(response: ConvertedFilesResponse, refresh: Boolean) {
        try {
            // A response with no commonResponse, a status other than SUCCESS, or no list leaves
            // the list, hasMore and the cursor unchanged.
            val commonResponse = response.commonResponse ?: return
            if (commonResponse.status != ResponseStatus.SUCCESS.code) return
            val convertedList = response.convertedFile ?: return
            logInfo("handleConvertedFiles = $convertedList")

            // If pagination is missing, hasMore and currentPageBreak keep their earlier values.
            response.pagination?.let {
                logInfo("pagination = $it")
                // A pageBreak of 0 means the last page: e.g. 40 sets hasMore true and the cursor
                // to 40, then 0 sets hasMore false.
                if (it.pageBreak == 0) {
                    hasMore = false
                } else {
                    hasMore = true
                    currentPageBreak = it.pageBreak
                }
                logInfo("currentPageBreak = $currentPageBreak, hasMore = $hasMore")
            }

            logInfo("convertedList $convertedList")

            // This order matters. The database merge first rewrites each item's status from the
            // stored state, then the download check replaces SUCCESS with DOWNLOADING for files
            // still in progress, so the published list reflects both.
            updateConvertedDatabase(convertedList)
            handleConvertedDownloading(convertedList)
            if (refresh) {
                // A refresh replaces the whole list with this first page.
                listConverted.postValue(convertedList)
            } else {
                // Appends to a copy of the current list on the main thread. If no list was ever
                // posted, nothing is added and null is set.
                Handler(Looper.getMainLooper()).post {
                    listConverted.value =
                        listConverted.value?.let { ArrayList(it).apply { addAll(convertedList) } }
                }
            }
        } catch (e: Throwable) {
            logError("handleConvertedFiles failure $e")
        }
    }

    /**
     * Changes the items in place: a SUCCESS item that the download manager reports as downloading
     * (first of the pair) becomes DOWNLOADING, with the progress taken from the second value.
     */
    private fun handleConvertedDownloading(convertedList: ArrayList<ConvertedFile>) {
        convertedList.forEach {
            if (it.status == ConvertSate.SUCCESS.state) {
                val result = DownloadConvertedManager.instance.isDownloading(it)
                if (result.first) {
                    it.status = ConvertSate.DOWNLOADING.state
                    it.downloadProgress = result.second
                    logInfo("handleConvertedDownloading isdownloading progress:${result.second}")
                }
            }
        }
        logInfo("handleConvertedDownloading result $convertedList")
    }


    /**
     * For each failed file that has a database row with the same guid, sets that row's docx or
     * xlsx state to FAIL depending on the file's extension. Files not in the database, or with
     * other types, are skipped.
     */
    private fun updateConvertFailDatabase(convertFiles: ArrayList<ConvertFailedFile>?) {
        try {
            if (convertFiles.isNullOrEmpty()) {
                logInfo("updateConvertFailDatabase list null")
                return
            }
            val accountManager = ServiceLocator.accountManager()
            val userId = accountManager.activeOrDefault.accountInfo.userId
            val convertsFromDatabase = MagicDatabase.instance().convertDao().loadAllConverts(userId)
            convertFiles.forEach { convertFile ->
                val convertFromDatabase = convertsFromDatabase.firstOrNull { it.guid == convertFile.guid }
                convertFromDatabase?.let {
                    val type = MagicFileHelper.getFileType(convertFile.fileName)
                    // return@let skips only this file and moves on to the next.
                    if (type.isNullOrEmpty()) return@let

                    when (getConvertTypeByExtension(type)) {
                        ConvertFileType.WORD -> {
                            convertFromDatabase.docxState = ConvertSate.FAIL.state
                            MagicDatabase.instance().convertDao().update(convertFromDatabase)
                        }
                        ConvertFileType.EXCEL -> {
                            convertFromDatabase.xlsxState = ConvertSate.FAIL.state
                            MagicDatabase.instance().convertDao().update(convertFromDatabase)
                        }
                        else -> {
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            logInfo("updateConvertFailDatabase fail $e")
        }
    }

    /**
     * Merges each converted file into the database row with the same guid: it writes the Word or
     * Excel file name, state and convert time, then copies the merged state back onto the list
     * item. Rows are collected and written in a single insertList call.
     */
    private fun updateConvertedDatabase(convertedList: ArrayList<ConvertedFile>) {
        try {
            val accountManager = ServiceLocator.accountManager()
            val userId = accountManager.activeOrDefault.accountInfo.userId
            val convertsFromDatabase = MagicDatabase.instance().convertDao().loadAllConverts(userId)
            logInfo("database data :$convertsFromDatabase")
            val update = ArrayList<Convert>()
            convertedList.forEach { convertFile ->
                val convertFromDatabase = convertsFromDatabase.firstOrNull { it.guid == convertFile.guid }
                convertFromDatabase?.let {
                    // If the name cannot be derived, an empty name is stored.
                    val fileName = MagicFileHelper.getFilenameWithoutExtension(
                        convertFile.fileName, getConvertTypeById(convertFile.convertedType)
                    ) ?: ""
                    var state: Int
                    val convertTime = convertFile.convertedTime
                    when {
                        convertTypeIsWord(convertFile.convertedType) -> {
                            convertFromDatabase.docxFileName = fileName
                            // A stored DOWNLOADED state is kept only if the server says SUCCESS
                            // and the local file still exists. For example, SUCCESS from the
                            // server with the docx deleted gives SUCCESS, so the item shows as
                            // downloadable again. In every other case the server status wins.
                            state =
                                if (convertFile.status == ConvertSate.SUCCESS.state && convertFromDatabase.docxState == ConvertSate.DOWNLOADED.state
                                ) {
                                    val guid = convertFromDatabase.guid
                                    val targetFileName = MagicFileHelper.getFilenameWithoutExtension(
                                        convertFile.fileName,
                                        ConvertFileType.WORD
                                    ) ?: ""
                                    val targetFile = MagicFileHelper.getConvertFile(
                                        guid,
                                        ConvertFileType.WORD.id,
                                        targetFileName
                                    )
                                    if (targetFile.exists()) {
                                        convertFromDatabase.docxState
                                    } else {
                                        convertFile.status
                                    }
                                } else {
                                    convertFile.status
                                }
                            convertFromDatabase.docxState = state
                            // The list item now shows the merged state, not the raw server status.
                            convertFile.status = convertFromDatabase.docxState
                            convertFromDatabase.docxConvertTime = convertTime
                        }
                        convertTypeIsExcel(convertFile.convertedType) -> {
                            convertFromDatabase.xlsxFileName = fileName
                            // Same rule as the Word branch, applied to the xlsx fields and the
                            // Excel file.
                            state =
                                if (convertFile.status == ConvertSate.SUCCESS.state && convertFromDatabase.xlsxState == ConvertSate.DOWNLOADED.state
                                ) {
                                    val guid = convertFromDatabase.guid
                                    val targetFileName = MagicFileHelper.getFilenameWithoutExtension(
                                        convertFile.fileName,
                                        ConvertFileType.EXCEL
                                    ) ?: ""
                                    val targetFile = MagicFileHelper.getConvertFile(
                                        guid,
                                        ConvertFileType.EXCEL.id,
                                        targetFileName
                                    )
                                    if (targetFile.exists()) {
                                        convertFromDatabase.xlsxState
                                    } else {
                                        convertFile.status
                                    }
                                } else {
                                    convertFile.status
                                }
                            convertFromDatabase.xlsxState = state
                            convertFile.status = convertFromDatabase.xlsxState
                            convertFromDatabase.xlsxConvertTime = convertTime
                        }
                    }
                    // Rows whose converted type is neither Word nor Excel are still added, with
                    // their fields unchanged.
                    update.add(convertFromDatabase)
                }
            }
            logInfo("updateConvertedDatabase update list: $update")
            // Called even when no rows matched, in which case the list is empty.
            MagicDatabase.instance().convertDao().insertList(update)
        } catch (e: Throwable) {
            logInfo("updateConvertedDatabase fail $e")
        }
    }
}
