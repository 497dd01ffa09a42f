// Stands for one account's note store on the notes service, which can't be had here: a small working replacement
// that keeps the account's notebooks, notes (content and resources) and tags, with the account's update count.
package standin.notes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import account3.LinkedNotebook;
import account3.LogFile;
import account3.Note;
import account3.NoteAttributes;
import account3.Notebook;
import account3.Resource2;
import account3.ResourceAttributes;
import account3.SavedSearch;
import account3.Tag;
import app.notestore.Invitation;
import app.notestore.ManageNotebookSharesParameters;
import app.notestore.ManageNotebookSharesResponse;
import app.notestore.NoteEmailParameters;
import app.notestore.NoteFilter;
import app.notestore.NoteTypes;
import app.notestore.NotesMetadataList;
import app.notestore.NotesMetadataResultSpec;
import app.notestore.RelatedQuery;
import app.notestore.RelatedResult;
import app.notestore.RelatedResultSpec;
import app.notestore.SharingInfo;
import app.notestore.SyncChunk;
import app.notestore.SyncChunkFilter;
import app.notestore.SyncState;
import com.evernote.thrift.TBase;
import result.AccountLimitsException;
import result.ErrorCode;

/**
 * The note store calls that the program makes; every change takes the account's next update count (USN).
 */
public final class NoteStore {

    final int userId;
    final String name;
    String password;
    /** Two-factor sign-in on: after the password, the code sent to the account's phone completes the sign-in. */
    public boolean twoFactor;
    int updateCount;
    /** The bytes of the notes and resources taken in the upload cycle that ends at cycleEnd. */
    private long uploaded;
    private long cycleEnd;
    final Map<String, Notebook> notebooks = new LinkedHashMap<>();
    private final Map<String, Note> notes = new LinkedHashMap<>();
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    private final Map<String, SavedSearch> searches = new LinkedHashMap<>();
    /** The notebooks of other accounts that this account reaches (Sharing). */
    final Map<String, LinkedNotebook> linkedNotebooks = new LinkedHashMap<>();
    /** Expunged guids ("note:", "notebook:" or "tag:" and the guid) and the USN of their expunging. */
    private final Map<String, Integer> expunged = new LinkedHashMap<>();
    private final Map<String, List<Invitation>> shares = new LinkedHashMap<>();
    private final Map<String, String> sharedNotes = new LinkedHashMap<>();
    /** The addresses that this account's notebooks were shared with (manageNotebookShares), each with its invitation's link. */
    public final Map<String, String> invitations = new LinkedHashMap<>();
    /** The notes e-mailed through emailNote, recorded and not sent. */
    public final List<NoteEmailParameters> emails = new ArrayList<>();

    /** The note of the guid, or null. */
    synchronized Note note(String guid) {
        return notes.get(guid);
    }

    NoteStore(int userId, String name, String password) {
        this.userId = userId;
        this.name = name;
        this.password = password;
        Notebook first = new Notebook();
        first.setName(name + "'s notebook");
        first.setDefaultNotebook(true);
        createNotebook(first);
    }

    static Object answer(ThriftCall call) throws Exception {
        if (Sharing.serves(call.name)) {
            return Sharing.answer(call);
        }
        Object[] a;
        switch (call.name) {
            case "createNote":
            case "updateNote":
                a = call.args(Note.class);
                break;
            case "createNotebook":
            case "updateNotebook":
                a = call.args(Notebook.class);
                break;
            case "createTag":
            case "updateTag":
                a = call.args(Tag.class);
                break;
            case "getFilteredSyncChunk":
                a = call.args(SyncChunkFilter.class);
                break;
            case "manageNotebookShares":
                a = call.args(ManageNotebookSharesParameters.class);
                break;
            case "emailNote":
                a = call.args(NoteEmailParameters.class);
                break;
            case "findRelated":
                a = call.args(RelatedQuery.class, RelatedResultSpec.class);
                break;
            case "findNotesMetadata":
                a = call.args(NoteFilter.class, NotesMetadataResultSpec.class);
                break;
            default:
                a = call.args();
        }
        NoteStore store = NotesService.checkToken((String) a[1]);
        Sharing.mayChange(call.name, (String) a[1]);
        switch (call.name) {
            case "getSyncState":
                return syncState(store);
            case "getFilteredSyncChunk":
                return store.chunk((Integer) a[2], (Integer) a[3], (SyncChunkFilter) a[4]);
            case "getNote":
                return store.copyOf(store.find(store.notes, (String) a[2]), (Boolean) a[3], (Boolean) a[4]);
            case "getDefaultNotebook":
                return store.notebooks.values().stream().filter(Notebook::isDefaultNotebook).findFirst().orElse(null);
            case "listNotebooks":
                return new ArrayList<>(store.notebooks.values());
            case "getNotebook":
                return Sharing.seenBy(Sharing.sharedBy((String) a[1]), store.find(store.notebooks, (String) a[2]));
            case "getTag":
                return store.find(store.tags, (String) a[2]);
            case "createNotebook":
                return store.createNotebook((Notebook) a[2]);
            case "updateNotebook": {
                Notebook notebook = (Notebook) a[2];
                Notebook old = store.find(store.notebooks, notebook.getGuid());
                notebook.setServiceCreated(old.getServiceCreated());
                notebook.setDefaultNotebook(old.isDefaultNotebook());
                return store.put(store.notebooks, notebook.getGuid(), notebook);
            }
            case "expungeNotebook":
                return store.expungeNotebook((String) a[2]);
            case "createNote":
                return store.saveNote((Note) a[2], null);
            case "updateNote": {
                Note note = (Note) a[2];
                return store.saveNote(note, store.find(store.notes, note.getGuid()));
            }
            case "expungeNote":
                return store.expunge(store.notes, "note:", (String) a[2]);
            case "expungeNotes":
                for (Object guid : (List<?>) a[2]) {
                    store.expunge(store.notes, "note:", (String) guid);
                }
                return store.updateCount;
            case "createTag": {
                Tag tag = (Tag) a[2];
                tag.setGuid(UUID.randomUUID().toString());
                store.put(store.tags, tag.getGuid(), tag);
                return tag;
            }
            case "updateTag": {
                Tag tag = (Tag) a[2];
                store.find(store.tags, tag.getGuid());
                return store.put(store.tags, tag.getGuid(), tag);
            }
            case "expungeTag":
                return store.expunge(store.tags, "tag:", (String) a[2]);
            case "getNotebookShares": {
                store.find(store.notebooks, (String) a[2]);
                SharingInfo info = new SharingInfo();
                info.setInvitations(new ArrayList<>(store.shares.getOrDefault((String) a[2], new ArrayList<>())));
                info.setMemberships(new ArrayList<>());
                return info;
            }
            case "manageNotebookShares":
                return store.manageShares((ManageNotebookSharesParameters) a[2]);
            case "unpublishNotebook": {
                Notebook notebook = store.find(store.notebooks, (String) a[2]);
                notebook.setPublished(false);
                store.put(store.notebooks, notebook.getGuid(), notebook);
                return null;
            }
            case "shareNote": {
                Note note = store.find(store.notes, (String) a[2]);
                return store.sharedNotes.computeIfAbsent(note.getGuid(), guid -> UUID.randomUUID().toString());
            }
            case "stopSharingNote":
                store.sharedNotes.remove((String) a[1]);
                return null;
            case "emailNote":
                store.emails.add((NoteEmailParameters) a[2]);
                return null;
            case "findRelated":
                return store.related((RelatedQuery) a[2]);
            case "findNotesMetadata":
                return store.search((NoteFilter) a[2], (Integer) a[3], (Integer) a[4]);
            default:
                throw new UnsupportedOperationException(call.name);
        }
    }

    <T> T find(Map<String, T> map, String guid) throws ThriftCall.Fault {
        T value = map.get(guid);
        if (value == null) {
            throw ThriftCall.notFound(map == notes ? "Note.guid" : map == tags ? "Tag.guid" : "Notebook.guid", guid);
        }
        return value;
    }

    /** Stores the value under its guid with the account's next USN, and returns that USN. */
    <T> int put(Map<String, T> map, String guid, T value) {
        updateCount++;
        if (value instanceof Note) {
            ((Note) value).setUpdateSequenceNum(updateCount);
        } else if (value instanceof Notebook) {
            ((Notebook) value).setUpdateSequenceNum(updateCount);
            ((Notebook) value).setServiceUpdated(System.currentTimeMillis());
        } else if (value instanceof Tag) {
            ((Tag) value).setUpdateSequenceNum(updateCount);
        } else if (value instanceof LinkedNotebook) {
            ((LinkedNotebook) value).setUpdateSequenceNum(updateCount);
        } else {
            ((SavedSearch) value).setUpdateSequenceNum(updateCount);
        }
        map.put(guid, value);
        return updateCount;
    }

    int expunge(Map<String, ?> map, String kind, String guid) throws ThriftCall.Fault {
        find(map, guid);
        map.remove(guid);
        expunged.put(kind + guid, ++updateCount);
        return updateCount;
    }

    /**
     * As the service does: the notebook's notes move to the default notebook and into its trash (each a change of
     * its own), then the notebook goes; another notebook becomes the default if it was the default.
     */
    private int expungeNotebook(String guid) throws ThriftCall.Fault {
        Notebook notebook = find(notebooks, guid);
        Notebook other = notebooks.values().stream().filter(n -> n != notebook).findFirst().orElse(null);
        if (notebook.isDefaultNotebook() && other != null) {
            other.setDefaultNotebook(true);
            put(notebooks, other.getGuid(), other);
        }
        Notebook target = notebook.isDefaultNotebook() ? other : notebooks.values().stream()
                .filter(Notebook::isDefaultNotebook).findFirst().orElse(null);
        for (Note note : new ArrayList<>(notes.values())) {
            if (guid.equals(note.getNotebookGuid()) && target != null) {
                note.setNotebookGuid(target.getGuid());
                note.setActive(false);
                note.setDeleted(System.currentTimeMillis());
                put(notes, note.getGuid(), note);
            }
        }
        return expunge(notebooks, "notebook:", guid);
    }

    private Notebook createNotebook(Notebook notebook) {
        notebook.setGuid(UUID.randomUUID().toString());
        notebook.setServiceCreated(System.currentTimeMillis());
        if (!notebook.isSetPublished()) {
            notebook.setPublished(false);
        }
        put(notebooks, notebook.getGuid(), notebook);
        return notebook;
    }

    /**
     * A new note (old null) or a new version of one; resources sent without their data keep the data the store
     * has for the same hash. The note goes back without content or resource data.
     */
    private Note saveNote(Note note, Note old) throws Exception {
        if (note.getNotebookGuid() == null) {
            note.setNotebookGuid(notebooks.values().stream().filter(Notebook::isDefaultNotebook).findFirst()
                    .map(Notebook::getGuid).orElse(null));
        }
        find(notebooks, note.getNotebookGuid());
        if (note.getTitle() == null || note.getContent() == null) {
            throw new ThriftCall.Fault(1, new AccountLimitsException(ErrorCode.DATA_REQUIRED,
                    note.getTitle() == null ? "Note.title" : "Note.content"));
        }
        long now = System.currentTimeMillis();
        if (old == null) {
            note.setGuid(UUID.randomUUID().toString());
            if (!note.isSetCreated()) {
                note.setCreated(now);
            }
        } else {
            note.setCreated(old.getCreated());
        }
        if (!note.isSetUpdated()) {
            note.setUpdated(now);
        }
        if (!note.isSetActive()) {
            note.setActive(true);
        }
        // Every note has its attributes at the service, if only empty ones.
        if (note.getAttributes() == null) {
            note.setAttributes(new NoteAttributes());
        }
        byte[] content = note.getContent().getBytes(StandardCharsets.UTF_8);
        // as the service counts: a new note's content, an edited one's growth, and each resource whose data came
        uploaded(Math.max(0, content.length - (old == null ? 0 : old.getContentLength())));
        note.setContentHash(md5(content));
        note.setContentLength(content.length);
        if (note.getResources() != null) {
            for (Resource2 resource : note.getResources()) {
                LogFile data = resource.getData();
                uploaded(data == null || data.getBody() == null ? 0 : data.getBody().length);
                if (data != null && data.getBody() == null && old != null && old.getResources() != null) {
                    for (Resource2 kept : old.getResources()) {
                        if (kept.getData() != null && Arrays.equals(kept.getData().getBodyHash(), data.getBodyHash())) {
                            data.setBody(kept.getData().getBody());
                        }
                    }
                }
                if (data == null || data.getBody() == null) {
                    throw new ThriftCall.Fault(1, new AccountLimitsException(ErrorCode.DATA_REQUIRED, "Resource.data"));
                }
                // Every resource has its attributes at the service too, if only empty ones.
                if (resource.getAttributes() == null) {
                    resource.setAttributes(new ResourceAttributes());
                }
                data.setBodyHash(md5(data.getBody()));
                data.setSize(data.getBody().length);
                if (resource.getGuid() == null || old == null) {
                    resource.setGuid(UUID.randomUUID().toString());
                }
                resource.setNoteGuid(note.getGuid());
                resource.setUpdateSequenceNum(updateCount + 1);
            }
        }
        put(notes, note.getGuid(), note);
        return copyOf(note, false, false);
    }

    private static byte[] md5(byte[] bytes) throws Exception {
        return MessageDigest.getInstance("MD5").digest(bytes);
    }

    private Note copyOf(Note note, boolean withContent, boolean withResourcesData) {
        Note copy = ThriftCall.copy(note);
        if (!withContent) {
            copy.setContent(null);
        }
        if (!withResourcesData && copy.getResources() != null) {
            for (Resource2 resource : copy.getResources()) {
                resource.getData().setBody(null);
            }
        }
        return copy;
    }

    /** What changed after the USN, within the filter, in USN order, at most maxEntries items. */
    SyncChunk chunk(int afterUsn, int maxEntries, SyncChunkFilter filter) {
        Map<Integer, Object> changes = new java.util.TreeMap<>();
        if (filter.isIncludeNotebooks()) {
            notebooks.values().forEach(n -> changes.put(n.getUpdateSequenceNum(), n));
        }
        if (filter.isIncludeTags()) {
            tags.values().forEach(t -> changes.put(t.getUpdateSequenceNum(), t));
        }
        if (filter.isIncludeNotes()) {
            notes.values().forEach(n -> changes.put(n.getUpdateSequenceNum(), n));
        }
        if (filter.isIncludeSearches()) {
            searches.values().forEach(search -> changes.put(search.getUpdateSequenceNum(), search));
        }
        if (filter.isIncludeLinkedNotebooks()) {
            linkedNotebooks.values().forEach(linked -> changes.put(linked.getUpdateSequenceNum(), linked));
        }
        if (filter.isIncludeExpunged()) {
            expunged.forEach((guid, usn) -> changes.put(usn, guid));
        }
        SyncChunk chunk = new SyncChunk();
        chunk.setCurrentTime(System.currentTimeMillis());
        chunk.setUpdateCount(updateCount);
        int count = 0;
        for (Map.Entry<Integer, Object> change : changes.entrySet()) {
            if (change.getKey() <= afterUsn) {
                continue;
            }
            if (count++ == maxEntries) {
                break;
            }
            Object value = change.getValue();
            if (value instanceof Notebook) {
                chunk.addToNotebooks((Notebook) value);
            } else if (value instanceof Tag) {
                chunk.addToTags((Tag) value);
            } else if (value instanceof SavedSearch) {
                chunk.addToSearches((SavedSearch) value);
            } else if (value instanceof LinkedNotebook) {
                chunk.addToLinkedNotebooks((LinkedNotebook) value);
            } else if (value instanceof Note) {
                Note note = copyOf((Note) value, false, false);
                if (!filter.isIncludeNoteResources()) {
                    note.setResources(null);
                }
                if (!filter.isIncludeNoteAttributes()) {
                    note.setAttributes(null);
                }
                chunk.addToNotes(note);
            } else {
                String[] kind = ((String) value).split(":", 2);
                if (kind[0].equals("note")) {
                    chunk.addToExpungedNotes(kind[1]);
                } else if (kind[0].equals("notebook")) {
                    chunk.addToExpungedNotebooks(kind[1]);
                } else if (kind[0].equals("linkedNotebook")) {
                    chunk.addToExpungedLinkedNotebooks(kind[1]);
                } else {
                    chunk.addToExpungedTags(kind[1]);
                }
            }
            chunk.setChunkHighUSN(change.getKey());
        }
        return chunk;
    }

    private ManageNotebookSharesResponse manageShares(ManageNotebookSharesParameters parameters) throws Exception {
        Notebook notebook = find(notebooks, parameters.getNotebookGuid());
        List<Invitation> invitations = shares.computeIfAbsent(parameters.getNotebookGuid(), guid -> new ArrayList<>());
        if (parameters.getInvitationsToCreateOrUpdate() != null) {
            for (Invitation invitation : parameters.getInvitationsToCreateOrUpdate()) {
                String recipient = key(invitation.getRecipientUserIdentity());
                invitations.removeIf(kept -> key(kept.getRecipientUserIdentity()).equals(recipient));
                invitations.add(invitation);
                Sharing.invited(this, notebook, invitation);
            }
        }
        ManageNotebookSharesResponse response = new ManageNotebookSharesResponse();
        response.setErrors(new ArrayList<>());
        return response;
    }

    private static String key(TBase<?> struct) {
        return struct == null ? "" : Arrays.toString(ThriftCall.bytes(struct));
    }

    /** The other notes that share a word (of three letters or more) with the query's text or note title. */
    private RelatedResult related(RelatedQuery query) {
        String text = query.getPlainText() != null ? query.getPlainText()
                : notes.containsKey(query.getNoteGuid()) ? notes.get(query.getNoteGuid()).getTitle() : "";
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("\\W+")) {
            if (word.length() >= 3) {
                words.add(word);
            }
        }
        List<Note> related = new ArrayList<>();
        for (Note note : notes.values()) {
            String title = note.getTitle().toLowerCase(Locale.ROOT);
            if (!note.getGuid().equals(query.getNoteGuid()) && words.stream().anyMatch(title::contains)) {
                related.add(copyOf(note, false, false));
            }
        }
        RelatedResult result = new RelatedResult();
        result.setNotes(related);
        return result;
    }

    /**
     * The notes of the filter's notebook (all when it names none), in the trash or not as it asks, that its words
     * match, in its order (created 1, updated 2, title 5), from offset on: each note's guid and USN, all that the
     * result spec asks. The words are the service's search grammar: a word matches at a word's start in the title or
     * body, to its end unless it ends in *, "a phrase" its words in a row, -term matches what the term does not;
     * intitle:, notebook:, tag:, resource: (a type, * for any ending), todo:true, false or *, created: and updated:
     * (yyyyMMdd, or day, week, month or year less N, in the filter's time zone); any: takes a note that one term matches.
     */
    private NotesMetadataList search(NoteFilter filter, int offset, int maxNotes) {
        List<String[]> terms = new ArrayList<>();
        boolean any = false;
        Matcher term = Pattern.compile("(-?)(?:(\\p{Alpha}+):)?(\"[^\"]*\"|[^\\s\"]*)").matcher(filter.isSetWords() ? filter.getWords() : "");
        while (term.find()) {
            if ("any".equalsIgnoreCase(term.group(2)) && term.group(3).isEmpty()) {
                any = true;
            } else if (!term.group().isEmpty()) {
                terms.add(new String[] {term.group(1), term.group(2) == null ? "" : term.group(2).toLowerCase(Locale.ROOT),
                        term.group(3).replace("\"", "").toLowerCase(Locale.ROOT)});
            }
        }
        ZoneId zone = ZoneId.of(filter.isSetTimeZone() ? filter.getTimeZone() : "UTC");
        List<Note> found = new ArrayList<>();
        for (Note note : notes.values()) {
            if (note.isActive() == filter.isInactive()
                    || filter.isSetNotebookGuid() && !filter.getNotebookGuid().equals(note.getNotebookGuid())) {
                continue;
            }
            boolean matches = !any || terms.isEmpty();
            for (String[] t : terms) {
                boolean hit = matches(note, t[1], t[2], zone) != t[0].equals("-");
                matches = any ? matches || hit : matches && hit;
            }
            if (matches) {
                found.add(note);
            }
        }
        Comparator<Note> order = filter.getOrder() == 1 ? Comparator.comparingLong(Note::getCreated)
                : filter.getOrder() == 5 ? Comparator.comparing(Note::getTitle, String.CASE_INSENSITIVE_ORDER)
                : Comparator.comparingLong(Note::getUpdated);
        found.sort(filter.isAscending() ? order : order.reversed());
        NotesMetadataList list = new NotesMetadataList();
        list.setTotalNotes(found.size());
        list.setNotes(new ArrayList<>());
        for (Note note : found.subList(Math.min(offset, found.size()), Math.min(offset + maxNotes, found.size()))) {
            NoteTypes metadata = new NoteTypes();
            metadata.setGuid(note.getGuid());
            metadata.setUpdateSequenceNum(note.getUpdateSequenceNum());
            list.getNotes().add(metadata);
        }
        list.setSearchedWords(new ArrayList<>());
        terms.stream().filter(t -> t[1].isEmpty() && t[0].isEmpty()).forEach(t -> list.getSearchedWords().add(t[2]));
        return list;
    }

    /** Whether the search term (its key, as intitle, or none, and its value in lower case) matches the note. */
    private boolean matches(Note note, String key, String value, ZoneId zone) {
        String content = note.getContent();
        switch (key) {
            case "":
                return hasWords(note.getTitle() + "\n" + content.replaceAll("<[^>]*>", " "), value);
            case "intitle":
                return hasWords(note.getTitle(), value);
            case "notebook":
                return notebooks.containsKey(note.getNotebookGuid()) && notebooks.get(note.getNotebookGuid()).getName().equalsIgnoreCase(value);
            case "tag":
                return note.getTagGuids() != null && note.getTagGuids().stream()
                        .anyMatch(guid -> tags.containsKey(guid) && isNamed(tags.get(guid).getName(), value));
            case "resource":
                return note.getResources() != null && note.getResources().stream().anyMatch(r -> isNamed(r.getMime(), value));
            case "todo":
                return Pattern.compile(value.equals("true") ? "<en-todo[^>]*checked=\"true\""
                        : value.equals("false") ? "<en-todo(?![^>]*checked=\"true\")" : "<en-todo").matcher(content).find();
            case "created":
            case "updated": {
                Matcher relative = Pattern.compile("(day|week|month|year)(?:-(\\d+))?").matcher(value);
                LocalDate since;
                if (relative.matches()) {
                    ChronoUnit unit = ChronoUnit.valueOf(relative.group(1).toUpperCase(Locale.ROOT) + "S");
                    LocalDate today = LocalDate.now(zone);
                    since = (unit == ChronoUnit.WEEKS ? today.minusDays(today.getDayOfWeek().getValue() % 7)
                            : unit == ChronoUnit.MONTHS ? today.withDayOfMonth(1) : unit == ChronoUnit.YEARS ? today.withDayOfYear(1) : today)
                            .minus(relative.group(2) == null ? 0 : Long.parseLong(relative.group(2)), unit);
                } else {
                    since = LocalDate.parse(value.substring(0, Math.min(8, value.length())), DateTimeFormatter.BASIC_ISO_DATE);
                }
                long time = key.equals("created") ? note.getCreated() : note.getUpdated();
                return time >= since.atStartOfDay(zone).toInstant().toEpochMilli();
            }
            default:
                return false;
        }
    }

    /** Whether the text holds the words in a row, each at a word's start; each to its end, the last one unless it ends in *. */
    private static boolean hasWords(String text, String words) {
        String edge = "[\\p{L}\\p{N}&&[^\\p{IsHan}]]";
        String row = Arrays.stream(words.replace("*", "").trim().split("[^\\p{L}\\p{N}]+"))
                .filter(word -> !word.isEmpty()).map(Pattern::quote)
                .collect(Collectors.joining("[^\\p{L}\\p{N}]+"));
        return Pattern.compile("(?iu)(?<!" + edge + ")" + row + (words.endsWith("*") ? "" : "(?!" + edge + ")")).matcher(text).find();
    }

    /** Whether the name is the value, or starts with it when it ends in *, in any case. */
    private static boolean isNamed(String name, String value) {
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        return value.endsWith("*") ? lower.startsWith(value.substring(0, value.length() - 1)) : lower.equals(value);
    }

    /**
     * A search that the account's owner saves on another device (the program itself saves none), with the query in
     * the user's search grammar; gives its guid. A test's own call.
     */
    public String saveSearch(String name, String query) {
        SavedSearch search = new SavedSearch();
        search.setGuid(UUID.randomUUID().toString());
        search.setName(name);
        search.setQuery(query);
        search.setFormat(1);
        put(searches, search.getGuid(), search);
        return search.getGuid();
    }

    /** The note's ENML, or null when the store has no such note. */
    byte[] content(String guid) {
        Note note = notes.get(guid);
        return note == null ? null : note.getContent().getBytes(StandardCharsets.UTF_8);
    }

    /** The resource's data, or null when the store has no such resource. */
    byte[] resourceData(String guid) {
        for (Note note : notes.values()) {
            if (note.getResources() != null) {
                for (Resource2 resource : note.getResources()) {
                    if (guid.equals(resource.getGuid())) {
                        return resource.getData().getBody();
                    }
                }
            }
        }
        return null;
    }

    /** The store's sync state: its update count and the bytes uploaded this cycle, now. */
    static SyncState syncState(NoteStore store) {
        SyncState state = new SyncState();
        state.setCurrentTime(System.currentTimeMillis());
        state.setFullSyncBefore(0);
        state.setUpdateCount(store.updateCount);
        state.setUploaded(store.uploaded(0));
        return state;
    }

    /** Adds the bytes taken to the cycle's count, which starts again once the cycle has ended; gives the count. */
    private synchronized long uploaded(long bytes) {
        if (System.currentTimeMillis() >= cycleEnd) {
            uploaded = 0;
            cycleEnd = NotesService.cycleEnd();
        }
        return uploaded += bytes;
    }
}
