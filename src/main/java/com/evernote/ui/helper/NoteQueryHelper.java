/*
 * Static lookups against the account's tag provider, which each read one column from the first row
 * returned for a resource URI. There is also a note content parse that collects resource hashes,
 * and a query that lists a note's resources by hex hash. A boolean on each lookup picks between
 * linked and private resources: linked ones use LinkedResources.uri and private ones use
 * Resources2.uri. Every cursor and reader is closed in a finally block, so it is released even
 * when a read throws. The methods share no state.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ScannableUris;

import database.cursor.CursorMapper;
import app.contact.EditabilityResult;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NoteQueryHelper {
    /**
     * Appends "/" and resGuid to the base URI and returns the note_guid of the first row. It
     * returns null when the provider gives no cursor or an empty one. The two branches differ only
     * in their base URI.
     */
    public static String getNoteGuid(Account2 mAccount, String resGuid, boolean isLinked) {
        String noteGuid = null;
        Uri uri = null;
        // c starts as null so the finally block closes only a cursor that a query actually
        // returned.
        Cursor c = null;
        try {
            if (isLinked) {
                // shared res
                StringBuilder uriStr = new StringBuilder();
                uriStr.append(ScannableUris.LinkedResources.uri).append("/").append(resGuid);
                uri = Uri.parse(uriStr.toString());
                c = mAccount.getTagProvider().query(uri, new String[]{"note_guid"}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    noteGuid = c.getString(0);
                }
            } else {
                // private res
                StringBuilder uriStr = new StringBuilder();
                uriStr.append(ScannableUris.Resources2.uri).append("/").append(resGuid);
                uri = Uri.parse(uriStr.toString());
                c = mAccount.getTagProvider().query(uri, new String[]{"note_guid"}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    noteGuid = c.getString(0);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return noteGuid;
    }

    /**
     * Returns the filename of the first row at uri, or null when there is no cursor or no row. The
     * return inside try still runs the finally block, so the cursor is closed on every path.
     */
    public static String getFilename(Account2 mAccount, Uri uri) {

        Cursor c = mAccount.getTagProvider().query(uri, new String[]{"filename"}, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * A null account returns null before any query is made. The user path is stripped from the
     * incoming URI before it is used for the hash lookup.
     */
    public static String getHashHex(Account2 mAccount, Uri incomingUri) {
        if (mAccount == null) {
            return null;
        }

        Uri uri = ScannableUris.stripUserPath(incomingUri);
        Cursor cursor = mAccount.getTagProvider().query(uri, new String[]{"hash"}, null,
                null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The first row's hash blob is turned into a hex string by
                    // HashUtil.bytesToHex.
                    return HashUtil.bytesToHex(cursor.getBlob(0));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Collects the resource hashes parsed from the note's content stream into a set, so a hash
     * that appears twice is kept once. An IOException from opening or parsing goes to the caller.
     * If openContentStream throws, reader is still null and nothing is closed.
     */
    public static Set<String> readStringSet(Account2 mAccount, String noteGuid, boolean isLinked) throws IOException {
        Set<String> guids = new HashSet<>();
        Reader reader = null;
        try {
            reader = new InputStreamReader(mAccount.getNoteProvider().openContentStream(noteGuid, isLinked));
            guids.addAll(new EditabilityResult().parseResourceHashes(reader));
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return guids;
    }

    public static List<DraftResource> findResourcesByHashes(Account2 account, String noteGuid, boolean isLinkedNote,
            List<String> hashHexes, CursorMapper<DraftResource> cursorMapper) {
        // A null or empty hash list returns an immutable empty list without querying the provider.
        if (hashHexes == null || hashHexes.isEmpty()) {
            return Collections.emptyList();
        }

        // A null noteGuid is formatted as the text null, so the selection becomes note_guid =
        // 'null', which matches only a row whose guid is that text.
        Uri uri = isLinkedNote ? ScannableUris.LinkedResources.uri : ScannableUris.Resources2.uri;
        // quotes in the guid are doubled so it stays inside the SQL string literal
        String whereClause = String.format("%s = '%s' and lower(hex(%s)) %s", "note_guid",
                noteGuid == null ? null : noteGuid.replace("'", "''"),
                "hash", "IN " + AppHelper.buildPlaceholders(hashHexes));
        // Each hash binds to one placeholder from buildPlaceholders(hashHexes). Stored hashes are
        // compared as lower(hex(...)), so only lowercase hex strings match.
        return ProviderQueries.uriQuery(uri)
                .setSelection(whereClause)
                .setSelectionArgsList(hashHexes)
                .buildFor(account)
                .toList(cursorMapper);
    }

    /**
     * Returns true only when the first row's ink_signature is neither null nor "". A missing
     * cursor, an empty cursor or an empty column all give false.
     */
    public static boolean hasInkSignature(Account2 mAccount, Uri uri) {
        boolean hasSignature = false;
        Cursor c = mAccount.getTagProvider().query(uri, new String[]{"ink_signature"}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    hasSignature = !TextUtils.isEmpty(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return hasSignature;
    }
}
