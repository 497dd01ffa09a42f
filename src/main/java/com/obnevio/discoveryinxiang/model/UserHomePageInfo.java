package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

/**
 * One page of a user's home page as the server sends it: the blog user, one page of the user's
 * public notes and the share data.
 */
@Keep
public class UserHomePageInfo {

  public boolean hasMoreNote;
  public BlogUser blogUser;
  public List<NoteFeedsItem> blogNote;
  public ShareInfo shareInfo;

  @Override
  public String toString() {
    return "UserHomePageInfo{hasMoreNote=" + hasMoreNote + ", blogUser=" + blogUser
        + ", blogNote=" + (blogNote == null ? 0 : blogNote.size()) + ", shareInfo=" + shareInfo + "}";
  }
}
