/*
 * Keyframes of i.c_2 values, animated through an e.d_2 built over the same list.
 */
package animation.value;

import java.util.List;

public class ShapeAnimatableValue extends BaseAnimatableValue<i.c_2, i.c_2>
{
    public ShapeAnimatableValue(List<n.a<i.c_2>> keyframes)
    {
        super(keyframes);
    }

    @Override
    public e.a<i.c_2, i.c_2> createAnimation()
    {
        return new e.d_2(keyframes);
    }
}
