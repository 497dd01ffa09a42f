package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * A public-note tag as the server sends it: its name and the address of its icon.
 */
@Keep
public class TagInfo {

  public String name;
  public String iconUrl;
}
