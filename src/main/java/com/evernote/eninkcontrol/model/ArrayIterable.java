package com.evernote.eninkcontrol.model;

import java.util.Iterator;
import java.util.List;

/**
 * Iterates over a list without handing the list itself out.
 */
class ArrayIterable<T> implements Iterable<T> {

	private final List<T> items;

	ArrayIterable(List<T> items) {
		this.items = items;
	}

	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}
}
