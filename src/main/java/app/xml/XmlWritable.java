package app.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Implementers write themselves to the serializer, and IO failures propagate to the caller.
 */
public interface XmlWritable {

  /**
   * This will be called during XML serialization.
   */
  void writeXml(XmlSerializer xmlSerializer) throws IOException;
}
