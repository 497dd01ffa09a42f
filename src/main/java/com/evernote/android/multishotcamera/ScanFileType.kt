package com.evernote.android.multishotcamera

/**
 * autoCrop is true only for COMMON and OCR_EXTRACT. Every other type skips automatic cropping.
 */
enum class ScanFileType(val autoCrop: Boolean) {
  /**
   * 普通
   **/
  COMMON(true),

  /**
   * 证件照
   **/
  CERTIFICATE(false),

  /**
   * 证件影印
   **/
  CERTIFICATING(false),

  /**
   * 文档/PDF
   **/
  PDF_CONVERT(false),

  /**
   * OCR
   **/
  OCR_EXTRACT(true),

  /**
   * 拼大图
   **/
  IMAGE_PUZZLE(false),

  /**
   * 证件照/轮廓照
   **/
  ID_PHOTO(false),

  /**
   * PDF
   **/
  PDF_AI(false),

  /**
   *  表格识别
   * */
  TABLE_OCR(false),

  /**
   *  翻译识别
   * */
  TRANSLATE_OCR(false),

  /**
   *  擦除笔迹
   * */
  ERASE_WRITE(false)
}
