package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * A public-note tag as the server sends it: its id (the paging cursor of the tag lists), its name
 * and the address of its icon.
 */
@Keep
public class TagInfo {

  public int id;
  public String name;
  public String iconUrl;
}
