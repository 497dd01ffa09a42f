/*
 * Finishes an annotated PDF export by running the inherited stamp step and then drawing page 1.
 * Construction passes every argument unchanged to AnnotatedPdfWriter.
 */
package app.pdf.stamp;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.itextpdf.text.pdf.PdfStamper;

public class PageStampWriter extends AnnotatedPdfWriter {
    public PageStampWriter(PdfStamper stamper, ExportState position, Resources resources, Context context, Uri destinationUri, String tempFileTag) throws Exception {
        super(stamper, position, resources, context, destinationUri, tempFileTag);
    }

    public void finish() {
        stamp();
        drawPage(1);
    }
}
