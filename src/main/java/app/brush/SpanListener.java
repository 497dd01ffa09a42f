/*
 * Receives each rectangle, in buffer pixels, that a Painter reports as changed.
 */
package app.brush;

public interface SpanListener
{
	public void onSpan(int x, int y, int width, int height);
}
