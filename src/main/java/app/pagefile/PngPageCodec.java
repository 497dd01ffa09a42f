/*
 * Reads and rewrites the custom chunks a PNG carries before IEND: metadata as UTF-8 JSON, page
 * data either plain or gzipped, and resources keyed by UUID. appendPageData streams a PNG through
 * ChunkReader in copy mode, drops old page, page-data and metadata chunks, and inserts fresh ones
 * just before IEND. expandPageResources and readMetadata use a ChunkReader without output to pull
 * chunk contents into files or a JSON object.
 */
package app.pagefile;

import app.notebook.FileNames;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.CRC32;

import app.graphics.ByteCodec;
import app.graphics.CrcOutputStream;
import app.graphics.GzipUtil;
import app.graphics.StreamUtil;

import logging2.TagLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PngPageCodec {

   public static final byte[] pageChunkType = ByteCodec.toBytes("enIp");
   public static final byte[] pageDataChunkType = ByteCodec.toBytes("enIz");
   public static final byte[] resourceChunkType = ByteCodec.toBytes("enIr");
   public static final byte[] metadataChunkType = ByteCodec.toBytes("enIs");
   public static final byte[] endChunkType = ByteCodec.toBytes("IEND");


    public static void appendPageData(
            File sourceFile, byte[] pageData, JSONObject metadata, File resultFile)
            throws Exception {

        InputStream input = new BufferedInputStream(new FileInputStream(sourceFile), 16384);
        OutputStream output = null;

        try {
            output = new BufferedOutputStream(new FileOutputStream(resultFile), 16384);
            ChunkReader reader = new ChunkReader(input, output);

            // Each chunk before IEND is either dropped or copied by advanceChunk; a stream that
            // ends before IEND makes advanceChunk throw IOException from readDescriptor.
            for (;;) {
                if (reader.isPage() || reader.isPageData() || reader.isMetadata()) {
                    reader.skipChunk();
                    continue;
                }

                if (reader.isIend()) {
                    // time for page metadata
                    CRC32 metadataCrc = new CRC32();
                    byte[] intBuffer = new byte[4];

                    // The CRCs written here cover the type and data bytes, as PNG requires.
                    // ChunkReader skips CRCs without checking them.
                    byte[] metadataBytes = metadata.toString().getBytes("UTF-8");
                    ByteCodec.writeInt(metadataBytes.length, intBuffer, 0);
                    output.write(intBuffer);
                    output.write(metadataChunkType);
                    output.write(metadataBytes);
                    metadataCrc.update(metadataChunkType);
                    metadataCrc.update(metadataBytes);
                    // getValue returns an unsigned 32-bit value in a long; the int cast keeps its
                    // low 32 bits, so 0xFFFFFFFF becomes -1 with the same four bytes.
                    ByteCodec.writeInt((int) metadataCrc.getValue(), intBuffer, 0);
                    output.write(intBuffer);

                    // page data (Gzipped)
                    CRC32 crc = new CRC32();
                    // The chunk length written is the compressed size, not pageData.length.
                    byte[] gzip = GzipUtil.compress(pageData, 0, pageData.length);
                    ByteCodec.writeInt(gzip.length, intBuffer, 0);
                    output.write(intBuffer);
                    output.write(pageDataChunkType);
                    // The type is fed to crc before the data passes through crcWrapper, in the
                    // same order as the metadata CRC above.
                    crc.update(pageDataChunkType);
                    OutputStream crcWrapper = new CrcOutputStream(output, crc);
                    crcWrapper.write(gzip);
                    ByteCodec.writeInt((int) crc.getValue(), intBuffer, 0);
                    output.write(intBuffer);

                    // copy over any resources and remaining iend
                    reader.copyRemaining();
                    break;
                }

                if (!reader.advanceChunk()) {
                    throw new RuntimeException("Could not find PNG_End_chunk to append page data");
                }
            }
        }

        finally {
            input.close();
            if (output != null) {
                output.close();
            }
        }
    }



    public static boolean expandPageResources(
                            InputStream input, File folder, String fileNameBase)
                                                                  throws Exception {
        byte[] buffer = new byte[16];
        // With no output, unrecognised chunks are skipped rather than copied, and the data-reading
        // calls are allowed.
        ChunkReader reader = new ChunkReader(input, null);
        boolean result = false;

        while (!reader.isIend()) {

            if (reader.isPage()) {
                // uncompressed
                File resultFile = FileNames.metaFile(folder, fileNameBase);
                OutputStream resultStream = new BufferedOutputStream(
                        new FileOutputStream(resultFile), 8192);
                try {
                    // copyChunkData throws IOException for an empty page chunk.
                    reader.copyChunkData(resultStream);
                } finally {
                    resultStream.close();
                }
            }

            else if (reader.isPageData()) {
                // compressed
                File resultFile = FileNames.metaFile(folder, fileNameBase);
                OutputStream resultStream = new BufferedOutputStream(
                        new FileOutputStream(resultFile), 8192);
                try {
                    // The whole compressed chunk is read into memory before it is decompressed
                    // into the file.
                    GzipUtil.decompressBytes(reader.readChunkData(), resultStream, null);
                } finally {
                    resultStream.close();
                }
            }

            else if (reader.isResource()) {
                // The first 16 bytes hold the UUID, high half then low half; copyChunkData then
                // gets only the remaining bytes, so a resource chunk with no bytes beyond the id
                // throws IOException.
                reader.readChunkPortion(buffer, 16);
                long msb = ByteCodec.readLong(buffer, 0);
                long lsb = ByteCodec.readLong(buffer, 8);
                UUID resourceId = new UUID(msb, lsb);
                TagLogger.verbose("============= expandPageResource(): RESOURCE UUID=" + resourceId.toString());
                File resultFile = FileNames.resourceFile(folder, fileNameBase, resourceId.toString());
                OutputStream resultStream = new BufferedOutputStream(
                        new FileOutputStream(resultFile), 8192);
                try {
                    reader.copyChunkData(resultStream);
                } finally {
                    resultStream.close();
                }
                // resources alone do not count as expanded page data
                continue;
            }

            else {
                reader.advanceChunk();
                continue;
            }

            // Reached only after a page or page-data chunk, so result tells whether a metaFile was
            // written.
            result = true;
        }

        // Closed only on a normal return; if an exception escapes, closing input is left to the
        // caller.
        input.close();
        return result;
    }



    public static JSONObject readMetadata(InputStream input)
                                    throws IOException, JSONException {
        // Returns null for a null stream or when the scan reaches IEND without finding a metadata
        // chunk.
        byte[] data = readChunk(input, metadataChunkType);

        if (data == null) {
            return null;
        }

        String s = new String(data, "UTF-8");
        return new JSONObject(s);
    }


    private static byte[] readChunk(InputStream input, byte[] type)
                                               throws IOException {
        if (input == null) {
            return null;
        }

        // exactAcceptable is false, so reaching IEND yields null instead of a reader.
        ChunkReader reader = ChunkReader.open(input, null, type, false);

        if (reader == null) {
            return null;
        }

        // The reader leaves input at the chunk's data, so the bytes are read straight from input;
        // the CRC stays unread and input is not closed.
        byte[] data = readData(input, reader.chunkLength);

        if (data.length != reader.chunkLength) {
            throw new IOException ("file is corrupted - chunk data  could not be read");
        }

        return data;
    }


    // reads up to length bytes, growing the result only as data arrives
    private static byte[] readData(InputStream input, int length) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] block = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int count = StreamUtil.readFully(input, block, 0, Math.min(remaining, block.length));
            // A count of 0 or less means the stream ended, so the result comes back shorter than
            // length and the caller reports corruption; e.g. a declared 20000 with 12000 left
            // returns 12000 bytes.
            if (count <= 0) {
                break;
            }
            data.write(block, 0, count);
            remaining -= count;
        }
        return data.toByteArray();
    }

}
