/*
 * Shared base that stores the keyframe list for the typed animatable values and renders it for
 * debugging.
 */
package animation.value;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

abstract class BaseAnimatableValue<V, O> implements AnimatableValue<V, O>
{
    final List<n.a<V>> keyframes;

    /**
     * Wraps a single static value in a one-element immutable list, so in that case the keyframe
     * list is never empty.
     */
    BaseAnimatableValue(V value) {
        this(Collections.singletonList(new n.a<>(value)));
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // An empty keyframe list produces an empty string, not "values=[]".
        if (!this.keyframes.isEmpty()) {
            sb.append("values=").append(Arrays.toString(this.keyframes.toArray()));
        }
        return sb.toString();
    }

    BaseAnimatableValue(List<n.a<V>> keyframes)
    {
        this.keyframes = keyframes;
    }
}
