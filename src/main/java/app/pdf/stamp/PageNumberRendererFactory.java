/*
 * Supplies the default page-number renderer, sharing the given text renderer.
 */
package app.pdf.stamp;

public class PageNumberRendererFactory {

	public PageNumberRenderer createRenderer(TextRenderer textRenderer) {
		return new DefaultPageNumberRenderer(textRenderer);
	}
}
