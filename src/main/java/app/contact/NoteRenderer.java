/*
 * Rendering operations the ENML pull handler calls while parsing, one per ENML construct plus body
 * start and end. All write to the given Writer, and implementations may collect resource hashes
 * along the way.
 */
package app.contact;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface NoteRenderer
{

  public abstract void renderCheckbox(
      Writer writer,
      Map<String, String> attributes) throws IOException;

  public abstract void renderMedia(
      Writer writer,
      Map<String, String> attributes,
      List<String> contextResources) throws IOException;

  public abstract void renderEncrypted(
      Writer writer,
      String text,
      String hint,
      String cipher) throws IOException;

  public abstract void renderBodyStart(
      @SuppressWarnings("hiding") Writer writer,
      Map<String, String> attributes) throws IOException;

  public abstract void renderBodyEnd(Writer writer) throws IOException;

  /**
   * Gives the hashes gathered while rendering; the default implementation returns its internal
   * list.
   */
  public abstract ArrayList<String> getResourceHashes();

}
