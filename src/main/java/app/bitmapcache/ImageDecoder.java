package app.bitmapcache;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * A store of bitmaps kept under byte keys (the thumbnail store of an account).
 */
public interface ImageDecoder {

    /**
     * Returns the counts of the store: memory maps, data files, deleted and live keys, and size.
     */
    Dimensions getInfo();

    /**
     * Stores the bitmap's pixels under the key.
     */
    void decodeInto(byte[] key, Bitmap bmp) throws Exception;

    /**
     * Stores compressed image bytes under the key.
     */
    void decodeBytes(byte[] key, byte[] bmp) throws Exception;

    void close() throws IOException;

    /**
     * Compacts the store; policy 1 drops the least recently used entries, policy 2 drops the
     * deleted ones. Returns true when the store was compacted.
     */
    boolean applyScale(int policy, float param) throws Exception;

    /**
     * Returns the bytes stored under the key, or null.
     */
    byte[] transformBytes(byte[] key) throws Exception;

    /**
     * Deletes the entry of the key; returns false when there was none.
     */
    boolean validateBytes(byte[] key) throws Exception;

    /**
     * Returns the bitmap stored under the key, or null.
     */
    Bitmap decodeBitmap(byte[] key) throws Exception;
}
