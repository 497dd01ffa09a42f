package app.modules;

import android.content.Context;

import app.storage.BaseStorage;
import app.storage.DaltetroStorage;

public class StoreModule {
  private final Context context;

  public StoreModule(Context context) {
    this.context = context;
  }

  /**
   * Each call builds a new DaltetroStorage; no instance is shared.
   */
  public BaseStorage baseStorage() {
    return new DaltetroStorage(context);
  }
}
