/*
 * Writes one note's metadata and its app-data key/value pairs into the account's local store,
 * using the linked-note tables for linked notes and the regular tables otherwise. save is the only
 * entry point. It picks noteValues plus linkedAppDataValues for a linked note, or fullNoteValues
 * plus appDataValues for any other note. It then inserts or updates the note row through the sync
 * clock, replaces the app-data rows and raises the notebook's note count after a successful
 * insert. Last, it adds a search index entry if the note has none. Every builder reads the
 * MetaInfo given at construction, so one writer saves one note.
 */
package app.note.persist;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.velvitra.VelviTraHelper;
import com.evernote.client.Account2;
import com.evernote.client.LocalNoteStore;
import com.evernote.location.Address;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.TextHelper;
import data.CacheDataKey;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class NoteWriter {

  private final static TagLogger logger = TagLogger.forTag(NoteWriter.class.getSimpleName());

  final private Account2 account;
  /**
   * The note whose fields every value builder reads; it is final, so a writer instance always
   * saves this same note.
   */
  final private MetaInfo note;

  NoteWriter(@NonNull Account2 account, @NonNull MetaInfo note){
    this.account = account;
    this.note = note;
  }

  /**
   * Builds one row per app-data entry for the linked attribute table, tagging each row with the
   * note's notebook guid as its linked notebook. It returns null rather than an empty list when
   * the note has no app data, which is why save checks for null before flushing. For example, a
   * map {a=1, b=2} yields two rows that share guid, map_type and linked_notebook_guid.
   */
  private List<ContentValues> linkedAppDataValues() {
    List<ContentValues> contentValuesList = null;
    String notebookGuid = note.getNotebookGuid();

    if (note.hasAppData()){
      contentValuesList = new ArrayList<>();
      Map<String, String> valueMap = note.getAppDataMap();

      for (Map.Entry<String, String> kvPair : valueMap.entrySet()) {
        ContentValues valueSet = new ContentValues();
        valueSet.put("guid", note.getGuid());
        valueSet.put("key", kvPair.getKey());
        valueSet.put("value", kvPair.getValue());
        valueSet.put("map_type", CacheDataKey.APP_DATA.getValue());
        valueSet.put("linked_notebook_guid", notebookGuid);
        contentValuesList.add(valueSet);
      }
    }
    return contentValuesList;
  }

  /**
   * For a linked note, getNotebookGuid holds the linked notebook's guid, and the local
   * notebook_guid is looked up in the linked-notebooks table. isNew selects a complete insert row;
   * otherwise only changed columns are set. The hasAnyField block then adds or overwrites explicit
   * fields, and content length, hash, dirty and cached are set in every case.
   */
  private ContentValues noteValues(boolean isNew, boolean updateTimestamp, boolean viewed) {
    ContentValues valueSet = new ContentValues();
    String linkedNbGuid = note.getNotebookGuid();
    Cursor notebookCursor = null;
    String notebookGuid = null;
    try {
      notebookCursor = account.getTagProvider().query(ScannableUris.LinkedNotebooks.linkedNotebooksUri,
          new String[]{"notebook_guid"},
          "guid=?",
          new String[]{linkedNbGuid},
          null);

      // A null cursor or an empty result leaves notebookGuid null, so the row gets a null
      // notebook_guid and save later passes that null to updateNoteCount.
      if (notebookCursor != null) {
        if (notebookCursor.moveToFirst()) {
          notebookGuid = notebookCursor.getString(0);
        }
      }
    } catch (Exception e) {
      // Ignore - the notebook guid stays null
    } finally {
      if (notebookCursor != null) {
        notebookCursor.close();
      }
    }

    // One timestamp is shared, so a new note's created, updated and last_viewed values are
    // identical.
    long timestamp = System.currentTimeMillis();
    if (isNew) {
      valueSet.put("guid", note.getGuid());
      valueSet.put("created", timestamp);
      valueSet.put("updated", timestamp);
      if (viewed) {
        valueSet.put("last_viewed", timestamp);
      }
      valueSet.put("notebook_guid", notebookGuid);
      // New linked notes always start at usn 0, unlike fullNoteValues, which copies the note's own
      // usn.
      valueSet.put("usn", 0);
      valueSet.put("title", note.getTitle());
      valueSet.put("titleQuality", note.getTitleQuality());
      valueSet.put("subject_date", note.getSubjectDate());
      valueSet.put("source_app", note.getSourceApplication());
      valueSet.put("linked_notebook_guid", linkedNbGuid);
      valueSet.put("content_class", note.getContentClass().getValue());
      valueSet.put("deleted", 0);
      valueSet.put("is_active", true);
      valueSet.put("source", note.getSource());
      valueSet.put("state_mask", note.getNoteStateMask());
    } else {
      // An update only touches the updated column when the caller asks for it or the title is set;
      // otherwise the row keeps its previous modification time.
      if (updateTimestamp || note.hasTitle()) {
        valueSet.put("updated", timestamp);
      }

      // Address columns are written first, and when the note has no position the coordinate
      // columns are explicitly nulled, so an update cannot leave an old position next to a new
      // address.
      if (note.hasLocation()) {
        note.getAddress().fillContentValues(valueSet, true);
        if (!note.hasPosition()) {
          valueSet.putNull("latitude");
          valueSet.putNull("longitude");
          valueSet.putNull("altitude");
        }
      }

      valueSet.put("content_class", note.getContentClass().getValue());

    }

    // This block runs for inserts too, so an explicitly set field overrides the default put above;
    // a set notebook guid rewrites both the linked guid and the resolved local guid.
    if (note.hasAnyField()) {
      if (note.hasNotebookGuid()) {
        valueSet.put("linked_notebook_guid", note.getNotebookGuid());
        valueSet.put("notebook_guid", notebookGuid);
      }
      if (note.hasTitle()) {
        valueSet.put("title", note.getTitle());
        valueSet.put("titleQuality", note.getTitleQuality());
      }
      if (note.hasReminder()) {
        Reminder reminder = note.getReminder();
        valueSet.put("task_due_date", reminder.getTimeMillis());
        valueSet.put("task_complete_date", reminder.getDoneTimeMillis());
        valueSet.put("task_date", reminder.getOrderMillis());
      }
      if (note.hasNoteStateMask()) {
        valueSet.put("state_mask", note.getNoteStateMask());
      }
      // Position columns are filled first; then an address looked up for that position, if found,
      // overwrites the address columns written earlier.
      if (note.hasLocation() && note.hasPosition()) {
        note.getPosition().fillContentValues(valueSet, true);
        Address tmpAddress = LocalNoteStore.getAddressForPosition(account, note.getPosition());
        if (tmpAddress != null) {
          tmpAddress.fillContentValues(valueSet, true);
        }
      }
      if (note.hasAuthor()) {
        valueSet.put("author", note.getAuthor());
      }
      if (note.hasSourceUrl()) {
        valueSet.put("source_url", note.getSourceUrl());
      }
      if (note.hasPlaceName()) {
        valueSet.put("place_name", note.getPlaceName());
      }
    }

    // These four columns are set on every save, so each write flags the row dirty and cached even
    // when no other field changed.
    valueSet.put("content_length", note.getContentLength());
    valueSet.put("content_hash", note.getContentHash());
    valueSet.put("dirty", true);
    valueSet.put("cached", true);

    return valueSet;
  }

  /**
   * Same as linkedAppDataValues but without linked_notebook_guid, for the regular attribute table;
   * it also returns null when there is no app data.
   */
  private List<ContentValues> appDataValues(){
    List<ContentValues> contentValuesList = null;

    if (note.hasAppData()){
      contentValuesList = new ArrayList<>();
      Map<String, String> valueMap = note.getAppDataMap();

      for (Map.Entry<String, String> kvPair : valueMap.entrySet()) {
        ContentValues valueSet = new ContentValues();
        valueSet.put("guid", note.getGuid());
        valueSet.put("key", kvPair.getKey());
        valueSet.put("value", kvPair.getValue());
        valueSet.put("map_type", CacheDataKey.APP_DATA.getValue());
        contentValuesList.add(valueSet);
      }
    }
    return contentValuesList;
  }

  /**
   * Builds the row for a regular note. It differs from noteValues in four ways: notebook_guid is
   * the note's own value with no lookup, usn comes from the note, size and size_delta are written
   * on both paths, and a non-empty space can add a restriction flag.
   */
  private ContentValues fullNoteValues(boolean isNew, boolean updateTimestamp, boolean viewed, String space) {
    long timestamp = System.currentTimeMillis();
    ContentValues valueSet = new ContentValues();
	  int default_val = 0;
	if (isNew) {
      valueSet.put("guid", note.getGuid());
      valueSet.put("notebook_guid", note.getNotebookGuid());
      valueSet.put("created", timestamp);
      valueSet.put("updated", timestamp);
      if (viewed) {
        valueSet.put("last_viewed", timestamp);
      }
      valueSet.put("note_share_date", default_val);
      valueSet.put("usn", note.getUsn());
      valueSet.put("title", note.getTitle());
      valueSet.put("titleQuality", note.getTitleQuality());
      valueSet.put("subject_date", note.getSubjectDate());
      valueSet.put("source_app", note.getSourceApplication());
      valueSet.put("deleted", default_val);
      valueSet.put("is_active", true);
      valueSet.put("content_class", note.getContentClass().getValue());
      valueSet.put("source", note.getSource());
      valueSet.put("state_mask", note.getNoteStateMask());
      valueSet.put("size",  note.getSize());
      valueSet.put("size_delta", note.getSizeDelta());
    } else {
      if (updateTimestamp || note.hasTitle()) {
        valueSet.put("updated", timestamp);
      }

      if (note.hasLocation()) {
        note.getAddress().fillContentValues(valueSet, false);
        // Coordinates are cleared here when the position is not valid, rather than when the note
        // lacks a position; getPosition must therefore be non-null whenever hasLocation is true.
        if (!note.getPosition().isValid()) {
          valueSet.putNull("latitude");
          valueSet.putNull("longitude");
          valueSet.putNull("altitude");
        }
      }

      valueSet.put("content_class", note.getContentClass().getValue());
      valueSet.put("size",  note.getSize());
	    valueSet.put("size_delta", note.getSizeDelta());
    }
    if (note.hasAnyField()) {
      if (note.hasNotebookGuid()) {
        valueSet.put("notebook_guid", note.getNotebookGuid());
      }
      if (note.hasTitle()) {
        valueSet.put("title", note.getTitle());
        valueSet.put("titleQuality", note.getTitleQuality());
      }
      if (note.hasReminder()) {
        Reminder reminder = note.getReminder();
        valueSet.put("task_due_date", reminder.getTimeMillis());
        valueSet.put("task_complete_date", reminder.getDoneTimeMillis());
        valueSet.put("task_date", reminder.getOrderMillis());
      }
      if (note.hasNoteStateMask()) {
        valueSet.put("state_mask", note.getNoteStateMask());
      }
      if (note.hasLocation() && note.hasPosition()) {
        note.getPosition().fillContentValues(valueSet, false);
				Address tmpAddress = LocalNoteStore.getAddressForPosition(account, note.getPosition());
        if (tmpAddress != null) {
          tmpAddress.fillContentValues(valueSet, false);
        }
      }
      if (note.hasAuthor()) {
        valueSet.put("author", note.getAuthor());
      }
      if (note.hasSourceUrl()) {
        valueSet.put("source_url", note.getSourceUrl());
      }
      if (note.hasPlaceName()) {
        valueSet.put("place_name", note.getPlaceName());
      }

      // This lets an update carry the note's usn when one is set; an insert already wrote getUsn
      // above.
      if (note.hasUsn()) {
        valueSet.put("usn", note.getUsn());
      }
    }

    valueSet.put("content_length", note.getContentLength());
    valueSet.put("content_hash", note.getContentHash());
    valueSet.put("dirty", true);
    valueSet.put("cached", true);

	  // For a non-empty space, this asks whether the space is owned. blockingFirst waits on the
	  // calling thread for the first emitted value and falls back to FALSE if none comes. Either a
	  // false answer or no answer marks the note with note_restrictions 1.
	  if (!TextHelper.isEmpty(space)) {
		  if (!(Boolean) new VelviTraHelper().isSpaceOwner(space).blockingFirst(Boolean.FALSE)) {
			  valueSet.put("note_restrictions", 1);
		  }
	  }

    return valueSet;
  }

  private boolean isLinked() {
    return note.isLinked();
  }

  /**
   * isUpdate chooses update over insert and is inverted into the builders' isNew flag; space is
   * used only for non-linked notes.
   */
  void save(boolean updateTimestamp, boolean isUpdate, boolean viewed, String space){
    if (isLinked()){
      ContentValues valueSet = noteValues(!isUpdate, updateTimestamp, viewed);
      List<ContentValues> appDataContentList = linkedAppDataValues();
      if (!isUpdate) {
        // The note count is raised by one only when the insert returns a uri. For linked notes it
        // uses the resolved local notebook guid from the value set, which may be null.
        Uri rc = account.getSyncClock().insert(ScannableUris.LinkedNotes.linkedNotesUri, valueSet);
        if (rc != null) {
          String notebook = valueSet.getAsString("notebook_guid");

          account.getNotebookProvider().
              updateNoteCount(notebook, isLinked(), true, 1);

        }
        // A null list and an empty list both skip the flush.
        if (appDataContentList != null && appDataContentList.size() > 0){
          AppHelper.flushContentValues(account, appDataContentList, true, ScannableUris.LinkedNoteAttrData.uri);
        }
      } else {
        account.getSyncClock().update(ScannableUris.LinkedNotes.linkedNotesUri, valueSet,
            "guid =? ",
            new String[]{note.getGuid()});

        // App data is replaced as a whole: every existing row for this guid is deleted before the
        // current map is written. Keys removed from the note therefore disappear, and rewritten
        // keys are not duplicated. The delete runs even when the new list is null.
        account.getAccountFacade().delete(ScannableUris.LinkedNoteAttrData.uri,
            "guid =? ",
            new String[]{note.getGuid()});

        if (appDataContentList != null && appDataContentList.size() > 0){
          AppHelper.flushContentValues(account, appDataContentList, true, ScannableUris.LinkedNoteAttrData.uri);
        }
      }
    } else {
      ContentValues valueSet = fullNoteValues(!isUpdate, updateTimestamp, viewed, space);
      List<ContentValues> appDataContentList = appDataValues();
      logger.debug("saving note "+ note.getGuid() + " in " + note.getNotebookGuid());
      if (!isUpdate) {
        Uri rc = account.getSyncClock().insert(ScannableUris.Notes.notesUri, valueSet);
        if (rc != null) {
          account.getNotebookProvider().
              updateNoteCount(note.getNotebookGuid(), isLinked(), true, 1);

        }
        if (appDataContentList != null && appDataContentList.size() > 0){
          AppHelper.flushContentValues(account, appDataContentList, true, ScannableUris.NoteAttrData.uri);
        }
      } else {
        account.getSyncClock().update(ScannableUris.Notes.notesUri, valueSet,
            "guid =? ",
            new String[]{note.getGuid()});

        // Same delete-then-reinsert replacement as the linked branch, applied to the regular
        // attribute table.
        account.getAccountFacade().delete(ScannableUris.NoteAttrData.uri,
            "guid =? ",
            new String[]{note.getGuid()});

        if (appDataContentList != null && appDataContentList.size() > 0){
          AppHelper.flushContentValues(account, appDataContentList, true, ScannableUris.NoteAttrData.uri);
        }
      }
    }
    // This runs after both insert and update. An index entry is added only when the note is not
    // already indexed, using the notes uri that getNotesUri builds for this linked flag.
    if (account.getSearchHelper().isIndexed(note.getGuid(), isLinked()) == false) {
      Uri contentUri = ScannableUris.getNotesUri(true, isLinked());
      account.getSearchHelper().addIndexEntry(note.getGuid(), contentUri, true, true);
    }
  }
}
