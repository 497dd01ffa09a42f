/*
 * Top-level helpers that map nullable ids and bare extensions to ConvertFileType. They are exposed
 * to Java as ConvertFileTypeKt, and every lookup falls back to PDF.
 */
@file:JvmName("ConvertFileTypeKt")

package com.evernote.android.multishotcamera.convert

fun convertTypeIsExcel(id: Int?): Boolean{
    return id == ConvertFileType.EXCEL.id
}

fun convertTypeIsWord(id: Int?): Boolean{
    return id == ConvertFileType.WORD.id
}

/**
 * Null, or any id other than 1 or 2, yields PDF.
 */
fun getConvertTypeById(id:Int?):ConvertFileType{
   return when(id){
        ConvertFileType.WORD.id -> ConvertFileType.WORD
        ConvertFileType.EXCEL.id -> ConvertFileType.EXCEL
        else -> ConvertFileType.PDF
    }
}

fun getConvertTypeByExtension(extension: String):ConvertFileType{
    // Compared lowercased against bare names: "DOCX" gives WORD, and anything unmatched gives PDF.
    return when (extension.lowercase()) {
        "docx" -> ConvertFileType.WORD
        "xlsx" -> ConvertFileType.EXCEL
        "pdf" -> ConvertFileType.PDF
        else -> ConvertFileType.PDF
    }
}
