package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

/**
 * One page of the notes under a tag (or of the recommended notes) as the server sends it, with the
 * tag's cover, description and share data.
 */
@Keep
public class EverhubTagListInfo {

  public String imageUrlMobile;
  public String description;
  public boolean hasMoreNote;
  public ShareInfo shareInfo;
  public List<NoteFeedsItem> blogNote;

  /**
   * Null when the tag has neither a cover nor a description.
   */
  public TopicHeaderInfo generateTopicHeaderInfo() {
    if ((imageUrlMobile == null || imageUrlMobile.isEmpty()) && (description == null || description.isEmpty())) {
      return null;
    }
    return new TopicHeaderInfo(imageUrlMobile, description);
  }
}
