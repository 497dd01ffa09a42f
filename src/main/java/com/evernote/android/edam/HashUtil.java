package com.evernote.android.edam;

import android.text.TextUtils;
import android.util.Base64;

import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import app.notestore.NoteStoreClient;
import msg.rpc.RenameThreadClient;

/**
 * Service clients over HTTP (EdamHttpTransport with the binary protocol), and the MD5 hashes and
 * hex text of note contents and resources.
 */
public final class HashUtil {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private HashUtil() {
    }

    // Service clients

    private static TProtocol createProtocol(String url, String userAgent, Map<String, String> headers,
                                            File tempDir) throws TTransportException {
        EdamHttpTransport transport = new EdamHttpTransport(url, tempDir);
        if (userAgent != null) {
            transport.addHeader("User-Agent", userAgent);
        }
        if (headers != null) {
            transport.addHeaders(headers);
        }
        return new TBinaryProtocol(transport);
    }

    /**
     * The user store at the given URL; large requests are buffered in tempDir.
     */
    public static api.auth.UserStoreClient createUserStoreClient(String url, File tempDir)
            throws TTransportException {
        TProtocol protocol = createProtocol(url, null, null, tempDir);
        return new api.auth.UserStoreClient(protocol, protocol);
    }

    /**
     * The user store at the given URL, with the URL's path made to end in the given EDAM protocol
     * version (".../user" becomes ".../user/&lt;version&gt;").
     */
    public static api.auth.UserStoreClient createUserStoreClientForVersion(String url, int edamVersion,
                                                                           File tempDir)
            throws TTransportException {
        String versionedUrl = url.endsWith("/") ? url + edamVersion : url + "/" + edamVersion;
        return createUserStoreClient(versionedUrl, tempDir);
    }

    /**
     * The utility service at the given URL, sending the given user agent.
     */
    public static api.rpc.UserStoreClient createUserStoreClient(String url, String userAgent)
            throws TTransportException {
        return createUtilityClient(url, userAgent);
    }

    /**
     * The utility service at the given URL, sending the given user agent.
     */
    public static api.rpc.UserStoreClient createUtilityClient(String url, String userAgent)
            throws TTransportException {
        TProtocol protocol = createProtocol(url, userAgent, null, null);
        return new api.rpc.UserStoreClient(protocol, protocol);
    }

    /**
     * The note store at the given URL; large requests (resources) are buffered in tempDir.
     */
    public static NoteStoreClient createNoteStoreClient(String url, File tempDir) throws TTransportException {
        TProtocol protocol = createProtocol(url, null, null, tempDir);
        return new NoteStoreClient(protocol, protocol);
    }

    /**
     * The note store of the given shard of the service.
     */
    public static NoteStoreClient createNoteStoreClient(String serviceUrl, String shardId, String userAgent,
                                                        Map<String, String> headers, File tempDir)
            throws TTransportException {
        TProtocol protocol = createProtocol(serviceUrl + "/shard/" + shardId + "/notestore", userAgent, headers,
                tempDir);
        return new NoteStoreClient(protocol, protocol);
    }

    /**
     * The message sync service at the given URL, as the comm engine asks it for new messages.
     */
    public static sync2.SyncClient forUrl(String url) throws TTransportException {
        TProtocol protocol = createProtocol(url, null, null, null);
        return new sync2.SyncClient(protocol, protocol);
    }

    /**
     * The message store at the given URL.
     */
    public static RenameThreadClient createMessageStoreClient(String url, String userAgent,
                                                              Map<String, String> headers, File tempDir)
            throws TTransportException {
        TProtocol protocol = createProtocol(url, userAgent, headers, tempDir);
        return new RenameThreadClient(protocol, protocol);
    }

    /**
     * Closes the connection of the client; null is ignored.
     */
    public static void closeClient(TServiceClient client) {
        if (client == null) {
            return;
        }
        TProtocol protocol = client.getOutputProtocol();
        if (protocol != null) {
            TTransport transport = protocol.getTransport();
            if (transport != null) {
                transport.close();
            }
        }
    }

    public static void closeNoteStoreClient(NoteStoreClient client) {
        closeClient(client);
    }

    /**
     * Closes the connection of the client; failures are ignored.
     */
    public static void closeQuietly(TServiceClient client) {
        try {
            closeClient(client);
        } catch (Exception e) {
            // ignored
        }
    }

    // Hashes

    private static MessageDigest md5Instance() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    /**
     * The MD5 hash of the bytes.
     */
    public static byte[] hashBytes(byte[] bytes) {
        return md5Instance().digest(bytes);
    }

    public static byte[] digest(byte[] bytes) {
        return hashBytes(bytes);
    }

    /**
     * The MD5 hash of the UTF-8 bytes of the text.
     */
    public static byte[] hash(String text) {
        return hashBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] hashString(String text) {
        return hash(text);
    }

    public static byte[] md5(String text) {
        return hash(text);
    }

    /**
     * The MD5 hash of what the stream holds; the stream is read to its end, not closed.
     */
    public static byte[] md5Digest(InputStream in) throws IOException {
        MessageDigest digest = md5Instance();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        return digest.digest();
    }

    // Hex and text forms

    /**
     * Two lower-case hex digits per byte; null gives null.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0xf];
            chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    public static String toHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /**
     * The hex text of a resource or content hash.
     */
    public static String encodeHash(byte[] hash) {
        return bytesToHex(hash);
    }

    /**
     * The bytes of hex text; null gives null.
     */
    public static byte[] hexToBytes(String hex) {
        return HexCodec.fromHex(hex);
    }

    public static byte[] decodeHex(String hex) {
        return HexCodec.fromHex(hex);
    }

    /**
     * The bytes of a hash stored as hex text; null or empty text gives null.
     */
    public static byte[] decodeHash(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return null;
        }
        return HexCodec.fromHex(hex);
    }

    /**
     * Base64 text of the bytes, on one line.
     */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Everything the stream holds; the stream is closed.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // Links

    /**
     * The link target without the surrounding white space; null gives null.
     */
    public static String normalizeHref(String href) {
        return href == null ? null : href.trim();
    }

    /**
     * The URL without white space and control characters, which browsers skip (so " data:\ttext"
     * checks as "data:text"); null gives null.
     */
    public static String sanitize(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > ' ' && c != 0x7f) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
