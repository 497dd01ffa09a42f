package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * The author shown at the head of a user's public note page: the public profile plus how many
 * notes the user published and saved.
 */
@Keep
public class BlogUser {

  public int userId;
  public String nickname;
  public String avatarUrl;
  public String backgroundImageUrl;
  public String introduction;
  public int publishCounter;
  public int savedCounter;

  /**
   * The profile part of a user's public profile; the counters start at 0. Null gives null.
   */
  public static BlogUser convertFromCommonUserInfo(CommonUserInfo info) {
    if (info == null) {
      return null;
    }
    BlogUser user = new BlogUser();
    user.userId = info.userId;
    user.nickname = info.nickname;
    user.avatarUrl = info.avatarUrl;
    user.backgroundImageUrl = info.backgroundImageUrl;
    user.introduction = info.introduction;
    return user;
  }
}
