// Stands for the notes service's shared and business notebooks, which can't be had here: a notebook shared with
// another account stays in its owner's note store and becomes a linked notebook of the recipient's, until the
// recipient leaves it (expungeLinkedNotebook), with its invitation's privilege (a "can view" recipient gets the
// notebook with a reader's restrictions, and its changes of the notes are refused); the authentication to a shared
// notebook and to the business (the business's notebooks in a note store of their own), and a linked notebook's sync
// state and chunks, made from the store that holds the notebook.
package standin.notes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import account3.LinkedNotebook;
import account3.Notebook;
import account3.NotebookPrivilege;
import account3.NotebookRestrictions;
import account3.RecipientSettings;
import account3.SharedNotebook;
import api.auth.AuthStruct;
import api.auth.AuthTokenResult;
import app.notestore.Invitation;
import app.notestore.SyncChunk;
import app.notestore.SyncChunkFilter;
import app.notestore.SyncState;
import result.AccountLimitsException;
import result.ErrorCode;

/**
 * The calls of a note store that reach another account's notebook; a shared notebook's or the business's token is a
 * session of the store that holds the notebooks, so the note store's own calls (getNote, createNote ...) work on it.
 */
final class Sharing {

    /** The shared notebooks by their global id (the key of the recipient's linked notebook), and their owners. */
    private static final Map<String, SharedNotebook> SHARED = new LinkedHashMap<>();
    private static final Map<String, NoteStore> OWNERS = new LinkedHashMap<>();
    /** The privilege that each shared notebook's invitation gives its recipient, by the shared notebook's global id. */
    private static final Map<String, NotebookPrivilege> PRIVILEGES = new LinkedHashMap<>();
    /** The shared notebook that each token of authenticateToSharedNotebook was given for. */
    private static final Map<String, String> TOKENS = new LinkedHashMap<>();
    /** The note store of the business (its id 1), with its first notebook. */
    private static NoteStore business;

    private Sharing() {
    }

    static boolean serves(String call) {
        switch (call) {
            case "authenticateToSharedNotebook":
            case "getSharedNotebookByAuth":
            case "listLinkedNotebooks":
            case "createLinkedNotebook":
            case "expungeLinkedNotebook":
            case "getLinkedNotebookSyncState":
            case "getLinkedNotebookSyncChunk":
            case "getUserNotebook":
                return true;
            default:
                return false;
        }
    }

    static Object answer(ThriftCall call) throws Exception {
        if (call.name.equals("authenticateToSharedNotebook")) {
            Object[] a = call.args();
            NoteStore recipient = NotesService.checkToken((String) a[2]);
            SharedNotebook shared = SHARED.get((String) a[1]);
            if (shared == null) {
                throw ThriftCall.notFound("SharedNotebook.id", (String) a[1]);
            }
            NoteStore owner = OWNERS.get(a[1]);
            if (!shared.isSetRecipientUserId() && owner != recipient) {
                // an invitation to an address of no account: the account that first opens its link takes it
                shared.setRecipientUserId(recipient.userId);
                shared.setRecipientUsername(recipient.name);
            }
            if (shared.getRecipientUserId() != recipient.userId && owner != recipient) {
                throw new ThriftCall.Fault(1, new AccountLimitsException(ErrorCode.PERMISSION_DENIED, "SharedNotebook"));
            }
            AuthTokenResult result = NotesService.session(owner, (String) a[2]);
            // the owner's public info, as the join dialog names the sharer
            AuthStruct ownerInfo = new AuthStruct();
            ownerInfo.setUserId(owner.userId);
            ownerInfo.setShardId("s1");
            ownerInfo.setUsername(owner.name);
            result.setPublicUserInfo(ownerInfo);
            TOKENS.put(result.getAuthenticationToken(), (String) a[1]);
            return result;
        }
        boolean linked = call.name.equals("createLinkedNotebook") || call.name.startsWith("getLinkedNotebookSync");
        Object[] a = linked ? call.args(LinkedNotebook.class) : call.args();
        NoteStore store = NotesService.checkToken((String) a[1]);
        switch (call.name) {
            case "getSharedNotebookByAuth":
                if (!TOKENS.containsKey(a[1])) {
                    throw ThriftCall.notFound("SharedNotebook.id", null);
                }
                return SHARED.get(TOKENS.get(a[1]));
            case "listLinkedNotebooks":
                return new ArrayList<>(store.linkedNotebooks.values());
            case "createLinkedNotebook":
                return link(store, (LinkedNotebook) a[2]);
            case "expungeLinkedNotebook":
                return store.expunge(store.linkedNotebooks, "linkedNotebook:", (String) a[2]);
            case "getUserNotebook":
                return store.notebooks.values().stream().filter(Notebook::isDefaultNotebook).findFirst().orElse(null);
            case "getLinkedNotebookSyncState":
                return NoteStore.syncState(store);
            default:
                return chunk(store, (LinkedNotebook) a[2], (Integer) a[3], (Integer) a[4], (Boolean) a[5]);
        }
    }

    /** The linked notebook's changes after the USN: its notebook and its notes, and what was expunged. */
    private static SyncChunk chunk(NoteStore store, LinkedNotebook linked, int afterUsn, int maxEntries, boolean fullSyncOnly)
            throws ThriftCall.Fault {
        String guid = linked.getSharedNotebookGlobalId() != null && SHARED.containsKey(linked.getSharedNotebookGlobalId())
                ? SHARED.get(linked.getSharedNotebookGlobalId()).getNotebookGuid() : linked.getGuid();
        store.find(store.notebooks, guid);
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotebooks(true);
        filter.setIncludeNotes(true);
        filter.setIncludeNoteResources(true);
        filter.setIncludeNoteAttributes(true);
        filter.setIncludeExpunged(!fullSyncOnly);
        SyncChunk chunk = store.chunk(afterUsn, maxEntries, filter);
        if (chunk.getNotebooks() != null) {
            chunk.getNotebooks().removeIf(notebook -> !notebook.getGuid().equals(guid));
            chunk.getNotebooks().replaceAll(notebook -> seenBy(linked.getSharedNotebookGlobalId(), notebook));
        }
        if (chunk.getNotes() != null) {
            chunk.getNotes().removeIf(note -> !guid.equals(note.getNotebookGuid()));
        }
        chunk.setExpungedNotebooks(null);
        chunk.setExpungedTags(null);
        return chunk;
    }

    /** A linked notebook of the account, with its guid, the shard's URLs and the account's next USN. */
    private static LinkedNotebook link(NoteStore store, LinkedNotebook linked) {
        linked.setGuid(UUID.randomUUID().toString());
        linked.setNoteStoreUrl(NotesService.base + NotesService.SHARD + "notestore");
        linked.setWebApiUrlPrefix(NotesService.base + NotesService.SHARD);
        store.put(store.linkedNotebooks, linked.getGuid(), linked);
        return linked;
    }

    /**
     * An invitation of manageNotebookShares: to an account of the service (its name or address), the notebook becomes
     * one of its linked notebooks, as the recipient's next sync finds it; to another address it is only recorded, and
     * the account that opens its link (authenticateToSharedNotebook, createLinkedNotebook) joins it.
     */
    static void invited(NoteStore owner, Notebook notebook, Invitation invitation) {
        String address = invitation.getRecipientUserIdentity() == null ? null
                : invitation.getRecipientUserIdentity().getStringIdentifier();
        NoteStore recipient = NotesService.find(address);
        if (address == null || recipient == owner) {
            return;
        }
        for (SharedNotebook kept : SHARED.values()) {
            if (kept.getNotebookGuid().equals(notebook.getGuid())
                    && (recipient == null ? address.equals(kept.getEmail()) : kept.getRecipientUserId() == recipient.userId)) {
                // the invitation updated: a new privilege is a change of the notebook, as its recipient's sync finds
                if (PRIVILEGES.put(kept.getGlobalId(), invitation.getPrivilege()) != invitation.getPrivilege()) {
                    owner.put(owner.notebooks, notebook.getGuid(), notebook);
                }
                return;
            }
        }
        SharedNotebook shared = new SharedNotebook();
        shared.setGlobalId(UUID.randomUUID().toString());
        shared.setNotebookGuid(notebook.getGuid());
        shared.setEmail(recipient == null ? address : NotesService.email(recipient));
        shared.setUsername(owner.name);
        SHARED.put(shared.getGlobalId(), shared);
        OWNERS.put(shared.getGlobalId(), owner);
        PRIVILEGES.put(shared.getGlobalId(), invitation.getPrivilege());
        owner.invitations.put(address, NotesService.base + NotesService.SHARD + "share/" + shared.getGlobalId());
        if (recipient == null) {
            return;
        }
        shared.setRecipientUsername(recipient.name);
        shared.setRecipientUserId(recipient.userId);
        LinkedNotebook linked = new LinkedNotebook();
        linked.setShareName(notebook.getName());
        linked.setUsername(owner.name);
        linked.setShardId("s1");
        linked.setSharedNotebookGlobalId(shared.getGlobalId());
        link(recipient, linked);
    }

    /**
     * The notebook as the recipient of the shared notebook sees it: with a reader's restrictions for a "can view"
     * invitation (READ_NOTEBOOK ...), with none for another; the notebook itself for no shared notebook.
     */
    static Notebook seenBy(String sharedId, Notebook notebook) {
        if (sharedId == null || !SHARED.containsKey(sharedId)) {
            return notebook;
        }
        Notebook seen = new Notebook(notebook);
        NotebookRestrictions restrictions = new NotebookRestrictions();
        if (reader(sharedId)) {
            restrictions.setNoCreateNotes(true);
            restrictions.setNoUpdateNotes(true);
            restrictions.setNoExpungeNotes(true);
            restrictions.setNoShareNotes(true);
            restrictions.setNoCreateTags(true);
            restrictions.setNoUpdateTags(true);
            restrictions.setNoExpungeTags(true);
            restrictions.setNoSetParentTag(true);
            restrictions.setNoCreateSharedNotebooks(true);
            restrictions.setNoUpdateNotebook(true);
            restrictions.setNoExpungeNotebook(true);
            restrictions.setNoRenameNotebook(true);
        }
        seen.setRestrictions(restrictions);
        return seen;
    }

    private static boolean reader(String sharedId) {
        NotebookPrivilege privilege = PRIVILEGES.get(sharedId);
        return privilege == NotebookPrivilege.READ_NOTEBOOK || privilege == NotebookPrivilege.READ_NOTEBOOK_PLUS_ACTIVITY;
    }

    /** The shared notebook of a token of authenticateToSharedNotebook, or null for another token. */
    static String sharedBy(String token) {
        return TOKENS.get(token);
    }

    /** A change of a note (createNote, updateNote, expungeNote ...) in a session of a reader: the service's error. */
    static void mayChange(String call, String token) throws ThriftCall.Fault {
        if ((call.equals("createNote") || call.equals("updateNote") || call.startsWith("expungeNote"))
                && TOKENS.containsKey(token) && reader(TOKENS.get(token))) {
            throw new ThriftCall.Fault(1, new AccountLimitsException(ErrorCode.PERMISSION_DENIED, "Note"));
        }
    }

    /** The business's note store; its notebooks carry the recipient settings and restrictions (none) of a member's. */
    static NoteStore business() {
        if (business == null) {
            business = new NoteStore(0, "Business", "");
            for (Notebook notebook : business.notebooks.values()) {
                notebook.setRecipientSettings(new RecipientSettings());
                notebook.setRestrictions(new NotebookRestrictions());
            }
        }
        return business;
    }
}
