package text.render;

import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroTextStyle;

import app.shadow.ShadowSettings;

/**
 * This is used to select and initialize the correct TextRenderer
 *
 */
public class TextRendererSelector {

	/**
	 * These fields are per instance, so each selector keeps its own renderers, colors and
	 * shadow settings.
	 */
	private TextRenderer paragraphRenderer;
	private TextRenderer bubbleRenderer;
	
	public TextRendererSelector () {
		paragraphRenderer = new ParagraphTextRenderer();
		bubbleRenderer = new BubbleTextRenderer();
	}
	
	public TextRenderer selectRenderer (DaltetroDomPageNumber tA) {
		// Any style other than BUBBLE_TEXT, including null, gets the paragraph renderer.
		if (tA.getTextStyle() == DaltetroTextStyle.BUBBLE_TEXT)
			return bubbleRenderer;
		else
			return paragraphRenderer;
	}

    public TextRenderer selectRenderer (DaltetroDomText tA) {
        if (tA.getTextStyle() == DaltetroTextStyle.BUBBLE_TEXT)
            return bubbleRenderer;
        else
            return paragraphRenderer;
    }

	public void setColor(int color) {
		paragraphRenderer.setColor2(color);
		bubbleRenderer.setColor2(color);
	}
	
	/**
	 * Enables shadows on both renderers, though the paragraph renderer clears them when it draws.
	 */
	public void initialize (ShadowSettings config) {
		bubbleRenderer.setDrawingContext(config, true);
		paragraphRenderer.setDrawingContext(config, true);
	}
}
