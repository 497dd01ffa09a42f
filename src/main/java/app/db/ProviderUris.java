/*
 * Builds one static lookup table that turns content-provider request paths into integer route
 * codes. Each public int constant names one route code. The static block registers one or more
 * path patterns for those codes under a single shared provider authority, plus a few codes that
 * appear only as bare literals. The table is filled once, when the class is first initialized, so
 * anything that reads uriMatcher sees every registration below. Patterns mix literal segments with
 * placeholder segments written as *, $ and #; RouteMatcher, not this class, decides how those
 * placeholders match.
 */
package app.db;

/**
 * Holds only static members, and its only state is uriMatcher. Many kinds of data come as a
 * personal route and a linked or business route. The linked paths usually repeat the personal path
 * behind a linked prefix, for example notes/$/tags and linkednotes/$/tags.
 */
public class ProviderUris {

    public static final int PREFERENCE = 100;
    /**
     * Codes 200 through 203 each map a single literal path with no placeholders, so these routes
     * are told apart purely by path text.
     */
    public static final int RECENTLY_VIEWED_NOTES = 200;
    public static final int RECENTLY_VIEWED_PERSONAL_NOTES = 201;
    public static final int RECENTLY_VIEWED_BUSINESS_NOTES = 202;
    /**
     * Bound to the path recentlyviewedpersonalnotesexcludenotownedcospacenotes. The path and this
     * constant are spelled differently, so search for each one separately when tracing the route.
     */
    public static final int RECENTLY_VIEWED_PERSONAL_NOTES_EXCLUDE_NOTOWNED_VELVITRA_NOTES = 203;
    /**
     * Personal-note codes mostly sit in the 1000 range, but not all of them. NOTES_STACKED is
     * 12000 and NOTE_RESRC_SNIPPETS_SUMMARY is 8002, so a code's number alone does not show which
     * family it belongs to.
     */
    public static final int NOTES = 1000;
    /**
     * Bound to notes/count, which has a literal segment where notes/$ has a placeholder. Which of
     * the two a request for notes/count resolves to depends on how RouteMatcher ranks literal
     * segments against placeholders.
     */
    public static final int NOTES_COUNT = 1021;//获取笔记数量
    public static final int NOTES_STACKED = 12000;//获取某个堆叠的笔记
    /**
     * notes/inactive maps here, while notes/inactive/$, which has one more segment, maps to
     * INACTIVE_NOTE (1031).
     */
    public static final int NOTES_INACTIVE = 1016;
    public static final int NOTE_ATTR_DATA = 1017;
    /**
     * The paths for this code and its summary variant differ by more than a suffix. This one is
     * notessnippetresources, with notes plural; the summary path is notesnippetresourcessummary,
     * with note singular.
     */
    public static final int NOTE_RESRC_SNIPPETS = 1015;
    public static final int NOTE_RESRC_SNIPPETS_SUMMARY = 8002;
    /**
     * The three place codes nest as notes/places, notes/places/non_null and
     * notes/places/non_null/count. Each path is one segment deeper than the last, and the codes
     * run 1018 to 1020.
     */
    public static final int NON_NULL_PLACE = 1018;
    public static final int NON_NULL_PLACE_AND_NOTEBOOKS = 1019;
    public static final int NON_NULL_PLACE_COUNT = 1020;

    /**
     * Reached by notes/$, which is the base for the per-note sub-paths below (snippet, tags,
     * resources, content, thumbnail). Each of those adds fixed segments after the $, so none has
     * this two-segment shape.
     */
    public static final int NOTE = 1001;
    public static final int INACTIVE_NOTE = 1031;
    public static final int NOTE_SNIPPET = 1014;
    public static final int NOTE_SNIPPET_TEXT = 1023;
    public static final int NOTE_TAGS = 1002;
    public static final int NOTE_RESOURCES = 1010;
    public static final int NOTE_RESOURCE = 1011;
    public static final int PERSONAL_NOTES = 1030;

    public static final int RELATED_NOTEBOOK = 1024;
    public static final int RELATED_NOTES = 1025;

    /**
     * allnotes maps to 1012 and allnotes/$ maps to 1013. The separate allaccountnotes family uses
     * 1026 and 1027.
     */
    public static final int ALL_ACCOUNT_NOTES = 1012;
    public static final int ALL_NOTE = 1013;

    public static final int ALL_ACCOUNT_VISIBLE_NOTES = 1026;
    public static final int ALL_ACCOUNT_VISIBLE_PERSON_NOTES = 1027;


    public static final int NOTE_CONTENT_ENML = 1003;
    public static final int NOTE_RESOURCES_DATA = 1004;
    public static final int NOTE_CONTENT_HTML_CONTENT_CLASS = 1022;
    public static final int NOTE_RESOURCE_REDUCIBLE_DATA = 1005;
    public static final int NOTE_RESOURCE_SCALED_DATA = 1006;
    public static final int NOTE_RESOURCE_NAMED_SCALED_DATA = 1007;
    /**
     * notes/$/thumbnail takes 1008 and its data sub-path takes 1009, so here the data code is the
     * higher one.
     */
    public static final int NOTE_THUMBNAIL = 1008;
    public static final int NOTE_THUMBNAIL_DATA = 1009;
    /**
     * Resource thumbnails reverse the note order. The thumbnail path resources/$/thumbnail is
     * 5008, while its data sub-path is 5007.
     */
    public static final int RESOURCE_THUMBNAIL = 5008;
    public static final int RESOURCE_THUMBNAIL_DATA = 5007;
    /**
     * These three use the flat paths notetags, snippets and snippets_for_notebook, with no
     * placeholders.
     */
    public static final int ALL_NOTE_TAGS = 9000;
    public static final int SNIPPETS = 8000;
    public static final int SNIPPETS_FOR_NOTEBOOK = 8001;


    public static final int NOTEBOOKS = 2000;
    public static final int NOTEBOOK_COUNT = 2005;
    public static final int NOTEBOOK_SIZE = 2004;
    public static final int NOTEBOOK = 2001;
    public static final int NOTEBOOK_NOTES = 2003;
    public static final int NOTEBOOK_NOTE_COUNT = 2002;
    /**
     * Notebook codes otherwise run 2000 to 2008. This one is 16004, next to
     * LINKED_NOTEBOOK_SIZE_FORMAT at 16005.
     */
    public static final int NOTEBOOK_SIZE_FORMAT = 16004;
    /**
     * These use camel-case paths (recentNotebooks, recentLinkedNotebooks,
     * recentBusinessNotebooks), which are registered near the end of the static block.
     */
    public static final int RECENT_NOTEBOOKS = 2006;
    public static final int RECENT_LINKED_NOTEBOOKS = 2007;
    public static final int RECENT_BUSINESS_NOTEBOOKS = 2008;

    /**
     * Personal tag codes run 3000 to 3005. The next values, 3006 to 3009, belong to
     * LINKED_TAGS_NOTES, SMART_TAGS and the two reminder codes, so this range is shared with other
     * families.
     */
    public static final int TAGS = 3000;
    public static final int TAG_COUNT = 3005;
    public static final int TAG_NOTES = 3004;
    public static final int TAG = 3001;
    public static final int TAG_NOTE_COUNT = 3002;
    /**
     * TAG_NOTE takes tags/$/notes, with a placeholder in the middle, whereas TAG_NOTES (3004)
     * takes the fixed path tags/notes.
     */
    public static final int TAG_NOTE = 3003;

    public static final int SMART_TAGS = 3007; /* 智能标签 */

    /**
     * savedsearches and savedsearches/$ map here. They are separate from the literal codes 10007
     * and 10014, which are registered further down for savedsearch and personal_savedsearch.
     */
    public static final int SAVED_SEARCHES = 4000;
    public static final int SAVED_SEARCH = 4001;

    public static final int REMINDER_NOTES = 3008;

    public static final int BUSINESS_REMINDER_NOTES = 3009;

    public static final int RESOURCES = 5000;
    public static final int RESOURCE = 5001;
    public static final int RESOURCE_DATA = 5002;
    /**
     * Uses the flat path resourceappdata, with no resource segment. RESOURCE_INK_DATA below uses
     * resources/$/inkpng.
     */
    public static final int RESOURCE_APPLICATION_DATA = 5006;
    public static final int RESOURCE_INK_DATA = 5005;
    public static final int NOTE_RESOURCES_NAMED_DATA = 5004;

    public static final int ERROR_LOGS = 6000;

    public static final int SEARCH_SUGGEST_QUERY = 7000;
    public static final int SEARCH_ALL = 7001;
    public static final int SEARCH_ALL_FILTER = 10013;
    /**
     * 10000 anchors the filter block. SEARCH_ALL_FILTER, at 10013, is the searchfilterall form,
     * with a $ in the middle of its three placeholders.
     */
    public static final int SEARCH_FILTER = 10000;
    public static final int BUSINESS_SEARCH_FILTER = 10010;
    public static final int LINKED_SEARCH_FILTER = 10005;
    /**
     * The four context codes each take two placeholder segments after notebookcontext, tagcontext,
     * businessnotebookcontext or businesstagcontext.
     */
    public static final int NOTE_BOOK_FILTER = 10008;
    public static final int TAG_FILTER = 10009;
    public static final int BUSINESS_NOTE_BOOK_FILTER = 10011;
    public static final int BUSINESS_TAG_FILTER = 10012;

    /**
     * Linked codes mostly sit between 13000 and 14999, but several do not: 8003, 15000, 3006,
     * values in the 16000, 17000 and 18000 ranges, and the six-digit 130321. A range test on the
     * number therefore cannot pick out the linked family.
     */
    public static final int LINKED_NOTES = 13005;
    public static final int LINKED_INACTIVE_NOTES = 13020;
    public static final int LINKED_NOTES_COUNT = 13027;
    /**
     * Linked resource codes 14000 to 14008 reuse the personal pattern for the base, item, data and
     * thumbnail codes. The thumbnail data code (14007) is again lower than the thumbnail code
     * (14008).
     */
    public static final int LINKED_RESOURCES = 14000;
    public static final int LINKED_RESOURCE = 14001;
    public static final int LINKED_RESOURCE_DATA = 14002;
    public static final int LINKED_RESOURCE_INK_DATA = 14003;
    public static final int LINKED_RESOURCE_APPLICATION_DATA = 14005;
    public static final int LINKED_RESOURCE_THUMBNAIL = 14008;
    public static final int LINKED_RESOURCE_THUMBNAIL_DATA = 14007;
    /**
     * 13000 starts the linked notebook block. Its route is the trailing-slash path
     * linkednotebooks/, and no pattern here covers linkednotebooks without the slash.
     */
    public static final int LINKED_NOTEBOOKS_ALL = 13000;
    public static final int LINKED_NOTEBOOK_ALL = 13002;
    public static final int LINKED_NOTEBOOK_SIZE = 13001;
    public static final int LINKED_NOTEBOOK_NOTE_COUNT = 13004;
    public static final int LINKED_NOTEBOOK_SIZE_FORMAT = 16005;
    /**
     * Registered twice, for linkednotebooks/true and linkednotebooks/false. The flag is not part
     * of the code, so any handler that needs it has to read it from the path itself.
     */
    public static final int LINKED_NOTEBOOK_SYNC_ALL = 13028;
    public static final int LINKED_NOTEBOOK_SYNC_COUNT_ALL = 13029;
    /**
     * The first-sync codes take firstsync, firstsync/$ and firstsyncbiz. firstsyncbiz is a
     * separate literal, not firstsync followed by a segment.
     */
    public static final int LINKED_NOTEBOOK_FIRSTSYNC_ALL = 17000;
    public static final int LINKED_NOTEBOOK_FIRSTSYNC_SINGLE = 17001;
    public static final int LINKED_NOTEBOOK_FIRSTSYNC_SINGLE_BIZ = 17002;
    /**
     * Takes linkednotebooks/count. linkednotebooks/count/true and linkednotebooks/count/false go
     * to LINKED_NOTEBOOKS_RECOMPILED (13037) instead.
     */
    public static final int LINKED_NOTEBOOK_COUNT = 13024;
    /**
     * Like the sync codes, this is registered for both the true form and the false form of
     * linkednotebooks/size.
     */
    public static final int LINKED_NOTES_SIZE = 13030;
    public static final int LINKED_NOTEBOOK_NOTES = 13003;
    public static final int LINKED_NOTE = 13006;
    public static final int LINKED_INACTIVE_NOTE = 16008;
    public static final int LINKED_RESOURCE_NAMED_DATA = 14004;
    /**
     * 8003 sits next to the personal summary code 8002. It is bound to
     * linkednotessnippetresourcessummary.
     */
    public static final int LINKED_NOTE_SUMMARY = 8003;
    public static final int LINKED_NOTE_SNIPPET = 13021;
    /**
     * Bound to linkednotessnippetresources, the linked counterpart of the notessnippetresources
     * path used by NOTE_RESRC_SNIPPETS.
     */
    public static final int LINKED_NOTE_INDEXED_SNIPPET = 13022;
    public static final int LINKED_NOTE_ATTR_DATA = 13023;
    public static final int LINKED_NOTE_STACKED = 13039;
    public static final int LINKED_NOTES_AND_NOTEBOOKS = 13036;
    public static final int LINKED_NOTE_CONTENT_ENML = 13007;
    public static final int LINKED_NOTE_CONTENT_HTML = 13008;
    public static final int LINKED_NOTE_RESOURCE_REDUCIBLE_DATA = 13009;
    public static final int LINKED_NOTE_RESOURCE_SCALED_DATA = 13010;
    public static final int LINKED_NOTE_RESOURCE_NAMED_SCALED_DATA = 13011;
    public static final int LINKED_NOTE_RESOURCES = 13016;
    public static final int LINKED_NOTE_RESOURCE = 13017;
    public static final int LINKED_NOTE_THUMBNAIL = 13014;
    public static final int LINKED_NOTE_THUMBNAIL_DATA = 13015;
    public static final int LINKED_ALL_NOTES = 13012;
    public static final int LINKED_ALL_NOTESBYGUID = 13013;
    public static final int LINKED_NOTE_TAGS = 16001;
    public static final int LINKED_NOTE_SNIPPET_TEXT = 13026;
    public static final int BUSINESS_NOTES = 13031;
    public static final int ALL_BUSINESS_NOTES = 13032;
    /**
     * A six-digit value, 130321, that sits next to ALL_BUSINESS_NOTES (13032) rather than in the
     * 13000 sequence; it is bound to allactivebusinessnotes.
     */
    public static final int ALL_ACTIVE_BUSINESS_NOTES = 130321;
    public static final int LINKED_NOTE_CONTENT_HTML_CONTENT_CLASS = 13025;
    /**
     * Bound to the path linkednotetags, not to a content-class path.
     * LINKED_NOTE_CONTENT_HTML_CONTENT_CLASS (13025) is the code bound to
     * linkednotes/$/content/html/contentclass.
     */
    public static final int LINKED_NOTE_CONTENT_HTML_CONTENT_CLASS_COUNT = 15000;

    public static final int LINKED_TAGS = 13018;
    /**
     * 3006 sits among the personal tag codes, although it is bound to linkedtags/notes.
     */
    public static final int LINKED_TAGS_NOTES = 3006;
    public static final int LINKED_TAGS_COUNT = 13038;
    public static final int LINKED_TAG = 13019;
    public static final int LINKED_TAG_NOTE_COUNT = 13033;
    public static final int LINKED_NBNAME = 13035;
    /**
     * Bound to linkedtags/$/notes, the linked counterpart of the tags/$/notes pattern that
     * TAG_NOTE uses.
     */
    public static final int LINKED_TAG_NOTES_COUNT = 16002;

    public static final int LINKED_SEARCH_SUGGEST_QUERY = 16003;
    public static final int LINKED_NOTEBOOKS_RECOMPILED = 13037;
    public static final int BUSINESS_TAGS = 13034;

    public static final int LINKED_SEARCH_HISTORY = 16006;
    public static final int BUSINESS_NOTES_COUNT_FORMAT = 16007;
    /**
     * These two are reached by the flat paths syncstate and syncerrors.
     */
    public static final int LINKED_NOTEBOOK_SYNC_STATE = 18000;
    public static final int LINKED_NOTEBOOK_SYNC_ERRORS = 18001;

    public static final int SEARCH_INDEX = 19000;

    /**
     * Codes 20000 to 20013 each map one flat literal path, such as notejs, audioicon or
     * postitlogo, to one code, and none of these paths takes a placeholder.
     */
    public static final int NOTE_JS_TEMPLATE = 20000;
    public static final int NOTE_EDIT_JS_TEMPLATE = 20001;
    public static final int AUDIO_ICON = 20002;
    public static final int ATTACHMENT_ICON = 20003;
    public static final int VIDEO_ICON = 20004;
    public static final int VIDEO_ICON_LARGE = 20005;
    public static final int OVERFLOW_ICON = 20008;

    public static final int NOTE_CHECKBOX_UNCHECKED = 20006;
    public static final int NOTE_CHECKBOX_CHECKED = 20007;

    public static final int UI_ACTIONBAR_ICON_ARCHIVE = 20009;
    public static final int UI_ACTIONBAR_ICON_EDIT = 20010;
    public static final int UI_ACTIONBAR_ICON_OPEN = 20011;
    public static final int UI_ACTIONBAR_ICON_PLAY = 20012;
    public static final int UI_POSIT_LOGO = 20013;

    /**
     * The 21000 block is reached mostly through paths named after shortcuts. shortcuts gives
     * 21001, detailed_shortcuts 21004, shortcutslog 21002, shortcuts_increment 21005,
     * shortcuts_decrement 21006 and shortcuts_count 21008. unsynced_linked_nbs and cache take
     * 21003 and 21007.
     */
    public static final int ACTIVITY_FOREGROUND_TIME = 21001;
    public static final int ACTIVITY_FOREGROUND_TIME_LOG = 21002;
    public static final int UNSYNCED_LINKED_NBS = 21003;
    public static final int DETAILED_ACTIVITY_FOREGROUND_TIME = 21004;
    public static final int INCREMENT_ACTIVITY_FOREGROUND_TIME_LOG = 21005;
    public static final int DECREMENT_ACTIVITY_FOREGROUND_TIME_LOG = 21006;
    public static final int ACTIVITY_FOREGROUND_TIME_LOG_COUNT = 21008;
    public static final int CACHE = 21007;

    /**
     * These take the flat paths notelocations and linkedlocations.
     */
    public static final int NOTE_LOCATION_DATA = 1028;
    public static final int LINKED_NOTE_LOCATION_DATA = 1029;

    /**
     * Instant Message
     */
    public static final int BIZ_TEAM = 22004;
    /**
     * Messaging codes fill 22000 to 22021, except OUTBOUND_BIZ_MESSAGES_BY_GUID. That one is
     * 220010, a six-digit value outside the block.
     */
    public static final int BIZ_TEAM_ITEM = 22005;
    public static final int BIZ_MESSAGES = 22006;
    public static final int OUTBOUND_BIZ_MESSAGES = 22007;
    public static final int BIZ_PARTICIPANTS = 22003;
    public static final int BIZ_ATTACHMENTS = 22002;
    public static final int BIZ_MESSAGE_CHANGES = 22018;
    public static final int BIZ_THREAD_CHANGES = 22019;
    public static final int OUTBOUND_BIZ_MESSAGES_ATTACHMENTS = 22008;
    public static final int BIZ_MESSAGE_ITEM = 22011;
    public static final int BIZ_MESSAGES_ALL = 22001;
    public static final int MESSAGE_THREADS_BY_GUID = 22000;
    public static final int BIZ_PARTICIPANTS_BY_ID = 22012;
    public static final int OUTBOUND_BIZ_THREADS_BY_ID = 22009;
    public static final int OUTBOUND_BIZ_MESSAGES_BY_GUID = 220010;
    public static final int OUTBOUND_BIZ_THREAD_MSGS = 22013;
    public static final int OUTBOUND_BIZ_THREAD = 22014;
    public static final int OUTBOUND_BIZ_THREAD_GET_JSON_INFO = 22015;
    public static final int BIZ_THREAD_OUTBOUND_CHANGES = 22020;
    public static final int BIZ_THREAD_PARTICIPANT_CHANGES = 22021;
    public static final int OUTBOUND_BIZ_USERS_PROFILE = 22016;
    public static final int OUTBOUND_BIZ_SHARED_NOTES = 22017;

    /**
     * A single shared matcher that the static block below fills. It is built with -1, and no code
     * registered in this file uses that value, so -1 cannot be confused with any route defined
     * here.
     */
    public static final RouteMatcher uriMatcher = new RouteMatcher(-1);

    static {
        // Every registration passes the same authority string, so only the path tells routes
        // apart. A new route needs both a pattern here and a code that differs from every value in
        // this file.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "preference/*", PREFERENCE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "recentlyviewednotes", RECENTLY_VIEWED_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "recentlyviewedpersonalnotes", RECENTLY_VIEWED_PERSONAL_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "recentlyviewedbusinessnotes", RECENTLY_VIEWED_BUSINESS_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "recentlyviewedpersonalnotesexcludenotownedcospacenotes", RECENTLY_VIEWED_PERSONAL_NOTES_EXCLUDE_NOTOWNED_VELVITRA_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes", NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/count", NOTES_COUNT);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/stack/*", NOTES_STACKED);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/inactive", NOTES_INACTIVE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "noteattrdata", NOTE_ATTR_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notessnippetresources", NOTE_RESRC_SNIPPETS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notesnippetresourcessummary", NOTE_RESRC_SNIPPETS_SUMMARY);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/places", NON_NULL_PLACE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/places/non_null", NON_NULL_PLACE_AND_NOTEBOOKS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/places/non_null/count", NON_NULL_PLACE_COUNT);
        // notes/$ has the same two-segment shape as notes/count, notes/inactive and notes/places,
        // so those literal paths and this placeholder can both fit the same request.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$", NOTE);
        // Both this path and notes/$/snippet on the next line have three segments; they differ
        // only in which position holds the placeholder.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/inactive/$", INACTIVE_NOTE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/snippet", NOTE_SNIPPET);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/snippet/text", NOTE_SNIPPET_TEXT);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/tags", NOTE_TAGS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/resources", NOTE_RESOURCES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/resources/*", NOTE_RESOURCE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "personal_notes", PERSONAL_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "relatednotes/$", RELATED_NOTEBOOK);
        // Three-segment form; relatednotes/$ on the line above has two.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "relatednotes/*/*", RELATED_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "allnotes", ALL_ACCOUNT_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "allnotes/$", ALL_NOTE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "allaccountnotes", ALL_ACCOUNT_VISIBLE_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "allaccountnotes/contentclass/*", ALL_ACCOUNT_VISIBLE_PERSON_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/content/enml", NOTE_CONTENT_ENML);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/content/html", NOTE_RESOURCES_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/content/html/contentclass", NOTE_CONTENT_HTML_CONTENT_CLASS);
        // The * after html also fits the contentclass segment registered one line earlier, so
        // RouteMatcher's precedence decides which code that path gets.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/content/html/*", NOTE_RESOURCE_REDUCIBLE_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/content/scale", NOTE_RESOURCE_SCALED_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/content/scale/*", NOTE_RESOURCE_NAMED_SCALED_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/thumbnail", NOTE_THUMBNAIL);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/thumbnail/data", NOTE_THUMBNAIL_DATA);
        // Here the data pattern is registered before the plain thumbnail pattern, the reverse of
        // the note thumbnail order just above.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "resources/$/thumbnail/data", RESOURCE_THUMBNAIL_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "resources/$/thumbnail", RESOURCE_THUMBNAIL);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notetags", ALL_NOTE_TAGS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "snippets", SNIPPETS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "snippets_for_notebook", SNIPPETS_FOR_NOTEBOOK);


        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notebooks", NOTEBOOKS);
        // notebooks/notecount, notebooks/count and notebooks/size are literal two-segment paths
        // registered before notebooks/$, which has the same shape.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notebooks/notecount", NOTEBOOK_NOTE_COUNT);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notebooks/count", NOTEBOOK_COUNT);
        // notebooks/size/$ is added before notebooks/size; the two differ by one segment.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notebooks/size/$", NOTEBOOK_SIZE_FORMAT);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notebooks/size", NOTEBOOK_SIZE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notebooks/$", NOTEBOOK);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notebooks/$/notes", NOTEBOOK_NOTES);


        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "tags", TAGS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "tags/count", TAG_COUNT);
        // tags/count, tags/notecount and tags/notes are registered before tags/$, the same layout
        // as the notebook paths.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "tags/notecount", TAG_NOTE_COUNT);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "tags/notes", TAG_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "tags/$", TAG);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "tags/$/notes", TAG_NOTE);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "smarttags", SMART_TAGS);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "savedsearches", SAVED_SEARCHES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "savedsearches/$", SAVED_SEARCH);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "remindernotes", REMINDER_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "businessremindernotes", BUSINESS_REMINDER_NOTES);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "resources", RESOURCES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "resources/$", RESOURCE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "resources/$/data", RESOURCE_DATA);
        // This resource route is addressed through a note: the note placeholder comes first, then
        // resources_recodata, then one more segment.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notes/$/resources_recodata/*", NOTE_RESOURCES_NAMED_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "resourceappdata", RESOURCE_APPLICATION_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "resources/$/inkpng", RESOURCE_INK_DATA);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "errorLogs", ERROR_LOGS);


        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedsearch/$/*", LINKED_SEARCH_SUGGEST_QUERY);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "businesssearch/*", BUSINESS_NOTES_COUNT_FORMAT);
        /*全局搜索*/
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "search/*", SEARCH_SUGGEST_QUERY);
        /*搜索全部*/
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "searchall/*", SEARCH_ALL);

        /*在所有笔记中，搜索带过滤器的*/
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "searchfilterall/*/$/*", SEARCH_ALL_FILTER);
        /*仅仅在个人笔记中，搜索带过滤器的*/
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "searchfilter/*/*/*", SEARCH_FILTER);
        // Together with the three-segment pattern above, these give one SEARCH_FILTER code for
        // three path shapes: three segments, one segment, or just a trailing slash. The code alone
        // therefore does not say which shape was requested.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "searchfilter/*", SEARCH_FILTER);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "searchfilter/", SEARCH_FILTER);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "businessfilter/*/*/*", BUSINESS_SEARCH_FILTER);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "businessfilter/*", BUSINESS_SEARCH_FILTER);
        // Unlike the personal searchfilter/ form, this bare business path has no trailing slash.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "businessfilter", BUSINESS_SEARCH_FILTER);


        /*搜索带过滤器的*/
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedsearchfilter/*/$/*", LINKED_SEARCH_FILTER);
        // Three linked filter shapes share LINKED_SEARCH_FILTER: one with * before the $, one that
        // starts with the $, and one that ends after the $ with a trailing slash.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedsearchfilter/$/*", LINKED_SEARCH_FILTER);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedsearchfilter/$/", LINKED_SEARCH_FILTER);

        // 100000 has no named constant and is the largest code in this file, so any code that
        // tests for this route has to compare against the bare number.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "search_suggest_query/*", 100000);

        /*搜索相关的provider*/
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "searchhistory", 10001);
        // searchhistory, searchdefinition and searchresult take the literal codes 10001 to 10003,
        // which fall between the named filter codes 10000 and 10005.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "searchdefinition", 10002);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "searchresult", 10003);

        /*个人的最近搜索*/
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "recentsearch", 10006);
        /*业务的最近搜索*/
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "business_recentsearch", 10015);

        /*保存的搜索*/
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "savedsearch", 10007);

        // personal_savedsearch takes 10014; like 10006, 10007 and 10015 above, it has no named
        // constant.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "personal_savedsearch", 10014);


        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notebookcontext/*/*", NOTE_BOOK_FILTER);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "tagcontext/*/*", TAG_FILTER);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "businessnotebookcontext/*/*", BUSINESS_NOTE_BOOK_FILTER);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "businesstagcontext/*/*", BUSINESS_TAG_FILTER);

        // guidupdates maps to the bare literal 11000.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "guidupdates", 11000);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/true", LINKED_NOTEBOOK_SYNC_ALL);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/false", LINKED_NOTEBOOK_SYNC_ALL);
        
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/notecount/true", LINKED_NOTEBOOK_SYNC_COUNT_ALL);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/notecount/false", LINKED_NOTEBOOK_SYNC_COUNT_ALL);

        // The trailing slash is part of this pattern, as it is in linkednotebooks/notecount/ on
        // the next line, while linkednotebooks/count has none.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/", LINKED_NOTEBOOKS_ALL);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/notecount/", LINKED_NOTEBOOK_NOTE_COUNT);
        // linkednotebooks/count and its true and false children map to different codes, 13024 and
        // 13037.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/count", LINKED_NOTEBOOK_COUNT);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/count/true", LINKED_NOTEBOOKS_RECOMPILED);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/count/false", LINKED_NOTEBOOKS_RECOMPILED);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/size/true", LINKED_NOTES_SIZE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/size/false", LINKED_NOTES_SIZE);
        // As with personal notebooks, size/$ comes before the bare size path. size/true and
        // size/false above are also size followed by one segment, so they and size/$ can fit the
        // same paths.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/size/$", LINKED_NOTEBOOK_SIZE_FORMAT);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/size", LINKED_NOTEBOOK_SIZE);

        // linkednotebooks/$ has the same shape as linkednotebooks/count, linkednotebooks/true and
        // linkednotebooks/false, which are all registered above it.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/$", LINKED_NOTEBOOK_ALL);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotebooks/$/notes", LINKED_NOTEBOOK_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "firstsync", LINKED_NOTEBOOK_FIRSTSYNC_ALL);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "firstsync/$", LINKED_NOTEBOOK_FIRSTSYNC_SINGLE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "firstsyncbiz", LINKED_NOTEBOOK_FIRSTSYNC_SINGLE_BIZ);


        // The linked note paths repeat the personal notes layout under the linkednotes prefix.
        // LINKED_NOTE_ATTR_DATA, the two snippet-resource routes and alllinkednotes use flat names
        // instead.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes", LINKED_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/inactive", LINKED_INACTIVE_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/count", LINKED_NOTES_COUNT);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednoteattrdata", LINKED_NOTE_ATTR_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotessnippetresources", LINKED_NOTE_INDEXED_SNIPPET);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotessnippetresourcessummary", LINKED_NOTE_SUMMARY);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/stack/*", LINKED_NOTE_STACKED);
        // linkednotes/inactive/$ is added before linkednotes/$, whereas in the personal set
        // notes/$ comes before notes/inactive/$.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/inactive/$", LINKED_INACTIVE_NOTE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$", LINKED_NOTE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/snippet", LINKED_NOTE_SNIPPET);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/snippet/text", LINKED_NOTE_SNIPPET_TEXT);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/content/enml", LINKED_NOTE_CONTENT_ENML);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/content/html", LINKED_NOTE_CONTENT_HTML);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/content/html/contentclass", LINKED_NOTE_CONTENT_HTML_CONTENT_CLASS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/content/html/*", LINKED_NOTE_RESOURCE_REDUCIBLE_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/content/scale", LINKED_NOTE_RESOURCE_SCALED_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/content/scale/*", LINKED_NOTE_RESOURCE_NAMED_SCALED_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/thumbnail", LINKED_NOTE_THUMBNAIL);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/thumbnail/data", LINKED_NOTE_THUMBNAIL_DATA);
        // The thumbnail data pattern comes before the thumbnail pattern, matching the personal
        // resources order.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedresources/$/thumbnail/data", LINKED_RESOURCE_THUMBNAIL_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedresources/$/thumbnail", LINKED_RESOURCE_THUMBNAIL);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/resources", LINKED_NOTE_RESOURCES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/resources/*", LINKED_NOTE_RESOURCE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/tags", LINKED_NOTE_TAGS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "alllinkednotes", LINKED_ALL_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "alllinkednotes/$", LINKED_ALL_NOTESBYGUID);

        // All three business note paths are flat literals; allactivebusinessnotes maps to the
        // six-digit 130321.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "businessnotes", BUSINESS_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "allbusinessnotes", ALL_BUSINESS_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "allactivebusinessnotes", ALL_ACTIVE_BUSINESS_NOTES);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedresources", LINKED_RESOURCES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedresources/$", LINKED_RESOURCE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedresources/$/data", LINKED_RESOURCE_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedresources/$/inkpng", LINKED_RESOURCE_INK_DATA);
        // A flat path mapped to 13036.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotesandnotebooks", LINKED_NOTES_AND_NOTEBOOKS);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotes/$/resources_recodata/*", LINKED_RESOURCE_NAMED_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedresourceappdata", LINKED_RESOURCE_APPLICATION_DATA);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkednotetags", LINKED_NOTE_CONTENT_HTML_CONTENT_CLASS_COUNT);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedtags", LINKED_TAGS);
        // businesstags sits among the linked tag patterns but maps to BUSINESS_TAGS (13034).
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "businesstags", BUSINESS_TAGS);
        // count, notecount, nbinfo and notes are literal segments at the same depth as
        // linkedtags/$, and they are registered before it.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedtags/count", LINKED_TAGS_COUNT);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedtags/notecount", LINKED_TAG_NOTE_COUNT);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedtags/nbinfo", LINKED_NBNAME);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedtags/notes", LINKED_TAGS_NOTES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedtags/$", LINKED_TAG);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedtags/$/notes", LINKED_TAG_NOTES_COUNT);

        // Uses an underscore, unlike the personal searchhistory path.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linked_searchhistory", LINKED_SEARCH_HISTORY);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "syncstate", LINKED_NOTEBOOK_SYNC_STATE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "syncerrors", LINKED_NOTEBOOK_SYNC_ERRORS);

        // searchindex maps to 19000, the only code in that range.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "searchindex", SEARCH_INDEX);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notejs", NOTE_JS_TEMPLATE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "editnotejs", NOTE_EDIT_JS_TEMPLATE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "audioicon", AUDIO_ICON);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "attachmenticon", ATTACHMENT_ICON);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "overflowicon", OVERFLOW_ICON);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "videoicon", VIDEO_ICON);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "videoiconlarge", VIDEO_ICON_LARGE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "checkboxicon_unchecked", NOTE_CHECKBOX_UNCHECKED);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "checkboxicon_checked", NOTE_CHECKBOX_CHECKED);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "archiveicon", UI_ACTIONBAR_ICON_ARCHIVE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "editicon", UI_ACTIONBAR_ICON_EDIT);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "openicon", UI_ACTIONBAR_ICON_OPEN);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "playicon", UI_ACTIONBAR_ICON_PLAY);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "postitlogo", UI_POSIT_LOGO);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "shortcuts", ACTIVITY_FOREGROUND_TIME);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "detailed_shortcuts", DETAILED_ACTIVITY_FOREGROUND_TIME);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "shortcutslog", ACTIVITY_FOREGROUND_TIME_LOG);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "unsynced_linked_nbs", UNSYNCED_LINKED_NBS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "shortcuts_increment", INCREMENT_ACTIVITY_FOREGROUND_TIME_LOG);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "shortcuts_decrement", DECREMENT_ACTIVITY_FOREGROUND_TIME_LOG);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "cache", CACHE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "shortcuts_count", ACTIVITY_FOREGROUND_TIME_LOG_COUNT);

        // for location feature
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "notelocations", NOTE_LOCATION_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "linkedlocations", LINKED_NOTE_LOCATION_DATA);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "recentNotebooks", RECENT_NOTEBOOKS);

        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "recentLinkedNotebooks", RECENT_LINKED_NOTEBOOKS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "recentBusinessNotebooks", RECENT_BUSINESS_NOTEBOOKS);

        // messagethreads and messagethreads/# map to the same code, so whether a thread segment is
        // present has to be read from the path itself.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messagethreads", MESSAGE_THREADS_BY_GUID);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messagethreads/#", MESSAGE_THREADS_BY_GUID);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messages", BIZ_MESSAGES_ALL);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messageattachments", BIZ_ATTACHMENTS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messagethreadparticipants", BIZ_PARTICIPANTS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "contacts", BIZ_TEAM);
        // contacts and identities are also each registered with and without a trailing # segment,
        // and each pair shares one code.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "contacts/#", BIZ_TEAM);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "identities", BIZ_TEAM_ITEM);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "identities/#", BIZ_TEAM_ITEM);
        // Under messagethreads/#, the messages, messages/#, messagethreadchanges, participants,
        // participants/# and withremovedparticipants paths each get their own code. The
        // attachments path is the exception and reuses BIZ_ATTACHMENTS.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messagethreads/#/messages", BIZ_MESSAGES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messagethreads/#/messages/#", BIZ_MESSAGE_ITEM);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messagethreadchanges", BIZ_THREAD_CHANGES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messagethreads/#/messagethreadchanges", BIZ_MESSAGE_CHANGES);
        // BIZ_ATTACHMENTS ends up with three patterns: messageattachments, messageattachments/#
        // and messagethreads/#/messages/#/attachments.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messageattachments/#", BIZ_ATTACHMENTS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messagethreads/#/messages/#/attachments", BIZ_ATTACHMENTS);
        // BIZ_PARTICIPANTS is also reached through the flat messagethreadparticipants path
        // registered above.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messagethreads/#/participants", BIZ_PARTICIPANTS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messagethreads/#/participants/#", BIZ_PARTICIPANTS_BY_ID);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "messagethreads/#/withremovedparticipants", BIZ_THREAD_PARTICIPANT_CHANGES);
        // Outbound routes use their own outboundmessages and outboundmessagethreads prefixes;
        // outboundmessages/# maps to the six-digit 220010.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "outboundmessages", OUTBOUND_BIZ_MESSAGES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "outboundmessagethreadchanges", BIZ_THREAD_OUTBOUND_CHANGES);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "outboundmessages/#", OUTBOUND_BIZ_MESSAGES_BY_GUID);
        // outboundmessagethreads/#/participants maps to OUTBOUND_BIZ_THREADS_BY_ID, while
        // outboundmessagethreads/# on its own maps to OUTBOUND_BIZ_THREAD_GET_JSON_INFO.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "outboundmessagethreads/#/participants", OUTBOUND_BIZ_THREADS_BY_ID);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "outboundmessages/#/attachments", OUTBOUND_BIZ_MESSAGES_ATTACHMENTS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "outboundmessagethreads/#/messages", OUTBOUND_BIZ_THREAD_MSGS);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "outboundmessagethreads", OUTBOUND_BIZ_THREAD);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "outboundmessagethreads/#", OUTBOUND_BIZ_THREAD_GET_JSON_INFO);
        // userprofiles and sharednotes are flat paths with codes 22016 and 22017.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "userprofiles", OUTBOUND_BIZ_USERS_PROFILE);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "sharednotes", OUTBOUND_BIZ_SHARED_NOTES);

        // websocket, task and tasknote take the bare literal codes 23002, 23000 and 23001, which
        // have no named constants.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "websocket", 23002);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "task", 23000);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "tasknote", 23001);

        /*co-space*/
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "velvitra", 24000);
        // These three paths follow the velvitra path at 24000 with the consecutive literal codes
        // 24001 to 24003.
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "cospacenotebook", 24001);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "cospacenote", 24002);
        uriMatcher.addUri("com.obnevio.scannable.yinxiangprovider", "cospacemember", 24003);


    }

}
