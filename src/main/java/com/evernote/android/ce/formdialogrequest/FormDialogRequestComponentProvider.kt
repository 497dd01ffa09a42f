/*
 * Implemented by whatever ComponentFinder locates for the activity; it supplies the builder used
 * for injection.
 */
package com.evernote.android.ce.formdialogrequest

interface FormDialogRequestComponentProvider {
    fun componentBuilder(): FormDialogRequestComponent.Builder
}
