/*
 * Chooses the concrete overview writer: every call returns a new PageStampWriter built with the
 * given stamper, state and Android context.
 */
package app.pdf.stamp;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.itextpdf.text.pdf.PdfStamper;

public class PdfWriterFactory {
	public AnnotatedPdfWriter createWriter(PdfStamper stamper, ExportState state, Resources resources, Context context,
			Uri uri, String username)
					throws Exception {
		return new PageStampWriter(stamper, state, resources, context, uri, username);
	}
}
