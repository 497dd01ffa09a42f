/*
 * Builds one XmlPullParserFactory set up for lenient parsing and hands out new parsers from it.
 * The factory is non-validating and not namespace-aware, and does not process DOCTYPE
 * declarations. Setup failures come back as IOException.
 */
package app.contact;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserProvider
{

  private XmlPullParserFactory factory;

  public XmlParserProvider() throws IOException
  {
    try
    {
      factory = XmlPullParserFactory.newInstance();
      factory.setValidating(false);
      factory.setNamespaceAware(false);
      factory.setFeature("http://xmlpull.org/v1/doc/features.html#process-docdecl", false);
      factory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
    }
    catch (XmlPullParserException e)
    {
      // Wraps the parser exception so constructors here need only declare IOException.
      throw new IOException(e);
    }
  }

  public XmlPullParser newParser() throws XmlPullParserException
  {
    return factory.newPullParser();
  }

}
