package com.evernote.skitchkit.operations;

import android.graphics.RectF;

/**
 * Operations that implement this interface are able to report the bounds of the operation at the DOM level
 * 
 */
public interface BoundedOperation extends UndoableOperation {

	/**
	 * Can be used to get the real dimensions of the affected area for Operations that change DOM rectangles
	 * 
	 * @return the DOM bounding rectangle 
	 */
	public RectF getDomBounds();

}
