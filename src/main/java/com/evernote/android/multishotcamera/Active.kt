package com.evernote.android.multishotcamera

/**
 * DEAD is declared first, so its ordinal is 0 and ACTIVE's is 1.
 */
enum class Active {
    //死亡
    DEAD,
    //存活
    ACTIVE
}
