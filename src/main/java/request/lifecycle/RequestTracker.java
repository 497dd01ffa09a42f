package request.lifecycle;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.HashUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/** A class for tracking, canceling, and restarting in progress, completed, and failed requests. */
public class RequestTracker {
  /**
   * Weak keys let requests that nothing else references drop out without explicit removal;
   * pendingRequests holds strong references to those waiting for a restart.
   */
  private final Set<com.bumptech.glide.request.d_2> requests =
      Collections.newSetFromMap(new WeakHashMap<com.bumptech.glide.request.d_2, Boolean>());
  // A set of requests that have not completed and are queued to be run again. We use this list to
  // maintain hard references to these requests.
  private final List<com.bumptech.glide.request.d_2> pendingRequests = new ArrayList<>();
  private boolean isPaused;

  /**
   * Starts tracking the given request.
   */
  public void runRequest(@NonNull com.bumptech.glide.request.d_2 request) {
    requests.add(request);
    if (!isPaused) {
      request.h();
    } else {
      // Ensure the request will be restarted when resumed.
      request.clear();
      if (Log.isLoggable("RequestTracker", Log.VERBOSE)) {
        Log.v("RequestTracker", "Paused, delaying request");
      }
      pendingRequests.add(request);
    }
  }

  /**
   * Stops tracking the given request, clears it, and returns {@code true} if the
   * request was removed from a pending or running queue, or {@code false} if the request is not in
   * any queue.
   */
  public boolean removeRequest(@Nullable com.bumptech.glide.request.d_2 request) {
    // A null request counts as removed.
    if (request == null) {
      return true;
    }
    // Both collections must be updated, and membership in either one counts as ownership.
    boolean isOwnedByUs = requests.remove(request);
    // Avoid short circuiting.
    isOwnedByUs = pendingRequests.remove(request) || isOwnedByUs;
    if (isOwnedByUs) {
      request.clear();
    }
    return isOwnedByUs;
  }

  /**
   * Clears and stops tracking all requests.
   */
  public void clearRequests() {
    // removeRequest removes from requests during this loop, so the loop must not iterate the set
    // directly.
    for (com.bumptech.glide.request.d_2 request : HashUtils.copyToList(requests)) {
      removeRequest(request);
    }
    this.pendingRequests.clear();
  }

  /**
   * Pauses all requests, clearing running and completed ones.
   */
  public void pauseAllRequests() {
    isPaused = true;
    for (com.bumptech.glide.request.d_2 request : HashUtils.copyToList(requests)) {
      // Requests that are neither running nor complete stay tracked but are not queued;
      // resumeRequests still restarts them.
      if (request.isRunning() || request.isComplete()) {
        request.clear();
        pendingRequests.add(request);
      }
    }
  }

  /**
   * Pauses any in progress requests.
   */
  public void pauseRunningRequests() {
    isPaused = true;
    for (com.bumptech.glide.request.d_2 request : HashUtils.copyToList(requests)) {
      if (request.isRunning()) {
        // Running requests are paused instead of cleared, and completed ones keep their results.
        request.pause();
        pendingRequests.add(request);
      }
    }
  }

  /**
   * Restarts failed requests and cancels and restarts in progress requests.
   */
  public void retryUnfinishedRequests() {
    for (com.bumptech.glide.request.d_2 request : HashUtils.copyToList(requests)) {
      if (request.isComplete() || request.e()) {
        continue;
      }

      // A request is cleared before it is restarted. While paused, it is only queued, and
      // resumeRequests restarts it.
      request.clear();

      if (!isPaused) {
        request.h();
      } else {
        pendingRequests.add(request);
      }
    }
  }

  /**
   * Restarts all paused and failed requests.
   */
  public void resumeRequests() {
    isPaused = false;
    for (com.bumptech.glide.request.d_2 request : HashUtils.copyToList(requests)) {
      // This covers every tracked request that is neither complete nor running, not only queued
      // ones, so the pending list can simply be emptied afterwards.
      if (!request.isComplete() && !request.isRunning()) {
        request.h();
      }
    }
    pendingRequests.clear();
  }

  @Override
  public String toString() {
    return super.toString() + "{numRequests=" + requests.size() + ", isPaused=" + isPaused + "}";
  }
}
