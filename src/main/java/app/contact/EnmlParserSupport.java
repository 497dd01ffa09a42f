/*
 * Holds an XmlParserProvider for callers and offers a static helper that copies the current tag's
 * attributes into a map keyed by attribute name.
 */
package app.contact;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class EnmlParserSupport
{

  protected final XmlParserProvider provider;

  public EnmlParserSupport() throws IOException
  {
    this(new XmlParserProvider());
  }

  public EnmlParserSupport(XmlParserProvider provider) throws IOException
  {
    this.provider = provider;
  }

  public final static Map<String, String> getAttributes(XmlPullParser xpp)
  {
    // A HashMap drops the source order, and a repeated name keeps the last value put.
    Map<String, String> result = new HashMap<String, String>(xpp.getAttributeCount());
    for (int i = 0, count = xpp.getAttributeCount(); i < count; i++)
    {
      result.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
    }
    return result;
  }

}
