package app.loader;

import android.net.Uri;

import androidx.annotation.NonNull;

import image.codec.Options;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Wraps a {@link ModelLoader} that handles {@link GlideUrl GlideUrls} and allows them to handle
 * {@link Uri Uris} with http and https schemes.
 *
 * @param <Data> The type of data that will be loaded for the loaders {@link Uri Uris}.
 */
public class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {
  /**
   * Schemes are compared exactly, so a URI whose scheme is written in uppercase is not handled.
   */
  private static final Set<String> SCHEMES =
      Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("http", "https")));

  private final ModelLoader<GlideUrl, Data> urlLoader;

  public HttpUriLoader(ModelLoader<GlideUrl, Data> urlLoader) {
    this.urlLoader = urlLoader;
  }

  @Override
  public LoadData<Data> buildLoadData(@NonNull Uri uri, int width, int height,
      @NonNull Options options) {
    // Only the string form is passed on. Anything parsed into the Uri is rebuilt from that string
    // by GlideUrl.
    GlideUrl glideUrl = new GlideUrl(uri.toString());
    return urlLoader.buildLoadData(glideUrl, width, height, options);
  }

  @Override
  public boolean handles(@NonNull Uri uri) {
    return SCHEMES.contains(uri.getScheme());
  }

  /**
   * Builds a {@link ModelLoader} that converts {@link Uri Uris} to
   * {@link InputStream InputStreams}.
   */
  // Public API.
  @SuppressWarnings("WeakerAccess")
  public static class HttpUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {

    // Public API.
    @SuppressWarnings("WeakerAccess")
    public HttpUriLoaderFactory() {}

    @NonNull
    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // Uses whatever loader the multi-factory provides for GlideUrl to InputStream. This class
      // adds only the Uri conversion.
      return new HttpUriLoader<>(multiFactory.build(GlideUrl.class, InputStream.class));
    }
  }
}
