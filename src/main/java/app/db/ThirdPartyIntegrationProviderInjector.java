/*
 * Assigns dependencies straight into a ThirdPartyIntegrationProvider's fields; each method sets
 * one field, either the database or a lazily resolved NoteFileCache.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import com.evernote.provider.NoteFileCache;
import com.evernote.provider.ThirdPartyIntegrationProvider;

public final class ThirdPartyIntegrationProviderInjector {
  public static void injectDatabase(ThirdPartyIntegrationProvider instance, SQLiteDatabase database) {
    instance.database = database;
  }

  public static void injectCache(ThirdPartyIntegrationProvider instance, dagger.Lazy<NoteFileCache> cache) {
    instance.fileHelper = cache;
  }
}
