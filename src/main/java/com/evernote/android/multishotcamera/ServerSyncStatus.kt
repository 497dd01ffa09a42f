/*
 * Sync outcomes, each with a numeric id from 0 through 5.
 */
package com.evernote.android.multishotcamera

enum class ServerSyncStatus(val id: Int) {
  UNKNOWN_SYNC_STATUS(0),
  SYNC_SUCCESS(1),
  SYNC_FAILED(2),
  SYNC_SKIP(3),
  SYNC_CONFLICT(4),
  UN_EXIST(5),
}
