package app.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * With a null namespace URI every getter looks the attribute up by qualified name. Otherwise it
 * looks it up by namespace and local name.
 */
public class SaxHelper {

  /**
   * Returns the value of the specified attribute as a float, throwing an exception if the attribute
   * is not present or if it doesn't parse as a float.
   */
  public static float getFloatAttribute(Attributes attrs, String nsURI, String attrName)
      throws SAXException {
    String val;
    if (nsURI == null) {
      val = attrs.getValue(attrName);
    } else {
      val = attrs.getValue(nsURI, attrName);
    }

    // A missing attribute is an error here; only the OrDefault variants fall back.
    if (val == null) {
      throw new SAXException(String.format("SAXHelper: integer named '%s' not found ", attrName));
    }

    try {
      // Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3" or "NaN".
      return Float.parseFloat(val);
    } catch (NumberFormatException ex) {
      throw new SAXException(
          String.format("SAXHelper: parsing float named '%s' - NumberFormatException", attrName));
    }
  }

  /**
   * Returns the value of the specified attribute as an int, throwing an exception if the attribute
   * is not present or if it doesn't parse as an int.
   */
  public static int getIntAttribute(Attributes attrs, String nsURI, String attrName)
      throws SAXException {
    String val;
    if (nsURI == null) {
      val = attrs.getValue(attrName);
    } else {
      val = attrs.getValue(nsURI, attrName);
    }

    if (val == null) {
      throw new SAXException(String.format("SAXHelper: integer named '%s' not found ", attrName));
    }

    try {
      // Integer.parseInt takes no whitespace, decimals or out-of-range values, so " 5", "3.0" and
      // "2147483648" all end in the exception below.
      return Integer.parseInt(val);
    } catch (NumberFormatException ex) {
      throw new SAXException(
          String.format("SAXHelper: parsing integer named '%s' - NumberFormatException", attrName));
    }
  }

  /**
   * Returns the value of the specified attribute as a string, throwing an exception if the
   * attribute is not present.
   */
  public static String getStringAttribute(Attributes attrs, String nsURI, String attrName)
      throws SAXException {
    String val;
    if (nsURI == null) {
      val = attrs.getValue(attrName);
    } else {
      val = attrs.getValue(nsURI, attrName);
    }

    if (val == null) {
      throw new SAXException(String.format("SAXHelper: string named '%s' not found ", attrName));
    }

    // A present but empty attribute returns "", not an error.
    return val;
  }

  /**
   * Get a boolean attribute
   *
   * @param atts          - Attributes to pull from
   * @param namespace     - Namespace for the attribute
   * @param attrName      - Name of the attribute to grab
   * @param defaultValue  - Default if the attribute isn't found
   */
  public static boolean getBooleanAttribute(Attributes atts,
                                            String namespace,
                                            String attrName,
                                            boolean defaultValue) {
    String val;
    if (namespace == null) {
      val = atts.getValue(attrName);
    } else {
      val = atts.getValue(namespace, attrName);
    }
    if (val == null) {
      return defaultValue;
    }
    // Only "true", in any case, gives true. A present value like "yes" or "1" gives false, not the
    // default.
    return Boolean.parseBoolean(val);
  }

  /**
   * Gets an integer attribute from Attributes.
   *
   * @param attrs      the set of attributes to pull from
   * @param nsURI      the URI of the relevant namespace (or null if none)
   * @param attrName   the name of the attribute
   * @param defaultVal the default value
   */
  public static int getIntAttributeOrDefault(Attributes attrs, 
                                             String nsURI,
                                             String attrName,
                                             int defaultVal) {
    String val;
    if (nsURI == null) {
      val = attrs.getValue(attrName);
    } else {
      val = attrs.getValue(nsURI, attrName);
    }
    if (val == null) {
      return defaultVal;
    }
    try {
      return Integer.parseInt(val);
    } catch (NumberFormatException ex) {
      // Unparsable or out-of-range text falls back silently; for example, "12px" returns
      // defaultVal.
      return defaultVal;
    }
  }

  /**
   * Gets a long integer attribute from Attributes.
   *
   * @param attrs      the set of attributes to pull from
   * @param nsURI      the URI of the relevant namespace (or null if none)
   * @param attrName   the name of the attribute
   * @param defaultVal the default value
   */
  public static long getLongAttributeOrDefault(Attributes attrs,
                                               String nsURI,
                                               String attrName,
                                               long defaultVal) {
    String val;
    if (nsURI == null) {
      val = attrs.getValue(attrName);
    } else {
      val = attrs.getValue(nsURI, attrName);
    }
    if (val == null) {
      return defaultVal;
    }
    try {
      return Long.parseLong(val);
    } catch (NumberFormatException ex) {
      // Same fallback as the int variant, over the long range.
      return defaultVal;
    }
  }

  /**
   * Gets a string attribute from Attributes.
   *
   * @param attrs      the set of attributes to pull from
   * @param nsURI      the URI of the relevant namespace (or null if none)
   * @param attrName   the name of the attribute
   * @param defaultVal the default value
   */
  public static String getStringAttributeOrDefault(Attributes attrs, 
                                                   String nsURI,
                                                   String attrName,
                                                   String defaultVal) {
    String val;
    if (nsURI == null) {
      val = attrs.getValue(attrName);
    } else {
      val = attrs.getValue(nsURI, attrName);
    }
    if (val == null) {
      return defaultVal;
    }
    // An empty value counts as present, so "" is returned rather than defaultVal.
    return val;
  }
}
