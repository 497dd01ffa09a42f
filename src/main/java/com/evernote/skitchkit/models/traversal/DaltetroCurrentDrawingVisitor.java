/*
 * Visitor interface over the active drawing tools and views, with one execute overload per tool
 * type, covering text, stamp, vector, arrow, crop, sign and pixelator tools among others. Java
 * picks the overload from the argument's static type, so an element held as ActiveNodeBase reaches
 * the ActiveNodeBase overload.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.signs.TranslateExistingSignView;
import com.evernote.skitchkit.views.active.ActiveArrow;
import com.evernote.skitchkit.views.active.CropTool;
import com.evernote.skitchkit.views.active.ActiveText;
import com.evernote.skitchkit.views.active.ActiveVector;
import com.evernote.skitchkit.views.active.ActiveNodeBase;
import com.evernote.skitchkit.views.active.ActiveStamp;
import com.evernote.skitchkit.views.active.ActiveSign;
import com.evernote.skitchkit.views.active.ActiveWrappedText;
import com.evernote.skitchkit.views.active.ActiveCustomStamp;
import com.evernote.skitchkit.views.active.ActiveTextNode;
import com.evernote.skitchkit.views.active.StampTextEditor;
import com.evernote.skitchkit.views.active.PixelatorTool;

/**
 * None of the methods has a default, so adding a tool type here requires an execute in every
 * implementation.
 */
public interface DaltetroCurrentDrawingVisitor {
	public void execute(ActiveNodeBase element);
	public void execute(ActiveText element);
    public void execute(ActiveTextNode element);
	public void execute(ActiveStamp element);
	public void execute(ActiveVector element);
	public void execute(CropTool element);
	public void execute(ActiveCustomStamp element);
	public void execute(StampTextEditor element);
	/**
	 * Interface methods without a modifier are still public.
	 */
	void execute(ActiveSign element);
	public void execute(TranslateExistingSignView element);
	void execute(ActiveArrow element);
	void execute(ActiveWrappedText element);
	public void execute(PixelatorTool element);
}
