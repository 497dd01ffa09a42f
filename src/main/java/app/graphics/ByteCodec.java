package app.graphics;

import java.nio.charset.StandardCharsets;

/**
 * Big-endian (most significant byte first) integers in byte arrays, as PNG chunks and binary
 * plists store them, and ASCII tags.
 */
public class ByteCodec {

    /**
     * The ASCII bytes of a tag or magic string, one byte per char.
     */
    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * True when length bytes of a from aOffset equal those of b from bOffset. A range that runs
     * past either array does not match.
     */
    public static boolean regionEquals(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        if (aOffset < 0 || bOffset < 0 || aOffset + length > a.length || bOffset + length > b.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (a[aOffset + i] != b[bOffset + i]) {
                return false;
            }
        }
        return true;
    }

    public static int readInt(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xff) << 24)
                | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8)
                | (buffer[offset + 3] & 0xff);
    }

    public static long readLong(byte[] buffer, int offset) {
        return ((long) readInt(buffer, offset) << 32) | (readInt(buffer, offset + 4) & 0xffffffffL);
    }

    public static void writeInt(int value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    public static void writeLong(long value, byte[] buffer, int offset) {
        writeInt((int) (value >>> 32), buffer, offset);
        writeInt((int) value, buffer, offset + 4);
    }
}
