/*
 * Fans the start, stop and destroy events out to every registered LifecycleTarget. Targets are
 * held weakly, so one that is no longer referenced elsewhere drops out without being removed.
 */
package request.lifecycle;

import androidx.annotation.NonNull;

import target.LifecycleTarget;
import util.HashUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A lifecycle class responsible for aggregating and forwarding lifecycle events to any listeners.
 */
public final class LifecycleListeners implements Lifecycle2 {
  /**
   * Backed by a WeakHashMap, so the set keeps no target alive.
   */
  private final Set<LifecycleTarget<?>> listeners =
      Collections.newSetFromMap(new WeakHashMap<LifecycleTarget<?>, Boolean>());

  /**
   * Clears all listeners.
   */
  public void clearListeners() {
    listeners.clear();
  }

  @NonNull
  public List<LifecycleTarget<?>> getListeners() {
    return HashUtils.copyToList(listeners);
  }

  public void addListener(@NonNull LifecycleTarget<?> listener) {
    listeners.add(listener);
  }

  public void removeListener(@NonNull LifecycleTarget<?> listener) {
    listeners.remove(listener);
  }

  @Override
  public void onDestroy() {
    // Each event loops over the list from HashUtils.copyToList instead of the live set, so targets
    // added or removed by a callback do not disturb the loop.
    for (LifecycleTarget<?> target : HashUtils.copyToList(listeners)) {
      target.onDestroy();
    }
  }

  @Override
  public void onStart() {
    for (LifecycleTarget<?> target : HashUtils.copyToList(listeners)) {
      target.onStart();
    }
  }

  @Override
  public void onStop() {
    for (LifecycleTarget<?> target : HashUtils.copyToList(listeners)) {
      target.onStop();
    }
  }
}
