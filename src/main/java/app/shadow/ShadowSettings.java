package app.shadow;

/**
 * Holds the blur radius, vertical offset and color that the drawers read. Every drawer passes 0
 * for dx.
 */
public class ShadowSettings {

    private float radius;
    private float dy;
    /**
     * Unset fields stay zero, which gives a zero-radius, fully transparent shadow.
     */
    private int color;

    public int getColor() {
        return color;
    }
    public float getDy() {
        return dy;
    }
    public float getRadius() {
        return radius;
    }

    public void setColor(int color) {
        this.color = color;
    }
    public void setDy(float dy) {
        this.dy = dy;
    }
    public void setRadius(float radius) {
        this.radius = radius;
    }
}
