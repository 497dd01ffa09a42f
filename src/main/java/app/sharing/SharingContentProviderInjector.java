package app.sharing;

import com.evernote.android.permission.sharing.SharingContentProvider;

import app.core.MimeResolver;

import sh.a;

public final class SharingContentProviderInjector implements sh.b_2<SharingContentProvider> {

  /**
   * Stores the provider itself, not a resolved instance, so lookup happens when the content
   * provider needs it.
   */
  public static void injectProviderB(SharingContentProvider instance,
                                     a<ResourceResolver> fileSharingAppAdapterProvider) {
    instance.fileSharingAppAdapter = fileSharingAppAdapterProvider;
  }

  /**
   * Stores the provider, deferring resolution to the content provider.
   */
  public static void injectProviderA(SharingContentProvider instance,
                                     a<MimeResolver> mimeTypeFinderProvider) {
    instance.mimeTypeFinder = mimeTypeFinderProvider;
  }
}
