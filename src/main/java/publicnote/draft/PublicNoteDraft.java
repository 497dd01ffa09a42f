/*
 * Gathers a note's title, body, notebook and base64 attachments, then saves them as a new note
 * draft. A caller runs setup or initWithCurrentAccount, then setResourceTotal and one addResource
 * or addEncodedResource per attachment; each attachment is decoded into a temp file and wrapped as
 * an Attachment, and its key in the body is swapped for the attachment's hash. When the processed
 * count reaches the total, or the total is zero, saveDraft builds a NewNoteDraft whose editor
 * reads the stored title, resource list and body. The listener receives 1 after a save and 0 after
 * a cancel or failure.
 */
package publicnote.draft;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import account3.Note;
import logging2.TagLogger;
import app.note.persist.EmptyNoteEditor;
import app.note.persist.MetaInfo;
import app.note.persist.NewNoteDraft;
import app.note.persist.NoteDraft;

public class PublicNoteDraft {

    protected static final TagLogger LOG = TagLogger.forTag(PublicNoteDraft.class.getSimpleName());

    public interface DraftListener {
        void onDraftReady();
        void onSaveStatus(int status);
    }

    /**
     * Set by setup; when the caller gives no notebook, the account's default notebook guid is
     * used.
     */
    public String notebookGuid;

    /**
     * Holds the title passed to setup; bindNote copies it into the draft's metadata.
     */
    private String noteContent;
    private String noteBody;

    private DraftListener listener;

    private NewNoteDraft noteTask;

    private boolean cancelled;

    private List<DraftResource> resources = new ArrayList<>();

    /**
     * Failed attachments are counted too, and the default save runs only when the two are equal,
     * so setResourceTotal must be called before the last attachment finishes or no save is
     * triggered.
     */
    private int resourcesProcessed;
    private int resourceCount;


    private NewNoteDraft createDraftTask(Context context
            , Account2 account
            , String notebookGuid
            , String body
            , String title) throws Exception {
        // The editor reads this object's fields, not copies, so the draft gets the title,
        // resources and body as they are when the task reads them.
        return new NewNoteDraft(context, title, notebookGuid, false, false, new EmptyNoteEditor() {
            @Override
            public void bindNote(MetaInfo metaInfo) {
                if (metaInfo != null) {
                    metaInfo.setTitle2(noteContent);
                }
            }

            @Override
            public NoteDraft.ConflictResponse startLoad(Note note) {
                return NoteDraft.ConflictResponse.NO_RESPONSE;
            }

            @Override
            public List<DraftResource> getResources() {
                return resources;
            }

            @Override
            public List<String> getTags() {
                return super.getTags();
            }

            @Override
            public Uri getUri() throws IOException {
                // Each call writes the current body to a new temp XML file named with the current
                // time in milliseconds and returns its file URI.
                File file = new File(ServiceLocator.file().getTempDirectory(), "public_note_" + System.currentTimeMillis() + ".xml");
                FileUtils2.writeTextFile(file.getAbsolutePath(), noteBody);
                return Uri.fromFile(file);
            }
        }, account);
    }

    /**
     * Example: "a/b/photo.png?v=2" with strip gives extension ".png" and base name "/photo", which
     * becomes "_photo" below; without strip the extension would be ".png?v=2".
     */
    private File createResourceFile(String path, boolean strip) throws IOException {
        String extension = extensionOf(path, strip);
        String name = baseNameOf(path);
        if (name != null) {
            // Every character other than letters, digits, dot and hyphen turns into an underscore,
            // including the slash that baseNameOf keeps at the front.
            name = name.replaceAll("[^a-zA-Z0-9.-]", "_");
        }
        return AppHelper.createTempFileWithPrefix(name, extension);
    }

    /**
     * Decode and write failures are logged and the file is deleted, so a caller can tell that
     * nothing usable was written.
     */
    private void writeBase64ToFile(String base64, String path) {
        byte[] data;
        FileOutputStream fileStream = null;

        try {
            data = Base64.decode(base64, Base64.DEFAULT);
            fileStream = new FileOutputStream(path);
            fileStream.write(data);
        } catch (Exception e) {
            LOG.error("" + e.getMessage());
            new File(path).delete();
        } finally {
            try {
                if (fileStream != null)
                    fileStream.close();
            } catch (IOException e) {
                LOG.error("" + e.getMessage());
            }
        }
    }

    private String extensionOf(String url, boolean strip) {
        url = strip ? stripQuery(url) : url;
        int dotPosition = url.lastIndexOf(".");
        if (dotPosition != -1) {
            return url.substring(dotPosition);
        }
        return null;
    }

    /**
     * Returns the part from the last slash on, keeping that slash, with query and extension
     * removed; a path with no slash gives null.
     */
    private String baseNameOf(String url) {
        String result = stripQuery(url);
        int slashPosition = result.lastIndexOf("/");
        if (slashPosition != -1) {
            result = result.substring(slashPosition);
            int dotPosition = result.lastIndexOf(".");
            if (dotPosition != -1) {
                result = result.substring(0, dotPosition);
            }
            return result;
        }
        return null;
    }

    private String stripQuery(String url) {
        if (TextHelper.isEmpty(url)) {
            return "";
        }
        int markPosition = url.indexOf("?");
        if (markPosition != -1) {
            return url.substring(0, markPosition);
        }
        return url;
    }

    private void saveDefaultDraft() {
        saveDraft(null, null);
    }

    private void updateResources(File file, String resourceKey) {
        try {
            Resource resource = new Attachment(Evernote.getAppContext(), Uri.fromFile(file), null);
            String hash = resource.getHashHex();
            // resourceKey is used as a regular expression, and every match in the body becomes the
            // attachment's hex hash; on an IOException neither the body nor the resource list
            // changes.
            if (!TextUtils.isEmpty(noteBody)) {
                noteBody = noteBody.replaceAll(resourceKey, hash);
            }
            ((List) resources).add(resource);
        } catch (IOException e) {
            LOG.error("updateResources:: exception: " + e.getMessage());
        }
    }

    // public methods

    public void cancelCreateNote() {
        // Set first, so any later saveDraft, including one started by a finishing attachment,
        // reports 0 instead of saving.
        cancelled = true;
        try {
            if (noteTask != null) {
                noteTask.requestDiscard();
            }
            if (listener != null) {
                listener.onSaveStatus(0);
            }
        } catch (Exception e) {
            LOG.error("cancelCreateNote:: exception: " + e.getMessage());
        }
    }

    public void saveDraft(String body, String title) {
        try {
            if (!cancelled) {
                // Each call builds a fresh task and keeps it in noteTask, the one cancelCreateNote
                // discards.
                noteTask = createDraftTask(Evernote.getAppContext()
                        , ServiceLocator.accountManager().getCurrentAccount()
                        , notebookGuid
                        , body
                        , title);
                noteTask.saveNow();
                if (listener != null) {
                    listener.onSaveStatus(1);
                }
            } else {
                if (listener != null) {
                    listener.onSaveStatus(0);
                }
            }
        } catch (Exception e) {
            LOG.error("saveDraft:: exception: " + e.getMessage());
            if (listener != null) {
                listener.onSaveStatus(0);
            }
        }
    }

    public void setup(Account2 account, String title, String notebook, String content, DraftListener callback) {
        // Empty content stores nothing and skips onDraftReady, so the fields keep their earlier
        // values.
        if (TextHelper.isEmpty(content)) {
            return;
        }

        if (TextHelper.isEmpty(notebook)) {
            notebook = account.getAccountInfo().getDefaultNotebookGuid();
        }

        noteContent = title;
        noteBody = content;
        notebookGuid = notebook;
        listener = callback;

        if (listener != null) {
            listener.onDraftReady();
        }
    }

    public void initWithCurrentAccount(String title, String notebook, String content, DraftListener callback) {
        setup(ServiceLocator.accountManager().getCurrentAccount(), title, notebook, content, callback);
    }

    public void addResource(com.evernote.officialnotebook.model.Resource resource) {
        addEncodedResource(resource, true);
    }

    public void addEncodedResource(com.evernote.officialnotebook.model.Resource resource, boolean strip) {
        if (resource == null) {
            return;
        }
        try {
            File file = createResourceFile(resource.src, strip);
            if (file != null) {
                writeBase64ToFile(resource.value, file.getAbsolutePath());
            }
            // writeBase64ToFile deletes the file when decoding or writing fails, so this check
            // skips the attachment while it is still counted.
            if (file != null && file.exists()) {
                updateResources(file, resource.hash);
            }
            // Counted even if updateResources failed, so the save still happens with fewer
            // attachments. An exception before this line is counted in the catch below.
            resourcesProcessed++;
            if (resourcesProcessed == resourceCount) {
                saveDefaultDraft();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resourcesProcessed++;
            if (resourcesProcessed == resourceCount) {
                saveDefaultDraft();
            }
        }
    }

    public void setResourceTotal(int total) {
        resourceCount = total;
        // With nothing to add, the note is saved right away.
        if (total == 0) {
            saveDefaultDraft();
        }
    }
}
