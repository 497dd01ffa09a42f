/*
 * Holds the state of one open document: its name, its location as both a Uri and a File, two page
 * producers kept as overlay and preview, the loaded multipage document and a ready flag. Every
 * field is read and written only through plain accessors with no checks, so callers decide when
 * the ready flag and the other fields agree.
 */
package app.data;

import android.net.Uri;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;

import java.io.File;

import pageproducer.PageProducer;

/**
 * Document metadata structure.
 */
public class DocumentState {
	private String name;
	private Uri uri;
	private File file;
	private PageProducer overlay;
	private PageProducer preview;
	private boolean ready;
	private DaltetroMultipageDomDocument document;

	public DaltetroMultipageDomDocument getDocument() {
		return document;
	}

	public PageProducer getOverlay() {
		return overlay;
	}

	public Uri getUri() {
		return uri;
	}
	
	public File getFile() {
		return file;
	}
	
	public PageProducer getPreview() {
		return preview;
	}

	public String getName() {
		return name;
	}

	public boolean isReady() {
		return ready;
	}

	public void setDocument(DaltetroMultipageDomDocument document) {
		this.document = document;
	}

	public void setOverlay(PageProducer overlay) {
		this.overlay = overlay;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
	
	public void setFile(File file) {
		this.file = file;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setPreview(PageProducer producer) {
		this.preview = producer;
	}

	public void setName(String name) {
		this.name = name;
	}
}
