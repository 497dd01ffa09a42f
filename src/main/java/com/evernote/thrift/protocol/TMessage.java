package com.evernote.thrift.protocol;

/**
 * Message header: the method name, the message type (see TMessageType) and the sequence id that
 * pairs a reply with its call.
 */
public final class TMessage {

    public final String name;
    public final byte type;
    public final int seqid;

    public TMessage(String name, byte type, int seqid) {
        this.name = name;
        this.type = type;
        this.seqid = seqid;
    }
}
