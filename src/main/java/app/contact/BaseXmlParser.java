package app.contact;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns ENML into HTML with a pull parser: en-note, en-todo, en-media and en-crypt go to the
 * renderer, every other element and all text are copied through (text escaped). Subclasses
 * override the handle methods; EnmlPullHandler adds listener hooks.
 */
public class BaseXmlParser extends EnmlParserSupport
{

  protected XmlPullParser parser;
  protected XmlWriter writer;
  protected NoteRenderer renderer;

  /**
   * Hashes handed to the renderer with each en-media as its context resources.
   */
  protected List<String> resources = new ArrayList<String>();

  public BaseXmlParser() throws IOException
  {
    super();
  }

  /**
   * Sets the hashes passed with each en-media of the given ENML file.
   */
  public void applyResourceHashes(File enmlFile, List<String> hashRefs)
  {
    this.resources = hashRefs;
  }

  /**
   * Renders the ENML file (UTF-8) to the writer. The writer is flushed, not closed.
   */
  public void renderToWriter(File enmlFile, NoteRenderer renderer, Writer out)
      throws IOException, XmlPullParserException
  {
    Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(enmlFile),
        StandardCharsets.UTF_8));
    try
    {
      parse(renderer, out, reader);
    }
    finally
    {
      reader.close();
    }
  }

  /**
   * Renders ENML text (such as the editor's note content) to an HTML string. The hashes, when
   * given, are passed with each en-media as its context resources. A parse error is thrown as an
   * IOException.
   */
  public String generateHtml(String enml, List<String> hashRefs, NoteRenderer renderer)
      throws IOException
  {
    if (hashRefs != null)
    {
      this.resources = hashRefs;
    }
    StringWriter out = new StringWriter();
    try
    {
      parse(renderer, out, new StringReader(enml));
    }
    catch (XmlPullParserException e)
    {
      throw new IOException(e);
    }
    return out.toString();
  }

  public void parse(NoteRenderer renderer, Writer out, Reader reader)
      throws IOException, XmlPullParserException
  {
    this.renderer = renderer;
    this.writer = new XmlWriter(out);
    this.parser = provider.newParser();
    parser.setInput(reader);
    parseDocument();
    writer.flush();
  }

  public void parseDocument() throws XmlPullParserException, IOException
  {
    // Doctype processing is off, so &nbsp; is given its replacement (U+00A0) here.
    parser.defineEntityReplacementText("nbsp", "\u00A0");
    int eventType = parser.getEventType();
    while (eventType != XmlPullParser.END_DOCUMENT)
    {
      switch (eventType)
      {
      case XmlPullParser.START_TAG:
        handleStartTag();
        break;
      case XmlPullParser.TEXT:
        handleText(parser.getText());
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

  protected void handleStartTag() throws XmlPullParserException, IOException
  {
    String name = parser.getName().toLowerCase();
    if (name.equals("en-note"))
    {
      renderer.renderBodyStart(writer, EnmlParserSupport.getAttributes(parser));
    }
    else if (name.equals("en-todo"))
    {
      renderer.renderCheckbox(writer, EnmlParserSupport.getAttributes(parser));
      // Moves onto the end tag, so handleEndTag never sees it.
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
      // Reads the body text and stops on the end tag.
      String text = parser.nextText();
      renderer.renderEncrypted(writer, text, hint, cipher);
    }
    else
      skipElement();
  }

  protected void handleEndTag() throws IOException
  {
    String name = parser.getName().toLowerCase();
    if (name.equals("en-note"))
    {
      renderer.renderBodyEnd(writer);
    }
    else if (name.equals("en-todo") || name.equals("en-media") || name.equals("en-crypt"))
    {
      return;
    }
    else
    {
      writer.endTag(name);
    }
  }

  protected void handleText(String text) throws IOException
  {
    writer.writeEscapedText(text);
  }

  /**
   * Copies the current start tag with its attributes. An empty element (such as br) is written
   * as one empty tag, and its end tag is consumed so handleEndTag does not write a second one.
   */
  protected void skipElement() throws XmlPullParserException, IOException
  {
    String name = parser.getName().toLowerCase();
    writer.startTag(name);
    for (int i = 0, count = parser.getAttributeCount(); i < count; i++)
    {
      writer.writeStringAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
    }
    if (parser.isEmptyElementTag())
    {
      writer.endEmptyTag();
      parser.next();
    }
    else
    {
      writer.closeStartTag();
    }
  }

}
