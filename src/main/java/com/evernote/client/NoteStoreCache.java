/*
 * Holds a NoteStoreClient through ThriftClientHolder; only code in the same package can construct
 * one.
 */
package com.evernote.client;

import app.notestore.NoteStoreClient;

public class NoteStoreCache extends ThriftClientHolder<NoteStoreClient> {
    NoteStoreCache(NoteStoreClient client) {
        super(client);
    }
}
