/*
 * Data holder for one feeds banner with public fields; @Keep stops code shrinking from removing or
 * renaming members set by name.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

@Keep
public class NoteFeedsBannerInfo {

  public static final int TYPE_OFFICIAL_NOTEBOOK = 1;
  public static final int TYPE_NOTE = 2;
  public static final int TYPE_TOPIC = 3;

  public int type;
  public String imageUrlMobile;
  public String url;
  public int id;
  public int showOrder;
  public String deepLink;
  public String imageUrlDesktop;
}
