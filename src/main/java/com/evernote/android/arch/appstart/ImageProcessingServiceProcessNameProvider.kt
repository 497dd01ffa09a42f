/*
 * Marks the hosting process as AppProcess.IMAGE_PROCESSING_SERVICE when this provider is created.
 */
package com.evernote.android.arch.appstart

class ImageProcessingServiceProcessNameProvider : ProcessNameProvider() {

    override val process = AppProcess.IMAGE_PROCESSING_SERVICE
}
