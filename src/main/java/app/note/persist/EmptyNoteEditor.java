/*
 * Implements NoteEditor as an editor that does nothing. Every mutating call is ignored, and
 * isReady and isModified always report true. startLoad, readContent and every getter return null
 * rather than an empty value or an exception. Callers holding this editor must therefore handle
 * null results, and will see it as always ready and always changed.
 */
package app.note.persist;

import android.net.Uri;

import account3.Note;
import com.evernote.note.composer.draft.DraftResource;

import java.io.IOException;
import java.util.List;

public class EmptyNoteEditor implements NoteEditor{
  @Override
  public void updateContent(String content, String hash, boolean v) {
    // do nothing
  }

  @Override
  public void setNote(MetaInfo info) {
    // do nothing
  }

  @Override
  public void clear() {
    // do nothing
  }

  @Override
  public void bindNote(MetaInfo info) {
    // do nothing
  }

  @Override
  public boolean isReady() {
    return  true;
  }

  @Override
  public void reset() {
    // do nothing
  }

  @Override
  public NoteDraft.ConflictResponse startLoad(Note note) {
    return null;
  }

  @Override
  public List<DraftResource> getResources() {
    return null;
  }

  @Override
  public List<String> getTags() {
    return null;
  }

  @Override
  public String readContent() throws IOException {
    return null;
  }

  @Override
  public void setDirty(boolean b) {
    // do nothing
  }

  @Override
  public boolean isModified() {
    return true;
  }

  @Override
  public Uri getUri() throws IOException {
    return null;
  }
}
