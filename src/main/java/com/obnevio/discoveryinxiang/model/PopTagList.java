package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The reply of the hot tag request: the popular tags, most popular first.
 */
@Keep
public class PopTagList {

  public List<TagInfo> hotTagDetail;
}
