/*
 * Names the kinds of chat entry; AiChatItem writes these to a Parcel by name.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

enum class ChatContentType {
  QUESTION,
  ANSWER,
  ANALYZING,
  ;
}
