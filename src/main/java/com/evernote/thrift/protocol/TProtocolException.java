package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;

/**
 * The data read or to be written does not fit the protocol or the struct: a required field is
 * missing, a length is negative, a version is wrong.
 */
public class TProtocolException extends TException {

    public TProtocolException(String message) {
        super(message);
    }
}
