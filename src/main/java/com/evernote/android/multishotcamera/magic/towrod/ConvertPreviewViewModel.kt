/*
 * Renames a converted file on disk and in the database on the io scheduler. updateConvertName
 * loads the Convert row by guid and sets the docx or xlsx name according to the type. It then
 * moves the file from its current name to the new one. Only if the move succeeds does it save the
 * row, post a RenameBean on RxBus and run the callback. onCleared disposes the subscription.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.util.Log
import androidx.lifecycle.ViewModel

import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertedFile
import com.evernote.android.multishotcamera.util.MagicFileHelper

import app.logging.LogForest

import io.reactivex.schedulers.Schedulers

import io.reactivex.disposables.Disposable

import io.reactivex.Observable

import com.obnevio.rxbus.RxBus

class ConvertPreviewViewModel : ViewModel() {

  /**
   * Holds only the latest subscription. A later rename overwrites it, so onCleared disposes only
   * that one.
   */
  private var mRenameDispose: Disposable? = null

  fun updateConvertName(
    mConvertedFile: ConvertedFile,
    newDocName: String,
    successCallBack: () -> Unit
  ) {
    Observable.create<Convert> {
      val convert = MagicDatabase.instance().convertDao().loadConvertsByGuidSync(mConvertedFile.guid)
      // If there is no row for the guid, nothing changes and the callback never runs.
      if (convert != null) {
        if (mConvertedFile.convertedType == ConvertFileType.WORD.id) {
          convert.docxFileName = newDocName
        } else if (mConvertedFile.convertedType == ConvertFileType.EXCEL.id) {
          convert.xlsxFileName = newDocName
        }
        // The old path comes from mConvertedFile.fileName, so callers must keep fileName unchanged
        // until the callback runs.
        val renamed = MagicFileHelper.getConvertFile(
          mConvertedFile.guid,
          mConvertedFile.convertedType,
          mConvertedFile.fileName
        ).renameTo(
          MagicFileHelper.getConvertFile(
            mConvertedFile.guid,
            mConvertedFile.convertedType,
            newDocName
          )
        )
        // A failed move returns before the database update, so the stored row and fileName keep
        // their old values.
        if (!renamed) return@create
        MagicDatabase.instance().convertDao().update(convert)
        RxBus.getInstance().post(RenameBean())
        successCallBack()
        if (LogForest.isLoggable(Log.INFO, null)) {
          LogForest.log(Log.INFO, null, null, "convertPreview update name ${mConvertedFile.guid}")
        }
      }
    }.subscribeOn(Schedulers.io()).doOnSubscribe {
      mRenameDispose = it
    }.onErrorResumeNext { e: Throwable ->
      e.printStackTrace()
      Observable.empty<Convert>()
    }.subscribe()
  }

  override fun onCleared() {
    mRenameDispose?.dispose()
    super.onCleared()
  }
}
