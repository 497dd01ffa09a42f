package com.evernote.publicinterface;

import android.net.Uri;

import com.evernote.provider.EvernoteProvider;

import java.util.Arrays;
import java.util.List;

public class ScannableUris {

    /**
     * Every nested URI is derived from this base. getUserId, withUserPath and stripUserPath
     * compare authorities against its authority.
     */
    public static final Uri contentUri = Uri.parse("content://com.obnevio.scannable.yinxiangprovider");
    public static final Uri scannableUri = Uri.parse("scannable://");

    public static final Uri scannableAltUri = Uri.parse("scannable://");

    /**
     * Mixes bare top-level types ("image", "video") with full MIME types. Each entry is a plain
     * string.
     */
    public static final List<String> mimeTypes = Arrays.asList(
            "image",
            "application/pdf",
            "application/vnd.evernote.ink",
            "video");

    public static final class Shortcuts {
        /**
         * Each holder's constants are initialized when that nested class is first loaded.
         */
        public static final Uri shortcutsUri = Uri.withAppendedPath(contentUri, "shortcuts");
        public static final Uri cacheUri = Uri.withAppendedPath(contentUri, "cache");
        public static final Uri shortcutsIncrementUri = Uri.withAppendedPath(contentUri, "shortcuts_increment");
        public static final Uri shortcutsDecrementUri = Uri.withAppendedPath(contentUri, "shortcuts_decrement");
        public static final Uri detailedShortcutsUri = Uri.withAppendedPath(contentUri, "detailed_shortcuts");
        public static final Uri shortcutsCountUri = Uri.withAppendedPath(contentUri, "shortcuts_count");
        public static final Uri unsyncedLinkedNotebooksUri = Uri.withAppendedPath(contentUri, "unsynced_linked_nbs");
    }

    public static final class Notes {
        public static final Uri allNotesUri = Uri.withAppendedPath(contentUri, "allnotes");
        public static final Uri notesUri = Uri.withAppendedPath(contentUri, "notes");
        public static final Uri personalNotesUri = Uri.withAppendedPath(contentUri, "personal_notes");
        /**
         * withAppendedPath inserts the text encoded as it is, so the slash yields two segments,
         * notes and inactive, under contentUri.
         */
        public static final Uri inactiveNotesUri = Uri.withAppendedPath(contentUri, "notes/inactive");
        public static final Uri notesSnippetResourcesUri = Uri.withAppendedPath(contentUri, "notessnippetresources");
        public static final Uri notesSnippetResourcesSummaryUri = Uri.withAppendedPath(contentUri, "notesnippetresourcessummary");
        public static final Uri noteLocationsUri = Uri.withAppendedPath(contentUri, "notelocations");
        public static final Uri allAccountNotesContentClassUri = Uri.withAppendedPath(contentUri,
                "allaccountnotes/contentclass");
        public static final Uri allAccountNotesUri = Uri.withAppendedPath(contentUri, "allaccountnotes");
        public static final Uri relatedNotesUri = Uri.withAppendedPath(contentUri,
                "relatednotes");
        public static final Uri relatedNotesAltUri = Uri.withAppendedPath(contentUri,
                "relatednotes");


        /**
         * A one-column projection, for queries that need only the content length.
         */
        public static final String[] contentLengthColumns = new String[] {"content_length" };

        public static Uri getNoteUri(String noteGuid) {
            return notesUri.buildUpon()
                    .appendEncodedPath(noteGuid)
                    .build();
        }

        /**
         * Builds user/<id>/notes/<guid>/content. appendPath percent-encodes the GUID, unlike
         * getNoteUri.
         */
        private static Uri.Builder getNoteContentBuilder(int userId, String noteGuid) {
            return getUserUriBuilder(userId).appendPath("notes")
                    .appendPath(noteGuid)
                    .appendPath("content");
        }

        /**
         * The builder supplies the note part and buildHtmlUri adds the tail. Example: userId 3,
         * noteGuid g, resGuid r, highlight true, shortMime false, convert false gives
         * .../user/3/notes/g/content/html/r.
         */
        public static Uri getNoteContentUri(int userId, String noteGuid, String resGuid,
                boolean highlight, boolean shortMime, boolean convert) {
            Uri.Builder builder = getNoteContentBuilder(userId, noteGuid);
            return buildHtmlUri(builder, resGuid, highlight, shortMime, convert);
        }
    }

    public static final class LinkedNotes {
        public static final Uri linkedNotesUri = Uri.withAppendedPath(contentUri, "linkednotes");
        public static final Uri allLinkedNotesUri = Uri.withAppendedPath(contentUri, "alllinkednotes");
        public static final Uri allBusinessNotesUri = Uri.withAppendedPath(contentUri, "allbusinessnotes");
        public static final Uri allActiveBusinessNotesUri =
                Uri.withAppendedPath(contentUri, "allactivebusinessnotes");
        public static final Uri linkedNotesInactiveUri = Uri.withAppendedPath(contentUri, "linkednotes/inactive");
        public static final Uri linkedLocationsUri = Uri.withAppendedPath(contentUri, "linkedlocations");
        public static final Uri linkedNotesAndNotebooksUri = Uri.withAppendedPath(contentUri, "linkednotesandnotebooks");
        public static final Uri linkedNotesSnippetResourcesUri = Uri.withAppendedPath(contentUri, "linkednotessnippetresources");
        public static final Uri linkedNotesSnippetResourcesSummaryUri = Uri.withAppendedPath(contentUri, "linkednotessnippetresourcessummary");

        /**
         * Same raw-append rule as Notes.getNoteUri, rooted at linkednotes.
         */
        public static Uri getLinkedNoteUri(String noteGuid) {
            return linkedNotesUri.buildUpon()
                    .appendEncodedPath(noteGuid)
                    .build();
        }

        private static Uri.Builder getLinkedNoteContentBuilder(int userId, String noteGuid) {
            return getUserUriBuilder(userId).appendPath("linkednotes")
                    .appendPath(noteGuid)
                    .appendPath("content");
        }

        /**
         * linkedNotebookGuid becomes the segment after linkednotes, and noteGuid is what
         * buildHtmlUri appends when highlight is set. Example:
         * .../user/3/linkednotes/<linkedNotebookGuid>/content/html/<noteGuid>.
         */
        public static Uri getLinkedNoteContentUri(int userId, String linkedNotebookGuid, String noteGuid,
                boolean highlight, boolean shortMime, boolean convert) {
            Uri.Builder builder = getLinkedNoteContentBuilder(userId, linkedNotebookGuid);
            return buildHtmlUri(builder, noteGuid, highlight, shortMime, convert);
        }
    }

    public static class NoteSnippets {
        /**
         * Column projection shared by both snippet holders; LinkedNoteSnippets inherits it.
         */
        public static final String[] snippetColumns = new String[] { "snippet", "thumb_mime_type",
                "column_resource_count" };

        /**
         * Gives notes/<guid>/snippet. The GUID is appended raw and "snippet" is encoded.
         */
        public static Uri getNoteSnippetUri(String noteGuid) {
            return Notes.notesUri.buildUpon()
                    .appendEncodedPath(noteGuid)
                    .appendPath("snippet")
                    .build();
        }
    }

    /**
     * This static method hides the parent's rather than overriding it, so the class named at the
     * call site decides between the notes and linkednotes roots.
     */
    public static final class LinkedNoteSnippets extends NoteSnippets {

        public static Uri getNoteSnippetUri(String noteGuid) {
            return LinkedNotes.linkedNotesUri.buildUpon()
                    .appendEncodedPath(noteGuid)
                    .appendPath("snippet")
                    .build();
        }
    }

    public static class NoteThumbnails {

        /**
         * Projection for thumbnail rows, inherited unchanged by LinkedNoteThumbnails.
         */
        public static final String[] thumbnailColumns = new String[] { "width",
                "height", "pixel_bytes", "format" };

        /**
         * Gives notes/<guid>/thumbnail/data.
         */
        public static Uri getNoteThumbnailUri(String noteGuid) {
            return Notes.notesUri.buildUpon()
                    .appendEncodedPath(noteGuid)
                    .appendPath("thumbnail")
                    .appendPath("data")
                    .build();
        }

        /**
         * Rooted at the resources table, not notes: resources/<resGuid>/thumbnail/data.
         */
        public static Uri getNoteResourceThumbnailUri(String resGuid) {
            return Resources2.uri.buildUpon()
                    .appendEncodedPath(resGuid)
                    .appendPath("thumbnail")
                    .appendPath("data")
                    .build();
        }
    }

    /**
     * Both methods hide NoteThumbnails' static methods, so the linked roots are used only when
     * called through this class name.
     */
    public static final class LinkedNoteThumbnails extends NoteThumbnails {

        public static Uri getNoteThumbnailUri(String noteGuid) {
            return LinkedNotes.linkedNotesUri.buildUpon()
                    .appendEncodedPath(noteGuid)
                    .appendPath("thumbnail")
                    .appendPath("data")
                    .build();
        }

        /**
         * Gives linkedresources/<resGuid>/thumbnail/data.
         */
        public static Uri getNoteResourceThumbnailUri(String resGuid) {
            return LinkedResources.uri.buildUpon()
                    .appendEncodedPath(resGuid)
                    .appendPath("thumbnail")
                    .appendPath("data")
                    .build();
        }
    }

    public static final class NoteAttrData {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "noteattrdata");
    }

    public static final class LinkedNoteAttrData {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "linkednoteattrdata");
    }

    public static final class NoteTags {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "notetags");
    }

    public static final class LinkedNoteTags {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "linkednotetags");
    }

    /**
     * Also serves as the root for NoteThumbnails.getNoteResourceThumbnailUri.
     */
    public static final class Resources2 {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "resources");
    }

    /**
     * Root for LinkedNoteThumbnails.getNoteResourceThumbnailUri.
     */
    public static final class LinkedResources {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "linkedresources");
    }

    public static final class ResourceAppData {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "resourceappdata");
    }

    public static final class LinkedResourceAppData {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "linkedresourceappdata");
    }

    public static final class SyncState {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "syncstate");
    }

    public static final class Notebooks {
        public static final Uri notebooksUri = Uri.withAppendedPath(contentUri, "notebooks");
        public static final Uri recentNotebooksUri = Uri.withAppendedPath(contentUri, "recentNotebooks");
    }

    public static final class LinkedNotebooks {
        public static final Uri linkedNotebooksUri = Uri.withAppendedPath(contentUri, "linkednotebooks");
        public static final Uri recentLinkedNotebooksUri =
                Uri.withAppendedPath(contentUri, "recentLinkedNotebooks");
        public static final Uri recentBusinessNotebooksUri =
                Uri.withAppendedPath(contentUri, "recentBusinessNotebooks");

        public static Uri getLinkedNotebookUri(String linkedNotebookGuid) {
            return linkedNotebooksUri.buildUpon()
                    .appendEncodedPath(linkedNotebookGuid)
                    .build();
        }
    }

    public static final class BusinessTags {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "businesstags");
    }

    public static final class LinkedTags {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "linkedtags");
    }

    public static final class Tags {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "tags");
    }

    public static final class Tasks {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "task");
    }

    public static final class Cospaces {
        /**
         * The path segment differs from the class name. Callers reach the table through this
         * constant, so the segment text is what the provider matches.
         */
        public static final Uri uri = Uri.withAppendedPath(contentUri, "velvitra");
    }

    public static final class VelvitraNotebooks {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "cospacenotebook");
    }

    public static final class VelvitraNotes {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "cospacenote");
    }

    public static final class VelvitraMembers {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "cospacemember");
    }

    public static final class SyncErrors {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "syncerrors");
    }

    public static final class SavedSearchList {
        /**
         * Projection whose order callers index by position: type, name, query, guid.
         */
        public static final String[] savedSearchColumns = new String[] { "type", "name", "query", "guid" };
        public static final Uri uri = Uri.withAppendedPath(contentUri, "savedsearches");
    }

    public static final class SearchHistory {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "searchhistory");
    }

    public static final class SmartTags {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "smarttags");
    }

    public static final class RecentlyViewedNotes {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "recentlyviewednotes");
        /**
         * Projection with the linked notebook GUID first and the note GUID second.
         */
        public static final String[] columns = new String[] { "linked_notebook_guid", "note_guid" };
    }

    public static final class Searches {
        public static final Uri searchUri = Uri.withAppendedPath(contentUri, "search");
        public static final Uri searchAllUri = Uri.withAppendedPath(contentUri, "searchall");
    }

    public static final class LinkedSearches {
        public static final Uri linkedSearchUri = Uri.withAppendedPath(contentUri, "linkedsearch");
        public static final Uri businessSearchUri = Uri.withAppendedPath(contentUri, "businesssearch");
    }

    public static final class RecentSearches {
        public static final Uri recentSearchUri = Uri.withAppendedPath(contentUri, "recentsearch");
        public static final Uri businessRecentSearchUri = Uri.withAppendedPath(contentUri, "business_recentsearch");
    }

    public static final class SavedSearches {
        public static final Uri savedSearchUri = Uri.withAppendedPath(contentUri, "savedsearch");
        public static final Uri personalSavedSearchUri = Uri.withAppendedPath(contentUri, "personal_savedsearch");
    }

    public static final class LinkedSearchHistory {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "linked_searchhistory");
    }

    public static class SearchFilters {
        public static final Uri searchFiltersUri = Uri.withAppendedPath(contentUri, "searchfilter");
        public static final Uri searchFilterAllUri = Uri.withAppendedPath(contentUri, "searchfilterall");
        public static final Uri linkedSearchFilterUri = Uri.withAppendedPath(contentUri, "linkedsearchfilter");
    }
    
    public static final class BusinessFilters {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "businessfilter");
    }

    public static final class SearchIndex {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "searchindex");
    }

    public static final class SearchResults {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "searchresult");
    }

    public static final class SearchDefinitions {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "searchdefinition");
    }

    public static final class GuidUpdates {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "guidupdates");
    }

    public static final class NotebookContexts {
        public static final Uri notebookContextUri = Uri.withAppendedPath(contentUri, "notebookcontext");
        public static final Uri businessNotebookContextUri = Uri.withAppendedPath(contentUri, "businessnotebookcontext");
        public static final Uri tagContextUri = Uri.withAppendedPath(contentUri, "tagcontext");
        public static final Uri businessTagContextUri = Uri.withAppendedPath(contentUri, "businesstagcontext");
    }

    public static final class Preferences {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "preference");
        /**
         * Each preference row is read as a type tag plus a value.
         */
        public static final String[] columns = new String[]{"var_type", "value"};
    }

    public static final class Identities {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "identities");
    }

    public static final class OutboundMessages {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "outboundmessages");
    }

    public static final class OutboundMessageThreadChanges {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "outboundmessagethreadchanges");
    }

    public static final class UserProfiles {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "userprofiles");
    }

    public static final class SharedNotes {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "sharednotes");
    }

    public static final class NotebookSnippets {
        public static final Uri snippetsUri = Uri.withAppendedPath(contentUri, "snippets");
        public static final Uri snippetsForNotebookUri = Uri.withAppendedPath(contentUri, "snippets_for_notebook");
    }

    public static final class ShortcutsLog {
        public static final Uri uri = Uri.withAppendedPath(contentUri, "shortcutslog");
    }

    /**
     * Math.abs maps userId -3 and 3 to the same path "user/3". Math.abs(Integer.MIN_VALUE) stays
     * negative, so that id yields the segment "-2147483648".
     */
    public static Uri.Builder getUserUriBuilder(int userId) {
        return contentUri.buildUpon().appendPath("user").appendPath(String.valueOf(Math.abs(userId)));
    }

    /**
     * Picks one of four fixed URIs. For example isLinked true with fromInactive false gives
     * linkednotes.
     */
    public static Uri getNotesUri(boolean fromInactive, boolean isLinked) {
        if (isLinked) {
            return fromInactive ? LinkedNotes.linkedNotesInactiveUri : LinkedNotes.linkedNotesUri;
        } else {
            return fromInactive ? Notes.inactiveNotesUri : Notes.notesUri;
        }
    }

    /**
     * convert takes precedence and appends html/contentclass, ignoring colName, highlight and
     * shortMime. Otherwise "scale" (shortMime) or "html" is appended, and colName follows only
     * when highlight is set. Example: shortMime true, highlight false ends in /content/scale.
     */
    private static Uri buildHtmlUri(Uri.Builder builder, String colName, boolean highlight,
            boolean shortMime, boolean convert) {
        if (convert) {
            return builder.appendPath("html").appendPath("contentclass").build();
        } else {
            if (shortMime) {
                builder = builder.appendPath("scale");
                if (highlight) {
                    return builder.appendPath(colName).build();
                } else {
                    return builder.build();
                }
            } else {
                builder = builder.appendPath("html");
                if (highlight) {
                    return builder.appendPath(colName).build();
                } else {
                    return builder.build();
                }
            }
        }
    }

    public static int getUserId(Uri uri) {
        if (uri == null) {
            return -1;
        }
        if (!"content".equals(uri.getScheme())) {
            return -1;
        }
        if (!contentUri.getAuthority().equals(uri.getAuthority())) {
            return -1;
        }
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 2) {
            return -1;
        }
        if (!"user".equals(seg.get(0))) {
            return -1;
        }
        try {
            return Integer.parseInt(seg.get(1));
        } catch (NumberFormatException e) {
            // ignore
        }
        return -1;
    }

    public static Uri withUserPath(Uri uri, int userId) {
        if (!isUserUri(uri) && contentUri.getAuthority().equals(uri.getAuthority())) {
            Uri.Builder builder = getUserUriBuilder(userId);
            for (String part : uri.getPathSegments()) {
                builder.appendPath(part);
            }
            uri = builder.build();
        }
        return uri;
    }

    /**
     * Reverses withUserPath by dropping the first two segments ("user" and the id) and rebuilding
     * on contentUri. Example: .../user/3/notes/abc becomes .../notes/abc. Non-user URIs, including
     * null, are returned as they are. Query and fragment are not carried over. A URI of the
     * provider's second authority (EvernoteProvider.CONTENT_URI) is first put on contentUri's.
     */
    public static Uri stripUserPath(Uri uri) {
        // The authority swap has to come first, because getUserId rejects any authority other than
        // contentUri's and would leave such a URI unchanged.
        if (uri != null && EvernoteProvider.CONTENT_URI.getAuthority().equals(uri.getAuthority())) {
            uri = uri.buildUpon().authority(contentUri.getAuthority()).build();
        }
        if (!isUserUri(uri)) {
            return uri;
        }
        List<String> seg = uri.getPathSegments();
        Uri.Builder builder = contentUri.buildUpon();
        // Index 2 skips the "user" segment and the id. appendPath re-encodes each decoded segment.
        for (int i = 2; i < seg.size(); i++) {
            builder.appendPath(seg.get(i));
        }
        return builder.build();
    }

    /**
     * Relies on getUserId returning -1 for every rejection, so -1 doubles as "not a user URI".
     */
    public static boolean isUserUri(Uri uri) {
        return getUserId(uri) != -1;
    }

    public static class ResourceUris {

        /**
         * Gives user/<id>/resources/<guid>, or linkedresources when isLinked is set.
         */
        public static Uri getResourceUri(int userId, boolean isLinked, String resGuid) {
            return getUserUriBuilder(userId).appendPath(
                    isLinked ? "linkedresources" : "resources")
                    .appendPath(resGuid)
                    .build();
        }

        /**
         * Example: userId 2, isLinked false, noteGuid n, resourceGuid r gives
         * .../user/2/notes/n/resources/r.
         */
        public static Uri getNoteResourceUri(int userId, boolean isLinked, String noteGuid,
                String resourceGuid) {
            return getUserUriBuilder(userId).appendPath(isLinked ? "linkednotes" : "notes")
                    .appendPath(noteGuid)
                    .appendPath("resources")
                    .appendPath(resourceGuid)
                    .build();
        }

        /**
         * The body hash takes the place of a resource GUID, giving
         * user/<id>/resources/<hash>/inkpng.
         */
        public static Uri getInkPngUri(int userId, boolean isLinked, String bodyHash) {
            return getUserUriBuilder(userId).appendPath(isLinked ? "linkedresources" : "resources")
                    .appendPath(bodyHash)
                    .appendPath("inkpng")
                    .build();
        }
    }
}
