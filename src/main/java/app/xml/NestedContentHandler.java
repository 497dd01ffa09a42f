/*
 * SAX handler that takes over the reader when constructed, ignores element events until the end
 * tag whose local name equals elementName, then gives the reader back to the delegate.
 */
package app.xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class NestedContentHandler extends DefaultHandler {

  protected XMLReader  xmlReader;
  protected String     elementName;
  protected ContentHandler delegate;

  public NestedContentHandler(XMLReader xmlReader, ContentHandler delegate, String elementName) {
    this.xmlReader = xmlReader;
    this.elementName = elementName;
    this.delegate = delegate;
    // Registering here makes this handler active at once, so the caller's handler receives nothing
    // until the matching end tag.
    xmlReader.setContentHandler(this);
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    // Any character data inside the skipped element aborts parsing.
    throw new SAXException("characters() called in NestedInkMLHandler");
  }

  @Override
  public void endDocument() throws SAXException {
    // Reaching a document boundary while a delegate is set means the closing tag never arrived.
    if (delegate != null) {
      throw new SAXException("endDocument() called in NestedInkMLHandler");
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (localName != null && localName.equals(elementName)) {
      xmlReader.setContentHandler(delegate);
    }
  }

  @Override
  public void startDocument() throws SAXException {
    if (delegate != null) {
      throw new SAXException("startDocument() called in NestedInkMLHandler");
    }
  }

}
