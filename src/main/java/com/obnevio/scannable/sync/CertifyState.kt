/*
 * Translates between three integer code spaces: the scan-type codes used by the capture flow, the
 * folder (DirType) codes and the certificate sub-folder (SubDirType) codes, each read from the
 * enum's scanType field. toDirType and toSubDirType split one scan code into a folder code and a
 * sub-folder code, and toCertificateType rebuilds the scan code from that pair. The mapping is not
 * fully reversible, because several inputs collapse to the same output, as the traces in each
 * method show.
 */
package com.obnevio.scannable.sync

import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.DirType
import com.evernote.android.multishotcamera.SubDirType

object CertifyState {
    /**
     * 证件类型转换为图片夹类型
     */
    fun toDirType(scanType: Int): Int {
        // Branches are tried in order, so -1 is matched before the certificate range. Any value
        // inside the ID..GENERAL range becomes CERTIFICATE even if it also equals one of the fixed
        // codes 10 to 15. Any other value, for example 99, lands on NORMAL_FOLDER.
        return when {
            (-1 == scanType) -> DirType.FILE_SCAN.scanType
            (scanType >= CertificateType.ID.scanType && scanType <= CertificateType.GENERAL.scanType)
            -> DirType.CERTIFICATE.scanType
            (10 == scanType) -> DirType.PDF_FILE.scanType
            (11 == scanType) -> DirType.OCR_EXTRACT.scanType
            (12 == scanType) -> DirType.IMAGE_PUZZLE.scanType
            (13 == scanType) -> DirType.TABLE_OCR.scanType
            (14 == scanType) -> DirType.TRANSLATE_OCR.scanType
            (15 == scanType) -> DirType.ERASE_WRITE.scanType
            else -> DirType.NORMAL_FOLDER.scanType
        }
    }

    /**
     * 图片夹转换为证件类型
     */
    fun toCertificateType(dirType: Int?, subDirType: Int?): Int {
        // A null dirType equals no scanType and so falls to the final branch. FILE_SCAN and every
        // unmatched folder, NORMAL_FOLDER included, return -1, so
        // toDirType(toCertificateType(NORMAL_FOLDER, x)) yields FILE_SCAN.
        when {
            (dirType == DirType.FILE_SCAN.scanType) -> return -1
            (dirType == DirType.CERTIFICATE.scanType) -> {
                // Inside a certificate folder, a null or unlisted subDirType falls back to
                // GENERAL, the same result as COMMON_CARD.
                return when (subDirType) {
                    SubDirType.IDENTITY_CARD.scanType -> CertificateType.ID.scanType
                    SubDirType.DIPLOMA.scanType -> CertificateType.DIPLOMA.scanType
                    SubDirType.HOUSEHOLD_BOOK.scanType -> CertificateType.HOUSEHOLD.scanType
                    SubDirType.BANK_CARD.scanType -> CertificateType.BANKCARD.scanType
                    SubDirType.PASSPORT.scanType -> CertificateType.PASSPORT.scanType
                    SubDirType.BUSINESS_LICENSE.scanType -> CertificateType.BUSINESS.scanType
                    SubDirType.HOUSE_OWNERSHIP.scanType -> CertificateType.DEED.scanType
                    SubDirType.DRIVER_LICENSE.scanType -> CertificateType.DRIVERS.scanType
                    SubDirType.VEHICLE_LICENSE.scanType -> CertificateType.VEHICLE.scanType
                    SubDirType.COMMON_CARD.scanType -> CertificateType.GENERAL.scanType
                    else -> CertificateType.GENERAL.scanType
                }
            }
            (dirType == DirType.PDF_FILE.scanType) -> return 10
            (dirType == DirType.OCR_EXTRACT.scanType) -> return 11
            (dirType == DirType.IMAGE_PUZZLE.scanType) -> return 12
            (dirType == DirType.TABLE_OCR.scanType) -> return 13
            (dirType == DirType.TRANSLATE_OCR.scanType) -> return 14
            (dirType == DirType.ERASE_WRITE.scanType) -> return 15
            else -> return -1
        }
    }

    /**
     * 证件类型转换为图片实体类型
     */
    fun toSubDirType(scanType: Int): Int {
        // Only codes inside the certificate range are looked up; everything else, such as -1 or
        // 10, returns UNKNOWN_SUB_DIR_TYPE through the final line.
        if (scanType >= CertificateType.ID.scanType && scanType <= CertificateType.GENERAL.scanType) {
            when (scanType) {
                CertificateType.ID.scanType -> {
                    return SubDirType.IDENTITY_CARD.scanType
                }
                CertificateType.DIPLOMA.scanType -> {
                    return SubDirType.DIPLOMA.scanType
                }
                CertificateType.HOUSEHOLD.scanType -> {
                    return SubDirType.HOUSEHOLD_BOOK.scanType
                }
                CertificateType.BANKCARD.scanType -> {
                    return SubDirType.BANK_CARD.scanType
                }
                CertificateType.PASSPORT.scanType -> {
                    return SubDirType.PASSPORT.scanType
                }
                CertificateType.BUSINESS.scanType -> {
                    return SubDirType.BUSINESS_LICENSE.scanType
                }
                CertificateType.DEED.scanType -> {
                    return SubDirType.HOUSE_OWNERSHIP.scanType
                }
                CertificateType.DRIVERS.scanType -> {
                    return SubDirType.DRIVER_LICENSE.scanType
                }
                CertificateType.VEHICLE.scanType -> {
                    return SubDirType.VEHICLE_LICENSE.scanType
                }
                CertificateType.GENERAL.scanType -> {
                    return SubDirType.COMMON_CARD.scanType
                }
                else -> {
                    // Reached by a code inside the range that names no listed certificate type,
                    // giving the same result as an out-of-range code.
                    return SubDirType.UNKNOWN_SUB_DIR_TYPE.scanType
                }
            }
        }
        return SubDirType.UNKNOWN_SUB_DIR_TYPE.scanType
    }
}
