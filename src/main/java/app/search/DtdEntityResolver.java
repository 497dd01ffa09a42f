/*
 * Serves external DTDs from resources bundled under /dtds on the classpath. When no matching
 * resource exists, it falls back to the parent filter's resolution.
 */
package app.search;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Attempts to resolve the given PublicId and/or SystemId when loading a DTD that the parser
 * cannot find
 *
 */
class DtdEntityResolver extends XMLFilterImpl {
    private String fallbackPublicId;

    private String fallbackSystemId;

    @Override
    public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException, IOException {
        // When there is no system id, both ids are replaced by their fallback values.
        if (systemId == null) {
            systemId = fallbackSystemId;
            publicId = fallbackPublicId;
        }

        if (systemId != null && systemId.lastIndexOf('/') >= 0) {
            // The substring keeps the leading slash. A system id ending in dir/foo.dtd gives
            // /foo.dtd, which is looked up as /dtds/foo.dtd.
            String dtdFilename = systemId.substring(systemId.lastIndexOf('/'));
            InputStream dtdInputStream = getClass().getResourceAsStream("/dtds" + dtdFilename);
            if (dtdInputStream != null) {
                InputSource ret = new InputSource(dtdInputStream);
                ret.setPublicId(publicId);
                ret.setSystemId(systemId);
                return ret;
            }
        }
        // XMLFilterImpl hands the request to its own entity resolver, or returns null if none is
        // set.
        return super.resolveEntity(publicId, systemId);
    }
}
