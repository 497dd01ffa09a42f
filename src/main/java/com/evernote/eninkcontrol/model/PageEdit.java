/*
 * Records one reversible layer change for InkPage as the inverse of what happened. removal builds
 * code 1, which re-adds the layer, and addition builds code 2, which deletes the layer at the
 * index. replacement stores the layer to swap back in, and erasure stores a collection for the
 * layer's replaceItems. addition and erasure leave layer null.
 */
package com.evernote.eninkcontrol.model;

import java.util.Collection;
import java.util.Locale;

/**
 * A recorded layer edit. Operation codes: 1 "add", 2 "delete", 3 "replace", 4 "edit".
 */
public class PageEdit {

	int operation;
	Element2 layer;
	int layerIndex;

	Collection editContext;
	/**
	 * Set only from erasure's mark argument.
	 */
	boolean flag;

	public PageEdit(int op, Element2 g, int index, Collection<Object> context, boolean mark) {
		operation = op;
		layer = g;
		layerIndex = index;
		editContext = context;
		flag = mark;
	}

	static PageEdit removal(Element2 g, int index) {
		return new PageEdit(1, g, index, null, false);
	}

	static PageEdit addition(int index) {
		return new PageEdit(2, null, index, null, false);
	}

	static PageEdit erasure(int index, Collection<Object> context, boolean mark) {
		return new PageEdit(4, null, index, context, mark);
	}

	static PageEdit replacement(int index, Element2 g2) {
		return new PageEdit(3, g2, index, null, false);
	}

	String getOperationName() {
		if (operation == 1) {
			return "add";
		}
		if (operation == 2) {
			return "delete";
		}
		if (operation == 3) {
			return "replace";
		}
		if (operation == 4) {
			return "edit";
		}
		// Unknown codes give null, which toString prints as "null".
		return null;
	}

	@Override
	public String toString() {

		StringBuffer b = new StringBuffer();
		b.append(String.format(Locale.US, "<PageEdit operation:%s: layerIndex:%d", getOperationName(), layerIndex));

		if (layer != null) {
			b.append(String.format("; layer =\n\t%s", layer.toString()));
		}
		if (editContext != null) {
			b.append(String.format("; editContext =\n\t%s", editContext.toString()));
		}

		b.append(">");

		return b.toString();
	}

}
