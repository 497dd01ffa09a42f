/*
 * Builds a pages file by copying a source file verbatim and then appending a metadata record, one
 * record per resource file and a closing record. Each record is a 4-byte length and a 4-byte tag
 * followed by its body, with no CRC. The closing record stores the running byte total.
 */
package app.pagefile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;

import app.graphics.ByteCodec;
import app.graphics.StreamUtil;

public class PageFileWriter {

    public static final byte[] pageStartTag = ByteCodec.toBytes("peNp");
    public static final byte[] resourceTag = ByteCodec.toBytes("peNr");
    public static final byte[] endTag = ByteCodec.toBytes("ENXT");



    /**
     * Write a pages file from the source file, the metadata bytes and the resource files.
     */
    public static void writePagesFile(
                    File sourceFolder, File sourceFile, byte[] metadata,
                    Map<UUID, File> resources, File result)
                                                throws Exception {

        byte[] buffer = new byte[4096];
        FileInputStream input = new FileInputStream(sourceFile);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(result);
            // total tracks the bytes written so far. If each tag is four bytes it ends equal to
            // the output length: a 1000-byte source, 50 bytes of metadata and one 200-byte
            // resource give 1000 + 58 + 224 + 10 = 1292.
            int total = (int) sourceFile.length();  // start with base source file length

            // base png
            StreamUtil.copy(input, output, -1, buffer);
            // Closed here because input is reassigned for each resource; the finally block closes
            // whichever stream input last held.
            input.close();

            // metadata
            int metadataLength = metadata.length;
            ByteCodec.writeInt(metadataLength, buffer, 0);
            output.write(buffer, 0, 4);
            output.write(pageStartTag);

            // no crc written
            output.write(metadata);
            total += 8 + metadataLength;

            for (UUID resourceId : resources.keySet()) {
                File file = resources.get(resourceId);
                input = new FileInputStream(file);
                // The stored length covers the 16-byte UUID plus the file content, but not the
                // 8-byte length-and-tag header that is added to total below.
                int length = 16 + (int) file.length();
                ByteCodec.writeInt(length, buffer, 0);
                output.write(buffer, 0, 4);
                output.write(resourceTag);
                ByteCodec.writeLong(resourceId.getMostSignificantBits(), buffer, 0);
                ByteCodec.writeLong(resourceId.getLeastSignificantBits(), buffer, 8);
                output.write(buffer, 0, 16);
                StreamUtil.copy(input, output, -1, buffer);

                // no crc written
                total += length + 8;
                input.close();
            }

            // the end record counts its own length field and two zero bytes
            total += 10;
            ByteCodec.writeInt(total, buffer, 0);
            buffer[4] = 0;
            buffer[5] = 0;
            output.write(buffer, 0, 6);
            output.write(endTag);

            output.close();
        } finally {
            input.close();
            if (output != null) {
                output.close();
            }
        }
    }
}
