package ink.parse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * An ink picture read from its XML. The root element carries the picture's attributes (width,
 * gridSpacingX, gridSpacingY, backgroundColor, gridColor); each "stroke" element carries tool,
 * size, color, aux and type attributes and its points as text: x and y numbers in pairs,
 * separated by commas or white space.
 */
public final class InkPicture {
	private Element root;
	private ParsedStrokes strokes;

	public void parse(String xml) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
		root = document.getDocumentElement();
		strokes = new ParsedStrokes();
		NodeList list = document.getElementsByTagName("stroke");
		for (int i = 0; i < list.getLength(); i++) {
			Element stroke = (Element) list.item(i);
			strokes.add(parsePoints(stroke.getTextContent()), attribute(stroke, "tool"), attribute(stroke, "size"),
					attribute(stroke, "color"), attribute(stroke, "aux"), attribute(stroke, "type"));
		}
	}

	/** Null when the stroke has no point. */
	private static int[] parsePoints(String text) {
		ArrayList<Integer> values = new ArrayList<Integer>();
		for (String part : text.trim().split("[,\\s]+")) {
			if (part.length() > 0) {
				values.add(Integer.valueOf(part));
			}
		}
		int count = values.size() / 2;
		if (count == 0) {
			return null;
		}
		int[] points = new int[count];
		for (int i = 0; i < count; i++) {
			int x = values.get(2 * i);
			int y = values.get(2 * i + 1);
			points[i] = ((y & 0xffff) << 16) | (x & 0xffff);
		}
		return points;
	}

	private static String attribute(Element element, String name) {
		return element != null && element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public String getWidth() {
		return attribute(root, "width");
	}

	public String getGridSpacingX() {
		return attribute(root, "gridSpacingX");
	}

	public String getGridSpacingY() {
		return attribute(root, "gridSpacingY");
	}

	public String getBackgroundColor() {
		return attribute(root, "backgroundColor");
	}

	public String getGridColor() {
		return attribute(root, "gridColor");
	}

	public ParsedStrokes getStrokes() {
		return strokes;
	}
}
