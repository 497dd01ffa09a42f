package app.bitmapcache;

import java.nio.ByteBuffer;

/**
 * Receives a cache entry's bytes in place: the mapped buffer, the entry's offset in it and its
 * length. A miss is reported as (null, 0, 0).
 */
public interface FrameConsumer {
    void consumeBuffer(ByteBuffer buffer, int offset, int length);
}
