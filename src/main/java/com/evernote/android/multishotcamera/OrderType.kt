/*
 * Four sort orders, by creation or update time, each descending or ascending.
 */
package com.evernote.android.multishotcamera

enum class OrderType {
  CREATE_DESC,
  CREATE_ASC,
  UPDATE_DESC,
  UPDATE_ASC,
}
