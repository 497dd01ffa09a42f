/*
 * Extends the default rendering of media attributes so images can be limited to a maximum size.
 * The hash and type attributes are never copied to the tag, and when sizing is on, the note's own
 * width and height are dropped too.
 */
package app.contact;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SizedNoteRenderer extends DefaultNoteRenderer
{

  /**
   * Shared by all instances and filled once in the static block; the sized set is a superset
   * adding width and height.
   */
  private static Set<String> ignoredAttributes       = new HashSet<String>();
  private static Set<String> ignoredSizedAttributes  = new HashSet<String>();
  protected final boolean    sizeImages;
  protected final Area       maxSize;

  static
  {
    ignoredAttributes.add("hash");
    ignoredAttributes.add("type");

    ignoredSizedAttributes.addAll(ignoredAttributes);
    ignoredSizedAttributes.add("width");
    ignoredSizedAttributes.add("height");
  }

  public SizedNoteRenderer(
      boolean sizeImages,
      Area maxSize,
      ResourceStore resourceStore)
  {
    super(resourceStore);
    this.sizeImages = sizeImages;
    this.maxSize = maxSize;
  }

  @Override
  protected void writeMediaAttributes(
      Writer writer,
      String hash,
      List<String> context,
      Map<String, String> attrs,
      String extraClasses) throws IOException
  {
    XmlWriter xw = new XmlWriter(writer);
    Set<String> ignore = ignoredAttributes;
    if (sizeImages)
    {
      ignore = ignoredSizedAttributes;
      Area a = getResourceStore().getResourceSize(hash);
      // Width and height are written only when the stored size exists and exceeds maxSize. A
      // fitting or unknown size leaves the tag with no width or height at all, since the note's
      // values are in the ignore set.
      if (a != null && !a.fitsWithin(maxSize))
      {
        a = a.scaleTo(maxSize);
        xw.writeLongAttribute("width", a.width).writeLongAttribute(
            "height",
            a.height);
      }
    }
    if (extraClasses != null && extraClasses.length() > 0)
    {
      // The class is written before the copied attributes, so it always precedes them in the tag.
      XmlWriter.writeAttribute(writer, "class", extraClasses);
    }
    for (Map.Entry<String, String> e : attrs.entrySet())
    {
      if (!ignore.contains(e.getKey()) && !isEventHandlerName(e.getKey()))
        xw.writeStringAttribute(e.getKey(), e.getValue());
    }
  }

  private static boolean isEventHandlerName(String name)
  {
    // Trims first, then compares the first two characters case-insensitively, so " onLoad" and
    // "ONCLICK" both count as handlers.
    return name != null && name.trim().regionMatches(true, 0, "on", 0, 2);
  }
}
