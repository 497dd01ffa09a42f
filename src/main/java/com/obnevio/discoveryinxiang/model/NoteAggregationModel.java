package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One page of a note category as the server sends it: the category's name and cover, its notes,
 * and whether more notes follow.
 */
@Keep
public class NoteAggregationModel {

  public String categoryName;
  public String imgUrlMobile;
  public boolean hasMoreNote;
  public List<NoteFeedsItem> categoryNoteSnapshotReply;
}
