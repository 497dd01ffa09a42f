/*
 * Member injector that assigns lazy dependency handles directly to fields of a
 * SharingContentProvider.
 */
package app.sharing;

import com.evernote.android.permission.sharing.SharingContentProvider;

import app.core.MimeResolver;

import dagger.Lazy;

public final class SharingContentProviderInjector {

  /**
   * Stores the Lazy wrapper itself, so the ResourceResolver is created only when the provider
   * first calls get() on it.
   */
  public static void injectAccountResourceAdapter(SharingContentProvider instance,
                                     Lazy<ResourceResolver> fileSharingAppAdapterProvider) {
    instance.fileSharingAppAdapter = fileSharingAppAdapterProvider;
  }

  public static void injectNoteProvider(SharingContentProvider instance,
                                     Lazy<MimeResolver> mimeTypeFinderProvider) {
    // Also stores only the Lazy handle, which defers creating the MimeResolver until its first
    // use.
    instance.mimeTypeFinder = mimeTypeFinderProvider;
  }
}
