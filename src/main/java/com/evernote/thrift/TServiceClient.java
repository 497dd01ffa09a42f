package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

/**
 * A client of a remote service that writes its requests to a protocol.
 */
public interface TServiceClient {

    /**
     * The protocol that requests are written to.
     */
    TProtocol getOutputProtocol();
}
