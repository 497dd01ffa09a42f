/*
 * Dagger members injector that sets the fragment's pluralsHelper field. injectMembers draws a
 * value from the provider on every call, and the static injectPlurals makes the same assignment
 * without an injector instance.
 */
package com.evernote.ui;

import com.evernote.android.plurals.PluralFormatter;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Injects dependencies into 'NoteListFragment'.
 */
public final class NoteListFragmentInjector implements MembersInjector<NoteListFragment> {
  private final Provider<PluralFormatter> pluralsProvider;

  public NoteListFragmentInjector(Provider<PluralFormatter> pluralsProvider) {
    this.pluralsProvider = pluralsProvider;
  }

  public static MembersInjector<NoteListFragment> create(Provider<PluralFormatter> pluralsProvider) {
    return new NoteListFragmentInjector(pluralsProvider);
  }

  @Override
  public void injectMembers(NoteListFragment instance) {
    injectPlurals(instance, pluralsProvider.get());
  }

  /**
   * Writes the field directly, so the field must be reachable from this package.
   */
  public static void injectPlurals(NoteListFragment instance, PluralFormatter pluralFormatter) {
    instance.pluralsHelper = pluralFormatter;
  }
}
