/*
 * Receives a note and its resources through listener callbacks and stores them as a new local
 * draft. Resource bodies are written to files whose paths come from the note guid and each
 * resource's body hash. A small cache keyed by resource guid maps each resource to its file, so
 * the write step and the draft-building step agree on the path. saveNote normalizes the note,
 * writes its content to a file in the unsaved-note directory, wraps the note, content URI and
 * converted resources in a QuickSendCallback, and hands that to NewNoteDraft to save. Both save
 * paths read guids that prepareNote and prepareResource assign, so those calls come first.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.collection.LruCache;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.edam.HashUtil;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.client.Account2;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftResource;

import account3.LogFile;
import account3.Note;
import account3.NoteAttributes;
import account3.Resource2;
import account3.ResourceAttributes;

import app.note.persist.EmptyNoteEditor;
import app.note.persist.MetaInfo;
import app.note.persist.NewNoteDraft;
import app.note.persist.NoteDraft;
import app.note.persist.NoteEditor;

import logging2.TagLogger;

import alnemex.ContentClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class NoteResourceSaver implements SyncEventListener {

    protected static final TagLogger LOG = TagLogger.forClass(NoteResourceSaver.class);

    private final Context context;

    private final Account2 account;

    /**
     * Used by saveNote only when the incoming note has no notebook guid of its own.
     */
    private final String notebookGuid;

    /**
     * Maps a resource guid to its file and holds at most 20 entries; an evicted entry is rebuilt
     * by getResourceFile from the same note guid and body hash.
     */
    private final LruCache<String, File> fileCache;

    public NoteResourceSaver(Context context, Account2 account, String notebookGuid) {
        this.context = context;
        this.account = account;
        this.notebookGuid = notebookGuid;
        this.fileCache = new LruCache<>(20);
    }

    /**
     * A cache hit returns the stored File. Otherwise the hex form of the body hash picks the file
     * name and the note guid picks the directory, and the result is cached. The resource guid is
     * the cache key, so it must already be set, which prepareResource does; androidx LruCache
     * rejects null keys.
     */
    private File getResourceFile(Note note, Resource2 resource) throws FileNotFoundException {
        String guid = resource.getGuid();

        File cachedFile = fileCache.get(guid);
        if (cachedFile != null) {
            return cachedFile;
        }

        // Each hash byte becomes two hex digits, so resources with identical bodies yield the same
        // key.
        String wrGuid = HashUtil.bytesToHex(resource.getData().getBodyHash());
        String filename = account.getNoteProvider().getResourceFileName(wrGuid);
        String dir = account.getNoteProvider().getNotePath2(note.getGuid(), false, true);

        File file = new File(dir, filename);

        fileCache.put(guid, file);
        return file;
    }

    @Override
    public void prepareResource(Note thriftNote, Resource2 res) {
        // The resource takes the note's current guid, so prepareNote must already have run. The
        // fresh resource guid is what getResourceFile later uses as its cache key.
        res.setNoteGuid(thriftNote.getGuid());
        res.setGuid(Evernote.generateUuid());
        res.setUpdateSequenceNum(0);
    }

    @Override
    public void saveResource(Note thriftNote, Resource2 res) {
        // The resource joins the note's list before the write. It stays there, and saveNote still
        // turns it into a draft resource, even if writing its body fails below.
        thriftNote.addToResources(res);

        FileOutputStream fos = null;
        try {
            // The whole body is written in one call. An IOException, including a
            // FileNotFoundException for a path that cannot be opened, is only logged, so the
            // caller gets no failure signal.
            fos = new FileOutputStream(getResourceFile(thriftNote, res));
            fos.write(res.getData().getBody());
        } catch (IOException ie) {
            LOG.info("Failed to save resource", ie);
        } finally {
            IoUtil.close(fos);
        }
    }

    @Override
    public void saveNote(Note thriftNote) {
        // Falls back to the constructor's notebook when the note's notebook guid is null or empty.
        if (TextUtils.isEmpty(thriftNote.getNotebookGuid())) {
            thriftNote.setNotebookGuid(notebookGuid);
        }

        // The note is always saved as active with update sequence number 0, whatever values it
        // arrived with.
        thriftNote.setUpdateSequenceNum(0);
        thriftNote.setActive(true);

        // title must be a valid value

        String title = thriftNote.getTitle().trim();
        // After trimming, the title must be 1 to 255 characters long. The first and last
        // characters may not be control characters or any Unicode separator. The up to 253
        // characters between them may not be control characters or line or paragraph separators,
        // but ordinary spaces are allowed. For example, "  Trip plan " trims to "Trip plan" and
        // passes. "a\nb" fails on its control character, and a 256-character title fails on
        // length, so both become the quick-note string.
        if (TextUtils.isEmpty(title) || !Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$").matcher(title).matches()) {
            thriftNote.setTitle(context.getString(R.string.quick_note));
        }

        try {
            // Any exception from here on, including a resource whose file cannot be resolved in
            // createDraftNote, is logged and the draft is not saved.
            Uri contentUri = writeContentFile(thriftNote.getGuid(), thriftNote.getContent());
            NoteEditor cb = createDraftNote(thriftNote, contentUri);
            new NewNoteDraft(context, thriftNote.getNotebookGuid(), false, false, cb, account).save2(true, false, null);
        } catch (Exception e) {
            LOG.error("failed to save content", e);
        }
    }

    @Override
    public void prepareNote(Note thriftNote) {
        thriftNote.setGuid(Evernote.generateUuid());
    }

    protected Uri writeContentFile(String noteGuid, String body) throws IOException {
        // The unsaved-note directory is keyed by note guid, so repeated calls for one guid target
        // the same content.enml path.
        String contentPath = ServiceLocator.file().getUnsavedNoteDirectory(noteGuid, true);
        File contentFile = new File(contentPath, "content.enml");
        FileUtils2.writeTextFile(contentFile.getAbsolutePath(), body);
        return Uri.fromFile(contentFile);
    }

    protected NoteEditor createDraftNote(Note thriftNote, Uri uri) throws FileNotFoundException {
        List<Resource2> resources = thriftNote.getResources();
        List<DraftResource> draftResources = null;
        // With no resources the list stays null rather than empty, and
        // QuickSendCallback.getResources returns it as is.
        if (resources != null && !resources.isEmpty()) {
            draftResources = new ArrayList<>(resources.size());
            for (Resource2 resource: resources) {
                draftResources.add(toDraftResource(thriftNote, resource));
            }
        }

        return new QuickSendCallback(context, thriftNote, uri, draftResources);
    }

    /**
     * Copies only the fields that are set on the resource and leaves DraftResource defaults for
     * the rest. The URI points to the same file that saveResource wrote, found through the shared
     * cache or rebuilt from the same inputs.
     */
    protected DraftResource toDraftResource(Note thriftNote, Resource2 thriftResource) throws FileNotFoundException {
        LogFile data = thriftResource.getData();

        ResourceAttributes ra = thriftResource.getAttributes();
        Uri uri = Uri.fromFile(getResourceFile(thriftNote, thriftResource));

        DraftResource draftResource = new DraftResource(uri, data.getBodyHash(), thriftResource.getMime());

        if (thriftResource.isSetGuid()) {
            draftResource.guid = thriftResource.getGuid();
        }

        if (thriftResource.isSetNoteGuid()) {
            draftResource.noteGuid = thriftResource.getNoteGuid();
        }

        if (thriftResource.isSetWidth()) {
            draftResource.width = thriftResource.getWidth();
        }

        if (thriftResource.isSetHeight()) {
            draftResource.height = thriftResource.getHeight();
        }

        if (thriftResource.isSetUpdateSequenceNum()) {
            draftResource.usn = thriftResource.getUpdateSequenceNum();
        }

        if (data.isSetSize()) {
            draftResource.length = data.getSize();
        }

        if (ra != null) {
            if (ra.isSetFileName()) {
                draftResource.fileName = ra.getFileName();
            }

            // Each application-data entry is copied into a new Bundle as a string; for example,
            // the map {k=v} becomes a Bundle holding the string "v" under key "k".
            if (ra.isSetApplicationData()) {
                Map<String, String> map = ra.getApplicationData().getFullMap();
                draftResource.appData = new Bundle();
                for (String key: map.keySet()) {
                    draftResource.appData.putString(key, map.get(key));
                }
            }

            if (ra.isSetCameraMake()) {
                draftResource.altText = ra.getCameraMake();
            }

            if (ra.isSetCameraModel()) {
                draftResource.sourceUrl = ra.getCameraModel();
            }

            if (ra.isSetAttachment()) {
                draftResource.flagged = ra.isAttachment();
            }
        }

        return draftResource;
    }

    /**
     * Editor handed to NewNoteDraft that serves everything from the already-built note. Content is
     * reachable only through the file URI, resources come from the converted list and tags from
     * the note's tag names. The methods that would take state back (setNote, reset, setDirty) do
     * nothing.
     */
    private static class QuickSendCallback extends EmptyNoteEditor {

        protected final Context context;

        protected final Note note;

        protected final Uri uri;

        protected final List<DraftResource> resources;

        public QuickSendCallback(Context context, Note thriftNote, Uri uri, List<DraftResource> draftResources) {
            this.context = context;
            this.note = thriftNote;
            this.uri = uri;
            this.resources = draftResources;
        }

        @Override
        public void updateContent(String title, String content, boolean success) {
            LOG.debug("Quick_send::onSaveFinish()::" + title);

            if (!TextUtils.isEmpty(title)) {
                ToastUtils.show(R.string.sharing_quick_notes_failed, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void bindNote(MetaInfo meta) {
            // Each field is copied only when set, so MetaInfo keeps its own value for anything the
            // note leaves unset. Position and reminder are always rebuilt from the attributes
            // object.
            NoteAttributes at = note.getAttributes();
            if (at.isSetAuthor()) {
                meta.setAuthor(at.getAuthor());
            }

            meta.setPosition(Position.fromThrift(at));
            meta.setReminder(new Reminder(at));

            if (at.isSetSourceURL()) {
                meta.setSourceUrl(at.getSourceURL());
            }

            if (note.isSetTitle()) {
                meta.setTitle2(note.getTitle());
            }

            meta.setUsn(note.isSetUpdateSequenceNum() ? note.getUpdateSequenceNum() : 0);

            if (note.isSetNotebookGuid()) {
                meta.setNotebook(note.getNotebookGuid(), false);
            }

            if (note.isSetCreated()) {
                meta.setCreated(note.getCreated());
            }

            if (note.isSetUpdated()) {
                meta.setUpdated(note.getUpdated());
            }

            if (at.isSetSource()) {
                meta.setSource(at.getSource());
            }

            if (at.isSetSourceApplication()) {
                meta.setSourceApplication(at.getSourceApplication());
            }

            if (at.isSetSubjectDate()) {
                meta.setSubjectDate(at.getSubjectDate());
            }

            if (note.isSetContentHash()) {
                meta.setContentHash(note.getContentHash());
            }

            if (note.isSetContentLength()) {
                meta.setContentLength(note.getContentLength());
            }

            if (at.isSetContentClass()) {
                meta.setContentClass(ContentClass.fromString(at.getContentClass()));
            }

            if (at.isSetNoteTitleQuality()) {
                meta.setTitleQuality(at.getNoteTitleQuality());
            }

            if (at.isSetConflictSourceNoteGuid()) {
                meta.setConflictNoteGuid(at.getConflictSourceNoteGuid());
            }

            if (at.isSetApplicationData()) {
                meta.putAllAppData(at.getApplicationData().getFullMap());
            }

            if (at.isSetPlaceName()) {
                meta.setPlaceName(at.getPlaceName());
            }
        }

        @Override
        public NoteDraft.ConflictResponse startLoad(Note thriftNote) {
            // A conflict on load always resolves in favor of the local note.
            return NoteDraft.ConflictResponse.TAKE_LOCAL;
        }

        @Override
        public boolean isModified() {
            // Reports modified, and below ready, unconditionally; nothing here tracks edits.
            return true;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public List<DraftResource> getResources() {
            return resources;
        }

        @Override
        public List<String> getTags() {
            return note.getTagNames();
        }

        @Override
        public void setNote(MetaInfo meta) {

        }

        @Override
        public void reset() {

        }

        @Override
        public Uri getUri() throws IOException {
            return uri;
        }

        @Override
        public String readContent() throws IOException {
            // Returns null; the note body is available only through the file behind getUri.
            return null;
        }

        @Override
        public void setDirty(boolean dirty) {

        }
    }
}
