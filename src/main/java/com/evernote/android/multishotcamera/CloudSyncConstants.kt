/*
 * Storage quotas in bytes: 62,914,560 free and 10,737,418,240 VIP.
 */
package com.evernote.android.multishotcamera

object CloudSyncConstants {

    const val FREE_STORAGE = 60L * 1024L * 1024L // 60M

    const val VIP_STORAGE = 10L * 1024L * 1024L * 1024L // 10G

}
