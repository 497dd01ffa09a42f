package com.evernote.thrift.transport;

import com.evernote.thrift.TException;

/**
 * The bytes could not be moved: the connection failed, timed out or ended early.
 */
public class TTransportException extends TException {

    public static final int UNKNOWN = 0;
    public static final int NOT_OPEN = 1;
    public static final int END_OF_FILE = 4;

    protected int type = UNKNOWN;

    public TTransportException(int type) {
        super();
        this.type = type;
    }

    public TTransportException(int type, String message) {
        super(message);
        this.type = type;
    }

    public TTransportException(String message) {
        super(message);
    }

    public TTransportException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public TTransportException(Throwable cause) {
        super(cause);
    }

    public int getType() {
        return type;
    }
}
