// The host's SAX parser factory (javax.xml.parsers.SAXParserFactory, named in pom.xml): Android's default reader
// processes namespaces (elements come with their local names and namespace URIs), the JDK's does so only when asked.
package host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSaxParserFactory extends SAXParserFactory {

    private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        jdk.setNamespaceAware(isNamespaceAware());
        jdk.setValidating(isValidating());
        return jdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jdk.getFeature(name);
    }
}
