package app.pdf2;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.models.serialization.DaltetroDocumentSerializer;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;

import java.io.IOException;
import java.security.InvalidParameterException;

public class DomPdfWriter {
	
	/**
	 * Stores the serialized DOM as a stream, plus a DaltetroInfo dictionary holding the input's file
	 * length. The dictionary is linked from the catalog under XXDaltetro, where DomPdfReader looks
	 * for it.
	 */
	public void writeDaltetroInfo(DaltetroMultipageDomDocument doc, PdfStamper writer) throws IOException, InvalidParameterException {
		if (writer == null) {
			throw new InvalidParameterException("writer cannot be null");
		}
		PdfDictionary catalog = writer.getReader().getCatalog();
		PdfDictionary skitchinfo = new PdfDictionary(new PdfName("DaltetroInfo"));
		
		//original pdf size
		PdfNumber orignalpdfsize = new PdfNumber(writer.getReader().getFileLength());
		
	    //dom
		PdfIndirectReference domkeyref = writer.getWriter().getPdfIndirectReference();
		PdfName domkey = new PdfName("DaltetroDom");	    
		DaltetroDocumentSerializer ser = new DaltetroDocumentSerializer();
		String out = ser.serialize(doc);
		// Encoded with the platform default charset; DomPdfReader decodes the same way, so both
		// sides must agree.
		PdfStream domstream= new PdfStream(out.getBytes());
		
		skitchinfo.put(new PdfName("OriginalPdfSize"), orignalpdfsize);
		skitchinfo.put(domkey, domkeyref);
		
		PdfIndirectReference skitchinforef = writer.getWriter().getPdfIndirectReference();
		catalog.put(new PdfName("XXDaltetro"), skitchinforef);
		writer.getWriter().addToBody(domstream, domkeyref);
		writer.getWriter().addToBody(skitchinfo, skitchinforef);
		// The catalog is written again so its new XXDaltetro key appears in the output.
		writer.getWriter().addToBody(catalog, catalog.getIndRef());
	}
}
