/*
 * Walks the chunks of a PNG stream one at a time, either copying every chunk it passes to an
 * output stream or, when output is null, only skipping them. The constructor consumes the 8-byte
 * signature and the first 8-byte descriptor. After that, and after every advance, skip or read,
 * descriptor holds the current chunk's length and type and input sits at that chunk's data. The
 * data-reading methods require a reader built with a null output.
 */
package app.pagefile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.graphics.ByteCodec;
import app.graphics.StreamUtil;

public class ChunkReader {

    /**
     * Holds the length field in bytes 0 to 3 and the chunk type in bytes 4 to 7, which is why
     * matchesType compares from offset 4.
     */
    byte[] descriptor = new byte[8];
    byte[] buffer = new byte[4096];
    /**
     * Counts the data bytes still unread in the current chunk, not counting its 4-byte CRC;
     * readChunkPortion lowers it.
     */
    int chunkLength;
    InputStream input;
    /**
     * A non-null value puts the reader in copy mode, in which the constructor and advanceChunk
     * write each chunk they pass here.
     */
    OutputStream output;


    public ChunkReader(InputStream input, OutputStream output)
                                                   throws IOException {
        this.input = input;
        this.output = output;

        // skip png signature
        if (output != null) {
            StreamUtil.copy(input, output, 8, buffer);
        }
        else {
            StreamUtil.skip(input, 8, buffer);
        }

        readDescriptor();
    }



    // input stream must be at the start
    public static ChunkReader open(InputStream input, OutputStream output,
                                   byte[] type, boolean exactAcceptable)
                                                              throws IOException {
        if (input == null) {
            return null;
        }

        ChunkReader reader = new ChunkReader(input, output);

        for (;;) {
            if (reader.matchesType(type)) {
                return reader;
            }

            if (!reader.advanceChunk()) {
                break;
            }
        }

        // The loop only breaks at IEND, since advanceChunk returns false nowhere else; with
        // exactAcceptable the caller gets a reader positioned on IEND instead of null.
        if (exactAcceptable && reader.isIend()) {
            return reader;
        }

        return null;
    }



    /**
     * Needs a non-null output. The descriptor was already consumed from input, so it is written
     * first; the current chunk, usually IEND, and everything after it then reach output unchanged.
     */
    boolean copyRemaining() throws IOException {
        // writes the current descriptor, then copies the rest of the input as is
        output.write(descriptor);
        StreamUtil.copy(input, output, -1, buffer);
        return true;
    }


    boolean matchesType(byte[] type) {
        return ByteCodec.regionEquals(descriptor, 4, type, 0, 4);
    }


    boolean isIend() {
        return matchesType(PngPageCodec.endChunkType);
    }

    boolean isResource() {
        return matchesType(PngPageCodec.resourceChunkType);
    }


    boolean isMetadata() {
        return matchesType(PngPageCodec.metadataChunkType);
    }


    boolean isPage() {
        return matchesType(PngPageCodec.pageChunkType);
    }


    boolean isPageData() {
        return matchesType(PngPageCodec.pageDataChunkType);
    }



    /**
     * At IEND it returns false and consumes nothing, which ends the scan in open. Otherwise it
     * passes chunkLength data bytes plus the 4-byte CRC, e.g. 13 + 4 = 17 bytes for a 13-byte
     * chunk.
     */
    boolean advanceChunk() throws IOException {
        if (isIend()) {
            return false;
        }

        if (output != null) {
            output.write(descriptor);
            StreamUtil.copy(input, output, chunkLength + 4, buffer);
        }
        else {
            StreamUtil.skip(input, chunkLength + 4, buffer);
        }

        readDescriptor();
        return true;
    }


    // skips the chunk without copying it
    boolean skipChunk() throws IOException {
        if (isIend()) {
            return false;
        }
        // Even in copy mode nothing is written, so the chunk is dropped from the output;
        // appendPageData uses this to remove old page chunks.
        StreamUtil.skip(input, chunkLength + 4, buffer);
        readDescriptor();
        return true;
    }


    void copyChunkData(OutputStream output) throws IOException {
        // Only valid without a copy output and for a non-empty chunk; after readChunkPortion it
        // copies just the bytes that remain.
        if (chunkLength <= 0 || isIend() || this.output != null) {
            throw new IOException("nextShunkWithCopyData: illegal arguments");
        }

        StreamUtil.copy(input, output, chunkLength, buffer);
        StreamUtil.skip(input, 4, buffer);  // crc
        readDescriptor();
    }


    byte[] readChunkData() throws IOException {
        if (chunkLength <= 0 || isIend() || this.output != null) {
            throw new IOException("nextShunkWithCopyData: illegal arguments");
        }

        // The length comes from the file, so a short read is caught below, e.g. 100 bytes left for
        // a declared 5000.
        byte[] data = readData(input, chunkLength);
        if (data.length != chunkLength) {
            throw new IOException("readChunkData: file corrupted: chunk data could not be read");
        }
        StreamUtil.skip(input, 4, buffer);  // crc
        readDescriptor();
        return data;
    }


    // reads up to length bytes, growing the result only as data arrives
    private static byte[] readData(InputStream input, int length) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] block = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int count = StreamUtil.readFully(input, block, 0, Math.min(remaining, block.length));
            if (count <= 0) {
                break;
            }
            data.write(block, 0, count);
            remaining -= count;
        }
        return data.toByteArray();
    }



    void readChunkPortion(byte[] buffer, int length) throws IOException {
        // Lowers chunkLength by length so a following copyChunkData or readChunkData takes only
        // the rest; e.g. a 116-byte resource chunk has 100 left after a 16-byte read.
        if (buffer.length < length || length <= 0 ||
                        chunkLength < length || isIend() || output != null) {
            throw new IOException("readChunkPortion: illegal arguments");
        }

        StreamUtil.readFully(input, buffer, 0, length);
        chunkLength -= length;
    }


    void readDescriptor() throws IOException {
        // A stream that ends before the next descriptor, such as a file cut off before IEND, fails
        // here.
        if (StreamUtil.readFully(input, descriptor, 0, 8) != 8) {
            throw new IOException("readDescriptor: file corrupted: could not be read");
        }

        chunkLength = ByteCodec.readInt(descriptor, 0);

        // The cap at Integer.MAX_VALUE - 4 keeps chunkLength + 4 in advanceChunk and skipChunk
        // from overflowing int.
        if (chunkLength < 0 || chunkLength > Integer.MAX_VALUE - 4) {
            throw new IOException("readDescriptor: file corrupted: invalid chunk length");
        }
    }
}
