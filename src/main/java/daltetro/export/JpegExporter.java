/*
 * The bitmap is compressed at quality 85 into a temporary file in metaDirectory and copied to the
 * stream. A meta chunk follows, then one resource chunk per UUID-named background bitmap, then a
 * footer holding the chunks' total byte count and FOOTER_MARKER. The stream is closed at the end,
 * and the result is false when the temporary file cannot be deleted.
 */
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
import java.util.UUID;

import logging2.TagLogger;

/**
 * Writes the JPEG bytes unchanged, then appends the Daltetro chunks and a footer.
 * TrailerDaltetroSource uses the footer to find the chunks.
 */
public class JpegExporter extends BaseExporter {

    @SuppressLint("LongLogTag")
    @Override
    public boolean export(
            final File metaDirectory,
            final DaltetroDomDocument document,
            final Bitmap bitmap,
            final OutputStream stream) throws IOException {

        if (bitmap == null) return false;

        // The compressed JPEG is written to a temporary file first and then copied to the stream.
        final String sTempFileName = UUID.randomUUID().toString();
        final File tempFile = new File(metaDirectory, sTempFileName);
        final FileOutputStream fos = new FileOutputStream(tempFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        fos.close();

        final byte[] metaData = this.serializeDocument(document);
        final FileInputStream bitmapStream = new FileInputStream(tempFile);

        final byte[] buffer = new byte[4096];
        final byte[] lengthBytes = new byte[4];
        int totalLength = 0;

        // The byte count comes from available() on the freshly written temp file, which must
        // report the file's whole size for the copy to be complete.
        DaltetroChunks.copyExact(bitmapStream, stream, bitmapStream.available(), buffer);
        bitmapStream.close();

        // doc
        int docDataLength = metaData.length;
        DaltetroChunks.writeIntAt(docDataLength, lengthBytes, 0);

        DaltetroChunks.writeFully(stream, lengthBytes);
        DaltetroChunks.writeFully(stream, DaltetroChunks.META_CHUNK_TYPE);

        ByteArrayInputStream is = new ByteArrayInputStream(metaData);

        // Each chunk adds 12 bytes of length, type and CRC to its data. For example, 100 bytes of
        // metadata and one 50-byte resource give 112 + 78 = 190, the value written in the footer.
        totalLength += 8/*skh len+typ*/ + 4/*crc32*/ + metaData.length;

        final int metaDocCrc =
            DaltetroChunks.copyWithCrc(is, stream, metaData.length, null, DaltetroChunks.META_CHUNK_TYPE, buffer);
        is.close();

        DaltetroChunks.writeIntAt(metaDocCrc, lengthBytes, 0);
        DaltetroChunks.writeFully(stream, lengthBytes);

        // res
        for (final String bitmapFileName: this.getBitmapFileNames(document)) {
            final UUID resUuid;
            try {
                // Names that are not UUIDs are logged and skipped, since a resource chunk stores
                // its name as a 16-byte UUID.
                resUuid = UUID.fromString(bitmapFileName);
            } catch (final IllegalArgumentException e) {
                TagLogger.verbose(e.toString(), e);
                continue;
            }
            final File resourceFile = new File(metaDirectory, bitmapFileName);

            // The length counts the UUID plus the file size, with the file size narrowed to int.
            int resourceDataLength = 16 + (int)resourceFile.length(); // 16 is for the UUID length
            DaltetroChunks.writeIntAt(resourceDataLength, lengthBytes, 0);

            DaltetroChunks.writeFully(stream, lengthBytes);
            DaltetroChunks.writeFully(stream, DaltetroChunks.RESOURCE_CHUNK_TYPE);

            final byte[] resourceUuid = DaltetroChunks.uuidPayload(resourceFile, resUuid);
            DaltetroChunks.writeFully(stream, resourceUuid);

            final FileInputStream resourceFis = new FileInputStream(resourceFile);

            totalLength += 8 + 4 + resourceDataLength;

            final int crc;
            try {
                // The CRC is seeded with the chunk type and the UUID bytes already written, so it
                // covers the whole chunk data.
                crc = DaltetroChunks.copyWithCrc(resourceFis, stream, resourceDataLength - 16 /* for the UUID*/, resourceUuid, DaltetroChunks.RESOURCE_CHUNK_TYPE, buffer);
            } catch (final IOException e) {
                // If a resource copy fails, the temporary JPEG is removed before the error
                // propagates.
                tempFile.delete();
                throw e;
            } finally {
                resourceFis.close();
            }

            DaltetroChunks.writeIntAt(crc, lengthBytes, 0);
            DaltetroChunks.writeFully(stream, lengthBytes);
        }

        // footer: total length of the Daltetro chunks followed by the marker
        DaltetroChunks.writeIntAt(totalLength, lengthBytes, 0);
        DaltetroChunks.writeFully(stream, lengthBytes);
        DaltetroChunks.writeFully(stream, DaltetroChunks.FOOTER_MARKER);

        // The stream is closed here even when the temp file deletion that follows fails.
        stream.close();

        if (tempFile.delete() == false) {
            return false;
        }

        return true;
    }
}
