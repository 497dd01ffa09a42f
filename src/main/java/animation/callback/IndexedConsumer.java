/*
 * Callback that receives a keyframe-bound item together with its integer index.
 */
package animation.callback;

import model.KeyframeBase;

public interface IndexedConsumer<T extends KeyframeBase>
{
    void onItemAt(T item, int index);
}
