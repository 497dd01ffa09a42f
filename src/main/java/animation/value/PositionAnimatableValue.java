/*
 * Point keyframe list that chooses between two animation types by inspecting its first keyframe.
 */
package animation.value;

import android.graphics.PointF;

import java.util.Collections;
import java.util.List;

public class PositionAnimatableValue implements AnimatableValue<PointF, PointF>
{
    private final List<n.a<PointF>> items;

    public PositionAnimatableValue() {
        // The default is a single keyframe at the origin (0, 0).
        this.items = Collections.singletonList(new n.a<>(new PointF(0, 0)));
    }

    @Override
    public e.a<PointF, PointF> createAnimation() {
        // Only the first keyframe is checked: if its d() is true, e.j_2 is used, otherwise e.i_2.
        // An empty list throws IndexOutOfBoundsException here.
        if (this.items.get(0).d()) {
            return new e.j_2(this.items);
        }
        return new e.i_2(this.items);
    }

    public PositionAnimatableValue(List<n.a<PointF>> keyframes) {
        this.items = keyframes;
    }
}
