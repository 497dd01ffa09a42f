/*
 * Parses an XML note stream with a pull parser and builds Note and Resource2 objects from it.
 * Objects are handed to a SyncEventListener as tags open and close: prepareNote on a note start
 * tag, prepareResource on a resource start tag, saveResource and saveNote on the matching end
 * tags. parseNotes keeps the note and resource currently being built as local state. Each child
 * tag writes into whichever object is current, so child tags must sit inside their note or
 * resource element. Small reader helpers turn one element's text into a string, date, double,
 * short, application-data entry or attachment body.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.android.edam.HashUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import encoding.Base64Util;
import logging2.TagLogger;
import account3.ApplicationData;
import account3.LogFile;
import account3.Note;
import account3.NoteAttributes;
import account3.Resource2;
import account3.ResourceAttributes;
import app.contact.XmlParserProvider;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ArrowOperation {

    protected static final TagLogger LOG = TagLogger.forClass(ArrowOperation.class);

    /**
     * The pattern has a quoted literal Z, so the zone does not come from the text. The static
     * block sets UTC so that times are read as UTC and not in the device's zone. The instance is
     * static and shared by every ArrowOperation.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    protected final XmlParserProvider parserFactory;

    /**
     * Only creates the parser provider. Each parseNotes call gets a fresh parser from it.
     */
    public ArrowOperation() throws IOException {
            parserFactory = new XmlParserProvider();
    }

    /**
     * Call to read & parse a pair of key values for application data in a note attribute.
     * @return app data for adding to note attributes
     */
    protected ApplicationData readApplicationData(XmlPullParser xmlReader, ApplicationData currentAppData) throws IOException, XmlPullParserException {
        // Takes the first attribute named exactly "key". Other attributes are ignored.
        String key = null;
        for (int index = 0; index < xmlReader.getAttributeCount(); ++index) {
            if ("key".equals(xmlReader.getAttributeName(index))) {
                key = xmlReader.getAttributeValue(index);
                break;
            }
        }

        // With no key, or an empty one, this returns null before reading the text. The parser
        // stays on the start tag, and the caller keeps the note's existing application data.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Reads the element's text. It becomes the value for this key.
        String value = xmlReader.nextText();

        // Entries build up on the note's existing ApplicationData when there is one, so several
        // application-data elements add to one map.
        ApplicationData appData = (currentAppData == null) ? new ApplicationData() : currentAppData;

        appData.putToFullMap(key, value);

        return appData;
    }

    /**
     * Call to read & parse a note resource body after reading a resource's open tag.
     * @return LogFile object representing the attachment body
     */
    protected LogFile readResourceBody(XmlPullParser xmlReader) throws XmlPullParserException, IOException {
        // The match is case-sensitive on both the attribute name and the value "base64". Any other
        // encoding is read as plain UTF-8 text.
        boolean b64 = false;
        for (int index = 0; index < xmlReader.getAttributeCount(); ++index) {
            if ("encoding".equals(xmlReader.getAttributeName(index)) && "base64".equals(xmlReader.getAttributeValue(index))) {
                b64 = true;
                break;
            }
        }

        // Moves from the start tag to the next token, which is taken to be the element's text.
        // Only that single token becomes the body.
        xmlReader.nextToken();

        LogFile body = new LogFile();
        if (b64) {
            // getTextCharacters fills idx with the start offset and the length of the text inside
            // buffer. Only that slice is decoded. Example: idx {0, 8} decodes 8 base64 characters
            // into 6 bytes. A null buffer gives an empty body.
            int idx[] = new int[2];
            char[] buffer = xmlReader.getTextCharacters(idx);
            int sz = idx[1];
            byte[] decoded = (buffer == null) ? new byte[0] : Base64Util.decode(String.valueOf(buffer), idx[0], sz);
            body.setBody(decoded);
            LOG.info("Decoding data of length: " + sz + " decoded size:" + decoded.length);
        }
        else {
            body.setBody(xmlReader.getText().getBytes("UTF-8"));
        }

        // Size and hash are both computed from the decoded bytes, not from the encoded text. In
        // the example above the size is 6.
        body.setSize(body.getBody().length);

        byte[] hash = HashUtil.hashBytes(body.getBody());
        body.setBodyHash(hash);

        return body;
    }

    protected long readDate(XmlPullParser xmlReader) throws XmlPullParserException, IOException, ParseException {
        // Returns epoch milliseconds. Text that does not match DATE_FORMAT throws ParseException,
        // which aborts parseNotes.
        return DATE_FORMAT.parse(xmlReader.nextText()).getTime();
    }

    protected double readDouble(XmlPullParser xmlReader) throws XmlPullParserException, IOException {
        // A non-numeric value throws NumberFormatException, which ends the whole parse.
        return Double.parseDouble(xmlReader.nextText());
    }

    protected short readShort(XmlPullParser xmlReader) throws XmlPullParserException, IOException {
        // Values must fit a short, from -32768 to 32767. A width of 40000 throws
        // NumberFormatException.
        return Short.parseShort(xmlReader.nextText());
    }

    protected String readText(XmlPullParser xmlReader) throws XmlPullParserException, IOException {
        return xmlReader.nextText();
    }

    /**
     * Parse all of the notes in an XML note stream.
     * @param notesStream input stream of the XML note data
     * @param listener implementation of SyncEventListener to receive parsed data
     */
    public void parseNotes(InputStream notesStream, SyncEventListener listener) throws XmlPullParserException, IOException, ParseException {
        XmlPullParser xmlReader = this.parserFactory.newParser();
        xmlReader.setInput(notesStream, "UTF-8");

        Note currentNote = null;
        Resource2 currentNoteRsrc = null;

        // The read helpers use nextText, which leaves the parser on the element's end tag. next()
        // then moves past it, so those end tags never reach the END_TAG branch. Only note and
        // resource end tags matter there.
        for (int eventType = xmlReader.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlReader.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are lower-cased before matching, so "Title" and "TITLE" are handled
                // alike.
                String lowerName = xmlReader.getName().toLowerCase();

                if ("note".equals(lowerName)) {
                    // Attributes are set before prepareNote, so the listener and every attribute
                    // setter below find a non-null NoteAttributes.
                    currentNote = new Note();
                    currentNote.setAttributes(new NoteAttributes());
                    listener.prepareNote(currentNote);
                }
                else if ("title".equals(lowerName)) {
                    // currentNote is null before the first note tag and after each note end tag.
                    // Note child tags outside a note element fail with a NullPointerException.
                    currentNote.setTitle(this.readText(xmlReader));
                }
                else if ("tag".equals(lowerName)) {
                    currentNote.addToTagNames(this.readText(xmlReader));
                }
                else if ("content".equals(lowerName)) {
                    // Uses next() instead of nextText. For an empty content element, next() lands
                    // on the end tag and getText returns null, so the content becomes "". The hash
                    // and the character length are both taken from the stored string.
                    xmlReader.next();
                    String content = xmlReader.getText();
                    currentNote.setContent(content == null ? "" : content);
                    currentNote.setContentHash(HashUtil.hashString(currentNote.getContent()));
                    currentNote.setContentLength(currentNote.getContent().length());
                }
                else if ("created".equals(lowerName)) {
                    currentNote.setCreated(this.readDate(xmlReader));
                }
                else if ("updated".equals(lowerName)) {
                    currentNote.setUpdated(this.readDate(xmlReader));
                }
                else if ("timestamp".equals(lowerName)) {
                    // Writes to the current resource's attributes, so a resource-attributes tag
                    // must come before it in the same resource.
                    currentNoteRsrc.getAttributes().setTimestamp(this.readDate(xmlReader));
                }
                else if ("altitude".equals(lowerName)) {
                    currentNote.getAttributes().setAltitude(this.readDouble(xmlReader));
                }
                else if ("longitude".equals(lowerName)) {
                    currentNote.getAttributes().setLongitude(this.readDouble(xmlReader));
                }
                else if ("latitude".equals(lowerName)) {
                    currentNote.getAttributes().setLatitude(this.readDouble(xmlReader));
                }
                else if ("author".equals(lowerName)) {
                    currentNote.getAttributes().setAuthor(this.readText(xmlReader));
                }
                else if ("source-application".equals(lowerName)) {
                    currentNote.getAttributes().setSourceApplication(this.readText(xmlReader));
                }
                else if ("source-url".equals(lowerName)) {
                    currentNote.getAttributes().setSourceURL(this.readText(xmlReader));
                }
                else if ("longitude".equals(lowerName)) {
                    currentNote.getAttributes().setLatitude(this.readDouble(xmlReader));
                }
                else if ("longitude".equals(lowerName)) {
                    currentNote.getAttributes().setLatitude(this.readDouble(xmlReader));
                }
                else if ("source".equals(lowerName)) {
                    currentNote.getAttributes().setSource(this.readText(xmlReader));
                }
                else if ("subject-date".equals(lowerName)) {
                    currentNote.getAttributes().setSubjectDate(this.readDate(xmlReader));
                }
                else if ("content-class".equals(lowerName)) {
                    currentNote.getAttributes().setContentClass(this.readText(xmlReader));
                }
                else if ("application-data".equals(lowerName)) {
                    // A null result means the element had no usable key, and the existing data is
                    // left as it is.
                    ApplicationData appData = this.readApplicationData(xmlReader, currentNote.getAttributes().getApplicationData());
                    if (appData != null) {
                        currentNote.getAttributes().setApplicationData(appData);
                    }
                }
                else if ("place-name".equals(lowerName)) {
                    currentNote.getAttributes().setPlaceName(this.readText(xmlReader));
                }
                else if ("resource".equals(lowerName)) {
                    // The resource is registered with the listener before any of its fields are
                    // parsed. It stays current until the resource end tag.
                    currentNoteRsrc = new Resource2();
                    listener.prepareResource(currentNote, currentNoteRsrc);
                }
                else if ("resource-attributes".equals(lowerName)) {
                    // Creates fresh attributes. file-name, reco-type, camera and attachment tags
                    // that come before it would have nothing to write into.
                    currentNoteRsrc.setAttributes(new ResourceAttributes());
                }
                else if ("mime".equals(lowerName)) {
                    currentNoteRsrc.setMime(this.readText(xmlReader));
                }
                else if ("width".equals(lowerName)) {
                    currentNoteRsrc.setWidth(this.readShort(xmlReader));
                }
                else if ("duration".equals(lowerName)) {
                    currentNoteRsrc.setDuration(this.readShort(xmlReader));
                }
                else if ("height".equals(lowerName)) {
                    currentNoteRsrc.setHeight(this.readShort(xmlReader));
                }
                else if ("file-name".equals(lowerName)) {
                    currentNoteRsrc.getAttributes().setFileName(this.readText(xmlReader));
                }
                else if ("recognition".equals(lowerName)) {
                    // Recognition, data and alternate-data all go through readResourceBody, so
                    // each gets its size and hash set.
                    currentNoteRsrc.setRecognition(this.readResourceBody(xmlReader));
                }
                else if ("data".equals(lowerName)) {
                    currentNoteRsrc.setData(this.readResourceBody(xmlReader));
                }
                else if ("alternate-data".equals(lowerName)) {
                    currentNoteRsrc.setAlternateData(this.readResourceBody(xmlReader));
                }
                else if ("reco-type".equals(lowerName)) {
                    currentNoteRsrc.getAttributes().setRecoType(this.readText(xmlReader));
                }
                else if ("camera-make".equals(lowerName)) {
                    currentNoteRsrc.getAttributes().setCameraMake(this.readText(xmlReader));
                }
                else if ("camera-model".equals(lowerName)) {
                    currentNoteRsrc.getAttributes().setCameraModel(this.readText(xmlReader));
                }
                else if ("attachment".equals(lowerName)) {
                    // Only the exact strings "true" and "false" set the flag. Any other text
                    // leaves it untouched.
                    String val = this.readText(xmlReader);
                    if ("true".equals(val)) {
                        currentNoteRsrc.getAttributes().setAttachment(true);
                    }
                    else if ("false".equals(val)) {
                        currentNoteRsrc.getAttributes().setAttachment(false);
                    }
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                String lowerName = xmlReader.getName().toLowerCase();

                // saveResource runs with the still-open note, before that note's saveNote.
                // Clearing the reference means resource tags after this point need a new resource
                // element.
                if ("resource".equals(lowerName)) {
                    listener.saveResource(currentNote, currentNoteRsrc);
                    currentNoteRsrc = null;
                }
                else if ("note".equals(lowerName)) {
                    listener.saveNote(currentNote);
                    currentNote = null;
                }
            }
       }
    }
}
