/*
 * Lists the erase tip variants, one for file and one for paper.
 */
package com.evernote.android.multishotcamera.magic.erase

/**
 * tip例举
 */
enum class EraseTip {
    ERASE_FILE,
    ERASE_PAPER,
}
