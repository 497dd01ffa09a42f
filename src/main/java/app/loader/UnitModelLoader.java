package app.loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import app.cachekey.ObjectKey;
import image.codec.CacheStrategy;
import image.codec.Options;

/**
 * A loader for models that simply returns the model itself to be used as data.
 *
 * @param <Model> The type of the model.
 */
public class UnitModelLoader<Model> implements ModelLoader<Model, Model> {
  /**
   * The loader keeps no per-model state, so this one instance is shared across every Model type.
   */
  private static final UnitModelLoader<?> INSTANCE = new UnitModelLoader<>();

  // Public API.
  @SuppressWarnings({"WeakerAccess", "unchecked"})
  @Deprecated
  public UnitModelLoader() { }

  @SuppressWarnings("unchecked")
  public static <T> UnitModelLoader<T> getInstance() {
    // The unchecked cast holds because no member depends on the type argument.
    return (UnitModelLoader<T>) INSTANCE;
  }

  @Override
  public LoadData<Model> buildLoadData(@NonNull Model model, int width, int height,
      @NonNull Options options) {
    // The key wraps the model itself, and the fetcher hands back that same object as the data.
    // width, height and options play no part.
    return new LoadData<>(new ObjectKey(model), new UnitDataFetcher<>(model));
  }

  @Override
  public boolean handles(@NonNull Model model) {
    // Accepts every model. The model is its own data, so nothing is unsupported.
    return true;
  }

  /**
   * Factory for loading {@link UnitModelLoader}s for a particular model class.
   *
   * @param <Model> The type of the model.
   */
  public static class UnitModelLoaderFactory<Model> implements ModelLoaderFactory<Model, Model> {
    private static final UnitModelLoaderFactory<?> FACTORY =
        new UnitModelLoaderFactory<>();

    // Public API.
    @SuppressWarnings("WeakerAccess")
    @Deprecated
    public UnitModelLoaderFactory() { }

    /**
     * Returns a factory that will build {@link UnitModelLoader}s for a particular model class.
     */
    @SuppressWarnings("unchecked")
    public static <T> UnitModelLoaderFactory<T> getInstance() {
      return (UnitModelLoaderFactory<T>) FACTORY;
    }

    @NonNull
    @Override
    public ModelLoader<Model, Model> build(MultiModelLoaderFactory multiFactory) {
      return UnitModelLoader.getInstance();
    }
  }

  private static class UnitDataFetcher<Model> implements DataFetcher<Model> {
    private final Model model;

    UnitDataFetcher(Model model) {
      this.model = model;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Class<Model> getDataClass() {
      // Reports the model's runtime class, which may be a subclass of Model.
      return (Class<Model>) model.getClass();
    }

    @Override
    public void loadData(@NonNull Priority priority,
        @NonNull DataCallback<? super Model> callback) {
      // Completes on the calling thread before returning, so cancel and cleanup have nothing to
      // stop or release.
      callback.onDataReady(model);
    }

    @Override
    public void cleanup() {
      // Do nothing.
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @NonNull
    @Override
    public CacheStrategy getDataSource() {
      // No fetch takes place; the data is the object already in hand.
      return CacheStrategy.LOCAL;
    }
  }
}
