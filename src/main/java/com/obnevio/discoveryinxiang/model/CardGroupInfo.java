package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A group of cards on the discovery page. type 1 cards open notes, type 2 cards open topics.
 */
@Keep
public class CardGroupInfo {

  public int type;
  public List<EverhubCardItem> card;
}
