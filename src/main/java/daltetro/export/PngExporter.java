package daltetro.export;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.evernote.skitchkit.models.DaltetroDomDocument;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import bitmaputil.StreamUtils;
import logging2.TagLogger;

/**
 * Recompresses the bitmap to a temporary PNG, then copies it chunk by chunk, inserting the Daltetro
 * chunks right before IEND.
 */
public class PngExporter extends BaseExporter {
    /**
     * finished is cleared at the start of each export, so an instance runs the chunk copy loop on
     * every export.
     */
    boolean finished = false;
    byte[] buffer = new byte[4096];
    byte[] lengthBytes = new byte[4];
    byte[] typeBytes = new byte[4];
    byte[] signatureBytes = new byte[8];

    private void writePng(final Bitmap bitmap, final File file) throws IOException {
        final FileOutputStream fos = new FileOutputStream(file);
        // PNG is lossless, so the quality value is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
    }

    @SuppressLint("LongLogTag")
    @Override
    public boolean export(
            final File metaDirectory,
            final DaltetroDomDocument document,
            final Bitmap bitmap,
            final OutputStream stream) throws IOException {

        if (bitmap == null) return false;

        final String sTempFileName = UUID.randomUUID().toString();
        final File tempFile = new File(metaDirectory, sTempFileName);

        writePng(bitmap, tempFile);

        final FileInputStream bitmapStream = new FileInputStream(tempFile);
        try {

        // will copy the default header
        DaltetroChunks.copyExact(bitmapStream, stream, 8, signatureBytes);

        // copying bitmap data until the end chunk
        finished = false;
        while (!finished) {
            // read chunk length
            if(!StreamUtils.readFully(bitmapStream, lengthBytes, 0, 4)){
                throw new IOException("file is corrupted - Length of a chunk could not be read");
            }
            // The length counts the chunk data only, not the type or the CRC.
            final int chunkLength = DaltetroChunks.readIntAt(lengthBytes, 0);

            // read chunk id
            if(!StreamUtils.readFully(bitmapStream, typeBytes, 0, 4)){
                throw new IOException("file is corrupted - ID of a chunk could not be read");
            }

            //check if the end chunk is met - this is an indication to add all the extra data
            if(Arrays.equals(typeBytes, DaltetroChunks.END_CHUNK_TYPE)){
                // The Daltetro chunks are written before IEND so that IEND stays the last chunk. The
                // IEND header already read is written after them, below.
                final byte[] metaData = this.serializeDocument(document);

                // doc
                int docDataLength = metaData.length;
                DaltetroChunks.writeIntAt(docDataLength, lengthBytes, 0);

                DaltetroChunks.writeFully(stream, lengthBytes);
                DaltetroChunks.writeFully(stream, DaltetroChunks.META_CHUNK_TYPE);

                ByteArrayInputStream is = new ByteArrayInputStream(metaData);

                final int metaDocCrc = DaltetroChunks.copyWithCrc(is, stream, metaData.length, null, DaltetroChunks.META_CHUNK_TYPE, buffer);
                is.close();

                DaltetroChunks.writeIntAt(metaDocCrc, lengthBytes, 0);
                DaltetroChunks.writeFully(stream, lengthBytes);

                // res
                for (final String bitmapFileName: this.getBitmapFileNames(document)) {
                    final UUID resUuid;
                    try {
                        resUuid = UUID.fromString(bitmapFileName);
                    } catch (final IllegalArgumentException e) {
                        TagLogger.verbose(e.toString(), e);
                        continue;
                    }
                    final File resourceFile = new File(metaDirectory, bitmapFileName);

                    int resourceDataLength = 16 + (int)resourceFile.length(); // 16 is for the UUID length
                    DaltetroChunks.writeIntAt(resourceDataLength, lengthBytes, 0);

                    DaltetroChunks.writeFully(stream, lengthBytes);
                    DaltetroChunks.writeFully(stream, DaltetroChunks.RESOURCE_CHUNK_TYPE);

                    final byte[] resourceUuid = DaltetroChunks.uuidPayload(resourceFile, resUuid);
                    DaltetroChunks.writeFully(stream, resourceUuid);

                    final FileInputStream resourceFis = new FileInputStream(resourceFile);

                    // The CRC covers the type, the UUID bytes and the file bytes, matching the
                    // order written.
                    final int crc;
                    try {
                        crc = DaltetroChunks.copyWithCrc(resourceFis, stream, resourceDataLength - 16 /* for the UUID*/, resourceUuid, DaltetroChunks.RESOURCE_CHUNK_TYPE, buffer);
                    } finally {
                        resourceFis.close();
                    }

                    DaltetroChunks.writeIntAt(crc, lengthBytes, 0);
                    DaltetroChunks.writeFully(stream, lengthBytes);
                }

                // The loop still finishes copying the current IEND chunk before it stops.
                finished = true;
            }

            // write length
            DaltetroChunks.writeIntAt(chunkLength, lengthBytes, 0);
            // lengthBytes is reused here for the original length, and then as the 4-byte buffer
            // for copying the CRC.
            DaltetroChunks.writeFully(stream, lengthBytes);

            // write chunk type
            DaltetroChunks.writeFully(stream, typeBytes);

            // write chunk data
            DaltetroChunks.copyExact(bitmapStream, stream, chunkLength, buffer);

            // copy crc
            DaltetroChunks.copyExact(bitmapStream, stream, 4, lengthBytes);
        }
        } catch (final IOException e) {
            try {
                bitmapStream.close();
            } catch (final IOException ignored) {
            }
            tempFile.delete();
            throw e;
        }

        bitmapStream.close();
        stream.close();

        // Returns false if the temp file cannot be deleted, even though the stream has already
        // been fully written and closed.
        if (tempFile.delete() == false) {
            return false;
        }

        return true;
    }
}
