package com.evernote.android.multishotcamera

enum class DirType(val scanType: Int) {
    /**
     * 未知类型，一般是出现问题了
     */
    UNKNOWN_DIRTYPE(0),

    /**
     * 普通单页拍摄: 原目录下拍的图片
     */
    NORMAL_FOLDER(1),

    /**
     * 文件扫描: 新建目录拍的图片
     */
    FILE_SCAN(2),

    /**
     * 证件扫描: 新建目录拍的图片
     */
    CERTIFICATE(3),

    /**
     * PDF浏览
     */
    PDF_FILE(4),

    /**
     * 图片与PDF之间的互相转换
     */
    PDF_CONVERT(5),

    /**
     * 图片文字识别
     */
    OCR_EXTRACT(6),

    /**
     * 拼图
     */
    IMAGE_PUZZLE(7),
    /**
     * IDPhoto
     */
    ID_PHOTO(8),
    /**
     * PDF_AI
     */
    PDF_AI(9),

    /**
     * 表格OCR
     */
    TABLE_OCR(10),

    /**
     * 翻译OCR
     */
    TRANSLATE_OCR(11),

    /**
     * 擦除笔记
     */
    ERASE_WRITE(12),
}
