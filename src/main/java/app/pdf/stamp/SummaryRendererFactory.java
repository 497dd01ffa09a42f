/*
 * Supplies the default summary renderer, sharing the given text renderer.
 */
package app.pdf.stamp;

public class SummaryRendererFactory {

	public SummaryRenderer createRenderer(TextRenderer textRenderer) {
		return new DefaultSummaryRenderer(textRenderer);
	}
}
