/*
 * Builds a brush shaped like a thick diagonal segment with rounded ends, as coverage kernels for
 * each sub-pixel phase. of() caches one instance per radius below 300 and returns null for larger
 * radii.
 */
package app.brush;

public class TaperStamp implements Stamp
{
	private int radius;
	
	private int center;
	private int size;
	private int step;
	private int scale;
	private int[][][] patterns;
	
	private static TaperStamp[] cache = new TaperStamp[300];
	
	public TaperStamp(int radius)
	{
		this(radius,3);
	}
	
	public static TaperStamp of(int radius)
	{
		TaperStamp stamp = null;
		
		if (radius < cache.length)
		{
			stamp = cache[radius];
			
			if (stamp == null)
			{
				stamp = new TaperStamp(radius);
				cache[radius] = stamp;
			}
		}
		
		return stamp;
	}

	private final int[] sampleTaper(int radius, int dx, int dy)
	{
		int[] kernel = new int[size * size];
		int n = 0;
		
		// Coverage is 1 within innerRadius - 2 of the segment, e^(-d²) across the next two pixels
		// and 0 beyond, and is scaled to 255 at the end.
		double innerRadius = Math.max(size / 4.3d,1.0d);

		// Boundaries
		double x1 = size / 4.3d + dx / (double)scale + 1.7d;
		// Both endpoints shift by the same phase, so x2 - x1 and y2 - y1 differ only in sign and
		// the axis slope is -1.
		double y1 = size * 3.3d / 4.3d + dy / (double)scale - 1.7d;
		
		double x2 = size * 3.3d / 4.3d + dx / (double)scale - 1.7d;
		double y2 = size / 4.3d + dy / (double)scale + 1.7d;
		
		// Vector
		double slope = (y2 - y1) / (x2 - x1);
		double yi = (y1 * x2 - y2 * x1) / (x2 - x1);
		
		// Perpendicular slope; b1 and b2 place perpendicular lines through each endpoint.
		double slope2 = -(1.0d / slope);
		
		double b1 = y1 - slope2 * x1;
		double b2 = y2 - slope2 * x2;

		for (int y = 0; y < size; y++)
		{
			for (int x = 0; x < size; x++)
			{
				double pixel;

				// Pixels beyond the perpendicular through an endpoint measure distance to that
				// endpoint, which forms a round cap.
				if (y > slope2 * x + b1)
				{
					double d = Math.sqrt((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y)) - innerRadius + 2.0d;
					
					if (d <= 0.0d)
					{
						pixel = 1.0d;
					}
					else if (d < 2)
					{
						pixel = Math.exp(-(d * d));
					}
					else
					{
						pixel = 0.0d;
					}
				}
				else if (y < slope2 * x + b2)
				{
					double d = Math.sqrt((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y)) - innerRadius + 2.0d;
					
					if (d <= 0.0d)
					{
						pixel = 1.0d;
					}
					else if (d < 2)
					{
						pixel = Math.exp(-(d * d));
					}
					else
					{
						pixel = 0.0d;
					}
				}
				else
				{
					// Project the pixel onto the axis and measure its distance from it
					double intercept = y - slope2 * x;
					// Where the pixel's perpendicular meets the axis, so (xi3, yi3) is the pixel's
					// offset from the axis.
					double xi2 = (yi - intercept) / (slope2 - slope);
					double yi3 = slope2 * xi2 + intercept - y;
					double xi3 = xi2 - x;
					
					double d = Math.sqrt(xi3 * xi3 + yi3 * yi3) - innerRadius + 2.0d;
					
					if (d <= 0.0d)
					{
						pixel = 1.0d;
					}
					else if (d < 2)
					{
						pixel = Math.exp(-(d * d));
					}
					else
					{
						pixel = 0.0d;
					}
				}
				
				kernel[n++] = (int)(255 * pixel);
			}
		}
		
		return kernel;
	}

	private void buildPatterns(int radius)
	{
		patterns = new int[scale][scale][];
		
		for (int y = 0; y < scale; y++)
		{
			for (int x = 0; x < scale; x++)
			{
				patterns[x][y] = sampleTaper(radius, x, y);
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

	public TaperStamp(int radius, int scaleFactor)
	{
		super();

		this.radius = radius;
		
		int r = radius + 5;

		size = r + 1;
		center = r >> 1;
		scale = 1 << scaleFactor;
		// Example for radius 3: r 8, size 9, center 4; 9/4.3 - 4 truncates to -1, so max picks 1
		// and step is 8.
		step = Math.max((int)(size / 4.3d - 4.0d) >> 3,1) << scaleFactor;
		
		buildPatterns(r);
	}
}
