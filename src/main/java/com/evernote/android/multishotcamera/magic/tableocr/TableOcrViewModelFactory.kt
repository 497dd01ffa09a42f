/*
 * Builds a TableOcrViewModel from the optional document, whatever modelClass is requested, so only
 * that model type can be asked for.
 */
package com.evernote.android.multishotcamera.magic.tableocr

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evernote.android.multishotcamera.database.Document

class TableOcrViewModelFactory(val document: Document? = null) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TableOcrViewModel(document) as T
    }
}
