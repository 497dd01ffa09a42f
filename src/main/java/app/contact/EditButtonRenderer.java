/*
 * Emits clickable markup from note callbacks: a styled div showing the id at note start and at
 * note end, and each text run wrapped in a span with a numbered id, all with an onClick handler
 * edit(this).
 */
package app.contact;

import java.io.IOException;

public class EditButtonRenderer implements NoteListener {

	/**
	 * Per-instance counter that starts at 0 and is never reset, so spans get ids edit-0, edit-1
	 * and so on in callback order.
	 */
	private int editCounter =0;
	@Override
	public void onNoteStart(XmlWriter writer,String id)
			throws IOException {
		// The div is opened with a raw append and closed the same way, while text spans use
		// startTag and endTag.
		writer.append("<div");
		writer.writeStringAttribute("id", "edit--1");
		writer.writeStringAttribute("class", "editableButton");
		String style="padding: 0.3em; background-color:Gainsboro; color:white; font-size:"+"0.9em";
		writer.writeStringAttribute("style",style);
		writer.writeStringAttribute("onClick", "edit(this)");
		writer.closeStartTagChain();
		writer.write(id);
		writer.append("</div>");

	}

	@Override
	public void onNoteEnd(XmlWriter writer, String id) throws IOException {
		writer.append("<div");
		writer.writeStringAttribute("id", "edit--2");
		writer.writeStringAttribute("class", "editableButton");
		String style="padding: 0.3em; background-color:Gainsboro; color:white; font-size:"+"0.9em";
		writer.writeStringAttribute("style",style);
		writer.writeStringAttribute("onClick", "edit(this)");
		writer.closeStartTagChain();
		writer.write(id);
		writer.append("</div>");
		
	}

	@Override
	public void onText(String text, XmlWriter writer) throws IOException {
		writer.startTag("span");
		writer.writeStringAttribute("id", "edit-"+editCounter);
		writer.writeStringAttribute("class", "editable");
		writer.writeStringAttribute("onClick", "edit(this)");
		writer.closeStartTagChain();
		writer.write(text);
		writer.endTag("span");
		editCounter++;
		
	}

}
