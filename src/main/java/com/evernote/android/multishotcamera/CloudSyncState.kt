package com.evernote.android.multishotcamera

/**
 * 云同步状态
 */
enum class CloudSyncState(val id: Int ){
    /**
     * Ids equal the ordinals 0 to 5; reordering the entries would break that match.
     */
    UN_SYNC(0),            // 未同步
    SYNCING(1),            // 同步中
    SYNC_SUCCESS(2),       // 同步成功
    SYNC_FAILED(3),        // 同步失败
    SYNC_DOWNLOADING(4),   // 同步下载中
    DOWNLOADED(5),         // 已下载
    ;
}
