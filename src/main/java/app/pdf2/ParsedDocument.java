package app.pdf2;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

/**
 * What DomPdfReader reads back from an annotated PDF: the annotation DOM and the length of the
 * original PDF that the annotations were added to.
 */
public class ParsedDocument {
	private final int originalSize;
	private final DaltetroMultipageDomDocument document;

	public ParsedDocument(int originalSize, DaltetroMultipageDomDocument document) {
		this.originalSize = originalSize;
		this.document = document;
	}

	public int getOriginalSize() {
		return originalSize;
	}

	public DaltetroMultipageDomDocument getDocument() {
		return document;
	}
}
