package com.evernote.ui;

import com.evernote.android.plurals.PluralFormatter;

/**
 * Injects dependencies into 'NoteListFragment'.
 */
public final class NoteListFragmentInjector implements sh.b_2<NoteListFragment> {
  
  /**
   * Sets the plural formatter field directly on the fragment instance.
   */
  public static void injectPlurals(NoteListFragment instance, PluralFormatter pluralFormatter) {
    instance.pluralsHelper = pluralFormatter;
  }
}
