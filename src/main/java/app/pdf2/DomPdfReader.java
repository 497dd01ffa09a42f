/*
 * Reads back a PDF that carries an embedded DOM. readDaltetroDocument follows the catalog's
 * XXDaltetro reference to a dictionary that holds a recorded length and a stream of serialized
 * DOM, and parses that stream into a multipage document. It closes the reader, and only then calls
 * copyBytes to copy that many leading bytes of the input into the work file.
 */
package app.pdf2;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser;
import com.itextpdf.text.pdf.PRIndirectReference;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

public class DomPdfReader {
	
	/**
	 * Copies at most count bytes from the start of src into dest and stops early at end of input;
	 * a count of zero or less still creates dest but writes nothing to it.
	 */
	private void copyBytes(File src, File dest, int count) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            byte[] buf = new byte[4096];
            int len;
            while(count > 0) {
            	// Each read asks for no more than the bytes still owed, so a count of 10000 reads
            	// 4096, 4096 and then 1808.
            	len = in.read(buf, 0, Math.min(count, buf.length));
            	if (len == -1) {
            		break;
            	}
            	count -= len;
                out.write(buf, 0, len);
            }
            out.flush();
        } finally {
        	// The nested finally closes the input even when closing the output throws.
        	try {
        		if (out != null) {
        			out.close();
        		}
        	} finally {
        		in.close();
        	}
        }
	}
	
	/**
	 * Parses the DOM stored by DomPdfWriter and writes the first OriginalPdfSize bytes of pdf to
	 * work, the file length recorded when the DOM was written. Throws RenderException if the
	 * XXDaltetro entry, size or DOM is absent.
	 */
	public ParsedDocument readDaltetroDocument(File pdf, File work) throws IOException, RenderException {
		PdfReader reader = new PdfReader(new RandomAccessFileOrArray(pdf.getAbsolutePath()), new String("").getBytes());
		ParsedDocument parsed = null;
		try {
			PdfDictionary catalog = reader.getCatalog();
			PdfName xxskitch = new PdfName("XXDaltetro");
			// A missing entry means the file carries no DOM; a value of another type fails the
			// cast with ClassCastException.
			PRIndirectReference ref = (PRIndirectReference)catalog.get(xxskitch);
			if (ref == null) {
				throw new RenderException();
			}
			PdfDictionary skitchentry = (PdfDictionary)reader.getPdfObject(ref.getNumber());
			PdfNumber pdfsize = (PdfNumber)skitchentry.get(new PdfName("OriginalPdfSize"));	
			PRIndirectReference domref = (PRIndirectReference)skitchentry.get(new PdfName("DaltetroDom"));
			PRStream domobj= domref == null ? null : (PRStream)reader.getPdfObject(domref.getNumber());
			if (pdfsize == null || domobj == null) {
				throw new RenderException();
			}
			// The stream bytes are decoded with the platform default charset before parsing.
			String out = new String(PdfReader.getStreamBytes(domobj));
			StringReader in = new StringReader(out);
			SkitchDomDocumentParser parser = new SkitchDomDocumentParser();			
			DaltetroMultipageDomDocument doc = parser.parserMutlipageDocument(in);
			parsed = new ParsedDocument(pdfsize.intValue(), doc);
		}
		finally {
			reader.close();
		}
		// Runs only after the reader is closed and parsing succeeded; any exception above skips
		// the copy.
		copyBytes(pdf, work, parsed.getOriginalSize());
		return parsed;
	}

}
