/*
 * Settles the MIME type for an attachment from its extension and an optional type passed in by the
 * caller. The platform MimeTypeMap fills in a missing type, and a few known extensions always get
 * a fixed type.
 */
package com.obnevio.scannable.note

import android.text.TextUtils
import android.webkit.MimeTypeMap

object ENMIMEUtils {

	/**
	 * 推断出附件正式的mimeType
	 *
	 * @param extension 文件正式的后缀名
	 * @param mimeType 传过来的mimeType，可能有
	 * @return 正式的mimeType
	 */
	fun adjustForMimeType(extension: String?, mimeType: String?): String? {

		// A null or empty extension gives nothing to correct against, so the caller's type comes
		// back unchanged, even when it is null.
		extension ?: return mimeType
		if (extension.isEmpty()) {
			return mimeType
		}

		// 系统根据后缀反推mimeType
		val adjustMimeType = if (TextUtils.isEmpty(mimeType)) {
			MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
		} else {
			mimeType
		}

		return when {
			// Null here means no type was passed and the platform lookup also failed; css is
			// matched ignoring case, and anything else falls back to a generic binary type.
			adjustMimeType == null -> if (extension.equals("css", true)) {
				"text/css"
			} else {
				"application/octet-stream"
			}
			// Known extensions are matched case-sensitively, so "PNG" reaches the else branch; a
			// mismatched type, such as jpg with image/png, is replaced with image/jpeg.
			extension == "png" -> if ("image/png".equals(mimeType, true)) {
				mimeType
			} else {
				"image/png"
			}
			extension == "jpg" -> if ("image/jpeg".equals(mimeType, true)) {
				mimeType
			} else {
				"image/jpeg"
			}
			extension == "gif" -> if ("image/gif".equals(mimeType, true)) {
				mimeType
			} else {
				"image/gif"
			}
			extension == "wav" -> if ("audio/wav".equals(mimeType, true)) {
				mimeType
			} else {
				"audio/wav"
			}
			extension == "amr" -> if ("audio/amr".equals(mimeType, true)) {
				mimeType
			} else {
				"audio/amr"
			}
			extension == "mp3" -> if ("audio/mpeg".equals(mimeType, true)) {
				mimeType
			} else {
				"audio/mpeg"
			}
			extension == "pdf" -> if ("application/pdf".equals(mimeType,
					true)) {
				mimeType
			} else {
				"application/pdf"
			}
			extension == "mp4" -> "video/mp4"
			else -> adjustMimeType
		}
	}

}
