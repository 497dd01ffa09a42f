/*
 * Holds the seven animatable parts of a transform: anchor point, position, scale, rotation,
 * opacity and two optional skew values. The no-argument constructor fills every slot with a
 * default value object, so skew and skew angle are non-null there even though they are nullable in
 * general. The getters return the stored objects themselves, and createAnimation hands the whole
 * transform to one animation object.
 */
package animation.value;

import android.graphics.PointF;

import androidx.annotation.Nullable;

public class AnimatableTransform implements i.b_2
{
    private final PositionAnimatableValue anchorPoint;
    private final AnimatableValue<PointF, PointF> position;
    private final ScaleAnimatableValue scale;
    private final FloatAnimatableValue rotation;
    private final OpacityAnimatableValue opacity;
    @Nullable
    private final FloatAnimatableValue skew;
    @Nullable
    private final FloatAnimatableValue skewAngle;

    public AnimatableTransform()
    {
        this(
                new PositionAnimatableValue(),
                new PositionAnimatableValue(),
                new ScaleAnimatableValue(),
                new FloatAnimatableValue(),
                new OpacityAnimatableValue(),
                new FloatAnimatableValue(),
                new FloatAnimatableValue()
        );
    }

    /**
     * Creates a new e.o_2 on each call and passes it this transform itself, not the individual
     * components.
     */
    public e.o_2 createAnimation() {
        return new e.o_2(this);
    }

    /**
     * Returns null for every drawable and layer, so this type yields no d.b_2 of its own.
     */
    @Nullable
    @Override
    public d.b_2 a(com.airbnb.lottie.f_2 drawable, j.a layer) {
        return null;
    }

    public PositionAnimatableValue getAnchorPoint() {
        return anchorPoint;
    }

    @Nullable
    public FloatAnimatableValue getSkewAngle() {
        return skewAngle;
    }

    public OpacityAnimatableValue getOpacity() {
        return opacity;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public FloatAnimatableValue getRotation() {
        return rotation;
    }

    public ScaleAnimatableValue getScale() {
        return scale;
    }

    @Nullable
    public FloatAnimatableValue getSkew() {
        return skew;
    }

    /**
     * Stores the arguments as given; only skew and skewAngle are marked nullable, and the other
     * five are expected to be non-null.
     */
    public AnimatableTransform(
            PositionAnimatableValue anchorPoint,
            AnimatableValue<PointF, PointF> position,
            ScaleAnimatableValue scale,
            FloatAnimatableValue rotation,
            OpacityAnimatableValue opacity,
            @Nullable FloatAnimatableValue skew,
            @Nullable FloatAnimatableValue skewAngle
    )
    {
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;
        this.skew = skew;
        this.skewAngle = skewAngle;
    }
}
