/*
 * Contract for a note editor. It binds note metadata through setNote or bindNote and takes content
 * updates with a hash. It loads a Note and returns a conflict response, and it exposes resources,
 * tags, content, uri and modified state.
 */
package app.note.persist;

import android.net.Uri;

import account3.Note;
import com.evernote.note.composer.draft.DraftResource;

import java.io.IOException;
import java.util.List;

public interface NoteEditor{

  void updateContent(String content, String hash, boolean v);

  void setNote(MetaInfo info);

  void clear();

  void bindNote(MetaInfo info);

  boolean isReady();

  void reset();

  NoteDraft.ConflictResponse startLoad(Note note);

  List<DraftResource> getResources();

  List<String> getTags();

  String readContent() throws IOException;

  void setDirty(boolean b);

  boolean isModified();

  Uri getUri() throws IOException;
}
