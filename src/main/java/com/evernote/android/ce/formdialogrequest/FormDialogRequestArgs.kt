/*
 * Dagger module that provides the request read from the activity's launching intent, throwing
 * IllegalArgumentException if that extra is absent, and the single FormElementConverter object.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.event.FormDialogRequest
import dagger.Module
import dagger.Provides

@Module
internal abstract class FormDialogRequestArgs {

    companion object {
        @Provides
        @JvmStatic
        fun getRequest(activity: FormDialogRequestActivity): FormDialogRequest {
            return requireNotNull(activity.intent.getFormDialogRequest())
        }

        @Provides
        @JvmStatic
        fun getViewConverter(): FormElementConverter {
            return FormElementConverter
        }
    }

}
