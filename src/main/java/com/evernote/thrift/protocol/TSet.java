package com.evernote.thrift.protocol;

/**
 * Set header: the element type code and the number of elements that follow.
 */
public final class TSet {

    public final byte elemType;
    public final int size;

    public TSet(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
