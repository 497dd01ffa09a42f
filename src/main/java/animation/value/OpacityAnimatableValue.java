/*
 * Integer keyframe value whose default is a single keyframe of 100; its animation is an e.e_2 over
 * the keyframes.
 */
package animation.value;

import java.util.List;

public class OpacityAnimatableValue extends BaseAnimatableValue<Integer, Integer>
{
    public OpacityAnimatableValue() {
        super(100);
    }

    @Override
    public e.a<Integer, Integer> createAnimation() {
        return new e.e_2(keyframes);
    }

    public OpacityAnimatableValue(List<n.a<Integer>> keyframes) {
        super(keyframes);
    }
}
