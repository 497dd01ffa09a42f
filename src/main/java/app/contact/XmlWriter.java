/*
 * Wraps a Writer with chainable helpers for writing tags and escaped attributes, and offers static
 * versions usable on any Writer. Nothing is buffered: every call appends to the underlying writer
 * at once. This lets callers mix instance and static calls on the same stream, provided they
 * follow markup order: startTag, attributes, then closeStartTag or endEmptyTag, and endTag for
 * elements with content.
 */
package app.contact;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class XmlWriter extends Writer
{

  final Writer out;

  public XmlWriter(Writer out)
  {
    this.out = out;
  }

  public static void writeAttribute(Writer out, String name, String value)
      throws IOException
  {
    writeAttributeOpt(out, name, value, true);
  }

  public static void writeAttributeOpt(
      Writer out,
      String name,
      String value,
      boolean escape) throws IOException
  {
    // The name is written as given and never escaped; only the value goes through escaping.
    out.append(' ');
    out.append(name).append('=');
    if (value == null)
    {
      // A null value becomes an empty single-quoted value, so name null gives name=''.
      out.append("''");
    }
    else
    {
      out.append('"');
      if (escape) writeEscaped(out, value);
      else out.append(value);
      out.append('"');
    }
  }

  public static void writeAttributes(
      Writer out,
      Map<String, String> attributes) throws IOException
  {
    writeAttributesOpt(out, attributes, true);
  }

  public static void writeAttributesOpt(
      Writer out,
      Map<String, String> attributes,
      boolean escape) throws IOException
  {
    for (Map.Entry<String, String> entry : attributes.entrySet())
    {
      // Attributes whose trimmed name starts with "on" in any case are dropped, so handlers from
      // the input map never reach the output.
      if (isEventHandlerName(entry.getKey())) continue;
      XmlWriter.writeAttributeOpt(
          out,
          entry.getKey(),
          entry.getValue(),
          escape);
    }
  }

  private static boolean isEventHandlerName(String name)
  {
    return name != null && name.trim().regionMatches(true, 0, "on", 0, 2);
  }

  public static void writeEscaped(Writer out, String value) throws IOException
  {
    // A null value writes nothing.
    if (value == null) return;
    int len = value.length();
    int start = 0;
    int i;
    for (i = 0; i < len; i++)
    {
      // Only the five markup characters are replaced; every other character, including non-ASCII,
      // passes through unchanged.
      int ci = value.codePointAt(i);
      String rep = null;
      switch (ci)
      {
      case '&':
        rep = "&amp;";
        break;
      case '<':
        rep = "&lt;";
        break;
      case '>':
        rep = "&gt;";
        break;
      case '\'':
        rep = "&apos;";
        break;
      case '"':
        rep = "&quot;";
        break;
      default:
        continue;
      }
      // Flushes the unescaped run before the replacement, so "a<b" becomes "a&lt;b".
      out.append(value, start, i);
      out.append(rep);
      start = i + 1;
    }
    // Writes the tail after the last replacement, or the whole string when nothing needed
    // escaping.
    if (start < i) out.append(value, start, i);
  }

  public XmlWriter writeEscapedText(String value) throws IOException
  {
    writeEscaped(this.out, value);
    return this;
  }

  public XmlWriter writeStringAttribute(String name, String value)
      throws IOException
  {
    return writeStringAttributeOpt(name, value, true);
  }

  public XmlWriter writeStringAttributeOpt(
      String name,
      String value,
      boolean escape) throws IOException
  {
    XmlWriter.writeAttributeOpt(out, name, value, escape);
    return this;
  }

  public XmlWriter writeLongAttribute(String name, long value)
      throws IOException
  {
    return writeLongAttributeOpt(name, value, true);
  }

  public XmlWriter writeLongAttributeOpt(
      String name,
      long value,
      boolean escape) throws IOException
  {
    // The escape flag makes no difference here, since the decimal text of a long has no characters
    // to escape.
    XmlWriter.writeAttributeOpt(out, name, Long.toString(value), escape);
    return this;
  }

  public XmlWriter writeClass(String value) throws IOException
  {
    return writeStringAttribute("class", value);
  }

  public Writer writeConcatenated(String[] parts) throws IOException
  {
    StringBuilder sb = new StringBuilder();
    for (String s : parts)
      sb.append(s);
    // Joins the parts first, then appends them in one call, and returns the underlying writer
    // rather than this wrapper.
    return out.append(sb);
  }

  public XmlWriter startTag(String tag) throws IOException
  {
    // Writes only "<" and the tag name, leaving the tag open for attributes.
    out.append('<');
    out.append(tag);
    return this;
  }

  public XmlWriter endTag(String tag) throws IOException
  {
    out.append("</").append(tag).append('>');
    return this;
  }

  public void closeStartTag() throws IOException
  {
    // Returns nothing, so a chain must end here; closeStartTagChain does the same and allows
    // chaining.
    out.append('>');
  }

  public XmlWriter closeStartTagChain() throws IOException
  {
    out.append('>');
    return this;
  }

  public void endEmptyTag() throws IOException
  {
    out.append("/>");
  }

  @Override
  public void close() throws IOException
  {
    // Closing the wrapper closes the wrapped writer too.
    out.close();
  }

  @Override
  public void flush() throws IOException
  {
    out.flush();
  }

  @Override
  public String toString()
  {
    // Gives the wrapped writer's text, such as the content built so far in a StringWriter.
    return out.toString();
  }

  @Override
  public void write(char[] buffer, int offset, int count) throws IOException
  {
    out.write(buffer, offset, count);
  }

  @Override
  public void write(char[] buffer) throws IOException
  {
    out.write(buffer);
  }

  @Override
  public void write(int oneChar) throws IOException
  {
    out.write(oneChar);
  }

  @Override
  public Writer append(char c) throws IOException
  {
    return out.append(c);
  }

  @Override
  public void write(String str, int off, int len) throws IOException
  {
    out.write(str, off, len);
  }

  @Override
  public Writer append(CharSequence csq, int start, int end) throws IOException
  {
    return out.append(csq, start, end);
  }

  @Override
  public void write(String str) throws IOException
  {
    out.write(str);
  }

  @Override
  public Writer append(CharSequence csq) throws IOException
  {
    return out.append(csq);
  }

}
