/*
 * Turns serialized ink text into a bitmap and a PNG. The constructor strips an optional
 * RMMessageStart/RMMessageEnd wrapper and hands the text to InkDecoder and InkPicture. It then
 * scales grid spacing and stroke data from the picture's own width to the output width and loads
 * the strokes into an InkStore, whose bounds set the output height. render() paints one tile in
 * two passes, background and grid first and strokes second, and writePng() compresses a tile taken
 * from the origin. The smoothing helpers share the history fields, pathX/pathY and lastPoint, so
 * points must go through them in order, one stroke at a time.
 */
package ink.render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import app.brush.BrushTile;
import app.brush.IntRect;
import app.brush.Painter;
import app.brush.SoftStamp;
import app.brush.TaperStamp;
import ink.parse.InkDecoder;
import ink.parse.InkPicture;
import ink.parse.ParsedStrokes;

/** 
 * Converts ink XML into an InkStore and renders it into a bitmap.
 * writePng() writes the rendered ink to a stream.
 */
public class InkRenderer{
	/**
	 * Tool names indexed by tool id; addInk matches names from index 1, so "VOID" at index 0 is
	 * never matched by name.
	 */
	private static final String TOOL_NAMES[] = {"VOID", "Pencil", "Pen", "Whiter", "Eraser"};

	/**
	 * Color given to every "Whiter" stroke in place of a parsed color; it equals the default
	 * background.
	 */
	private static int whiterColor = Color.argb(255, 255, 255, 192);
	private int backgroundColor = Color.argb(255, 255, 255, 192);
	private int gridColor = Color.argb(255, 192, 192, 255);
	
	/**
	 * Output width in pixels; the constructor replaces it only when it is given a positive width.
	 */
	private int		width = 640;		// these are defaults only
	private int     gridSpacingY = 32;
	private int     gridSpacingX = 32;
	/**
	 * Fraction of the ink width that getHeight() adds below the ink bounds.
	 */
	private double  smoothing = 0.100d;
	private PenSettings penSettings = new PenSettings();
	private InkStore strokes;
	private IntRect bounds;

	/**
	 * The three smoothed points made for the current input point, written by the smoothing helpers
	 * and read by emitPoint.
	 */
	private int[] pathX = new int[3];
	private int[] pathY = new int[3];
	/**
	 * Smoothing history kept at nine times painter coordinates, so the integer divisions by 3 lose
	 * less before the final division by 9; slot 0 is the last blended output, 1 the previous input
	 * and 2 the newest input.
	 */
	private int historyX0;
	private int historyX1;
	private int historyX2;
	private int historyY0;
	private int historyY1;
	private int historyY2;
	/**
	 * Painter position after the last emitted segment; emitPoint measures distance from it.
	 */
	private Point lastPoint;
	
	

	
    /**
	 * Reads the whole stream into a string and parses it.
	 * 		doesn't check integrity of input
	 */
    public InkRenderer(InputStream src, int width) throws Exception {
        // Reads the stream 32000 chars at a time; readString closes the stream.
        this(readString(src, 32000), width);
    }
    
    /** 
     * Perform a crude check for the RMMessageStart/RMMessageEnd markers and extract the content between them.
     * 		doesn't check integrity of input
     */
    public InkRenderer(String src, int width) throws Exception {
        int keyPos = src.indexOf("RMMessageStart");
        if (keyPos >= 0) {
            int endPos = src.lastIndexOf("RMMessageEnd");
            // The content starts 14 characters after the marker, the length of "RMMessageStart".
            // It runs to the last RMMessageEnd if that lies at or after the content start, and
            // otherwise to the end of the text.
            src = (endPos >= keyPos + 14) ? src.substring(keyPos + 14, endPos) : src.substring(keyPos + 14);
        }
        String xml = InkDecoder.decode(src);

        InkPicture inkPicture = new InkPicture();
        inkPicture.parse(xml);
		// This runs before this.width is replaced, so a missing or non-numeric XML width falls
		// back to 640, not to the requested width.
		int xmlWidth = parseIntOrDefault(inkPicture.getWidth(), this.width);
		
		if (width > 0) {
			this.width = width;
		}
		// Ratio of source width to output width: ink 1280 wide rendered at 640 gives 2.0, which
		// halves grid spacing, coordinates and sizes.
		double scaleF = (double)xmlWidth / this.width;

        // Missing spacing parses to 0 and stays 0 after scaling, which turns off that grid
        // direction in drawGrid.
        gridSpacingY = scaleValue(parseIntOrDefault(inkPicture.getGridSpacingY(), 0), scaleF);
        gridSpacingX = scaleValue(parseIntOrDefault(inkPicture.getGridSpacingX(), 0), scaleF);
        // Setting the alpha byte makes both parsed and default colors opaque.
        backgroundColor = readIntAttribute(inkPicture.getBackgroundColor(), backgroundColor) | 0xFF000000;
        gridColor = readIntAttribute(inkPicture.getGridColor(), gridColor) | 0xFF000000;
        ParsedStrokes inkSerialized = inkPicture.getStrokes();

        strokes = new InkStore();
        // Any stroke whose numbers fail to parse makes addInk return false, so construction fails
        // instead of keeping a partial picture.
        if (!addInk(inkSerialized, strokes, scaleF))
        	throw new Exception("Error during inkStore creation");
        else {
        	bounds = strokes.getBounds();
        	// With no live strokes the bounds fall back to a 10 by 10 box at the origin, so
        	// getHeight() still has a value.
        	if (bounds == null)
        		bounds = new IntRect(0, 0, 10, 10);
        }
       }

    int scaleValue(int value, double factor) {
    	// Rounds value/factor to the nearest integer, with halves going up: 33 at factor 2 gives
    	// (33+1)/2 = 17, and 32 gives 16.5, truncated to 16.
    	return (int)((value + factor/2.0)/factor);
    }
    
	/**
	 * Returns false when either argument is null or any stroke field fails to parse; a stroke
	 * lacking points, tool, size or aux is only skipped, with a message.
	 */
	static boolean addInk(ParsedStrokes parsedStrokes, InkStore inkStore, double scaleF) {
		if (parsedStrokes == null || inkStore == null) return false;
		
		int src = 		0;
		int size = 		0;
		int color = 	0;
		int aux = 		0;
		int type = 		0;
		
		for (int i = 0, m = parsedStrokes.getCount(); i < m; i++) {
			int[] points = 			parsedStrokes.getPoints(i);
			String toolName =		parsedStrokes.getToolName(i);
			String sizeStr = 		parsedStrokes.getSize(i);
			String colorStr = 		parsedStrokes.getColor(i);
			String auxStr = 		parsedStrokes.getAux(i);
			String typeStr = 		parsedStrokes.getType(i);
			
			if (points == null || toolName == null || sizeStr == null || auxStr == null) {
				System.err.println("AddInk: Error parsing stroke " + i);
				continue;
			}
			
			try {
				for (src = 1; src < TOOL_NAMES.length; src++) {
					if (toolName.equals(TOOL_NAMES[src])) break;
				}
				// unknown tool names may be numeric tool ids
				if (src >= TOOL_NAMES.length) src = 0;
				// A known name gives its index. Any other name is read as a numeric tool id, and a
				// non-numeric name becomes 1 (Pencil).
				if (src == 0)
					try {src = Integer.valueOf(toolName);} catch (NumberFormatException e){src = 1;}
				
				size = 	Integer.valueOf(sizeStr);
				aux = Integer.valueOf(auxStr);
				if (toolName.equals("Whiter")) {
					color = whiterColor;
				} else {
					// A null colorStr reaches Integer.valueOf, which throws NumberFormatException
					// and ends addInk with false.
					color = Integer.valueOf(colorStr);
				}
				if (typeStr != null) {
					type = Integer.valueOf(typeStr);
				} else {
					// With no explicit type, a stroke whose first and last packed points are equal
					// gets type 1 and is drawn as a polyline; any other stroke gets type 2 and is
					// smoothed.
					type = (points[0] == points[points.length-1])? 1 : 2;
				}

				/*
				 * Adjust data for scale
				 */
				if (scaleF > 1.0) {
					// Only a factor above 1 rescales. At or below 1, points and size keep their
					// source values while grid spacing is still scaled.
					for (int j = 0, n = points.length; j < n; j++) {
						// x sits in the low 16 bits and y in the high 16, both as signed shorts;
						// each is divided and repacked, so at factor 2 the point (100, -40)
						// becomes (50, -20).
						short xx = (short)(points[j] & 0xffff), yy = (short)(points[j] >> 16);
						points[j] = (0xffff & (int)(xx/scaleF)) + (((int)(yy/scaleF)) << 16);
					}
					size = (int)(size/scaleF);
				}
				
				if (size < 1) size = 1;		// just in case someone tries to encode zero size
			} catch(Exception e) {
				System.err.println(e.getMessage());
				return false;
			}
			// The size is capped at 60 here, after the floor of 1 set above.
			inkStore.addStroke(points, src, (size > 60)? 60 : size, color, aux, type);
		}
		return true;
	}
	
	private final void drawSmoothLine(Painter painter, int[] points) {
		int lastValue;
		int x, y;
        // Coordinates are multiplied by 8 before they reach the painter, the same scale
        // drawPolyline uses. The first point seeds every history slot and is painted directly.
        resetHistory((short)(points[0] & 0xffff) << 3, ((short)(points[0] >> 16)) << 3, pathX, pathY);
		moveTo(pathX, pathY, painter);
		lastPoint = painter.getPosition();
		lastValue = points.length - 1;
		for (int j = 1; j < points.length; j++) {
			x = (short)(points[j] & 0xffff);
			y = ((short)(points[j] >> 16));
			x <<= 3;
			y <<= 3;
			// Inner points are smoothed, and the last one goes through setSmoothEnd so the line
			// ends exactly on it; a single-point stroke skips the loop and leaves only the first
			// dab.
			if (j < lastValue)
				this.computeSmoothPoints(x, y, pathX, pathY);
			else
				this.setSmoothEnd(x, y, pathX, pathY);
			this.emitPoint(pathX, pathY, painter);
		}
		lastPoint = painter.getPosition();
	}
	
	/**
	 * Draws straight segments through every point with no smoothing; drawStrokes uses it for
	 * strokes whose type is not 2.
	 */
	private void drawPolyline(Painter painter, int[] points) {
        short xTmp = (short)(points[0] & 0xffff);
        short yTmp = (short)(points[0] >> 16);
        painter.paintAt(xTmp << 3, yTmp << 3);
        lastPoint = painter.getPosition();
        for (int j = 1; j < points.length; j++) {
        	xTmp = (short)(points[j] & 0xffff);
        	yTmp = (short)(points[j] >> 16);
        	painter.lineTo(xTmp << 3, yTmp << 3);
        }
		lastPoint = painter.getPosition();
        
	}

	
	
	/*
	** Smooth Line Drawing
	*/
	private void setSmoothEnd(int xS, int yS, int[] xPt, int[] yPt) {
		// Runs a normal smoothing step to advance the history, then replaces the third output with
		// the raw end point.
		this.computeSmoothPoints(xS, yS, xPt, yPt);
		xPt[2] = xS; yPt[2] = yS;
	}
	
	private void resetHistory(int xS, int yS, int[] xPt, int[] yPt) {
		// Seeding all three slots with the start point makes the first smoothing steps begin from
		// a point at rest.
		this.historyX2 = this.historyX1 = this.historyX0 = xS * 9;
	    this.historyY2 = this.historyY1 = this.historyY0 = yS * 9;
		xPt[0] = xS; yPt[0] = yS;
		
	}
	
	/**
	 * Each smoothed point is drawn only when its larger axis distance from lastPoint reaches the
	 * pen step; nearer points are dropped, and lastPoint holds until the path has moved far
	 * enough. The step comes from penSettings.pen, not from the stamp set for the stroke.
	 */
	private void emitPoint(int[] xPt, int[] yPt, Painter painter) {
		int xD, yD;
		int step = this.penSettings.pen.getStep();
		for (int i = 0; i < 3; i++) {
			xD = (int)lastPoint.x - xPt[i];
			if (xD < 0) xD = -xD;
			yD = (int)lastPoint.y - yPt[i];
			if (yD < 0) yD = -yD;
			if (yD > xD) xD = yD;
			if (xD >= step) {
				painter.lineTo(xPt[i], yPt[i]);
				lastPoint = painter.getPosition();
			}
		}
	}
	
	private void moveTo(int[] xPt, int[] yPt, Painter painter) {
		painter.paintAt(xPt[0], yPt[0]);
	}
	
	/**
	 * Computes three smoothed points towards (x, y) from the point history
	 * 	and saves them into xPt and yPt.
	 */
	void computeSmoothPoints(int x, int y, int[] xPt, int[] yPt) {
		// Example along x, with all history 0 and a new input of 9 (stored as 81): px30 = 27, px31
		// = 54, px20 = 0, px21 = 9 and px22 = 9 + 45/3 = 24. The outputs are 0, 1 and 2, and the
		// history becomes 24 and 81.
		this.historyX2 = x * 9;
		this.historyY2 = y * 9;
		int px30 = this.historyX1 + ((this.historyX2 - this.historyX1)/3);
		int py30 = this.historyY1 + ((this.historyY2 - this.historyY1)/3);
		int px31 = this.historyX1 + ((this.historyX2 - this.historyX1)*2/3);
		int py31 = this.historyY1 + ((this.historyY2 - this.historyY1)*2/3);

		int px20 = this.historyX0 + ((this.historyX1 - this.historyX0)/3);
		int py20 = this.historyY0 + ((this.historyY1 - this.historyY0)/3);

		int px21 = px20 + ((px30 - px20)/3);
		int py21 = py20 + ((py30 - py20)/3);
		int px22 = px21 + ((px31 - px21)/3);
		int py22 = py21 + ((py31 - py21)/3);

		// px22 becomes the new base and the newest input moves into slot 1, so each call blends
		// the last output toward the two latest inputs.
		this.historyX0 = px22; this.historyX1 = this.historyX2;
		this.historyY0 = py22; this.historyY1 = this.historyY2;
	    xPt[0] = px20/9; xPt[1] = px21/9; xPt[2] = px22/9;
	    yPt[0] = py20/9; yPt[1] = py21/9; yPt[2] = py22/9;
	}
	
	
	/*
	** Data input/output
	*/
	void drawGrid(BrushTile tile) {
		// Fills the whole tile with the background, draws grid lines in gridColor, and restores
		// the painter's earlier color at the end.
		Painter painter = tile.getPainter();
		int color = painter.getColor();
		int x = (int)tile.getOffset().x;
		int y = (int)tile.getOffset().y;
		int width = (int)tile.getWidth();
		int height = (int)tile.getHeight();
		painter.setColor(backgroundColor);
		painter.fillRect(x, y, width, height);

		painter.setColor(gridColor);
	    if (gridSpacingX > 0) {
	    	// Vertical lines fall at spacing-1, 2*spacing-1 and so on across the full output
	    	// width, whatever the tile's x offset.
	    	for (int x0 = gridSpacingX - 1; x0 < this.width; x0 += gridSpacingX) {
	    		painter.fillRect(x0, y, 1, height);
	    	}
	    }
	    if (gridSpacingY > 0) {
	    	// Starts at the first line at or below the tile top: y = 100 with spacing 32 gives
	    	// (3+1)*32-1 = 127, and y = 95 gives 95 itself.
	    	for (int y0 = (y/gridSpacingY + 1)*gridSpacingY - 1; y0 < y + height; y0 += gridSpacingY) {
	    		painter.fillRect(0, y0, this.width, 1);
	    	}
	    }
		painter.setColor(color);
	}

	/**
	 * Draws the strokes that intersect the painter's tile.
	 * 
	 * @param painter
	 * @param strokes
	 * @param origin
	 */
	void drawStrokes(Painter painter, InkStore strokes, Point origin) {
		// The tile rectangle shares the coordinates of the stroke bounds, so strokes outside it
		// are skipped before any points are copied.
		IntRect tile = new IntRect(origin.x, origin.y, painter.getWidth(), painter.getHeight());
		
		if (strokes != null) {
			for (int s = 0; s < strokes.getStrokeCount(); s++) {
				if (strokes.isDeleted(s)) 
					continue;
				if (!strokes.getStrokeBounds(s).intersects(tile))
					continue;

				int[] points = strokes.getStrokePoints(s);
				// Tool 2 gets a taper stamp and every other tool a soft stamp, each sized by the
				// stroke.
				if (points.length >= 1) {
					// tool 2 is "Pen"
					if (strokes.getStrokeTool(s) != 2)
						painter.setStamp(SoftStamp.of(strokes.getStrokeSize(s)));
					else
						painter.setStamp(TaperStamp.of(strokes.getStrokeSize(s)));
					// The store keeps only 24-bit color, so alpha is added back here and strokes
					// are drawn opaque.
					painter.setTint(strokes.getStrokeColor(s) | 0xFF000000);
					if (strokes.getStrokeType(s) == 2)
						drawSmoothLine(painter, points);
					else
						drawPolyline(painter, points);
					
				}
			}
		}
	}

	/**
	 * Renders the full picture from the origin at the output width and content height. Returns
	 * false only when compress throws, after printing the trace; the boolean result of compress is
	 * not checked.
	 */
	public boolean writePng(OutputStream strm) throws Exception {
        int w = width;
        int h = getHeight();
        
        Bitmap bm = render(0, 0, w, h);
		try {
			// PNG is lossless, so Android ignores the quality argument.
			bm.compress(Bitmap.CompressFormat.PNG, 90, strm);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public Bitmap render(int x, int y, int w, int h) {
		BrushTile tile = new BrushTile(x, y, w, h);
		Painter g = tile.getPainter();
		// These PenSettings values are only a starting point; drawStrokes sets a stamp and tint
		// again for each stroke it draws.
		g.setTint(penSettings.penColor);
		g.setStamp(penSettings.pen);
		
		drawGrid(tile);
		drawStrokes(g, strokes, tile.getOffset());
		
		return tile.toBitmap();
	}
	
	public int getHeight() {
		// The bottom of the ink plus a margin of smoothing times the ink width: bounds y 10,
		// height 200 and width 300 give 10 + 200 + 30 = 240.
		return this.bounds.y + this.bounds.height + (int)(this.smoothing*this.bounds.width);
	}
	
	int readIntAttribute(String v, int defaultValue) {
		return this.parseIntOrDefault(v, defaultValue);
	}
	
	/**
	 * Returns defaultValue for null or non-numeric text, and otherwise the parsed decimal value.
	 */
	int parseIntOrDefault(String value, int defaultValue) {
		int ret;
		if (value != null) 
			try {ret = Integer.parseInt(value);} catch (NumberFormatException e){return defaultValue;}
		else
			return defaultValue;
		return ret;
	}
 
	/**
	 * Reads every character with the platform default charset, len at a time, and closes the
	 * stream even on failure. Returns null when nothing was read.
	 */
	static String readString(InputStream inputStream, int len) throws IOException {
		InputStreamReader isr = new InputStreamReader(inputStream);
		char[] cb = new char[len];
		int count;
		CharArrayWriter caw = new CharArrayWriter(len);
		try {
			while (true) {
			    count = isr.read(cb, 0, len);
			    if (count < 0) break;
			    if (count == 0) continue;
			    caw.write(cb, 0, count);
			}
		} finally {
			inputStream.close();
		}
		if (caw.size() == 0)
			return null;
		
		String iStr = caw.toString();
		caw.close();
		return iStr;
	}
    
}
