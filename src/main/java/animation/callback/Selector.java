/*
 * Callback contract for feeding items, checking readiness and completion, testing membership and
 * replacing one item with another.
 */
package animation.callback;

import model.KeyframeBase;

public interface Selector<T extends KeyframeBase>
{
    boolean isReady();

    void onItem(T item);

    boolean isDone();

    boolean contains(T item);

    void swap(T oldItem, T newItem);
}
