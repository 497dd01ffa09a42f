/*
 * Validates note content against ENML rules, repairs content that fails them, and reverts or
 * rebuilds a note's stored content files. isValidEnml2 first scans a file for characters XML
 * forbids, then walks it with an XmlPullParser, checking the doctype, root element, a whitelist of
 * tags and attributes, link targets and character data. repairEnmlWithOptions passes input through
 * three stages: stripInvalidXmlChars into one temp file, TagSoup into a second, then
 * repairEnmlInternal, which rewrites the well-formed result as ENML, dropping, wrapping or fixing
 * elements as RepairOptions direct. The two pull parser factories are shared state that is created
 * lazily. revertNoteContent and recoverNote2 hold the note's edit lock while they swap files, then
 * refresh the note's database row through updateNoteRecord.
 */
package com.evernote.android.edam.note.repair;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.note.composer.richtext.RichTextEscaper;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;

import app.contact.EditabilityResult;
import app.diagnostics2.DebugTrace;
import app.errors.AppException;
import app.note.persist.EditLockManager;
import app.note.persist.NoteDraft;
import logging2.TagLogger;
import url.validation.UrlValidator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.ccil.cowan.tagsoup.XMLWriter;

public final class EnmlValidator {

    /**
     * Shared logger for errors that are caught and not rethrown.
     */
    protected static final TagLogger LOG = TagLogger.forTag(EnmlValidator.class.getSimpleName());

    /**
     * Holds only static members, so it is never instantiated.
     */
    private EnmlValidator() {
    }

    /**
     * Relaxed, non-validating factory used by repairEnmlInternal. ensureRepairFactory creates it
     * once with double-checked locking, which relies on volatile so other threads see a fully
     * configured instance.
     */
    private static volatile org.xmlpull.v1.XmlPullParserFactory repairFactory;
    /**
     * Default-configured factory used by validateEnmlStream, created lazily the same way inside
     * that method.
     */
    private static volatile org.xmlpull.v1.XmlPullParserFactory parserFactory;

    /**
     * Markup fragments that repairEnmlInternal writes as raw bytes. They are all ASCII, so
     * getBytes yields the same bytes in any ASCII-compatible default charset.
     */
    private static final byte[] OPEN_TAG_START = "<".getBytes();

    private static final byte[] TAG_END = ">".getBytes();

    private static final byte[] CLOSE_TAG_START = "</".getBytes();

    private static final byte[] SELF_CLOSE_END = "/>".getBytes();

    private static final byte[] SPACE = " ".getBytes();

    private static final byte[] ATTR_VALUE_START = "=\"".getBytes();

    private static final byte[] QUOTE = "\"".getBytes();

    private static final byte[] XML_DECL_WITH_DOCTYPE =
            ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<!DOCTYPE en-note SYSTEM " + "\"http://xml.evernote.com/pub/enml2.dtd\">").getBytes();

    /**
     * Always written first by repairEnmlInternal, so repaired output opens with a UTF-8 XML
     * declaration.
     */
    private static final byte[] XML_DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes();

    /**
     * Opening wrapper inserted by repairEnmlInternal when the first element of an ENML document is
     * not en-note. EN_NOTE_CLOSE is its counterpart, written at the end unless the input's own
     * outermost en-note was closed.
     */
    private static final byte[] EN_NOTE_OPEN = ("<en-note style=\"word-wrap: break-word; " + "-webkit-nbsp-mode: space; " + "-webkit-line-break: after-white-space;" + "\">").getBytes();

    private static final byte[] EN_NOTE_CLOSE = "</en-note>".getBytes();

    /**
     * repairEnmlInternal writes this, a space, the parser's doctype text and TAG_END to rebuild a
     * doctype read from the input.
     */
    private static final byte[] DOCTYPE_START = "<!DOCTYPE".getBytes();

    /**
     * Doctype inserted by repairEnmlInternal when a start tag arrives before any doctype and
     * addMissingWrapper is set.
     */
    private static final byte[] ENML_DOCTYPE =
            ("<!DOCTYPE en-note " + "SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">").getBytes();

    /**
     * Matches any char outside the XML 1.0 set: tab, LF, CR, U+0020 to U+D7FF, U+E000 to U+FFFD
     * and, through the surrogate-pair range in the class, code points from U+10000 up. A surrogate
     * standing alone therefore matches, while a well-formed pair does not.
     */
    private static final Pattern INVALID_XML_CHARS =
            Pattern.compile("[^\t\r\n -\ud7ff\ue000-\ufffd" + "\ud800\udc00-\udbff\udfff]");

    /**
     * Used with matches(), so only a processing instruction whose whole text is the three letters
     * xml, in any letter case, is rejected. For example <?XmL?> fails while <?xml-stylesheet ...?>
     * passes.
     */
    private static final Pattern RESERVED_XML_PI_PATTERN = Pattern.compile("[xX][mM][lL]");

    /**
     * Reported, not thrown, when validation fails and the caller asked for reporting.
     */
    public static final class ValidationException extends Exception {

        public ValidationException(String message) {
            super(message);
        }

    }

    /**
     * Reported when repairEnmlInternal fails or the whole repair pipeline fails; the pipeline
     * rethrows the underlying exception, not this one.
     */
    public static final class RepairException extends Exception {

        public RepairException(String message) {
            super(message);
        }

        public RepairException(String message, Throwable cause) {
            super(message, cause);
        }

    }

    /**
     * Reported by validateEnmlStream in place of ValidationException when the report flag is
     * false, so parse failures are reported either way.
     */
    public static final class ParseException2 extends Exception {
        public ParseException2(String msg) {
            super(msg);
        }
    }

    /**
     * Options read by repairEnmlInternal; defaultOptions gives the values that repairEnml uses.
     */
    public static class RepairOptions {
        /**
         * Starts the repair in ENML mode, so tag and attribute whitelisting applies even if no
         * ENML2 doctype is found and no wrapper is added.
         */
        public boolean assumeEnml;
        /**
         * When true, unknown tags and attributes are kept even in ENML mode.
         */
        public boolean keepUnknownTags;
        /**
         * When true, a missing doctype, a missing en-note root and a missing closing en-note are
         * added, and adding the doctype switches the repair to ENML mode.
         */
        public boolean addMissingWrapper;
        /**
         * Hash attribute values of en-media elements to remove, start and end tag alike. A null or
         * empty set turns the check off.
         */
        public Set<String> resourceHashes;
        // Element names the service asked to remove; their tags are dropped, their content kept.
        public Set<String> removeElements;
    }

    /**
     * Tests one UTF-16 unit against the XML 1.0 ranges. Surrogates fail here, so callers pair them
     * up themselves.
     */
    private static boolean isValidXmlChar(char c) {
        return (c == 0x9) || (c == 0xA) || (c == 0xD) ||
                (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD);
    }

    /**
     * Appends a fixed, unclosed span and text to the end of the file, then syncs it to storage;
     * failures are only logged. When appended after a closing en-note, the span is content after
     * the root, which validateEnmlStream rejects.
     */
    public static void appendCorruptionMarker(String filename) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filename, "rw");
            // Seeking to the current length makes the write append rather than overwrite.
            raf.seek(raf.length());
            raf.write("<span> corrupted span".getBytes());
            raf.getFD().sync();
        } catch (Throwable e) {
            LOG.error(e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Throwable e) {
                    LOG.error(e);
                }
            }
        }
    }

    /**
     * keepUnknownTags stays false and both hash sets stay null, so only whitelist filtering and
     * wrapper insertion apply.
     */
    @NonNull
    public static RepairOptions defaultOptions() {
        RepairOptions opts = new RepairOptions();
        opts.addMissingWrapper = true;
        opts.assumeEnml = false;
        return opts;
    }

    /**
     * Reads the file one char at a time in the default charset. It returns true at the first char
     * XML forbids, or at a surrogate that is not part of a high-then-low pair, and logs which case
     * was hit. For example, U+D83D followed by U+DE00 passes, while U+D83D followed by 'a', or a
     * lone U+DE00, returns true.
     */
    private static boolean hasInvalidXmlCharacters(File file) throws Exception {
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            BufferedReader reader = new BufferedReader(fileReader);

            // Pending high surrogate, or 0 when none is pending.
            char high = 0;
            char[] cbuf = new char[1];

            while (reader.read(cbuf) > 0) {
                char c = cbuf[0];
                // A pending high surrogate must be followed at once by a low one.
                if (high != 0) {
                    if (Character.isLowSurrogate(c)) {
                        high = 0;
                        continue;
                    } else {
                        DebugTrace.logEvent("EnmlValidator.hasInvalidXmlCharacters - matching low surrogate not "
                                + "found 0x  " + Integer.toHexString(high));
                        return true;
                    }
                }

                if (isValidXmlChar(c)) {
                    high = 0;
                    continue;
                } else if (Character.isLowSurrogate(c)) {
                    // low surrogates can only come after high surrogates
                    DebugTrace.logEvent("EnmlValidator.hasInvalidXmlCharacters - missing matching "
                            + "high surrogate 0x" + Integer.toHexString(c));
                    return true;
                } else if (Character.isHighSurrogate(c)) {
                    high = c;
                    continue;
                }

                DebugTrace.logEvent("EnmlValidator.hasInvalidXmlCharacters - invalid character 0x" + Integer.toHexString(c));
                return true;
            }

            // Input that ends on a high surrogate is also rejected.
            if (high != 0) {
                DebugTrace.logEvent("EnmlValidator.hasInvalidXmlCharacters - matching low surrogate not "
                        + "found 0x" + Integer.toHexString(high));
                return true;
            }

            return false;
        } finally {
            if (null != fileReader) {
                try {
                    fileReader.close();
                } catch (Throwable e) {
                    LOG.error("", e);
                }
            }
        }
    }

    /**
     * Returns true if any char matches INVALID_XML_CHARS; an empty string returns false.
     */
    public static boolean containsInvalidXmlChars(String string) {
        return INVALID_XML_CHARS.matcher(string).find();
    }

    /**
     * Relaxed mode lets the parser read HTML-like input. With doctype processing off, the doctype
     * is reported as a token rather than applied, so entities such as nbsp must be defined on each
     * parser.
     */
    private static void ensureRepairFactory() throws Exception {
        if (repairFactory == null) {
            synchronized (EnmlValidator.class) {
                if (repairFactory == null) {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setValidating(false);
                    factory.setNamespaceAware(false);
                    factory.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
                    factory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
                    repairFactory = factory;
                }
            }
        }
    }

    /**
     * Returns true only if both the character scan and the pull-parser validation pass. With
     * report set, a failure is also sent to SystemUtils.reportException. I/O errors are thrown
     * rather than turned into false.
     */
    public static boolean isValidEnml2(File file, boolean report) throws Exception {
        if (hasInvalidXmlCharacters(file)) {
            LOG.error("isValidEnml() has invalid xml characters");
            if (report) {
                SystemUtils.reportException(new ValidationException("isValidEnml() has invalid xml characters"));
            }
            return false;
        } else {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // The 32 KB buffer wraps the file stream, which the finally block closes.
                return validateEnmlStream(new BufferedInputStream(fis, 32768), report);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Throwable e) {
                        LOG.error("", e);
                    }
                }
            }
        }
    }

    /**
     * Walks every token with nextToken and throws XmlPullParserException at the first broken rule;
     * the catch turns that into a reported exception and a false result. A doctype must come
     * before the first element. Under the ENML2 doctype, en-note must be the root and only
     * whitelisted tags and attributes may appear. Only whitespace may follow the closing en-note,
     * and the document must end with that closing tag.
     */
    private static boolean validateEnmlStream(InputStream stream, boolean report) throws Exception {

        try {
            // Created lazily with double-checked locking on the class, like repairFactory.
            if (parserFactory == null) {
                synchronized (EnmlValidator.class) {
                    if (parserFactory == null) {
                        parserFactory = XmlPullParserFactory.newInstance();
                    }
                }
            }
            XmlPullParser parser = parserFactory.newPullParser();
            // Bytes are decoded as UTF-8 whatever encoding the document declares.
            parser.setInput(stream, "UTF-8");
            // The doctype is not processed, so nbsp must be defined here or every &nbsp; would
            // fail as an undefined entity.
            parser.defineEntityReplacementText("nbsp", " ");

            // Parse state: endTagFinished is set after the closing en-note, foundDoctypeDecl after
            // any doctype, hasEnml2Dtd when that doctype names the ENML2 DTD, and rootElementFound
            // after the first start tag under that DTD.
            boolean endTagFinished = false;
            boolean foundDoctypeDecl = false;
            boolean hasEnml2Dtd = false;
            boolean rootElementFound = false;

            /*
             * getEventType returns START_DOCUMENT unless the setInput call resulted in an exception
             */
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                String tagName;

                if (endTagFinished) {
                    /*
                     * this should only contain white space so once we get here there better not be any
                     * other tags
                     */
                    if (eventType == XmlPullParser.IGNORABLE_WHITESPACE) {
                        eventType = parser.nextToken();
                    } else {
                        throw new XmlPullParserException("Something after en-note");
                    }
                    continue;
                }

                if (eventType == XmlPullParser.END_TAG && "en-note".equals(parser.getName())) {
                    // end the document after we've found the end of the en-note
                    endTagFinished = true;
                } else if (eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName();

                    // we must see the doctype declaration before we hit the first tag
                    if (!foundDoctypeDecl) {
                        throw new XmlPullParserException("Document is invalid: no grammar found.");
                    }

                    // Whitelisting applies only under the ENML2 doctype; any other doctype lets
                    // every tag and attribute name through.
                    if (hasEnml2Dtd && !isAllowedTag(tagName)) {
                        throw new XmlPullParserException("Undeclared tag: " + tagName);
                    }

                    if (!rootElementFound && hasEnml2Dtd) {
                        if (!"en-note".equals(tagName.trim())) {
                            throw new XmlPullParserException("Document root element must match DOCTYPE root \"en-note\".");
                        } else {
                            rootElementFound = true;
                        }
                    }

                    // Only the first href of an a tag is checked, and the name is compared in
                    // lower case, so HREF counts. Fragment links such as #top skip the URL check,
                    // and so does a null result from normalizeHref.
                    if ("a".equals(tagName)) {
                        int attributeCount = parser.getAttributeCount();
                        for (int i = 0; i < attributeCount; i++) {
                            String lowerCaseName = parser.getAttributeName(i).toLowerCase();
                            if ("href".equals(lowerCaseName)) {
                                String href = parser.getAttributeValue(i);
                                String parsedHref = HashUtil.normalizeHref(href);
                                if (parsedHref != null && !parsedHref.startsWith("#") &&
                                        !UrlValidator.isSafeUrl(parsedHref)) {
                                    throw new XmlPullParserException("Invalid a href attribute:" + href);
                                }
                                break;
                            }
                        }
                    }

                    // Every attribute value must be free of invalid chars, whatever the doctype.
                    int attributeCount = parser.getAttributeCount();
                    for (int i = 0; i < attributeCount; i++) {
                        String attrName = parser.getAttributeName(i);
                        if (hasEnml2Dtd && !isAllowedAttribute(tagName, attrName)) {
                            throw new XmlPullParserException("Undeclared attribute: " + attrName + " on " +
                                    "element " + tagName);
                        }

                        if (containsInvalidXmlChars(parser.getAttributeValue(i))) {
                            throw new XmlPullParserException("An invalid XML character was found " +
                                    "in the value of attribute " + parser.getAttributeName(i));
                        }
                    }
                } else if (eventType == XmlPullParser.TEXT ||
                        eventType == XmlPullParser.CDSECT ||
                        eventType == XmlPullParser.ENTITY_REF) {

                    // For entity references the check runs on getText, which the pull parser gives
                    // as the replacement text.
                    if (containsInvalidXmlChars(parser.getText())) {
                        throw new XmlPullParserException("An invalid XML character was found " +
                                "in the content.");
                    }
                } else if (eventType == XmlPullParser.DOCDECL) {
                    LOG.debug("DOCDECL = " + parser.getText());
                    // Detection is a substring match on the doctype text for the ENML2 DTD
                    // identifier.
                    hasEnml2Dtd = parser.getText().contains("http://xml.evernote.com/pub/enml2.dtd");
                    // any doctype declaration counts as a grammar declaration
                    foundDoctypeDecl = true;
                } else if (eventType == XmlPullParser.PROCESSING_INSTRUCTION &&
                        RESERVED_XML_PI_PATTERN.matcher(parser.getText()).matches()) {
                    throw new XmlPullParserException("The processing instruction target matching " +
                            "\"[xX][mM][lL]\" is not allowed.");
                }

                eventType = parser.nextToken();
            }

            // check to see that we actually finished the parse with an end tag
            if (!endTagFinished) {
                throw new XmlPullParserException("ENML document didn't end with matching <en-note> tag");
            }

            return true;
        } catch (XmlPullParserException e) {
            if (report) {
                SystemUtils.reportException(new ValidationException(e.toString()));
            } else {
                SystemUtils.reportException(new ParseException2(e.toString()));
            }
            DebugTrace.logEvent("isValidEnml ENML is invalid! error = " + e.toString());
            LOG.error("isValidEnml", e);
        }

        return false;
    }

    /**
     * Looks up the trimmed tag in EnmlAllowedAttributes.ALLOWED_ATTRIBUTES and tests the trimmed
     * attribute name against that tag's set. Matching is case-sensitive: repairEnmlInternal
     * lowercases names before calling, while validateEnmlStream passes them as written. An unknown
     * tag or a null argument gives false.
     */
    public static boolean isAllowedAttribute(String tag, String attrName) {
        if (tag == null || attrName == null) {
            return false;
        }

        Set<String> attributes = EnmlAllowedAttributes.ALLOWED_ATTRIBUTES.get(tag.trim());
        return attributes != null && attributes.contains(attrName.trim()) ? true : false;
    }

    /**
     * A tag is allowed when it is a key of the same map, even if its attribute set is empty.
     */
    public static boolean isAllowedTag(String tag) {
        return tag != null && EnmlAllowedAttributes.ALLOWED_ATTRIBUTES.containsKey(tag.trim());
    }

    /**
     * Upserts the note's snippets row. It sets usn to 0 and, when the search helper returns one, a
     * fresh snippet. It updates rows whose note_guid matches, and inserts a new row with note_guid
     * added when none was updated. Any failure is logged and swallowed, so callers carry on.
     */
    public static void updateNoteRecord(@NonNull Account2 account, String guid, boolean isLinked) {
        // reset the usn and refresh the snippet of the note
        try {
            ContentValues cv = new ContentValues();
            cv.put("usn", Integer.valueOf(0));
            String sSnippet = account.getSearchHelper().getSnippet(guid, isLinked);
            if (sSnippet != null) {
                cv.put("snippet", sSnippet);
            }

            int nc = account.getSyncClock().update(ScannableUris.NotebookSnippets.snippetsUri, cv, "note_guid=?",
                    new String[]{guid});

            // nc is the count of updated rows; 0 means no row exists yet for this guid.
            if (nc == 0) {
                cv.put("note_guid", guid);
                account.getSyncClock().insert(ScannableUris.NotebookSnippets.snippetsUri, cv);
            }

        } catch (Throwable e) {
            LOG.error(e);
        }
    }

    // Strips invalid characters, runs tag soup and then the custom ENML repair into the output.
    public static void repairEnmlWithOptions(InputStream input, OutputStream output, RepairOptions opts) throws Exception {

        // The stages pass data through temp files. The stripped input is deleted once TagSoup has
        // read it, and the TagSoup output is deleted in the outer finally whether or not the
        // repair succeeds. A TagSoup failure is only logged, and the custom stage still reads
        // whatever that temp file holds. Any exception that escapes is reported as RepairException
        // and rethrown.
        File tagSoupTemp = null;
        InputStream repairInput = null;
        FileOutputStream repairOutput = null;

        try {
            File invalidCharRepairTemp = AppHelper.createFile("temp_invalid_char_" +
                    Evernote.generateUuid() + ".enml", false);
            // Runs before TagSoup so that chars XML cannot carry are gone before any XML parsing
            // or writing.
            stripInvalidXmlChars(input, invalidCharRepairTemp);

            InputStream tagSoupInput = null;
            try {
                tagSoupInput = new FileInputStream(invalidCharRepairTemp);
                tagSoupInput = new BufferedInputStream(tagSoupInput, 8192);
                tagSoupTemp = AppHelper.createFile("temp_" +
                        Evernote.generateUuid() + "_repair_local.enml", false);
                repairOutput = new FileOutputStream(tagSoupTemp);
                OutputStream bufferedOutput = new BufferedOutputStream(repairOutput, 8192);
                DebugTrace.logEvent("EnmlValidator.repairEnml - repairing using tag soup and saving to a temp file...");
                repairWithTagSoup(tagSoupInput, bufferedOutput);
                DebugTrace.logEvent("EnmlValidator.repairEnml - ... done");
                // The flush moves buffered bytes into the file, and sync forces them to storage,
                // before the file is reopened for reading; without the flush the next stage would
                // read a truncated file. Setting repairOutput to null keeps the outer finally from
                // closing it a second time.
                bufferedOutput.flush();
                repairOutput.getFD().sync();
                repairOutput.close();
                repairOutput = null;
            } catch (Exception e) {
                LOG.error("Something went wrong while using tagsoup... ", e);
                DebugTrace.logEvent("EnmlValidator.repairEnml - Something went wrong when repairing using tag soup");
            } finally {
                if (tagSoupInput != null) {
                    try {
                        tagSoupInput.close();
                    } catch (Throwable temp) {
                        LOG.error(temp);
                    }
                }
                if (invalidCharRepairTemp != null) {
                    try {
                        invalidCharRepairTemp.delete();
                    } catch (Throwable temp) {
                        LOG.error(temp);
                    }
                }
            }

            try {
                DebugTrace.logEvent("EnmlValidator.repairEnml - running custom ENML repair procedures...");
                repairInput = new FileInputStream(tagSoupTemp);
                repairInput = new BufferedInputStream(repairInput, 8192);
                // Writes straight to the caller's output stream.
                repairEnmlInternal(repairInput, output, opts);
                DebugTrace.logEvent("EnmlValidator.repairEnml - ... done.");
            } catch (Exception e) {
                LOG.error("... Something went wrong, at least run tag soup.", e);
                DebugTrace.logEvent("EnmlValidator.repairEnml - ... Something went wrong, at least run tag soup.");
                SystemUtils.reportException(new RepairException("repairENMLInternal failed!!!!! ", e));
                // Fallback: the TagSoup output is read again from the start and run through
                // TagSoup into the caller's output, with no ENML filtering.
                if (repairInput != null) {
                    closeQuietly(repairInput);
                }
                repairInput = new BufferedInputStream(new FileInputStream(tagSoupTemp), 8192);
                repairWithTagSoup(repairInput, output);
                DebugTrace.logEvent("EnmlValidator.repairEnml - ... done.");
            } finally {
                if (repairInput != null) {
                    try {
                        repairInput.close();
                    } catch (Throwable temp) {
                        LOG.error(temp);
                    }
                }
            }

        } catch (Exception e) {
            LOG.error("repairEnml", e);
            SystemUtils.reportException(new RepairException("EnmlValidator.repairENML failed completely!", e));
            throw e;
        } finally {
            if (repairOutput != null) {
                try {
                    repairOutput.close();
                } catch (Throwable temp) {
                    LOG.error(temp);
                }
            }

            if (tagSoupTemp != null) {
                try {
                    tagSoupTemp.delete();
                } catch (Throwable temp) {
                    LOG.error(temp);
                }
            }
        }
    }

    /**
     * Repairs with defaultOptions: wrapper insertion on, ENML mode set by the doctype, and no hash
     * or element removal.
     */
    public static void repairEnml(InputStream input, OutputStream output) throws Exception {
        repairEnmlWithOptions(input, output, defaultOptions());
    }

    /**
     * Streams tokens from the relaxed parser and writes ENML straight out as bytes, tracking open
     * elements on tagStack so that each end tag follows what was done to its start tag. For
     * example, with default options the input <div>hi</div> becomes the XML declaration, the ENML2
     * doctype, the styled en-note opening, <div>hi</div> and </en-note>, provided div is on the
     * whitelist.
     */
    private static void repairEnmlInternal(InputStream input, OutputStream output,
                                           RepairOptions opts) throws Exception {

        ensureRepairFactory();

        // ENML mode turns on tag and attribute whitelisting. It starts from assumeEnml and
        // switches on at an ENML2 doctype or when the wrapper doctype is added.
        boolean isEnml = opts.assumeEnml;
        StringBuilder dest = new StringBuilder();
        // getTextCharacters fills this with the start offset and length of the token text within
        // the returned array.
        int[] offsetAndLength = new int[2];
        // Holds a high surrogate from one entity reference until the next one can complete the
        // pair.
        StringBuilder highSurrogate = new StringBuilder();
        XmlPullParser parser = repairFactory.newPullParser();
        parser.setInput(input, "UTF-8");
        parser.defineEntityReplacementText("nbsp", " ");

        int eventType = parser.getEventType();

        // Entries with the dropped flag set mark elements whose end tag must be suppressed too.
        Stack<StackEntry> tagStack = new Stack<StackEntry>();

        // forceClosed stops the loop once the outermost en-note is closed. hasNote is set once a
        // doctype is read or written. openedEnNote is set once the first element in ENML mode has
        // been handled.
        boolean forceClosed = false;
        boolean hasNote = false;
        boolean openedEnNote = false;

        output.write(XML_DECL);
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (forceClosed) {
                break;
            }
            StackEntry entry = null;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Names are lowercased before any check or output, so <BR> is written as br
                    // and matched against the whitelist in lower case.
                    String tagName = parser.getName().toLowerCase();
                    boolean droppedMedia = false;
                    // Each break out of this try still runs the finally. That block pushes a kept
                    // entry unless the element was removed or is an empty-element tag.
                    try {
                        // Runs at the first start tag when no doctype came before it.
                        if (!hasNote && opts.addMissingWrapper) {
                            DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - " +
                                    "DTD declaration was not found! Adding in the ENML2 decl");
                            output.write(ENML_DOCTYPE);
                            isEnml = true;
                            hasNote = true;
                        }

                        // The start tag is dropped but, through the finally, still pushed as kept.
                        // Its end tag is then dropped at the whitelist check in END_TAG, while its
                        // content passes through.
                        if (!opts.keepUnknownTags && isEnml && !isAllowedTag(tagName)) {
                            DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - dropping undeclared element "
                                    + tagName);
                            break;
                        }

                        // An element named in removeElements loses its start and end tags, like an
                        // en-media dropped below; its children and text still pass through.
                        if (opts.removeElements != null && opts.removeElements.contains(tagName)) {
                            DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - removing element " + tagName);
                            if (!parser.isEmptyElementTag()) {
                                tagStack.add(new StackEntry(tagName, true));
                            }
                            droppedMedia = true;
                            break;
                        }

                        if (isEnml) {
                            if (!openedEnNote) {
                                // Only the first element is tested. If it is not en-note, the
                                // styled en-note opening is written before it; without
                                // addMissingWrapper the element is just marked as opened.
                                if (!"en-note".equals(tagName) && opts.addMissingWrapper) {
                                    DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - root " +
                                            "element is NOT <en-note>. Adding it.");
                                    output.write(EN_NOTE_OPEN);
                                }
                                openedEnNote = true;
                            } else if ("en-note".equals(tagName)) {
                                DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - already " +
                                        "within <en-note>, but encountered another one. Drop it.");
                                break;
                            }
                        }

                        int count = parser.getAttributeCount();

                        // Only the first hash attribute is consulted, and it is matched against
                        // the set exactly as written.
                        if ("en-media".equals(tagName) && opts.resourceHashes != null &&
                                !opts.resourceHashes.isEmpty()) {
                            boolean foundIt = false;
                            for (int i = 0; i < count; i++) {
                                String attributeName = parser.getAttributeName(i).toLowerCase();

                                if (!"hash".equals(attributeName)) {
                                    continue;
                                }

                                String value = parser.getAttributeValue(i);
                                if (null != value) {
                                    if (null != opts.resourceHashes && opts.resourceHashes.contains(value)) {
                                        DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - dropping missing resource reference in note, hash: " + value);
                                        foundIt = true;
                                    }
                                }
                                break;
                            }

                            if (foundIt) {
                                // the matching end tag is dropped as well
                                if (!parser.isEmptyElementTag()) {
                                    tagStack.add(new StackEntry(tagName, true));
                                }
                                droppedMedia = true;
                                break;
                            }
                        }

                        output.write(OPEN_TAG_START);
                        output.write(tagName.getBytes());

                        for (int i = 0; i < count; i++) {
                            String attributeName = parser.getAttributeName(i).toLowerCase();
                            String value = parser.getAttributeValue(i);

                            // Outside ENML mode every attribute is kept. Inside it, only
                            // whitelisted ones are kept, unless keepUnknownTags is set.
                            boolean keepAttr = opts.keepUnknownTags || isAllowedAttribute(tagName, attributeName);

                            if (isEnml && !keepAttr) {
                                DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - dropping undeclared " +
                                        "attribute " + attributeName + " of element " + tagName);
                            } else {
                                output.write(SPACE);
                                output.write(attributeName.getBytes());
                                output.write(ATTR_VALUE_START);

                                // For an a href, the value is replaced by # when its normalized
                                // form is neither a fragment nor judged safe by UrlValidator.
                                // Otherwise the value as written is kept, not the normalized one,
                                // and a null normalized form also keeps it.
                                String normalizedHref = "a".equals(tagName) && "href".equals(attributeName) ?
                                        HashUtil.normalizeHref(value) : null;

                                if (normalizedHref != null &&
                                        !normalizedHref.startsWith("#") &&
                                        !UrlValidator.isSafeUrl(normalizedHref)) {
                                    DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - invalid a href " +
                                            "value, replacing with #");
                                    value = "#";
                                }

                                // The builder is cleared first because it is shared with text and
                                // entity output.
                                dest.setLength(0);
                                char[] cbuf = value.toCharArray();
                                RichTextEscaper.escape(dest, null, 0, cbuf.length, cbuf);
                                output.write(dest.toString().getBytes());

                                output.write(QUOTE);
                            }
                        }

                        // br is always written self-closed as <br />, and its end tag is skipped
                        // in END_TAG.
                        if (tagName.equals("br")) {
                            DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - self closing br tag");
                            output.write(SPACE);
                            output.write(SELF_CLOSE_END);
                        } else {
                            output.write(TAG_END);
                        }
                    } finally {
                        if (!droppedMedia && !parser.isEmptyElementTag()) {
                            entry = new StackEntry(tagName);
                            tagStack.add(entry);
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // The pop happens before any check, so every end tag uses up one entry, even
                    // when the tag itself is dropped.
                    String endTagName = parser.getName().toLowerCase();
                    try {
                        entry = tagStack.pop();
                    } catch (EmptyStackException ex) {
                        handleEmptyStack(ex);
                    }

                    if (!opts.keepUnknownTags && isEnml && !isAllowedTag(endTagName)) {
                        DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - dropping invalid end tag: " + endTagName);
                        break;
                    }

                    if (entry == null || !entry.dropped) {
                        endTagName = parser.getName().toLowerCase();

                        if (endTagName.equals("br")) {
                            // br elements are written self-closed, so no close tag is written
                            DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - dropping end br tag: " + entry + "/" + endTagName);
                        } else if ("en-note".equalsIgnoreCase(endTagName)) {
                            // After the pop, an empty stack means this is the outermost en-note.
                            // It is written, forceClosed ends the loop, anything after it is
                            // discarded, and no extra closing tag is added. An inner en-note end
                            // tag is not written.
                            if (tagStack.empty()) {
                                // It's the top level en-note element.  Just write it and stop processing
                                output.write(CLOSE_TAG_START);
                                output.write(endTagName.getBytes());
                                output.write(TAG_END);
                                forceClosed = true;
                            }
                        } else {
                            output.write(CLOSE_TAG_START);
                            output.write(endTagName.getBytes());
                            output.write(TAG_END);
                        }
                    } else {
                        DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - dropping end tag: " + entry + "/" + endTagName);
                    }
                    break;
                case XmlPullParser.TEXT:
                case XmlPullParser.CDSECT: {
                    // Only the range given by offsetAndLength is escaped, since the returned array
                    // may hold more than this token.
                    char[] textCharacters = parser.getTextCharacters(offsetAndLength);
                    dest.setLength(0);
                    RichTextEscaper.escape(dest, null, offsetAndLength[0], offsetAndLength[1], textCharacters);
                    output.write(dest.toString().getBytes());
                    break;
                }
                case XmlPullParser.ENTITY_REF: {
                    // a lone high surrogate is held back until the next entity reference can complete the pair
                    char[] textCharacters = parser.getTextCharacters(offsetAndLength);
                    // For example, if one entity reference yields U+D83D and the next yields
                    // U+DE00, the first is held and the second is appended to it, so the pair is
                    // escaped together. If the held high surrogate is followed by anything else,
                    // it is cleared and the new text is written alone.
                    if (offsetAndLength[1] == 1 && Character.isHighSurrogate(textCharacters[offsetAndLength[0]])) {
                        highSurrogate.append(textCharacters[offsetAndLength[0]]);
                        // Advancing here and continuing skips the nextToken call at the end of the
                        // loop, so exactly one token is consumed.
                        eventType = parser.nextToken();
                        continue;
                    } else if (highSurrogate.length() == 1 && Character.isHighSurrogate(highSurrogate.charAt(0))) {
                        if (!(offsetAndLength[1] == 1 && Character.isLowSurrogate(textCharacters[offsetAndLength[0]]))) {
                            // the pending high surrogate is not followed by a low surrogate, drop it
                            highSurrogate.setLength(0);
                        }
                    } else if (offsetAndLength[1] == 1 && Character.isLowSurrogate(textCharacters[offsetAndLength[0]])) {
                        // we have a low surrogate not following a high surrogate and no
                        // high surrogate are being joined.  This is an invalid character
                        eventType = parser.nextToken();
                        continue;
                    }

                    highSurrogate.append(textCharacters, offsetAndLength[0], offsetAndLength[1]);
                    char[] cbuf = highSurrogate.toString().toCharArray();
                    dest.setLength(0);
                    highSurrogate.setLength(0);
                    RichTextEscaper.escape(dest, null, 0, cbuf.length, cbuf);
                    output.write(dest.toString().getBytes());
                    break;
                }
                case XmlPullParser.DOCDECL:
                    final String docdecl = parser.getText();
                    // Any doctype is copied to the output and stops the wrapper doctype from being
                    // added, but only one naming the ENML2 DTD switches on ENML mode.
                    final boolean looksLikeEnml2 = docdecl.contains("http://xml.evernote.com/pub/enml2.dtd");
                    if (looksLikeEnml2) {
                        DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - document is ENML2");
                        isEnml = true;
                    }

                    output.write(DOCTYPE_START);
                    output.write(SPACE);
                    output.write(docdecl.getBytes());
                    output.write(TAG_END);
                    hasNote = true;
                    break;
                // Other tokens, such as comments, processing instructions and ignorable
                // whitespace, are not copied.
                default:
                    break;
            }

            eventType = parser.nextToken();
        }

        // Skipped when the input's own outermost en-note end tag was written.
        if (!forceClosed && opts.addMissingWrapper) {
            DebugTrace.logEvent("EnmlValidator.repairEnmlInternal - document did NOT end with <en-note>. Add it.");
            output.write(EN_NOTE_CLOSE);
        }
    }

    /**
     * Runs TagSoup with its HTML schema over UTF-8 input and writes the result as well-formed XML
     * in UTF-8. Registering the XMLWriter as the lexical handler as well lets comments, CDATA and
     * the doctype reach the output.
     */
    public static void repairWithTagSoup(InputStream inputStream, OutputStream outputStream) throws Exception {
        Parser parser = new Parser();
        HTMLSchema schema = new HTMLSchema();
        OutputStreamWriter osw = new OutputStreamWriter(outputStream, "UTF-8");
        XMLWriter outputHandler = new XMLWriter(osw);
        outputHandler.setOutputProperty("encoding", "UTF-8");
        parser.setContentHandler(outputHandler);
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", outputHandler);
        parser.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", schema);
        InputSource is = new InputSource();
        is.setByteStream(inputStream);
        is.setEncoding("UTF-8");
        parser.parse(is);
    }

    /**
     * Replaces the draft content with its saved previous version while holding the note's edit
     * lock. The current content.enml is deleted and content.enml.prev is renamed into its place,
     * either in the note's draft folder or in contentDir when one is given. If no .prev file
     * exists, the content file is simply deleted. Cached .html files in the note folder are then
     * removed and the note row is refreshed, and the lock is released in finally even if a step
     * throws.
     */
    public static void revertNoteContent(@NonNull Account2 account, String guid, boolean isLinked, String contentDir) throws Exception {
        try {
            EditLockManager.getInstance().lockEditing(guid);

            // Throws before any file is touched when there is no draft content to revert to.
            if (!NoteDraft.hasDraftContent(account, guid, isLinked)) {
                throw new RuntimeException("previous version does not exist:" + guid);
            }

            File f;
            String noteFolder = account.getNoteProvider().getNotePath2(guid, isLinked, false);
            String targetFile = contentDir == null ?
                    noteFolder + "/draft/content.enml" :
                    contentDir + "/content.enml";
            // first, delete the current content
            f = new File(targetFile);
            if (f.exists()) {
                f.delete();
            }
            // next rename the previous
            f = new File(targetFile + ".prev");
            if (f.exists()) {
                f.renameTo(new File(targetFile));
            }

            // delete cached HTML files
            ArrayList<String> filters = new ArrayList<String>();
            filters.add(".html");

            FileUtils2.deleteFilesWithSuffixes(noteFolder, filters);
            updateNoteRecord(account, guid, isLinked);
        } finally {
            EditLockManager.getInstance().unlockEditing2(guid);
        }
    }

    /**
     * Rebuilds the note's ENML through EditabilityResult, using the resource hashes and MIME types
     * stored for the note, while holding the edit lock. The rewrite goes to a .temp file that is
     * synced and then swapped in for the original. A failed rewrite deletes the temp file and
     * leaves the original untouched. Afterwards the draft content.enml.prev file and cached .html
     * files are deleted and the note row is refreshed.
     */
    public static void recoverNote2(Account2 account, String guid, boolean isLinked) throws Exception {
        EditLockManager.getInstance().lockEditing(guid);
        try {
            List<EditabilityResult.ResourceInfo> resHashes = new ArrayList<EditabilityResult.ResourceInfo>();

            InputStream is = account.getNoteProvider().openContentStream(guid, isLinked);

            if (is == null) {
                throw new IOException("Unable to retrieve content");
            }

            // InputStreamReader decodes in the default charset, and the temp file's writer encodes
            // in it as well.
            BufferedReader br = new BufferedReader(new InputStreamReader(is), 8192);
            EditabilityResult editChecker = new EditabilityResult();

            Uri tUri = isLinked ? ScannableUris.LinkedResources.uri : ScannableUris.Resources2.uri;
            Cursor c = null;
            try {
                // Columns are requested as mime then hash, so index 1 is the hash blob and index 0
                // the MIME type. A failed query is only logged, and recovery continues with the
                // rows read so far.
                c = account.getTagProvider().query(tUri, new String[]{"mime", "hash"}, "note_guid =? ", new String[]{guid}, null);
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    do {
                        resHashes.add(new EditabilityResult.ResourceInfo(c.getBlob(1), c.getString(0)));
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                LOG.error("recoverNote()::", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            String targetFile =
                    account.getNoteProvider().getEnmlPath(guid, isLinked, false, false);
            File targetTempFile = new File(targetFile + ".temp");
            FileOutputStream targetStream = new FileOutputStream(targetTempFile);
            Writer targetWriter = new BufferedWriter(new OutputStreamWriter(targetStream), 8192);

            try {
                // readText loads the whole content as one string before it is rewritten.
                String rawContent = editChecker.readText(br).toString();
                editChecker.rewriteContent(null, targetWriter, rawContent, resHashes);
                targetWriter.flush();
                // Synced before the swap so the replacement file is on storage before the original
                // is deleted.
                targetStream.getFD().sync();
                targetStream.close();
            } catch (Exception e) {
                closeQuietly(targetStream);
                closeQuietly(br);
                targetTempFile.delete();
                throw e;
            }

            File original = new File(targetFile);

            try {
                br.close();
            } catch (Exception e) {
                LOG.error("recoverNote()::ignore exception", e);
            }

            if (original.exists()) {
                original.delete();
            }
            targetTempFile.renameTo(original);

            String noteFolder = account.getNoteProvider().getNotePath2(guid, isLinked, false);
            String md5File = noteFolder + "/draft/content.enml.prev";
            File md5f = new File(md5File);
            if (md5f.exists()) {
                md5f.delete();
            }

            // delete cached HTML files
            ArrayList<String> filters = new ArrayList<String>();
            filters.add(".html");
            FileUtils2.deleteFilesWithSuffixes(noteFolder, filters);
            updateNoteRecord(account, guid, isLinked);
        } finally {
            EditLockManager.getInstance().unlockEditing2(guid);
        }
    }

    /**
     * Copies the input to the output file char by char, dropping invalid XML chars and unpaired
     * surrogates while keeping well-formed pairs. A high surrogate waits in surrogatePair[0]. If
     * the next char is not a low surrogate, the high one is dropped and that next char is judged
     * on its own, so U+D83D followed by 'a' writes just 'a'.
     */
    private static void stripInvalidXmlChars(InputStream input, File output) throws Exception {
        InputStreamReader reader = null;
        FileOutputStream fos = null;
        OutputStream os = null;

        try {
            fos = new FileOutputStream(output);
            os = new BufferedOutputStream(fos);
            // The default charset decodes here and encodes in getBytes, so kept text is written
            // back in the same charset.
            reader = new InputStreamReader(input);
            BufferedReader br = new BufferedReader(reader);
            char[] cbuf = new char[1];
            char[] surrogatePair = new char[2];

            while (br.read(cbuf) > 0) {
                char c = cbuf[0];

                if (surrogatePair[0] != 0) {
                    if (Character.isLowSurrogate(c)) {
                        surrogatePair[1] = c;
                        os.write(new String(surrogatePair).getBytes());
                        surrogatePair[0] = 0;
                        surrogatePair[1] = 0;
                        continue;
                    }
                    DebugTrace.logEvent("EnmlValidator.stripInvalidXmlChars - stripping high surrogate " +
                            "without matching low surrogate 0x" + Integer.toHexString(surrogatePair[0]));
                    surrogatePair[0] = 0;
                    surrogatePair[1] = 0;
                }
                if (isValidXmlChar(c)) {
                    os.write(new String(cbuf).getBytes());
                } else if (Character.isLowSurrogate(c)) {
                    DebugTrace.logEvent("EnmlValidator.stripInvalidXmlChars - stripping low surrogate without matching " +
                            "high surrogate: 0x" + Integer.toHexString(c));
                } else if (Character.isHighSurrogate(c)) {
                    surrogatePair[0] = c;
                } else {
                    DebugTrace.logEvent("EnmlValidator.stripInvalidXmlChars - stripping invalid character 0x" + Integer.toHexString(c));
                }
            }

        } finally {
            // Closing the reader also closes the caller's input stream.
            if (null != reader) {
                try {
                    reader.close();
                } catch (Throwable e) {
                    LOG.error("", e);
                }
            }
            // The buffered stream is flushed before the file stream is synced, so the sync covers
            // every byte written.
            if (os != null) {
                os.flush();
            }
            if (fos != null) {
                fos.flush();
                fos.getFD().sync();
                fos.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Closes without throwing; errors are only logged.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Throwable e) {
            LOG.error(e);
        }
    }

    /**
     * Debuggable builds rethrow, so an end tag without a matching entry fails at once. Other
     * builds report the error and let the repair continue.
     */
    private static void handleEmptyStack(EmptyStackException ex) {
        if (ServiceLocator.features().isDebuggable()) {
            throw ex;
        }
        SystemUtils.reportException(new AppException(ex));
    }

    /**
     * Stack record for an open element. dropped is set for removed elements so their end tag is
     * skipped too.
     */
    private static class StackEntry {
        String tagName;
        boolean dropped;

        StackEntry(String tagName) {
            this.tagName = tagName;
        }

        StackEntry(String tagName, boolean dropped) {
            this.tagName = tagName;
            this.dropped = dropped;
        }
    }
}
