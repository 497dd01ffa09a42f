/*
 * Holds one rectangular tile of a larger canvas. Its Painter owns the tile's pixel buffer, and
 * setPosition places the tile so that canvas coordinates given to the painter land inside this
 * tile. toBitmap copies the pixels out as an ARGB_8888 Bitmap.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.Point;

public final class BrushTile
{
	private Painter painter;
	
	private int width;
	private int height;
	
	private int offsetX;
	private int offsetY;
	
	public int marker = 0;

	public BrushTile(int offsetX, int offsetY, int width, int height)
	{
		super();
		
		this.width = width;
		this.height = height;
		
		this.painter = new Painter(width,height);
		
		setPosition(offsetX, offsetY);
	}
	
	public Bitmap toBitmap()
	{	
		return Bitmap.createBitmap(painter.pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public Point getOffset()
	{
		return new Point(offsetX,offsetY);
	}
	
	public Painter getPainter()
	{
		return painter;
	}

	public int getWidth()
	{
		return width;
	}

	public void setPosition(int offsetX, int offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		// The tile origin is passed negated, so the painter subtracts it from each canvas position
		// it receives.
		painter.setOffset(-offsetX,-offsetY);
	}
	
	@Override
	public void finalize() throws Throwable
	{
		painter = null;
	}
}
