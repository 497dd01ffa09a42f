/*
 * Keeps a page's Element2 layers in order; PageParseHandler fills them from SAX events and
 * writeXml emits them. Edits run inside a transaction: beginTransaction2 opens pendingEdits, and
 * while it is open, layer insertions, removals and replacements made through these methods, plus
 * the listener callbacks, record the inverse PageEdit at the front of the list, newest first.
 * endTransaction hands that list back, while commitTransaction and applyEdits replay such a list
 * against the layers. The erase methods cut strokes out of layers, drop layers left empty, mark
 * the page dirty and return the redraw area or the removed pieces.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import app.graphics.PageSignature;
import logging2.TagLogger;
import app.xml.NestedContentHandler;
import app.xml.SaxHelper;
import app.xml.XmlWritable;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * An ink page: a list of stroke layers that can be written to and read from InkML.
 */
public class InkPage implements XmlWritable, Element2.Listener {

	/**
	 * Generated as a random UUID for new pages; replaced by the context element's name when
	 * parsed.
	 */
	protected String pageName;

	/**
	 * Page size in page units; XML stores it as integer hundredths, and parsing sets it only from
	 * the context element.
	 */
	protected PUSizeF pageSize;

	/**
	 * Milliseconds from Date.getTime, refreshed when the page is created, cleared or erased to
	 * empty; 0 means absent, and writeXml then omits it.
	 */
	protected long blankDate;

	/**
	 * hitTest scans this list from the last index down, so later layers are tested first.
	 */
	protected List<Element2> layers = new ArrayList<Element2>();

	private boolean dirty;

	private boolean transactionOpen = false;

	/**
	 * Null outside a transaction, which makes recordEdit a no-op; the newest edit sits at index 0.
	 */
	private List<PageEdit> pendingEdits;

	/**
	 * Written as enink:version; parsing reads into parsedVersion and never updates this field.
	 */
	private int formatVersion = 3;

    /**
     * Holds the resourceIds of layers that applyEdits removed or replaced during the open
     * transaction; endTransaction reports the ones no layer still carries.
     */
    private Set<String> editedLayerIds;

    protected InkPage(PUSizeF size) {
		pageName = generateUuid();
		pageSize = new PUSizeF(size);
		updateTimestamp();
	}

	/**
	 * Walks backwards so removing index i leaves the unvisited lower indices in place; removals
	 * are not recorded as edits, and the result is always false.
	 */
	private boolean removeEmptyLayers() {
		for (int i = layers.size() - 1; i >= 0; i--) {
			Element2 e = layers.get(i);
			if (e.isEmpty()) {
				layers.remove(i);
			}
		}
		return false;
	}

	static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * pageName and pageSize stay unset until the context element supplies them. parseInk clears
	 * the layers and builds the handler with this parser before any input is read, and empty
	 * layers are dropped once parsing ends. An IOException while reading is rethrown as a
	 * SAXException.
	 */
	public InkPage(XMLReader parser, InputStream input) throws SAXException {
		parseInk(parser, null, null, null, null);
		try {
			parser.parse(new InputSource(input));
		} catch (IOException e) {
			throw new SAXException("PUPage: IOException on getting InputSource");
		}
		removeEmptyLayers();
	}

	/**
	 * Fills the enclosing page from SAX events: context supplies the name, version, size and blank
	 * date, inkSource supplies the source id, and each traceGroup becomes a layer.
	 */
	class PageParseHandler extends NestedContentHandler {
		/**
		 * Stays -1 until a context element provides enink:version.
		 */
		int parsedVersion = -1;
		String inkSourceId = null;

		public PageParseHandler(XMLReader parser, ContentHandler handler, String myTag) {
			super(parser, handler, myTag);
		}

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void endDocument() throws SAXException {
			// Only version 2 pages carrying this app's own source id are rescaled; writeXml always
			// emits version 3 with that id, so a page saved here is not rescaled on the next load.
			if (parsedVersion == 2 && "inkapp-android".equals(inkSourceId)) {
				TagLogger.verbose("============= convert old version (2) to next (3) ");
				// version 2 pages are rescaled relative to a width of 2000
				float scale = pageSize.width() / 2000f;
				// Example: a page width of 1000 gives 1000 / 2000 = 0.5, which is passed to each
				// layer's scale.
				scaleLayers(scale);
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

			if ("context".equals(localName)) {
				pageName = SaxHelper.getStringAttribute(attributes, "http://inknote.example/2013/InkNote", "name");

				parsedVersion = SaxHelper.getIntAttribute(
						attributes, "http://inknote.example/2013/InkNote", "version");

				// Sizes are stored as integer hundredths, so a sizeWidth of 61250 reads back as
				// 612.5.
				float w =
						SaxHelper.getIntAttribute(attributes, "http://inknote.example/2013/InkNote", "sizeWidth") / 100f;
				float h =
						SaxHelper.getIntAttribute(attributes, "http://inknote.example/2013/InkNote", "sizeHeight") / 100f;
				pageSize = new PUSizeF(w, h);

				// An absent blankdate yields 0, matching writeXml, which omits the attribute when
				// blankDate is 0.
				blankDate = SaxHelper.getLongAttributeOrDefault(attributes, "http://inknote.example/2013/InkNote", "blankdate", 0L);
			}
			else if ("inkSource".equals(localName)) {
				inkSourceId = SaxHelper.getStringAttribute(attributes, "http://www.w3.org/XML/1998/namespace", "id");
			}
			else if ("traceGroup".equals(localName)) {
                // fromXml may return null, in which case nothing is added; accepted layers report
                // their changes back to this page.
                Element2 g = Element2.fromXml(xmlReader, this, localName, qName, attributes);
                if (g != null) {
                    g.setListener(InkPage.this);
                    layers.add(g);
                }
			}
		}
	}

	/**
	 * onWillChange snapshots a layer only while isModified is false, so clearing the flag at the
	 * start and end of a transaction lets the next transaction take fresh snapshots.
	 */
	private void prepareLayers() {
		for (Element2 g : layers) {
	        g.clearModified();
		}
	}

	/**
	 * Without a matrix, each layer is copied by stroke reference and inserted at index, recording
	 * an addition. With a matrix, newLayerAt inserts a fresh group (recording its own addition),
	 * which keeps the source uuid and receives the transformed items. Every layer goes in at the
	 * same index, so later source layers land in front of earlier ones, and prepending to copies
	 * keeps the returned list in page order: pasting [A, B] at 0 gives the page [B', A', ...] and
	 * copies [B', A'].
	 */
	protected List<Element2> pasteLayers(LayerSet ls, int index, Matrix tx, float[] chkpoint, float scale) {
		List<Element2> copies = new ArrayList<Element2>();
		for (Element2 g : ls.iterate()) {
			if (tx == null) {
				Element2 c = Element2.copy(g, Element2.CopyMode.copyStrokeRefs);
				c.setListener(this);
				layers.add(index, c);
				copies.add(0, c);
				recordEdit(PageEdit.addition(index));
			}
			else {
				ElementGroup c = (ElementGroup) newLayerAt(index);
				c.uuid = g.uuid;
				c.addTransformed((ElementGroup) g, tx, chkpoint);
				copies.add(0, c);
			}
		}
		// The page is marked dirty only when there was something to paste.
		if (!ls.isEmpty()) {
			setDirty(true);
		}
		return copies;
	}

	/**
	 * Pastes at index 0 of the layer list.
	 */
	protected List<Element2> copyLayers(LayerSet ls, Matrix tx, float[] chkpoint, float scale) {
		return pasteLayers(ls, 0, tx, chkpoint, scale);
	}

	/**
	 * Prepending keeps the list newest first, so replaying it in order undoes the latest step
	 * first; outside a transaction the edit is dropped.
	 */
	void recordEdit(PageEdit e) {
		if (pendingEdits != null) {
			pendingEdits.add(0, e);
		}
	}
	
	/**
	 * The removal is recorded before removing, so the stored index is the layer's position at that
	 * moment; a null layer, or one not on this page, returns null.
	 */
	protected Element2 removeLayer(Element2 layer) {
		if (layer == null) {
			return null;
		}
		int layerIndex = layers.indexOf(layer);
		if (layerIndex < 0) {
			return null;
		}
		recordEdit(PageEdit.removal(layer, layerIndex));
		Element2 g  = layers.remove(layerIndex);

		return g;
	}
	
	/**
	 * Only the first layer containing ie1 is tried; if its replaceItem fails, the search stops and
	 * returns false without checking other layers.
	 */
	protected boolean replaceElement(InkElement ie1, InkElement ie2) {
		for (Element2 etm : layers) {
			if (etm.containsItem(ie1)) {
				if (etm.replaceItem(ie1, ie2)) {
					setDirty(true);
					return true;
				}
				break;
			}
		}
		return false;
	}

    /**
     * Reads resourceId, not uuid, and skips layers that have none.
     */
    Set<String> collectLayerIds() {
        Set<String> ids = new HashSet<String>();
        for (Element2 layer : layers) {
            String id = layer.resourceId;
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

	/**
	 * Needs an earlier beginTransaction2, since edits is null otherwise. pendingEdits is cleared
	 * before the replay, so the inverse edits that applyEdits records are discarded.
	 * editedLayerIds stays set until after the replay because applyEdits adds to it. Replaying the
	 * recorded inverse edits undoes the layer additions, removals and replacements made since
	 * beginTransaction2.
	 */
	protected void commitTransaction() {
		transactionOpen = false;
		List<PageEdit> edits = pendingEdits;
		pendingEdits = null;
		applyEdits(edits);
		prepareLayers();
        editedLayerIds = null;
	}

	void scaleLayers(float scale) {
		for (Element2 layer : layers) {
			layer.scale(scale);
		}
	}

	protected void updateTimestamp() {
		blankDate = new Date().getTime();
	}
	
	protected void setDirty(boolean d) {
		if (dirty != d) {
			dirty = d;
		}
	}

	/**
	 * An empty page gets a new layer at index 0, recorded as an addition when a transaction is
	 * open.
	 */
	protected Element2 firstLayer() {
		if (layers.isEmpty()) {
			newLayerAt(0);
		}
		return layers.get(0);
	}

	/** 
	* write Xml data to XmlSerializer 
	*/
	@Override
	public void writeXml(XmlSerializer serializer) throws IOException {
		
		serializer.startTag("", "ink");

		serializer.attribute("",
				"xmlns", "http://www.w3.org/2003/InkML");
	
		serializer.attribute("",
				"xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
	
		serializer.attribute("",
				"xsi:schemaLocation", "http://www.w3.org/TR/2011/REC-InkML-20110920/inkml.xsd");
	
		serializer.attribute("",
				"xmlns:enink", "http://inknote.example/2013/InkNote");
		
		serializer.startTag("", "context");

		serializer.attribute("",
				"enink:name", pageName);
	
		serializer.attribute("",
				"enink:version", Integer.toString(formatVersion));

		// The value is truncated to hundredths, so a width of 612.345 is written as 61234 and
		// reads back as 612.34.
		serializer.attribute("",
				"enink:sizeWidth", Integer.toString((int)(pageSize.x * 100f)));
				
		serializer.attribute("",
				"enink:sizeHeight", Integer.toString((int)(pageSize.y * 100f)));
		
		if (blankDate != 0) {
			serializer.attribute("",
					"enink:blankdate", Long.toString(blankDate));
		}

		serializer.startTag("", "inkSource");

		serializer.attribute("",
				"xml:id", "inkapp-android");

		serializer.startTag("", "traceFormat");

		serializer.startTag("", "channel");
		serializer.attribute("", "name", "X");
		serializer.attribute("", "type", "decimal");
		serializer.endTag("", "channel");
		
		serializer.startTag("", "channel");
		serializer.attribute("", "name", "Y");
		serializer.attribute("", "type", "decimal");
		serializer.endTag("", "channel");

		serializer.startTag("", "channel");
		serializer.attribute("", "name", "W");
		serializer.attribute("", "type", "decimal");
		serializer.endTag("", "channel");

		serializer.endTag("", "traceFormat");

		serializer.startTag("", "activeArea");

		// activeArea carries the size as plain floats, but the parser reads the size only from the
		// context attributes.
		serializer.attribute("",
				"width", Float.toString(pageSize.width()));
		serializer.attribute("",
				"height", Float.toString(pageSize.height()));

		serializer.endTag("", "activeArea");

		serializer.endTag("", "inkSource");

		serializer.endTag("", "context");

		// All layers are written inside a single outer traceGroup.
		serializer.startTag("", "traceGroup");

		for (Element2 g : layers) {
			g.writeXml(serializer);
		}

		serializer.endTag("", "traceGroup");

		serializer.endTag("", "ink");
	}
	
	@Override
	public void onWillChange(Element2 el) {
		// For a layer that is neither editable nor yet modified, a copy by stroke reference is
		// recorded as a replacement at its index, so a replay puts the earlier layer back.
		if (!el.isEditable() && !el.isModified()) {
			int index = layers.indexOf(el);
			recordEdit(PageEdit.replacement(index, Element2.copy(el, Element2.CopyMode.copyStrokeRefs)));
		}
	}

	@Override
	public void onChanged(Element2 el, Collection sourceStrokes) {
		int index = layers.indexOf(el);
		// Editable layers record the source strokes instead; applyEdits later hands these to
		// replaceItems on the layer at the same index.
		if (el.isEditable()) {
			if (sourceStrokes != null) {
				recordEdit(PageEdit.erasure(index, sourceStrokes, false));
			}
		}
	}

	/**
	 * The layer starts reporting to this page before it is added, and the recorded edit deletes it
	 * on replay.
	 */
	protected Element2 insertLayer(Element2 layer, int index) {
		layer.setListener(this);
		layers.add(index, layer);
		recordEdit(PageEdit.addition(index));
		return layer;
	}

	/**
	 * The stroke goes to the layer at index 0, which is created when the page has none.
	 */
	protected void addElementToLastLayer(Stroke stroke, PageRange mode) {
		firstLayer().addItem(stroke);
		setDirty(true);
	}

	/**
	 * Replays edits in list order and records the inverse of each through recordEdit, so replaying
	 * an undo list during a transaction builds the matching redo list. Codes 2 and 3 add the
	 * displaced layer's resourceId to editedLayerIds, which must therefore be non-null whenever
	 * such a layer carries one. Code 4 is skipped when its index is past the end, and the page is
	 * marked dirty even for an empty list.
	 */
	protected void applyEdits(List<PageEdit> edits) {
		for (PageEdit e : edits) {
			if (e.operation == 1) {
				// "add": put the recorded layer back
				e.layer.setListener(this);
				layers.add(e.layerIndex, e.layer);
				recordEdit(PageEdit.addition(e.layerIndex));
			}
			else if (e.operation == 2) {
				// "delete": remove the layer and record it so it can be added again
				Element2 layer = layers.get(e.layerIndex);
				layers.remove(e.layerIndex);
				recordEdit(PageEdit.removal(layer, e.layerIndex));
                if (layer.resourceId != null) {
                    editedLayerIds.add(layer.resourceId);
                }
			}
			else if (e.operation == 3) {
				// "replace": swap in the recorded layer
				Element2 layer1 = layers.get(e.layerIndex);
				e.layer.setListener(this);
				layers.set(e.layerIndex, e.layer);
				recordEdit(PageEdit.replacement(e.layerIndex, layer1));
				if (layer1.resourceId != null) {
					editedLayerIds.add(layer1.resourceId);
				}
			}
			else if (e.operation == 4 && e.layerIndex < layers.size()) {
				// "edit": hand the recorded items back to the layer
				Element2 layer = layers.get(e.layerIndex);
				layer.replaceItems(e.editContext);
			}
		}
		setDirty(true);
	}

	/**
	 * Opening while already open only logs, then starts a fresh edit list, dropping the edits
	 * recorded so far.
	 */
	protected void beginTransaction2() {
		if (transactionOpen) {
			TagLogger.verbose("============= beginTransaction(): ");
		}
		transactionOpen = true;
		pendingEdits = new ArrayList<PageEdit>();
        editedLayerIds = new HashSet<String>();
		prepareLayers();
	}

	/**
	 * Removing index 0 repeatedly records every removal at index 0, newest first. Clearing [A, B,
	 * C] records [C@0, B@0, A@0], and replaying that list re-adds C, then B, then A at 0, which
	 * restores [A, B, C].
	 */
	protected void clearLayers() {
		updateTimestamp();
		
		while (layers.size() > 0) {
			Element2 e = layers.get(0);
			removeLayer(e);
		}
		setDirty(true);
	}

	protected Element2 newLayerAt(int position) {
		return insertLayer(Element2.create(), position);
	}

	/**
	 * Clears the existing layers before building the handler; uri is passed through as the
	 * handler's tag.
	 */
	public void parseInk(XMLReader parser, ContentHandler handler, String uri, String localName, Attributes attributes) throws SAXException {
		layers.clear();
		new PageParseHandler(parser, handler, uri);
	}

	/**
	 * When layerIds is given, it is cleared and filled with the resourceIds that applyEdits
	 * displaced during this transaction and that no remaining layer carries. The edit list comes
	 * back newest first. With a null layerIds, editedLayerIds is kept until the next
	 * beginTransaction2 or commitTransaction.
	 */
	protected List<PageEdit> endTransaction(Set<String> layerIds) {
		transactionOpen = false;
		prepareLayers();
        // check orphaned resources
        if (layerIds != null) {
            layerIds.clear();
            if (editedLayerIds != null) {
                editedLayerIds.removeAll(collectLayerIds());
                layerIds.addAll(editedLayerIds);
                editedLayerIds = null;
            }
        }
		List<PageEdit> edits = pendingEdits;
		pendingEdits = null;
		return edits;
	}

	/**
	 * Layers and their items are scanned from the last index down, and the first nonzero result
	 * from a stroke's hitTestSegment is returned; items that are not strokes are skipped, and 0
	 * means nothing was hit.
	 */
	public int hitTest(float px, float py, float intimacy, int redo, float[] returns) {
		
		for (int i = layers.size() - 1; i >= 0; i--) {
			Element2 et = layers.get(i);
			List<? extends InkElement> items = et.getItems();
			for (int j = items.size() - 1; j >= 0; j--) {
				InkElement e = items.get(j);
				if (e.isStroke()) {
					Stroke k = (Stroke) e;
					int m = k.hitTestSegment(px, py, intimacy, redo, returns);
					if (m != 0) {
						return m;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Starts from an empty PURectF and unions in each layer's computed bounds.
	 */
	protected PURectF getBounds() {
		PURectF bounds = new PURectF();
		for (Element2 layer : layers) {
			bounds.union(layer.computeBounds());		
		}
		return bounds;
	}

	/**
	 * Returns the live list, so changes made through it are not recorded as edits.
	 */
	protected List<Element2> getLayers() {
		return layers;
	}

	public PageSignature toPageInfo() {
		return new PageSignature(pageName, pageSize.x, pageSize.y);
	}

	/**
	 * Stops at the first layer that yields any stroke, so hits in later layers are not collected.
	 * Returns null rather than an empty list when nothing is found, and casts every layer to
	 * ElementGroup.
	 */
	protected List<Stroke> findStrokesIn(PURectF rect, boolean regionOnly) {
		ArrayList<Stroke> found = new ArrayList<Stroke>();
		for (Element2 layer : this.layers) {
			((ElementGroup) layer).findHitStroke(rect, regionOnly, found);
			if (found.size() > 0) {
				return found;
			}
		}
		return null;
	}

	@Override
	public String toString() {

		StringBuffer b = new StringBuffer();
		b.append(String.format(Locale.US, "<%s: ; %d layers", getClass().getName(), layers.size()));

		if (layers.size() > 0) {
			for (Element2 e : layers) {
				b.append(String.format("\n\t%s", e.toString()));
			}
			b.append("\n");
		}
		b.append(">");

		return b.toString();
	}


	protected boolean isEmpty() {
		return layers.size() == 0;
	}

	// erases strokes within a circle and returns the area to redraw
	protected PURectF eraseInRect(float x, float y, float rx, float sw) {
		
		PURectF r = new PURectF();
		HashSet<PURectF> updates = new HashSet<PURectF>();
		// Emptied layers are collected here and removed after the loop, because removing from
		// layers inside the for-each would throw ConcurrentModificationException.
		List<Element2> emptyGroups = new ArrayList<Element2>();
		for (Element2 layer : layers) {
			ElementGroup g = (ElementGroup) layer;
			SegmentedPath rPath = SegmentedPath.circle(x, y, rx);
			PURectF updated = g.erase(rPath, updates, null);
			if (g.isEmpty()) {
				emptyGroups.add(g);
			}
			r.union(updated);
		}
		for (Element2 e : emptyGroups) {
			removeLayer(e);
		}
		if (!r.isEmpty()) {
			// A negative inset widens the redraw area by sw on each side, covering the stroke
			// width.
			r.inset(-sw, -sw);
			setDirty(true);
		}
		// A page that has been erased to empty gets a fresh blank timestamp.
		if (isEmpty()) {
			updateTimestamp();
		}
		return r;
	}

	protected PURectF eraseInPath(float px0, float py0, float px1, float py1, float px2, float py2, float sw) {
		PURectF r = new PURectF();
		HashSet<PURectF> updates = new HashSet<PURectF>();
		List<Element2> emptyGroups = new ArrayList<Element2>();

		for (Element2 layer : layers) {
			ElementGroup g = (ElementGroup) layer;
			// The path depends only on the arguments, so a null result skips every layer and r is
			// returned untouched.
			SegmentedPath rPath = SegmentedPath.fromPoints(px0, py0, px1, py1, px2, py2);
			if (rPath != null) {
				r.union(g.erase(rPath, updates, null));
				if (g.isEmpty()) {
					emptyGroups.add(g);
				}
			}
		}
		for (Element2 e : emptyGroups) {
			removeLayer(e);
		}
		if (!r.isEmpty()) {
			r.inset(-sw, -sw);
			setDirty(true);
		}
		if (isEmpty()) {
			updateTimestamp();
		}
		return r;
	}

	protected LayerSet eraseAlongPath(SegmentedPath path) {
		return eraseAlongPathFrom(path, layers);
	}

	/**
	 * Returns null for a null path or list. Each layer's erase returns its changed area and passes
	 * the erased part out through gg; that part joins the result only when the area is defined.
	 * Emptied layers are removed after the loop, which also keeps the iteration valid when
	 * layersToRead is the page's own list.
	 */
	protected LayerSet eraseAlongPathFrom(SegmentedPath path, List<Element2> layersToRead) {
		if (path == null || layersToRead == null) {
			return null;
		}

		LayerSet ls = new LayerSet();
		HashSet<PURectF> updates = new HashSet<PURectF>();
		List<Element2> emptyGroups = new ArrayList<Element2>();

		for (Element2 layer : layersToRead) {
			ElementGroup g = (ElementGroup) layer;
			final Element2[] gg = { null };
			PURectF r = g.erase(path, updates, gg);
			if (layer.isEmpty()) {
				emptyGroups.add(layer);
			}
			if (!r.isUndefined()) {
				ls.add(gg[0]);
			}
		}
		for (Element2 layer : emptyGroups) {
			removeLayer(layer);
		}
		if (!ls.isEmpty()) {
			setDirty(true);
		}
		if (isEmpty()) {
			updateTimestamp();
		}
		return ls;
	}

	/**
	 * Matches on uuid. Matching layers are gathered first and removed afterwards, each removal is
	 * recorded, and LayerSet.add detaches them from this page's listener.
	 */
	protected LayerSet removeLayersById(Collection<String> ids) {
		LayerSet c = new LayerSet();

		List<Element2> selected = new ArrayList<Element2>();

		for (Element2 e: layers) {
			if (ids.contains(e.uuid)) {
				c.add(e);
				selected.add(e);
			}
		}

		for (Element2 el: selected) {
			removeLayer(el);
		}
		if (!c.isEmpty()) {
			setDirty(true);
		}
		if (isEmpty()) {
			updateTimestamp();
		}
		return c;
	}

	/**
	 * Returns null for a null or empty list. extractItems receives a copy, so the caller's list is
	 * not handed over. Each non-null extracted group joins the result, and emptied layers are
	 * removed after the loop.
	 */
	protected LayerSet eraseStrokes(List<Stroke> strokes) {
		if (strokes == null || strokes.isEmpty()) {
			return null;
		}

		LayerSet ls = new LayerSet();
		List<Element2> emptyGroups = new ArrayList<Element2>();
		List<Stroke> ismm = new ArrayList<Stroke>(strokes); // iterative strokes match map
		for (Element2 layer : layers) {
			ElementGroup g = (ElementGroup) layer;
			ElementGroup g2 = g.extractItems(ismm);
			if (g2 != null) {
				ls.add(g2);
			}
			if (layer.isEmpty()) {
				emptyGroups.add((ElementGroup) layer);
			}
		}
		for (Element2 layer : emptyGroups) {
			removeLayer(layer);
		}
		if (!ls.isEmpty()) {
			setDirty(true);
		}
		if (isEmpty()) {
			updateTimestamp();
		}
		return ls;
	}

	protected boolean isDirty() {
		return dirty;
	}
	
	protected boolean isTransactionOpen() {
		return transactionOpen;
	}
}
