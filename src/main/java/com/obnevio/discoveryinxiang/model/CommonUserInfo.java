package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * The public profile of a user: name, avatar, background image, introduction and register time.
 */
@Keep
public class CommonUserInfo {

  public int userId;
  public String nickname;
  public String avatarUrl;
  public String backgroundImageUrl;
  public String introduction;
  public long registerTime;
}
