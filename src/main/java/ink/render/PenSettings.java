/*
 * Holds the default soft stamp of size 3 and the red tint that render() installs before drawing.
 */
package ink.render;

import android.graphics.Color;

import app.brush.SoftStamp;
import app.brush.Stamp;

public class PenSettings {
	public Stamp pen = SoftStamp.of(3);
	public int penColor = Color.RED;

}
