package app.loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import app.cachekey.ObjectKey;
import image.codec.Options;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads {@link DataFetcher DataFetchers} for {@link Uri}s using a {@link DataFetcher} produced
 * by the given {@link UriDataFetcherFactory}.
 *
 * @param <Data> The type of data that will be produced for {@link Uri}s, such as an
 * {@link android.os.ParcelFileDescriptor} or an {@link java.io.InputStream}.
 */
public class UriLoader<Data> implements ModelLoader<Uri, Data> {
  /**
   * Local schemes only. http and https are left out; HttpUriLoader handles those.
   */
  private static final Set<String> SCHEMES = Collections.unmodifiableSet(
      new HashSet<>(Arrays.asList(ContentResolver.SCHEME_FILE,
          ContentResolver.SCHEME_ANDROID_RESOURCE, ContentResolver.SCHEME_CONTENT)));

  /**
   * Decides which data type the fetcher yields. The loader itself does not depend on that type.
   */
  private final UriDataFetcherFactory<Data> factory;

  // Public API.
  @SuppressWarnings("WeakerAccess")
  public UriLoader(UriDataFetcherFactory<Data> factory) {
    this.factory = factory;
  }

  @Override
  public LoadData<Data> buildLoadData(@NonNull Uri uri, int width, int height,
      @NonNull Options options) {
    // width, height and options play no part in either the key or the fetcher; only the URI does.
    return new LoadData<>(new ObjectKey(uri), factory.createFetcher(uri));
  }

  @Override
  public boolean handles(@NonNull Uri uri) {
    // A URI without a scheme gives null, which is not in the set, so it is rejected.
    return SCHEMES.contains(uri.getScheme());
  }

  /**
   * Factory for producing DataFetchers for a specific types of data from {@link Uri}s.
   *
   * @param <Data> The type of data the factory will produce
   * {@link DataFetcher DataFetchers} for.
   */
  public interface UriDataFetcherFactory<Data> {
    /**
     * Returns a {@link DataFetcher} for the given {@link Uri}.
     *
     * @param uri The Uri we will load data from.
     */
    DataFetcher<Data> createFetcher(Uri uri);
  }

  /**
   * Factory for loading {@link InputStream}s from {@link Uri}s.
   */
  public static class StreamFactory implements ModelLoaderFactory<Uri, InputStream>,
      UriDataFetcherFactory<InputStream> {
    private final ContentResolver contentResolver;

    @SuppressWarnings("WeakerAccess")
    public StreamFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }

    @Override
    public DataFetcher<InputStream> createFetcher(Uri uri) {
      return new StreamLocalUriFetcher(contentResolver, uri);
    }

    @NonNull
    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // The factory also serves as the fetcher factory, so the built loader reads streams through
      // this resolver.
      return new UriLoader<>(this);
    }
  }

  /**
   * Factory for loading {@link android.os.ParcelFileDescriptor}s from {@link Uri}s.
   */
  // Public API.
  @SuppressWarnings("WeakerAccess")
  public static class FileDescriptorFactory
      implements ModelLoaderFactory<Uri, ParcelFileDescriptor>,
      UriDataFetcherFactory<ParcelFileDescriptor> {
    private final ContentResolver contentResolver;

    public FileDescriptorFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }

    @Override
    public DataFetcher<ParcelFileDescriptor> createFetcher(Uri uri) {
      return new FileDescriptorLocalUriFetcher(contentResolver, uri);
    }

    @NonNull
    @Override
    public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      // Passes itself as the fetcher factory, so loads yield ParcelFileDescriptors from this
      // resolver.
      return new UriLoader<>(this);
    }
  }

  /**
   * Factory for loading {@link android.content.res.AssetFileDescriptor}s from {@link Uri}s.
   */
  public static final class AssetFileDescriptorFactory
      implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
      UriDataFetcherFactory<AssetFileDescriptor> {
    private final ContentResolver contentResolver;

    @SuppressWarnings("WeakerAccess")
    public AssetFileDescriptorFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }

    @Override
    public DataFetcher<AssetFileDescriptor> createFetcher(Uri uri) {
      return new AssetFileDescriptorLocalUriFetcher(contentResolver, uri);
    }

    @Override
    public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      // Passes itself as the fetcher factory, so loads yield AssetFileDescriptors from this
      // resolver.
      return new UriLoader<>(this);
    }
  }
}
