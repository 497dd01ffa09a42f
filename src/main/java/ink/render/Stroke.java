/*
 * One stroke's index range into InkStore's point array, with its attributes, short bounds and
 * deletion flag.
 */
package ink.render;

final class Stroke {
	public int startIndex, endIndex, color, tool, size, aux;
	public int type = 2;	// smooth
	public short minX, maxX, minY, maxY;
	public boolean deleted;
	
	public Stroke() {
		this.deleted = false;
	}
}
