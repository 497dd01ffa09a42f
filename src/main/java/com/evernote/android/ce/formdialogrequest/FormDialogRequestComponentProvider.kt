package com.evernote.android.ce.formdialogrequest

/**
 * Implemented by whatever ComponentFinder returns for the activity, to build its subcomponent.
 */
internal interface FormDialogRequestComponentProvider {
    fun componentBuilder(): FormDialogRequestComponent.Builder
}
