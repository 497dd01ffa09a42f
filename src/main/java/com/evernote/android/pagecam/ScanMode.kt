/*
 * Defines scan modes, each exposing a fixed Int bit mask; TRANSFORM has no bits set.
 */
package com.evernote.android.pagecam

/**
 * Modes for scanning documents.
 */
enum class ScanMode {
    TRANSFORM,
    AUTO,
    PLAIN,
    POSTER,
    PHOTO,
    POSTIT,
    SCANNER;

    /**
     * Recomputed on every access. The when must cover every constant, so a new mode needs its own
     * branch.
     */
    val flags: Int
        get() = when (this) {
            TRANSFORM -> 0x00000000
            AUTO -> 0x7F1F0F
            PLAIN -> 0x1F0D01
            POSTER -> 0x3F0D02
            PHOTO -> 0x090104
            POSTIT -> 0x490300
            SCANNER -> 0x3A0904
        }
}
