package com.evernote.ui.notebook;

import com.evernote.android.plurals.PluralFormatter;

/**
 * Assigns the formatter straight to the fragment's field, replacing any earlier value.
 */
public final class NotebookFragmentInjector implements sh.b_2<NotebookFragment> {
  public static void injectPlurals(NotebookFragment instance, PluralFormatter pluralFormatter) {
    instance.pluralFormatter = pluralFormatter;
  }
}
