/*
 * Lists the upgrade features as enum entries, each carrying four resource ids: a list icon, a
 * title string, a detail image and a detail description. Each V2 entry reuses the title and detail
 * resources of its base entry and swaps in a _v2 list icon. NO_AD_V2, SIGNATURE and PASSCODE_LOCK
 * have no base counterpart. FeatureCatalog groups these entries into its lists.
 */
package payment

import com.obnevio.scannable.R

/**
 * Desc ${VIP权益枚举}
 */
enum class UpgradeFeature(
    var resId: Int,
    var stringId: Int,
    var detailId: Int,
    var detailDesc: Int
) {
    /**
     * The four properties are var and each entry is one shared instance, so assigning a property
     * changes it for every user of that entry.
     */
    STAGE_CLOUD(
        R.drawable.icon_upgrade_feature_stage_cloud,
        R.string.comm_upgrade_stagecloud,
        R.drawable.icon_upgrade_details_stage_cloud,
        R.string.comm_upgrade_feature_stage_cloud
    ),

    OCR(
        R.drawable.icon_upgrade_feature_ocr,
        R.string.comm_upgrade_ocr,
        R.drawable.icon_upgrade_details_ocr,
        R.string.comm_upgrade_feature_ocr
    ),

    CERTIFICATE(
        R.drawable.icon_upgrade_feature_certificate,
        R.string.comm_menu_certificate,
        R.drawable.icon_upgrade_details_certificate,
        R.string.comm_upgrade_feature_certificate
    ),

    REMOVE_WATER_MARK(
        R.drawable.icon_upgrade_feature_remove_watermark,
        R.string.comm_upgrade_remove_watermark,
        R.drawable.icon_upgrade_details_remove_watermark,
        R.string.comm_upgrade_feature_remove_watermark
    ),

    WATER_MARK(
        R.drawable.icon_upgrade_feature_water_mark,
        R.string.comm_menu_watermark,
        R.drawable.icon_upgrade_details_water_mark,
        R.string.comm_upgrade_feature_water_mark
    ),

    /**
     * PDF_EDIT has its own icon and title but uses the water-mark detail image and description.
     */
    PDF_EDIT(
        R.drawable.icon_upgrade_feature_pdf_edit,
        R.string.comm_upgrade_pdf_edit,
        R.drawable.icon_upgrade_details_water_mark,
        R.string.comm_upgrade_feature_water_mark
    ),

    /**
     * The detail description comes from scan_equity_compress_desc rather than a
     * comm_upgrade_feature string.
     */
    FORMAT_CONVERSION(
        R.drawable.icon_upgrade_feature_format_conversion,
        R.string.comm_upgrade_format_conversion,
        R.drawable.icon_upgrade_details_format_conversion,
        R.string.scan_equity_compress_desc
    ),

    STAGE_CLOUD_V2(
        R.drawable.icon_upgrade_feature_stage_cloud_v2,
        R.string.comm_upgrade_stagecloud,
        R.drawable.icon_upgrade_details_stage_cloud,
        R.string.comm_upgrade_feature_stage_cloud
    ),

    /**
     * NO_AD_V2 uses vip icons and strings. FeatureCatalog lists it in v2Features, but
     * getVisibleV2Features removes it.
     */
    NO_AD_V2(
        R.drawable.icon_vip_no_ad,
        R.string.comm_vip_no_ad,
        R.drawable.icon_upgrade_no_ad_v2,
        R.string.comm_vip_no_ad_desc
    ),

    CERTIFICATE_V2(
        R.drawable.icon_upgrade_feature_certificate_v2,
        R.string.comm_menu_certificate,
        R.drawable.icon_upgrade_details_certificate,
        R.string.comm_upgrade_feature_certificate
    ),

    OCR_V2(
        R.drawable.icon_upgrade_feature_ocr_v2,
        R.string.comm_upgrade_ocr,
        R.drawable.icon_upgrade_details_ocr,
        R.string.comm_upgrade_feature_ocr

    ),

    FORMAT_CONVERSION_V2(
        R.drawable.icon_upgrade_feature_format_conversion_v2,
        R.string.comm_upgrade_format_conversion,
        R.drawable.icon_upgrade_details_format_conversion,
        R.string.scan_equity_compress_desc
    ),

    /**
     * Among the catalog lists, SIGNATURE and PASSCODE_LOCK appear only in v2Features.
     */
    SIGNATURE(
        R.drawable.icon_upgrade_feature_signature,
        R.string.comm_upgrade_signature,
        R.drawable.icon_upgrade_details_signature,
        R.string.comm_upgrade_feature_signature
    ),

    WATER_MARK_V2(
        R.drawable.icon_upgrade_feature_water_mark_v2,
        R.string.comm_menu_watermark,
        R.drawable.icon_upgrade_details_water_mark,
        R.string.comm_upgrade_feature_water_mark
    ),

    PASSCODE_LOCK(
        R.drawable.icon_upgrade_feature_passcode_lock,
        R.string.comm_upgrade_passcode_lock,
        R.drawable.icon_upgrade_details_passcode_lock,
        R.string.comm_upgrade_feature_passcode_lock
    ),

    /**
     * Its resources match REMOVE_WATER_MARK except for the _v2 list icon.
     */
    REMOVE_WATER_MARK_V2(
        R.drawable.icon_upgrade_feature_remove_watermark_v2,
        R.string.comm_upgrade_remove_watermark,
        R.drawable.icon_upgrade_details_remove_watermark,
        R.string.comm_upgrade_feature_remove_watermark
    ),
    ;
}
