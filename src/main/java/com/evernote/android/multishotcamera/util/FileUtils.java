/*
 * Static helpers for whole-file byte I/O, recursive deletion and MD5 hashing. copy chains
 * readFile, which loads a file fully into a byte array, with writeFile, which creates missing
 * parent directories and the file and then overwrites it; both release their streams through
 * IoUtil.close. The hashing path runs getFileMD5 through hash, which reads in 4 KB blocks, and
 * bytesToHex turns the resulting digest, or any other bytes, into lowercase hex text.
 */
package com.evernote.android.multishotcamera.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;

import logging2.TagLogger;

public final class FileUtils {

    /**
     * Algorithm name passed to MessageDigest.getInstance by hash; the digest it produces is 16
     * bytes long.
     */
    private static final String EDAM_HASH_ALGORITHM = "MD5";

    private FileUtils() {
    }

    /**
     * Same as bytesToHex(bytes, false): hex digits with no separators, and an empty string for
     * null.
     */
    @NonNull
    public static String bytesToHex(@Nullable final byte[] bytes) {
        return bytesToHex(bytes, false);
    }

    /**
     * The whole source is held in memory between the read and the write, so peak memory grows with
     * the file size.
     */
    public static void copy(final File from, final File to) throws IOException {
        final byte[] fromFileBuffer = readFile(from);

        if (fromFileBuffer != null) {
            writeFile(to, fromFileBuffer);
        } else {
            throw new IOException("read buffer is null");
        }
    }

    /**
     * Parent directories are created first because createNewFile cannot create them. An existing
     * file is left untouched, not truncated.
     */
    public static void createFile(@NonNull final File file) throws IOException {
        File parentDirectory = file.getParentFile();
        if (!parentDirectory.exists()) {
            if (!parentDirectory.mkdirs()) {
                throw new IOException("Couldn't create parent directory " + file);
            }
        }
        if (!file.exists()) {
            if (!file.createNewFile()) {
                throw new IOException("Couldn't create file " + file);
            }
        }
    }

    /**
     * Deletes depth-first: children go before their directory because File.delete fails on a
     * non-empty directory. A missing path is a no-op, and the first failed deletion throws,
     * leaving the remaining entries in place.
     */
    public static void delete(final File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                delete(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("could not delete file " + file);
        }
    }

    /**
     * A missing path returns Maybe.empty() without attempting to hash.
     */
    public static Maybe<byte[]> getFileMD5(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return Maybe.empty();
        }
        return getFileMD5(file);
    }

    /**
     * Updates the digest with exactly the bytes each read returns, until end of stream. The stream
     * is not closed here; the caller owns it.
     */
    public static byte[] hash(final InputStream is) throws IOException {
        try {
            final MessageDigest digest = MessageDigest.getInstance(EDAM_HASH_ALGORITHM);
            final byte[] block = new byte[4096];
            int read = 0;
            while ((read = is.read(block)) != -1) {
                digest.update(block, 0, read);
            }
            return digest.digest();
        } catch (final NoSuchAlgorithmException nsa) {
            throw new RuntimeException("MD5 not supported", nsa);
        }
    }

    /**
     * The buffer size is taken from file.length() when the file is opened. The loop stops when it
     * is full or at end of stream, so a file that shrank comes back truncated and a file that grew
     * yields only its first length bytes.
     */
    public static byte[] readFile(final File file) throws IOException {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            final int length = (int) file.length();
            final byte[] bytes = new byte[length];
            int offset = 0;
            int read = 0;
            while ((offset < length) && ((read = stream.read(bytes, offset, length - offset)) >= 0)) {
                offset += read;
            }
            // Example: length 10 but end of stream after 6 bytes gives a 6-byte copy instead of an
            // array padded with zeros.
            if (offset != length) {
                return Arrays.copyOf(bytes, offset);
            }
            return bytes;
        } finally {
            IoUtil.close(stream);
        }
    }

    /**
     * Null arguments fail before anything touches the filesystem.
     */
    public static void writeFile(final File file, final byte[] buffer) throws IOException {
        if ((file == null) || (buffer == null)) {
            throw new IllegalArgumentException();
        }
        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                throw new IOException("Could not create parent directory for " + file.getAbsolutePath());
            }
        }
        if (!file.exists()) {
            if (!file.createNewFile()) {
                throw new IOException("Could not create file for " + file.getAbsolutePath());
            }
        }
        FileOutputStream stream = null;
        try {
            // Opening without append mode truncates the file, so any old content longer than the
            // buffer is discarded.
            stream = new FileOutputStream(file);
            stream.write(buffer);
        } finally {
            // IoUtil.close flushes and syncs the descriptor before closing, so the data is pushed
            // to storage before this method returns.
            IoUtil.close(stream);
        }
    }

    @NonNull
    public static String bytesToHex(@Nullable final byte[] bytes, boolean addSpace) {
        final StringBuilder hexString = new StringBuilder();
        if (bytes == null) {
            return hexString.toString();
        }
        for (final byte b : bytes) {
            // Masking maps the signed byte to 0–255, so -1 becomes 255, printed as "ff".
            final int val = b & 0xFF;
            // Pads single-digit values, so 0x0A prints as "0a" and every byte takes exactly two
            // characters.
            if (val < 0x10) {
                hexString.append('0');
            }
            hexString.append(Integer.toHexString(val));
            // The space follows every byte, including the last, so output with spaces ends in a
            // trailing space.
            if (addSpace) {
                hexString.append(' ');
            }
        }
        return hexString.toString();
    }

    /**
     * Lazy: the file is read only when the Maybe is subscribed. Any failure is logged and turned
     * into null, which Maybe.fromCallable signals as an empty completion rather than an error.
     */
    public static Maybe<byte[]> getFileMD5(final File f) {
        return Maybe.fromCallable(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(new FileInputStream(f));
                    return hash(bis);
                } catch (Exception e) {
                    TagLogger.error("getFileMD5()::error" + e.toString(), e);
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            TagLogger.error("bis.close()::error" + e.toString(), e);
                        }
                    }
                }
                return null;
            }
        });
    }
}
