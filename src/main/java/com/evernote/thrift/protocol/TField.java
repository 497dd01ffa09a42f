package com.evernote.thrift.protocol;

/**
 * Field header: its name, type code and id. A field read from the wire has an empty name, and a
 * type of TType.STOP ends the struct.
 */
public class TField {

    public final String name;
    public final byte type;
    public final short id;

    public TField(String name, byte type, short id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }
}
