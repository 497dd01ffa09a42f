/*
 * Size, count and pixel limits shared by the erase image helpers.
 */
package com.evernote.android.multishotcamera.erase

object EraseConstants{
    const val ERASE_IMG_MAX_SIZE = 4 * 1024 * 1024//图片最大是4M
    const val MAX_IMG_COUNT = 20//请求最大张数是使用
    const val MAX_PIXELS = 4096//图片最大像素
}
