/*
 * Holds layers that were taken off or copied from a page, as returned by the erase and remove
 * methods and accepted for pasting. add clears each layer's listener, so later changes to it no
 * longer notify a page. The other methods search, tag or describe the held layers.
 */
package com.evernote.eninkcontrol.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A set of layers detached from their page.
 */
public class LayerSet {

	int count = 1;
	/**
	 * The list is public and live; adding to it directly skips the listener reset in add.
	 */
	public List<Element2> layers = new ArrayList<Element2>();
	
	public void add(Element2 c) {
		c.setListener(null);
		layers.add(c);
	}
	
	public Iterable<Element2> iterate() {
		return new ArrayIterable<Element2>(layers); 
	}
	
	public List<Element2> getLayers() {
		return layers;
	}
	
	/**
	 * Like the page's search, this stops at the first layer yielding any stroke and returns null
	 * when nothing is found.
	 */
	public List<Stroke> findStrokesIn(PURectF rect, boolean regionOnly) {
		ArrayList<Stroke> found = new ArrayList<Stroke>();
		for (Element2 layer: this.layers) {

			((ElementGroup)layer).findHitStroke(rect, regionOnly, found);
			
			if (found.size() > 0) {
				return found;
			}
		}
		return null;
	}
		
	public boolean isEmpty() {
		return layers.size() == 0;
	}
	
	/**
	 * Collects uuid values, unlike the page's collectLayerIds, which reads resourceId.
	 */
	public Set<String> collectLayerIds() {
		Set<String> ids = new HashSet<String>();
		for (Element2 layer : layers) {
			String id = layer.uuid;
			if (id != null) {
				ids.add(id);
			}
		}
		return ids;
	}
	
	public void setVisible(boolean v) {
		for (Element2 layer: layers) {
			layer.setSelected(v);
		}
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

}
