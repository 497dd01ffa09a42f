package com.evernote.thrift.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transport over a pair of streams: reads come from the input stream and writes go to the output
 * stream.
 */
public class TIOStreamTransport extends TTransport {

    protected InputStream inputStream_;
    protected OutputStream outputStream_;

    public TIOStreamTransport(InputStream is, OutputStream os) {
        inputStream_ = is;
        outputStream_ = os;
    }

    /**
     * Returns -1 at the end of the input stream.
     */
    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        if (inputStream_ == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Cannot read from null inputStream");
        }
        try {
            return inputStream_.read(buf, off, len);
        } catch (IOException e) {
            throw new TTransportException(TTransportException.UNKNOWN, e);
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        if (outputStream_ == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Cannot write to null outputStream");
        }
        try {
            outputStream_.write(buf, off, len);
        } catch (IOException e) {
            throw new TTransportException(TTransportException.UNKNOWN, e);
        }
    }

    @Override
    public void flush() throws TTransportException {
        if (outputStream_ == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Cannot flush null outputStream");
        }
        try {
            outputStream_.flush();
        } catch (IOException e) {
            throw new TTransportException(TTransportException.UNKNOWN, e);
        }
    }

    /**
     * Closes both streams; errors while closing are ignored.
     */
    @Override
    public void close() {
        if (inputStream_ != null) {
            try {
                inputStream_.close();
            } catch (IOException ignored) {
            }
            inputStream_ = null;
        }
        if (outputStream_ != null) {
            try {
                outputStream_.close();
            } catch (IOException ignored) {
            }
            outputStream_ = null;
        }
    }
}
