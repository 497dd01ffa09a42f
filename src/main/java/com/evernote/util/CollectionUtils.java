package com.evernote.util;

import android.content.res.TypedArray;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Static helpers that treat null inputs as empty or absent instead of throwing.
 */
public final class CollectionUtils {

  /**
   * Returns a {@link List<T>} containing the exact same elements as found in the given {@code list},
   * even if the specified {@link List<T>} is {@code null} which in that case will return an empty
   * but non-null {@link List<T>}
   *
   * @param list The {@link List<T>} whose contents to copy.
   * @param <T> The type of objects in the list.
   * @return A {@link List<T>} that contains the same elements as the input {@code list}.
   */
  public static <T> List<T> copyList(final List<T> list) {
    return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
  }

  /**
   * Null object or null array gives false. Null elements are skipped, and each element's own
   * equals decides the match.
   */
  public static boolean containsObject(final Object object, Object[] array) {
    if (object == null || array == null) {
      return false;
    }
    for (Object o : array) {
      if (o == null) {
        continue;
      }
      if (o.equals(object)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets the item at the given index from an array, or null if the index is not available. Won't throw an exception
   * the way <pre>array[index]</pre> does, which makes it useful when you're not sure that the array contains
   * an item at the index you are looking for.
   *
   * @param array The array to look in.
   * @param index The index to look for.
   * @param <T>   The type of the items in <pre>array</pre>.
   * @return The item at that index, or null.
   */
  @Nullable
  public static <T> T getOrNull(@Nullable T[] array, final int index) {
    return array == null || index < 0 || index >= array.length ? null : array[index];
  }

  /**
   * Convenience method to check if an index is usable to get an item in a list.
   *
   * @param index The index to test.
   * @param list  The list to test against.
   * @return True if {@code index} is valid for this list.
   */
  public static boolean isValidIndex(final int index, final List list) {
    return list != null && (index >= 0 && index < list.size());
  }

  /**
   * Convenience method to determine if a collection is null or empty.
   * @param c - the collection to check
   * @param <T> the type of objects in the Collection
   * @return boolean
   */
  public static <T> boolean isEmptyCollection(Collection<T> c) {
    return (c == null || c.size() == 0);
  }

  /**
   * Convenience method to determine if a map is null or empty.
   * @param map - the map to check
   * @param <K> the type of key in the map
   * @param <V> the type of value in the map
   * @return boolean
   */
  public static <K, V> boolean isEmptyMap(Map<K, V> map) {
    return (map == null || map.size() == 0);
  }

  /**
   * Convenience method to determine if an array is null or empty.
   * @param array - the array to check
   * @return boolean
   */
  public static boolean isEmptyArray(@Nullable Object[] array) {
    return (array == null || array.length == 0);
  }

  /**
   * Gets an array of resource IDs from a {@link TypedArray}. Any resource IDs
   * that are not defined will be skipped, and the resulting array might be empty.
   *
   * @param typedArray A typed array.
   * @return A basic array of resource IDs.
   */
  @Nullable
  public static int[] getResourceIds(@Nullable final TypedArray typedArray) {
    if (typedArray == null) {
      return null;
    }

    // Undefined entries come back as the -1 default and are skipped. Kept ids stay in order, e.g.
    // three entries with the middle one undefined give a two-element array.
    int resourceCount = typedArray.length();
    final int[] ids = new int[resourceCount];
    final int RESOURCE_ID_UNSET = -1;

    int j = 0;
    for (int i = 0; i < resourceCount; i++) {
      final int id = typedArray.getResourceId(i, RESOURCE_ID_UNSET);

      if (id != RESOURCE_ID_UNSET) {
        ids[j] = id;
        j++;
      }
    }

    // When nothing was skipped, the full array is returned without copying.
    if (j == resourceCount) {
      return ids;
    } else {
      return Arrays.copyOf(ids, j);
    }
  }

  /**
   * Returns an array with any {@code null} strings removed, and empty strings too if
   * {@code removeEmpty} is set. Returns the input itself if nothing has to be removed.
   *
   * @param input The strings to filter.
   * @param removeEmpty Whether empty strings are removed as well.
   * @return The filtered array, or {@code null} if {@code input} is {@code null}.
   */
  @Nullable
  public static String[] removeEmptyStrings(@Nullable String[] input, boolean removeEmpty) {
    if (input == null) {
      return null;
    } else {
      // The first pass only scans, so when nothing needs removing the caller gets the same array
      // back. Callers must not assume a copy.
      boolean found = false;

      for (int i = 0; i < input.length; i++) {
        if (isBlankString(input[i], removeEmpty)) {
          found =true;
          break;
        }
      }

      if (!found) {
        return input;
      } else {
        List<String> stringList = new ArrayList<>(Arrays.asList(input));
        Iterator<String> iterator = stringList.iterator();

        while (iterator.hasNext()) {
          String string = iterator.next();

          if (isBlankString(string, removeEmpty)) {
            iterator.remove();
          }
        }

        return stringList.toArray(new String[stringList.size()]);
      }
    }
  }

  /**
   * With removeEmpty, both null and "" are dropped; otherwise only null is. Whitespace-only
   * strings are always kept.
   */
  private static boolean isBlankString(String string, boolean removeEmpty) {
    return removeEmpty ? TextUtils.isEmpty(string) : string == null;
  }

  /**
   * Removes elements from the start of the list until at most {@code length} remain.
   */
  public static <T> void removeTrailing(LinkedList<T> linkedList, int length) {
    if (linkedList == null) {
      return;
    }

    if (length < 0) {
      return;
    }

    // Number of head elements to drop, e.g. size 5 and length 3 removes the first 2. A length of 0
    // empties the list, and a negative length does nothing.
    int count = linkedList.size() - length;

    if (count <= 0) {
      return;
    }

    final ListIterator<T> itr = linkedList.listIterator();
    for (int i = 0; i < count && itr.hasNext(); i++) {
      itr.next();
      itr.remove();
    }
  }
}
