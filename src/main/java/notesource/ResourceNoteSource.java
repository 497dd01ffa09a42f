/*
 * Serves a note that sits at one row of a note list cursor through the NoteSource interface. The
 * constructor takes the note's GUID from the given position and loads its metadata once. Title,
 * tags and notebook, however, are always read from row 0 of the cursor. On its first call,
 * listResources parses resource hashes out of the note's content, queries the matching resources,
 * fills in any missing URIs and caches the list for later calls.
 */
package notesource;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteQueryHelper;
import com.evernote.util.SystemUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import app.contact.EditabilityResult;
import app.note.persist.MetaInfo;
import app.note.persist.MetaInfoLoader;
import app.notes.nav.CeNavigation;
import database.cursor.CursorMapper;
import logging2.TagLogger;
import alnemex.ContentClass;

public class ResourceNoteSource extends NoteSource {
  protected static final TagLogger log = TagLogger.forClass(ResourceNoteSource.class);
  protected final NoteListCursor source;
  /**
   * Filled by the first listResources call and returned unchanged on later calls.
   */
  private List<DraftResource> resourceCache;
  private MetaInfo meta;

  public ResourceNoteSource(Context context, NoteListCursor source, boolean linked) {
    this(context, source, 0, linked);
  }

  public ResourceNoteSource(Context context, NoteListCursor source, int position, boolean linked) {
    // The base class's linked flag comes from the cursor's linked mode. The linked argument is
    // used only in the metadata lookup.
    super(context, source.getNoteGuid(position), source.isLinkedMode());
    this.source = source;
    this.meta = MetaInfoLoader.getMetaInfo2(source.getAccount(), key, source.isLinkedMode(), linked);
  }

  private List<DraftResource> loadResources() throws IOException {
    Reader in = null;
    try {
      in = openReader();
      // The whole content is read once to collect the hashes. Each matching database row is then
      // mapped through convert below.
      List<String> resourceHashes = new EditabilityResult().parseResourceHashes(in);
      return NoteQueryHelper.findResourcesByHashes(source.getAccount(), key, source.isLinkedMode(), resourceHashes, new CursorMapper<DraftResource>() {
        @Override
        @Nullable
        public DraftResource convert(@NonNull Cursor cursor) {
          DraftResource dr = new DraftResource(cursor, source.isLinkedMode());
          // A row without a URI gets one built from the account id, the shared flag, the note GUID
          // and the hash in hex.
          if (dr.getUri() == null) {
            dr.setUri(ScannableUris.ResourceUris.getNoteResourceUri(source.getAccount().getId(), shared, dr.noteGuid, dr.getHashHex()));
          }
          return dr;
        }
      });
    } finally {
      // The reader is closed even when parsing or the query fails. An error while closing is not
      // caught and propagates to the caller.
      if (in != null) {
        in.close();
      }
    }
  }

  @Override
  public List<DraftResource> listResources() throws IOException {
    // A null cache means the resources are not loaded yet. If loading throws, the cache stays null
    // and the next call tries again.
    if (resourceCache == null) {
      resourceCache = loadResources();
    }
    return resourceCache;
  }

  @Override
  protected Reader openReader() throws IOException {
    return new InputStreamReader(source.getAccount().getNoteProvider().openContentStream(key, shared));
  }

  @Override
  public ContentClass getNotebook() {
    ContentClass contentClass = source.getContentClass(0);
    // If the content class of row 0 is empty, a class derived from the note hash of row 0 is
    // returned instead.
    return contentClass.isEmpty() ? ContentClass.fromPenultimateText(source.getNoteHash(0)) : contentClass;
  }

  @Override
  public String getTitle() {
    return source.getTitle(0);
  }

  @Override
  public ArrayList<String> getTags() {
    return source.getTags2(0);
  }

  @Override
  public boolean isCommonEditor() {
    // Outside the common editor this logs a warning and reports an exception, but it still returns
    // true.
    if (!CeNavigation.isCeEnabled()) {
      log.warn("Something's wrong, we should use this only for Common editor");
      SystemUtils.reportException(new RuntimeException("We should use this only for CE"));
    }
    return true;
  }

  @Override
  public MetaInfo getNoteMetadata() {
    return meta;
  }

  @Override
  public Account2 getAccount() {
    return source.getAccount();
  }
}
