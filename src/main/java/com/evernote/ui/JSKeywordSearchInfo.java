/*
 * Gives JavaScript in a web view the search keywords and the image regions that match them. init
 * resolves a query into keywords, either from a stored search definition or by parsing the query,
 * and records the note URI; the second constructor supplies both directly. The region methods list
 * the note's images and read each image's recognition data while the note is edit-locked. They
 * pass those bytes with the keywords to ContentSearch and package each match's x, y, height and
 * width as JSON. The JavaScript methods that use keywords return null while none are set.
 */
package com.evernote.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.android.edam.HashUtil;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.KeywordSearchInfo;
import com.evernote.ui.search.SearchQueryParser;
import com.evernote.util.SearchUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.docinfo.TextRegion;
import app.note.persist.EditLockManager;
import app.search.ContentSearch;
import logging2.TagLogger;

public class JSKeywordSearchInfo extends KeywordSearchInfo {
    protected final static TagLogger logger = TagLogger.forTag(JSKeywordSearchInfo.class.getSimpleName());
    /**
     * Stays null until a constructor or init fills it. Null means there is nothing to highlight.
     */
    private String[] keywords = null;
    private ContentResolver contentResolver;
    /**
     * The note's content URI. Its second path segment is read as the note guid, and the resource
     * and recognition-data URIs are built beneath it.
     */
    private Uri noteUri;
    private Account2 account;
    public JSKeywordSearchInfo(Account2 account, ContentResolver cr) {
        this.contentResolver = cr;
        this.account = account;
    }
    public JSKeywordSearchInfo(ContentResolver contentResolver, Uri noteUri, String[] keywords) {
        this.contentResolver = contentResolver;
        this.noteUri = noteUri;
        this.keywords = keywords;
    }
    /**
     * Joins the keywords with single spaces, so {"red","car"} gives "red car". Returns an empty
     * string rather than null when no keywords are set.
     */
    public String getKeywordString()
    {
        if ( keywords == null)
            return "";
        return TextUtils.join(" ", keywords);
    }
    /**
     * Takes the second path segment as the guid, so segments [a, b, c] give b. A URI with fewer
     * than two segments gives null.
     */
    private String getNoteGuid() {
        if (noteUri != null && noteUri.getPathSegments() != null && noteUri.getPathSegments().size() > 1) {
            return noteUri.getPathSegments().get(1);
        }
        return null;
    }
    /**
     * Opens the URI note/resources_recodata/hash after adding the account's user path. A stream
     * that cannot be opened surfaces as FileNotFoundException.
     */
    private InputStream getResourceIndexInputStream(String resHash) throws FileNotFoundException {
            Uri recoDataUri = noteUri.buildUpon()
                    .appendEncodedPath("resources_recodata")
                    .appendEncodedPath(resHash)
                    .build();
            recoDataUri = ScannableUris.withUserPath(recoDataUri,account.getId());
            return contentResolver.openInputStream(recoDataUri);
    }
    /**
     * Returns one image's whole recognition-data stream as bytes. It returns null when the note
     * URI has no guid, or when anything fails, in which case the failure is logged.
     */
    private byte[] getResourceIndexBytes(String resHash) {
        String guid = getNoteGuid();
        if (guid == null) {
            return null;
        }
        InputStream input = null;
        try {
                // The note stays locked for editing while its data is read. The finally block
                // always calls unlock, including when reading throws.
                EditLockManager.getInstance().lockEditing(guid);

                input = getResourceIndexInputStream(resHash);

                // Each read takes at most 1024 bytes, continuing until read returns -1. A
                // 2500-byte stream could arrive as 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int n = 0;
                while (-1 != (n = input.read(buffer))) {
                        output.write(buffer, 0, n);
                }
            return output.toByteArray();
        }
        catch (Exception e) {
            logger.error("getResourceIndexBytes()::Error" + e.getMessage(), e);
            return null;
        }
        finally
        {
            // Close and unlock sit in separate try blocks, so a failing close still lets the lock
            // be released. Errors from either step are ignored.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
            try {
                EditLockManager.getInstance().unlockEditing2(guid);
            }
            catch (IOException ioe) {

            }
        }
    }
    /**
     * Returns the keywords as a JSON array string, for example ["red","car"], or null when none
     * are set.
     */
    @JavascriptInterface
    public String getHighlightableKeywords()
    {
        if ( keywords == null)
            return null;
        JSONArray array = new JSONArray(Arrays.asList(keywords));;
        return array.toString();
    }
    /**
     * Searches one image, given its hex hash, and returns an object holding the hash and a
     * "highlight" array of {x, y, h, w}. It returns null when there are no keywords, no data, no
     * match or an exception.
     */
    @JavascriptInterface
    public JSONObject getHighlightedRegion(String resHash)
    {
        if ( keywords == null)
            return null;
        byte[] recoDataBytes = getResourceIndexBytes(resHash);
        if ( recoDataBytes == null)
            return null;
        JSONObject jsonObject = null;
        JSONArray highlights = null;
        logger.info("recoIndexBytes::length="+recoDataBytes.length + " keywordsArray="+keywords.length);
        try {
            Collection<TextRegion> regions =  ContentSearch.getMatchingNotes(recoDataBytes, this.keywords, 0);

            for (TextRegion reg : regions) {
                logger.info("getHighlightedRegion()::highlight="+reg.height + " w="+reg.width );
                // The result object is created on the first match, so an image with no matches
                // yields null rather than an empty array.
                if ( jsonObject == null) {
                    jsonObject = new JSONObject();
                    jsonObject.put("hash", resHash);
                    highlights = new JSONArray();
                }
                JSONObject h = new JSONObject();
                h.put("x",reg.x);
                h.put("y",reg.y);
                h.put("h",reg.height);
                h.put("w",reg.width);
                highlights.put(h);
            }
            if ( jsonObject != null) {
                jsonObject.put("highlight", highlights);
                return jsonObject;
            }

        }
        catch(Exception ex)
        {

            return null;
        }
        return null;
    }
    /**
     * Returns one JSON array string covering every image listed by getResourceHighlightableImages.
     * Each entry holds an image hash and a "highlights" array, so a note with no matches gives
     * "[]".
     */
    @JavascriptInterface
    public String getHighlightedRegions() {
        if ( keywords == null)
            return null;
        JSONArray regions = new JSONArray();
        List<String> resHashes = getResourceHighlightableImages();
        // Each image is searched inside its own try block, so an image that throws is skipped and
        // the remaining images are still searched.
        for ( String resHash : resHashes) {

            byte[] recoDataBytes = getResourceIndexBytes(resHash);
            JSONObject jsonObject = null;
            JSONArray highlights = null;
            try {
                    Collection<TextRegion> regs = ContentSearch.getMatchingNotes(recoDataBytes, this.keywords, 0);
                    for (TextRegion reg : regs) {
                        if ( jsonObject == null) {
                            jsonObject = new JSONObject();
                            jsonObject.put("hash", resHash);
                            highlights = new JSONArray();
                        }
                        JSONObject h = new JSONObject();
                        h.put("x",reg.x);
                        h.put("y",reg.y);
                        h.put("h",reg.height);
                        h.put("w",reg.width);
                        highlights.put(h);
                    }
                    // Only images with at least one match are added to the result.
                    if ( jsonObject != null) {
                        jsonObject.put("highlights", highlights);
                        regions.put(jsonObject);
                    }

            } catch (Exception ex) {

            }

        }

        return  regions.toString();

    }
    /**
     * Lists the hex hashes of the note's resources whose height and width both exceed 75 and whose
     * mime type begins with "image/". On any error it returns the hashes collected so far, which
     * may be none.
     */
    @JavascriptInterface
    public List<String> getResourceHighlightableImages() {
        java.lang.String where = "height > ? AND width > ? AND mime like ?";
        java.lang.String minDim = "75";
        java.lang.String[] projection = {"hash"};
        java.lang.String[] whatArgs = {minDim,minDim,"image/%"};
        List<String> hashes = new ArrayList<String>();
        Cursor rcr = null;
        try {
            rcr = account.getTagProvider().query(
                    noteUri.buildUpon().appendEncodedPath("resources").build(),
                    projection,
                    where,
                    whatArgs,
                    null);
            if ( rcr != null && rcr.moveToFirst()) {
                logger.info("mNoteUri=" + noteUri + " cursor count=" + rcr.getCount() + " coln count=" + rcr.getColumnCount());
                do {
                    // The hash column holds raw bytes. Converting them to hex gives the form that
                    // the recognition-data path and the JSON use.
                    byte[] blob = rcr.getBlob(0);
                    String hash = HashUtil.toHexString(blob);
                    logger.info("HASH="+hash);
                    hashes.add(hash);
                } while (rcr.moveToNext());
            }
        }
        catch(Exception ex) {

        }
        finally {
            if ( rcr != null) {
                rcr.close();
            }
        }
        return hashes;
    }
    @JavascriptInterface
    public Uri getNoteUri()
    {
        return noteUri;
    }
    /**
     * Records the note and turns a query into keywords. It first looks for a stored search
     * definition whose grammar equals the query and uses its non-empty words value. Otherwise it
     * uses the location label parsed from a query that contains a colon, or the query text itself.
     * Errors are logged and leave the keywords unchanged.
     */
    @JavascriptInterface
    public void init(Uri noteUri,  String query)
    {
        this.noteUri = noteUri;
        Cursor cur = null;
        String location = null;
        try {
             cur = account.getTagProvider().query(
                    ScannableUris.SearchDefinitions.uri,
                    new String[]{"words"},
                    "grammar = " + DatabaseUtils.sqlEscapeString(query), null, null);
            if (cur != null && cur.moveToFirst() && !TextUtils.isEmpty(cur.getString(0))) {
                location = cur.getString(0);
            }
            // Restricted builds leave the search text out of the log.
            if(Evernote.isRestrictedBuild())
                logger.info("Init()::");
            else
                logger.info("Init()::searchString=" + location);
            if ( location == null) {
                // A query containing a colon is parsed, and only its location label is kept as
                // keyword text.
                if ( query.contains(":")) {
                    location = SearchQueryParser.parseQuery(Evernote.getAppContext(), query)
                            .getLocationLabel(Evernote.getAppContext());
                }
                else {
                    location = query;
                }
            }
            if ( location != null)
            {
                keywords = SearchUtils.splitAndCleanLines(location);
            }

        }
        catch (Exception e) {
            logger.error("Adding search error="+ e.toString(), e);
        }
        finally {
            if ( cur != null) {
                cur.close();
            }
        }

    }
}
