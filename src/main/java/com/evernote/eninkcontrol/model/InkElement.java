/*
 * Abstract base for items held in page layers: subclasses supply bounds, selection, transformed
 * copies, rectangle intersection and scaling, plus XML output through XmlWritable. isStroke
 * reports false here, so asStroke returns Stroke.copy only for subclasses that report true, and
 * null for all others.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import app.xml.XmlWritable;

abstract public class InkElement implements XmlWritable {

	public abstract PURectF getBounds();

	public abstract void setSelected(boolean selected);

	public abstract InkElement transformedCopy(Matrix tx, float[] chkpoint);

	public abstract boolean intersects(PURectF r);

	protected static int typeTag = 1;
	int index = 0;

	protected InkElement(int index) {
		this.index = index;
	}

	public abstract void scale(float afloat);

	/*
	Returns a copy of the element if it is a stroke, otherwise null.
	*/
	public static InkElement asStroke(InkElement e) {
		if (e.isStroke()) {
			return Stroke.copy((Stroke)e);
		}
		return null;
	}

	public boolean isStroke() {
		return false;
	}

}
