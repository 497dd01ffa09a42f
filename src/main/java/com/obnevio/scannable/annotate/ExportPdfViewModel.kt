/*
 * View model bound to the Application context; it keeps no state and adds no members of its own.
 */
package com.obnevio.scannable.annotate

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class ExportPdfViewModel(application: Application) : AndroidViewModel(application) {
    init {
        MutableLiveData<String?>()
    }
}
