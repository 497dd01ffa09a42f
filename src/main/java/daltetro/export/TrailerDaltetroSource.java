package daltetro.export;

import android.content.Context;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Reads Daltetro chunks appended after the image data. They are found through a footer made of a
 * 4-byte total length followed by the 6-byte "daltetro" marker, as JpegExporter writes it.
 */
public class TrailerDaltetroSource implements DaltetroSource {

    private final Context context;
    private final Uri uri;

    public TrailerDaltetroSource(final Context context, final Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * Returns the offset of the first Daltetro chunk. Example: a 10,000-byte stream with a footer
     * length of 500 gives 10000 - 500 - 10 = 9490. This requires available() to report the full
     * size of the stream.
     */
    private int findChunkStart() throws IOException, InvalidTrailerException {
        final InputStream istream =
                context.getContentResolver().openInputStream(this.uri);
        if (istream == null) {
            throw new IOException("input stream is null");
        }

        final byte[] chunkType = new byte[6]; // daltetro
        final int length = istream.available();
        final DataInputStream dis = new DataInputStream(istream);
        dis.skipBytes(istream.available() - 10); // 4-byte length field + 6-byte marker at the end
        final int chunkLength = dis.readInt();
        dis.read(chunkType, 0, 6);
        dis.close();

        // A missing marker throws InvalidTrailerException, which the callers treat as "no Daltetro
        // data".
        if (!Arrays.equals(chunkType, DaltetroChunks.FOOTER_MARKER)) {
            throw new InvalidTrailerException();
        }

        return length - chunkLength - 10;
    }

    @Override
    public boolean hasDaltetroData() throws IOException {
        final byte[] chunkType = new byte[4];
        try {
            int offset = findChunkStart();

            final InputStream is = context.getContentResolver().openInputStream(this.uri);
            final DataInputStream dis = new DataInputStream(is);
            try {
                dis.skipBytes(offset);
                // The loop ends only by returning true or by an exception. Reaching the end
                // without a match surfaces as an EOFException from readInt, not as false.
                while (true) {
                    final int chunkLength = dis.readInt();

                    dis.read(chunkType);
                    if (Arrays.equals(chunkType, DaltetroChunks.META_CHUNK_TYPE)
                        || Arrays.equals(chunkType, DaltetroChunks.RESOURCE_CHUNK_TYPE)){
                        return true;
                    }

                    // The length field counts the data only, so the data and the 4-byte CRC are
                    // skipped separately.
                    dis.skipBytes(chunkLength); // skip data
                    dis.skipBytes(4); // skip CRC
                }

            } finally {
                dis.close();
            }

        } catch (InvalidTrailerException e) {
            return false;
        }
    }

    @Override
    public void extractTo(final StorageLocations storage) throws IOException {
        final byte[] chunkType = new byte[4];
        final byte[] buffer = new byte[4096];
        boolean done = false;

        try {
            int offset = findChunkStart();
            InputStream is = context.getContentResolver().openInputStream(this.uri);
            DataInputStream dis = new DataInputStream(is);
            try {
                dis.skipBytes(offset);
                // After the last chunk, the footer's length field and the first four marker bytes
                // are read as a chunk header. They match neither type, and that ends the loop.
                while (!done) {
                    final int length = dis.readInt();

                    dis.read(chunkType);
                    if (Arrays.equals(chunkType, DaltetroChunks.META_CHUNK_TYPE)) {
                        final OutputStream metaFos = new FileOutputStream(storage.getMetadataFile());
                        try {
                            DaltetroChunks.copyExact(dis, metaFos, length, buffer);
                        } finally {
                            metaFos.close();
                        }
                        // The CRC is read only to advance past it; it is not checked.
                        dis.readInt(); // skip CRC

                    } else if (Arrays.equals(chunkType, DaltetroChunks.RESOURCE_CHUNK_TYPE)) {
                        // The resource UUID is used as the file name
                        long uuid_high = dis.readLong();
                        long uuid_low = dis.readLong();
                        final String name = new UUID(uuid_high, uuid_low).toString();

                        final OutputStream resFos = new FileOutputStream(new File(storage.getExternalStorageDirectory(), name));
                        // The chunk length includes the 16 UUID bytes already read. For example, a
                        // length of 1,016 leaves 1,000 data bytes.
                        try {
                            DaltetroChunks.copyExact(dis, resFos, length - 16, buffer); // 16 bytes for UUID
                        } finally {
                            resFos.close();
                        }
                        dis.readInt(); // skip CRC

                    } else {
                        done = true; // the end of the metadata / resource region has been reached
                    }
                }
            } finally {
                dis.close();
            }

        } catch (InvalidTrailerException e) {
            // nothing to do here
        }
    }

    @Override
    public Uri getUri() {
        return this.uri;
    }
}
