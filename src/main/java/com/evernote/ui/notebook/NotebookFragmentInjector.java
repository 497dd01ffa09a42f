/*
 * Fills in the plural formatter on a NotebookFragment for dagger member injection. create or the
 * constructor captures a provider, and each injectMembers call asks that provider for a formatter
 * and hands it to injectPlurals. Only the fragment's pluralFormatter field is assigned.
 */
package com.evernote.ui.notebook;

import com.evernote.android.plurals.PluralFormatter;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class NotebookFragmentInjector implements MembersInjector<NotebookFragment> {
  private final Provider<PluralFormatter> pluralFormatterProvider;

  public NotebookFragmentInjector(Provider<PluralFormatter> pluralFormatterProvider) {
    this.pluralFormatterProvider = pluralFormatterProvider;
  }

  public static MembersInjector<NotebookFragment> create(Provider<PluralFormatter> pluralFormatterProvider) {
    return new NotebookFragmentInjector(pluralFormatterProvider);
  }

  @Override
  public void injectMembers(NotebookFragment instance) {
    injectPlurals(instance, pluralFormatterProvider.get());
  }

  /**
   * Static so a formatter can be assigned directly without going through a provider; it writes the
   * fragment field as it is.
   */
  public static void injectPlurals(NotebookFragment instance, PluralFormatter pluralFormatter) {
    instance.pluralFormatter = pluralFormatter;
  }
}
