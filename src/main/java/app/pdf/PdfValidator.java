/*
 * Check on a PDF file that signals restricted permissions by throwing.
 */
package app.pdf;

import java.io.File;
import java.io.IOException;

public interface PdfValidator {
    void validate(File file) throws PdfPermissionException, IOException;
}
