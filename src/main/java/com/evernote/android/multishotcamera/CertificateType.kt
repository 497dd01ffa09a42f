/*
 * Certificate kinds, each with a sample drawable, a numeric scan type and an image count; the
 * companion maps a stored scan type back to its constant.
 */
package com.evernote.android.multishotcamera

import androidx.annotation.DrawableRes

/**
 *证件类型: id - 身份证，diploma - 毕业证，household - 户口本，ect.
 */
enum class CertificateType(
    @DrawableRes val drawableResId: Int, val scanType: Int, val imageCount: Int
) {

    ID(R.drawable.amsc_cert_sample_id, 0, 2),           // 身份证
    DIPLOMA(R.drawable.amsc_cert_sample_diploma, 1, 1), // 毕业证
    HOUSEHOLD(R.drawable.amsc_cert_sample_household, 2, 2), // 户口本
    BANKCARD(R.drawable.amsc_cert_sample_bankcard, 3, 2),   // 银行卡
    PASSPORT(R.drawable.amsc_cert_sample_passport, 4, 1), // 护照
    BUSINESS(R.drawable.amsc_cert_sample_business, 5, 1), // 营业执照
    DEED(R.drawable.amsc_cert_sample_deed, 6, 1),         // 房产证
    DRIVERS(R.drawable.amsc_cert_sample_drivers, 7, 2),   // 行驶证
    VEHICLE(R.drawable.amsc_cert_sample_vehicle, 8, 3),   // 车险单
    GENERAL(R.drawable.amsc_cert_sample_general, 9, 1),   // 通用证件

    ;

    companion object {

        /**
         * Linear search over entries by scanType; any unmatched value, such as 42 or -1, falls
         * back to ID instead of throwing, while 9 returns GENERAL.
         */
        fun getCertificateType(scanType: Int): CertificateType {
            for (certificateType in entries.toTypedArray()) {
                if (scanType == certificateType.scanType) {
                    return certificateType
                }
            }
            return ID
        }
    }
}
