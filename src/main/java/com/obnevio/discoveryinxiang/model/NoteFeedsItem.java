package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

/**
 * One public note in a feed, as the server sends it: the note, its author and its counters.
 */
@Keep
public class NoteFeedsItem {

  public static final String TYPE_WECHAT_CLIPPER = "WECHAT_CLIPPER";
  public static final String AUDIT_PENDING = "PENDING";

  public int blogNoteId;
  /** In a topic's note list: the snapshot's blog note id, the paging cursor of that list. */
  public int subjectBlogNoteId;
  public String noteGuid;
  public String title;
  public String description;
  public String snapshotUrl;
  public String noteType;
  public String clipperSourceUrl;
  public String auditStatus;

  public int userId;
  public String userNickname;
  public String userAvatarUrl;

  public int savedCounter;
  public int likedCounter;
  public long publishTime;
  public double score;

  public boolean isInDiscovery;
  public int discoveryCategoryId;
  public String discoveryCategory;

  /** Whether the viewing user has liked / saved this note (sent with a note's detail). */
  public boolean hasLikedByViewer;
  public boolean hasSavedByViewer;
  /** What the share dialog shows for this note (sent with a note's detail). */
  public ShareInfo shareInfo;

  /**
   * A note clipped from a WeChat article opens its source page.
   */
  public boolean isWechatClipperType() {
    return TYPE_WECHAT_CLIPPER.equals(noteType);
  }

  /**
   * A note still waiting for review can be neither swiped nor opened.
   */
  public boolean isAuditPending() {
    return AUDIT_PENDING.equals(auditStatus);
  }
}
