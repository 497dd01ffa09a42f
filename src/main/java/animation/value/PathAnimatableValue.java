/*
 * Keyframes of i.l_2 values that produce, through e.l_2, an animation whose output is an Android
 * Path.
 */
package animation.value;

import android.graphics.Path;

import java.util.List;

public class PathAnimatableValue extends BaseAnimatableValue<i.l_2, Path>
{
    public PathAnimatableValue(List<n.a<i.l_2>> keyframes)
    {
        super(keyframes);
    }

    @Override
    public e.a<i.l_2, Path> createAnimation()
    {
        return new e.l_2(this.keyframes);
    }
}
