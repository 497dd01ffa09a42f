/*
 * Keeps the Context it is given and builds image loaders from it; each imageLoader() call returns
 * a new RegionBitmapLoader.
 */
package app.modules;

import android.content.Context;

import image.ImageLoader;
import image.RegionBitmapLoader;

public class ServiceModule {
  private final Context context;

  public ServiceModule(Context context) {
    this.context = context;
  }

  public ImageLoader imageLoader() {
    return new RegionBitmapLoader(context);
  }
}
