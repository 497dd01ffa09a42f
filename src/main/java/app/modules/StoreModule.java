package app.modules;

import android.content.Context;

import app.storage.BaseStorage;
import app.storage.DefaultStorage;

public class StoreModule {
  private final Context context;

  public StoreModule(Context context) {
    this.context = context;
  }

  /**
   * Each call builds a new DefaultStorage; no instance is shared.
   */
  public BaseStorage baseStorage() {
    return new DefaultStorage(context);
  }
}
