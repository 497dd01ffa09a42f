package notesource;

import android.content.Context;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.util.FileUtils2;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import com.evernote.client.Account2;

import app.note.persist.EditLockManager;
import app.note.persist.MetaInfo;
import logging2.TagLogger;
import alnemex.ContentClass;
import editor.EditorSession;
import editstate.EditRestriction;

/**
 * Base for note content origins; subclasses supply the reader, resources and metadata.
 */
public abstract class NoteSource {
  protected static final TagLogger log = TagLogger.forClass(NoteSource.class);

  protected final Context context;
  protected final String key;
  protected final boolean shared;

  protected NoteSource(Context context, String key, boolean linked) {
    this.context = context;
    this.key = key;
    this.shared = linked;
  }

  public String readText() throws IOException {
    Reader in = null;
    try {
      // The lock is held for the whole read; the unlock in finally runs even if locking, opening
      // or reading throws.
      EditLockManager.getInstance().lockEditing(key);
      in = openReader();
      return FileUtils2.readAsText(in).toString();
    } finally {
      // A close failure is ignored so it cannot replace the text already read or the original
      // exception.
      if (in != null) {
        try {
          in.close();
        } catch (Exception ex) {
          // ignore
        }
      }
      EditLockManager.getInstance().unlockEditing2(key);
    }
  }

  public abstract List<DraftResource> listResources() throws IOException;
  protected abstract Reader openReader() throws IOException;

  public abstract ContentClass getNotebook();
  public abstract String getTitle();
  public abstract ArrayList<String> getTags();
  public abstract boolean isCommonEditor();

  public abstract MetaInfo getNoteMetadata();

  /**
   * The notebook of the note, as its metadata holds it; null when unknown.
   */
  public String getNotebookGuid() {
    MetaInfo meta = getNoteMetadata();
    return meta == null ? null : meta.getNotebookGuid();
  }

  /**
   * The account the note belongs to.
   */
  public abstract Account2 getAccount();

  /**
   * The editing session of the note: its account.
   */
  public EditorSession getSession() {
    return new EditorSession(getAccount());
  }

  /**
   * What the source lets the editor do with the note. A source sets no restriction of its own.
   */
  public EditRestriction getEditRestriction() {
    return EditRestriction.NONE;
  }

  public boolean hasResources() throws IOException {
    return !listResources().isEmpty();
  }
}
