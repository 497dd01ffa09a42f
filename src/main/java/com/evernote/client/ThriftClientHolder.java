package com.evernote.client;

import com.evernote.android.edam.EdamHttpTransport;
import com.evernote.thrift.TServiceClient;

/**
 * A client holder for {@link TServiceClient}s.
 *
 * @param <T> The type of thrift client contained in the holder
 */
public class ThriftClientHolder<T extends TServiceClient> {

    private final T client;

    /**
     * @param client The managed thrift client
     */
    ThriftClientHolder(T client) {
        this.client = client;
    }

    /**
     * Closes the underlying transport that is associated with this client.
     */
    public void release() {
        // A holder with a null client releases nothing. Otherwise the transport is cast to
        // EdamHttpTransport, so any other transport type throws ClassCastException.
        if (client == null) {
            return;
        }

        ((EdamHttpTransport) client.getOutputProtocol()
              .getTransport())
              .close();
    }

    /**
     * Gets the underlying thrift client.
     *
     * @return The underlying thrift client
     */
    public T getClient() {
        return client;
    }

}
