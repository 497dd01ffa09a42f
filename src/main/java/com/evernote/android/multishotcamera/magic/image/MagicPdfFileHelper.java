/*
 * Chooses the name for a shared or exported document and the PDF file path it will be saved under.
 * For scanned images, the name comes from PreviewInfo according to the current scan file type.
 * Otherwise the caller's name is used, or, when that is empty, a localized label followed by a
 * formatted timestamp. createPdfFile only builds the File object for the name plus ".pdf" inside
 * the PDF directory.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.ScanFileType;
import com.evernote.android.multishotcamera.util.MagicFileHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MagicPdfFileHelper {

    public File createPdfFile(@NonNull Context context,boolean isScanImage,String docName) {
        String documentName = getShareFileName(context,isScanImage,docName);

        // Init files
        File pdfSavePath = MagicFileHelper.getPdfDir();
        // When no PDF directory is known yet, it is set up from the context before use.
        if (pdfSavePath == null) {
            pdfSavePath = MagicFileHelper.initPdfSavePath(context);
        }
        String fileName = documentName + ".pdf";
        File finalPdfFile = new File(pdfSavePath, fileName);

        return finalPdfFile;
    }

    /**
     * Passes an empty name, so a non-scan call always gets the timestamped default name.
     */
    public String getShareFileName(@NonNull Context context, boolean isScanImage) {
        return getShareFileName(context,isScanImage,"");
    }

    public String getShareFileName(@NonNull Context context,boolean isScanImage,String docName) {
        // Get document name
        String documentName;

        SimpleDateFormat formatter = MagicFileHelper.getOcrExtractNameFormat();
        // Get current date and time
        Date now = new Date(System.currentTimeMillis());
        // The formatted current time is used only in the default name for non-scan documents.
        String folderName = formatter.format(now);

        if (isScanImage) {
            if (PreviewInfo.INSTANCE.getScanFileType() == ScanFileType.IMAGE_PUZZLE) {
                documentName = PreviewInfo.INSTANCE.getPuzzleImageDocName(context);
            } else if (PreviewInfo.INSTANCE.getScanFileType() == ScanFileType.OCR_EXTRACT) {
                documentName = PreviewInfo.INSTANCE.getOcrExtractDocName(context);
            } else {
                documentName = PreviewInfo.INSTANCE.getDocName(context);
            }
        } else {
            if (TextUtils.isEmpty(docName)) {
                documentName = context.getString(R.string.amsc_scan_document)+ "_"+folderName;
            } else {
                documentName = docName;
            }
        }

        return documentName;
    }
}
