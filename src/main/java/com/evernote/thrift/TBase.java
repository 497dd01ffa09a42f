package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

import java.io.Serializable;

/**
 * A struct that can be read from and written to a protocol.
 *
 * @param <T> the implementing struct type
 */
public interface TBase<T> extends Serializable {

    /**
     * Reads this struct's fields from the protocol, replacing the values read.
     */
    void read(TProtocol iprot) throws TException;

    /**
     * Writes this struct, its set fields and the closing stop field to the protocol.
     */
    void write(TProtocol oprot) throws TException;
}
