/*
 * Float keyframe value; the package-private default holds a single 0 keyframe, and createAnimation
 * wraps the keyframes in e.c_2.
 */
package animation.value;

import java.util.List;

public class FloatAnimatableValue extends BaseAnimatableValue<Float, Float>
{
    FloatAnimatableValue()
    {
        super(0f);
    }

    @Override
    public e.a<Float, Float> createAnimation()
    {
        return new e.c_2(keyframes);
    }

    public FloatAnimatableValue(List<n.a<Float>> keyframes)
    {
        super(keyframes);
    }
}
