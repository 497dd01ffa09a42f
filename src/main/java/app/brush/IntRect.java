/*
 * Mutable integer rectangle whose right and bottom edges, x + width and y + height, are exclusive.
 * union and inflate change it in place, while intersection returns a new rectangle.
 */
package app.brush;

public class IntRect
{
	public int x;
	public int y;
	public int width;
	public int height;
	
	public IntRect(int x, int y, int width, int height)
	{
		super();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public void union(IntRect r)
	{
		int right = Math.max(x + width, r.x + r.width);
		int bottom = Math.max(y + height, r.y + r.height);
		x = Math.min(x, r.x);
		y = Math.min(y, r.y);
		width = right - x;
		height = bottom - y;
	}
	
	/**
	 * Each side moves out by its delta, so the size grows by twice that delta.
	 */
	public void inflate(int widthDelta, int heightDelta)
	{
		x -= widthDelta;
		y -= heightDelta;
		width += 2 * widthDelta;
		height += 2 * heightDelta;
	}
	
	/**
	 * Returns null when the overlap is empty. Rectangles that only touch, such as (0,0,4,4) and
	 * (4,0,2,2), give left = right = 4 and so return null.
	 */
	public IntRect intersection(IntRect r)
	{
		int left = Math.max(x,r.x);
		int right = Math.min(x + width,r.x + r.width);

		if (left >= right)
		{
			return null;
		}
		
		int top = Math.max(y, r.y);
		int bottom = Math.min(y + height, r.y + r.height);
		
		if (top >= bottom)
		{
			return null;
		}
		
		return new IntRect(left,top,right - left,bottom - top);
	}

	public boolean intersects(IntRect r)
	{
		int left = Math.max(x,r.x);
		int right = Math.min(x + width,r.x + r.width);
		
		if (left >= right)
		{
			return false;
		}

		int top = Math.max(y,r.y);
		int bottom = Math.min(y + height, r.y + r.height);

		return (top < bottom);
	}
}
