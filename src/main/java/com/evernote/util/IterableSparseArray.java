/*
 * A SparseArray that a for-each loop can walk, yielding only the values, in ascending key order as
 * SparseArray stores them.
 */
package com.evernote.util;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Iterator;

/**
 * An extension of the SparseArray which can be used to be iterated with a for-in loop.
 */
public class IterableSparseArray<E> extends SparseArray<E> implements Iterable<E> {

    public boolean containsKey(int key) {
        return (indexOfKey(key) >= 0);
    }

    public E first() {
        // Returns the value with the smallest key, so the array must not be empty.
        return valueAt(0);
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        // An empty array gets the shared empty iterator instead of a new SparseArrayIterator.
        return size() == 0 ? Collections.<E>emptyIterator() : new SparseArrayIterator<>(this);
    }

    private static final class SparseArrayIterator<E> implements Iterator<E> {

        private final SparseArray<E> array;
        /**
         * The size is fixed when the iterator is made, so the loop expects the array not to change
         * while it iterates.
         */
        private final int size;
        private int index;

        private SparseArrayIterator(SparseArray<E> array) {
            this.array = array;
            this.size = array.size();
        }

        @Override
        public boolean hasNext() {
            return index < size;
        }

        @Override
        public E next() {
            return array.valueAt(index++);
        }
    }
}
