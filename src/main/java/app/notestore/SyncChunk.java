/*
 * Holds one batch of account changes as a Thrift struct: three scalar counters, lists of changed
 * notes, notebooks, workspaces, tags, searches, resources, linked notebooks and linked accounts,
 * lists of string ids for removed items, and an optional Preferences struct. read() fills the
 * fields from a TProtocol by dispatching on each incoming field id, then calls validate() to
 * insist that currentTime and updateCount arrived. write() runs the same validate() first and
 * emits only the fields that are present. The three scalars record presence in __isset_vector,
 * while each list and preferences count as present when non-null; the isSet helpers, equals() and
 * write() all follow that rule.
 */
package app.notestore;

import account3.LinkedAccount;
import account3.LinkedNotebook;
import account3.Note;
import account3.Notebook;
import account3.Resource2;
import account3.SavedSearch;
import account3.Tag;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import workspace.GetWorkspaceResponse;
import com.evernote.thrift.protocol.TType;

public class SyncChunk implements TBase<SyncChunk> {
    /**
     * Struct header passed to writeStructBegin in write(); read() never consults it, because
     * incoming fields are matched by numeric id alone.
     */
    private static final TStruct STRUCT_DESC = new TStruct("SyncChunk");
    /**
     * The second argument is the Thrift wire type and the short is the field id. read() checks
     * incoming fields against these same types and skips a field whose type does not match
     * the one given here.
     */
    private static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", TType.I64, (short) 1);
    /**
     * Optional field: write() emits it only when its presence flag is set, unlike fields 1 and 3,
     * which are always written.
     */
    private static final TField CHUNK_HIGH_USN_FIELD_DESC = new TField("chunkHighUSN", TType.I32, (short) 2);
    /**
     * Required together with currentTime; validate() rejects a chunk that lacks either of them, on
     * both read and write.
     */
    private static final TField UPDATE_COUNT_FIELD_DESC = new TField("updateCount", TType.I32, (short) 3);
    private static final TField NOTES_FIELD_DESC = new TField("notes", TType.LIST, (short) 4);
    private static final TField NOTEBOOKS_FIELD_DESC = new TField("notebooks", TType.LIST, (short) 5);
    /**
     * Ids do not follow declaration order here: workspaces carries id 19 and expungedWorkspaces id
     * 20, and write() emits both after field 18.
     */
    private static final TField WORKSPACES_FIELD_DESC = new TField("workspaces", TType.LIST, (short) 19);
    private static final TField TAGS_FIELD_DESC = new TField("tags", TType.LIST, (short) 6);
    private static final TField SEARCHES_FIELD_DESC = new TField("searches", TType.LIST, (short) 7);
    private static final TField RESOURCES_FIELD_DESC = new TField("resources", TType.LIST, (short) 8);
    private static final TField EXPUNGED_NOTES_FIELD_DESC = new TField("expungedNotes", TType.LIST, (short) 9);
    private static final TField EXPUNGED_NOTEBOOKS_FIELD_DESC = new TField("expungedNotebooks", TType.LIST, (short) 10);
    private static final TField EXPUNGED_WORKSPACES_FIELD_DESC = new TField("expungedWorkspaces", TType.LIST, (short) 20);
    private static final TField EXPUNGED_TAGS_FIELD_DESC = new TField("expungedTags", TType.LIST, (short) 11);
    private static final TField EXPUNGED_SEARCHES_FIELD_DESC = new TField("expungedSearches", TType.LIST, (short) 12);
    private static final TField LINKED_NOTEBOOKS_FIELD_DESC = new TField("linkedNotebooks", TType.LIST, (short) 13);
    private static final TField EXPUNGED_LINKED_NOTEBOOKS_FIELD_DESC = new TField("expungedLinkedNotebooks", TType.LIST, (short) 14);
    /**
     * The only field holding a single nested struct; every other non-scalar field is a LIST,
     * either of structs or of strings.
     */
    private static final TField PREFERENCES_FIELD_DESC = new TField("preferences", TType.STRUCT, (short) 15);
    private static final TField NOTES_NO_LONGER_SHARED_WITH_ME_FIELD_DESC = new TField("notesNoLongerSharedWithMe", TType.LIST, (short) 16);
    private static final TField LINKED_ACCOUNTS_FIELD_DESC = new TField("linkedAccounts", TType.LIST, (short) 17);
    private static final TField EXPUNGED_LINKED_ACCOUNTS_FIELD_DESC = new TField("expungedLinkedAccounts", TType.LIST, (short) 18);
    // presence flags: 0 currentTime, 1 chunkHighUSN, 2 updateCount
    private boolean[] __isset_vector;
    /**
     * Primitive fields start at 0, so a stored 0 cannot be told apart from a value never assigned;
     * only the matching presence flag tells them apart.
     */
    private long currentTime;
    private int chunkHighUSN;
    private int updateCount;
    /**
     * From here on a field counts as present when it is non-null. An empty list still counts as
     * set and is written as a list with count 0.
     */
    private List<account3.Note> notes;
    private List<account3.Notebook> notebooks;
    private List<workspace.GetWorkspaceResponse> workspaces;
    private List<account3.Tag> tags;
    private List<account3.SavedSearch> searches;
    private List<account3.Resource2> resources;
    /**
     * The expunged lists and notesNoLongerSharedWithMe hold plain strings rather than structs;
     * read() fills them with readString and write() declares their element type as STRING.
     */
    private List<String> expungedNotes;
    private List<String> expungedNotebooks;
    private List<String> expungedWorkspaces;
    private List<String> expungedTags;
    private List<String> expungedSearches;
    private List<account3.LinkedNotebook> linkedNotebooks;
    private List<String> expungedLinkedNotebooks;
    /**
     * Present when non-null, like the lists; it has no flag in __isset_vector.
     */
    private Preferences preferences;
    private List<String> notesNoLongerSharedWithMe;
    private List<account3.LinkedAccount> linkedAccounts;
    private List<String> expungedLinkedAccounts;

    /**
     * Creates the list on first use, so a chunk can start empty and grow one item at a time; each
     * call appends, keeping insertion order.
     */
    public void addToTags(account3.Tag tag) {
        if (this.tags == null) {
            this.tags = new ArrayList();
        }
        this.tags.add(tag);
    }

    public List<account3.Tag> getTags() {
        return this.tags;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this chunk and in
     * what write() sends; passing null marks tags as absent.
     */
    public void setTags(List<account3.Tag> list) {
        this.tags = list;
    }

    /**
     * Presence is just non-null, so an empty list returns true here.
     */
    public boolean isSetTags() {
        return this.tags != null;
    }

    /**
     * Only false has an effect, dropping the list; true leaves tags unchanged, because a list
     * becomes present only when one is supplied through setTags or addToTags.
     */
    public void setTagsIsSet(boolean z) {
        if (!z) {
            this.tags = null;
        }
    }

    /**
     * Same lazy creation as addToTags; write() later emits the searches in the order they were
     * added.
     */
    public void addToSearches(account3.SavedSearch savedSearch) {
        if (this.searches == null) {
            this.searches = new ArrayList();
        }
        this.searches.add(savedSearch);
    }

    public List<account3.SavedSearch> getSearches() {
        return this.searches;
    }

    /**
     * Holds the given list reference directly, as the other list setters do.
     */
    public void setSearches(List<account3.SavedSearch> list) {
        this.searches = list;
    }

    public boolean isSetSearches() {
        return this.searches != null;
    }

    /**
     * Passing true does nothing; there is no flag to raise for a list field.
     */
    public void setSearchesIsSet(boolean z) {
        if (!z) {
            this.searches = null;
        }
    }

    /**
     * Duplicates are kept: adding the same resource twice stores two entries, and both are
     * written.
     */
    public void addToResources(account3.Resource2 resource2) {
        if (this.resources == null) {
            this.resources = new ArrayList();
        }
        this.resources.add(resource2);
    }

    public List<account3.Resource2> getResources() {
        return this.resources;
    }

    public void setResources(List<account3.Resource2> list) {
        this.resources = list;
    }

    public boolean isSetResources() {
        return this.resources != null;
    }

    /**
     * Clearing with false discards the whole list, not just its contents.
     */
    public void setResourcesIsSet(boolean z) {
        if (!z) {
            this.resources = null;
        }
    }

    /**
     * Appends one id to the removed-notes list, creating the list if this is the first id.
     */
    public void addToExpungedNotes(String str) {
        if (this.expungedNotes == null) {
            this.expungedNotes = new ArrayList();
        }
        this.expungedNotes.add(str);
    }

    public List<String> getExpungedNotes() {
        return this.expungedNotes;
    }

    public void setExpungedNotes(List<String> list) {
        this.expungedNotes = list;
    }

    /**
     * An empty list still reports true and still produces a field on the wire.
     */
    public boolean isSetExpungedNotes() {
        return this.expungedNotes != null;
    }

    public void setExpungedNotesIsSet(boolean z) {
        if (!z) {
            this.expungedNotes = null;
        }
    }

    /**
     * Appends one id to the removed-notebooks list, creating it on first use.
     */
    public void addToExpungedNotebooks(String str) {
        if (this.expungedNotebooks == null) {
            this.expungedNotebooks = new ArrayList();
        }
        this.expungedNotebooks.add(str);
    }

    public List<String> getExpungedNotebooks() {
        return this.expungedNotebooks;
    }

    public void setExpungedNotebooks(List<String> list) {
        this.expungedNotebooks = list;
    }

    public boolean isSetExpungedNotebooks() {
        return this.expungedNotebooks != null;
    }

    public void setExpungedNotebooksIsSet(boolean z) {
        if (!z) {
            this.expungedNotebooks = null;
        }
    }

    /**
     * Lazily created like the other lists; entries are written under field id 19.
     */
    public void addToWorkspaces(workspace.GetWorkspaceResponse getWorkspaceResponse) {
        if (this.workspaces == null) {
            this.workspaces = new ArrayList();
        }
        this.workspaces.add(getWorkspaceResponse);
    }

    public List<workspace.GetWorkspaceResponse> getWorkspaces() {
        return this.workspaces;
    }

    public void setWorkspaces(List<workspace.GetWorkspaceResponse> list) {
        this.workspaces = list;
    }

    /**
     * Non-null means present; write() checks this before emitting field 19.
     */
    public boolean isSetWorkspaces() {
        return this.workspaces != null;
    }

    public void setWorkspacesIsSet(boolean z) {
        if (!z) {
            this.workspaces = null;
        }
    }

    /**
     * Appends one id, creating the list on first call; written under field id 20, the last field
     * write() emits before STOP.
     */
    public void addToExpungedWorkspaces(String str) {
        if (this.expungedWorkspaces == null) {
            this.expungedWorkspaces = new ArrayList();
        }
        this.expungedWorkspaces.add(str);
    }

    public List<String> getExpungedWorkspaces() {
        return this.expungedWorkspaces;
    }

    public void setExpungedWorkspaces(List<String> list) {
        this.expungedWorkspaces = list;
    }

    public boolean isSetExpungedWorkspaces() {
        return this.expungedWorkspaces != null;
    }

    public void setExpungedWorkspacesIsSet(boolean z) {
        if (!z) {
            this.expungedWorkspaces = null;
        }
    }

    /**
     * Appends one id to the removed-tags list, creating it on first use.
     */
    public void addToExpungedTags(String str) {
        if (this.expungedTags == null) {
            this.expungedTags = new ArrayList();
        }
        this.expungedTags.add(str);
    }

    public List<String> getExpungedTags() {
        return this.expungedTags;
    }

    public void setExpungedTags(List<String> list) {
        this.expungedTags = list;
    }

    public boolean isSetExpungedTags() {
        return this.expungedTags != null;
    }

    /**
     * Only false acts, setting the list to null.
     */
    public void setExpungedTagsIsSet(boolean z) {
        if (!z) {
            this.expungedTags = null;
        }
    }

    /**
     * Appends one id to the removed-searches list, creating it on first use.
     */
    public void addToExpungedSearches(String str) {
        if (this.expungedSearches == null) {
            this.expungedSearches = new ArrayList();
        }
        this.expungedSearches.add(str);
    }

    public List<String> getExpungedSearches() {
        return this.expungedSearches;
    }

    public void setExpungedSearches(List<String> list) {
        this.expungedSearches = list;
    }

    public boolean isSetExpungedSearches() {
        return this.expungedSearches != null;
    }

    public void setExpungedSearchesIsSet(boolean z) {
        if (!z) {
            this.expungedSearches = null;
        }
    }

    /**
     * Lazily creates the list; each entry is later written as a nested struct under field 13.
     */
    public void addToLinkedNotebooks(account3.LinkedNotebook linkedNotebook) {
        if (this.linkedNotebooks == null) {
            this.linkedNotebooks = new ArrayList();
        }
        this.linkedNotebooks.add(linkedNotebook);
    }

    public List<account3.LinkedNotebook> getLinkedNotebooks() {
        return this.linkedNotebooks;
    }

    public void setLinkedNotebooks(List<account3.LinkedNotebook> list) {
        this.linkedNotebooks = list;
    }

    public boolean isSetLinkedNotebooks() {
        return this.linkedNotebooks != null;
    }

    public void setLinkedNotebooksIsSet(boolean z) {
        if (!z) {
            this.linkedNotebooks = null;
        }
    }

    /**
     * Appends one id string, creating the list on first use; written under field 14.
     */
    public void addToExpungedLinkedNotebooks(String str) {
        if (this.expungedLinkedNotebooks == null) {
            this.expungedLinkedNotebooks = new ArrayList();
        }
        this.expungedLinkedNotebooks.add(str);
    }

    public List<String> getExpungedLinkedNotebooks() {
        return this.expungedLinkedNotebooks;
    }

    public void setExpungedLinkedNotebooks(List<String> list) {
        this.expungedLinkedNotebooks = list;
    }

    public boolean isSetExpungedLinkedNotebooks() {
        return this.expungedLinkedNotebooks != null;
    }

    public void setExpungedLinkedNotebooksIsSet(boolean z) {
        if (!z) {
            this.expungedLinkedNotebooks = null;
        }
    }

    /**
     * Appends one note id string, creating the list on first use; written under field 16 as a
     * STRING list.
     */
    public void addToNotesNoLongerSharedWithMe(String str) {
        if (this.notesNoLongerSharedWithMe == null) {
            this.notesNoLongerSharedWithMe = new ArrayList();
        }
        this.notesNoLongerSharedWithMe.add(str);
    }

    public List<String> getNotesNoLongerSharedWithMe() {
        return this.notesNoLongerSharedWithMe;
    }

    public void setNotesNoLongerSharedWithMe(List<String> list) {
        this.notesNoLongerSharedWithMe = list;
    }

    public boolean isSetNotesNoLongerSharedWithMe() {
        return this.notesNoLongerSharedWithMe != null;
    }

    public void setNotesNoLongerSharedWithMeIsSet(boolean z) {
        if (!z) {
            this.notesNoLongerSharedWithMe = null;
        }
    }

    /**
     * Lazily creates the list; entries are written as nested structs under field 17.
     */
    public void addToLinkedAccounts(account3.LinkedAccount linkedAccount) {
        if (this.linkedAccounts == null) {
            this.linkedAccounts = new ArrayList();
        }
        this.linkedAccounts.add(linkedAccount);
    }

    public List<account3.LinkedAccount> getLinkedAccounts() {
        return this.linkedAccounts;
    }

    public void setLinkedAccounts(List<account3.LinkedAccount> list) {
        this.linkedAccounts = list;
    }

    public boolean isSetLinkedAccounts() {
        return this.linkedAccounts != null;
    }

    public void setLinkedAccountsIsSet(boolean z) {
        if (!z) {
            this.linkedAccounts = null;
        }
    }

    /**
     * Appends one id string, creating the list on first use; written under field 18.
     */
    public void addToExpungedLinkedAccounts(String str) {
        if (this.expungedLinkedAccounts == null) {
            this.expungedLinkedAccounts = new ArrayList();
        }
        this.expungedLinkedAccounts.add(str);
    }

    public List<String> getExpungedLinkedAccounts() {
        return this.expungedLinkedAccounts;
    }

    public void setExpungedLinkedAccounts(List<String> list) {
        this.expungedLinkedAccounts = list;
    }

    public boolean isSetExpungedLinkedAccounts() {
        return this.expungedLinkedAccounts != null;
    }

    public void setExpungedLinkedAccountsIsSet(boolean z) {
        if (!z) {
            this.expungedLinkedAccounts = null;
        }
    }

    /**
     * Allocates the three presence flags, all false, so a fresh chunk fails validate(), and
     * therefore write(), until currentTime and updateCount are assigned.
     */
    public SyncChunk() {
        this.__isset_vector = new boolean[3];
    }

    /**
     * Sets both required fields and raises their flags, so the result passes validate() at once;
     * chunkHighUSN stays unset and is left out of write() until assigned.
     */
    public SyncChunk(long currentTime, int updateCount) {
        this();
        this.currentTime = currentTime;
        setCurrentTimeIsSet(true);
        this.updateCount = updateCount;
        setUpdateCountIsSet(true);
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    /**
     * Raises the flag as well, so a value of 0 set here still counts as present.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        setCurrentTimeIsSet(true);
    }

    public boolean isSetCurrentTime() {
        return this.__isset_vector[0];
    }

    /**
     * Passing false marks the field absent without clearing the stored number; validate(), and so
     * write(), then throws until it is set again.
     */
    public void setCurrentTimeIsSet(boolean z) {
        this.__isset_vector[0] = z;
    }

    public int getChunkHighUSN() {
        return this.chunkHighUSN;
    }

    /**
     * Also marks the field present, so write() includes field 2 even when the value is 0.
     */
    public void setChunkHighUSN(int chunkHighUSN) {
        this.chunkHighUSN = chunkHighUSN;
        setChunkHighUSNIsSet(true);
    }

    public boolean isSetChunkHighUSN() {
        return this.__isset_vector[1];
    }

    /**
     * With false, write() omits field 2, and equals() treats this chunk as differing from any
     * chunk where the field is set.
     */
    public void setChunkHighUSNIsSet(boolean z) {
        this.__isset_vector[1] = z;
    }

    public int getUpdateCount() {
        return this.updateCount;
    }

    /**
     * Raises flag index 2 alongside the value, satisfying one of validate()'s two checks.
     */
    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        setUpdateCountIsSet(true);
    }

    public boolean isSetUpdateCount() {
        return this.__isset_vector[2];
    }

    /**
     * Clearing this flag makes validate() throw, with the same effect on write().
     */
    public void setUpdateCountIsSet(boolean z) {
        this.__isset_vector[2] = z;
    }

    /**
     * Lazily creates the notes list; the list sent under field id 4 is written in the order of
     * these calls.
     */
    public void addToNotes(account3.Note note) {
        if (this.notes == null) {
            this.notes = new ArrayList();
        }
        this.notes.add(note);
    }

    public List<account3.Note> getNotes() {
        return this.notes;
    }

    /**
     * Keeps the caller's list reference; null removes field 4 from the next write().
     */
    public void setNotes(List<account3.Note> list) {
        this.notes = list;
    }

    public boolean isSetNotes() {
        return this.notes != null;
    }

    public void setNotesIsSet(boolean z) {
        if (!z) {
            this.notes = null;
        }
    }

    /**
     * Lazily creates the notebooks list, written under field id 5.
     */
    public void addToNotebooks(account3.Notebook notebook) {
        if (this.notebooks == null) {
            this.notebooks = new ArrayList();
        }
        this.notebooks.add(notebook);
    }

    public List<account3.Notebook> getNotebooks() {
        return this.notebooks;
    }

    public void setNotebooks(List<account3.Notebook> list) {
        this.notebooks = list;
    }

    public boolean isSetNotebooks() {
        return this.notebooks != null;
    }

    /**
     * Only false has an effect; it drops the list entirely.
     */
    public void setNotebooksIsSet(boolean z) {
        if (!z) {
            this.notebooks = null;
        }
    }

    public Preferences getPreferences() {
        return this.preferences;
    }

    /**
     * Stores the given reference; null makes the field absent and write() omits field 15.
     */
    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    public boolean isSetPreferences() {
        return this.preferences != null;
    }

    public void setPreferencesIsSet(boolean z) {
        if (!z) {
            this.preferences = null;
        }
    }

    /**
     * Compares field by field and returns false at the first difference. currentTime and
     * updateCount are compared by value alone, ignoring their flags, while chunkHighUSN and every
     * reference field must be present on both sides or absent on both, and equal when present.
     */
    @Override
    public boolean equals(Object that) {
        // instanceof is false for null, so a null argument returns false before the identity check
        // is reached.
        if (!(that instanceof SyncChunk)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        SyncChunk syncChunk = (SyncChunk) that;
        // Presence flags play no part here: two chunks whose currentTime was never set both hold 0
        // and pass this test.
        if ((this.currentTime != syncChunk.currentTime)) {
            return false;
        }
        boolean thisPresent = isSetChunkHighUSN();
        boolean thatPresent = syncChunk.isSetChunkHighUSN();
        // Example: this has chunkHighUSN set to 5 and the other has it unset. The OR is true and
        // the other side is not present, so the chunks differ even if the other's stored value is
        // also 5. Both unset skips the comparison entirely.
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || this.chunkHighUSN != syncChunk.chunkHighUSN)) {
            return false;
        }
        if ((this.updateCount != syncChunk.updateCount)) {
            return false;
        }
        thisPresent = isSetNotes();
        thatPresent = syncChunk.isSetNotes();
        // List equality is ordered and element-wise, so [a, b] and [b, a] differ; an empty list
        // and a null one also differ, because only the empty list counts as present.
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.notes.equals(syncChunk.notes))) {
            return false;
        }
        thisPresent = isSetNotebooks();
        thatPresent = syncChunk.isSetNotebooks();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.notebooks.equals(syncChunk.notebooks))) {
            return false;
        }
        thisPresent = isSetWorkspaces();
        thatPresent = syncChunk.isSetWorkspaces();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.workspaces.equals(syncChunk.workspaces))) {
            return false;
        }
        thisPresent = isSetTags();
        thatPresent = syncChunk.isSetTags();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.tags.equals(syncChunk.tags))) {
            return false;
        }
        thisPresent = isSetSearches();
        thatPresent = syncChunk.isSetSearches();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.searches.equals(syncChunk.searches))) {
            return false;
        }
        thisPresent = isSetResources();
        thatPresent = syncChunk.isSetResources();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.resources.equals(syncChunk.resources))) {
            return false;
        }
        thisPresent = isSetExpungedNotes();
        thatPresent = syncChunk.isSetExpungedNotes();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.expungedNotes.equals(syncChunk.expungedNotes))) {
            return false;
        }
        thisPresent = isSetExpungedNotebooks();
        thatPresent = syncChunk.isSetExpungedNotebooks();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.expungedNotebooks.equals(syncChunk.expungedNotebooks))) {
            return false;
        }
        thisPresent = isSetExpungedWorkspaces();
        thatPresent = syncChunk.isSetExpungedWorkspaces();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.expungedWorkspaces.equals(syncChunk.expungedWorkspaces))) {
            return false;
        }
        thisPresent = isSetExpungedTags();
        thatPresent = syncChunk.isSetExpungedTags();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.expungedTags.equals(syncChunk.expungedTags))) {
            return false;
        }
        thisPresent = isSetExpungedSearches();
        thatPresent = syncChunk.isSetExpungedSearches();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.expungedSearches.equals(syncChunk.expungedSearches))) {
            return false;
        }
        thisPresent = isSetLinkedNotebooks();
        thatPresent = syncChunk.isSetLinkedNotebooks();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.linkedNotebooks.equals(syncChunk.linkedNotebooks))) {
            return false;
        }
        thisPresent = isSetExpungedLinkedNotebooks();
        thatPresent = syncChunk.isSetExpungedLinkedNotebooks();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.expungedLinkedNotebooks.equals(syncChunk.expungedLinkedNotebooks))) {
            return false;
        }
        thisPresent = isSetPreferences();
        thatPresent = syncChunk.isSetPreferences();
        // The nested struct is compared through Preferences.equals once both sides hold one.
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.preferences.equals(syncChunk.preferences))) {
            return false;
        }
        thisPresent = isSetNotesNoLongerSharedWithMe();
        thatPresent = syncChunk.isSetNotesNoLongerSharedWithMe();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.notesNoLongerSharedWithMe.equals(syncChunk.notesNoLongerSharedWithMe))) {
            return false;
        }
        thisPresent = isSetLinkedAccounts();
        thatPresent = syncChunk.isSetLinkedAccounts();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.linkedAccounts.equals(syncChunk.linkedAccounts))) {
            return false;
        }
        thisPresent = isSetExpungedLinkedAccounts();
        thatPresent = syncChunk.isSetExpungedLinkedAccounts();
        if ((thisPresent || thatPresent) && (!thisPresent || !thatPresent || !this.expungedLinkedAccounts.equals(syncChunk.expungedLinkedAccounts))) {
            return false;
        }
        return true;
    }

    /**
     * Every instance returns 0, so any two equal chunks share a hash code whatever their contents;
     * hash-based collections place all chunks in the same bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public void read(TProtocol iproto) throws TException {
        iproto.readStructBegin();
        while (true) {
            TField field = iproto.readFieldBegin();
            // On STOP the struct is closed and validate() runs, so a stream missing field 1 or 3
            // throws TProtocolException after every other field has already been stored in this
            // object.
            if (field.type == TType.STOP) {
                iproto.readStructEnd();
                validate();
                return;
            }
            TList list;
            int index;
            switch (field.id) {
                case (short) 1:
                    // A known id arriving with an unexpected wire type is skipped whole instead of
                    // misread, leaving currentTime and its flag as they were.
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        this.currentTime = iproto.readI64();
                        setCurrentTimeIsSet(true);
                        break;
                    }
                case (short) 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        // Setting the flag is what lets write() later re-emit field 2; a stream
                        // without it leaves the flag false.
                        this.chunkHighUSN = iproto.readI32();
                        setChunkHighUSNIsSet(true);
                        break;
                    }
                case (short) 3:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        this.updateCount = iproto.readI32();
                        setUpdateCountIsSet(true);
                        break;
                    }
                case (short) 4:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        // Pre-sizes to the count in the list header, then reads exactly that many
                        // Note structs; each one parses itself from the same stream, which leaves
                        // the position at the start of the next element.
                        this.notes = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            account3.Note element = new account3.Note();
                            element.read(iproto);
                            this.notes.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 5:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        // Same pattern for notebooks: a fresh list replaces any earlier one, then
                        // one struct is read per counted element.
                        this.notebooks = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            account3.Notebook element = new account3.Notebook();
                            element.read(iproto);
                            this.notebooks.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 6:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        this.tags = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            account3.Tag element = new account3.Tag();
                            element.read(iproto);
                            this.tags.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 7:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        // Each SavedSearch reads its own fields up to its own STOP marker before
                        // the loop moves on.
                        this.searches = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            SavedSearch element = new SavedSearch();
                            element.read(iproto);
                            this.searches.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 8:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        this.resources = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            Resource2 element = new Resource2();
                            element.read(iproto);
                            this.resources.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 9:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        // String lists read one readString per element; the count in the list
                        // header alone decides how many strings are consumed.
                        this.expungedNotes = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            String element = iproto.readString();
                            this.expungedNotes.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 10:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        this.expungedNotebooks = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            String element = iproto.readString();
                            this.expungedNotebooks.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 11:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        this.expungedTags = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            String element = iproto.readString();
                            this.expungedTags.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 12:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        this.expungedSearches = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            String element = iproto.readString();
                            this.expungedSearches.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 13:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        // Linked notebooks are structs, so each element is built empty and then
                        // filled by its own read().
                        this.linkedNotebooks = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            account3.LinkedNotebook element = new account3.LinkedNotebook();
                            element.read(iproto);
                            this.linkedNotebooks.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 14:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        this.expungedLinkedNotebooks = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            String element = iproto.readString();
                            this.expungedLinkedNotebooks.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 15:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        // A fresh Preferences replaces any earlier one and reads its own fields,
                        // up to its nested STOP, from the stream.
                        this.preferences = new Preferences();
                        this.preferences.read(iproto);
                        break;
                    }
                case (short) 16:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        this.notesNoLongerSharedWithMe = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            String element = iproto.readString();
                            this.notesNoLongerSharedWithMe.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 17:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        // Linked accounts follow the struct-list pattern; an incoming count of 0
                        // yields an empty but present list.
                        this.linkedAccounts = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            account3.LinkedAccount element = new account3.LinkedAccount();
                            element.read(iproto);
                            this.linkedAccounts.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 18:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        this.expungedLinkedAccounts = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            String element = iproto.readString();
                            this.expungedLinkedAccounts.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 19:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        // Field 19 is handled like the other struct lists, even though write()
                        // sends it near the end.
                        this.workspaces = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            workspace.GetWorkspaceResponse element = new workspace.GetWorkspaceResponse();
                            element.read(iproto);
                            this.workspaces.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                case (short) 20:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iproto, field.type);
                        break;
                    } else {
                        list = iproto.readListBegin();
                        // Field 20 is the last id this reader recognises; anything higher falls to
                        // the default branch.
                        this.expungedWorkspaces = new ArrayList(list.size);
                        for (index = 0; index < list.size; index++) {
                            String element = iproto.readString();
                            this.expungedWorkspaces.add(element);
                        }
                        iproto.readListEnd();
                        break;
                    }
                // Ids this switch does not know are skipped according to their wire type, so the
                // stream stays aligned for the next field header.
                default:
                    TProtocolUtil.skip(iproto, field.type);
                    break;
            }
            // Runs after every non-STOP field, whether it was stored or skipped, pairing each
            // readFieldBegin.
            iproto.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        // Fields 1 and 3 are written unconditionally; validate() has already confirmed that both
        // flags are set.
        oprot.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
        oprot.writeI64(this.currentTime);
        oprot.writeFieldEnd();
        // The only optional scalar; it is written only when its flag is set, mirroring the check
        // in equals().
        if (isSetChunkHighUSN()) {
            oprot.writeFieldBegin(CHUNK_HIGH_USN_FIELD_DESC);
            oprot.writeI32(this.chunkHighUSN);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(UPDATE_COUNT_FIELD_DESC);
        oprot.writeI32(this.updateCount);
        oprot.writeFieldEnd();
        // Shared iterators, reused by every list block below; struct lists use the first and
        // string lists the second.
        Iterator<?> structIterator;
        Iterator<?> stringIterator;
        // Each list goes out as a field header, a list header giving element type and count, the
        // elements in list order, then the two closing calls. A non-null empty list still produces
        // this field with count 0.
        if (this.notes != null && isSetNotes()) {
            oprot.writeFieldBegin(NOTES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.notes.size()));
            structIterator = this.notes.iterator();
            while (structIterator.hasNext()) {
                ((Note) structIterator.next()).write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.notebooks != null && isSetNotebooks()) {
            oprot.writeFieldBegin(NOTEBOOKS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.notebooks.size()));
            structIterator = this.notebooks.iterator();
            while (structIterator.hasNext()) {
                ((Notebook) structIterator.next()).write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.tags != null && isSetTags()) {
            oprot.writeFieldBegin(TAGS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.tags.size()));
            structIterator = this.tags.iterator();
            while (structIterator.hasNext()) {
                ((Tag) structIterator.next()).write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.searches != null && isSetSearches()) {
            oprot.writeFieldBegin(SEARCHES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.searches.size()));
            structIterator = this.searches.iterator();
            while (structIterator.hasNext()) {
                ((SavedSearch) structIterator.next()).write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.resources != null && isSetResources()) {
            oprot.writeFieldBegin(RESOURCES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.resources.size()));
            structIterator = this.resources.iterator();
            while (structIterator.hasNext()) {
                ((Resource2) structIterator.next()).write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.expungedNotes != null && isSetExpungedNotes()) {
            oprot.writeFieldBegin(EXPUNGED_NOTES_FIELD_DESC);
            // String lists declare element type STRING so the reader knows to call readString for
            // each entry.
            oprot.writeListBegin(new TList(TType.STRING, this.expungedNotes.size()));
            stringIterator = this.expungedNotes.iterator();
            while (stringIterator.hasNext()) {
                oprot.writeString((String) stringIterator.next());
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.expungedNotebooks != null && isSetExpungedNotebooks()) {
            oprot.writeFieldBegin(EXPUNGED_NOTEBOOKS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.expungedNotebooks.size()));
            stringIterator = this.expungedNotebooks.iterator();
            while (stringIterator.hasNext()) {
                oprot.writeString((String) stringIterator.next());
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.expungedTags != null && isSetExpungedTags()) {
            oprot.writeFieldBegin(EXPUNGED_TAGS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.expungedTags.size()));
            stringIterator = this.expungedTags.iterator();
            while (stringIterator.hasNext()) {
                oprot.writeString((String) stringIterator.next());
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.expungedSearches != null && isSetExpungedSearches()) {
            oprot.writeFieldBegin(EXPUNGED_SEARCHES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.expungedSearches.size()));
            stringIterator = this.expungedSearches.iterator();
            while (stringIterator.hasNext()) {
                oprot.writeString((String) stringIterator.next());
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // Linked notebooks are written after the removed-id lists, keeping the ascending id order
        // up to field 18.
        if (this.linkedNotebooks != null && isSetLinkedNotebooks()) {
            oprot.writeFieldBegin(LINKED_NOTEBOOKS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.linkedNotebooks.size()));
            structIterator = this.linkedNotebooks.iterator();
            while (structIterator.hasNext()) {
                ((LinkedNotebook) structIterator.next()).write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.expungedLinkedNotebooks != null && isSetExpungedLinkedNotebooks()) {
            oprot.writeFieldBegin(EXPUNGED_LINKED_NOTEBOOKS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.expungedLinkedNotebooks.size()));
            stringIterator = this.expungedLinkedNotebooks.iterator();
            while (stringIterator.hasNext()) {
                oprot.writeString((String) stringIterator.next());
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // The nested struct writes its own fields and STOP marker between this field's begin and
        // end.
        if (this.preferences != null && isSetPreferences()) {
            oprot.writeFieldBegin(PREFERENCES_FIELD_DESC);
            this.preferences.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.notesNoLongerSharedWithMe != null && isSetNotesNoLongerSharedWithMe()) {
            oprot.writeFieldBegin(NOTES_NO_LONGER_SHARED_WITH_ME_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.notesNoLongerSharedWithMe.size()));
            stringIterator = this.notesNoLongerSharedWithMe.iterator();
            while (stringIterator.hasNext()) {
                oprot.writeString((String) stringIterator.next());
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.linkedAccounts != null && isSetLinkedAccounts()) {
            oprot.writeFieldBegin(LINKED_ACCOUNTS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.linkedAccounts.size()));
            structIterator = this.linkedAccounts.iterator();
            while (structIterator.hasNext()) {
                ((LinkedAccount) structIterator.next()).write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.expungedLinkedAccounts != null && isSetExpungedLinkedAccounts()) {
            oprot.writeFieldBegin(EXPUNGED_LINKED_ACCOUNTS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.expungedLinkedAccounts.size()));
            stringIterator = this.expungedLinkedAccounts.iterator();
            while (stringIterator.hasNext()) {
                oprot.writeString((String) stringIterator.next());
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // Workspaces and expungedWorkspaces go last, after field 18. read() dispatches on id, so
        // the order on the wire does not matter to it.
        if (this.workspaces != null && isSetWorkspaces()) {
            oprot.writeFieldBegin(WORKSPACES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.workspaces.size()));
            structIterator = this.workspaces.iterator();
            while (structIterator.hasNext()) {
                ((GetWorkspaceResponse) structIterator.next()).write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.expungedWorkspaces != null && isSetExpungedWorkspaces()) {
            oprot.writeFieldBegin(EXPUNGED_WORKSPACES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.expungedWorkspaces.size()));
            stringIterator = this.expungedWorkspaces.iterator();
            while (stringIterator.hasNext()) {
                oprot.writeString((String) stringIterator.next());
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // The STOP marker is what ends read()'s loop on the receiving side, after which validate()
        // runs there.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Checks only the two required scalars; chunkHighUSN, every list and preferences may all be
     * absent. Called at the end of read() and at the start of write().
     */
    public void validate() throws TException {
        if (!isSetCurrentTime()) {
            // The exception message appends this object's toString() result after the field name.
            throw new TProtocolException("Required field 'currentTime' is unset! Struct:" + toString());
        }
        if (!isSetUpdateCount()) {
            throw new TProtocolException("Required field 'updateCount' is unset! Struct:" + toString());
        }
    }
}
