/*
 * Checks a PDF's permissions with iText: opens the file with PdfReader, logs the permission flags,
 * closes the reader and throws PdfPermissionException when the reader lacks full permissions,
 * which PdfPageProvider reports as write protected.
 */
package app.pdf;

import android.annotation.SuppressLint;

import com.itextpdf.text.pdf.PdfEncryptor;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;

import logging2.TagLogger;

public class PdfPermissionChecker implements PdfValidator {

    @SuppressLint("LongLogTag")
    @Override
    public void validate(File file) throws PdfPermissionException, IOException {
        PdfReader reader = new PdfReader(file.getAbsolutePath(),
                new String("").getBytes());

        int permissions = reader.getPermissions();

        TagLogger.verbose(PdfEncryptor.getPermissionsVerbose(permissions));
        TagLogger.verbose(String.valueOf(PdfEncryptor.isAssemblyAllowed(permissions)));
        TagLogger.verbose(String.valueOf(PdfEncryptor.isCopyAllowed(permissions)));
        TagLogger.verbose(String.valueOf(PdfEncryptor.isFillInAllowed(permissions)));
        TagLogger.verbose(String.valueOf(PdfEncryptor.isModifyAnnotationsAllowed(permissions)));
        TagLogger.verbose(String.valueOf(PdfEncryptor.isModifyContentsAllowed(permissions)));
        TagLogger.verbose(String.valueOf(PdfEncryptor.isScreenReadersAllowed(permissions)));

        // Read before close while the reader is still open; read or parse errors surface earlier
        // as IOException from the PdfReader constructor.
        boolean isWriteProtected = !reader.isOpenedWithFullPermissions();

        reader.close();
        if (isWriteProtected) {
            throw new PdfPermissionException();
        }
    }
}
