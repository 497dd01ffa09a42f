/*
 * A JsonNode that is also a List of JsonNode, with every List method forwarding to the ArrayList
 * in items. ArrayTemplate.resolve fills one while parsing, and BplistWriter walks it in iteration
 * order, giving each element its own object reference. The iterators and subList returned here
 * work directly on items, so changes made through them change this array.
 */
package bplist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class BplistArray extends JsonNode implements List<JsonNode> {
	/**
	 * Holds the elements in order. ArrayList accepts null elements; the writer stores a null like
	 * any other primitive and emits it as marker 0x00.
	 */
	ArrayList<JsonNode> items = new ArrayList<>();

	@Override
	public void add (int i, JsonNode object) {
		items.add(i, object);
	}

	@Override
	public boolean addAll(Collection<? extends JsonNode> objects) {
		return items.addAll(objects);
	}

	@Override
	public boolean add(JsonNode e) {
		return items.add(e);
	}

	@Override
	public JsonNode get(int i) {
		return items.get(i);
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public boolean contains(Object object) {
		return items.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> objects) {
		return items.containsAll(objects);
	}

	@Override
	public JsonNode remove(int location) {
		return items.remove(location);
	}

	@Override
	public JsonNode set(int location, JsonNode object) {
		return items.set(location, object);
	}

	@Override
	public int indexOf(Object object) {
		return items.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public Iterator<JsonNode> iterator() {
		return items.iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return items.lastIndexOf(object);
	}

	@Override
	public ListIterator<JsonNode> listIterator() {
		return items.listIterator();
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return items.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return items.retainAll(collection);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public List<JsonNode> subList(int start, int end) {
		// The result is a view backed by items, so a structural change to items made outside the
		// view makes later use of the view fail.
		return items.subList(start, end);
	}

	@Override
	public Object[] toArray() {
		return items.toArray();
	}

	@Override
	public boolean addAll(int index, Collection<? extends JsonNode> c) {
		return items.addAll(index, c);
	}

	@Override
	public ListIterator<JsonNode> listIterator(int index) {
		return items.listIterator(index);
	}

	@Override
	public boolean remove(Object object) {
		return items.remove(object);
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return items.toArray(a);
	}	
}
