/*
 * Conversion task states; Convert stores the state integer in its docx and xlsx state columns.
 */
package com.evernote.android.multishotcamera.convert

enum class  ConvertSate(val state:Int) {
    NORMAL(-1), //在PDF中没有相关Word和Excel时的默认状态
    SUCCESS(0),
    CONVERTING(2), //PDF转成Word/Excel的中间状态
    FAIL(3),
    DOWNLOADING(4), //下载Word/Excel
    DOWNLOADED(5)  //下载完成
}
