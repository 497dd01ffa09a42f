/*
 * Extends the indexed item callback with a progress notification carrying a double value.
 */
package animation.callback;

import model.KeyframeBase;

public interface DoubleConsumer<T extends KeyframeBase> extends IndexedConsumer<T>
{
    void onProgress(double progress);
}
