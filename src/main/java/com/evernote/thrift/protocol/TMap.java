package com.evernote.thrift.protocol;

/**
 * Map header: the key and value type codes and the number of entries that follow.
 */
public final class TMap {

    public final byte keyType;
    public final byte valueType;
    public final int size;

    public TMap(byte keyType, byte valueType, int size) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.size = size;
    }
}
