package daltetro.export;

import android.content.Context;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Reads Daltetro chunks placed inside a PNG chunk stream, where PngExporter writes them just before
 * IEND.
 */
public class HeaderDaltetroSource implements DaltetroSource {

    private final Context context;
    private final Uri uri;

    public HeaderDaltetroSource(final Context context, final Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public boolean hasDaltetroData() throws IOException {
        final InputStream is = context.getContentResolver().openInputStream(this.uri);
        if (is == null) {
            return false;
        }

        final DataInputStream dis = new DataInputStream(is);
        final byte[] chunkType = new byte[4];
        // The 8-byte PNG signature comes before the first chunk.
        dis.skip(8); // skip the header

        boolean daltetroDataPresent = false;

        try {
            do {
                // Hitting the end of the stream while reading a chunk header throws EOFException,
                // which is reported as false.
                final int length = dis.readInt();
                dis.read(chunkType);

                if (Arrays.equals(chunkType, DaltetroChunks.META_CHUNK_TYPE)
                    || Arrays.equals(chunkType, DaltetroChunks.RESOURCE_CHUNK_TYPE)) {
                    daltetroDataPresent = true;
                    break;
                } else {
                    // It is not a daltetro-chunk, so skip data + 4 byte long CRC
                    dis.skipBytes(length);
                    dis.skipBytes(4);
                }
            } while (true);

        } catch (final EOFException e) {
            daltetroDataPresent = false;
        } finally {
            dis.close();
        }

        return daltetroDataPresent;
    }

    @Override
    public void extractTo(final StorageLocations storage) throws IOException {
        final InputStream is = context.getContentResolver().openInputStream(this.uri);
        if (is == null) {
            throw new IOException("input stream is null");
        }

        final DataInputStream dis = new DataInputStream(is);
        try {
            final byte[] chunkType = new byte[4];
            final byte[] buffer = new byte[4096];
            OutputStream fos = null;

            // skip the header
            dis.skipBytes(8);

            try {
                while (true) {
                    // The loop ends only through EOFException. IEND's empty data and its CRC are
                    // skipped, and the next readInt then reaches the end of the stream.
                    final int length = dis.readInt();
                    dis.read(chunkType);

                    // store Daltetro JSON metadata
                    if (Arrays.equals(chunkType, DaltetroChunks.META_CHUNK_TYPE)) {
                        fos = new FileOutputStream(storage.getMetadataFile());
                        try {
                            // The length counts only the metadata bytes. The CRC that follows is
                            // consumed after the branches.
                            DaltetroChunks.copyExact(dis, fos, length, buffer);
                        } finally {
                            fos.close();
                        }

                    } else if (Arrays.equals(chunkType, DaltetroChunks.RESOURCE_CHUNK_TYPE)) {
                        // The resource UUID is used as the file name
                        long uuid_high = dis.readLong();
                        long uuid_low = dis.readLong();
                        final String name = new UUID(uuid_high, uuid_low).toString();

                        fos = new FileOutputStream(new File(storage.getExternalStorageDirectory(), name));
                        try {
                            // Copying from is instead of dis continues at the same position, because
                            // DataInputStream keeps no buffer of its own.
                            DaltetroChunks.copyExact(is, fos, length - 16, buffer); // 16 bytes for UUID
                        } finally {
                            fos.close();
                        }

                    } else {
                        // Skip the data - not required by us (in order to extract daltetro metadata and resources)
                        dis.skipBytes(length);
                    }

                    // skip CRC field for current chunk
                    dis.readInt(); // skip the CRC checksum - not required by us (in order to extract daltetro metadata and resources)
                }

            } catch (final EOFException e) {
                // normal end of a valid PNG file
            }

        } finally {
            dis.close();
        }

    }

    @Override
    public Uri getUri() {
        return this.uri;
    }
}
