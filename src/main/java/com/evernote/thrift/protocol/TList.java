package com.evernote.thrift.protocol;

/**
 * List header: the element type code and the number of elements that follow.
 */
public final class TList {

    public final byte elemType;
    public final int size;

    public TList(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
