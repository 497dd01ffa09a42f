package com.evernote.android.multishotcamera

import com.evernote.android.multishotcamera.database.Document

// article生成的文件,第一个参数是文档路径，第二个是解析json的字符串
data class ArticleResult(val pair: Triple<String, Document?, Error?>)
