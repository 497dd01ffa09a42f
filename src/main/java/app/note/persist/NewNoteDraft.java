/*
 * Draft for a note that does not exist yet. The constructors require a notebook, take the given
 * guid or generate one, mark the draft as new, and start it with an empty resource list and simple
 * rich text. Client settings set the note's source and, in a linked notebook whose space the user
 * does not own, apply the default sharing flags as restrictions. loadDraftContent reads the stored
 * content under the guid's edit lock in three passes: an editability check, a scan for resource
 * hashes that are looked up in the database, and a full read into plainText.
 */
package app.note.persist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contact.EditabilityResult;

import com.evernote.Evernote;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.client.SharePermissionsMapper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.EnmlEditabilityChecker;
import com.evernote.ui.helper.NoteQueryHelper;
import com.evernote.publicinterface.ScannableUris;

import database.cursor.CursorMapper;

import app.velvitra.VelviTraHelper;

import logging2.TagLogger;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class NewNoteDraft extends NoteDraft {

    protected static final TagLogger LOG = TagLogger
            .forClass(NewNoteDraft.class);

    /**
     * Shortcut for a generated guid and no linked notebook.
     */
    public NewNoteDraft(Context context, String notebookGuid, boolean shared, boolean publicClip,
            NoteEditor listener, Account2 account) throws Exception {
        this(context, null, notebookGuid, shared, publicClip, listener, account);
    }

    public NewNoteDraft(Context context, String guid, String notebookGuid, boolean shared,
            boolean publicClip, NoteEditor listener, Account2 account) throws Exception {
        this(context, guid, notebookGuid, shared, publicClip, listener, account, null);
    }

    /**
     * @param linkedNotebookId can be null
     */
    public NewNoteDraft(Context context, String guid, String notebookGuid, boolean shared, boolean publicClip,
            NoteEditor listener, Account2 account, String linkedNotebookId) throws Exception {
        super(context, notebookGuid, shared, publicClip, listener, account, linkedNotebookId);
        // The check follows super() because Java requires super() first, so an empty notebook
        // still fails construction.
        if (TextUtils.isEmpty(notebookGuid)) {
            throw new IllegalArgumentException("notebook not set");
        }
        if (guid == null) {
            guid = Evernote.generateUuid();
        }
        newNote = true;
        // Also rejects a caller-supplied empty guid, since only null triggers generation.
        if (TextUtils.isEmpty(guid)) {
            throw new NullPointerException("cannot generate new guid");
        }
        LOG.debug("DraftNewN::started::" + guid);
        setSimpleRichText(true);
        this.metaInfo.setGuid2(guid).setUserId(account);
        this.noteCreated = false;
        resources = new ArrayList<DraftResource>();
        applyClientSettings();
    }

    private void applyClientSettings() {
        metaInfo.setSource("mobile.android");
        if (!TextUtils.isEmpty(linkedNotebookId)) {
            // Blocks until the space-owner lookup emits, defaulting to false; a non-owner gets the
            // default share flags as note restrictions.
            final boolean spaceOwner = (Boolean) new VelviTraHelper().isSpaceOwner(linkedNotebookId).blockingFirst(Boolean.FALSE);
            if (!spaceOwner) {
                metaInfo.setNoteRestrictions(SharePermissionsMapper.getDefaultFlags());
            }
        }
    }

    @Override
    public void loadDraftContent() throws IOException {
        String guid = metaInfo.getGuid();
        Reader reader = null;
        try {
            EditLockManager.getInstance().lockEditing(guid);

            final EditabilityResult hashExtractor = new EditabilityResult();

            // verify richness of the text
            reader = openContentReader(true);
            // Content that is not simple rich text throws before resources or plainText are
            // touched.
            setSimpleRichText(EnmlEditabilityChecker.isEditable(reader));
            if (!isSimpleRichText()) {
                throw new IllegalArgumentException(
                        "this draft can only handle simple rich text");
            }

            // Close the reader, we'll have to open it again to read the
            // text and get the content hashes.
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (Exception e) {
                    // ignore close failures
                }
            }

            // extract all resource hashes from the content
            reader = openContentReader(true);
            final List<String> hashes = hashExtractor.parseResourceHashes(reader);

            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (Exception e) {
                    // ignore close failures
                }
            }

            // get resources from database
            resources = NoteQueryHelper.findResourcesByHashes(account, guid, isLinked2(), hashes,
                    new CursorMapper<DraftResource>() {
                        @Nullable
                        @Override
                        public DraftResource convert(@NonNull Cursor cursor) {
                            byte[] hash0 = cursor.getBlob(cursor
                                    .getColumnIndex("hash"));
                            String hex = HashUtil.bytesToHex(hash0);
                            String mime0 = cursor.getString(cursor
                                    .getColumnIndex("mime"));
                            Uri u0 = ScannableUris.ResourceUris.getNoteResourceUri(account.getId(),
                                    isLinked2(), guid, hex);
                            return new DraftResource(u0, hash0, mime0);
                        }
                    });

            if (isSimpleRichText()) {
                // read the whole content
                reader = openContentReader(true);
                // Reads in 2048-char chunks until read returns -1, skipping zero-length reads. The
                // whole markup text, unconverted, ends up in plainText.
                char[] cbuf = new char[2048];
                int read;
                StringBuilder html = new StringBuilder();
                while ((read = reader.read(cbuf)) >= 0) {
                    if (read > 0) {
                        html.append(cbuf, 0, read);
                    }
                }
                plainText = html.toString();
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // ignore close failures
                }
            }
            // Runs after the reader is closed; unlockEditing2 drops the lock entry if no other
            // thread holds or waits on it.
            EditLockManager.getInstance().unlockEditing2(guid);
        }
    }

}
