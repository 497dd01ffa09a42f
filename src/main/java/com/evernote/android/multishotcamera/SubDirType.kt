package com.evernote.android.multishotcamera

/**
 * scanType is the numeric code for each category, from 0 for unclassified up to 10.
 */
enum class SubDirType(val scanType: Int) {
  // 不分类
  UNKNOWN_SUB_DIR_TYPE(0),

  // 通用卡
  COMMON_CARD(1),

  // 身份证
  IDENTITY_CARD(2),

  // 证书
  DIPLOMA(3),

  // 户口本
  HOUSEHOLD_BOOK(4),

  // 银行卡
  BANK_CARD(5),

  // 护照
  PASSPORT(6),

  // 营业执照
  BUSINESS_LICENSE(7),

  // 房屋产权证
  HOUSE_OWNERSHIP(8),

  // 驾驶证
  DRIVER_LICENSE(9),

  // 行驶证
  VEHICLE_LICENSE(10);
}
