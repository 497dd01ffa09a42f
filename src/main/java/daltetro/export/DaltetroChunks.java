/*
 * Writes and reads Daltetro chunks. The meta and resource chunks use the PNG chunk layout: a
 * big-endian 4-byte length, a 4-byte type, the data, and a CRC32 over type and data. The exporters
 * emit chunks through copyWithCrc, writeIntAt and writeFully. The sources match the type constants
 * and pull the data back out with copyExact.
 */
package daltetro.export;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.zip.CRC32;

import bitmaputil.StreamUtils;

public class DaltetroChunks {
    public static final byte[] META_CHUNK_TYPE = toUtf8Bytes("skMf");
    public static final byte[] RESOURCE_CHUNK_TYPE = toUtf8Bytes("skRf");
    public static final byte[] END_CHUNK_TYPE = toUtf8Bytes("IEND");
    public static final byte[] FOOTER_MARKER = toUtf8Bytes("daltetro");

    /**
     * One CRC32 instance per thread, reused across calls.
     */
    public static final ThreadLocal<CRC32> CRC_HOLDER = new ThreadLocal<CRC32>() {
        @Override
        protected CRC32 initialValue() {
            return new CRC32();
        }
    };

    public static byte[] uuidPayload(File resourceFile, UUID uuid) throws IOException {
        if (resourceFile.length() < 16) {
            return null;
        }
        // The 16-byte payload is the UUID's high long, then its low long, both big-endian, which
        // the sources read back with two readLong calls.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(16);
        final DataOutputStream dos = new DataOutputStream(bos);
        dos.writeLong(uuid.getMostSignificantBits());
        dos.writeLong(uuid.getLeastSignificantBits());
        return bos.toByteArray();
    }

    public static CRC32 getCrc() {
        return CRC_HOLDER.get();
    }

    /**
     * Decodes a big-endian int: the bytes 00 00 01 02 give 258, and writeIntAt is its inverse.
     */
    public static int readIntAt(final byte[] bytes, final int offset) {
        return ((bytes[offset + 0] & 0xFF) << 24)
             | ((bytes[offset + 1] & 0xFF) << 16)
             | ((bytes[offset + 2] & 0xFF) << 8)
             |  (bytes[offset + 3] & 0xFF);
    }

    public static void writeIntAt(final int value, final byte[] buf, final int offset) {
        buf[offset + 0] = (byte)((value >> 24) & 0xFF);
        buf[offset + 1] = (byte)((value >> 16) & 0xFF);
        buf[offset + 2] = (byte)((value >> 8) & 0xFF);
        buf[offset + 3] = (byte)(value & 0xFF);
    }

    /** Copies bytes from source to destination until bytesToCopy was read,
     *  or the source stream ends. If the requested amount of bytes cannot be read, an IOException
     *  will be thrown.
     */
    public static void copyExact(
        final InputStream source, final OutputStream destination, int bytesToCopy,
        final byte[] buffer) throws IOException {

        while (bytesToCopy > 0) {
            final int bytesRequested = Math.min(buffer.length, bytesToCopy);

            // When readFully reports failure, the loop stops early, and the leftover count then
            // raises the exception below instead of ending with a silent partial copy.
            if (!StreamUtils.readFully(source, buffer, 0, bytesRequested)) break;

            if (bytesRequested > 0) {
                destination.write(buffer, 0, bytesRequested);
                bytesToCopy -= bytesRequested;
            }
        }

        if (bytesToCopy > 0) {
            throw new IOException("File is corrupted - could not read all the requested data from the file");
        }
    }
    public static int copyWithCrc(
        final InputStream source, final OutputStream dest, int toRead,
        final byte[] additionalData, final byte[] chunkType,
        final byte[] buffer) throws IOException {

        final CRC32 crc32 = getCrc();
        crc32.reset();

        // The checksum covers the chunk type, then additionalData, then the copied bytes. For a
        // resource chunk it therefore spans the type, the UUID and the file content, in that
        // order.
        if (chunkType != null) crc32.update(chunkType, 0, chunkType.length);
        if (additionalData != null) crc32.update(additionalData, 0, additionalData.length);

        while (toRead > 0) {
            final int requested = Math.min(buffer.length, toRead);

            if (!StreamUtils.readFully(source, buffer, 0, requested)) break;

            if (requested > 0) {
                dest.write(buffer, 0, requested);
                crc32.update(buffer, 0, requested);

                toRead -= requested;
            }
        }

        if (toRead > 0) {
            throw new IOException("File is corrupted - could not read all the requested data from the file");
        }

        // The unsigned 32-bit CRC value is narrowed to int, and writeIntAt then stores its low
        // four bytes unchanged.
        return (int)crc32.getValue();
    }

    public static void writeFully(final OutputStream dest, final byte[] data) throws IOException {
        dest.write(data, 0, data.length);
    }

    public static byte[] toUtf8Bytes(final String str) {
        // Every Java platform must support UTF-8, so the null return is not expected in practice.
        try {
            return str.getBytes("UTF-8");
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
