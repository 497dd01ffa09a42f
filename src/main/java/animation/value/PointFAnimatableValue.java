/*
 * PointF keyframe value that always animates through e.j_2 over its keyframe list.
 */
package animation.value;

import android.graphics.PointF;

import java.util.List;

public class PointFAnimatableValue extends BaseAnimatableValue<PointF, PointF>
{
    public PointFAnimatableValue(List<n.a<PointF>> list) {
        super(list);
    }

    @Override
    public e.a<PointF, PointF> createAnimation()
    {
        return new e.j_2(keyframes);
    }
}
