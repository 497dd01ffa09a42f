package com.obnevio.discoveryinxiang.model;

/**
 * One row of a mixed list: its view type and the object the row shows.
 */
public class RecyclerInfo {

  public int type;
  public Object data;
}
