/*
 * Builds a round soft brush as size-by-size coverage kernels, one for each of the scale-by-scale
 * sub-pixel phases. of() shares one instance per radius below 300 and returns null for larger
 * radii.
 */
package app.brush;

public class SoftStamp implements Stamp
{
	private int radius;

	private int center;
	private int size;
	private int step;
	private int scale;
	private int[][][] patterns;

	private static SoftStamp[] cache = new SoftStamp[300];
	
	public SoftStamp(int radius)
	{
		this(radius,3);
	}

	public static SoftStamp of(int radius)
	{
		SoftStamp stamp = null;
		
		if (radius < cache.length)
		{
			stamp = cache[radius];
			
			if (stamp == null)
			{
				stamp = new SoftStamp(radius);
				cache[radius] = stamp;
			}
		}
		
		return stamp;
	}
	
	/**
	 * Each entry is 255 within half - 2 of the shifted center, 255·e^(-i²) across the next two
	 * pixels, and 0 beyond that; for example, i = 1 gives 93.
	 */
	private final int[] sampleKernel(double size, int dx, int dy)
	{
		int[] kernel = new int[this.size * this.size];
		
		double half = size / 2.0d;
		double xc = dx / (double)scale + half - 0.5d;
		double yc = dy / (double)scale + half - 0.5d;
		
		int n = 0;
		
		for (int y = 0; y < this.size; y++)
		{
			double ry = yc - y;
			
			for (int x = 0; x < this.size; x++)
			{
				double rx = xc - x;
				double i = Math.sqrt(rx * rx + ry * ry) - half + 2.0d;
				double pixel;

				if (i <= 0.0d)
				{
					pixel = 255.0d;
				}
				else if (i < 2)
				{
					pixel = 255 * Math.exp(-(i * i));
				}
				else
				{
					pixel = 0.0d;
				}
				
				kernel[n++] = (int)pixel;
			}
		}
		
		return kernel;
	}

	private void buildPatterns(double size)
	{
		patterns = new int[this.scale][this.scale][];
		
		for (int y = 0; y < this.scale; y++)
		{
			for (int x = 0; x < this.scale; x++)
			{
				// Indexed [x][y] to match the [x phase][y phase] lookup in Painter.
				patterns[x][y] = sampleKernel(size, x, y);
			}
		}
	}

	@Override
	public int getStep()
	{
		return step;
	}

	@Override
	public int getCenterX()
	{
		return center;
	}

	@Override
	public int getCenterY()
	{
		return center;
	}

	@Override
	public int getHeight()
	{
		return size;
	}

	@Override
	public int[][][] getPatterns()
	{
		return patterns;
	}

	@Override
	public final int getWidth()
	{
		return size;
	}

	public SoftStamp(int radius, int scaleFactor)
	{
		super();
		
		this.radius = radius;
		
		double size = radius + 2.4d;

		this.size = 2 + (int)size;
		this.center = (int)(size / 2.0d);
		this.scale = 1 << scaleFactor;
		// Example for radius 3: size 7, center 2, scale 8, step max((7 - 4) >> 3, 1) << 3 = 8
		// sub-pixel units, which is one pixel.
		this.step = Math.max(this.size - 4 >> 3,1) << scaleFactor;

		buildPatterns(size);
	}
}
