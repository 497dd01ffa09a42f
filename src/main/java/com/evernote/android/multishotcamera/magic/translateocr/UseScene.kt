/*
 * Lists the `useScene` codes sent with translation requests.
 */
package com.evernote.android.multishotcamera.magic.translateocr

//1                 翻译照片
enum class UseScene(val code: Int, val sceneName: String) {

    PHOTO_TRANSLATE(1, "photo_translate")

}
