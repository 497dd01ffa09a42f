/*
 * Conversion target types, each with a numeric id and a dotted file extension.
 */
package com.evernote.android.multishotcamera.convert

enum class ConvertFileType(val id: Int,val extension:String) {
    WORD(1,".docx"),
    EXCEL(2,".xlsx"),
    PDF(3,".pdf")
}
