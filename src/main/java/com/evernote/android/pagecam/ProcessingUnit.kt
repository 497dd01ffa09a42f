package com.evernote.android.pagecam

/**
 * Where PageCam ran the processing, as the "ProcUnit" element names it.
 */
enum class ProcessingUnit {
    CPU,
    GPU
}
