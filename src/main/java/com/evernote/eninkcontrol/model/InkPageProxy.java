/*
 * Adapts an InkPage to the DocumentModel methods, forwarding each call to the wrapped page under
 * the names DocumentModel declares. The transaction calls map as follows: flush opens a
 * transaction, and findAttachments closes it and returns the recorded edits along with the
 * orphaned layer resource ids. clearItems replays the recorded edits and discards them, and
 * setAttachments replays a given list. Erasing goes through computeRect, computeTransformedRect,
 * selectStrokes, selectAttachments and selectPath.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import app.graphics.PageSignature;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * Delegates the document operations to a wrapped InkPage.
 */
public class InkPageProxy extends DocumentModel {

	private InkPage page;
	/**
	 * Holds whatever setPageIndex stores; the value lives only here and is not written to XML.
	 */
	private int version = 0;

	public InkPageProxy(PUSizeF size) {
		page = new InkPage(size);
	}

	@Override
	public List<Element2> transformItems(LayerSet elements, Matrix tx, float[] chkpoint, float scale) {
		return page.copyLayers(elements, tx, chkpoint, scale);
	}

	@Override
	public boolean swapItems(InkElement oldOne, InkElement newOne) {
		return page.replaceElement(oldOne, newOne);
	}

	@Override
	public void clearItems() {
		// Needs an open transaction from flush; otherwise the page replays a null list.
		page.commitTransaction();
	}

	@Override
	public void setTimestamp(long timestamp) {
		page.blankDate = timestamp;
	}

	@Override
	public void setDirty(boolean dirty) {
		page.setDirty(dirty);
	}

	@Override
	public void setName(String name) {
		page.pageName = name;
	}

	@Override
	public void setPageIndex(int i) {
		this.version = i;
	}

	@Override
	public void writeXml(XmlSerializer s) throws IOException {
		page.writeXml(s);
	}

	@Override
	public void addStroke(Stroke s, PageRange type) {
		page.addElementToLastLayer(s, type);
	}

	@Override
	public void setAttachments(List<PageEdit> edits) {
		page.applyEdits(edits);
	}

	@Override
	public void flush() {
		page.beginTransaction2();
	}

	@Override
	public void reset() {
		page.clearLayers();
	}

	@Override
	public List<PageEdit> findAttachments(Set<String> ids) {
		return page.endTransaction(ids);
	}

	@Override
	public int hitTest(float x, float y, float margin, int type, float[] rv) {
		return page.hitTest(x, y, margin, type, rv);
	}

	@Override
	public long getTimestamp() {
		return page.blankDate;
	}

	@Override
	public PURectF getBounds() {
		return page.getBounds();
	}

	@Override
	public List<Element2> getItems() {
		// This is the page's live layer list.
		return page.getLayers();
	}

	@Override
	public String getName() {
		return page.pageName;
	}

	@Override
	public int getPageIndex() {
		return version;
	}

	@Override
	public PageSignature getPageTemplate() {
		return page.toPageInfo();
	}

	@Override
	public PUSizeF getSize() {
		// Returns the page's own size object.
		return page.pageSize;
	}

	@Override
	public List<Stroke> findStrokes(PURectF rect, boolean inRegion) {
		return page.findStrokesIn(rect, inRegion);
	}

	@Override
	public PURectF computeRect(float px, float py, float rx, float sw) {
		return page.eraseInRect(px, py, rx, sw);
	}

	@Override
	public PURectF computeTransformedRect(float px0, float py0, float px1, float py1, float px2, float py2, float sw) {
		return page.eraseInPath(px0, py0, px1, py1, px2, py2, sw);
	}

	@Override
	public boolean isSaved() {
		// True when the page has been marked dirty.
		return page.isDirty();
	}

	@Override
	public boolean hasBackground() {
		// True when the page has no layers.
		return page.isEmpty();
	}

	@Override
	public boolean isLoaded() {
		// True while a transaction opened by flush is still open.
		return page.isTransactionOpen();
	}

	@Override
	public LayerSet selectStrokes(List<Stroke> strokes) {
		return page.eraseStrokes(strokes);
	}

	@Override
	public LayerSet selectAttachments(Collection<String> ids) {
		return page.removeLayersById(ids);
	}

	@Override
	public LayerSet selectPath(SegmentedPath path) {
		return page.eraseAlongPath(path);
	}

	public InkPageProxy(XMLReader parser, InputStream input) throws SAXException {
		page = new InkPage(parser, input);
	}

}
