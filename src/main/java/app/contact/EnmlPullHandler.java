/*
 * Drives an XmlPullParser over ENML, sending the note root, checkboxes, media and encrypted blocks
 * to the renderer and other tags to skipElement. Text is passed on, to an optional NoteListener
 * when set. Prefix and suffix strings padded with non-breaking spaces reach the listener as the
 * note opens and closes. The loop must see end tags for the note root to close the body.
 */
package app.contact;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EnmlPullHandler extends BaseXmlParser
{

  private String prefix;
  private String suffix;
  public NoteListener listener;

  public EnmlPullHandler(String prefix, String suffix) throws IOException
  {
    String nbsp = "\u00A0";
    // Each of prefix and suffix gets sixteen non-breaking spaces appended, so "X" becomes X
    // followed by 16 U+00A0 characters.
    this.prefix = prefix + nbsp + nbsp + nbsp + nbsp + nbsp + nbsp + nbsp + nbsp
        + nbsp + nbsp + nbsp + nbsp + nbsp + nbsp + nbsp + nbsp;
    this.suffix = suffix + nbsp + nbsp + nbsp + nbsp + nbsp + nbsp + nbsp + nbsp
        + nbsp + nbsp + nbsp + nbsp + nbsp + nbsp + nbsp + nbsp;
  }

  @Override
  protected void handleStartTag() throws XmlPullParserException, IOException
  {
    String name = parser.getName().toLowerCase();
    if (name.equals("en-note"))
    {
      // The listener is told first, so anything it writes comes before the body tag.
      if (listener != null) listener.onNoteStart(writer, prefix);
      renderer.renderBodyStart(writer, EnmlParserSupport.getAttributes(parser));
    }
    else if (name.equals("en-todo"))
    {
      renderer.renderCheckbox(writer, EnmlParserSupport.getAttributes(parser));
      // Moves the parser to the element's next tag, normally its own end tag, so the loop's next()
      // steps past the element instead of handling it again.
      parser.nextTag();
    }
    else if (name.equals("en-media"))
    {
      renderer.renderMedia(writer, EnmlParserSupport.getAttributes(parser), resources);
      parser.nextTag();
    }
    else if (name.equals("en-crypt"))
    {
      String hint = parser.getAttributeValue(null, "hint");
      String cipher = parser.getAttributeValue(null, "cipher");
      // nextText consumes the text content and leaves the parser on the end tag, which
      // handleEndTag then ignores.
      String text = parser.nextText();
      renderer.renderEncrypted(writer, text, hint, cipher);
    }
    else
      skipElement();
  }

  @Override
  public void parseDocument() throws XmlPullParserException, IOException
  {
    int eventType = parser.getEventType();
    // Doctype processing is off, so &nbsp; is given its replacement (U+00A0) here.
    parser.defineEntityReplacementText("nbsp", "\u00A0");
    // Reused for every text event; getTextCharacters fills it with the start offset and length
    // into the returned buffer.
    int[] holderForStartAndLength = new int[2];
    while (eventType != XmlPullParser.END_DOCUMENT)
    {
      switch (eventType)
      {
      case XmlPullParser.START_TAG:
        handleStartTag();
        break;
      case XmlPullParser.TEXT:
        char[] ch = parser.getTextCharacters(holderForStartAndLength);
        handleText(new String(
            ch,
            holderForStartAndLength[0],
            holderForStartAndLength[1]));
        break;
      case XmlPullParser.END_TAG:
        handleEndTag();
        break;
      default:
        break;
      }
      eventType = parser.next();
    }
  }

  @Override
  protected void handleEndTag() throws IOException
  {
    String name = parser.getName().toLowerCase();
    if (name.equals("en-note"))
    {
      // The listener writes its suffix before the closing body tag, mirroring the order at note
      // start.
      if (listener != null) listener.onNoteEnd(writer, suffix);
      renderer.renderBodyEnd(writer);
    }
    else if (name.equals("en-todo"))
    {
      return;
    }
    else if (name.equals("en-media"))
    {
      return;
    }
    else if (name.equals("en-crypt"))
    {
      return;
    }
    else
    {
      // Any other end tag is written as a closing tag with its lowercased name.
      writer.endTag(name);
    }
  }

  @Override
  protected void handleText(String text) throws IOException
  {
    if (listener == null)
    {
      super.handleText(text);
    }
    else
    {
      // With a listener, the text is escaped here and handed over instead of going through the
      // default text handling.
      text = EditabilityResult.escapeXml(text, false).toString();
      listener.onText(text, writer);
    }
  }

  public void setListener(NoteListener listener)
  {
    this.listener = listener;
  }

}
