package com.evernote.skitchkit.models;

import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.ActiveNode;

/**
 * An active node that edits its wrapped node in place, such as a text or a stamp text.
 */
public interface DaltetroEditModeNode extends ActiveNode
{
	public void startEdit(DaltetroActiveDrawingView view);
}
