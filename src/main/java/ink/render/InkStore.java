/*
 * Holds ink strokes with every point packed into one shared int array, x in the low 16 bits and y
 * in the high 16. Each Stroke records its index range in that array, its attributes and its
 * bounding box. A stroke opens on the first addPoint after a close and takes the current color,
 * size, tool and type. While it is open, the setCurrent calls change that stroke instead of the
 * defaults, and endStroke closes and counts it. addStroke runs this whole sequence for one stroke,
 * and both arrays grow by fixed chunks.
 */
package ink.render;

import app.brush.IntRect;

public final class InkStore {
	private int pointCount = 0;
	private int strokeCount = 0;

	private final int POINT_CHUNK = 16*1024;
	private final int STROKE_CHUNK = 1*1024;

	private int[] points;
	private Stroke[] strokes;

	private boolean strokeOpen = false;

	/**
	 * Attributes copied into the next stroke that addPoint opens.
	 */
	private int currentColor, currentSize, currentTool, currentType;
	
	/**
	 * Creates an empty store which grows as strokes are added to it.
	 * Points are kept packed in an int[] to keep memory use low.
	 */
	public InkStore()
	{
		points = new int[POINT_CHUNK];
		strokes = new Stroke[STROKE_CHUNK];
		currentColor = 255;
		currentSize = 1;
		currentTool = 0;		// VOID
		currentType = 2;		// smooth
	}

	/**
	 * Adds a point to the current stroke, opening a new stroke if none is open.
	 * @param x
	 * @param y
	 */
	public final synchronized void addPoint(short x, short y) {
		// grow the array if we've run out
		if (pointCount >= points.length) {
			int[] tmpBuffer = points;
			points = new int [points.length + POINT_CHUNK];
			System.arraycopy(tmpBuffer, 0, points, 0, tmpBuffer.length);
		}

		// if this is the first point after an endStroke, create the stroke
		if (!strokeOpen) {
			Stroke stroke = new Stroke();
			// The new stroke sits at strokes[strokeCount] but is not counted until endStroke, so
			// getStrokeCount leaves it out.
			stroke.startIndex = pointCount;
			stroke.minX = x; stroke.maxX = x; stroke.minY = y; stroke.maxY = y;
			stroke.color = currentColor;
			stroke.size = currentSize;
			stroke.tool = currentTool;
			stroke.type = currentType;
			strokes[strokeCount] = stroke;
			strokeOpen = true;
		}

		// pack the point into one int, add to array, advance pointCount
		points[pointCount++] = ((y&0xffff) << 16) | (x&0xffff);
		
		// update stroke data
		Stroke pathStroke = strokes[strokeCount];
		// endIndex is exclusive: after the first point of a stroke that starts at index 0,
		// endIndex is 1.
		pathStroke.endIndex = pointCount;
		if (pathStroke.minX > x) pathStroke.minX = x; if (pathStroke.maxX < x) pathStroke.maxX = x; 
		if (pathStroke.minY > y) pathStroke.minY = y; if (pathStroke.maxY < y) pathStroke.maxY = y;
	}

	/**
	 * Appends all points as one stroke, then sets its attributes. Because the stroke is still
	 * open, the setters write to it and leave the defaults unchanged. Returns the new stroke's
	 * index, or -1 for an empty array, in which case nothing is added.
	 */
	public final  int addStroke(int[] points,  int tool, int size, int color, int aux, int type) {
		int n = points.length;
		if (n == 0) return -1;
		   
		for (int xy: points) {
			addPoint((short)(xy&0xffff), (short)(xy>>16));
		} 
		
		this.setCurrentTool(tool);
		this.setCurrentSize(size);
		this.setCurrentColor(color);
		this.setCurrentType(type);
		// setCurrentAux has an effect only on an open stroke, so it must run before endStroke.
		this.setCurrentAux(aux);
		this.endStroke();
		return strokeCount-1;
	}

	public final synchronized void endStroke() {
		if (strokeOpen) {
			// grow array if needed
			if (strokeCount + 1 >= strokes.length) 	{
				Stroke[] tmpBuffer = strokes;
				strokes = new Stroke[strokes.length + STROKE_CHUNK];
				System.arraycopy(tmpBuffer, 0, strokes, 0, tmpBuffer.length);
			}

			strokes[strokeCount].endIndex = this.getPointCount();
			strokeCount++;
			strokeOpen = false;
		}
	}

	public final int getPointCount() {
		return pointCount;
	}

	public final int getStrokeCount() {
		return strokeCount;
	}

	/**
	 * returns the points of a stroke, each packed as (short y << 16) | (short x)
	 * @param stroke stroke index
	 * @return (int x, int y) [(short x, short y)]
	 */
	public final int[] getStrokePoints(int stroke) {
		int[] result;

		// An out-of-range or empty stroke yields a one-element array holding 0, so callers can
		// always read index 0; otherwise the result is a copy of the stroke's range.
		if (stroke >= strokeCount) {
			return new int[1];
		} else {
			int n = strokes[stroke].endIndex - strokes[stroke].startIndex;
			if (n > 0) {
				result = new int[n];
				int start = strokes[stroke].startIndex;
				System.arraycopy(points, start, result, 0, n);
			} else {
				result = new int [1];
			}
		}
		return result;
	}

	
	public final int getStrokeColor(int stroke) {
		// A deleted or out-of-range stroke reports black with full alpha; the getters below fall
		// back in the same way, to type 2, tool 0 and size 0.
		if (stroke >= strokeCount || strokes[stroke].deleted)
			return 0xff000000;
		else
			return strokes[stroke].color;
	}

	public final boolean isDeleted(int stroke) {
		return strokes[stroke].deleted;
	}
	
	public final IntRect getStrokeBounds(int stroke) {
		if (stroke >= strokeCount || strokes[stroke].deleted)
			return null;

		IntRect ptBox = new IntRect(strokes[stroke].minX, strokes[stroke].minY, 
							strokes[stroke].maxX-strokes[stroke].minX, strokes[stroke].maxY-strokes[stroke].minY);
		// The padding is half the size plus one on each side, one more than getBounds uses.
		ptBox.inflate((strokes[stroke].size >> 1) + 1, (strokes[stroke].size >> 1) + 1);
		
		return ptBox;
	}
	
	public final int getStrokeType(int stroke) {
		if (stroke >= strokeCount || strokes[stroke].deleted)
			return 2;
		else
			return strokes[stroke].type;
	}

	public final int getStrokeTool(int stroke) {
		if (stroke >= strokeCount || strokes[stroke].deleted)
			return 0;
		else
			return strokes[stroke].tool;
	}
	
	public final int getStrokeSize(int stroke) {
		if (stroke >= strokeCount || strokes[stroke].deleted)
			return 0;
		else
			return strokes[stroke].size;
	}
	
	public final boolean setCurrentColor(int color) {
		if (strokeOpen) {
			return this.setStrokeColor(strokeCount, color);
		}
		// Only the low 24 bits are kept; the renderer adds alpha back when drawing.
		currentColor = (color) & 0x00ffffff;
		return true;
	}
	
	public final boolean setStrokeColor(int stroke, int color) {
		if (stroke > strokeCount || strokes[stroke].deleted)
			return false;
		strokes[stroke].color = (color) & 0x00ffffff;
		return true;
	}

	public final boolean setCurrentType(int type) {
		if (strokeOpen) {
			return this.setStrokeType(strokeCount, type);
		}
		currentType = type;
		return true;
	}
	
	public final boolean setStrokeType(int stroke, int type) {
		if (stroke > strokeCount || strokes[stroke].deleted)
			return false;
		strokes[stroke].type = type;
		return true;
	}

	public final boolean setCurrentTool(int tool) {
		if (strokeOpen) {
			return this.setStrokeTool(strokeCount, tool);
		}
		currentTool = tool;
		return true;
	}
	
	public final boolean setStrokeTool(int stroke, int tool) {
		if (stroke > strokeCount || strokes[stroke].deleted)
			return false;
		strokes[stroke].tool = tool;
		return true;
	}

	public final boolean setCurrentAux(int aux) {
		if (strokeOpen) {
			return this.setStrokeAux(strokeCount, aux);
		}
		// No default aux exists, so with no open stroke the value is dropped and false is
		// returned.
		return false;
	}
	
	public final boolean setStrokeAux(int stroke, int aux) {
		if (stroke > strokeCount || strokes[stroke].deleted)
			return false;
		strokes[stroke].aux = aux;
		return true;
	}


	public final boolean setCurrentSize(int size) {
		if (strokeOpen) {
			return this.setStrokeSize(strokeCount, size);
		} 
		currentSize = size;
		return true;
	}
	
	public final boolean setStrokeSize(int stroke, int size) {
		if (stroke > strokeCount || strokes[stroke].deleted)
			return false;
		strokes[stroke].size = size;
		return true;
	}

	/**
	 * Unions the boxes of live strokes, each widened by half its size: a stroke spanning x 10..50
	 * with size 6 covers 7..53. Returns null when no live stroke exists, because the sentinels
	 * then stay untouched.
	 */
	public final IntRect getBounds() {
		int x, y, x2, y2, margin;
		x = y = Integer.MAX_VALUE;
		x2 = y2 = Integer.MIN_VALUE;
		for (int stroke = 0; stroke < strokeCount; stroke++) {
			if (strokes[stroke].deleted) continue;
			margin = strokes[stroke].size >> 1;
			int xx = strokes[stroke].minX - margin;
			int yy = strokes[stroke].minY - margin;
			int xx2 = strokes[stroke].maxX + margin;
			int yy2 = strokes[stroke].maxY+ margin;
			if (xx < x) x = xx; if (xx2 > x2) x2 = xx2; 
			if (yy < y) y = yy; if (yy2 > y2) y2 = yy2; 
		}
		if (x == Integer.MAX_VALUE || y == Integer.MAX_VALUE || x2 == Integer.MIN_VALUE || y2 == Integer.MIN_VALUE)
			return null;
		return new IntRect(x, y, x2-x, y2-y);
	}
	

}
