/*
 * Supplies the default backdrop renderer; each call returns a new instance.
 */
package app.pdf.stamp;

public class BackgroundRendererFactory {

	public BackgroundRenderer createRenderer() {
		return new DefaultBackgroundRenderer();
	}
}
