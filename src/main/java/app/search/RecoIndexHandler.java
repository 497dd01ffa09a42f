package app.search;

import java.nio.CharBuffer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

import app.docinfo.DocumentInfo;
import app.docinfo.TextRegion;

/**
 * Event-driven handler for parsing an XML recognition index file. Does not provide custom
 * logic - callers override methods in order to be notified of document events.
 */
class RecoIndexHandler extends XMLFilterImpl {
    protected DocumentInfo recoIndex = new DocumentInfo();

    /**
     * Only true between a "t" start tag and the next end tag of any element.
     */
    private boolean inText = false;

    /**
     * Null until the first item parses. A later item with bad coordinates leaves the earlier
     * region here, so its text attaches to that region.
     */
    private TextRegion currentRegion;

    private int textWidth = 0;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (inText) {
            appendText(CharBuffer.wrap(ch, start, length), currentRegion, textWidth);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Any end tag, including one nested in "t", stops text capture for the rest of that
        // element.
        inText = false;
        textWidth = 0;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        if ("item".equals(qName)) {
            try {
                // A missing or non-numeric coordinate skips the whole item without adding a
                // region.
                int x = Integer.parseInt(atts.getValue("x"));
                int y = Integer.parseInt(atts.getValue("y"));
                int w = Integer.parseInt(atts.getValue("w"));
                int h = Integer.parseInt(atts.getValue("h"));
                currentRegion = new TextRegion(x, y, w, h);
                addRegion(currentRegion);
            } catch (Exception e) {
                // ignore unparsable coordinates in file
            }
        } else if ("t".equals(qName)) {
            inText = true;
            // Unlike item coordinates, a missing or non-numeric "w" is not caught and aborts the
            // parse.
            textWidth = Integer.parseInt(atts.getValue("w"));
        } else if ("recoIndex".equals(qName)) {
            // Attributes that are absent are stored as null.
            recoIndex.setDocType(atts.getValue("docType"));
            recoIndex.setEngineVersion(atts.getValue("engineVersion"));
            recoIndex.setObjectType(atts.getValue("objType"));
            recoIndex.setLanguage(atts.getValue("lang"));
            recoIndex.setObjectId(atts.getValue("objID"));
        }
    }

    /**
     * Override this method to be notified of each new item in the XML document.
     *
     * @param region where the text was found, according to the XML file
     */
    public void addRegion(TextRegion region) {
    }

    /**
     * Override this method to be notified of the text inside a "t" element. The base
     * implementation throws, so subclasses that receive text must override it.
     *
     * @param text  of the current element
     * @param region the most recent item region
     * @param colSpan the "w" attribute of the current text element
     */
    public void appendText(CharSequence text, TextRegion region, int colSpan) {
        // Raises a NullPointerException.
        throw null;
    }
}
