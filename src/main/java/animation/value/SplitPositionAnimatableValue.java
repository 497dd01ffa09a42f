/*
 * Builds a point animation from two independent float values, one for x and one for y.
 */
package animation.value;

import android.graphics.PointF;

public class SplitPositionAnimatableValue implements AnimatableValue<PointF, PointF>
{
    private final FloatAnimatableValue xAnimatableValue;
    private final FloatAnimatableValue yAnimatableValue;

    public SplitPositionAnimatableValue(FloatAnimatableValue xAnimatableValue, FloatAnimatableValue yAnimatableValue)
    {
        this.xAnimatableValue = xAnimatableValue;
        this.yAnimatableValue = yAnimatableValue;
    }

    @Override
    public e.a<PointF, PointF> createAnimation()
    {
        // Each call creates two new float animations and combines them in e.m_2, so x and y can
        // each follow their own keyframe list.
        return new e.m_2(
                xAnimatableValue.createAnimation(),
                yAnimatableValue.createAnimation()
        );
    }
}
