/*
 * Holds what an overview export needs: the list of PageItems to lay out and the annotated document
 * whose counts feed the summary. The setters and getters pass the references through unchanged.
 */
package app.pdf.stamp;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

import java.util.List;

public class ExportState {

	private List<PageItem> pages;
	private DaltetroMultipageDomDocument document;
	public DaltetroMultipageDomDocument getDocument() {
		return document;
	}
	
	public List<PageItem> getPages() {
		return pages;
	}
	public void setPages(List<PageItem> pages) {
		this.pages = pages;
	}
	public void setDocument(DaltetroMultipageDomDocument document) {
		this.document = document;
	}
}
