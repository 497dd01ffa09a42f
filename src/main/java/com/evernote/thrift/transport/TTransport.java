package com.evernote.thrift.transport;

/**
 * Moves the protocol's bytes. Writes may be buffered until flush().
 */
public abstract class TTransport {

    /**
     * Reads up to len bytes into buf at off and returns how many were read.
     */
    public abstract int read(byte[] buf, int off, int len) throws TTransportException;

    /**
     * Reads exactly len bytes, failing with END_OF_FILE if the data ends first.
     */
    public int readAll(byte[] buf, int off, int len) throws TTransportException {
        int got = 0;
        while (got < len) {
            int ret = read(buf, off + got, len - got);
            if (ret <= 0) {
                throw new TTransportException(TTransportException.END_OF_FILE,
                        "Cannot read. Remote side has closed. Tried to read " + len
                                + " bytes, but only got " + got + " bytes.");
            }
            got += ret;
        }
        return got;
    }

    public abstract void write(byte[] buf, int off, int len) throws TTransportException;

    /**
     * Sends any buffered bytes. The default does nothing.
     */
    public void flush() throws TTransportException {
    }

    public abstract void close();
}
