/*
 * Marks the hosting process as AppProcess.MARKUP when this provider is created.
 */
package com.evernote.android.arch.appstart

class MarkupProcessNameProvider : ProcessNameProvider() {
    override val process = AppProcess.MARKUP
}
