package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The reply of the request for the further tags shown below the hot ones.
 */
@Keep
public class MoreTagList {

  public List<TagInfo> moreTagDetail;
}
