package channel;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Reads the distribution channel written into the installed package: a JSON entry with the key
 * "channel", stored under id 0x71777777 in the APK signing block (between the entries and the
 * central directory). The value is read once and kept.
 */
public final class ChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;

    private static boolean sRead;
    private static String sChannel;

    private ChannelReader() {
    }

    /**
     * The channel of the installed package, or defaultChannel if it has none.
     */
    public static String getChannel(Context context, String defaultChannel) {
        String channel = readChannel(context, defaultChannel);
        return channel != null ? channel : defaultChannel;
    }

    public static synchronized String readChannel(Context context, String defaultChannel) {
        if (!sRead) {
            sChannel = readFromApk(context.getApplicationInfo().sourceDir);
            sRead = true;
        }
        return sChannel != null ? sChannel : defaultChannel;
    }

    private static String readFromApk(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apkPath, "r")) {
            FileChannel fileChannel = file.getChannel();
            long size = fileChannel.size();
            if (size < EOCD_MIN_SIZE) {
                return null;
            }
            // The end of central directory record ends the file, followed by a comment of up to
            // 0xffff bytes.
            long eocdOffset = -1;
            ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            for (int commentLength = 0; commentLength <= 0xffff && size - EOCD_MIN_SIZE - commentLength >= 0; commentLength++) {
                long offset = size - EOCD_MIN_SIZE - commentLength;
                buffer.clear();
                fileChannel.read(buffer, offset);
                if (buffer.getInt(0) == EOCD_SIGNATURE) {
                    eocdOffset = offset;
                    break;
                }
            }
            if (eocdOffset < 0) {
                return null;
            }
            buffer.clear();
            fileChannel.read(buffer, eocdOffset + 16);
            long centralDirOffset = buffer.getInt(0) & 0xffffffffL;

            // Footer of the signing block: size (8 bytes) and the 16-byte magic.
            ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
            fileChannel.read(footer, centralDirOffset - 24);
            if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
                return null;
            }
            long blockSize = footer.getLong(0);
            long blockStart = centralDirOffset - blockSize - 8;
            if (blockStart < 0 || blockSize > Integer.MAX_VALUE) {
                return null;
            }
            ByteBuffer block = ByteBuffer.allocate((int) (blockSize - 24)).order(ByteOrder.LITTLE_ENDIAN);
            fileChannel.read(block, blockStart + 8);
            block.flip();
            // Entries: length (8 bytes), id (4 bytes), value (length - 4 bytes).
            while (block.remaining() >= 12) {
                long length = block.getLong();
                int id = block.getInt();
                int valueLength = (int) (length - 4);
                if (valueLength < 0 || valueLength > block.remaining()) {
                    return null;
                }
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[valueLength];
                    block.get(value);
                    return new JSONObject(new String(value, "UTF-8")).optString("channel", null);
                }
                block.position(block.position() + valueLength);
            }
        } catch (IOException | org.json.JSONException e) {
            return null;
        }
        return null;
    }
}
