/*
 * Integer keyframe value whose animation is an e.b_2 built over the same keyframe list.
 */
package animation.value;

import java.util.List;

public class IntegerAnimatableValue extends BaseAnimatableValue<Integer, Integer>
{
    public IntegerAnimatableValue(List<n.a<Integer>> keyframes)
    {
        super(keyframes);
    }

    @Override
    public e.a<Integer, Integer> createAnimation()
    {
        return new e.b_2(keyframes);
    }
}
