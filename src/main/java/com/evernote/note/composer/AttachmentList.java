/*
 * Tracks note attachments in two insertion-ordered maps that add keeps in step. One map goes from
 * a group key (by default the attachment's hash hex) to the attachments sharing it, and the other
 * goes from each attachment's reference string to the attachment. Only AttachmentCe instances are
 * stored, and add and remove adjust a running byte total plus a separate total for image MIME
 * types. Iteration, size and the reference lookups read the reference map, while getByHash reads
 * the group map.
 */
package com.evernote.note.composer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.util.MimeResolver;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import logging2.TagLogger;

/**
 * Attachments grouped by a group key and indexed by their reference.
 */
public class AttachmentList implements Iterable<Attachment> {

  protected static final TagLogger LOGGER = TagLogger.forTag(AttachmentList.class.getSimpleName());

  /**
   * Group key to the attachments in that group; an entry is created on the first add for that key
   * and dropped once remove empties its list.
   */
  protected LinkedHashMap<String, List<Attachment>> attachmentsByGroup = new LinkedHashMap<>();
  /**
   * Keyed by AttachmentCe.reference, which also rejects duplicates: a second add with an already
   * stored reference is ignored entirely.
   */
  protected LinkedHashMap<String, Attachment>     attachmentsByGuid  = new LinkedHashMap<>();

  protected long localSize = 0;
  protected long totalSize = 0;

  public AttachmentList() {
  }

  /**
   * remove passes a negative length so both totals shrink by what they grew; e.g. adding a
   * 500-byte attachment that MimeResolver treats as an image raises both totals by 500, and
   * removing it lowers both back.
   */
  private void accumulateSize(String mime, long len) {
    totalSize += len;
    if (MimeResolver.isAnyImageMimeType(mime)) {
      localSize += len;
    }
  }

  /**
   * Returns all the attachments managed by this container, keyed by their reference.
   */
  public Collection<Attachment> getAll() {
    return attachmentsByGuid.values();
  }

  public @NonNull List<Attachment> getByHash(@Nullable String md5Hash) {
    if (md5Hash == null) {
      return Collections.emptyList();
    }

    // Returns the list object held in the map, so later adds and removes for that hash show up in
    // it.
    return attachmentsByGroup.get(md5Hash);
  }

  /**
   * Clear this atachment container, removing all tracked attachments from it.
   */
  public void clear() {
    attachmentsByGroup.clear();
    attachmentsByGuid.clear();
    localSize = 0;
    totalSize = 0;
  }

  /**
   * Both the reference (passed as guid) and the hash must match the stored entry; a hash mismatch
   * yields null even when the reference is present.
   */
  public AttachmentCe find(@Nullable String md5Hash, @Nullable String guid) {
    if (md5Hash == null || guid == null) {
      return null;
    }

    Attachment attachment = attachmentsByGuid.get(guid);
    if (attachment instanceof AttachmentCe && attachment.getHashHex().equals(md5Hash)) {
      return (AttachmentCe) attachment;
    }

    return null;
  }

  public @Nullable Attachment getByGuid(@Nullable String guid) {
    if (guid == null) {
      return null;
    }

    return attachmentsByGuid.get(guid);
  }

  public int size() {
    return attachmentsByGuid.size();
  }

  /**
   * Total size of all tracked attachments.
   */
  public long getTotalSize() {
    return totalSize;
  }

  /**
   * Total size of all tracked attachments with an image mime type.
   */
  public long getLocalSize() {
    return localSize;
  }

  /**
   * Linear scan in insertion order that returns the hash hex, not the reference, of the first
   * AttachmentCe whose reference equals urlText.
   */
  public @Nullable String findGuid(@NonNull String urlText) {

    for (Attachment attachment : this) {
      if (attachment instanceof AttachmentCe) {
        AttachmentCe ce = (AttachmentCe) attachment;
        if (ce.reference.equals(urlText)) {
          return attachment.getHashHex();
        }
      }
    }

    return null;
  }

  /**
   * The first AttachmentCe whose reference equals the given one, or null.
   */
  public @Nullable Attachment getByReference(@Nullable String reference) {
    for (Attachment attachment : this) {
      if (attachment instanceof AttachmentCe && ((AttachmentCe) attachment).reference.equals(reference)) {
        return attachment;
      }
    }
    return null;
  }

  public boolean isEmpty() {
    return attachmentsByGroup.size() == 0;
  }

  @Override
  public Iterator<Attachment> iterator() {
    // Forwards to the reference map's value iterator but blocks remove(), so entries cannot leave
    // one map while the group map and size totals stay unchanged.
    final Iterator<Attachment> iterator = attachmentsByGuid.values().iterator();

    return new Iterator<Attachment>() {

      @Override
      public Attachment next() {
        return iterator.next();
      }

      @Override
      public boolean hasNext() {
        return iterator.hasNext();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  /**
   * Adds the attachment to this list of attachment.
   */
  public void add(@NonNull Attachment attachment) {
    add(attachment, attachment.getHashHex());
  }

  /**
   * Adds the attachment to this container using the provided group key
   */
  public void add(@NonNull Attachment attachment, @NonNull String group) {
    // Anything other than an AttachmentCe is skipped without notice, because the reference key,
    // mime and length are read from that subclass.
    if (attachment instanceof AttachmentCe) {
      AttachmentCe ce = (AttachmentCe) attachment;
      String guid = ce.reference;

      if (!attachmentsByGuid.containsKey(guid)) {
        List<Attachment> attachments = attachmentsByGroup.get(group);
        if (attachments == null) {
          attachments = new LinkedList<Attachment>();
          attachmentsByGroup.put(group, attachments);
        }
        attachments.add(attachment);

        attachmentsByGuid.put(guid, attachment);
        accumulateSize(ce.mime, ce.length);
      }
    }
  }

  /**
   * Each map key becomes the group key, not the attachment's own hash.
   */
  public void addAll(Map<String, Attachment> attachments) {
    for (Map.Entry<String, Attachment> entry : attachments.entrySet()) {
      add(entry.getValue(), entry.getKey());
    }
  }

  public @Nullable Attachment remove(@NonNull String hash, @NonNull String guid) {
    // The reference entry is removed first; the group list and the totals change only if the hash
    // also names an existing group.
    Attachment attachment = attachmentsByGuid.remove(guid);
    List<Attachment> attachments = attachmentsByGroup.get(hash);
    if (attachments != null && attachment != null) {
      attachments.remove(attachment);

      AttachmentCe ce = (AttachmentCe) attachment;
      accumulateSize(ce.mime, -ce.length);

      // Drops the group key once its last attachment is gone, so the group map keeps no empty
      // lists.
      if (attachments.isEmpty()) {
        attachmentsByGroup.remove(hash);
      }
    }

    return attachment;
  }
}
