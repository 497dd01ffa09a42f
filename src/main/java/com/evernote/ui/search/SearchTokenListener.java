package com.evernote.ui.search;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Implemented by the host of the search token list to add, look up and remove tokens by their
 * text.
 */
public interface SearchTokenListener {
  boolean hasToken(String text);
  Boolean removeToken(String label);
  void addToken(String string);
  View getListView();

   void onItemSelected(int position, @Nullable View view);

   void showTokenMenu(View view, int index);

  void onItemLongClick(View view, int index);

  /** The done state the user set on a reminder and that is not stored yet; null when none. */
  @Nullable Boolean getPendingCheckState(String guid);

  void clearPendingCheckState(String guid);

  /** True when the reminder row of this note should slide in. */
  boolean shouldAnimateIn(String guid);
}
