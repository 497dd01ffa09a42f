// Stands for one account's note store on the notes service, which can't be had here: a small working replacement
// that keeps the account's notebooks, notes (content and resources) and tags, with the account's update count.
package standin.notes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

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
            default:
                a = call.args();
        }
        NoteStore store = NotesService.checkToken((String) a[1]);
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
                return store.find(store.notebooks, (String) a[2]);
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

    private int expunge(Map<String, ?> map, String kind, String guid) throws ThriftCall.Fault {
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
        note.setContentHash(md5(content));
        note.setContentLength(content.length);
        if (note.getResources() != null) {
            for (Resource2 resource : note.getResources()) {
                LogFile data = resource.getData();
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

    /** The store's sync state: its update count, now. */
    static SyncState syncState(NoteStore store) {
        SyncState state = new SyncState();
        state.setCurrentTime(System.currentTimeMillis());
        state.setFullSyncBefore(0);
        state.setUpdateCount(store.updateCount);
        return state;
    }
}
