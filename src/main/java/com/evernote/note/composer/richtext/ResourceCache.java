/*
 * Keeps a process-wide disk cache of strings keyed by URL, held in a single enum instance. Each
 * URL is lowercased and MD5-hashed into a hex key. Values are stored as UTF-16 bytes and decoded
 * the same way on read.
 */
package com.evernote.note.composer.richtext;

import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.diagnostics2.PrivacyLog;
import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import logging2.TagLogger;

public enum ResourceCache {
  INSTANCE;


  private final TagLogger LOGGER = TagLogger.forTag(ResourceCache.class.getSimpleName());

  private DiskLruCache lruCache;
  private MessageDigest digest;

  ResourceCache() {
    // The cache allows one value per entry and is capped at 4 * 1024 * 1024 = 4,194,304 bytes.
    lruCache = DiskLruCache.create(FileSystem.SYSTEM,
        new File(Evernote.getAppContext().getCacheDir().getAbsolutePath() + "/EditorResourceCache"), 1, 1, 4 * 1024 * 1024);
    try {
      // If MD5 is unavailable, digest stays null and set refuses to write.
      digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      LOGGER.error(e);
    }
  }

  public synchronized void clearAll() {
    try {
      lruCache.evictAll();
    } catch (Exception e) {
      // Eviction failures are shown to the user as a toast and are not rethrown.
      Toast.makeText(Evernote.getAppContext(), R.string.cache_folder_error, android.widget.Toast.LENGTH_LONG).show();
    }
  }

  public String get(String url) throws Exception {
    String ret = null;
    DiskLruCache.Snapshot lruSnapshot = lruCache.get(getKeyHash(url.toLowerCase()));
    try {
      // An empty entry counts as a miss, so null is returned.
      if (lruSnapshot != null && lruSnapshot.getLength(0) > 0) {
        Buffer buffer = new Buffer();
        Okio.buffer(lruSnapshot.getSource(0)).readAll(buffer);
        buffer.flush();
        buffer.close();
        PrivacyLog.logPrivate(LOGGER, "cache for url: " + url);

        ret = new String(buffer.readByteArray(), "UTF-16");
      }
    } finally {
      // The snapshot is closed in the finally block even when reading fails.
      if (lruSnapshot != null) {
        lruSnapshot.close();
      }
    }
    return ret;
  }

  /**
   * Synchronized because every caller shares one MessageDigest. digest() resets it, so each call
   * hashes only its own input.
   */
  public synchronized String getKeyHash(String url) {
    digest.update(url.getBytes());
    byte[] messageDigest = digest.digest();
    StringBuilder hexString = new StringBuilder(messageDigest.length);
    for (byte aMessageDigest : messageDigest) {
      String hex = Integer.toHexString(0xFF & aMessageDigest);
      final int length = hex.length();
      // Pads single-digit bytes, for example 0x0a gives "a", which becomes "0a", so every byte
      // adds two characters.
      if (length == 1) {
        hexString.append('0');
      }
      hexString.append(hex);
    }

    return hexString.toString();
  }

  public void set(String url, String value) throws Exception {
    if (lruCache != null && digest != null) {
      DiskLruCache.Editor lruEditor = lruCache.edit(getKeyHash(url.toLowerCase()));
      // DiskLruCache returns null while another edit of the same key is open, and in that case the
      // write is skipped.
      if (lruEditor == null) {
        return;
      }
      try {
        BufferedSink buffer = Okio.buffer(lruEditor.newSink(0));
        buffer.writeAll(Okio.source(new ByteArrayInputStream(value.getBytes("UTF-16"))));
        buffer.flush();
        buffer.close();
      } catch (Exception e) {
        // On failure the edit is aborted before the exception is rethrown. Commit happens only
        // after the sink is closed.
        lruEditor.abort();
        throw e;
      }
      lruEditor.commit();
    } else {
      LOGGER.error("set failed, init failed lruCache: " + lruCache + " digest: " + digest);
    }
  }

}
