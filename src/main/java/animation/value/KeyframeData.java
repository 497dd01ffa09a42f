/*
 * Plain holder for optional start and end values, each given both as an integer and as a float
 * animatable value. Any of the four public final fields may be null, so readers must check each
 * one before use.
 */
package animation.value;

import androidx.annotation.Nullable;

public class KeyframeData
{

    @Nullable public final IntegerAnimatableValue startValue;
    @Nullable public final IntegerAnimatableValue endValue;
    @Nullable public final FloatAnimatableValue startFloat;
    @Nullable public final FloatAnimatableValue endFloat;

    public KeyframeData(
            @Nullable IntegerAnimatableValue startValue,
            @Nullable IntegerAnimatableValue endValue,
            @Nullable FloatAnimatableValue startFloat,
            @Nullable FloatAnimatableValue endFloat
    )
    {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startFloat = startFloat;
        this.endFloat = endFloat;
    }
}
