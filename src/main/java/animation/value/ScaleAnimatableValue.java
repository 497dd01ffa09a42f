/*
 * Scale keyframe value over n.d_2. The no-argument default is a single n.d_2 of (1, 1), and
 * animations come from e.k_2.
 */
package animation.value;

import java.util.List;

public class ScaleAnimatableValue extends BaseAnimatableValue<n.d_2, n.d_2>
{
    ScaleAnimatableValue()
    {
        this(new n.d_2(1f, 1f));
    }

    @Override
    public e.a<n.d_2, n.d_2> createAnimation()
    {
        return new e.k_2(keyframes);
    }

    /**
     * A single fixed value becomes a one-keyframe list through the base constructor.
     */
    public ScaleAnimatableValue(n.d_2 defaultValue)
    {
        super(defaultValue);
    }

    public ScaleAnimatableValue(List<n.a<n.d_2>> keyframes)
    {
        super(keyframes);
    }
}
