package com.evernote.thrift.protocol;

/**
 * Kinds of message: a call, its reply, or an exception in place of the reply.
 */
public final class TMessageType {

    private TMessageType() {
    }

    public static final byte CALL = 1;
    public static final byte REPLY = 2;
    public static final byte EXCEPTION = 3;
}
