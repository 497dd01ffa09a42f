/*
 * Search hit that extends a feed item with highlighted title and content fragments, rendered as
 * HTML and falling back to the plain title and description.
 */
package com.obnevio.discoveryinxiang.model;

import android.text.Html;
import android.text.Spanned;

import com.evernote.util.TextHelper;

import java.util.List;

public class SearchResultNoteInfo extends NoteFeedsItem {

  public List<String> highlightTitleFragments;
  public List<String> highlightContentFragments;
  public int id;
  
  /**
   * Joins fragments with "..." between them, so ["a", "<em>b</em>"] becomes "a...<em>b</em>"; an
   * empty join falls back to defString before HTML parsing.
   */
  private Spanned getSpannedString(List<String> fragments, String defString) {
    String target = "";
    if (fragments != null && fragments.size() > 0) {
      int size = fragments.size();
      for (int i = 0; i < size; i++) {
        target += fragments.get(i);
        if (i < size - 1) {
          target += "...";
        }
      }
    }

    if (TextHelper.isEmpty(target)) {
      target = defString;
    }
    return Html.fromHtml(target);
  }

  public Spanned getSpannedTitle() {
    return getSpannedString(highlightTitleFragments, title);
  }

  public Spanned getSpannedDescription() {
    return getSpannedString(highlightContentFragments, description);
  }

  public int getId() {
    return blogNoteId;
  }

  /**
   * Writes both id fields so that getId, which reads blogNoteId, and the public id agree.
   */
  public void setId(int id) {
    this.blogNoteId = id;
    this.id = id;
  }

}
