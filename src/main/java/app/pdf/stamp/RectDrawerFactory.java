/*
 * Supplies a new ShadowDecoration as the RectDrawer implementation.
 */
package app.pdf.stamp;

public class RectDrawerFactory {
    public RectDrawer createDrawer() {
        return new ShadowDecoration();
    }
}
