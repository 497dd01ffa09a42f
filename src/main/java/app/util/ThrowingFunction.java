/*
 * Maps a value to an int and may throw any checked exception.
 */
package app.util;

public interface ThrowingFunction<T> {
  int apply(T value) throws Exception;
}
