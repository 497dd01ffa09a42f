/*
 * Drains an iterator into a collection or a new ArrayList, in iteration order. The iterator ends
 * exhausted, and an empty one adds nothing.
 */
package app.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class IteratorUtils {

  public static <T> void copyInto(@NonNull Iterator<T> from, @NonNull Collection<T> to) {
    while (from.hasNext()) {
      to.add(from.next());
    }
  }

  public static <T> List<T> toList(@NonNull Iterator<T> source) {
    List<T> result = new ArrayList<>();
    copyInto(source, result);
    return result;
  }
}
