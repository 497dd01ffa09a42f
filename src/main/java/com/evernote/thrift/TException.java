package com.evernote.thrift;

/**
 * Generic failure of a remote call: a protocol, transport or application level error.
 */
public class TException extends Exception {

    public TException() {
        super();
    }

    public TException(String message) {
        super(message);
    }

    public TException(Throwable cause) {
        super(cause);
    }
}
