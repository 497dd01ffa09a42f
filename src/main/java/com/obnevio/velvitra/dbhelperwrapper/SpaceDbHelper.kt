package com.obnevio.velvitra.dbhelperwrapper

import android.text.TextUtils
import app.velvitra.VelviTraNoteRepository
import com.evernote.util.ServiceLocator
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

object SpaceDbHelper {

    /**
     * The text of the space's notes: the start of each active note of the space, as the note
     * list shows it, one note a line. Notes whose content is not on the device are left out.
     */
    fun getSpaceNoteContent(spaceGuid: String?): Observable<String> {
        return VelviTraNoteRepository()
            .listNoteGuidsAndSpaces()
            .map { notes ->
                val noteHelper = ServiceLocator.defaultAccount().searchHelper
                notes.filter { TextUtils.equals(it.second, spaceGuid) }
                    .mapNotNull { noteHelper.getSnippet(it.first) }
                    .joinToString("\n")
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
