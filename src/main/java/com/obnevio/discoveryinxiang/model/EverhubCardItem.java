package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * One card of a card group: a note (opened by url) or a topic (opened by jumpId), with its cover,
 * title, counters and author.
 */
@Keep
public class EverhubCardItem {

  public int cardId;
  public String jumpId;
  public String url;
  public String imageUrlMobile;
  public String title;
  public int savedCounter;
  public int likedCounter;
  public String userNickname;
}
