/*
 * Paints brush dabs into an ARGB int buffer using fixed-point coordinates with shift fractional
 * bits, so callers pass positions scaled by 8. paintAt places one dab. lineTo walks from the last
 * dab in Bresenham steps and places a dab every step sub-pixel units. Both go through stampAt,
 * which picks the kernel for the sub-pixel phase and blends the tint into the pixels inside clip.
 * Each change goes through markDirty, which either calls the SpanListener or widens dirty.
 */
package app.brush;

import android.graphics.Point;

public class Painter
{
	private Stamp stamp;

	/**
	 * Number of fractional coordinate bits; setStamp fixes it at 3, so one pixel is 8 units.
	 */
	private int shift;

	/**
	 * Dab spacing along the major axis of a line, in sub-pixel units.
	 */
	private int step;

	private int offsetX;
	private int offsetY;
	
	private int centerX;
	private int centerY;
	
	private int color;
	private int width;
	private int height;
	
	private int stampWidth;
	private int stampHeight;
	
	private int tint;
	private int tintRed;
	private int tintGreen;
	private int tintBlue;
	
	/**
	 * While true, markDirty passes each change straight to the listener instead of collecting it
	 * in dirty.
	 */
	private boolean immediate = true;
	
	private int lastX;
	private int lastY;
	
	/**
	 * Clip edges in buffer pixels. right and bottom are inclusive, unlike IntRect's exclusive x +
	 * width.
	 */
	private int left;
	private int right;
	private int top;
	private int bottom;
	
	/**
	 * Coverage kernels indexed [x phase][y phase] by the low shift bits of a fixed-point position.
	 */
	private int[][][] patterns;

	private SpanListener listener;

	/**
	 * Reused for every dab: stampAt changes only x and y, and width and height come from setStamp.
	 */
	private IntRect stampRect;
	
	protected int[] pixels;
	
	private IntRect dirty = null;
	private IntRect clip;
	
	/**
	 * Origin that fillRect adds to caller coordinates. setOffset moves it, while clip stays where
	 * it is.
	 */
	public IntRect bounds;
	
	public Painter(int width, int height)
	{
		this(new int[width * height],width,height);
		// Fills with color, which the delegated constructor has already set.
		clear();
	}

	public Painter(int[] pixels, int width, int height)
	{
		super();

		this.pixels = pixels;
		this.width = width;
		this.height = height;
		
		bounds = new IntRect(0,0,width,height);
		// bounds is passed to itself, so its zero origin stays zero and clip becomes a separate
		// copy covering the full buffer.
		setBounds(bounds);
		
		setColor(0xFF00FFFF);
		setTint(0xFF888888);
		
		setStamp(SoftStamp.of(3));
	}
	
	/**
	 * Bresenham walk in sub-pixel space: the major axis advances on every iteration, and d decides
	 * when the minor axis steps. lastX and lastY end at the last dab, not at (xb, yb). closed also
	 * stamps the start point.
	 */
	private final void drawLine(int xa, int ya, int xb, int yb, boolean closed)
	{
		int dx, dy, ix, iy, minX, minY;
		
		dx = xb - xa;
		
		if (dx < 0)
		{
			dx = -dx;
			minX = (xb >> shift);
			ix = -1;
		}
		else
		{
			minX = (xa >> shift);
			ix = 1;
		}

		dy = yb - ya;
		
		if (dy < 0)
		{
			dy = -dy;
			minY = (yb >> shift);
			iy = -1;
		}
		else
		{
			minY = (ya >> shift);
			iy = 1;
		}

		if (dy <= dx)
		{
			int di = dy << 1;
			int d = di - dx;
			int ni = (dy - dx) << 1;
			
			if (closed)
			{
				stampAt(xa, ya);
			}
			
			int x = xa + ix;
			int y = ya;
			
			// Starting at step - 1 and stamping when n reaches 0 puts dabs at step, 2*step and so
			// on from the start; with step 8 the first dab lies one pixel away.
			int n = step - 1;
			
			for (int i = 0; i < dx; i++)
			{
				if (d > 0)
				{
					d += ni;
					y += iy;
				}
				else
				{
					d += di;
				}

				if (n <= 0)
				{
					n = step;
					stampAt(x, y);
				}
				
				x += ix;
				n -= 1;
			}
		}
		else
		{
			int di = dx << 1;
			int d = di - dy;
			int ni = (dx - dy) << 1;
			
			if (closed)
			{
				stampAt(xa, ya);
			}
			
			int x = xa;
			int y = ya + iy;
			
			int n = step - 1;
			
			for (int i = 0; i < dy; i++)
			{
				if (d > 0)
				{
					d += ni;
					x += ix;
				}
				else
				{
					d += di;
				}
				
				if (n <= 0)
				{
					n = step;
					stampAt(x, y);
				}
				
				y += iy;
				n -= 1;
			}
		}
		
		// One rectangle covers the whole segment, from the smaller endpoint pixel and widened by
		// the stamp size to include dabs at the far end.
		markDirty(minX, minY, (dx >> shift) + stampWidth, (dy >> shift) + stampHeight);
	}
	
	private final void notifyListener(int x, int y, int width, int height)
	{
		SpanListener listener = this.listener;
		
		if (listener != null)
		{
			listener.onSpan(x, y, width, height);
		}
	}
	
	private final void stampAt(int xa, int ya)
	{
		int x = xa >> shift;
		// lastX and lastY are recorded even when the clip leaves nothing to draw.
		int y = ya >> shift;

		lastX = xa;
		lastY = ya;
		
		// The low shift bits select the kernel sampled for this sub-pixel phase.
		int[] selector = patterns[xa & tileMask][ya & tileMask];
		IntRect stamp = stampRect;
		
		stamp.x = x;
		stamp.y = y;
		
		stamp = clip.intersection(stamp);
		
		if (stamp == null)
		{
			return;
		}

		// Kernel elements skipped per row where the stamp leaves the clip on the left or right
		int elementJump = 0;
		int stampX1 = x + stampWidth - 1;

		if (x < left)
		{
			elementJump += left - x;
		}
		
		// The start index skips the left overhang, and rows above top are added next.
		int stampX0 = elementJump;

		if (stampX1 > right)
		{
			elementJump += stampX1 - right;
		}

		if (y < top)
		{
			// Example: with a stamp 7 wide starting 2 rows above top, 14 kernel entries are
			// skipped.
			stampX0 += (top - y) * stampWidth;
		}
		
		// Pixel index of the clipped top-left corner; rowEnd is one row past the last clipped row.
		int rowJump = stamp.x + stamp.y * width;
		int rowEnd = stamp.height * width + rowJump;
	
		while (rowJump < rowEnd)
		{
			int spanEnd = stamp.width + rowJump;
			
			for (int p = rowJump; p < spanEnd; p++)
			{
				int n = selector[stampX0];
				
				if (n != 0)
				{
					// Full coverage writes the tint unchanged, including its alpha.
					if (n >= 0xFF)
					{
						pixels[p] = tint;
					}
					else
					{
						int bg = pixels[p];
						
						if (bg != tint)
						{
							int fr = bg & 0xFF0000;
							int fg = bg & 0xFF00;
							int fb = bg & 0xFF;
							
							// Each channel stays in its own bit position and moves toward the tint
							// by n/256. Red uses long because a difference up to 0xFF0000 times
							// 255 exceeds int. Example: blue 0 moving toward 0x88 with n 128 gives
							// 68.
							fr = (fr + (int) (((long) (tintRed - fr) * n) >> 8)) & 0xFF0000;
							fg = (fg + (((tintGreen - fg) * n) >> 8)) & 0xFF00;
							fb = (fb + (((tintBlue - fb) * n) >> 8)) & 0xFF;
							
							pixels[p] = fb | fr | 0xFF000000 | fg;
						}
					}
				}
				
				stampX0 += 1;
			}
			
			rowJump += width;
			stampX0 += elementJump;
		}
	}
	
	/**
	 * Coordinates are buffer pixels. In deferred mode union keeps dirty as the bounding box of all
	 * changes.
	 */
	private final void markDirty(int x, int y, int width, int height)
	{
		if (!immediate)
		{
			IntRect r = new IntRect(x, y, width, height);

			if (dirty == null)
			{
				dirty = r;
			}
			else
			{
				dirty.union(r);
			}
		}
		else
		{	
			notifyListener(x, y, width, height);
		}
	}
	
    public void clear()
    {
    	// fillRect adds the bounds origin, so the tile's own origin is passed back out.
    	fillRect(-bounds.x,-bounds.y,this.width,this.height);
    }
    
    /**
     * Uses the same fixed-point units as paintAt and starts from the last dab rather than the
     * previous target, without stamping that start again.
     */
    public void lineTo(int x, int y)
    {
    	x += offsetX;
    	y += offsetY;
    	
		drawLine(lastX,lastY,x,y,false);
    }

    /**
     * Fills with color, not tint. A rectangle entirely outside the clip returns without reporting
     * a change.
     */
    public void fillRect(int x, int y, int width, int height)
    {
    	IntRect r = new IntRect(x + bounds.x, y + bounds.y, width, height);
    	
    	r = clip.intersection(r);
    	
    	if (r == null)
    	{
    		return;
    	}
    	
        for (y = 0; y < r.height; y++)
        {
        	int rowOffset = (r.y + y) * this.width;
        	int rx = r.x + rowOffset;
        	
            for (x = 0; x < r.width; x++)
            {
            	pixels[rx + x] = color;
            }
        }
        
        markDirty(r.x,r.y,r.width,r.height);
    }

    public final int getColor()
    {
    	return color;
    }
    
    public final int getHeight()
    {
    	return height;
    }

    public Point getPosition()
    {
    	return new Point(lastX - offsetX,lastY - offsetY);
    }

    public final int getWidth()
    {
    	return width;
    }

    public final void setColor(int color)
    {
    	this.color = color;
    }

    private int tileSize;
    private int tileMask;
    
    /**
     * Setting the same stamp object again does nothing. The patterns must be at least tileSize by
     * tileSize, because stampAt indexes them with tileMask.
     */
    public final void setStamp(Stamp stamp)
    {
    	if (stamp != this.stamp)
    	{
    		this.stamp = stamp;
    		patterns = stamp.getPatterns();
    
			this.shift = 3;

			int tileSize2 = (tileSize = 1 << shift);
    		tileMask = tileSize2 - 1;
			
    		step = stamp.getStep();

    		stampWidth = stamp.getWidth();
    		stampHeight = stamp.getHeight();

    		stampRect = new IntRect(0, 0, stampWidth, stampHeight);

    		centerX = stamp.getCenterX();
    		centerY = stamp.getCenterY();

    		// Subtracting the center centers each dab on the caller's position. Example: bounds.x
    		// -16 and center 2 give (-16 - 2) << 3 = -144.
    		offsetX = (bounds.x - centerX) << shift;
    		offsetY = (bounds.y - centerY) << shift;
    	}
    }

    public final void setTint(int color)
    {
    	tint = color;
    	
    	tintRed = color & 0xFF0000;
    	tintGreen = color & 0xFF00;
    	tintBlue = color & 0xFF;
    }

    /**
     * The argument is taken relative to the bounds origin, is modified in place, and is
     * intersected with bounds to form the clip.
     */
    public void setBounds(IntRect bounds)
    {
    	bounds.x += this.bounds.x;
    	bounds.y += this.bounds.y;

    	bounds = bounds.intersection(this.bounds);
    	
    	clip = bounds;
    	
    	left = bounds.x;
    	top = bounds.y;
    	
    	right = left + bounds.width - 1;
    	bottom = top + bounds.height - 1;
    }
    
    /**
     * Reports the whole stamp rectangle as changed, including any part the clip removed.
     */
    public void paintAt(int x, int y)
    {
    	x += offsetX;
    	y += offsetY;

    	stampAt(x,y);

    	x >>= shift;
    	y >>= shift;
  
    	markDirty(x, y, stampWidth, stampHeight);
    }
    
	public final void setOffset(int x, int y)
	{
	    bounds.x = x;
	    bounds.y = y;
	    
    	offsetX = (bounds.x - centerX) << shift;
    	offsetY = (bounds.y - centerY) << shift;
	}
}
