package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One page of public-note search results; hasMore tells whether another page follows.
 */
@Keep
public class EverhubSearchResultModel {

  public List<SearchResultNoteInfo> hitBlogNote;
  public boolean hasMore;
}
