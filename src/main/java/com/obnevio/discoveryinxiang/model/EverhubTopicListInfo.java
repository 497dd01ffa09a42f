package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

/**
 * One page of a topic's notes as the server sends it, with the topic's name, cover, description
 * and share data.
 */
@Keep
public class EverhubTopicListInfo {

  public String name;
  public String imageUrlMobile;
  public String description;
  public boolean hasMoreNote;
  public ShareInfo shareInfo;
  public List<NoteFeedsItem> subjectNoteSnapshots;

  /**
   * Null when the topic has neither a cover nor a description.
   */
  public TopicHeaderInfo generateTopicHeaderInfo() {
    if ((imageUrlMobile == null || imageUrlMobile.isEmpty()) && (description == null || description.isEmpty())) {
      return null;
    }
    return new TopicHeaderInfo(imageUrlMobile, description);
  }
}
