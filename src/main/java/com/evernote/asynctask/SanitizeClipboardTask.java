/*
 * Prepares clipboard HTML for a note in the background. It finds the image and object sources in
 * the markup, turns app content links into attachments, downloads remote files and copies local
 * files into temp files. It then rewrites the markup so each resolved img points at its
 * attachment. doInBackground runs the steps in a fixed order: first findResourceUrls, which
 * repairs the markup and retries once if parsing fails; then the downloads, awaited through a
 * CountDownLatch; then the local file copies; and last findAndReplaceSrcUrls, which reads the
 * attachment map the earlier steps filled. Subclasses receive the SanitizeResult in onPostExecute,
 * where errorCode holds whichever failure was recorded last and html and attachments hold what
 * succeeded.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.android.permission.sharing.SharingContentProvider;
import com.evernote.client.Account2;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NoteLinkParser;
import com.evernote.note.composer.richtext.RichTextEscaper;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.SystemUtils;
import com.evernote.android.edam.HashUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.download.DownloadListener2;
import logging2.TagLogger;

public abstract class SanitizeClipboardTask
        extends AsyncTask<Void, Void, SanitizeClipboardTask.SanitizeResult> {

    protected static final TagLogger LOG = TagLogger.forClass(SanitizeClipboardTask.class);
    /**
     * Fixed byte fragments written straight into the output stream when tags are rebuilt;
     * getBytes() here uses the platform default charset.
     */
    private static final byte[] TAG_OPEN = "<".getBytes();
    private static final byte[] TAG_CLOSE = ">".getBytes();
    private static final byte[] END_TAG_OPEN = "</".getBytes();
    private static final byte[] SELF_CLOSE_SUFFIX = "/>".getBytes();
    private static final byte[] SPACE = " ".getBytes();
    private static final byte[] ATTR_EQUALS_QUOTE = "=\"".getBytes();
    private static final byte[] QUOTE = "\"".getBytes();

    /**
     * Application context, used when building every Attachment in this task.
     */
    protected Context context = Evernote.getAppContext();
    private Account2 account;
    private String html;
    /**
     * Stays null if factory creation fails in the constructor; doInBackground then returns
     * ERROR_SANITIZE before parsing anything.
     */
    private XmlPullParserFactory parserFactory;

    public SanitizeClipboardTask(Account2 account, String html) {
        this.account = account;
        this.html = html;

        try {
            parserFactory = XmlPullParserFactory.newInstance();
            // Relaxed mode (an Android Xml feature) lets the pull parser accept HTML that is not
            // well-formed XML.
            parserFactory.setFeature(Xml.FEATURE_RELAXED, true);
        } catch (XmlPullParserException e) {
            LOG.error(e);
        }
    }

    @Override
    protected abstract void onPostExecute(SanitizeResult result);

    @NonNull
    private File createTempFileWithExtension(ResourceReference resourceReference) throws IOException {
        // The extension keeps its leading dot and may be null when the last path segment has no
        // dot.
        String fileExtension = getFileExtension(resourceReference);
        String fileName = getFileName(resourceReference);

        if (fileName != null) {
            // Make sure the prefix characters work in all FileSystems
            fileName = fileName.replaceAll("[^a-zA-Z0-9.-]", "_") + "_";
        }

        // fileName is null when src contains no slash, and it is passed on as null.
        return AppHelper.createTempFileWithPrefix(fileName, fileExtension);
    }

    /**
     * Rebuilds the markup token by token from the parsed bytes. Start tags are rewritten, img tags
     * are pointed at their attachments, a href values go through NoteLinkParser, and text is
     * re-escaped. Tokens outside the handled cases, such as comments, doctype and processing
     * instructions, are not written to the output.
     */
    private String findAndReplaceSrcUrls(Map<String, Attachment> attachmentMap, byte[] content) throws Exception {
        LOG.debug("findAndReplaceSrcUrls");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(content.length);
        StringBuilder decodedText = new StringBuilder();
        // Receives the start offset and the length of the current text from getTextCharacters.
        int[] textStart = new int[2];
        NoteLinkParser linkParser = new NoteLinkParser(account);

        XmlPullParser xpp = parserFactory.newPullParser();
        xpp.setInput(new ByteArrayInputStream(content), "UTF-8");
        // Gives nbsp replacement text so references to that entity resolve during parsing.
        xpp.defineEntityReplacementText("nbsp", " ");

        // nextToken, unlike next, reports entity references and CDATA as their own events, which
        // the TEXT branch below also handles.
        for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.nextToken()) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    String tagName = xpp.getName();
                    byteArrayOutputStream.write(TAG_OPEN);
                    byteArrayOutputStream.write(tagName.getBytes());

                    // An img keeps its attributes except class and the internal ones. Its src is
                    // swapped for the attachment URI when the map holds an entry for the original
                    // src.
                    if ("img".equals(tagName)) {
                        int attrCount = xpp.getAttributeCount();
                        boolean setHash = false;
                        boolean setSrc = false;
                        String originalClass = null;
                        Attachment attachment = null;

                        for (int i = 0; i < attrCount; i++) {
                            String attribute = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);

                            switch (attribute) {
                                case "hash":
                                    setHash = true;
                                    break;
                                case "src":
                                    // Clean src url and replace it with the hash.
                                    setSrc = true;
                                    // The map is keyed by the original src exactly as it appears
                                    // in the markup, so a src with no download or copy result
                                    // stays unchanged.
                                    attachment = attachmentMap.get(value);
                                    if (attachment != null) {
                                        value = attachment.getUri().toString();
                                    }
                                    break;
                                case "class":
                                    originalClass = value;
                                    // continue skips the shared write code below; the class is
                                    // written after the loop, or replaced by en-media.
                                    continue;
                                default:
                                    // The hash and src cases break out of the switch rather than
                                    // continue, so they are still written by the code below.
                                    if (isInternalAttr(attribute)) {
                                        continue;
                                    }
                            }

                            byteArrayOutputStream.write(SPACE);
                            byteArrayOutputStream.write(attribute.getBytes());
                            byteArrayOutputStream.write(ATTR_EQUALS_QUOTE);

                            // Raw data should be escaped so things like & are correct.
                            // This actually allows functionality for reading descriptions correctly.
                            decodedText.setLength(0);
                            char[] cs = value.toCharArray();
                            // Attribute values are re-escaped because the parser handed them over
                            // already unescaped.
                            RichTextEscaper.escape(decodedText, null, 0, cs.length, cs);
                            byteArrayOutputStream.write(decodedText.toString().getBytes());
                            byteArrayOutputStream.write(QUOTE);
                        }

                        // A resolved image gains a hash attribute (unless it already had one), an
                        // id equal to the same hex hash, and class en-media in place of its
                        // original class. For example, a hash hex of "ab12" yields hash="ab12"
                        // id="ab12" class="en-media".
                        if (attachment != null) {
                            byte[] hashStr = attachment.getHashHex().getBytes();
                            if (!setHash) {
                                byteArrayOutputStream.write(SPACE);
                                byteArrayOutputStream.write("hash".getBytes());
                                byteArrayOutputStream.write(ATTR_EQUALS_QUOTE);
                                byteArrayOutputStream.write(hashStr);
                                byteArrayOutputStream.write(QUOTE);
                            }

                            byteArrayOutputStream.write(SPACE);
                            byteArrayOutputStream.write("id".getBytes());
                            byteArrayOutputStream.write(ATTR_EQUALS_QUOTE);
                            byteArrayOutputStream.write(hashStr);
                            byteArrayOutputStream.write(QUOTE);

                            byteArrayOutputStream.write(SPACE);
                            byteArrayOutputStream.write("class".getBytes());
                            byteArrayOutputStream.write(ATTR_EQUALS_QUOTE);
                            byteArrayOutputStream.write("en-media".getBytes());
                            byteArrayOutputStream.write(QUOTE);

                        } else if (!TextUtils.isEmpty(originalClass)) {
                            // Keep the original class so the image does not lose its formatting
                            byteArrayOutputStream.write(SPACE);
                            byteArrayOutputStream.write("class".getBytes());
                            byteArrayOutputStream.write(ATTR_EQUALS_QUOTE);
                            byteArrayOutputStream.write(originalClass.getBytes());
                            byteArrayOutputStream.write(QUOTE);
                        }

                        // A missing src is only logged; the tag is still written out.
                        if (!setSrc) {
                            LOG.error("!!!!!src NOT FOUND!!!!!!");
                        }
                    } else {
                        boolean isLink = "a".equals(tagName);
                        int attrCount = xpp.getAttributeCount();

                        for (int i = 0; i < attrCount; i++) {
                            String attribute = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);
                            if (isLink && attribute.equals("href")) {
                                // The builder keeps only the last text or link it is handed, and
                                // build returns the link if one was given, otherwise the text.
                                value = linkParser.parse(value, new NoteLinkParser.LinkBuilder<String>() {
                                    String text;
                                    String link;

                                    @Override
                                    public void appendText(String text) {
                                        this.text = text;
                                    }

                                    @Override
                                    public void appendLink(String text, String link) {
                                        this.text = text;
                                        this.link = link;
                                    }

                                    @Override
                                    public String build() {
                                        return link != null ? link : text;
                                    }
                                });
                            }

                            // Internal attributes are dropped from every tag, not only from img
                            // tags.
                            if (!isInternalAttr(attribute)) {
                                byteArrayOutputStream.write(SPACE);
                                byteArrayOutputStream.write(attribute.getBytes());
                                byteArrayOutputStream.write(ATTR_EQUALS_QUOTE);
                                // Raw data should be escaped so things like & are correct.
                                // This actually allows functionality for reading descriptions correctly.
                                decodedText.setLength(0);
                                char[] cs = value.toCharArray();
                                RichTextEscaper.escape(decodedText, null, 0, cs.length, cs);
                                byteArrayOutputStream.write(decodedText.toString().getBytes());
                                byteArrayOutputStream.write(QUOTE);
                            }
                        }
                    }

                    // br is always written self-closing as "<br />", and its END_TAG is skipped
                    // below so no stray closing tag appears.
                    if (tagName.equals("br")) {
                        byteArrayOutputStream.write(SPACE);
                        byteArrayOutputStream.write(SELF_CLOSE_SUFFIX);
                    } else {
                        byteArrayOutputStream.write(TAG_CLOSE);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // End tags are lowercased, while start tags keep the case the parser reported.
                    tagName = xpp.getName().toLowerCase();
                    if (!tagName.equals("br")) {
                        byteArrayOutputStream.write(END_TAG_OPEN);
                        byteArrayOutputStream.write(tagName.getBytes());
                        byteArrayOutputStream.write(TAG_CLOSE);
                    }
                    break;
                case XmlPullParser.TEXT:
                case XmlPullParser.ENTITY_REF:
                // CDATA is re-emitted as escaped text, so its section markers do not survive.
                case XmlPullParser.CDSECT:
                    char[] text = xpp.getTextCharacters(textStart);
                    decodedText.setLength(0);
                    RichTextEscaper.escape(decodedText, null, textStart[0], textStart[1], text);
                    byteArrayOutputStream.write(decodedText.toString().getBytes());
                    break;
            }
        }

        // Decoded with the platform default charset, matching the getBytes() calls used when
        // writing.
        String html = byteArrayOutputStream.toString();

        return html;
    }

    /**
     * @param content      the html contents of the clipboard
     * @param remoteUrls   url content will be downloaded from
     * @param localFileUrl list of file urls which are copied to a temporary file,
     *                     so we can add them as attachment to the clip.
     */
    private byte[] findResourceUrls(byte[] content, List<ResourceReference> remoteUrls,
                                    List<ResourceReference> noteLinks, List<ResourceReference> localFileUrl,
                                    boolean allowTagSoup) throws Exception {
        LOG.debug("Looking for src urls, allowTagSoup = " + allowTagSoup);

        try {
            XmlPullParser xpp = parserFactory.newPullParser();
            xpp.setInput(new ByteArrayInputStream(content), "UTF-8");
            xpp.defineEntityReplacementText("nbsp", " ");

            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.nextToken()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tagName = xpp.getName();

                        if ("img".equals(tagName) || "object".equals(tagName)) {
                            int attrCount = xpp.getAttributeCount();
                            // One reference per tag. It is added to a list as soon as src is seen,
                            // and attributes that come after src still fill it because the list
                            // holds the same object.
                            ResourceReference remoteUrl = new ResourceReference();

                            for (int i = 0; i < attrCount; i++) {
                                String attribute = xpp.getAttributeName(i);
                                String value = xpp.getAttributeValue(i);
                                if ("src".equals(attribute)) {
                                    remoteUrl.src = value;
                                    // The checks run in order: the app's scannable content URI and
                                    // the sharing provider authority go to noteLinks, then any src
                                    // starting with "file" goes to the local list, and data: URLs
                                    // are left out.
                                    if ((remoteUrl.src != null && remoteUrl.src.startsWith(ScannableUris.contentUri.toString()))
                                            || (remoteUrl.src != null && remoteUrl.src.startsWith("content://" + SharingContentProvider.authority))) {
                                        noteLinks.add(remoteUrl);
                                    } else if (remoteUrl.src != null && remoteUrl.src.startsWith("file")) {
                                        localFileUrl.add(remoteUrl);
                                    } else if (remoteUrl.src != null && remoteUrl.src.startsWith("data:")) {
                                        // Data url. We will leave it as is.
                                    } else {
                                        // All other src values are downloaded
                                        remoteUrls.add(remoteUrl);
                                    }
                                } else if ("hash".equals(attribute)) {
                                    remoteUrl.hash = value;
                                } else if ("type".equals(attribute)) {
                                    remoteUrl.type = value;

                                } else if ("attachment_type".equals(attribute)) {
                                    try {
                                        // A non-numeric attachment_type leaves the default 0.
                                        remoteUrl.attachmentType = Integer.parseInt(value);
                                    } catch (NumberFormatException e) {
                                    }
                                } else if ("filesize".equals(attribute)) {
                                    remoteUrl.fileSize = value;
                                } else if ("filename".equals(attribute)) {
                                    remoteUrl.fileName = value;
                                }
                            }
                        }
                        break;
                }
            }

        } catch (XmlPullParserException e) {
            // Happens if the html is not valid. Try to repair and retry
            if (allowTagSoup) {
                LOG.error("Failed parsing HTML, retrying after repair", e);
                remoteUrls.clear();
                noteLinks.clear();
                localFileUrl.clear();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                EnmlValidator.RepairOptions repairOptions = new EnmlValidator.RepairOptions();
                repairOptions.addMissingWrapper = false;
                repairOptions.assumeEnml = true;
                repairOptions.keepUnknownTags = true;
                EnmlValidator.repairEnmlWithOptions(new ByteArrayInputStream(content), output, repairOptions);
                return findResourceUrls(output.toByteArray(), remoteUrls, noteLinks, localFileUrl, false);
            } else {
                // After a failed retry, the lists keep whatever the second pass collected, and the
                // repaired bytes are returned.
                LOG.error("Failed parsing HTML even after repair", e);
            }
        }

        return content;
    }

    /**
     * Returns the suffix of the last path segment from its last dot, dot included; for
     * "a/b.tar.gz?x" this is ".gz".
     */
    private String getFileExtension(ResourceReference resourceReference) {
        String src = getSrcWithoutQuery(resourceReference.src);

        int index = src.lastIndexOf("/");
        if (index >= 0) {
            src = src.substring(index + 1);
        }
        index = src.lastIndexOf(".");
        if (index >= 0) {
            return src.substring(index);
        }
        return null;
    }

    /**
     * Returns the part from the last slash up to the following last dot, slash included; for
     * "x/y/photo.jpg" this is "/photo", and it is null when there is no slash.
     */
    private String getFileName(ResourceReference resourceReference) {
        String src = getSrcWithoutQuery(resourceReference.src);
        int index = src.lastIndexOf("/");
        if (index != -1) {
            src = src.substring(index);
            index = src.lastIndexOf(".");
            if (index != -1) {
                src = src.substring(0, index);
            }
            return src;
        }
        return null;
    }

    /**
     * Cuts at the first "?", so a src of "a.png?v=2" becomes "a.png".
     */
    private String getSrcWithoutQuery(String src) {
        int index = src.indexOf("?");
        if (index != -1) {
            src = src.substring(0, index);
        }
        return src;
    }

    /**
     * These attributes are read into ResourceReference by findResourceUrls and stripped from the
     * markup by findAndReplaceSrcUrls.
     */
    private boolean isInternalAttr(String attr) {
        switch (attr) {
            case "filename":
            case "filesize":
            case "attachment_type":
            case "thumbnailURL":
            case "contextURL":
            case "defaultActionURL":
                return true;
        }
        return false;
    }

    @Override
    protected SanitizeResult doInBackground(Void... args) {
        final SanitizeResult sanitizeResult = new SanitizeResult();
        // The input html is preset so that every early return and every failure path still hands
        // back usable markup.
        sanitizeResult.html = html;

        try {

            if (TextUtils.isEmpty(html)) {
                sanitizeResult.errorCode = SanitizeResult.ERROR_HTML_EMPTY;
                LOG.debug("input HTML is empty");
                return sanitizeResult;
            }

            if (parserFactory == null) {
                sanitizeResult.errorCode = SanitizeResult.ERROR_SANITIZE;
                LOG.debug("pull parser is null");
                return sanitizeResult;
            }

            byte[] content = html.getBytes();

            // Result containers
            List<ResourceReference> remoteUrls = new ArrayList<>();
            // Content-link references, which become attachments directly from their URI without
            // any copy.
            List<ResourceReference> martianUrls = new ArrayList<>();
            List<ResourceReference> fileUrls = new ArrayList<>();

            try {
                // A failure here is recorded, but the method continues with the original bytes and
                // whatever the lists already hold.
                content = findResourceUrls(content, remoteUrls, martianUrls, fileUrls, true);
            } catch (Exception e) {
                LOG.error("Failed to parse out src urls, continuing with whatever we have at least.", e);
                SystemUtils.reportException(e);
                sanitizeResult.errorCode = SanitizeResult.ERROR_SANITIZE;
            }

            for (ResourceReference noteRef : martianUrls) {
                // These attachments are not added to attachmentMap, so their src values are left
                // unchanged in the markup.
                Attachment tmpResource = new Attachment(context, Uri.parse(noteRef.src), noteRef.type);
                sanitizeResult.getAttachments().add(tmpResource);
            }

            // Download images from the HTML
            final Map<String, Attachment> attachmentMap = new HashMap<>();
            // One count per remote URL. Each URL counts down exactly once, either in the
            // listener's finally block or in the catch below when the download cannot start.
            final CountDownLatch latch = new CountDownLatch(remoteUrls.size());
            for (final ResourceReference remoteUrl : remoteUrls) {
                try {
                    final File tmpFile = createTempFileWithExtension(remoteUrl);
                    account.getDownloader().downloadFile(Uri.parse(remoteUrl.src), tmpFile.getPath(), new DownloadListener2() {
                        @Override
                        public void onEvent(Uri uri, int status, Object statusExtra, long totalDownloadSize, Object[] extraArgs) {
                            try {
                                // Only status 20 with a positive size produces an attachment. The
                                // tag's type attribute wins, and the listener's first extra
                                // argument is used only when type is empty and that argument is a
                                // non-empty String.
                                if (status == 20 && totalDownloadSize > 0) {
                                    String type = remoteUrl.type;
                                    if (TextUtils.isEmpty(type) && extraArgs != null && extraArgs.length >= 1 && extraArgs[0] instanceof String) {
                                        String contentType = (String) extraArgs[0];
                                        if (!TextUtils.isEmpty(contentType)) {
                                            type = contentType;
                                        }
                                    }

                                    Attachment resource = new Attachment(context, Uri.fromFile(tmpFile), type);
                                    // A zero-length file is dropped, so its img keeps its original
                                    // src.
                                    if (resource.length != 0) {
                                        // Both containers are locked here because this listener,
                                        // unlike the rest of doInBackground, adds to them from
                                        // download callbacks.
                                        synchronized (sanitizeResult.getAttachments()) {
                                            sanitizeResult.getAttachments().add(resource);
                                        }
                                        synchronized (attachmentMap) {
                                            attachmentMap.put(remoteUrl.src, resource);
                                        }
                                        LOG.debug("download complete");
                                    } else {
                                        LOG.error("File length is 0");
                                    }
                                } else {
                                    // Status 22 maps to ERROR_UNKNOWN and any other status to
                                    // ERROR_SANITIZE; a later failure overwrites an earlier code.
                                    sanitizeResult.errorCode = (status == 22)
                                            ? SanitizeResult.ERROR_UNKNOWN
                                            : SanitizeResult.ERROR_SANITIZE;
                                }
                            } catch (IOException e) {
                                LOG.error("Failed to read attachment", e);
                            } finally {
                                latch.countDown();
                            }
                        }
                    }, null, null);
                } catch (Exception ex) {
                    LOG.error("Failed to download attachment", ex);
                    // Counts down when the download could not be started, so await does not wait
                    // for a callback that will never come.
                    latch.countDown();
                }
            }

            try {
                // An interruption ends the wait silently, and processing continues with the
                // downloads that have finished.
                latch.await();
            } catch (InterruptedException e) {
            }
            LOG.debug("all downloads done");

            // Create attachments of the local files
            for (ResourceReference fileRef : fileUrls) {
                File tmpFile = createTempFileWithExtension(fileRef);
                String originalSrc = fileRef.src;
                String srcUrl;
                if (AppHelper.isFileUri(fileRef.src)) {
                    srcUrl = fileRef.src.substring(7); // file://
                } else {
                    srcUrl = fileRef.src;
                }

                boolean failedToCopyFile = false;
                // A return of -1 means the copy failed; the retry decodes the path, turning
                // "a%20b.png" into "a b.png".
                long length = FileUtils2.copyFile(new File(srcUrl), tmpFile);
                if (length == -1) {
                    // Try decoding it. The java api doesn't appear to do this.
                    length = FileUtils2.copyFile(new File(URLDecoder.decode(srcUrl, "UTF-8")), tmpFile);
                    if (length == -1) {
                        LOG.error("Failed to copy file: " + fileRef.src);
                        failedToCopyFile = true;
                    }
                }
                fileRef.src = tmpFile.getAbsolutePath();

                // The attachment is created even when both copies failed, and it then points at
                // the temp file.
                Attachment attachment = new Attachment(context, Uri.fromFile(tmpFile), fileRef.attachmentType, fileRef.type);
                if (fileRef.fileSize != null) {
                    attachment.metaInfo = fileRef.fileSize;
                }

                if (fileRef.fileName != null) {
                    attachment.fileName = fileRef.fileName;
                }

                // The hash from the markup is used only when the file could not be copied, and it
                // is decoded from its hex form.
                if (fileRef.hash != null && failedToCopyFile) {
                    attachment.hash = HashUtil.decodeHex(fileRef.hash);
                }

                sanitizeResult.attachments.add(attachment);
                // Keyed by the original file URL, because that is the src findAndReplaceSrcUrls
                // will see.
                attachmentMap.put(originalSrc, attachment);
            }

            // Reset html with replacement
            try {
                sanitizeResult.html = findAndReplaceSrcUrls(attachmentMap, content);
            } catch (Exception e) {
                LOG.error("Failed to replace src urls, returning the one with just the original src urls.", e);
                SystemUtils.reportException(e);
                // The rewrite failed, so the markup reverts to the input while the attachments
                // already collected are kept.
                sanitizeResult.html = html;
                sanitizeResult.errorCode = SanitizeResult.ERROR_SANITIZE;
            }
            LOG.debug("done converting note links if any");
        } catch (Exception e) {
            LOG.error("Failure sanitizing clip data", e);
            sanitizeResult.errorCode = SanitizeResult.ERROR_SANITIZE;
            SystemUtils.reportException(e);
        }

        return sanitizeResult;
    }

    /**
     * Result passed to onPostExecute. errorCode stays 0 when no step recorded an error.
     */
    public static class SanitizeResult {
        public static final int ERROR_HTML_EMPTY = 3;
        public static final int ERROR_SANITIZE = 2;
        public static final int ERROR_UNKNOWN = 1;
        protected int errorCode;
        protected List<Attachment> attachments = new ArrayList<>();
        protected String html = "";

        public List<Attachment> getAttachments() {
            // Returns the live list, which doInBackground also adds to directly through the field.
            return attachments;
        }

        public String getHtml() {
            return html;
        }
    }

    /**
     * Attributes read from one img or object tag. src is overwritten with the temp file path once
     * a local file has been copied.
     */
    private static class ResourceReference {
        String src;
        String hash;
        String type;
        String fileSize; // Meta info size
        String fileName; // Original file name
        int attachmentType = 0;
    }
}
