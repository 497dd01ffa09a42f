package com.evernote.thrift.protocol;

/**
 * Struct header. The name is not put on the wire by the binary protocol.
 */
public final class TStruct {

    public final String name;

    public TStruct() {
        this("");
    }

    public TStruct(String name) {
        this.name = name;
    }
}
