package com.evernote.skitchkit.graphics;

import android.graphics.RectF;

/**
 * This is a extension of android.graphics.RectF that handles bound constrain as well as some related
 * methods
 *
 */
public class BoundedRectangle extends RectF {

    /**
     * Used as the minimum edge length that adjustSide keeps along either axis. It is never added
     * to the bounds themselves.
     */
    private float  margin;

    /**
     * Create a bounding rect area based rect provided
     * *
     */
    public BoundedRectangle(RectF boundary, float margin) {
        super(boundary);
        this.margin = margin;
    }


    /**
     * Limits an offset along the given axis so that this rectangle, moved by it, stays within the bounds
     * @param bounds the bounding rectangle
     * @param axis the axis along which the offset is applied
     * @param offset the requested offset
     * @return the offset passed in or a clamped value that keeps the moved rectangle within bounds
     */
    public float constrainOffset(RectF bounds, Axis axis, float offset) {
        // Only one edge is clamped. The minimum edge is tested first, so when this rectangle is
        // longer than the bounds along the axis, aligning the minimum edges wins and the maximum
        // edge still overflows. Example: left 10, right 50 inside 0..100: offset -20 gives -10,
        // offset 60 gives 50, offset 30 stays 30.
        float minSide = axis.getMinSide().getSide(this);
        float maxSide = axis.getMaxSide().getSide(this);
        float boundsMinSide = axis.getMinSide().getSide(bounds);
        float boundsMaxSide = axis.getMaxSide().getSide(bounds);
        float result = offset;
        if (boundsMinSide > minSide + offset) {
            result = boundsMinSide - minSide;
        } else if (boundsMaxSide < maxSide + offset) {
            result = boundsMaxSide - maxSide;
        }
        return result;
    }


    /**
     * Determines if the rectangle passed is completely beyond the side in question
     * @param side
     * @param rect
     * @return
     */
    public boolean isSideBeyond(Side side, RectF rect){
        // Equal edges count as beyond. Max sides compare with >= and min sides with <=, so the
        // result is true when rect does not reach past this edge on that side.
        if ( side.isMax() ){
            return ( side.getSide(this) >= side.getSide(rect) );
        } else {
            return ( side.getSide(this) <= side.getSide(rect) );
        }
    }


    /**
     * Expands or shrinks each end of a rectangle as necessary to remain within bounds and maintain a sane side length
     * @param w the width adjustment, note: +ive value shrinks the rectangle, -ive values expands the rectangle
     * @param h the height adjustment, see above
     * @param rect the bounding rectangle
     */
    public void expandEdges(float w, float h, RectF rect) {
        // Each change is split evenly between the two opposite edges, and min edges get the
        // negated half. Example: w = 40 moves left by +20 and right by -20, shrinking the width by
        // 40 unless clamping or truncation trims a side.
        adjustSide(rect, Side.Left, w/-2);
        adjustSide(rect, Side.Right, w/2);
        adjustSide(rect, Side.Top, h/-2);
        adjustSide(rect, Side.Bottom, h/2);
    }

    /**
     * Resize the rect adjusting each side by the remainder of its width or height after
     * taking the fraction provided away
     * @param fraction a value between 0 and 1
     * @param rect the bounding rectangle
     */
    public void expandByFraction(float fraction, RectF rect) {
        // Example: width 200 and fraction 0.75 give a remainder of 50, so each horizontal edge
        // moves in by 25. Fraction 1 changes nothing, and a fraction above 1 gives a negative
        // remainder, which expands.
        expandEdges(scaledRemainder(this.width(),fraction), scaledRemainder(this.height(),fraction), rect);
    }


    /**
     * Adjust the edge length based side dimension.
     * @param rect the bounding rectangle
     * @param side the side to adjust
     * @param adjust the requested amount to expand or shirink by, sign determines direction.
     */
    public void adjustSide(RectF rect, Side side, float adjust){

        float amount = 0f;
        float rectSide = side.getSide(this);
        float boundSide = side.getSide(rect);


        float dimension = side.getSides().getRectDimention(this);

        // Min edges (left, top) go through clampMaxSide and max edges through clampMinSide. Both
        // return the edge change with the opposite sign, which is why the result is negated below.
        if (side.isMin()){
           amount = clampMaxSide(dimension, margin, rectSide, boundSide, adjust);
        } else {
           amount = clampMinSide(dimension, margin, rectSide, boundSide, adjust);
        }

        // The cast binds before the negation, so the amount is truncated toward zero first: 2.7
        // moves the edge by -2. addToRectSide then drops the move entirely if it would collapse or
        // invert the rectangle.
        side.addToRectSide(this, ((int) amount * -1));
    }

    public float getMargin() {
        return margin;
    }


    public void setMargin(float margin) {
        this.margin = margin;
    }


    /**
     * Verify the resulting rect maintains a minimum length and is still within the bounds or margin adjusted bounds
     * of the containing rect
     * @param rectDimension the current length of the rectangle in question along this axis
     * @param minimum the minimum length allowed AND additional allowance for the bounding container
     * @param rectSide the current +/-edge position of the rect
     * @param containerSide the current +/-edge position of the bounds in question
     * @param adjust the change in length to desired to the rect
     * @return the value passed in or a clamped value to maintain the contraints of minimum length and remain within bounds
     */
    private float clampMinSide( float rectDimension, float minimum, float rectSide, float containerSide, float adjust){
        // Used for right and bottom edges, where a negative adjust pushes the edge outward.
        // Example with bound 100: edge 90 and adjust -20 would reach 110, so the result becomes
        // -10 and the edge stops at 100.
        float result = adjust;
        if ( rectDimension - adjust < minimum ) {
            result = rectDimension - minimum;
        } else if (rectSide - adjust > containerSide ) {
            result = (containerSide - rectSide) * -1;
        }
        return result;
    }

    /**
     * Verify the resulting rect maintains a minimum length and is still within the bounds or margin adjusted bounds
     * of the containing rect
     * @param rectDimension the current length of the rectangle in question along this axis
     * @param minimum the minimum length allowed AND additional allowance for the bounding container
     * @param rectSide the current +/-edge position of the rect
     * @param containerSide the current +/- edge position of the bounds in question
     * @param adjust the change in length requested to the rect
     * @return the value passed in or a clamped value to maintain the contraints of minimum length and remain within bounds
     */
    private float clampMaxSide( float rectDimension, float minimum, float rectSide, float containerSide, float adjust){
        // Used for left and top edges, where a negative adjust shrinks the length and a positive
        // one pushes the edge outward. Example with margin 50 and length 100: adjust -60 becomes
        // -50, leaving length 50. With bound 0, edge 10 and adjust 20, the result is 10 and the
        // edge stops at 0.
        float result = adjust;
        if ( rectDimension + adjust < minimum ) {
            result = minimum - rectDimension;
        } else if (rectSide - adjust < containerSide ) {
            result = (containerSide - rectSide) * -1;
        }
        return result;
    }


    /**
     * Shortcut to access the remaining percentage of dimension provided after accounting for the target percentage
     * @param dimension the length along this axis
     * @param percent the target percentage to take away
     * @return
     */
    public int scaledRemainder ( float dimension, float percent ){
        // Truncated to int, so fractional pixels are dropped before expandEdges halves the value.
        return (int)(dimension - ( dimension * percent ));
    }


    public enum Side {
        Left,
        Right,
        Top,
        Bottom;

        public Axis getSides(){
            switch (this){
                case Left:
                case Right:
                        return Axis.Horizontal;
                case Top:
                case Bottom:
                        return Axis.Vertical;
                default:
                    throw new IllegalArgumentException("Side must have a value.");
            }
        }

        public float getSide(RectF rectf){
            switch (this){
                case Left:
                    return rectf.left;
                case Right:
                    return rectf.right;
                case Top:
                    return rectf.top;
                case Bottom:
                    return rectf.bottom;
                default:
                    throw new IllegalArgumentException("Side must have a value");
            }
        }

        public void addToRectSide(RectF rect, float amount){
            switch (this){
                case Left:
                    // Each move is applied only if the edge stays strictly on its side of the
                    // opposite edge. Otherwise the move is dropped, not clamped.
                    if( ( rect.left + amount ) < rect.right ){
                        rect.left += amount;
                    }
                    break;
                case Right:
                    if( ( rect.right + amount ) > rect.left){
                        rect.right += amount;
                    }
                    break;
                case Top:
                    if( ( rect.top + amount ) < rect.bottom){
                        rect.top += amount;
                    }
                    break;
                case Bottom:
                    if( ( rect.bottom + amount ) > rect.top){
                        rect.bottom += amount;
                    }
                    break;
            }

        }

        public boolean isMin(){
            return this == Side.Left || this == Side.Top;
        }

        public boolean isMax(){
            return this == Side.Right || this == Side.Bottom;
        }

    }

    public enum Axis {
        Horizontal,
        Vertical;

        public Side getMinSide(){
            switch (this){
                case Horizontal:
                    return Side.Left;
                case Vertical:
                    return Side.Top;
                default:
                    throw new IllegalArgumentException("Sides must have a value of either Horizontal or Vertical");
            }
        }

        public Side getMaxSide(){
            switch (this){
                case Horizontal:
                    return Side.Right;
                case Vertical:
                    return Side.Bottom;
                default:
                    throw new IllegalArgumentException("Sides must have a value of either Horizontal or Vertical");
            }
        }

        public float getRectDimention(RectF rectf){
            switch ( this ){
                case Horizontal:
                    return rectf.width();
                case Vertical:
                    return rectf.height();
                default:
                    throw new IllegalArgumentException("Sides must have a value of either Horizontal or Vertical");
            }
        }
    }

}
