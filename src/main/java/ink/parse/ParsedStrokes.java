package ink.parse;

import java.util.ArrayList;

/**
 * The strokes of an ink picture as read from the XML: packed points plus the attribute values
 * as written (null when absent), for InkRenderer to convert.
 */
public final class ParsedStrokes {
	private final ArrayList<int[]> points = new ArrayList<int[]>();
	private final ArrayList<String[]> attributes = new ArrayList<String[]>();

	/**
	 * Adds one stroke. Points are packed as InkStore keeps them: x in the low 16 bits, y in the
	 * high 16 bits.
	 */
	void add(int[] strokePoints, String tool, String size, String color, String aux, String type) {
		points.add(strokePoints);
		attributes.add(new String[]{tool, size, color, aux, type});
	}

	public int getCount() {
		return points.size();
	}

	public int[] getPoints(int i) {
		return points.get(i);
	}

	public String getToolName(int i) {
		return attributes.get(i)[0];
	}

	public String getSize(int i) {
		return attributes.get(i)[1];
	}

	public String getColor(int i) {
		return attributes.get(i)[2];
	}

	public String getAux(int i) {
		return attributes.get(i)[3];
	}

	public String getType(int i) {
		return attributes.get(i)[4];
	}
}
