/*
 * Serves a note held as a draft through the NoteSource interface. The base class gets the draft's
 * GUID as its key along with its linked flag. Every accessor reads straight from the draft or from
 * the draft's metadata.
 */
package notesource;

import android.content.Context;

import com.evernote.client.Account2;

import com.evernote.note.composer.draft.DraftResource;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import app.note.persist.MetaInfo;
import app.note.persist.NoteDraft;
import alnemex.ContentClass;

public class NoteDraftSource extends NoteSource {
  private final NoteDraft note;

  public NoteDraftSource(Context context, NoteDraft note) {
    // The draft must be non-null, because its metadata is read for the key and linked flag before
    // the field is assigned.
    super(context, note.getMetaInfo().getGuid(), note.getMetaInfo().isLinked());
    this.note = note;
  }

  @Override
  public List<DraftResource> listResources() throws IOException {
    return note.getResources();
  }

  @Override
  protected Reader openReader() throws IOException {
    return note.openContentReader(false);
  }

  @Override
  public ContentClass getNotebook() {
    return note.getMetaInfo().getContentClass();
  }

  @Override
  public String getTitle() {
    // Returns the note title from the draft's metadata.
    return note.getMetaInfo().getTitle();
  }

  @Override
  public ArrayList<String> getTags() {
    // Copies the tags into a new list, so callers can change the result without touching the
    // draft's own tag collection.
    return new ArrayList<>(note.getTags());
  }

  @Override
  public boolean isCommonEditor() {
    return note.isSimpleRichText();
  }

  @Override
  public MetaInfo getNoteMetadata() {
    return note.getMetaInfo();
  }

  @Override
  public Account2 getAccount() {
    return note.getAccount();
  }
}
