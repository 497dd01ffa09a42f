/*
 * Builds a read-only map from a header collection, grouping repeated names under one key and
 * storing an optional status line under the null key, which the comparator below sorts ahead of
 * every name.
 */
package app.http.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.s_2;

/**
 * Converts headers to a map keyed by case-insensitive name, with the status line under the null key.
 */
public final class HeaderMaps {
  public static Map<String, List<String>> headersToMap(s_2 headers, String statusLine) {
    Map<String, List<String>> result = new TreeMap<>(nullFirstOrder);

    int size = headers.f();
    for (int i = 0; i < size; i++) {
      String key = headers.c(i);
      String value = headers.g(i);

      // A fresh list is built for each entry because stored lists are unmodifiable, so two
      // "Accept" entries end up under one key holding both values in input order.
      List<String> allValues = new ArrayList<>();
      List<String> otherValues = result.get(key);
      if (otherValues != null) {
        allValues.addAll(otherValues);
      }
      allValues.add(value);
      result.put(key, Collections.unmodifiableList(allValues));
    }

    if (statusLine != null) {
      result.put(null, Collections.unmodifiableList(Collections.singletonList(statusLine)));
    }
    return Collections.unmodifiableMap(result);
  }

  private static final Comparator<String> nullFirstOrder = new Comparator<String>() {
    @Override public int compare(String a, String b) {
      // Null equals only null and sorts first; otherwise names compare ignoring case, so "Host"
      // and "host" merge into one key.
      if (a == b) return 0;
      if (a == null) return -1;
      if (b == null) return 1;
      return String.CASE_INSENSITIVE_ORDER.compare(a, b);
    }
  };
}
