package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

/**
 * Handles one incoming call: reads the request from in and writes any reply to out.
 */
public interface TProcessor {

    boolean process(TProtocol in, TProtocol out) throws TException;
}
