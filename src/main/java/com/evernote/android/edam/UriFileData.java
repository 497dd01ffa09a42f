package com.evernote.android.edam;

import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.Account2;

import account3.LogFile;
import logging2.TagLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * A data struct whose body is the content behind a uri (a file or content uri). The body is read
 * once, when the struct is built; the size is its length and a missing hash is the MD5 of the
 * body.
 */
public class UriFileData extends LogFile {
    private static final TagLogger LOG = TagLogger.forClass(UriFileData.class);

    /**
     * When the uri cannot be read, the struct stays empty: no body, size or hash is set.
     */
    public UriFileData(Account2 account, byte[] bodyHash, Uri uri) {
        byte[] body;
        try {
            body = readAll(uri);
        } catch (IOException e) {
            LOG.error("could not read " + uri, e);
            return;
        }
        setBody(body);
        setSize(body.length);
        setBodyHash(bodyHash != null ? bodyHash : HashUtil.hashBytes(body));
    }

    private static byte[] readAll(Uri uri) throws IOException {
        InputStream in = Evernote.getAppContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        return HashUtil.readBytes(in);
    }
}
