/*
 * Lists six member features, each bundling five Android resource IDs: an icon drawable, a short
 * title string, an introduction image drawable, a full title string and a description string.
 */
package com.obnevio.scannable.bean


import com.evernote.R
/**
 * Every constructor parameter is an Int resource ID from com.evernote.R, not display text, so
 * callers must resolve it through a Context or Resources before showing it.
 */
enum class MemberFeature(val featureIcon: Int, val title: Int, val introduceImg: Int, val fullTitle: Int, val featureDes: Int) {

    /**
     * Entries keep declaration order, so values() and ordinal follow the order written here.
     */
    MEMBER_FEATURE_CLOUD(R.drawable.icon_member_feature_cloud, R.string.member_feature_cloud_title,
        R.drawable.img_member_feature_cloud, R.string.member_feature_cloud_full_title, R.string.member_feature_cloud_desc),
    MEMBER_FEATURE_NO_AD(R.drawable.icon_member_feature_no_ad, R.string.member_feature_no_ad_title, R.drawable.img_member_feature_no_ad, R.string.member_feature_no_ad_full_title, R.string.member_feature_no_ad_desc),
    MEMBER_FEATURE_CERTIFICATION(R.drawable.icon_member_feature_certification, R.string.member_feature_certification_title, R.drawable.img_member_feature_certificate, R.string.member_feature_certification_full_title, R.string.member_feature_certification_desc),
    MEMBER_FEATURE_OCR(R.drawable.icon_member_feature_ocr, R.string.member_feature_ocr_title, R.drawable.img_member_feature_ocr, R.string.member_feature_ocr_full_title, R.string.member_feature_ocr_desc),
    MEMBER_FEATURE_CONVERSION(R.drawable.icon_member_feature_conversion, R.string.member_feature_conversion_title, R.drawable.img_member_feature_conversion, R.string.member_feature_conversion_full_title, R.string.member_feature_conversion_desc),
    MEMBER_FEATURE_UPDATING(R.drawable.icon_member_feature_updating, R.string.member_feature_updating_title, R.drawable.img_member_feature_updating, R.string.member_feature_updating_full_title, R.string.member_feature_updating_desc)
}
