/*
 * Dagger subcomponent that receives the activity as a bound instance, so the Args module can read
 * its intent, and then injects the activity's fields.
 */
package com.evernote.android.ce.formdialogrequest

import dagger.BindsInstance
import dagger.Subcomponent

@Subcomponent(modules = [FormDialogRequestArgs::class])
interface FormDialogRequestComponent {

    fun inject(activity: FormDialogRequestActivity)

    @Subcomponent.Builder
    interface Builder {
        fun setActivity(@BindsInstance activity: FormDialogRequestActivity): Builder
        fun build(): FormDialogRequestComponent
    }
}
