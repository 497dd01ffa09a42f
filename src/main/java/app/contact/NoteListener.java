/*
 * Callbacks receiving the note prefix, suffix and escaped text during parsing.
 */
package app.contact;

import java.io.IOException;

public interface NoteListener
{
  void onNoteEnd(XmlWriter writer, String suffix) throws IOException;

  void onNoteStart(XmlWriter writer, String prefix) throws IOException;

  void onText(String trim, XmlWriter writer) throws IOException;

}
