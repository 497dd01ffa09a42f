package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.edam.HashUtil;
import com.evernote.database.type.Resource;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.util.ObjectUtils;
import com.evernote.provider.ProviderQueries;
import com.evernote.provider.ProviderUtils;
import com.evernote.provider.NotebookUtil.NameValidationResult.NameError;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.NoteQueryHelper;
import com.evernote.util.HandwritingUtils;
import com.evernote.util.ServiceLocator;
import account3.ApplicationData;
import account3.Note;
import account3.NoteAttributes;
import account3.Resource2;
import account3.SharedNote;
import model.codes.SharePrivilege;
import data.CacheDataKey;
import data.ResourceType;
import app.diagnostics2.DebugTrace;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import logging2.TagLogger;
import alnemex.ContentClass;
import app.note.persist.EditLockManager;
import database.cursor.CursorMapper;
import database.cursor.AbstractQueryBuilder;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import app.scan.ScannableIntentKt;
import android.database.sqlite.SQLiteConstraintException;
import com.evernote.note.Reminder;
import com.evernote.util.FileUtils2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.SystemUtils;
import flags.PermissionFlags;
import note.merge.NoteMerger;
import notebook.NotebookMapper;
import notebook.RemoteNotebook;
import account3.NotebookRestrictions;
import alnemex.ExternalAppTarget;
import java.io.File;
import app.state.TextStore;
import androidx.annotation.Nullable;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.ThumbnailHelper;
import java.util.Iterator;
import com.evernote.publicinterface.ScannableUris.LinkedNoteAttrData;
import com.evernote.publicinterface.ScannableUris.LinkedNoteTags;
import com.evernote.publicinterface.ScannableUris.LinkedNotes;
import com.evernote.publicinterface.ScannableUris.LinkedResourceAppData;
import com.evernote.publicinterface.ScannableUris.LinkedResources;
import com.evernote.publicinterface.ScannableUris.NoteTags;
import com.evernote.publicinterface.ScannableUris.NotebookSnippets;
import com.evernote.publicinterface.ScannableUris.Notes;
import com.evernote.publicinterface.ScannableUris.ResourceAppData;
import com.evernote.publicinterface.ScannableUris.Resources2;
import com.evernote.publicinterface.ScannableUris.SharedNotes;
import java.util.Collections;
import android.database.SQLException;
import com.evernote.location.Address;
import com.evernote.ui.helper.NoteListCursor;
import java.util.Calendar;
import app.notestore.NoteStoreClient;
import account3.ResourceAttributes;
import database.cursor.QueryResult;
import com.evernote.location.Position;
import com.evernote.publicinterface.ScannableUris.NoteAttrData;
import app.db.ContentWriter;
import com.evernote.android.room.types.ItemType;
import com.evernote.thrift.TException;
import android.database.DatabaseUtils;

/**
 * Methods for insertion or deletion into the local content tables.
 *
 * Static helpers that turn notes and resources into ContentValues rows and write them to the local
 * providers.
 *
 * Static helpers that write a note's rows, with its attributes, tags, resources and snippet,
 * through the account's sync clock and facade.
 */
public class LocalNoteStore
{

  protected static final TagLogger log = TagLogger.forClass(LocalNoteStore.class);

  /**
   * Private so the class is never instantiated; every member is static and is called on the class
   * itself.
   */
  private LocalNoteStore()
  {
  }

  /**
   * Projection for the all-linked-notes queries in updateBusinessNotes2 and updateLinkedNotes2,
   * which read columns by position: 0 dirty, 7 usn, 8 linked_notebook_guid, and 10, 9, 11
   * (task_date, task_due_date, task_complete_date) as the three Reminder arguments. Reordering or
   * inserting a column here shifts those indexes and makes the callers read the wrong fields.
   */
  private static final String[] linkedNoteColumns =
      {"dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "linked_notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class"};

  /**
   * Same layout as linkedNoteColumns except that position 8 is notebook_guid; updateNotes2 reads
   * positions 0, 7, 9, 10 and 11 from it by index, so the order must stay aligned with that
   * method.
   */
  private static final String[] noteColumns =
      {"dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class"};

  /**
   * Projection for the location lookups in findAddress; its rows are turned into an Address by
   * Address.FROM_CURSOR, so this column list and that mapper have to agree.
   */
  public static final String[] addressFields = {"city", "state", "country"};


  /**
   * Accepts 1 to 4096 characters, none of which may be a control character, a line separator or a
   * paragraph separator; sanitizeNote uses it to drop source URLs. A URL containing a newline
   * fails because the newline is a control character, and a 4097-character URL fails on length
   * alone.
   */
  private static final Pattern VALID_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

  /**
   * Builds the rows for a note and everything attached to it, and returns the note's size.
   */
  private static long collectNoteValues(@NonNull Account2 account, Note note, BaseSession session, NoteStoreCache authenticationCache,
                                        ArrayList<ContentValues> noteValuesList, ArrayList<ContentValues> noteAppDataValueList,
                                        ArrayList<ContentValues> classificationValuesList, ArrayList<ContentValues> tagValuesList,
                                        ArrayList<ContentValues> resourceList, ArrayList<ContentValues> resourceAppValueList,
                                        ArrayList<ContentValues> sharedNoteValuesList, boolean updateLastEditedVersion) throws AccountLimitsException, AuthInfo, UserInfo, TException
  {
    // The last flag arrives here as buildNoteValues' useLocation argument, so it decides whether
    // city, state and country are reset and looked up from the note's coordinates; addNotes2
    // passes its checkTags value into this slot.
    ContentValues noteValues = buildNoteValues(account, note, false, updateLastEditedVersion);
    // A personal note's row has no creator_id column; linked_notes has one.
    noteValues.remove("creator_id");
    // putNoteSize stores the total in "size" and returns it; for content of 1000 bytes and
    // resources of 2000 and 500 bytes it returns 3500, which addNotes2 adds to the notebook's
    // running total.
    long noteSize = putNoteSize(note, noteValues);
    // A freshly written server copy has no pending local size change and nothing marked for
    // upload, so size_delta starts at 0 and dirty at false.
    noteValues.put("size_delta", Integer.valueOf(0));
    noteValues.put("dirty", Boolean.FALSE);
    noteValuesList.add(noteValues);
    NoteAttributes attributes = note.getAttributes();
    // An open reminder is one with an order and no done time. With a reminder time as well it
    // flags a timed reminder as pending; without a time it flags an untimed one; a reminder that
    // has a done time flags neither.
    if (attributes.isSetReminderOrder() && attributes.isSetReminderTime() && !attributes.isSetReminderDoneTime())
    {
      SyncService.setTimedReminderPending(true);
    }
    else if (attributes.isSetReminderOrder() && !attributes.isSetReminderDoneTime())
    {
      SyncService.setUntimedReminderPending(true);
    }
    // The collectors below only append rows to the caller's lists; nothing is written until the
    // caller flushes them, and addNotes2 flushes each list to its own table.
    collectApplicationDataValues(note, noteAppDataValueList);
    collectClassificationValues(note, classificationValuesList);
    collectTagGuidValues(note, tagValuesList);
    // Passing false for orphaned writes dirty=false on each resource row, matching the note row
    // above.
    addResources(session, authenticationCache, note.getResources(), false, resourceList, resourceAppValueList);
    collectSharedNoteValues(note, sharedNoteValuesList);
    return noteSize;
  }

  /**
   * One row per tag guid with note_guid and tag_guid, and no linked_notebook_guid column, for the
   * personal note-tag table. A null or empty tag list adds nothing; a guid listed twice yields two
   * rows.
   */
  private static void collectTagGuidValues(Note note, ArrayList<ContentValues> tagValuesList)
  {
    List<String> tags = note.getTagGuids();
    if (tags == null || tags.size() == 0) return;

    for (String guid : tags)
    {
      ContentValues tagValues = new ContentValues(2);
      tagValues.put("note_guid", note.getGuid());
      tagValues.put("tag_guid", guid);
      tagValuesList.add(tagValues);
    }
  }

  /**
   * Any exception while reading the attributes or classifications is logged and leaves the list
   * unchanged, as does a null or empty classification map. Each entry becomes a row keyed by note
   * guid and key, with map_type set to the classification code so it can share the attribute table
   * with app data rows.
   */
  private static void collectClassificationValues(Note note, ArrayList<ContentValues> rows)
  {
    Map<String, String> classification = null;
    try
    {
      classification = note.getAttributes().getClassifications();
      if (classification == null)
      {
        return;

      }
      if (classification.size() == 0)
      {
        return;
      }
    }
    catch (Exception ei)
    {
      log.error("getNoteAppDataValues()::error" + ei.toString(), ei);
      return;
    }
    for (String key : classification.keySet())
    {
      String value = classification.get(key);
      ContentValues noteAppDataValues = new ContentValues();
      noteAppDataValues.put("guid", note.getGuid());
      noteAppDataValues.put("key", key);
      noteAppDataValues.put("value", value);
      noteAppDataValues.put("map_type", CacheDataKey.CLASSIFICATION_DATA.getValue());
      rows.add(noteAppDataValues);
    }
  }

  /**
   * Only a full app data map produces rows; app data that carries just keys, or an empty map, adds
   * nothing here. Rows use the app data map_type, which keeps them apart from the classification
   * rows written to the same table.
   */
  private static void collectApplicationDataValues(Note note, ArrayList<ContentValues> noteAppDataValueList) throws AccountLimitsException, TException, UserInfo, AuthInfo
  {
    ApplicationData ad;
    try
    {
      //get the application data
      ad = note.getAttributes().getApplicationData();
      if (ad == null)
      {
        return;
      }
      if (!ad.isSetFullMap())
      {
        return;
      }
    }
    catch (Exception e)
    {
      log.error("getNoteAppDataValues()::error" + e.toString(), e);
      return;
    }
    Map<String, String> map = ad.getFullMap();
    if (map.size() == 0)
    {
      return;
    }
    for (Map.Entry<String, String> kv : map.entrySet())
    {
      ContentValues noteAppDataValues = new ContentValues(4);
      noteAppDataValues.put("guid", note.getGuid());
      noteAppDataValues.put("key", kv.getKey());
      noteAppDataValues.put("value", kv.getValue());
      noteAppDataValues.put("map_type", CacheDataKey.APP_DATA.getValue());
      noteAppDataValueList.add(noteAppDataValues);
    }
  }

  /**
   * Collects one row per application data key of a resource. When the full map is set its key set
   * replaces the keys-only set. An exception while reading is logged and the method continues with
   * whatever keys it had, returning if there are none. Values are stored only when some key is a
   * handwriting key: fetched from the server when both session and cache are given, otherwise
   * taken from the full map when there is one, otherwise the row keeps just guid and key.
   */
  private static void collectResourceAppData(Resource2 resource, ArrayList<ContentValues> values,
                                             BaseSession session, NoteStoreCache authenticationCache) throws AccountLimitsException, UserInfo, TException, AuthInfo
  {
    Map<String, String> map = null;
    Set<String> keys = null;
    try
    {
      //get the application data
      ApplicationData ad = resource.getAttributes().getApplicationData();

      if (ad == null)
      {
        return;
      }

      keys = ad.getKeysOnly();
      if (ad.isSetFullMap())
      {
        map = ad.getFullMap();
        keys = map.keySet();
      }
    }
    catch (Exception e)
    {
      log.error("getResourceAppDataValues()::error" + e.toString(), e);
    }

    if (keys == null || keys.size() == 0)
    {
      return;
    }

    // The check spans every key, so if isHandwritingNote accepts any one of them, the value of
    // every key of this resource is stored. With two keys where only the second passes the check,
    // both rows get values.
    boolean isHandwritingData = false;
    for (String key : keys)
    {
      isHandwritingData |= HandwritingUtils.isHandwritingNote(key);
    }

    for (String key : keys)
    {
      ContentValues resourceAppDataValues = new ContentValues(2);
      resourceAppDataValues.put("guid", resource.getGuid());
      resourceAppDataValues.put("key", key);

      if (isHandwritingData)
      {
        if (session != null && authenticationCache != null)
        {
          // One server call per key, made through the cache's client with the session's
          // authentication token; an error from it propagates and aborts the whole collection.
          resourceAppDataValues.put("value",
              authenticationCache.getClient().getResourceApplicationDataEntry(session.getAuthenticationToken(), resource.getGuid(), key));
        }
        else if (map != null)
        {
          resourceAppDataValues.put("value", map.get(key));
        }
      }

      // A row is added for each key whether or not it received a value, so the stored key set
      // matches the incoming one.
      values.add(resourceAppDataValues);
    }
  }

  /**
   * Returns the resource application data keys stored for the given guid.
   *
   * @return  list of keys, or null if there are none
   */
  public static List<String> getAppDataKeys(@NonNull Account2 account, String guid, boolean isLinkedNote)
  {
    // Reads key names from the linked or personal resource app data table. The result is null, not
    // an empty list, both when the cursor is null and when no row matches, so callers treat null
    // as nothing stored. The guid is matched against the guid column of those tables, which holds
    // resource guids.
    Cursor c;
    if (isLinkedNote)
    {
      c = account.getTagProvider().query(
          ScannableUris.LinkedResourceAppData.uri,
          new String[]{"key"},
          "guid=?",
          new String[]{guid},
          null);
    }
    else
    {
      c = account.getTagProvider().query(
          ScannableUris.ResourceAppData.uri,
          new String[]{"key"},
          "guid=?",
          new String[]{guid},
          null);
    }

    List<String> keyPairs = null;

    if (c != null)
    {
      try
      {
        //pack keys
        if (c.moveToFirst())
        {
          keyPairs = new ArrayList<>();
          do
          {
            keyPairs.add(c.getString(0));
          }
          while (c.moveToNext());
        }
      }
      finally
      {
        c.close();
      }
    }

    return keyPairs;
  }

  private static void collectSharedNoteValues(Note note, ArrayList<ContentValues> sharedNoteValuesList)
  {
    // A null list adds nothing; each shared note becomes one row with the note guid, the sharer's
    // user id, the recipient identity id and the numeric privilege value.
    List<SharedNote> sharedNotes = note.getSharedNotes();
    if (sharedNotes == null)
    {
      return;
    }

    for (SharedNote sharedNote : sharedNotes)
    {
      ContentValues sharedNoteValues = new ContentValues();

      sharedNoteValues.put("note_guid", note.getGuid());
      sharedNoteValues.put("user_id", sharedNote.getSharerUserID());
      sharedNoteValues.put("recipient_identity", sharedNote.getRecipientIdentity().getId());
      sharedNoteValues.put("privilege", sharedNote.getPrivilege().getValue());

      sharedNoteValuesList.add(sharedNoteValues);
    }
  }

  private static void addResources(BaseSession session, NoteStoreCache authenticationCache,
                                   Collection<Resource2> resources, boolean orphaned, ArrayList<ContentValues> resourceList,
                                   ArrayList<ContentValues> resourceAppValueList) throws AccountLimitsException, UserInfo, TException, AuthInfo
  {
    // Resource rows start with cached and reco_cached false and with dirty copied from orphaned,
    // and each resource's app data rows are collected into the second list right after its own
    // row.
    if (resources == null || resources.size() == 0)
    {
      return;
    }
    for (Resource2 res : resources)
    {
      ContentValues resourceValues = createResourceValues(res);
      resourceValues.put("dirty", Boolean.valueOf(orphaned));
      resourceValues.put("cached", Boolean.FALSE);
      resourceValues.put("reco_cached", Boolean.FALSE);
      resourceList.add(resourceValues);
      collectResourceAppData(res, resourceAppValueList, session,
          authenticationCache);
    }
  }

  /**
   * Returns the stored resources of one note keyed by the hex string of their hash blob. richText
   * is appended before "/resources", so it names the note whose resources are listed. With
   * filterOutCachedVersions only rows with dirty = 0 are read. Two stored resources with the same
   * hash share one key, the later cursor row replacing the earlier. The map is empty, never null,
   * when nothing matches.
   */
  public static Map<String, Resource> getResourcesByHash(@NonNull Account2 account, String richText, boolean isLinked,
                                                         boolean filterOutCachedVersions)
  {
    String selection = null;
    String[] args = null;

    if (filterOutCachedVersions)
    {
      // only query resources that are not dirty
      selection = "dirty = ?";
      args = new String[]{String.valueOf(0)};
    }

    Cursor c = null;
    Map<String, Resource> hashToResource = new HashMap<>();
    try
    {
      if (isLinked)
      {
        c = account.getTagProvider().query(
            Uri.withAppendedPath(ScannableUris.LinkedNotes.linkedNotesUri, richText + "/resources"),
            null, selection, args, null
        );
      }
      else
      {
        c = account.getTagProvider().query(
            Uri.withAppendedPath(ScannableUris.Notes.notesUri, richText + "/resources"),
            null, selection, args, null
        );
      }
      // Some callers look up this map by the incoming resource's body hash string and remove
      // matched entries, so what remains afterwards is the set of stored resources the note no
      // longer carries.
      if (c != null && c.moveToFirst())
      {
        do
        {
          String hash = HashUtil.toHex(c.getBlob(c.getColumnIndex("hash")));
          // Resource is built from the current cursor row together with isLinked, so the same
          // method serves the personal and linked resource tables.
          hashToResource.put(hash, new Resource(c, isLinked));
        }
        while (c.moveToNext());
      }
    }
    finally
    {
      if (c != null)
      {
        c.close();
      }
    }

    return hashToResource;
  }

  /**
   * Picks the recognition type in priority order: recognition data gives IMAGE even if alternate
   * data is also present; otherwise alternate data gives ALTERNATE_DATA below 10485760 bytes and
   * ALTERNATE_DATA_LARGE from that size up, so 10485759 bytes is ALTERNATE_DATA and 10485760 is
   * ALTERNATE_DATA_LARGE; otherwise an indexable mime type gives DOCUMENT_SEARCH_STRING, and
   * anything else NONE.
   */
  static ResourceType getRecognitionDataType(@NonNull Resource2 res)
  {
    if (res.isSetRecognition())
    {
      return ResourceType.IMAGE;
    }
    else if (res.isSetAlternateData())
    {
      if (res.getAlternateData().getSize() < 10485760)
      {
        return ResourceType.ALTERNATE_DATA;
      }
      else
      {
        return ResourceType.ALTERNATE_DATA_LARGE;
      }
    }

    if (OfflineSearchQueries.isIndexableMime(res.getMime()))
    {
      return ResourceType.DOCUMENT_SEARCH_STRING;
    }
    return ResourceType.NONE;
  }

  /**
   * Removes from managedResources, in place, each entry whose guid appears among the notes'
   * resources with the same update sequence number. Afterwards the map holds only resources the
   * notes don't carry at that USN; an entry at USN 12 stays when the note's copy is at USN 13. A
   * null or empty map returns at once, and notes without resources are skipped.
   */
  static void removeManagedResources(Collection<Note> notes, Map<String, Resource2> managedResources)
  {
    log.debug("removedAlreadyManagedResources()");
    if (managedResources == null || managedResources.isEmpty())
    {
      return;
    }
    for (Note note : notes)
    {
      Collection<Resource2> resources = note.getResources();
      if (resources != null)
      {
        for (Resource2 resource : resources)
        {
          Resource2 managedResource = managedResources.get(resource.getGuid());
          if (managedResource != null && managedResource.getUpdateSequenceNum() == resource.getUpdateSequenceNum())
          {
            managedResources.remove(resource.getGuid());
          }
        }
      }
    }
  }

  public static boolean isNotebookDirty(@NonNull Account2 account, String notebookGuid, boolean useLinkedCache)
  {
    return account.getResourceProvider().hasDirtyNotes(notebookGuid, useLinkedCache);
  }

  /**
   * Copies the search helper's snippet for every cached note into the snippet table, first for
   * personal notes, then for linked notes. Each pass has its own catch, so a failure in the
   * personal pass still lets the linked pass run, but an exception stops the rest of the pass it
   * happens in. Notes whose snippet comes back null are skipped, and the elapsed time is logged at
   * the end.
   */
  public static void moveSnippetsToDb(@NonNull Account2 account)
  {
    log.debug("moveSnippetToDB()");
    long now = System.currentTimeMillis();
    Cursor cursor = null;
    try
    {
      // get all cached notes
      cursor = account.getTagProvider().query(
          ScannableUris.Notes.notesUri,
          new String[]{"guid", "usn"},
          "cached =? ",
          new String[]{"1"},
          null);
      if (cursor != null && cursor.moveToFirst())
      {
        log.debug("personal note count=" + cursor.getCount());
        do
        {
          String text = account.getSearchHelper().getSnippet(cursor.getString(0), false);
          if (text != null)
          {
            ContentValues values = new ContentValues();
            values.put("snippet", text);
            int count = account.getSyncClock().update(ScannableUris.NotebookSnippets.snippetsUri,
                values, "note_guid=?", new String[]{cursor.getString(0)});
            // no snippet row yet, so insert one
            if (count == 0)
            {
              // usn is added only for the insert, so an existing snippet row keeps its stored usn
              // and only its text changes.
              values.put("usn", cursor.getInt(1));
              account.getSyncClock().insert(ScannableUris.NotebookSnippets.snippetsUri, values);
            }
          }

        }
        while (cursor.moveToNext());
      }
    }
    catch (Exception e)
    {
      log.error(e);
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    // The cursor variable is reused; the previous cursor was already closed in the finally above.
    try
    {
      // get all cached linked notes
      cursor = account.getTagProvider().query(
          ScannableUris.LinkedNotes.linkedNotesUri,
          new String[]{"guid", "usn"},
          "cached =? ",
          new String[]{"1"},
          null);
      if (cursor != null && cursor.moveToFirst())
      {
        log.debug("linked note count=" + cursor.getCount());
        do
        {
          String text = account.getSearchHelper().getSnippet(cursor.getString(0), true);
          if (text != null)
          {
            ContentValues values = new ContentValues();
            values.put("snippet", text);
            int count = account.getSyncClock().update(ScannableUris.NotebookSnippets.snippetsUri,
                values, "note_guid=?", new String[]{cursor.getString(0)});

            // no snippet row yet, so insert one
            if (count == 0)
            {
              values.put("usn", cursor.getInt(1));
              account.getSyncClock().insert(ScannableUris.NotebookSnippets.snippetsUri, values);
            }
          }
        }
        while (cursor.moveToNext());
      }
    }
    catch (Exception e)
    {
      log.error(e);
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    long then = System.currentTimeMillis();
    log.debug("moveSnippetToDB()::took" + (then - now) + "ms");
  }

  /**
   * True when at least one resource of the note has dirty = 1 in the personal or linked resource
   * rows; a null cursor counts as none. Only the row count is read.
   */
  public static boolean hasDirtyResources(@NonNull Account2 account, String noteGuid, boolean isLinked)
  {
    String[] args = {String.valueOf(1)};
    Cursor c = null;
    try
    {
      if (isLinked)
      {
        c = account.getTagProvider().query(
            Uri.withAppendedPath(ScannableUris.LinkedNotes.linkedNotesUri, noteGuid + "/resources"),
            null, "dirty = ?", args, null
        );
      }
      else
      {
        c = account.getTagProvider().query(
            Uri.withAppendedPath(ScannableUris.Notes.notesUri, noteGuid + "/resources"),
            null, "dirty = ?", args, null
        );
      }
      if (c == null)
      {
        return false;
      }
      return c.getCount() > 0;
    }
    finally
    {
      if (c != null)
      {
        c.close();
      }
    }
  }

  /**
   * Cleans the note in place and returns the same object, or null for null input. Control
   * characters are stripped from the SNOTE entry of a full app data map, so a value made of "a", a
   * bell character and "b" becomes "ab". A source URL failing VALID_TEXT_PATTERN is set to null,
   * while a null URL is left as it is.
   */
  public static Note sanitizeNote(Note note)
  {
    if (note == null)
    {
      return note;
    }
    NoteAttributes na = note.getAttributes();
    if (na != null)
    {
      ApplicationData ad;
      Map<String, String> map;
      if (na.getApplicationData() != null)
      {
        ad = na.getApplicationData();
        if (ad.isSetFullMap())
        {
          map = ad.getFullMap();
          if (map != null && !map.isEmpty())
          {
            String snote = map.get(ContentClass.SNOTE.toString());
            // remove all characters of the unicode control category
            if (!TextUtils.isEmpty(snote))
            {
              snote = snote.replaceAll("\\p{Cc}", "");
              map.put(ContentClass.SNOTE.toString(), snote);
            }
          }
        }
      }
    }
    if (na != null)
    {
      String sourceUrl = na.getSourceURL();
      if (sourceUrl == null)
      {
        return note;
      }
      if (!VALID_TEXT_PATTERN.matcher(sourceUrl).matches())
      {
        na.setSourceURL(null);
      }
    }
    return note;
  }


  /**
   * Unlinks the revoked linked notebook with the given notebook guid and removes its record
   * from the linked notebooks table.
   */
  public static void revokeLinkedNotebook(@NonNull Account2 account, EvernoteSession session, String notebookGuid) throws Exception
  {
    // Only the first matching linked notebook row is unlinked on the server, while the local
    // delete afterwards removes every row with this notebook guid and the revoked sync mode. When
    // the account reports the share's business id as the user's business, the business session
    // unlinks it, otherwise the given session does.
    if (TextUtils.isEmpty(notebookGuid))
    {
      return;
    }
    Cursor cursor = null;
    boolean found = false;
    try
    {
      // get the guid for the LinkedNotebook with the given notebook_guid
      cursor = account.getTagProvider().query(ScannableUris.LinkedNotebooks.linkedNotebooksUri,
          new String[]{"guid"}, "notebook_guid=? AND sync_mode=?",
          new String[]{notebookGuid, Integer.toString(SharePrivilege.REVOKED.getValue())}, null);
      if (cursor != null && cursor.moveToFirst())
      {
        String linkedNotebookGuid = cursor.getString(0);
        try
        {
          NotebookShareInfo shareInfo = account.getNotebookProvider().getLinkedNotebookInfo(linkedNotebookGuid);
          if (shareInfo != null && account.getAccountInfo().isUserBusinessId(shareInfo.linkedNotebook.getBusinessId()))
          {
            session.getBusinessSession(Evernote.getAppContext()).unlinkLinkedNotebook(shareInfo.linkedNotebook);
          }
          else
          {
            session.unlinkLinkedNotebook(linkedNotebookGuid);
          }
        }
        catch (AuthInfo ei)
        {
          // An AuthInfo whose identifier is "LinkedNotebook.guid" still leads to the local delete;
          // any other identifier returns with the local row kept. An AccountLimitsException is
          // logged and the delete still happens; other exceptions propagate.
          log.error("revokeLinkedNotebook()::error", ei);
          if (!"LinkedNotebook.guid".equals(ei.getIdentifier()))
          {
            return;
          }
        }
        catch (AccountLimitsException e)
        {
          log.error("revokeLinkedNotebook()::error", e);
        }
        found = true;
      }
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    if (found)
    {
      account.getAccountFacade().delete(ScannableUris.LinkedNotebooks.linkedNotebooksUri, "notebook_guid=? AND sync_mode=?",
          new String[]{notebookGuid, Integer.toString(SharePrivilege.REVOKED.getValue())});
    }
  }

  /**
   * Repairs with the existence check enabled; see repairNotebookNameWithCheck.
   */
  public static String repairNotebookName(@NonNull Account2 account, String notebookName, boolean allowSystemTags)
  {
    return repairNotebookNameWithCheck(account, notebookName, allowSystemTags, true);
  }

  /**
   * Returns the name unchanged when valid, or the provider's generated unique name for the first
   * error found. The checks run in order: empty, longer than 100 characters, pattern, and
   * existence. The existence check runs only when allowSystemTags is false, and examineExistence
   * is passed on to isNameTaken.
   */
  public static String repairNotebookNameWithCheck(@NonNull Account2 account, String notebookName, boolean allowSystemTags, boolean examineExistence)
  {
    DebugTrace.logEvent("repairNotebookName");
    NameError nameError = null;
    if (TextUtils.isEmpty(notebookName))
    {
      nameError = NameError.NAME_EMPTY;
    }
    else if (notebookName.length() > 100)
    {
      nameError = NameError.NAME_LONG;
    }
    else
    {
      // The first and last characters may not be control or separator characters, and up to 98
      // middle characters may not be control, line-separator or paragraph-separator characters,
      // giving 1 to 100 characters in total. " Work" fails on its leading space, "Work plan"
      // passes, and a one-character name matches without the optional group.
      if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(notebookName).matches())
      {
        nameError = NameError.NAME_INVALID;
      }
      else if (!allowSystemTags)
      {
        if (account.getNotebookProvider().isNameTaken(notebookName, true, allowSystemTags, examineExistence))
        {
          nameError = NameError.NAME_EXISTS;
        }
      }
    }

    if (nameError != null)
    {
      DebugTrace.logEvent("repairNotebookName error found = " + nameError);
      // The provider receives the error kind along with the original name; its result is returned
      // without being checked again here.
      notebookName = account.getNotebookProvider().generateUniqueName(notebookName, nameError, allowSystemTags);
    }

    return notebookName;
  }

  /**
   * Sends an ordered broadcast with the note guid; the tags-changed extra is added only when
   * tagsChanged is true, so it is absent otherwise.
   */
  private static void notifyNoteUpdated(Context context, String note_guid, boolean tagsChanged)
  {
    Intent intent = new Intent("com.obnevio.scannable.action.NOTE_UPDATED_INTERNAL");
    intent.putExtra("guid", note_guid);
    if (tagsChanged)
    {
      intent.putExtra("EXTRA_TAGS_CHANGED", true);
    }
    ScannableIntentKt.sendScannableOrderedBroadcast(context, intent);
  }

  /**
   * Looks up the owning note of the resource in the personal tables, clears that note's stored
   * HTML, and announces the change with the resource guid, note guid and usn both through the
   * account manager and as an ordered broadcast.
   */
  private static void notifyResourceUpdated(@NonNull Account2 account, Resource2 resource)
  {
    String resGuid = resource.getGuid();
    String noteGuid = NoteQueryHelper.getNoteGuid(account, resGuid, false);
    ProviderUtils.clearHtml(account, noteGuid, false);
    Intent intent = new Intent("com.obnevio.scannable.action.ACTION_RESOURCE_UPDATED");
    intent.putExtra("guid", resGuid);
    intent.putExtra("note_guid", noteGuid);
    intent.putExtra("usn", resource.getUpdateSequenceNum());
    ServiceLocator.accountManager().sendBroadcast(intent, account);
    ScannableIntentKt.sendScannableOrderedBroadcast(Evernote.getAppContext(), intent);
  }

  /**
   * Updates the stored size of every notebook to the sum of the sizes of its notes.
   */
  public static void updateNotebookSizes(@NonNull Account2 account) throws Exception
  {
    // The writable database serves the per-notebook SUM queries directly, while the results are
    // written back through the sync clock.
    SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();

    final EditLockManager editLockManager = EditLockManager.getInstance();

    // Holding the EditLockManager instance's monitor for the whole pass keeps any other code that
    // synchronizes on that instance waiting until every notebook is done.
    synchronized (editLockManager)
    {
      // skip while edit locks are held or the app is visible
      if (editLockManager.hasLocks() || ServiceLocator.visibility().isActive())
      {
        return;
      }

      Cursor cursor = null;

      ContentValues values = new ContentValues();
      String[] filterArgs = new String[1];

      try
      {
        // Every notebook row is visited, including notebooks that hold no notes.
        cursor = ProviderQueries.uriQuery(ScannableUris.Notebooks.notebooksUri).setProjection("guid")
            .queryCursor(account);

        if (cursor != null && cursor.moveToFirst())
        {
          do
          {
            String filterValue = cursor.getString(0);

            // get cumulative size for this notebook
            long notebookSize = AbstractQueryBuilder.from("notes")
                .setProjection("SUM(size)")
                .whereEquals("notebook_guid", filterValue)
                .run(db)
                .first(CursorMapper.LONG_MAPPER)
                .orElse(-1L);

            // orElse(-1) covers the case where the query yields no value, and such a notebook
            // keeps its stored size. Otherwise the sum of its notes' size column is written, with
            // values and filterArgs reused for each notebook.
            if (notebookSize != -1L)
            {
              values.clear();
              values.put("size", Long.valueOf(notebookSize));
              filterArgs[0] = filterValue;

              account.getSyncClock().update(ScannableUris.Notebooks.notebooksUri, values, "guid=?", filterArgs);
            }
          }
          while (cursor.moveToNext());
        }
      }
      finally
      {
        if (cursor != null)
        {
          cursor.close();
        }
      }
    }
  }


    /**
     * Overwrites the linked note stored under oldGuid with server values and brings its app data,
     * classifications, tags, resources, shortcuts, search index, reminders and shared notes in
     * line. fillReminderStatus runs before the row is overwritten, so whatever it reads from the
     * stored note is still the old state, and it runs only when the note is deleted or its guid
     * changed. The row update has no linked_notebook_guid selection.
     */
    public static void replaceLinkedNote2(Context context, @NonNull Account2 account, String oldGuid, Note note, boolean fullDownload,
                                          boolean fetchResourceMetadata, String linkedNotebookGuid, BaseSession session, NotebookRestrictions restrictions, String notebookGuid) throws Exception {
        log.debug("replaceLinkedNote()::updating notes::" + note.getGuid());
        ContentValues values = buildNoteValues(account, note, fullDownload, fetchResourceMetadata);
        values.put("dirty", false);

        // Clear the address columns when the new values carry none.
        if (fetchResourceMetadata && !values.containsKey("city")) {
            values.put("city", (String) null);
            values.put("state", (String) null);
            values.put("country", (String) null);
        }

        boolean deckaruAlarmChanged = false;
        boolean nativeAlarmChanged = false;
        boolean removeHomeAlarm = false;
        if (note.getDeleted() != 0) {
            boolean[] results = new boolean[3];
            ReminderUtil.fillReminderStatus(account, results, oldGuid, true);
            deckaruAlarmChanged = results[0];
            nativeAlarmChanged = results[1];
            removeHomeAlarm = results[2];
        } else if (!oldGuid.equals(note.getGuid())) {
            boolean[] results = new boolean[3];
            ReminderUtil.fillReminderStatus(account, results, oldGuid, true);
            deckaruAlarmChanged = results[0];
            nativeAlarmChanged = results[1];
            removeHomeAlarm = results[2];
        }

        Uri uri = Uri.withAppendedPath(ScannableUris.LinkedNotes.linkedNotesUri, oldGuid);
        // The row is selected by the guid path alone, and its guid column becomes the note's guid
        // in this same update when the two differ, so the helpers below are given oldGuid to find
        // rows still stored under the old guid.
        account.getSyncClock().update(uri, values, null, null);

        updateNoteAppDataValues2(account, oldGuid, note, linkedNotebookGuid);
        updateLinkedNoteClassifications(account, oldGuid, note, linkedNotebookGuid);

        // A guid change is recorded in the guid updates table and the offline search index is told
        // to move from the old guid to the new one.
        if (!oldGuid.equals(note.getGuid())) {
            addGuidUpdate2(account, oldGuid, note.getGuid(), note.getUpdateSequenceNum());
            OfflineSearchQueries.markNoteIndexDirty(account, oldGuid, note.getGuid());
        }
        updateNoteTags(context, account, oldGuid, note, linkedNotebookGuid);

        updateNoteResources3(account, session, oldGuid, note, linkedNotebookGuid);

        if (!oldGuid.equals(note.getGuid())) {
            updateShortcutsForNoteGuid(account, oldGuid, note);
        }

        if (fullDownload)
            OfflineSearchQueries.markDirty(account, oldGuid, "meta", null);
        else {
            OfflineSearchQueries.markDirty(account, oldGuid, "enml", null);
            OfflineSearchQueries.markDirty(account, oldGuid, "meta", null);
        }

        // A changed alarm refreshes the note's notification with no time passed; otherwise a
        // native-alarm or home-alarm change only flags changed reminder dates.
        if (deckaruAlarmChanged) {
            SyncService.setRemindersChanged(true);
            NotificationUtil.updateReminder(account, oldGuid, linkedNotebookGuid, null);
        } else {
            if (nativeAlarmChanged || removeHomeAlarm)
                SyncService.setReminderDatesChanged(true);
        }

        updateSharedNotes(account, note);

        // The external app target, if the content class has one, gets state 2 for an active note
        // and 3 otherwise, with write access reported as true.
        ExternalAppTarget pd = ExternalAppTarget.getTargetFor(note.getAttributes().getContentClass());
        if (pd != null) {
            pd.onLinkedNoteUpdated(oldGuid, null, note, note.isActive() ? 2 : 3, true);
        }
    }

    /**
     * Personal counterpart of replaceLinkedNote2: the row is built by buildNoteUpdateValues, app
     * data and classifications go to the personal attribute table, and resources are reconciled
     * with deleteExisting set, so stored resources missing from the note are deleted even when
     * their usn is 0.
     */
    public static void replaceNote2(Context context, @NonNull Account2 account, String oldGuid, Note note, boolean fullDownload,
                                    boolean fetchResourceMetadata, BaseSession session, NoteStoreCache cache) throws Exception {
        log.debug("replaceNote()::updating notes::" + note.getGuid());

        ContentValues values = buildNoteUpdateValues(account, note, fullDownload, fetchResourceMetadata);
        values.put("dirty", false);
        // Clear the address columns when the new values carry none.
        if (fetchResourceMetadata && !values.containsKey("city")) {
            values.put("city", (String) null);
            values.put("state", (String) null);
            values.put("country", (String) null);
        }

        boolean deckaruAlarmChanged = false;
        boolean nativeAlarmChanged = false;
        boolean removeHomeAlarm = false;
        if (note.getDeleted() != 0) {
            boolean[] results = new boolean[3];
            ReminderUtil.fillReminderStatus(account, results, oldGuid, false);
            deckaruAlarmChanged = results[0];
            nativeAlarmChanged = results[1];
            removeHomeAlarm = results[2];
        } else if (!oldGuid.equals(note.getGuid())) {
            boolean[] results = new boolean[3];
            ReminderUtil.fillReminderStatus(account, results, oldGuid, false);
            deckaruAlarmChanged = results[0];
            nativeAlarmChanged = results[1];
            removeHomeAlarm = results[2];
        }

        Uri uri = Uri.withAppendedPath(ScannableUris.Notes.notesUri, oldGuid);
        account.getSyncClock().update(uri, values, null, null);

        updateAppDataValues(account, oldGuid, note);
        updateClassificationValues(account, oldGuid, note);

        if (!oldGuid.equals(note.getGuid())) {
            addGuidUpdate2(account, oldGuid, note.getGuid(), note.getUpdateSequenceNum());
            OfflineSearchQueries.markNoteIndexDirty(account, oldGuid, note.getGuid());
        }
        updateNoteTags(account, oldGuid, note);

        updateNoteResources2(account, session, cache, oldGuid, note, true);

        if (!oldGuid.equals(note.getGuid())) {
            updateShortcutsForNoteGuid(account, oldGuid, note);
        }

        if (fullDownload)
            OfflineSearchQueries.markDirty(account, oldGuid, "meta", null);
        else {
            OfflineSearchQueries.markDirty(account, oldGuid, "enml", null);
            OfflineSearchQueries.markDirty(account, oldGuid, "meta", null);
        }

        if (deckaruAlarmChanged) {
            SyncService.setRemindersChanged(true);
            NotificationUtil.updateReminder(account, oldGuid, null, null);
        } else {
            if (nativeAlarmChanged || removeHomeAlarm)
                SyncService.setReminderDatesChanged(true);
        }

        updateSharedNotes(account, note);

        ExternalAppTarget pd = ExternalAppTarget.getTargetFor(note.getAttributes().getContentClass());
        if (pd != null) {
            pd.onLinkedNoteUpdated(oldGuid, null, note, note.isActive() ? 2 : 3, true);
        }
    }

    /**
     * For each incoming business note the local notebook guid and restrictions come from the
     * remote notebook map, or from NotebookMapper with read-only restrictions when the map has no
     * entry. The note then takes the first matching case: adopt the server guid for a sync-error
     * match when no local copy exists, refresh the usn of a local copy that has a sync-error
     * match, update only resources when the usn matches, or merge an outdated copy under an edit
     * lock. Notes left unhandled are inserted together by addBusinessNotes2.
     */
    public synchronized static void updateBusinessNotes2(Context context, @NonNull Account2 account, Collection<Note> notes, Map<String, RemoteNotebook> mapRemoteNotebooks,
                                                         LinkedNoteStoreClient linkedNoteStoreClient) throws Exception {

        log.debug("updateBusinessNotes()::" + notes.size() + " notes");

        ArrayList<Note> notesToAdd = new ArrayList<Note>();
        Cursor c = null;

        // The all-linked-notes view spans every linked notebook, so one note guid can return
        // several rows, which the loop below inspects one by one.
        Uri notes_uri = Uri.withAppendedPath(ScannableUris.contentUri, "alllinkednotes");

        for (Note note : notes) {
            String notebookGuid;
            RemoteNotebook remoteNotebook = mapRemoteNotebooks.get(note.getNotebookGuid());
            NotebookRestrictions restrictions;

            if (remoteNotebook == null) {
                notebookGuid = NotebookMapper.INSTANCE.guidOf(note.getNotebookGuid());
                restrictions = NotebookFlags.readOnlyRestrictions();
            } else {
                notebookGuid = remoteNotebook.getGuid();
                restrictions = NotebookFlags.toRestrictions(remoteNotebook.getPermissions());
            }
            try {
                int linkedNotebookSize = 0;
                boolean notebookGuidDiffers = false;
                boolean bAlreadyLocallyPresent = false;

                String[] whereFields = {note.getGuid()};
                c = account.getTagProvider().query(notes_uri, linkedNoteColumns,
                        "guid=?", whereFields, null);
                if (c != null && c.moveToFirst()) {
                    linkedNotebookSize = c.getCount();
                    bAlreadyLocallyPresent = true;
                    // The notebook differs only when no local row points to it
                    notebookGuidDiffers = true;
                    // c stays positioned on the row where this search stopped: the matching row,
                    // or the last row when none matched, and the usn and reminder columns read
                    // later come from that row.
                    for (int i = 0; i < linkedNotebookSize; i++) {
                        c.moveToPosition(i);
                        if (notebookGuid.equals(c.getString(8))) {
                            notebookGuidDiffers = false;
                            break;
                        }
                    }
                }

                // A note whose rows all name other notebooks is repointed only when there is
                // exactly one row; passing linkedNotebookSize as the state argument makes
                // updateLinkedNotebookGuidOnly2 act on 1 alone, and several rows are reported as
                // an exception instead.
                if (notebookGuidDiffers) {
                    if (linkedNotebookSize == 1)
                        updateLinkedNotebookGuidOnly2(account, linkedNotebookSize, note.getGuid(), notebookGuid);
                    else if (linkedNotebookSize > 1) {
                        SystemUtils.reportException(new IllegalStateException("User has more than one LinkedNotebook pointing to the same Notebook."));
                    }
                }

                boolean isAdded = false;

                String localGuidMatch = null;
                // 1. No local copy: look for a matching note in the sync error table
                if (!bAlreadyLocallyPresent) {
                    // Without a local copy, a sync-error row with usn 0 in the resolved notebook
                    // and the same updated time, content hash and title hash is treated as this
                    // note stored under an older guid.
                    localGuidMatch = findNoteGuid(account, note, true, 0, false, null, true, notebookGuid);
                    if (!TextUtils.isEmpty(localGuidMatch)) {
                        String newGuid = note.getGuid();
                        log.debug("[case 1,2 linked]matching note found in sync error table oldGuid = " + localGuidMatch + " new guid = " + newGuid);
                        boolean unlockNote = false;
                        try {
                            EditLockManager.getInstance().lockEditing(localGuidMatch);
                            unlockNote = true;
                            log.debug("[case 1,2 linked]uploadNote::got lock");

                            // The stored row and its dependent rows are renamed to the server guid
                            // and given its usn while the lock on the old guid is held.
                            updateLinkedNoteGuidsAndUsnOnly2(account, localGuidMatch, notebookGuid, note);

                            //copy the json content in session
                            if (!EditLockManager.getInstance().applyToSession(note.getUpdateSequenceNum(), localGuidMatch, newGuid)) {
                                //then copy the json content on disk
                                String outputDir = account.getSearchHelper().getNoteDirectory(newGuid, true, true);
                                String validOutputDir = account.getSearchHelper().getNoteDirectory(localGuidMatch, true, false);

                                if ((new File(validOutputDir)).exists())
                                    FileUtils2.copyDirectory(new File(validOutputDir), new File(outputDir));
                            }
                            log.debug("[case 1,2 linked]clearing the error table");

                            SyncService.clearSyncError(account, localGuidMatch, null);
                            isAdded = true;
                        } finally {
                            // The lock is released only when lockEditing returned; if it threw,
                            // unlockNote stayed false and nothing is released. A failure to
                            // release is logged rather than thrown.
                            if (unlockNote) {
                                try {
                                    EditLockManager.getInstance().unlockEditing2(localGuidMatch);
                                } catch (Exception e) {
                                    log.error("Couldn't release draft lock", e);
                                }
                            }
                        }
                    }
                }
                // 2. Local copy present: look for it in the sync error table
                if (bAlreadyLocallyPresent) {
                    String key = note.getGuid();

                    // With a local copy, the sync-error lookup is restricted to the note's own
                    // guid and the resolved notebook, with no usn condition.
                    String localGuidMatch2 = findNoteGuid(account, note, false, 0, true, key, true, notebookGuid);
                    if (!TextUtils.isEmpty(localGuidMatch2)) {
                        log.debug("[case 3,4 linked]matching note found in sync error table guid = " + key);
                        boolean unlockNote = false;
                        try {
                            EditLockManager.getInstance().lockEditing(key);
                            unlockNote = true;
                            log.debug("case 3,4 linked]uploadNote::got lock");

                            // A null guid makes updateLinkedNoteGuidsAndUsnOnly2 write only the
                            // usn, since the guid stays the same.
                            updateLinkedNoteGuidsAndUsnOnly2(account, null, notebookGuid, note);

                            //copy the json content in session(if present)
                            EditLockManager.getInstance().applyToSession(note.getUpdateSequenceNum(), key, key);

                            log.debug("case 3,4 linked]clearing the error table");

                            SyncService.clearSyncError(account, key, notebookGuid);
                            isAdded = true;
                        } finally {
                            if (unlockNote) {
                                try {
                                    EditLockManager.getInstance().unlockEditing2(key);
                                } catch (Exception e) {
                                    log.error("Couldn't release draft lock", e);
                                }

                            }
                        }
                    }
                    // Compare the update sequence number of the local note
                    else {
                        // Position 7 is usn in linkedNoteColumns; equal usns mean the stored copy
                        // is current and only its resources are refreshed.
                        int usn = c.getInt(7);
                        int dirty = c.getInt(0);

                        if (usn == note.getUpdateSequenceNum()) {
                            log.debug("we already have the latest copy of this note:" + note.getGuid() + "++++++++++++++++++");
                            updateLinkedResources(account, linkedNoteStoreClient, note.getGuid(), note, notebookGuid);
                            isAdded = true;
                        } else {
                            // Our version of the note is out of date.
                            Reminder existingReminder = new Reminder(c.getLong(10), c.getLong(9), c.getLong(11));
                            Reminder newReminder = new Reminder(note.getAttributes());

                            boolean deckaruAlarmChanged = false;
                            boolean nativeAlarmChanged = false;
                            deckaruAlarmChanged = !existingReminder.hasSameTimes(newReminder);
                            nativeAlarmChanged = !existingReminder.hasSameOrderAndDoneTime(newReminder);

                            if (deckaruAlarmChanged)
                                SyncService.setRemindersChanged(true);
                            else if (nativeAlarmChanged)
                                SyncService.setReminderDatesChanged(true);

                            String updatedNoteGuid = note.getGuid();
                            log.debug("... updating linked note (" + updatedNoteGuid + ")");
                            boolean unlockNote = false;
                            try {
                                try {
                                    log.debug("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++" + updatedNoteGuid);
                                    EditLockManager.getInstance().lockEditing(updatedNoteGuid);
                                    log.debug("uploadNote::got lock");
                                    unlockNote = true;
                                    log.debug("uploadNote::got lock");

                                    // The merge runs with the business note store client, the
                                    // notebook's restrictions and the resolved notebook guid while
                                    // the edit lock is held; the outer finally releases the lock.
                                    NoteMerger.performMerge(account, updatedNoteGuid, true, note, null, null, linkedNoteStoreClient, restrictions, notebookGuid, null);
                                } finally {
                                    log.debug("SyncService::released lock");
                                }

                                // Only notes that had a reminder order get a notification update:
                                // when the times changed and the new reminder is done or has no
                                // time, the update carries no time, otherwise it carries the
                                // previously stored time.
                                if (existingReminder.order != null) {
                                    if (deckaruAlarmChanged && (newReminder.doneTime != null || newReminder.time == null))
                                        NotificationUtil.updateReminder(account, note.getGuid(), note.getNotebookGuid(), null);
                                    else
                                        NotificationUtil.updateReminder(account, note.getGuid(), note.getNotebookGuid(), existingReminder.time);
                                }

                                isAdded = true;
                            } finally {
                                if (unlockNote) {
                                    try {
                                        EditLockManager.getInstance().unlockEditing2(updatedNoteGuid);
                                    } catch (Exception e) {
                                        log.error("Couldn't release draft lock", e);
                                    }
                                }
                            }
                        }
                    }
                }

                // Notes not handled by any case are queued and inserted after the loop in one
                // addBusinessNotes2 call with useContentValuesSet true.
                if (!isAdded) {
                    log.debug("+++ adding new linked note (" + note.getGuid() + ")");
                    notesToAdd.add(note);
                }
            } finally {
                if (c != null)
                    c.close();
            }
        }

        if (notesToAdd.size() > 0) {
            addBusinessNotes2(account, notesToAdd, mapRemoteNotebooks, linkedNoteStoreClient, true);
        }
    }

    /**
     * Writes server values into the linked note stored under oldGuid in linkedNotebookGuid, with
     * state_mask from combineFlags(stateMask, 0, 3) and dirty from setDirty. The stored notebook
     * guid and is_active are read before the update so offline status can be recounted for the old
     * and new notebooks. Tags, resources, reminders, shared notes and the external app target
     * follow, and a NOTE_UPDATED broadcast ends the call.
     */
    public static void updateLinkedNote(Context context, @NonNull Account2 account, String oldGuid, Note note, boolean fullDownload,
                                        boolean fetchResourceMetadata, String linkedNotebookGuid, BaseSession session, NotebookRestrictions restrictions, int stateMask, boolean setDirty) throws Exception {
        ContentValues values = buildNoteValues(account, note, fullDownload, fetchResourceMetadata);
        values.put("state_mask", Integer.valueOf(PermissionFlags.combineFlags(stateMask, 0, 3)));
        values.put("dirty", setDirty);

        // The draft JSON is written under oldGuid before the row changes, only when the note is
        // being marked dirty.
        if (setDirty)
            NoteMerger.writeDraftJson(account, oldGuid, true);

        boolean deckaruAlarmChanged = false;
        boolean nativeAlarmChanged = false;
        boolean removeHomeAlarm = false;
        if (note.getDeleted() != 0) {
            boolean[] results = new boolean[3];
            ReminderUtil.fillReminderStatus(account, results, oldGuid, false);
            deckaruAlarmChanged = results[0];
            nativeAlarmChanged = results[1];
            removeHomeAlarm = results[2];
        } else if (!oldGuid.equals(note.getGuid())) {
            boolean[] results = new boolean[3];
            ReminderUtil.fillReminderStatus(account, results, oldGuid, false);
            deckaruAlarmChanged = results[0];
            nativeAlarmChanged = results[1];
            removeHomeAlarm = results[2];
        }

        updateNoteAppDataValues2(account, oldGuid, note, linkedNotebookGuid);
        updateLinkedNoteClassifications(account, oldGuid, note, linkedNotebookGuid);

        String oldNotebookGuid = null;
        int oldActiveStatus = 0;
        boolean guidDiffers = false;
        Cursor c = null;
        try {
            c = account.getTagProvider().query(ScannableUris.LinkedNotes.getLinkedNoteUri(oldGuid),
                    new String[]{"notebook_guid", "is_active"}, null, null, null);
            if (c != null && c.moveToFirst()) {
                oldNotebookGuid = c.getString(0);
                // guidDiffers compares the incoming notebook guid with the stored notebook_guid,
                // so it means the note moved to another notebook, not that its own guid changed.
                guidDiffers = !note.getNotebookGuid().equals(c.getString(0));
                oldActiveStatus = c.getInt(1);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        Uri uri = Uri.withAppendedPath(ScannableUris.LinkedNotes.linkedNotesUri, oldGuid);
        // The linked_notebook_guid selection limits the update to this linked notebook's copy, and
        // rowCount reports whether that copy existed.
        int rowCount = account.getSyncClock().update(uri, values, "linked_notebook_guid =?", new String[]{linkedNotebookGuid});

        // Example: a stored row active in notebook A and an incoming note in notebook B give
        // activeInSameNotebook false and movedFromActive true, so B is updated with the new state
        // and A is recounted as well.
        boolean activeInSameNotebook = oldActiveStatus == 1 && !guidDiffers;
        boolean activeUpdated = rowCount > 0 && note.isActive();
        // note moved out of an active notebook: the source notebook is recounted too
        boolean movedFromActive = oldActiveStatus == 1 && guidDiffers;

        account.getNotebookProvider().updateOfflineStatus(note.getNotebookGuid(), true, activeInSameNotebook, activeUpdated);

        if (movedFromActive)
            account.getNotebookProvider().updateOfflineStatus(oldNotebookGuid, true, true, false);

        if (!oldGuid.equals(note.getGuid())) {
            addGuidUpdate2(account, oldGuid, note.getGuid(), note.getUpdateSequenceNum());

            updateShortcutsForNoteGuid(account, oldGuid, note);
        }

        // The result is carried on the NOTE_UPDATED broadcast sent at the end.
        boolean tagsUpdated = updateNoteTags(context, account, oldGuid, note, linkedNotebookGuid);

        updateNoteResources3(account, session, oldGuid, note, linkedNotebookGuid);

        if (deckaruAlarmChanged) {
            SyncService.setRemindersChanged(true);
            NotificationUtil.updateReminder(account, oldGuid, linkedNotebookGuid, null);
        } else if (nativeAlarmChanged || removeHomeAlarm) {
            SyncService.setReminderDatesChanged(true);
        }

        updateSharedNotes(account, note);

        ExternalAppTarget pd = ExternalAppTarget.getTargetFor(note.getAttributes().getContentClass());
        if (pd != null) {
            pd.onLinkedNoteUpdated(oldGuid, linkedNotebookGuid, note, note.isActive() ? 2 : 3, NotebookFlags.canModifyNotes(restrictions));
        }

        notifyNoteUpdated(context, oldGuid, tagsUpdated);
    }

    /**
     * Brings linked app data rows in line with the note. With a full map, keys missing from the
     * stored map are inserted under the new guid, stored keys absent from the map are deleted, and
     * the others get their new value. With keys only, stored keys outside the key set are deleted
     * and the rest kept. With no app data, appMap and keys stay null and nothing is deleted.
     * Constraint failures are logged with both maps and rethrown.
     */
    private static void updateNoteAppDataValues2(@NonNull Account2 account, String oldGuid, Note note, String linkedNotebookGuid) throws AuthInfo,
            TException, AccountLimitsException, UserInfo {

        String guid = note.getGuid();
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        Map<String, String> appMap = null;
        Set<String> keys = null;

        try {
            ApplicationData data = note.getAttributes().getApplicationData();
            if (data != null) {
                if (data.isSetFullMap()) {
                    appMap = data.getFullMap();
                } else {
                    keys = data.getKeysOnly();
                }
            }
        } catch (Exception e) {
            log.error("updateNoteAppDataValues()::error" + e.toString(), e);
            keys = null;
        }

        boolean updateGuids = true;
        //when old guid is updated guid then only update
        if (guid.equalsIgnoreCase(oldGuid))
            updateGuids = false;

        // A null stored map counts as empty and disables the final guid move, so there is nothing
        // to carry over.
        Map<String, String> map = account.getSearchHelper().getAppDataMap(oldGuid, true);
        if (map == null) {
            map = new HashMap<String, String>();
            updateGuids = false;
        }

        try {
            if (appMap != null) {
                for (Map.Entry<String, String> entry : appMap.entrySet()) {
                    String key = entry.getKey();
                    if (!map.containsKey(key)) {
                        values.put("guid", guid);
                        values.put("linked_notebook_guid", linkedNotebookGuid);
                        values.put("key", key);
                        values.put("value", entry.getValue());
                        values.put("map_type", CacheDataKey.APP_DATA.getValue());
                        account.getSyncClock().insert(ScannableUris.LinkedNoteAttrData.uri, values);
                    }
                }
            }

            for (String key : map.keySet()) {
                // && binds tighter than ||, so a key is deleted when the full map lacks it or when
                // the key set lacks it. Example: stored keys x and y with a full map holding x and
                // z: x is updated, y deleted, and z was inserted above.
                if (appMap != null && !appMap.containsKey(key) || (keys != null && !keys.contains(key))) {
                    account.getAccountFacade().delete(ScannableUris.LinkedNoteAttrData.uri, "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?",
                            new String[]{key, guid, linkedNotebookGuid, CacheDataKey.APP_DATA.getValue()});
                    map.remove(key);
                } else { //update content with new guid for which source exists in the local notebook
                    if (appMap != null) {
                        values.put("guid", guid);
                        values.put("value", appMap.get(key));
                        account.getSyncClock().update(ScannableUris.LinkedNoteAttrData.uri, values, "guid =? AND map_type =? AND key =?", new String[]{oldGuid, CacheDataKey.APP_DATA.getValue(), key});
                    }

                }
            }

            // Once inserts, deletes and value updates are done, every app data row still under
            // oldGuid is moved to the new guid in one update.
            if (updateGuids) {
                //everything ready now set new GUID
                values.clear();
                values.put("guid", guid);
                account.getSyncClock().update(ScannableUris.LinkedNoteAttrData.uri, values, "guid=? AND map_type=?", new String[]{oldGuid, CacheDataKey.APP_DATA.getValue()});
            }
        } catch (SQLiteConstraintException e) {
            log.warn("Failed to update AppDataMap for note:" + note.getGuid() + " old AppDataMap:" + map + " new AppDataMap: " + appMap, e);
            throw e;
        }
    }

    /**
     * Inserts business notes, resolving each note's local notebook guid from notebooksMap or,
     * without an entry, from NotebookMapper. Rows for each note are built by saveNoteData and
     * flushed with false right after it, then with true once all notes are done. Active, undeleted
     * notes are counted per notebook and the counts applied once a linked note flush reports
     * changed rows. A snippet row per note follows the same flush pattern, and active notes are
     * finally announced to their external app target.
     */
    public static void addBusinessNotes2(Account2 account, Collection<Note> notes,
                                         Map<String, RemoteNotebook> notebooksMap,
                                         LinkedNoteStoreClient linkedNoteStoreClient,
                                         boolean useContentValuesSet) throws Exception {

        if (notes == null) {
            return;
        }
        log.debug("addBusinessNotes()::" + notes.size() + " notes");

        ArrayList<ContentValues> linkedNoteValues = new ArrayList<>();
        ArrayList<ContentValues> linkedResourceValues = new ArrayList<>();
        ArrayList<ContentValues> linkedNoteBookInfoValues = new ArrayList<>();
        ArrayList<ContentValues> linkedAttrValues = new ArrayList<>();
        ArrayList<ContentValues> linkedAppDataValues = new ArrayList<>();
        ArrayList<ContentValues> linkedResourceAppDataValues = new ArrayList<>();
        ArrayList<ContentValues> bulkSnippetGuidValues = new ArrayList<>();
        ArrayList<ContentValues> sharedNoteValues = new ArrayList<>();

        Map<String, Integer> noteCountHash = new HashMap<>();
        for (Note note : notes) {
            final RemoteNotebook rnb = notebooksMap.get(note.getNotebookGuid());
            String localGuid = null;
            if (rnb == null) {
                log.debug("addBusinessNotes()::no RemoteNotebook entry for " +
                        note.getNotebookGuid() + " Inserting with pre-determined remote notebook guid.");
                localGuid = NotebookMapper.INSTANCE.guidOf(note.getNotebookGuid());
            } else {
                localGuid = rnb.getGuid();
            }
            // useContentValuesSet reaches buildNoteValues as useLocation through saveNoteData's
            // readyToSync, so it decides whether addresses are looked up.
            saveNoteData(account, note, localGuid, linkedNoteStoreClient, linkedNoteValues,
                    linkedAttrValues, linkedAppDataValues, linkedNoteBookInfoValues,
                    linkedResourceValues, linkedResourceAppDataValues, sharedNoteValues, useContentValuesSet);
            // Tag and resource rows are flushed before the note rows, and attribute, resource app
            // data and shared-note rows after them.
            AppHelper.flushContentValues(account, linkedNoteBookInfoValues, false, ScannableUris.LinkedNoteTags.uri);
            AppHelper.flushContentValues(account, linkedResourceValues, false, ScannableUris.LinkedResources.uri);
            int rowsChanged = AppHelper.flushContentValues(account, linkedNoteValues, false, ScannableUris.LinkedNotes.linkedNotesUri);
            if (note.isActive() && note.getDeleted() == 0) {
                Integer nc = noteCountHash.get(note.getNotebookGuid());
                if (nc == null) {
                    nc = 0;
                }
                noteCountHash.put(note.getNotebookGuid(), nc + 1);
            }

            // Counts are applied only when the flush reports changed rows; otherwise they stay in
            // noteCountHash and are applied with a later note's flush or the final one.
            if (rowsChanged > 0) {
                if (!noteCountHash.isEmpty()) {
                    for (Map.Entry<String, Integer> nb : noteCountHash.entrySet()) {
                        account.getNotebookProvider().updateNoteCount(nb.getKey(), true, true, nb.getValue());
                    }
                    noteCountHash.clear();
                }
            }
            AppHelper.flushContentValues(account, linkedAttrValues, false, ScannableUris.LinkedNoteAttrData.uri);
            AppHelper.flushContentValues(account, linkedResourceAppDataValues, false, ScannableUris.LinkedResourceAppData.uri);
            AppHelper.flushContentValues(account, sharedNoteValues, false, ScannableUris.SharedNotes.uri);
            final List<Resource2> resources = note.getResources();
            final Iterator<Resource2> resourceIterator = resources == null ? null : resources.iterator();

            final ThumbnailHelper.ThumbnailCandidate candidate = ThumbnailHelper.selectBestCandidate(note.getAttributes().getContentClass(), resourceIterator, note.getGuid());

            final String mimeType = candidate != null ? candidate.mimeType : null;

            ContentValues content = new ContentValues();
            content.put("note_guid", note.getGuid());
            // A note with a thumbnail mime type gets usn 0, the value the resource update paths
            // treat as a snippet row without a thumbnail yet; without one the note's usn is stored
            // directly.
            content.put("usn", TextUtils.isEmpty(mimeType) ?
                    note.getUpdateSequenceNum() : 0);
            content.putNull("snippet");
            content.put("res_count", resources == null ? 0 : resources.size());
            content.put("has_multiple_mime_types", ThumbnailHelper.hasMixedMimeTypes(resourceIterator));
            content.put("mime_type", mimeType);
            if (candidate != null) {
                content.put("res_guid", candidate.guid);
                content.put("bit_mask", candidate.postItFlag);
            } else {
                content.putNull("res_guid");
                content.put("bit_mask", 0);

            }
            bulkSnippetGuidValues.add(content);
            // Unlike addLinkedNotes2, which upserts snippet rows after the loop, snippet rows here
            // are flushed after each note and once more at the end.
            AppHelper.flushContentValues(account, bulkSnippetGuidValues, false, ScannableUris.NotebookSnippets.snippetsUri);
        }
        AppHelper.flushContentValues(account, linkedNoteBookInfoValues, true, ScannableUris.LinkedNoteTags.uri);
        AppHelper.flushContentValues(account, linkedResourceValues, true, ScannableUris.LinkedResources.uri);
        int rowsInserted = AppHelper.flushContentValues(account, linkedNoteValues, true, ScannableUris.LinkedNotes.linkedNotesUri);
        if (rowsInserted > 0) {
            if (!noteCountHash.isEmpty()) {
                for (Map.Entry<String, Integer> nb : noteCountHash.entrySet()) {
                    account.getNotebookProvider().updateNoteCount(nb.getKey(), true, true, nb.getValue());
                }
                noteCountHash.clear();
            }
        }
        AppHelper.flushContentValues(account, linkedAttrValues, true, ScannableUris.LinkedNoteAttrData.uri);
        AppHelper.flushContentValues(account, linkedResourceAppDataValues, true, ScannableUris.LinkedResourceAppData.uri);
        AppHelper.flushContentValues(account, bulkSnippetGuidValues, true, ScannableUris.NotebookSnippets.snippetsUri);
        AppHelper.flushContentValues(account, sharedNoteValues, true, ScannableUris.SharedNotes.uri);
        // A second pass notifies the external app targets only after all rows are flushed; notes
        // without a remote notebook entry are reported as not editable.
        for (Note note : notes) {
            final RemoteNotebook rnb = notebooksMap.get(note.getNotebookGuid());
            boolean canEditNoteInNotebook = true;
            String notebookGuid = null;
            if (rnb == null) {
                notebookGuid = NotebookMapper.INSTANCE.guidOf(note.getNotebookGuid());
                canEditNoteInNotebook = false;
            } else {
                notebookGuid = rnb.getGuid();
                canEditNoteInNotebook = NotebookFlags.canModifyNotes(NotebookFlags.toRestrictions(rnb.getPermissions()));
            }
            if (note.isActive()) {
                final ExternalAppTarget appTarget = ExternalAppTarget.getTargetFor(note.getAttributes().getContentClass());
                if (appTarget != null) {
                    appTarget.onNoteUpdated(notebookGuid, note, canEditNoteInNotebook);
                }

            }
        }
    }

    /**
     * Brings linked classification rows in line with the note. Keys missing from the stored map
     * are inserted under the new guid with this notebook, stored keys absent from the note are
     * deleted, and when the guid changed the remaining rows under oguid are moved to nguid. A null
     * map on the note counts as empty, so stored keys are all treated as removed; a null stored
     * map counts as empty and disables the move.
     */
    private static void updateLinkedNoteClassifications(@NonNull Account2 account,
                                                        String oguid, Note note, String linkedNotebookGuid) {
        String nguid = note.getGuid();
        ContentValues contentValues = new ContentValues();
        contentValues.put("guid", nguid);
        contentValues.put("linked_notebook_guid", linkedNotebookGuid);
        Map<String, String> primitiveMap = null;
        try {
            primitiveMap = note.getAttributes().getClassifications();
        } catch (Exception e) {
            log.error("updateLinkedNoteAttributesClassficationDataValues()::error" + e.toString(), e);
        }
        boolean changeGuid = !nguid.equalsIgnoreCase(oguid);
        Map<String, String> dbDataKeys = account.getSearchHelper().getClassificationData(oguid, true);
        Map<String, String> clientDataKeys = primitiveMap == null ? new HashMap<String, String>() : primitiveMap;
        if (dbDataKeys == null) {
            changeGuid = false;
            dbDataKeys = new HashMap<>();
        }

        try {
            for (String dataKey : clientDataKeys.keySet()) {
                String value = clientDataKeys.get(dataKey);
                if (!dbDataKeys.containsKey(dataKey)) {
                    contentValues.put("key", dataKey);
                    contentValues.put("value", value);
                    contentValues.put("map_type", CacheDataKey.CLASSIFICATION_DATA.getValue());
                    account.getSyncClock().insert(ScannableUris.LinkedNoteAttrData.uri, contentValues);
                }
            }
            for (String dataKey : dbDataKeys.keySet()) {
                if (!clientDataKeys.containsKey(dataKey)) {
                    account.getAccountFacade().delete(ScannableUris.LinkedNoteAttrData.uri,
                            "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?", new String[]{
                                    dataKey, nguid, linkedNotebookGuid, CacheDataKey.CLASSIFICATION_DATA.getValue()});
                }
            }

            if (changeGuid) {
                contentValues.clear();
                contentValues.put("guid", nguid);
                account.getSyncClock().update(ScannableUris.LinkedNoteAttrData.uri, contentValues,
                        "guid=? AND map_type=?",
                        new String[]{oguid, CacheDataKey.CLASSIFICATION_DATA.getValue()});
            }
        } catch (SQLiteConstraintException ex) {
            log.warn("Failed to update AppDataKeys for note:" + note.getGuid() + " old AppDataKeys:" + dbDataKeys + " new AppDataKeys: " + clientDataKeys, ex);
            throw ex;
        }
    }

    /**
     * Records the old-to-new guid mapping with the usn in the guid updates table. When TextStore
     * holds the old guid it is switched to the new one, so it keeps pointing at the same item
     * after the rename.
     */
    public static void addGuidUpdate2(@NonNull Account2 account, String oldGuid, String newGuid, int USN) {

        ContentValues values = new ContentValues();
        values.put("old_guid", oldGuid);
        values.put("new_guid", newGuid);
        values.put("usn", USN);
        log.debug("tttttttt addGuidUpdate2(): " + oldGuid + " -> " + newGuid);

        account.getSyncClock().insert(ScannableUris.GuidUpdates.uri, values);
        final TextStore instance = TextStore.INSTANCE;
        if (oldGuid.equals(instance.getValue())) {
            instance.setValue(newGuid);
        }
    }

    /**
     * Update the USN value for the given note in the database.
     */
    public static void updateLinkedNoteGuidsAndUsnOnly2(@NonNull Account2 account, String guid, String linkedNotebookGuid,
                                                        Note localNote) {

        // With a non-empty guid, the linked note stored under guid is renamed to the note's guid,
        // and its app data, classification, tag, resource and snippet rows follow, along with a
        // guid update record and the shortcuts. With a null guid only the usn of the note row and
        // its snippet row is written, selected by the note's own guid. The note row update is
        // limited to linkedNotebookGuid.
        String reguid = localNote.getGuid();

        log.debug("updateLinkedNoteGuidsAndUsnOnly()::updating notes::" + reguid + " passed guid =" + guid);
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(guid)) {
            values.put("guid", reguid);
        }
        values.put("usn", localNote.getUpdateSequenceNum());
        account.getSyncClock().update(Uri.withAppendedPath(ScannableUris.LinkedNotes.linkedNotesUri,
                guid != null ? guid : localNote.getGuid()),
                values, "linked_notebook_guid =?", new String[]{linkedNotebookGuid});
        if (!TextUtils.isEmpty(guid)) {
            values.clear();
            values.put("guid", reguid);
            account.getSyncClock().update(ScannableUris.LinkedNoteAttrData.uri, values,
                    "guid=? AND map_type=?",
                    new String[]{guid, CacheDataKey.APP_DATA.getValue()});

            values.clear();
            values.put("guid", reguid);
            account.getSyncClock().update(ScannableUris.LinkedNoteAttrData.uri, values,
                    "guid=? AND map_type=?",
                    new String[]{guid, CacheDataKey.CLASSIFICATION_DATA.getValue()});

            addGuidUpdate2(account, guid, localNote.getGuid(), localNote.getUpdateSequenceNum());

            values.clear();
            values.put("note_guid", reguid);
            account.getSyncClock().update(ScannableUris.LinkedNoteTags.uri, values,
                    "note_guid=?", new String[]{guid});
            updateShortcutsForNoteGuid(account, guid, localNote);
        }

        if (!TextUtils.isEmpty(guid)) {
            values.clear();
            values.put("note_guid", localNote.getGuid());
            account.getSyncClock().update(ScannableUris.LinkedResources.uri, values, "note_guid=?", new String[]{guid});
        }
        values.clear();
        if (!TextUtils.isEmpty(guid)) {
            values.put("note_guid", localNote.getGuid());
        }
        values.put("usn", localNote.getUpdateSequenceNum());

        account.getSyncClock().update(ScannableUris.NotebookSnippets.snippetsUri, values, "note_guid=?",
                new String[]{guid != null ? guid : localNote.getGuid()});

        // The external app target learns whether the notebook is writable from restrictions that
        // blockingGet waits for on the calling thread.
        final ExternalAppTarget appTarget = ExternalAppTarget.getTargetFor(localNote.getAttributes().getContentClass());
        if (appTarget != null) {
            NotebookRestrictions restrictions = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(account, linkedNotebookGuid).blockingGet();
            final boolean canWrite = NotebookFlags.canModifyNotes(restrictions);
            appTarget.onLinkedNoteUpdated(guid == null ? localNote.getGuid() : guid, linkedNotebookGuid, localNote,
                    localNote.isActive() ? 2 : 3,
                    canWrite);
        }

    }

    /**
     * Add Linked Notes to the database.
     *
     * @param notes              Notes to be added.
     * @param linkedNotebookGuid Notebook to add it to in the db.
     */
    public static void addLinkedNotes2(Account2 account, @Nullable Collection<Note> notes,
                                       String linkedNotebookGuid, BaseSession session, NotebookRestrictions restrictions,
                                       boolean useContentValuesSet) throws Exception {

        // Inserts notes of one linked notebook. Rows for each note are built by saveNoteData and
        // flushed with false after the note and with true at the end; snippet rows are held until
        // the end and upserted by note_guid. Active, undeleted notes that hasNote does not already
        // find are counted per notebook, and the counts are applied when a linked note flush
        // reports changed rows. Active notes are then announced with the notebook's writability
        // from restrictions.
        if (notes == null) {
            return;
        }
        log.debug("addLinkedNotes()::" + notes.size() + " notes");

        ArrayList<ContentValues> linkedNoteValues = new ArrayList<>();
        ArrayList<ContentValues> linkedResourceValues = new ArrayList<>();
        ArrayList<ContentValues> linkedNoteBookInfoValues = new ArrayList<>();
        ArrayList<ContentValues> linkedAttrValues = new ArrayList<>();
        ArrayList<ContentValues> linkedAppDataValues = new ArrayList<>();
        ArrayList<ContentValues> linkedResourceAppDataValues = new ArrayList<>();
        ArrayList<ContentValues> sharedNoteValues = new ArrayList<>();

        Map<String, Integer> noteCountHash = new HashMap<>();
        ArrayList<ContentValues> bulkSnippetGuidValues = new ArrayList<>();

        for (Note note : notes) {
            saveNoteData(account, note, linkedNotebookGuid, session, linkedNoteValues,
                    linkedAttrValues, linkedAppDataValues, linkedNoteBookInfoValues,
                    linkedResourceValues, linkedResourceAppDataValues, sharedNoteValues, useContentValuesSet);
            AppHelper.flushContentValues(account, linkedNoteBookInfoValues, false, ScannableUris.LinkedNoteTags.uri);
            AppHelper.flushContentValues(account, linkedResourceValues, false, ScannableUris.LinkedResources.uri);
            // hasNote is checked before this note's row is flushed below, so a note already stored
            // before this call is not counted again.
            if (note.isActive() && note.getDeleted() == 0 && !account.getNotebookProvider().hasNote(note.getGuid(), note.getNotebookGuid(), true)) {
                Integer nc = noteCountHash.get(note.getNotebookGuid());
                if (nc == null) {
                    nc = 0;
                }
                noteCountHash.put(note.getNotebookGuid(), nc + 1);
            }

            int rowsChanged = AppHelper.flushContentValues(account, linkedNoteValues, false, ScannableUris.LinkedNotes.linkedNotesUri);
            if (rowsChanged > 0) {
                if (!noteCountHash.isEmpty()) {
                    for (Map.Entry<String, Integer> nb : noteCountHash.entrySet()) {
                        account.getNotebookProvider().updateNoteCount(nb.getKey(), true, true, nb.getValue());
                    }
                    noteCountHash.clear();
                }
            }
            AppHelper.flushContentValues(account, linkedAttrValues, false, ScannableUris.LinkedNoteAttrData.uri);
            AppHelper.flushContentValues(account, linkedResourceAppDataValues, false, ScannableUris.LinkedResourceAppData.uri);
            AppHelper.flushContentValues(account, sharedNoteValues, false, ScannableUris.SharedNotes.uri);
            final List<Resource2> resources = note.getResources();
            final Iterator<Resource2> resourceIterator = resources == null ? null : resources.iterator();

            final ThumbnailHelper.ThumbnailCandidate candidate = ThumbnailHelper.selectBestCandidate(note.getAttributes().getContentClass(), resourceIterator, note.getGuid());

            final String mimeType = candidate != null ? candidate.mimeType : null;

            ContentValues content = new ContentValues();
            content.put("note_guid", note.getGuid());
            content.put("usn", TextUtils.isEmpty(mimeType) ?
                    note.getUpdateSequenceNum() : 0);
            content.putNull("snippet");
            content.put("res_count", resources == null ? 0 : resources.size());
            content.put("has_multiple_mime_types", ThumbnailHelper.hasMixedMimeTypes(resourceIterator));
            content.put("mime_type", mimeType);
            if (candidate != null) {
                content.put("res_guid", candidate.guid);
                content.put("bit_mask", candidate.postItFlag);
            } else {
                content.putNull("res_guid");
                content.put("bit_mask", 0);

            }
            bulkSnippetGuidValues.add(content);
        }
        AppHelper.flushContentValues(account, linkedNoteBookInfoValues, true, ScannableUris.LinkedNoteTags.uri);
        AppHelper.flushContentValues(account, linkedResourceValues, true, ScannableUris.LinkedResources.uri);
        int rowsInserted = AppHelper.flushContentValues(account, linkedNoteValues, true, ScannableUris.LinkedNotes.linkedNotesUri);
        if (rowsInserted > 0) {
            if (!noteCountHash.isEmpty()) {
                for (Map.Entry<String, Integer> nb : noteCountHash.entrySet()) {
                    account.getNotebookProvider().updateNoteCount(nb.getKey(), true, true, nb.getValue());
                }
                noteCountHash.clear();
            }
        }

        AppHelper.flushContentValues(account, linkedAttrValues, true, ScannableUris.LinkedNoteAttrData.uri);
        AppHelper.flushContentValues(account, linkedResourceAppDataValues, true, ScannableUris.LinkedResourceAppData.uri);
        AppHelper.flushContentValues(account, sharedNoteValues, true, ScannableUris.SharedNotes.uri);
        // Upserting by note_guid updates an existing snippet row or inserts one, so notes re-added
        // here do not fail on an existing row.
        for (ContentValues value : bulkSnippetGuidValues) {
            account.getSyncClock().upsert(value, ScannableUris.NotebookSnippets.snippetsUri, "note_guid");
        }

        for (Note note : notes) {
            if (note.isActive()) {
                final ExternalAppTarget appTarget = ExternalAppTarget.getTargetFor(note.getAttributes().getContentClass());
                if (appTarget != null) {
                    appTarget.onNoteUpdated(linkedNotebookGuid, note, NotebookFlags.canModifyNotes(restrictions));
                }
            }
        }
    }

    /**
     * Use guid to get the accompanying resources in the db, then update these
     * resources with the resources in the given note.
     *
     * @param note Note to get new resources from.
     */
    private static void updateLinkedResources(@NonNull Account2 account, BaseSession session,
                                              String guid, Note note, String linkedNotebookGuid
    ) throws AccountLimitsException, TException, UserInfo, AuthInfo {

        // Updates only incoming resources whose body hash matches a stored resource of the note;
        // new incoming resources are not added and stored resources missing from the note are not
        // removed, unlike updateNoteResources3.
        List<Resource2> resources = note.getResources();
        Map<String, Resource> allResources = getResourcesByHash(account, guid, true, false);
        if (resources == null) {
            return;
        }
        for (Resource2 resource : resources) {
            String key = HashUtil.encodeHash(resource.getData().getBodyHash());
            if (allResources.containsKey(key)) {
                updateLinkedResource2(account, session, allResources.get(key).guid, linkedNotebookGuid, resource);
            }
        }
    }

    /**
     * Add a resource to the DB.
     */
    private static void addResource(@NonNull Account2 account, BaseSession session, Resource2 r, String linkedNotebookGuid)
            throws AccountLimitsException, TException, UserInfo, AuthInfo {

        // Inserts one linked resource with dirty false right away rather than in a batch; its app
        // data rows are flushed before the resource row.
        ArrayList<Resource2> resourceList = new ArrayList<>(1);
        resourceList.add(r);

        ArrayList<ContentValues> resourceInsertValues = new ArrayList<>(1);

        ArrayList<ContentValues> resourceAppDataKeysInsertValues = new ArrayList<>();
        collectResourceValues(session, resourceList, false, linkedNotebookGuid,
                resourceInsertValues, resourceAppDataKeysInsertValues);

        AppHelper.flushContentValues(account, resourceAppDataKeysInsertValues, true, ScannableUris.LinkedResourceAppData.uri);
        AppHelper.flushContentValues(account, resourceInsertValues, true, ScannableUris.LinkedResources.uri);
    }

    private static void updateNoteResources3(@NonNull Account2 account, BaseSession session, String noteGuid, Note note, String linkedNotebookGuid
    ) throws AccountLimitsException, TException, UserInfo, AuthInfo {

        // Reconciles the linked note's resources by body hash. Matched resources are updated and a
        // differing guid is recorded as a guid swap; unmatched incoming ones are inserted; stored
        // ones left over are deleted with their app data unless their usn is 0. The snippet row is
        // then rewritten or adjusted to match, updated by noteGuid and inserted when no row was
        // updated.
        List<Resource2> remoteResources = note.getResources();

        Map<String, Resource> allResources = getResourcesByHash(account, noteGuid, true, false);
        if (remoteResources == null) {
            remoteResources = new ArrayList<>();
        }

        // The map collects distinct mime types; more than one entry sets has_multiple_mime_types.
        Map<String, Boolean> uniqueTypes = new HashMap<>();
        boolean resourcesChanged = false;
        boolean guidsChanged = false;
        for (Resource2 resource : remoteResources) {
            uniqueTypes.put(resource.getMime(), true);
            String key = HashUtil.encodeHash(resource.getData().getBodyHash());
            if (allResources.containsKey(key)) {

                // Update existing resources
                final Resource localResource = allResources.get(key);
                String oldGuid = localResource.guid;
                updateLinkedResource2(account, session, oldGuid, linkedNotebookGuid, resource);
                if (!oldGuid.equals(resource.getGuid())) {
                    guidsChanged = true;
                    addGuidUpdate2(account, oldGuid, resource.getGuid(), resource.getUpdateSequenceNum());
                    log.debug("updateLinkedNoteResources()::resource guidswap: " + oldGuid + " -> " + resource.getGuid());

                }
                // Removing matched entries leaves only stored resources the note no longer carries
                // for the cleanup loop below.
                allResources.remove(key);
            } else {

                // Add new resources from note that don't exist in db.
                resourcesChanged = true;
                addResource(account, session, resource, linkedNotebookGuid);
            }
        }
        for (Resource resource : allResources.values()) {

            // Remove resources that don't exist in the note from db.
            if (resource.usn != 0) {
                resourcesChanged = true;
                // The resource row is deleted by its guid path and its app data rows by guid, so
                // no orphaned app data remains for it.
                account.getAccountFacade().delete(Uri.withAppendedPath(ScannableUris.LinkedResources.uri,
                        resource.guid),
                        null, null);
                account.getAccountFacade().delete(ScannableUris.LinkedResourceAppData.uri,
                        "guid=?",
                        new String[]{resource.guid});
            }
        }

        final ThumbnailHelper.ThumbnailCandidate candidate = ThumbnailHelper.findBestThumbnail(note.getAttributes().getContentClass(), remoteResources.iterator());

        final String mimeType = candidate != null ? candidate.mimeType : null;

        ContentValues content = null;
        // With resources added or removed, the whole snippet row is rewritten with usn 0 and the
        // thumbnail stored under the old note guid is deleted.
        if (resourcesChanged) {

            content = new ContentValues();

            content.put("has_multiple_mime_types", uniqueTypes.size() > 1);
            content.put("res_count", remoteResources.size());
            content.put("mime_type", mimeType);
            content.put("usn", 0);
            content.put("note_guid", note.getGuid());
            if (candidate != null) {
                content.put("res_guid", candidate.guid);
                content.put("bit_mask", candidate.postItFlag);
            } else {
                content.putNull("res_guid");
                content.put("bit_mask", 0);
            }

            ProviderUtils.deleteThumbnail(noteGuid, true, account);
        } else {
            // -1 from getThumbnailUsn means no snippet row; a positive value is the usn of a
            // stored thumbnail. For 0 or a changed guid: a video mime sets the note's usn and
            // moves the thumbnail data to the new guid, another mime deletes the thumbnail and
            // leaves usn unset, and no mime sets the note's usn.
            int usnInDb = ThumbnailHelper.getThumbnailUsn(account, noteGuid);
            if (usnInDb == -1) {

                // No snippet record found for the note; make a new one.
                content = new ContentValues();

                content.put("usn", 0);
                content.put("has_multiple_mime_types", uniqueTypes.size() > 1);
                content.put("res_count", remoteResources.size());
                content.put("mime_type", mimeType);
                content.put("note_guid", note.getGuid());

                if (candidate != null) {
                    content.put("res_guid", candidate.guid);
                    content.put("bit_mask", candidate.postItFlag);
                } else {
                    content.putNull("res_guid");
                    content.put("bit_mask", 0);
                }
            } else if (usnInDb == 0 || !noteGuid.equals(note.getGuid())) {

                // Entry exists in db, but has no thumbnail or the note guid changed.
                content = new ContentValues();
                content.put("note_guid", note.getGuid());
                if (!TextUtils.isEmpty(mimeType)) {
                    if (mimeType.startsWith("video/")) {
                        content.put("usn", note.getUpdateSequenceNum());
                        ProviderUtils.moveThumbnailData2(noteGuid, note.getGuid(), true, account);
                    } else {
                        ProviderUtils.deleteThumbnail(noteGuid, true, account);
                    }
                } else {
                    content.put("usn", note.getUpdateSequenceNum());
                }

            } else if (usnInDb > 0) {

                // Thumbnails may exist but may be out of date wrt USN
                if (usnInDb != note.getUpdateSequenceNum()) {
                    content = new ContentValues();
                    content.put("usn", note.getUpdateSequenceNum());
                }
            }
            // A guid swap can change which resource guid the thumbnail candidate names, so
            // res_guid and bit_mask are refreshed whenever a row is being written.
            if (guidsChanged && candidate != null && content != null) {
                content.put("res_guid", candidate.guid);
                content.put("bit_mask", candidate.postItFlag);
            }
        }

        if (content != null) {
            // The update is selected by the old noteGuid, so a row whose note guid changes is
            // found and repointed in the same write; with no row updated the values are inserted.
            int rows = account.getSyncClock().update(ScannableUris.NotebookSnippets.snippetsUri,
                    content, "note_guid=?", new String[]{noteGuid});

            if (rows == 0) {
                account.getSyncClock().insert(ScannableUris.NotebookSnippets.snippetsUri, content);
            }
        }
    }

    /**
     * The note is added through addNotes2 as a one-element list, with true as its last argument.
     */
    public static void addNote2(@NonNull Account2 dataStore, Note cNote,
                                boolean deleteResources, boolean checkTags, BaseSession session,
                                NoteStoreCache cache
    ) throws Exception {
        log.debug("addNote()::" + cNote.getGuid());
        List<Note> list = new ArrayList<>(1);
        list.add(cNote);
        addNotes2(dataStore, list, session, cache, true);
    }

    /**
     * Brings the linked note's tag links in line with the note and returns whether a tag was added
     * or a removal handled. Stored tags that are not dirty are unlinked directly. A dirty stored
     * tag is unlinked, and its tag deleted when unused, if a linked tag of the same lower-cased
     * name is among the note's tags; otherwise, when SyncService says it can't be removed, the
     * link stays and the note is marked dirty. The name map is built once, on the first dirty tag.
     */
    private static boolean updateNoteTags(Context context, @NonNull Account2 dataStore, String targetGuid,
                                          Note cNote, String linkedNotebookGuid) {
        boolean updated = false;
        final String noteGuid = cNote.getGuid();
        final ContentValues content = new ContentValues();
        content.put("note_guid", noteGuid);
        content.put("linked_notebook_guid", linkedNotebookGuid);
        List<String> sourceTags = cNote.getTagGuids();
        boolean guidChanged = !noteGuid.equalsIgnoreCase(targetGuid);
        List<String> noteTagGuids = dataStore.getResourceProvider().getTagGuidsForNote(targetGuid, true);
        if (sourceTags == null) {
            sourceTags = Collections.emptyList();
        }
        if (noteTagGuids == null) {
            noteTagGuids = Collections.emptyList();
            // No stored tags means nothing to move, so the guid move at the end is skipped.
            guidChanged = false;
        }
        Map<String, String> tagNameToLinkedGuid = null;
        boolean isUsersNotebook = false;
		/*
		 * Sync tags associated with this note
		 */
        boolean preserveTagsDueToError = false;

        try {

            for (String newTagGuid : sourceTags) {

                if (!noteTagGuids.contains(newTagGuid)) {
                    content.put("tag_guid", newTagGuid);
                    dataStore.getSyncClock().insert(LinkedNoteTags.uri, content);
                    updated = true;
                }
            }
            for (String oldTagGuid : noteTagGuids) {
                if (!sourceTags.contains(oldTagGuid)) {

                    //figure out if oldTagGuid is a personal tag or business tag

                    if (!dataStore.getResourceProvider().isTagDirty(oldTagGuid, true)) {
                        dataStore.getAccountFacade().delete(LinkedNoteTags.uri, "tag_guid=? AND note_guid =?",
                                new String[]{oldTagGuid, targetGuid});
                    } else {
                        if (tagNameToLinkedGuid == null) {
                            NotebookShareInfo linkedNotebook = dataStore.getNotebookProvider().getLinkedNotebookInfo(
                                    linkedNotebookGuid);

                            // isUsersNotebook is true when the linked notebook's owner is the
                            // account's user, and it chooses the business tag table in
                            // getLinkedTagGuidsByName.
                            if (linkedNotebook.ownerUserId == dataStore.getAccountInfo().getUserId()) {
                                isUsersNotebook = true;
                            }
                            //map the names of the note's tags to linked tag guids
                            tagNameToLinkedGuid = getLinkedTagGuidsByName(dataStore, sourceTags, linkedNotebookGuid,
                                    isUsersNotebook);
                        }

                        //Check if there are linked tags already present for this note, then we can remove the old tag guid.
                        if (tagNameToLinkedGuid.size() > 0 && tagNameToLinkedGuid.containsKey(dataStore.getResourceProvider().getTagName(oldTagGuid, true)
                                .toLowerCase())) {

                            dataStore.getAccountFacade().delete(LinkedNoteTags.uri, "tag_guid=? AND note_guid =?",
                                    new String[]{oldTagGuid, targetGuid});
                            dataStore.getResourceProvider().deleteUnusedLinkedTag(oldTagGuid, linkedNotebookGuid,
                                    isUsersNotebook);
                            continue;
                        }

                        // keep the old tag guid if it can't be removed yet; the note is marked dirty below
                        if (!SyncService.canRemoveTag(dataStore, oldTagGuid, linkedNotebookGuid)) {
                            log.debug("preserving old tag guid =" + oldTagGuid);
                            preserveTagsDueToError = true;
                        }
                    }

                    // updated is set even when the link was preserved, so a kept dirty tag still
                    // counts as a tag change.
                    updated = true;
                }
            }
            // Links inserted above already use the new guid and removals above used targetGuid, so
            // moving the remaining rows last completes the rename.
            if (guidChanged) {
                //move the tag rows of the old note guid to the new one
                content.clear();
                content.put("note_guid", noteGuid);
                dataStore.getSyncClock().update(LinkedNoteTags.uri, content,
                        "note_guid=?", new String[]{targetGuid});
            }
            if (preserveTagsDueToError) {
                //old tags were preserved, so mark the note dirty
                content.clear();
                content.put("dirty", 1);
                dataStore.getSyncClock().update(LinkedNotes.linkedNotesUri, content,
                        "guid=?", new String[]{noteGuid});
            }

        } catch (SQLiteConstraintException e1) {

            log.warn("Failed to update tags for note:" + cNote.getGuid() + " old tags:" + noteTagGuids + " new tags: " + sourceTags, e1);
            throw e1;
        }
        return updated;
    }

    /**
     * Inserts personal notes. Each note's rows are collected, flushed with false, and its snippet
     * row upserted by note_guid; after the loop every list is flushed with true. Each active,
     * undeleted note adds 1 to its notebook's count right away. Note sizes are summed per notebook
     * and applied once all rows are flushed; two notes of 3500 and 1500 bytes in one notebook
     * adjust it by 5000. Active notes are finally announced to their external app targets.
     */
    public static void addNotes2(
            @NonNull Account2 dataStore, Collection<Note> cNotes,
            BaseSession session,
            NoteStoreCache cache, boolean checkTags
    ) throws Exception {
        if (cNotes == null) {
            return;
        }
        log.debug("addNotes()::bulk inserting notes::" + cNotes.size());
        final ArrayList<ContentValues> noteTagValues = new ArrayList<>();
        final ArrayList<ContentValues> resourceAppDataValues = new ArrayList<>();
        final ArrayList<ContentValues> noteValues = new ArrayList<>();
        final ArrayList<ContentValues> noteAttrDataValues = new ArrayList<>();
        final ArrayList<ContentValues> noteDataValues = new ArrayList<>();
        final ArrayList<ContentValues> resourceAppValues = new ArrayList<>();
        final ArrayList<ContentValues> sharedNoteValues = new ArrayList<>();

        Map<String, Long> notebooksToBeUpdated = new HashMap<>();
        for (Note cNote : cNotes) {
            // checkTags arrives at collectNoteValues as updateLastEditedVersion, which decides
            // whether addresses are looked up.
            long snippetValues = collectNoteValues(dataStore, cNote, session, cache,
                    noteValues,
                    noteAttrDataValues,
                    noteDataValues,
                    noteTagValues,
                    resourceAppValues,
                    resourceAppDataValues,
                    sharedNoteValues,
                    checkTags);

            //per notebook totals, applied once all notes are stored
            Long nbUpdateValue = notebooksToBeUpdated.get(cNote.getNotebookGuid());
            if (nbUpdateValue == null) {
                notebooksToBeUpdated.put(cNote.getNotebookGuid(), snippetValues);

            } else {
                notebooksToBeUpdated.put(cNote.getNotebookGuid(), nbUpdateValue + snippetValues);
            }

            //flush the batched rows of this note
            Uri uri = ScannableUris.NoteAttrData.uri;
            AppHelper.flushContentValues(dataStore, noteAttrDataValues, false, uri);
            AppHelper.flushContentValues(dataStore, noteDataValues, false, uri);
            AppHelper.flushContentValues(dataStore, noteTagValues, false, NoteTags.uri);
            AppHelper.flushContentValues(dataStore, resourceAppValues, false, Resources2.uri);
            AppHelper.flushContentValues(dataStore, resourceAppDataValues, false, ResourceAppData.uri);
            AppHelper.flushContentValues(dataStore, noteValues, false, Notes.notesUri);
            AppHelper.flushContentValues(dataStore, sharedNoteValues, false, SharedNotes.uri);

            // Unlike the linked paths, the count is raised per note without waiting for a flush
            // result.
            if (cNote.isActive() && cNote.getDeleted() == 0) {
                dataStore.getNotebookProvider().updateNoteCount(cNote.getNotebookGuid(), false, true, 1);
            }

            List<Resource2> resources = cNote.getResources();
            Iterator<Resource2> resourceIterator = resources == null ? null : resources.iterator();
            ThumbnailHelper.ThumbnailCandidate candidate = ThumbnailHelper.selectBestCandidate(
                    cNote.getAttributes().getContentClass(), resourceIterator, cNote.getGuid());
            String mimeType = candidate != null ? candidate.mimeType : null;

            ContentValues snippetCv = new ContentValues();
            snippetCv.put("note_guid", cNote.getGuid());
            //don't set usn if there is a resource with a mime type for the thumbnail
            snippetCv.put(
                    "usn", TextUtils.isEmpty(mimeType) ? cNote.getUpdateSequenceNum() : 0);
            //the snippet is left empty here
            snippetCv.putNull("snippet");
            //resource count of the note
            snippetCv.put("res_count", (resources == null) ? 0 : resources.size());

            snippetCv.put("has_multiple_mime_types", ThumbnailHelper.hasMixedMimeTypes(resourceIterator));

            snippetCv.put("mime_type", mimeType);
            if (candidate != null) {
                snippetCv.put("res_guid", candidate.guid);
                snippetCv.put("bit_mask", candidate.postItFlag);
            } else {
                snippetCv.putNull("res_guid");
                snippetCv.put("bit_mask", 0);
            }

            ArrayList<ContentValues> snippetValues1 = new ArrayList<>();
            snippetValues1.add(snippetCv);
            for (ContentValues cv : snippetValues1) {
                dataStore.getSyncClock().upsert(cv, NotebookSnippets.snippetsUri, "note_guid");
            }
            //flush out all the remaining contentvalues that were buffered
        }
        Uri uri = ScannableUris.NoteAttrData.uri;
        AppHelper.flushContentValues(dataStore, noteAttrDataValues, true, uri);
        AppHelper.flushContentValues(dataStore, noteDataValues, true, uri);
        AppHelper.flushContentValues(dataStore, noteTagValues, true, NoteTags.uri);
        AppHelper.flushContentValues(dataStore, resourceAppValues, true, Resources2.uri);
        AppHelper.flushContentValues(dataStore, resourceAppDataValues, true, ResourceAppData.uri);
        AppHelper.flushContentValues(dataStore, noteValues, true, Notes.notesUri);
        AppHelper.flushContentValues(dataStore, sharedNoteValues, true, SharedNotes.uri);

        //apply the per notebook totals
        for (Map.Entry<String, Long> entry : notebooksToBeUpdated.entrySet()) {
            dataStore.getNotebookProvider().adjustNotebookSize(entry.getKey(), entry.getValue());
        }

        for (Note note : cNotes) {
            if (note.isActive()) {
                ExternalAppTarget target = ExternalAppTarget.getTargetFor(note.getAttributes().getContentClass());
                if (target != null) {
                    // Personal notes are announced with no notebook guid and with write access.
                    target.onNoteUpdated(null, note, true);
                }
            }
        }
    }

    //points a single linked note and its rows at a new linked notebook guid
    private static void updateLinkedNotebookGuidOnly2(
            @NonNull Account2 dataStore, int state, String newLinkedNotebookGuid, String oldLinkedNotebookGuid
    ) {
        // Called with the note guid as newLinkedNotebookGuid and the target notebook guid as
        // oldLinkedNotebookGuid, so rows selected by the note guid in the linked note, attribute,
        // tag, resource and resource app data tables get linked_notebook_guid set to the second
        // value. A state other than 1 returns without writing.
        if (state != 1) return;
        log.debug("updateLinkedNotebookGuidOnly()::updating note::" + newLinkedNotebookGuid + " to point to new linkedNotebookGuid = " + oldLinkedNotebookGuid);
        ContentValues linkedNotesContent = new ContentValues();
        linkedNotesContent.put("linked_notebook_guid", oldLinkedNotebookGuid);
        dataStore.getSyncClock().update(LinkedNotes.getLinkedNoteUri(newLinkedNotebookGuid),
                linkedNotesContent, null, null);
        linkedNotesContent.clear();
        linkedNotesContent.put("linked_notebook_guid", oldLinkedNotebookGuid);
        dataStore.getSyncClock().update(LinkedNoteAttrData.uri, linkedNotesContent, "guid=?", new String[]{newLinkedNotebookGuid});
        linkedNotesContent.clear();
        linkedNotesContent.put("linked_notebook_guid", oldLinkedNotebookGuid);
        dataStore.getSyncClock().update(LinkedNoteTags.uri, linkedNotesContent, "note_guid=?", new String[]{newLinkedNotebookGuid});
        linkedNotesContent.clear();
        linkedNotesContent.put("linked_notebook_guid", oldLinkedNotebookGuid);
        dataStore.getSyncClock().update(LinkedResources.uri, linkedNotesContent, "note_guid=?", new String[]{newLinkedNotebookGuid});
        linkedNotesContent.clear();
        linkedNotesContent.put("linked_notebook_guid", oldLinkedNotebookGuid);
        // Resource app data rows carry resource guids, so they are selected through the resources
        // whose note_guid matches.
        dataStore.getSyncClock().update(LinkedResourceAppData.uri, linkedNotesContent, "guid IN (SELECT guid FROM linked_resources WHERE note_guid=?)", new String[]{newLinkedNotebookGuid});
    }

    //Saves a single resource
    private static void saveNoteRecords(@NonNull Account2 dataStore, BaseSession session,
                                        NoteStoreCache cache, Resource2 res, boolean linkedResources)
            throws AccountLimitsException, UserInfo, TException, AuthInfo {
        // Inserts one personal resource with dirty false; its app data rows are flushed before the
        // resource row.
        ArrayList<Resource2> resources = new ArrayList<>(1);
        resources.add(res);
        ArrayList<ContentValues> resourceValues = new ArrayList<>(1);
        ArrayList<ContentValues> resourceAppDataValues = new ArrayList<>();
        addResources(session, cache, resources, false, resourceValues, resourceAppDataValues);
        AppHelper.flushContentValues(dataStore, resourceAppDataValues, true, ResourceAppData.uri);
        AppHelper.flushContentValues(dataStore, resourceValues, true, Resources2.uri);
    }

    public static synchronized void updateLinkedNotes2(Context context,
                                                       Account2 dataStore, Collection<Note> cPartnerNotes,
                                                       String notebookGuid, BaseSession session,
                                                       NotebookRestrictions notebookRestrictions,
                                                       String userCacheBaseUri) throws Exception {
        // Updates notes of one linked notebook, one at a time, with the row looked up by guid and
        // notebook. A missing row leads to the sync-error match by usn 0 and hashes, which renames
        // the stored note to the server guid and copies its files, or else queues the note as new.
        // A present row with a sync-error match gets only its usn; an equal usn refreshes
        // resources only; a differing usn is merged under an edit lock and its reminder
        // notification updated or dismissed. Queued notes are inserted at the end by
        // addLinkedNotes2.
        log.debug("updateLinkedNotes()::" + cPartnerNotes.size() + " notes");
        ArrayList<Note> newNotes = new ArrayList<>();
        // The limit parameter caps the query at one row, the copy in this notebook.
        Uri uri = Uri.withAppendedPath(ScannableUris.contentUri, "alllinkednotes").buildUpon()
                .appendQueryParameter("limit", "1").build();
        for (Note cNote : cPartnerNotes) {
            Cursor c = null;
            boolean mNotifyObservers = false;
            String oldGuid = null;// real previous guid of this note
            String currentGuid = null;// newer current guid
            try {
                c = dataStore.getTagProvider().query(uri,
                        linkedNoteColumns,
                        "guid=? AND linked_notebook_guid=?",
                        new String[]{cNote.getGuid(), notebookGuid}, null);
                boolean exists = (c != null && c
                        .moveToFirst());
                if (!exists) {
                    //this code path covers CASE1 and CASE 2

                    //*****CASE1 --->1 -->reconcile case. If note is in sync error table*******
                    oldGuid = findNoteGuid(dataStore, cNote, true,
                            0, false, null, true, notebookGuid);
                    if (!TextUtils.isEmpty(oldGuid)) {
                        currentGuid = cNote.getGuid();

                        log.debug("[case 1,2 linked]matching note found in sync error table oldGuid = " + oldGuid + " new guid = " + currentGuid);

                        // The lock is taken outside the try, so if lockEditing throws, the finally
                        // that unlocks is never entered.
                        EditLockManager.getInstance().lockEditing(oldGuid);
                        log.debug("[case 1,2 linked]uploadNote::got lock");
                        try {
                            updateLinkedNoteGuidsAndUsnOnly2(dataStore, oldGuid, notebookGuid, cNote);
                            //copy the cache folder of the old note guid to the new one
                            if (!EditLockManager.getInstance().applyToSession(cNote.getUpdateSequenceNum(), oldGuid, currentGuid)) {
                                String userCacheDirString = dataStore.getNoteProvider().getNotePath2(currentGuid, true, true);
                                String partnerCacheDirString = dataStore.getNoteProvider().getNotePath2(oldGuid, true, false);
                                File partnerCacheDir = new File(partnerCacheDirString);
                                if (partnerCacheDir.exists()) {
                                    FileUtils2.copyDirectory(partnerCacheDir, new File(userCacheDirString));
                                }
                            }
                            log.debug("[case 1,2 linked]clearing the error table");
                            SyncService.clearSyncError(dataStore, oldGuid, null);

                        } finally {
                            try {
                                EditLockManager.getInstance().unlockEditing2(oldGuid);
                            } catch (Exception e) {
                                log.error("Couldn't release draft lock", e);
                            }
                        }
                        // continue inside try still runs the inner finally and then the outer one,
                        // which closes the cursor; mNotifyObservers is still false, so no second
                        // unlock happens there.
                        continue;
                    }
                    log.debug("+++ adding new linked note (" + cNote.getGuid() + ")");
                    newNotes.add(cNote);
                    continue;
                }

                //*****CASE 3,4**************************
                //note is in the sync error table and already present locally, with the same guid
                currentGuid = oldGuid = cNote.getGuid();

                // The lookup is restricted to the note's own guid and this notebook, with no usn
                // condition.
                if (!TextUtils.isEmpty(findNoteGuid(dataStore, cNote, false,
                        0, true, currentGuid, true, notebookGuid))) {
                    log.debug("[case 3,4 linked]matching note found in sync error table guid = " + oldGuid);
                    EditLockManager.getInstance().lockEditing(oldGuid);
                    log.debug("case 3,4 linked]uploadNote::got lock");
                    try {
                        updateLinkedNoteGuidsAndUsnOnly2(dataStore, null, notebookGuid, cNote);
                        EditLockManager.getInstance().applyToSession(cNote.getUpdateSequenceNum(), oldGuid, oldGuid);
                        log.debug("case 3,4 linked]clearing the error table");
                        SyncService.clearSyncError(dataStore, oldGuid, notebookGuid);
                        continue;
                    } finally {
                        try {
                            EditLockManager.getInstance().unlockEditing2(oldGuid);
                        } catch (Exception e) {
                            log.error("Couldn't release draft lock", e);
                        }
                    }
                }
                //------CASE 3,4 EXIT HERE------------------------

                int usn = c.getInt(7);
                c.getInt(0);
                if (usn == cNote.getUpdateSequenceNum())
                //we already have this version of the note, only update its resources
                {
                    log.debug("we already have the latest copy of this note:" + cNote.getGuid() + "++++++++++++++++++");
                    updateLinkedResources(dataStore, session,
                            cNote.getGuid(), cNote, notebookGuid);
                    continue;
                }
                //Check to see if reminder values have changed
                Reminder oldReminder = new Reminder(c.getLong(10),
                        c.getLong(9), c.getLong(11));
                Reminder newReminder = new Reminder(cNote.getAttributes());
                boolean timeChanged = !oldReminder.hasSameTimes(newReminder);
                boolean orderDoneTimeChanged = !oldReminder.hasSameOrderAndDoneTime(newReminder);
                // A change to the reminder times flags changed reminder dates. A change only to
                // order or done time flags changed reminders. No change flags neither.
                if (timeChanged) {
                    SyncService.setReminderDatesChanged(true);
                } else if (orderDoneTimeChanged) {
                    SyncService.setRemindersChanged(true);
                }
                log.debug("... updating linked note (" + cNote.getGuid() + ")");
                String lockedGuid = cNote.getGuid();
                log.debug("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++" + lockedGuid);
                EditLockManager.getInstance().lockEditing(lockedGuid);
                log.debug("uploadNote::got lock");
                // mNotifyObservers is set only after the lock is taken, and the outer finally
                // unlocks oldGuid, which was set to this note's guid above, so the lock is
                // released even if the merge throws.
                mNotifyObservers = true;
                try {
                    log.debug("uploadNote::got lock");
                    NoteMerger.performMerge(dataStore,
                            lockedGuid,
                            true,
                            cNote,
                            null,
                            null,
                            session, notebookRestrictions, notebookGuid, userCacheBaseUri);
                } finally {
                    log.debug("SyncService::released lock");
                }
                // For a note that had a scheduled reminder, the notification is updated with the
                // stored time unless the time changed and the new reminder is done or lacks a
                // time, in which case it is dismissed.
                if (oldReminder.isScheduled()) {
                    if (!(timeChanged && (newReminder.doneTime != null || newReminder.time == null))) {
                        NotificationUtil.updateReminder(dataStore, cNote.getGuid(),
                                cNote.getNotebookGuid(), oldReminder.time);
                    } else {
                        NotificationUtil.dismissReminder(dataStore, cNote.getGuid(),
                                cNote.getNotebookGuid(), null);
                    }
                }
            } finally {
                if (mNotifyObservers) {
                    try {
                        EditLockManager.getInstance().unlockEditing2(oldGuid);
                    } catch (Exception e) {
                        log.error("Couldn't release draft lock", e);
                    }
                }

                if (c != null) {
                    c.close();
                }
            }
        }
        //**CASE1--> B-->add new note**
        //if the note is not present in the DB
        if (newNotes.size() > 0) {
            addLinkedNotes2(dataStore, newNotes, notebookGuid, session, notebookRestrictions, true);
        }
    }

    /**
     * Builds a ContentValues object to be stored into the note database corresponding to NoteMetadata.
     *
     * @param context holds account
     * @param note is the NoteMetadata to store in the db
     * @param useCache true is the note is cached to the local db
     * @param useLocation determines whether or not to write addresses
     * @return holds all content values for the Note object
     */
    protected static ContentValues buildNoteValues(@NonNull Account2 context, Note note, boolean useCache, boolean useLocation) throws AccountLimitsException, TException, UserInfo, AuthInfo {
        // Builds the full set of note columns for inserts and for the linked replace and update
        // paths, including creator_id, which personal inserts remove. Coordinates of exactly 0, 0
        // count as no location; altitude and title quality are written only when set. With
        // useLocation the address columns are reset to null and then filled from a nearby stored
        // address when there is one. Reminder time is truncated to the minute, and share date and
        // key are nulled unless an active note has a share date.
        ContentValues noteValues = new ContentValues();

        noteValues.put("guid", note.getGuid());
        noteValues.put("usn", note.getUpdateSequenceNum());
        noteValues.put("title", note.getTitle());
        noteValues.put("notebook_guid", note.getNotebookGuid());
        noteValues.put("content_length", note.getContentLength());
        noteValues.put("content_hash", note.getContentHash());
        noteValues.put("created", note.getCreated());
        noteValues.put("deleted", note.getDeleted());
        noteValues.put("updated", note.getUpdated());
        noteValues.put("is_active", note.isActive());
        noteValues.put("cached", useCache);
        noteValues.put("note_restrictions",
                SharePermissionsMapper.toFlags(note.getRestrictions()));

        // A note without attributes is read through an empty NoteAttributes, so the columns below
        // get their unset values instead of failing.
        NoteAttributes attributes = note.isSetAttributes() ? note.getAttributes() : new NoteAttributes();
        noteValues.put("author", attributes.getAuthor());

        noteValues.put("creator_id", attributes.getCreatorId());
        noteValues.put("last_editor_id", attributes.getLastEditorId());

        Double latitude = attributes.isSetLatitude() ? attributes.getLatitude() : null;
        Double longitude = attributes.isSetLongitude() ? attributes.getLongitude() : null;
        // Only both being zero clears them; latitude 0 with longitude 5 is kept as a real
        // position.
        if ((latitude != null) && (longitude != null)) {
            if ((latitude == 0) && (longitude == 0)) {
                latitude = null;
                longitude = null;
            }
        }

        if (attributes.isSetAltitude()) {
            noteValues.put("altitude", attributes.getAltitude());
        }
        noteValues.put("latitude", latitude);
        noteValues.put("longitude", longitude);

        if (attributes.isSetNoteTitleQuality()) {
            noteValues.put("titleQuality", attributes.getNoteTitleQuality());
        }

        // Always reload the address columns together to prevent mismatched columns
        if (useLocation) {
            noteValues.putNull("city");
            noteValues.putNull("state");
            noteValues.putNull("country");
        }
        if (useLocation && (latitude != null) && (longitude != null)) {
            Address address = findAddress(context, latitude, longitude);
            if (address != null) {
                // Some notes don't get geocoded
                address.fillContentValues(noteValues, true);
            }
        }
        noteValues.put("source", attributes.getSource());
        noteValues.put("source_app", attributes.getSourceApplication());
        noteValues.put("source_url", attributes.getSourceURL());
        noteValues.put("subject_date", attributes.getSubjectDate());
        noteValues.put("conflict_guid", attributes.getConflictSourceNoteGuid());

        // Unset values are written as explicit nulls, so an update clears a value the server no
        // longer sends.
        if (attributes.isSetContentClass()) {
            noteValues.put("content_class", attributes.getContentClass());
        } else {
            noteValues.put("content_class", (String) null);
        }

        if (attributes.isSetPlaceName()) {
            noteValues.put("place_name",
                    attributes.getPlaceName());
        } else {
            noteValues.put("place_name", (String) null);
        }

        // Seconds and milliseconds are dropped: a reminder at 10:15:42.500 is stored as
        // 10:15:00.000.
        if (attributes.isSetReminderTime()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(attributes.getReminderTime());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            noteValues.put("task_due_date",
                    calendar.getTimeInMillis());
        } else {
            noteValues.put("task_due_date", (String) null);
        }

        if (attributes.isSetReminderDoneTime()) {
            noteValues.put("task_complete_date",
                    attributes.getReminderDoneTime());
        } else {
            noteValues.put("task_complete_date",
                    (String) null);
        }

        if (attributes.isSetReminderOrder()) {
            noteValues.put("task_date",
                    attributes.getReminderOrder());
        } else {
            noteValues.put("task_date",
                    (String) null);
        }

        // This overwrites the subject_date put above, storing null when the attribute is unset.
        if (attributes.isSetSubjectDate()) {
            noteValues.put("subject_date",
                    attributes.getSubjectDate());
        } else {
            noteValues.put("subject_date",
                    (String) null);
        }

        try {
            if (attributes.isSetShareDate()) {
                if (note.isActive()) {
                    noteValues.put("note_share_date", attributes.getShareDate());
                }
            }
        } catch (Exception e) {
            log.error("buildLinkedNoteValues()::error consumed", e);
        } finally {
            // The finally runs even when reading the share date threw, so a note without a stored
            // share date gets null date and key; an active note with a share date keeps any stored
            // share key, since the key is not in the values.
            if (!noteValues.containsKey("note_share_date")) {
                noteValues.put("note_share_date", (String) null);
                noteValues.put("note_share_key", (String) null);
            }
        }

        return noteValues;
    }

    /**
     * Skips the write when the stored linked resource has the same usn and dirty 0; any exception
     * while checking returns without writing. Otherwise the row stored under guid in this linked
     * notebook is overwritten with dirty false and its app data updated. An SQLException there is
     * handled by updating an existing row under the resource's new guid instead, without touching
     * app data; when no such row exists the exception is rethrown.
     */
    public static void updateLinkedResource2(@NonNull Account2 context, BaseSession session, String guid,
                                             String linkedNotebookGuid, Resource2 resource) throws AccountLimitsException, TException, UserInfo, AuthInfo {
        Cursor cur = null;
        try {
            cur = context.getTagProvider().query(Uri.withAppendedPath(ScannableUris.LinkedResources.uri, guid),
                    new String[]{"usn", "dirty"}, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                if (resource.getUpdateSequenceNum() == cur.getInt(0) && cur.getInt(1) == 0) {
                    log.debug("updateLinkedResource()::we already have the latest usn & non dirty for this res");
                    return;
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            if (cur != null) {
                cur.close();
            }

        }

        ContentValues resValues = buildResourceValues(resource);
        resValues.put("dirty", false);

        try {
            context.getSyncClock().update(Uri.withAppendedPath(ScannableUris.LinkedResources.uri, guid),
                    resValues, "linked_notebook_guid =?", new String[]{linkedNotebookGuid});
            updateResourceAppData(context, guid, resource, linkedNotebookGuid, session);
        } catch (SQLException e) {
            // The resource may already exist under its new guid
            String resourceNewGuid = resource.getGuid();
            log.error("Unable to update linked resource (" + guid + ") with new guid (" + resourceNewGuid + ")", e);

            cur = context.getTagProvider().query(ScannableUris.LinkedResources.uri,
                    new String[]{"guid"}, "guid=?",
                    new String[]{resourceNewGuid}, null);

            try {
                if (cur != null && cur.getCount() > 0) {
                    log.warn("Linked resource with guid (" + resourceNewGuid + ") already exists, update it instead");
                    // update existing one
                    context.getSyncClock().update(Uri.withAppendedPath(ScannableUris.LinkedResources.uri,
                            resourceNewGuid), resValues, null, null);
                } else {
                    throw e;
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
    }

    /**
     * Columns shared by linked resource inserts and updates. Altitude, latitude, longitude and
     * timestamp are written only when set, so an update leaves any stored value in place for an
     * unset attribute.
     */
    private static ContentValues buildResourceValues(@NonNull Resource2 resource) {
        ContentValues resValues = new ContentValues();

        resValues.put("guid", resource.getGuid());
        resValues.put("note_guid", resource.getNoteGuid());
        resValues.put("mime", resource.getMime());

        resValues.put("width", resource.getWidth());
        resValues.put("height", resource.getHeight());
        resValues.put("usn", resource.getUpdateSequenceNum());
        resValues.put("length", resource.getData().getSize());
        resValues.put("has_recognition", getRecognitionDataType(resource).getValue());

        resValues.put("hash", resource.getData().getBodyHash());

        ResourceAttributes attrs = resource.getAttributes();

        if (attrs.isSetAltitude()) {
            resValues.put("altitude", attrs.getAltitude());
        }
        resValues.put("camera_make", attrs.getCameraMake());
        resValues.put("camera_model", attrs.getCameraModel());
        resValues.put("filename", attrs.getFileName());

        if (attrs.isSetLatitude()) {
            resValues.put("latitude", attrs.getLatitude());
        }

        if (attrs.isSetLongitude()) {
            resValues.put("longitude", attrs.getLongitude());
        }

        resValues.put("source_url", attrs.getSourceURL());

        if (attrs.isSetTimestamp()) {
            resValues.put("timestamp", attrs.getTimestamp());
        }

        resValues.put("attachment", attrs.isAttachment());

        return resValues;
    }

    /**
     * Reconciles linked resource app data. noteGuid holds the guid the resource is stored under
     * and resourceGuid the incoming one. When they differ and keys are stored, the rows are first
     * moved to resourceGuid; then missing keys are inserted, keys gone from the server deleted,
     * and kept keys refreshed. Values are fetched from the server, one sync connection per key,
     * only when a stored or incoming key passes the handwriting check. Constraint failures are
     * logged and rethrown.
     */
    private static void updateResourceAppData(@NonNull Account2 context, String noteGuid, Resource2 resource, String linkedNotebookGuid,
                                              BaseSession session) throws TException, AccountLimitsException, UserInfo, AuthInfo {
        String resourceGuid = resource.getGuid();
        Set<String> serverKey = null;
        ContentValues keyvalue = new ContentValues();
        try {
            ApplicationData appData = resource.getAttributes().getApplicationData();
            if (appData != null) {
                serverKey = appData.getKeysOnly();
            }
        } catch (Exception e) {
            log.error("updateNoteAppDataValues()::error" + e.toString(), e);
        }
        boolean guidChanged = !resourceGuid.equalsIgnoreCase(noteGuid);
        List<String> localKey = getAppDataKeys(context, noteGuid, false);
        if (serverKey == null) {
            serverKey = Collections.emptySet();
        }

        if (localKey == null) {
            localKey = Collections.emptyList();
            // if localKey is null, no matter guidChanged or not we can't move caches
            guidChanged = false;
        }

        boolean containsHandwritingNote = false;
        for (String name : localKey) {
            containsHandwritingNote |= HandwritingUtils.isHandwritingNote(name);
        }

        for (String name : serverKey) {
            containsHandwritingNote |= HandwritingUtils.isHandwritingNote(name);
        }

        try {

            // move the existing app data to the new resource guid
            if (guidChanged) {
                // Moving first lets the inserts, deletes and updates below select rows by
                // resourceGuid alone.
                keyvalue.clear();
                keyvalue.put("guid",
                        resourceGuid);
                context.getSyncClock().update(ScannableUris.LinkedResourceAppData.uri,
                        keyvalue, "guid=?",
                        new String[]{noteGuid});
            }

            // add
            for (String appdataKey : serverKey) {
                if (!localKey.contains(appdataKey)) {
                    keyvalue.clear();
                    keyvalue.put("guid", resourceGuid);
                    keyvalue.put("linked_notebook_guid", linkedNotebookGuid);
                    keyvalue.put("key", appdataKey);
                    if (containsHandwritingNote) {
                        ThriftClientHolder holder = null;
                        try {
                            // Each holder is released in finally, so a failed fetch still returns
                            // the connection.
                            holder = session.getSyncConnection();
                            final NoteStoreClient noteStoreClient = (NoteStoreClient)holder.getClient();
                            keyvalue.put("value", noteStoreClient.getResourceApplicationDataEntry(session.getAuthenticationToken(),
                                    resourceGuid, appdataKey));
                        } finally {
                            if (holder != null) {
                                holder.release();
                            }
                        }
                    }
                    context.getSyncClock().insert(ScannableUris.LinkedResourceAppData.uri, keyvalue);
                }
            }
            for (String appdataKey : localKey) {
                if (!serverKey.contains(appdataKey)) {
                    // remove
                    context.getAccountFacade().delete(ScannableUris.LinkedResourceAppData.uri,
                            "key=? AND guid =? AND linked_notebook_guid =?",
                            new String[]{appdataKey, resourceGuid, linkedNotebookGuid});
                } else if (containsHandwritingNote) {
                    keyvalue.clear();
                    ThriftClientHolder holder = null;
                    try {
                        holder = session.getSyncConnection();
                        final NoteStoreClient noteStoreClient = (NoteStoreClient)holder.getClient();
                        keyvalue.put("value", noteStoreClient.getResourceApplicationDataEntry(session.getAuthenticationToken(),
                                resourceGuid, appdataKey));
                    } finally {
                        if (holder != null) {
                            holder.release();
                        }
                    }
                    // update
                    context.getSyncClock().update(ScannableUris.LinkedResourceAppData.uri,
                            keyvalue, "key =? AND guid =? AND linked_notebook_guid =?",
                            new String[]{appdataKey, resourceGuid, linkedNotebookGuid});
                }
            }
        } catch (SQLiteConstraintException e) {
            log.warn("Failed to update res app data for:" + resource.getGuid() + " old appdata keys:" +
                    localKey + " new appdata keys: " + serverKey, e);
            throw e;
        }
    }

    /**
     * Sums the data sizes of non-null resources that have data, adds the content length, writes
     * "size" and returns it. A note of 1000 bytes with resources of 2000 and 500 bytes gives 3500;
     * a note without resources gives its content length.
     */
    protected static long putNoteSize(Note note, ContentValues values) {
        long size = 0;
        if (note.isSetResources() && note.getResources() != null) {
            for (Resource2 r : note.getResources()) {
                if (r != null && r.getData() != null) {
                    size += r.getData().getSize();
                }
            }
        }
        size += note.getContentLength();
        values.put("size", size);
        return size;
    }

    /**
     * Updates the stored note from its thrift object.
     *
     * @param appContext app context
     * @param context holds account
     * @param guid guid of the stored note
     * @param thriftNote holds update note object
     * @param useCache true is the note is cached to the local db
     * @param useLocation determines whether or not to write addresses
     * @param updateServer signals whether or not this came from the server
     * @param isDirty sets the value dirty value to update to
     */
    public static void updateNote2(Context appContext, @NonNull Account2 context, String guid, Note thriftNote,
                                   boolean useCache, boolean useLocation, boolean updateServer,
                                   BaseSession session, NoteStoreCache syncConnection, int privilege, boolean isDirty)
            throws Exception {
        // Rewrites the personal note stored under guid from thriftNote and keeps notebook sizes,
        // offline status, app data, classifications, tags, resources, shortcuts, snippet, search
        // index, reminders and shared notes in line. When isDirty is true the draft JSON is
        // written first. The stored size is read before the row is overwritten so the change can
        // be applied. With updateServer the external app target is told and a NOTE_UPDATED
        // broadcast sent.
        log.debug("updateNote()::updating notes::" + thriftNote.getGuid() + "::updatedFromServer=" + updateServer);

        ContentValues noteValues = buildNoteUpdateValues(context, thriftNote, useCache, useLocation);
        noteValues.put("state_mask", PermissionFlags.combineFlags(privilege, 0, 3));
        if (isDirty) {
            NoteMerger.writeDraftJson(context, guid, false);
        }
        noteValues.put("dirty", isDirty);
        final long size = putNoteSize(thriftNote, noteValues);
        noteValues.put("size_delta", 0);
        long currentSize = context.getSearchHelper().getNoteSize(guid);
        // Worked example: stored 3000 bytes in notebook A, incoming 3500 bytes in notebook B. This
        // line adds 500 to B; the move below takes 3000 from A and adds 3000 to B, leaving A down
        // 3000 and B up 3500. When no size is stored (-1) nothing is adjusted here and the move
        // uses the new size.
        if (currentSize != -1) {
            // apply the change in note size to the notebook
            context.getNotebookProvider().adjustNotebookSize(thriftNote.getNotebookGuid(), size - currentSize);
        }

        // reminder state of the note
        boolean bReminderRemoved = false;
        boolean bReminderChanged = false;
        boolean bReminderReclaimed = false;
        boolean reminderTitleChanged = false;

        if (thriftNote.getDeleted() != 0) {
            boolean[] status = new boolean[3];
            ReminderUtil.fillReminderStatus(context, status, guid, false);
            bReminderRemoved = status[0];
            bReminderChanged = status[1];
            bReminderReclaimed = status[2];
        } else {
            // With the guid unchanged and the note not deleted, only a title change of an existing
            // reminder is checked.
            if (guid.equals(thriftNote.getGuid())) {
                reminderTitleChanged =
                        ReminderUtil.isReminderTitleChanged(context, guid, false, thriftNote.getTitle());
            } else {
                // guid changed
                boolean[] status = new boolean[3];
                ReminderUtil.fillReminderStatus(context, status, guid, false);
                bReminderRemoved = status[0];
                bReminderChanged = status[1];
                bReminderReclaimed = status[2];
            }
        }

        String prevNotebookGuid = null;
        boolean movedOutofTrash = false;
        boolean movedToOtherBook = false;

        Cursor nCursor = null;
        try {
            nCursor =
                    context.getTagProvider().query(ScannableUris.Notes.getNoteUri(guid),
                            new String[]{"notebook_guid", "is_active"},
                            null, null, null);
            // movedOutofTrash is true when the stored row has is_active 1, and movedToOtherBook
            // when the stored notebook_guid differs from the incoming one; both are read before
            // the update.
            if (nCursor != null && nCursor.moveToFirst()) {
                prevNotebookGuid = nCursor.getString(0);
                movedToOtherBook = !thriftNote.getNotebookGuid().equals(nCursor.getString(0));
                movedOutofTrash = nCursor.getInt(1) == 1;
            }
        } finally {
            if (nCursor != null) {
                nCursor.close();
            }
        }

        int pos = context.getSyncClock().update(Uri.withAppendedPath(ScannableUris.Notes.notesUri, guid),
                noteValues, null, null);

        // ungarbaging, garbaging and sw2 drive the offline status recount: the incoming notebook
        // always, and the previous notebook as well when the stored row was active and the
        // notebook changed.
        boolean ungarbaging = movedOutofTrash && !movedToOtherBook;
        boolean garbaging = (pos > 0) && thriftNote.isActive();

        boolean sw2 = movedOutofTrash && movedToOtherBook;

        context.getNotebookProvider().updateOfflineStatus(thriftNote.getNotebookGuid(), false, ungarbaging, garbaging);
        if (sw2) {
            context.getNotebookProvider().updateOfflineStatus(prevNotebookGuid, false, true, false);
        }
        if (movedToOtherBook) {
            long movedSize = currentSize != -1 ? currentSize : size;
            context.getNotebookProvider().adjustNotebookSize(prevNotebookGuid, -movedSize);
            context.getNotebookProvider().adjustNotebookSize(thriftNote.getNotebookGuid(), movedSize);
        }

        // Update the appdata
        updateAppDataValues(context, guid, thriftNote);
        updateClassificationValues(context, guid, thriftNote);

        // Check if guid was updated
        if (!guid.equals(thriftNote.getGuid())) {
            addGuidUpdate2(context, guid, thriftNote.getGuid(), thriftNote.getUpdateSequenceNum());
            OfflineSearchQueries.markNoteIndexDirty(context, guid, thriftNote.getGuid());
        }
        // Update tags
        boolean tagsChanged = updateNoteTags(context, guid, thriftNote);

        // Write note resources
        updateNoteResources2(context, session, syncConnection, guid, thriftNote, false);

        // Update shortcuts for the new guid
        if (!guid.equals(thriftNote.getGuid())) {
            updateShortcutsForNoteGuid(context, guid, thriftNote);
        }

        // The snippet is cleared under the new guid after resources are written, which also
        // broadcasts the snippet update.
        clearSnippet(context, thriftNote.getGuid());

        if (useCache) {
            OfflineSearchQueries.markDirty(context, guid, "meta", null);
        } else {
            OfflineSearchQueries.markDirty(context, guid, "enml", null);
            OfflineSearchQueries.markDirty(context, guid, "meta", null);

        }

        // A removed reminder flags changed reminder dates and dismisses its notification. A
        // changed, reclaimed or retitled reminder only flags changed reminders.
        if (bReminderRemoved) {
            SyncService.setReminderDatesChanged(true);
            NotificationUtil.dismissReminder(context, guid, null, null);
        } else if (bReminderChanged || bReminderReclaimed) {
            SyncService.setRemindersChanged(true);
        } else if (reminderTitleChanged) {
            SyncService.setRemindersChanged(true);
        }

        updateSharedNotes(context, thriftNote);

        // Without updateServer the call ends without notifying the external app target or
        // broadcasting.
        if (updateServer) {
            ExternalAppTarget target =
                    ExternalAppTarget.getTargetFor(thriftNote.getAttributes().getContentClass());
            if (target != null) {
                target.onLinkedNoteUpdated(guid, null, thriftNote,
                        thriftNote.isActive() ? 2 : 3,
                        true);
            }

            notifyNoteUpdated(appContext, guid, tagsChanged);
        }
    }

    /**
     * Builds a ContentValues object to be stored into the note database corresponding to a note's metadata.
     *
     * @param context holds account
     * @param thriftNote is the NoteMetadata to store in the db
     * @param useCache true is the note is cached to the local db
     * @param useLocation determines whether or not to write addresses
     * @return holds all content values for the Note object
     */
    protected static ContentValues buildNoteUpdateValues(@NonNull Account2 context, Note thriftNote, boolean useCache, boolean useLocation) throws AccountLimitsException, AuthInfo, UserInfo, TException {
        // Builds the note columns for personal updates. Compared with buildNoteValues, creator_id
        // is absent, last_editor_id is written only when set, and altitude is written
        // unconditionally. An active note with a share date writes only that date, while an
        // inactive one with a share date writes neither date nor key and keeps the stored values.
        ContentValues noteValues = new ContentValues(32);
        noteValues.put("guid", thriftNote.getGuid());
        noteValues.put("usn", thriftNote.getUpdateSequenceNum());
        noteValues.put("title", thriftNote.getTitle());
        noteValues.put("notebook_guid", thriftNote.getNotebookGuid());
        noteValues.put("content_length", thriftNote.getContentLength());
        noteValues.put("content_hash", thriftNote.getContentHash());
        noteValues.put("created", thriftNote.getCreated());
        noteValues.put("deleted", thriftNote.getDeleted());
        noteValues.put("updated", thriftNote.getUpdated());
        noteValues.put("is_active", thriftNote.isActive());
        noteValues.put("cached", useCache);

        int noteRestrictions = SharePermissionsMapper.toFlags(thriftNote.getRestrictions());

        // Without restrictions, a note shared in a cooperation space still gets flag 1
        if (noteRestrictions == 0) {
            try {
                if (context.getSearchHelper().getAccountType(thriftNote.getGuid()) ==
                        NoteListCursor.AccountType.COOPERATION_SPACE_SHARE_NOTE) {
                    noteRestrictions = 1;
                }
            } catch (Exception e) {
                // A failing account-type lookup only prints the stack trace and leaves
                // restrictions at 0.
                e.printStackTrace();
            }
        }
        noteValues.put("note_restrictions", noteRestrictions);

        //
        // Attributes
        //

        NoteAttributes attributes = thriftNote.getAttributes();

        Double latitude = attributes.isSetLatitude() ? attributes.getLatitude() : null;
        Double longitude = attributes.isSetLongitude() ? attributes.getLongitude() : null;
        if ((latitude != null) && (longitude != null)) {
            if ((latitude == 0) && (longitude == 0)) {
                latitude = null;
                longitude = null;
            }
        }
        noteValues.put("latitude", latitude);
        noteValues.put("longitude", longitude);

        if (attributes.isSetNoteTitleQuality()) {
            noteValues.put("titleQuality", attributes.getNoteTitleQuality());
        }

        // Always reload location and addresses columns together to prevent mismatched columns
        if (useLocation) {
            noteValues.putNull("city");
            noteValues.putNull("state");
            noteValues.putNull("country");
        }
        if (useLocation && (latitude != null) && (longitude != null)) {
            Address address = findAddress(context, latitude, longitude);
            if (address != null) {
                address.fillContentValues(noteValues, false);
            }
        }

        noteValues.put("altitude", attributes.getAltitude());
        noteValues.put("author", attributes.getAuthor());
        noteValues.put("source", attributes.getSource());
        noteValues.put("source_app", attributes.getSourceApplication());
        noteValues.put("source_url", attributes.getSourceURL());
        noteValues.put("conflict_guid", attributes.getConflictSourceNoteGuid());
        if (attributes.isSetSubjectDate()) {
            noteValues.put("subject_date", attributes.getSubjectDate());
        } else {
            noteValues.put("subject_date", (String)null);
        }
        if (attributes.isSetShareDate()) {
            if (thriftNote.isActive()) {
                noteValues.put("note_share_date", attributes.getShareDate());
            }
        } else {
            noteValues.put("note_share_date", (String)null);
            noteValues.put("note_share_key", (String)null);
        }

        if (attributes.isSetContentClass()) {
            noteValues.put("content_class", attributes.getContentClass());
        } else {
            noteValues.put("content_class", (String)null);
        }

        if (attributes.isSetLastEditorId()) {
            noteValues.put("last_editor_id", attributes.getLastEditorId());
        }

        if (attributes.isSetPlaceName()) {
            noteValues.put("place_name",
                    attributes.getPlaceName());
        } else{
            noteValues.put("place_name", (String)null);
        }

        if (attributes.isSetReminderTime()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(attributes.getReminderTime());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            noteValues.put("task_due_date",
                    calendar.getTimeInMillis());
        } else {
            noteValues.put("task_due_date", (String)null);
        }

        if (attributes.isSetReminderDoneTime()) {
            noteValues.put("task_complete_date",
                    attributes.getReminderDoneTime());
        } else {
            noteValues.put("task_complete_date",
                    (String)null);
        }

        if (attributes.isSetReminderOrder()) {
            noteValues.put("task_date",
                    attributes.getReminderOrder());
        } else {
            noteValues.put("task_date",
                    (String)null);
        }

        return noteValues;
    }

    /**
     * Reconciles personal app data. With a full map, new keys are inserted under the new guid,
     * keys missing from the map deleted and the others updated in place; with keys only, keys
     * outside the set are deleted and the rest kept; with no app data nothing changes. The rows
     * left under serverGuid are then moved to the new guid when the guid changed and some rows
     * were stored. Constraint failures are logged with both key sets and rethrown.
     */
    private static void updateAppDataValues(@NonNull Account2 acc, String serverGuid, Note note) throws AccountLimitsException, TException, UserInfo, AuthInfo {
        log.debug("updateNoteAppDataValues()");
        String newGuid = note.getGuid();

        ContentValues cv = new ContentValues();
        Map<String, String> newKeyValue = null;
        Set<String> newKeysOnly = null;
        try {
            ApplicationData appData = note.getAttributes().getApplicationData();
            if (appData != null) {
                if (appData.isSetFullMap()) {
                    newKeyValue = appData.getFullMap();
                } else {
                    newKeysOnly = appData.getKeysOnly();
                }
            }
        } catch (Exception e) {
            log.error("updateNoteAppDataValues()::error" + e.toString(), e);
        }
        // A null stored map counts as empty and disables the guid move, since no stored rows were
        // reported.
        Map<String, String> existingData = acc.getSearchHelper().getAppData(serverGuid, false);
        boolean guidChanged = !newGuid.equalsIgnoreCase(serverGuid);
        if (existingData == null) {
            existingData = new HashMap<String, String>();
            guidChanged = false;
        }
        try {
            // Insert the keys that are new
            if (newKeyValue != null) {
                for (Map.Entry<String, String> keyValueEntry : newKeyValue.entrySet()) {
                    if (!existingData.containsKey(keyValueEntry.getKey())) {
                        cv.clear();
                        cv.put("guid", newGuid);
                        cv.put("key", keyValueEntry.getKey());
                        cv.put("value", keyValueEntry.getValue());
                        cv.put("map_type", CacheDataKey.APP_DATA.getValue());
                        acc.getSyncClock().insert(NoteAttrData.uri, cv);
                    }
                }
            }

            // For keys that are already there, just do the updates
            for (String existingKey : existingData.keySet()) {
                // If the map or key set don't have this key anymore, it's been deleted.
                if (newKeyValue != null && !newKeyValue.containsKey(existingKey) || newKeysOnly != null && !newKeysOnly.contains(existingKey)) {
                    acc.getAccountFacade().delete(NoteAttrData.uri,
                                    "key=? AND guid =? AND map_type=?"
                                    , new String[] {existingKey, newGuid, CacheDataKey.APP_DATA.getValue()});
                } else {
                    if (newKeyValue != null) { // if not keys only
                        cv.clear();
                        cv.put("guid", newGuid);
                        cv.put("value", newKeyValue.get(existingKey));
                        acc.getSyncClock().update(NoteAttrData.uri, cv,
                                "guid =? AND map_type =? AND key =?"
                                , new String[] {serverGuid, CacheDataKey.APP_DATA.getValue(), existingKey});
                    }
                }
            }
            if (guidChanged) {
                cv.clear();
                cv.put("guid", newGuid);
                acc.getSyncClock().update(NoteAttrData.uri, cv,
                        "guid=? AND map_type=?"
                        , new String[] {serverGuid, CacheDataKey.APP_DATA.getValue()});
            }
        } catch (SQLiteConstraintException ex) {
            log.warn("Failed to update appdata for note:" + note.getGuid() + " old keys:" + existingData + " new keys: " + newKeyValue, ex);
            throw ex;
        }
    }

    /**
     * Personal counterpart of buildResourceValues, writing the same columns; altitude, coordinates
     * and timestamp are written only when set.
     */
    private static ContentValues createResourceValues(@NonNull Resource2 res) {
        ContentValues cv = new ContentValues(25);
        cv.put("guid", res.getGuid());
        cv.put("note_guid", res.getNoteGuid());
        cv.put("mime", res.getMime());
        cv.put("width", res.getWidth());
        cv.put("height", res.getHeight());
        cv.put("usn", res.getUpdateSequenceNum());

        // data
        cv.put("length", res.getData().getSize());
        cv.put("has_recognition", getRecognitionDataType(res).getValue());
        cv.put("hash", res.getData().getBodyHash());

        // attrs
        ResourceAttributes attrs = res.getAttributes();
        if (attrs.isSetAltitude()) {
            cv.put("altitude", attrs.getAltitude());
        }
        cv.put("camera_make", attrs.getCameraMake());
        cv.put("camera_model", attrs.getCameraModel());
        cv.put("filename", attrs.getFileName());
        if (attrs.isSetLatitude()) {
            cv.put("latitude", attrs.getLatitude());
        }
        if (attrs.isSetLongitude()) {
            cv.put("longitude", attrs.getLongitude());
        }
        cv.put("source_url", attrs.getSourceURL());
        if (attrs.isSetTimestamp()) {
            cv.put("timestamp", attrs.getTimestamp());
        }
        cv.put("attachment", attrs.isAttachment());

        return cv;
    }

    /**
     * Reconciles personal classification rows. Keys missing from the stored map are inserted under
     * the new guid, stored keys the note no longer has are deleted, and when the guid changed the
     * rows under serverGuid are moved. A null note map counts as empty, so stored keys are all
     * treated as removed; a null stored map counts as empty and disables the move.
     */
    private static void updateClassificationValues(@NonNull Account2 acc, String serverGuid, Note note) {
        String newGuid = note.getGuid();

        ContentValues cv = new ContentValues();
        cv.put("guid", newGuid);
        Map<String, String> newClassifications = null;
        try {
            newClassifications = note.getAttributes().getClassifications();
        } catch (Exception e) {
            log.error("updateNoteAttributesClassificationDataValues()::error" + e.toString()
                    , e);
        }
        Map<String, String> existingClassifications = acc.getSearchHelper().getClassifications(serverGuid, false);
        boolean guidChanged = !newGuid.equalsIgnoreCase(serverGuid);
        if (newClassifications == null) {
            newClassifications = new HashMap<String, String>();
        }
        if (existingClassifications == null) {
            existingClassifications = new HashMap<String, String>();
            guidChanged = false;
        }
        try {
            // Insert the keys that are new
            for (String key : newClassifications.keySet()) {
                // cv keeps the guid put before the loop and gets key, value and map_type
                // overwritten on each insert.
                if (!existingClassifications.containsKey(key)) {
                    String value = newClassifications.get(key);
                    cv.put("key", key);
                    cv.put("value", value);
                    cv.put("map_type", CacheDataKey.CLASSIFICATION_DATA.getValue());
                    acc.getSyncClock().insert(NoteAttrData.uri, cv);
                }
            }
            for (String key : existingClassifications.keySet()) {
                // If the map doesn't have this key anymore, it's been deleted.
                if (!newClassifications.containsKey(key)) {
                    acc.getAccountFacade().delete(NoteAttrData.uri,
                            "key=? AND guid =? AND map_type=?"
                            , new String[] {key, newGuid, CacheDataKey.CLASSIFICATION_DATA.getValue()});
                }
            }
            if (guidChanged) {
                cv.clear();
                cv.put("guid", newGuid);
                acc.getSyncClock().update(NoteAttrData.uri, cv,
                        "guid=? AND map_type=?"
                        , new String[] {serverGuid, CacheDataKey.CLASSIFICATION_DATA.getValue()});
            }
        } catch (SQLiteConstraintException ex) {
            log.warn("Failed to update tags for note:" + note.getGuid() + " old tags:" + existingClassifications + " new tags: " + newClassifications, ex);
            throw ex; // propagate
        }
    }

    /**
     * Clears the snippet of a note and broadcasts the snippet update.
     *
     * @param acc             The account holding the note
     * @param noteServerGuid  The guid of the note
     */
    public static void clearSnippet(@NonNull Account2 acc, String noteServerGuid) throws Exception {
        // Upserting by note_guid creates a snippet row with a null snippet when none exists and
        // clears the text of an existing one; the broadcast carries the note guid.
        ContentValues cv = new ContentValues();
        cv.put("note_guid", noteServerGuid);
        cv.putNull("snippet");
        acc.getSyncClock().upsert(cv, NotebookSnippets.snippetsUri, "note_guid");
        Intent snippetIntent = new Intent("com.obnevio.scannable.action.ACTION_SNIPPET_UPDATED");
        snippetIntent.putExtra("guid", noteServerGuid);
        ScannableIntentKt.sendScannableBroadcast(Evernote.getAppContext(), snippetIntent);
    }

    /**
     * Update a note's server GUID and USN only, cascading any existing server GUID change
     * throughout all the components of the note.
     *
     * @param acc         The account holding the note
     * @param serverGuid_ The guid the note is currently stored under
     * @param note        The note with the new guid and USN
     */
    public static void updateNoteGuidsAndUsn(@NonNull Account2 acc, String serverGuid_, Note note) throws AccountLimitsException, AuthInfo, UserInfo, TException {
        // With a non-empty serverGuid_, the personal note stored under it is renamed to the note's
        // guid, and its classification, app data, tag, resource and snippet rows, the shortcuts, a
        // guid update record and the search index follow, and its file folder is renamed. With
        // null only the usn is written to the note and snippet rows selected by the note's own
        // guid. Both index parts are then marked dirty and the external app target is told.
        log.debug("updateNoteGuidsAndUsnOnly()::updating notes::" + note.getGuid() + " passed guid =" + serverGuid_);
        ContentValues cv = new ContentValues();
        if (!TextUtils.isEmpty(serverGuid_))
            cv.put("guid", note.getGuid());
        cv.put("usn", note.getUpdateSequenceNum());
        Uri noteUri = Uri.withAppendedPath(Notes.notesUri, serverGuid_ != null ? serverGuid_ : note.getGuid());
        acc.getSyncClock().update(noteUri, cv, null, null);

        if (!TextUtils.isEmpty(serverGuid_)) {
            cv.clear();
            cv.put("guid", note.getGuid());
            acc.getSyncClock().update(NoteAttrData.uri, cv,
                    "guid=? AND map_type=?",
                    new String[] {serverGuid_, CacheDataKey.CLASSIFICATION_DATA.getValue()});
            cv.clear();
            cv.put("guid", note.getGuid());
            acc.getSyncClock().update(NoteAttrData.uri, cv,
                    "guid=? AND map_type=?",
                    new String[] {serverGuid_, CacheDataKey.APP_DATA.getValue()});
            addGuidUpdate2(acc, serverGuid_, note.getGuid(), note.getUpdateSequenceNum());
            OfflineSearchQueries.markNoteIndexDirty(acc, serverGuid_, note.getGuid());

            cv.clear();
            cv.put("note_guid", note.getGuid());
            acc.getSyncClock().update(NoteTags.uri, cv, "note_guid=?", new String[] {serverGuid_});

            updateShortcutsForNoteGuid(acc, serverGuid_, note);

            // The note's files (content, draft, resources) move to the folder of its new guid.
            try {
                // renameTo returning false is logged rather than thrown, as is a
                // FileNotFoundException from getNotePath2, so the guid update still completes when
                // the folder can't be moved.
                File oldFolder = new File(acc.getNoteProvider().getNotePath2(serverGuid_, false, false));
                if (!serverGuid_.equals(note.getGuid()) && oldFolder.exists()
                        && !oldFolder.renameTo(new File(acc.getNoteProvider().getNotePath2(note.getGuid(), false, true)))) {
                    log.error("updateNoteGuidsAndUsn(): the note's files stay under " + oldFolder);
                }
            } catch (java.io.FileNotFoundException e) {
                log.error("updateNoteGuidsAndUsn(): no folder for the note's files", e);
            }
        }
        if (!TextUtils.isEmpty(serverGuid_)) {
            cv.clear();
            cv.put("note_guid", note.getGuid());
            acc.getSyncClock().update(Resources2.uri, cv, "note_guid=?", new String[] {serverGuid_});
        }
        cv.clear();
        if (!TextUtils.isEmpty(serverGuid_))
            cv.put("note_guid", note.getGuid());
        cv.put("usn", note.getUpdateSequenceNum());
        acc.getSyncClock().update(NotebookSnippets.snippetsUri, cv,
                "note_guid=?", new String[] {serverGuid_ != null ? serverGuid_ : note.getGuid()});
        // Index marks use the guid the note was stored under, or its own guid when none was given.
        OfflineSearchQueries.markDirty(acc, serverGuid_ != null ? serverGuid_ : note.getGuid(), "enml", null);
        OfflineSearchQueries.markDirty(acc, serverGuid_ != null ? serverGuid_ : note.getGuid(), "meta", null);
        ExternalAppTarget target = ExternalAppTarget
                .getTargetFor(note.isSetAttributes() ? note.getAttributes().getContentClass() : null);
        if (target != null) {
            target.onLinkedNoteUpdated(serverGuid_ != null ? serverGuid_ : note.getGuid(),
                    null, note, note.isActive() ? 2 : 3, true);
        }
    }

    /**
     * Check to see if a note's content hash matches the given content hash and
     * the note's content length matches the given content length.
     *
     * @param note          The note to check for changes.
     * @param serverHash    The content hash to check the note against
     * @param serverSize    The content length to check the note against
     * @return True if the note's content hash and length match the given values,
     * false, if not.
     */
    public static boolean contentHashMatches(Note note, byte[] serverHash, long serverSize) {
        // Compares the lengths first, then the hash bytes from the last index down, stopping at
        // the first difference; a null note or server hash gives false. Example: equal hashes with
        // content length 1200 against 1200 give true, while a server size of 1201 gives false
        // before any byte is compared.
        if (note == null || serverHash == null) {
            return false;
        }
        byte[] localContentHash = note.getContentHash();
        long localContentLength = note.getContentLength();
        boolean areSame = (localContentLength == serverSize)
                && (localContentHash.length == serverHash.length);
        for (int i = localContentHash.length; --i >= 0 && areSame; ) {
            areSame = localContentHash[i] == serverHash[i];
        }
        return areSame;
    }

    /**
     * Updates stored personal resources whose body hash matches an incoming resource, keyed by
     * bytesToHex; unmatched incoming resources and stored resources missing from the note are left
     * alone.
     */
    private static void updateNoteRecoData(@NonNull Account2 acc, BaseSession session, NoteStoreCache noteStoreCache, String newGuid, Note note) throws Exception {
        log.debug("updateNoteResourceRecoData()");
        List<Resource2> resources = note.getResources();
        Map<String, Resource> existingResourceMap = getResourcesByHash(acc, newGuid, false, false);
        if (resources == null) {
            return;
        }
        for (Resource2 res : resources) {
            String currentResHashString = HashUtil.bytesToHex(res.getData().getBodyHash());
            if (existingResourceMap.containsKey(currentResHashString)) {
                updateResource2(acc, session, noteStoreCache, existingResourceMap.get(currentResHashString).guid, res);
            }
        }
    }

    /**
     * Finds a stored address near the coordinates, first among personal note locations, then among
     * linked ones, returning null when neither has one. A row matches when it has a city, state or
     * country and its coordinates rounded to three decimals lie within 0.0011 of the given ones.
     * Example: for latitude 10.5 the range is 10.4989 to 10.5011, so a stored 10.5004 rounds to
     * 10.5 and matches, while 10.5016 rounds to 10.502 and does not.
     */
    public static Address findAddress(@NonNull Account2 acc, final double lat, final double lng) {
        final String lats = Double.toString(lat);
        final String lngs = Double.toString(lng);
        final String searchRange = "0.0011";

        // grab an address from the local location table.
        final String[] args = {lats, searchRange, lats, searchRange, lngs, searchRange, lngs, searchRange};

        // Only the first matching row is used; several nearby rows do not change the result beyond
        // which one the query returns first.
        QueryResult<Address> result = ProviderQueries.uriQuery(Notes.noteLocationsUri)
                .setProjection(addressFields)
                .setSelection("(city IS NOT NULL OR " +
                        "state IS NOT NULL OR " +
                        "country IS NOT NULL) AND " +
                        "ROUND(latitude,3) between (? - ?) and (? + ?) AND " +
                        "ROUND(longitude,3) between (? - ?) and (? + ?)")
                .setSelectionArgs(args)
                .buildFor(acc)
                .first(Address.FROM_CURSOR);

        if (!result.isPresent()) {
            result = ProviderQueries.uriQuery(LinkedNotes.linkedLocationsUri)
                    .setProjection(addressFields)
                    .setSelection("(city IS NOT NULL OR " +
                            "state IS NOT NULL OR " +
                            "country IS NOT NULL) AND " +
                            "ROUND(latitude,3) between (? - ?) and (? + ?) AND " +
                            "ROUND(longitude,3) between (? - ?) and (? + ?)")
                    .setSelectionArgs(args)
                    .buildFor(acc)
                    .first(Address.FROM_CURSOR);
        }

        if (!result.isPresent()) {
            Evernote.isRestrictedBuild();
        }

        return result.orNull();
    }

    /**
     * Reconciles personal note resources by body hash, like updateNoteResources3. deleteExisting
     * decides what happens to stored resources the note no longer has: with true all are deleted,
     * with false those with usn 0 are kept. Deleted resources also lose their app data and offline
     * search entries. The snippet row is then rewritten or adjusted by the stored thumbnail usn,
     * and a constraint failure on that update is logged and suppresses the insert.
     */
    private static void updateNoteResources2(@NonNull Account2 acc, BaseSession session, NoteStoreCache noteStoreCache, String serverGuid, Note note, boolean deleteExisting) throws Exception {
        log.debug("updateNoteResources()::deleteExistingRes=" + deleteExisting);

        List<Resource2> resources = note.getResources();
        Map<String, Resource> existingResourceMap = getResourcesByHash(acc, serverGuid, false, false);

        boolean resourceChanged = false;
        boolean guidSwapped = false;
        ContentValues cv = null;
        if (resources == null) {
            resources = new ArrayList<Resource2>();
        }
        Map<String, Boolean> mimeTypes = new HashMap<String, Boolean>();
        for (Resource2 res : resources) {
            mimeTypes.put(res.getMime(), true);
            // The hash key here comes from bytesToHex and is looked up in the map built by
            // getResourcesByHash.
            String currentResHashString = HashUtil.bytesToHex(res.getData().getBodyHash());

            if (existingResourceMap.containsKey(currentResHashString)) {
                String oldGuid = existingResourceMap.get(currentResHashString).guid;
                updateResource2(acc, session, noteStoreCache, oldGuid, res);
                if (!oldGuid.equals(res.getGuid())) {
                    addGuidUpdate2(acc, oldGuid, res.getGuid(), res.getUpdateSequenceNum());
                    log.debug("updateNoteResources()::resource guidswap: " + oldGuid + " -> " + res.getGuid());
                    guidSwapped = true;
                }
                existingResourceMap.remove(currentResHashString);
            } else {
                saveNoteRecords(acc, session, noteStoreCache, res, false);
                resourceChanged = true;
            }
        }

        for (Resource res : existingResourceMap.values()) {
            // resources left in the map are no longer part of the note

            // unless deleteExisting is set, resources with usn 0 are kept
            if (!deleteExisting && res.usn == 0) {
                continue;
            }

            log.debug("updateNoteResources()::deleteExistingRes: " + res.guid);

            acc.getAccountFacade().delete(Uri.withAppendedPath(Resources2.uri, res.guid), null, null);
            acc.getAccountFacade().delete(ResourceAppData.uri, "guid=?", new String[] {res.guid});
            OfflineSearchQueries.deleteNoteResource(acc, res.guid);
            resourceChanged = true;
        }

        String thumbType = null;
        ThumbnailHelper.ThumbnailCandidate candidate = ThumbnailHelper.findBestThumbnail(note.getAttributes().getContentClass(), resources.iterator());
        if (candidate != null) {
            thumbType = candidate.mimeType;
        }

        if (resourceChanged) {
            cv = new ContentValues();
            cv.put("has_multiple_mime_types", mimeTypes.size() > 1);
            cv.put("res_count", resources.size());
            cv.put("mime_type", thumbType);
            cv.put("usn", 0);
            cv.put("note_guid", note.getGuid());

            if (candidate != null) {
                cv.put("res_guid", candidate.guid);
                cv.put("bit_mask", candidate.postItFlag);
            } else {
                cv.putNull("res_guid");
                cv.put("bit_mask", 0);
            }

            // The thumbnail stored under the old note guid is deleted, and the snippet row is
            // rewritten with usn 0 and the note's new guid.
            ProviderUtils.deleteThumbnail(serverGuid, false, acc);
        } else {
            int bufferUsn = ThumbnailHelper.getThumbnailUsn(acc, serverGuid);
            if (bufferUsn == -1) {
                cv = new ContentValues();
                cv.put("usn", 0);
                cv.put("has_multiple_mime_types", mimeTypes.size() > 1);
                cv.put("res_count", resources.size());
                cv.put("mime_type", thumbType);
                cv.put("note_guid", note.getGuid());
                if (candidate != null) {
                    cv.put("res_guid", candidate.guid);
                    cv.put("bit_mask", candidate.postItFlag);
                } else {
                    cv.putNull("res_guid");
                    cv.put("bit_mask", 0);
                }
            } else if (bufferUsn == 0 || !serverGuid.equals(note.getGuid())) {
                cv = new ContentValues();
                cv.put("note_guid", note.getGuid());
                // Unlike the linked variant, mime_type is also written when the row is repointed.
                cv.put("mime_type", thumbType);
                if (TextUtils.isEmpty(thumbType)) {
                    cv.put("usn", note.getUpdateSequenceNum());
                } else if (thumbType.startsWith("video/")) {
                    cv.put("usn", note.getUpdateSequenceNum());
                    ProviderUtils.moveThumbnailData2(serverGuid, note.getGuid(), false, acc);
                } else {
                    ProviderUtils.deleteThumbnail(serverGuid, false, acc);
                }

            } else if (bufferUsn > 0) {
                if (bufferUsn != note.getUpdateSequenceNum()) {
                    cv = new ContentValues();
                    cv.put("usn", note.getUpdateSequenceNum());
                }
            }

            if (guidSwapped && candidate != null && cv != null) {
                cv.put("res_guid", candidate.guid);
                cv.put("bit_mask", candidate.postItFlag);
            }
        }

        if (cv != null) {
            int updated = 0;

            try {
                updated = acc.getSyncClock().update(NotebookSnippets.snippetsUri, cv,
                        "note_guid=?", new String[] {serverGuid});
            } catch (SQLiteConstraintException exe) {
                // Updating the new snippet fails because the snippet of the new note already exists
                log.error("updateNoteResources(): Error updating the old snippet entry, likely" +
                        " that the new entry is already in the database", exe);
                // -1 keeps the insert below from running, so a failed update does not create a
                // second snippet row.
                updated = -1;
            }

            if (updated == 0) {
                acc.getSyncClock().insert(NotebookSnippets.snippetsUri, cv);
            }
        }
    }

    /**
     * An invalid position yields null without a query; a valid one is looked up by findAddress.
     */
    public static Address getAddressForPosition(@NonNull Account2 acc, Position position) {
        if (position.isValid()) {
            return LocalNoteStore.findAddress(acc, position.getLatitude(), position.getLongitude());
        } else {
            return null;
        }
    }

    /**
     * Brings the note's tag links in line with the tags of the given note, moving them to
     * the note's new guid if it changed.
     *
     * @param acc           The account holding the note
     * @param serverGuid    The guid the note is stored under locally
     * @param note          The note with the current tags
     * @return whether the note's tags changed
     */
    private static boolean updateNoteTags(@NonNull Account2 acc, String serverGuid, Note note) {
        // A stored tag absent from the note is unlinked directly unless isTagDirty reports it,
        // with the result named isLinked. Such a tag is unlinked and deleted when unused if a tag
        // of the same lower-cased name is among the note's tags, and otherwise kept when
        // SyncService says it can't be removed, which marks the note dirty. The name map is read
        // once, on the first such tag.
        String newNoteServerGuid = note.getGuid();

        ContentValues cv = new ContentValues();
        cv.put("note_guid", newNoteServerGuid);
        List<String> newTagGuids = note.getTagGuids();
        List<String> existingTagGuids = acc.getSearchHelper().getTagGuids(serverGuid, false);
        boolean guidChanged = !newNoteServerGuid.equalsIgnoreCase(serverGuid);
        if (newTagGuids == null) {
            newTagGuids = Collections.emptyList();
        }
        if (existingTagGuids == null) {
            existingTagGuids = Collections.emptyList();
            guidChanged = false;
        }
        boolean needSyncGuids = false, anyTagAdded = false;

        try {
            // Insert the tags that are new
            for (String guid : newTagGuids) {
                if (!existingTagGuids.contains(guid)) {
                    cv.put("tag_guid", guid);
                    acc.getSyncClock().insert(NoteTags.uri, cv);
                    anyTagAdded = true;
                }
            }

            Map<String, String> nameToGuid = null;
            for (String oldKey : existingTagGuids) {
                // If the new tags don't have this tag anymore, it's been removed.
                if (!newTagGuids.contains(oldKey)) {
                    boolean isLinked = acc.getResourceProvider().isTagDirty(oldKey, false);
                    if (!isLinked) {
                        acc.getAccountFacade().delete(NoteTags.uri, "tag_guid=? AND note_guid =?"
                                , new String[] {oldKey, serverGuid});
                    } else {
                        if (nameToGuid == null) {
                            nameToGuid = getTagGuidsByName(acc, newTagGuids);
                        }
                        // The map is keyed by lower-cased name, so the stored tag's name is
                        // lower-cased before the lookup; "Work" matches a new tag named "work".
                        if (nameToGuid.size() > 0) {
                            // ok to remove the dup.
                            String oldName = acc.getResourceProvider().getTagName(oldKey, false);
                            if (nameToGuid.containsKey(oldName.toLowerCase())) {
                                acc.getAccountFacade().delete(NoteTags.uri, "tag_guid=? AND note_guid =?"
                                        , new String[] {oldKey, serverGuid});
                                acc.getResourceProvider().deleteUnusedTag(oldKey);
                                continue;
                            }
                        }
                        if (!SyncService.canRemoveTag(acc, oldKey, null)) {
                            // preserve it.
                            log.debug("preserving old tag guid =" + oldKey);
                            needSyncGuids = true;
                        }
                    }
                    // anyTagAdded is also set for handled removals, so the result reports any tag
                    // change, not just additions.
                    anyTagAdded = true;
                }
            }
            if (guidChanged) {
                cv.clear();
                cv.put("note_guid", newNoteServerGuid);
                acc.getSyncClock().update(NoteTags.uri, cv, "note_guid=?", new String[] {serverGuid});
            }
            if (needSyncGuids) {
                cv.clear();
                cv.put("dirty", 1);
                acc.getSyncClock().update(Notes.notesUri, cv,
                        "guid=?", new String[] {newNoteServerGuid});
            }
        } catch (SQLiteConstraintException ex) {
            log.warn("Failed to update tags for note:" + note.getGuid() + " old tags:" + existingTagGuids + " new tags: " + newTagGuids, ex);
            throw ex; // propagate
        }
        return anyTagAdded;
    }

    /**
     * Builds all rows for one linked note: the note row with its linked notebook and dirty false,
     * app data, classifications, tags, resources with their app data, and shared-note rows
     * appended to the last list. readyToSync reaches buildNoteValues as useLocation. The
     * pending-reminder flags are set from the note's reminder as in collectNoteValues.
     */
    private static void saveNoteData(@NonNull Account2 acc, Note note, String linkedNbGuid
            , BaseSession session
            , ArrayList<ContentValues> notes
            , ArrayList<ContentValues> noteAppData
            , ArrayList<ContentValues> noteClassifications
            , ArrayList<ContentValues> noteTags, ArrayList<ContentValues> resources
            , ArrayList<ContentValues> resAppData, ArrayList<ContentValues> noteLocations, boolean readyToSync) throws AccountLimitsException, TException, UserInfo, AuthInfo {
        // add note.
        ContentValues cv = buildNoteValues(acc, note, false, readyToSync);
        cv.put("linked_notebook_guid", linkedNbGuid);
        cv.put("dirty", false);
        notes.add(cv);

        {
            // record notes with open reminders
            NoteAttributes atr = note.getAttributes();
            if (atr.isSetReminderOrder() && atr.isSetReminderTime() && !atr.isSetReminderDoneTime()) {
                SyncService.setTimedReminderPending(true);
            } else if (atr.isSetReminderOrder() && !atr.isSetReminderDoneTime()) {
                SyncService.setUntimedReminderPending(true);
            }
        }

        // add attrs.
        collectNoteAppDataValues(note, linkedNbGuid, noteAppData);

        // add classifications
        collectClassificationValues(note, linkedNbGuid, noteClassifications);

        // add tags.
        collectTagValues(note, linkedNbGuid, noteTags);

        // resources.
        collectResourceValues(session, note.getResources(), false, linkedNbGuid, resources, resAppData);

        // add address.
        collectSharedNoteValues(note, noteLocations);
    }

    /**
     * Updates personal notes one at a time under the class lock. A note missing locally is matched
     * against the sync error table by usn 0 and hashes; a match renames the stored note to the
     * server guid and copies its files, and no match queues the note as new. A present note with a
     * sync-error match gets only its usn; an equal usn refreshes resource data; a differing usn is
     * merged under an edit lock. New notes are inserted at the end through addNotes2.
     */
    public static synchronized void updateNotes2(@NonNull final Account2 account, Collection<Note> notes, final BaseSession session, final NoteStoreCache cache) throws Exception {
        if (notes == null) {
            return;
        }

        log.debug("updateNotes()::updating notes::" + notes.size());
        ArrayList<Note> newNotes = new ArrayList<Note>();
        final Context context = Evernote.getAppContext();
        // The limit parameter caps the lookup at one row.
        Uri uri = Uri.withAppendedPath(ScannableUris.contentUri, "allnotes").buildUpon().appendQueryParameter("limit", "1").build();
        for (Note note : notes) {

            Cursor cursor = null;
            boolean unlock = false;
            String guid = null;
            try {
                cursor = account.getTagProvider().query(uri,
                        noteColumns,
                        "guid=?",
                        new String[]{note.getGuid()},
                        null);

                if (cursor == null || !cursor.moveToFirst()) {

                    // This lookup has no notebook condition, so any sync-error row with usn 0 and
                    // matching time and hashes is taken.
                    guid = findNoteGuid(account, note, true, 0, false, null, false, null);
                    if (!TextUtils.isEmpty(guid)) {

                        String newGuid = note.getGuid();
                        log.debug("[case 1,2]matching note found in sync error table oldGuid = " + guid + " new guid = " + newGuid);
                        //
                        // lock editing for this note
                        //
                        EditLockManager.getInstance().lockEditing(guid);
                        unlock = true;
                        log.debug("[case 1,2]uploadNote::got lock");
                        updateNoteGuidsAndUsn(account, guid, note);
                        //
                        // is there a draft as well?
                        //
                        if (!EditLockManager.getInstance().applyToSession(note.getUpdateSequenceNum(), guid, newGuid)) {
                            String newFile = account.getNoteProvider().getNotePath2(newGuid, false, true);
                            String oldFile = account.getNoteProvider().getNotePath2(guid, false, false);
                            if (new File(oldFile).exists()) {
                                FileUtils2.copyDirectory(new File(oldFile), new File(newFile));
                            }
                        }
                        //
                        // now clear the error entry from db
                        //
                        log.debug("[case 1,2]clearing the error table");
                        SyncService.clearSyncError(account, guid, null);

                        // and continue
                        continue;
                    }

                    //
                    // new note we do not have at all
                    //
                    newNotes.add(note);

                } else {

                    guid = note.getGuid();
                    // The lookup is restricted to the note's own guid, with no usn or notebook
                    // condition.
                    if (!TextUtils.isEmpty(findNoteGuid(account, note, false, 0, true, guid, false, null))) {
                        log.debug("[case 3,4]matching note found in sync error table guid = " + guid);
                        //
                        // lock editing for this note
                        //
                        EditLockManager.getInstance().lockEditing(guid);
                        unlock = true;
                        log.debug("case 3,4]uploadNote::got lock");
                        updateNoteGuidsAndUsn(account, null, note);
                        //
                        // apply draft to session for this note
                        //
                        EditLockManager.getInstance().applyToSession(note.getUpdateSequenceNum(), guid, guid);
                        //
                        // now clear the error entry from db
                        //
                        log.debug("case 3,4]clearing the error table");
                        SyncService.clearSyncError(account, guid, null);
                    } else {
                        // Positions 7 and 0 of noteColumns hold usn and dirty.
                        int usn = cursor.getInt(7);
                        int dirty = cursor.getInt(0);
                        if (usn != note.getUpdateSequenceNum()) {

                            guid = note.getGuid();

                            //
                            // compare the stored reminder with the incoming one and
                            // schedule the matching sync when the order or done time changed
                            //
                            Reminder local = new Reminder(cursor.getLong(10), cursor.getLong(9), cursor.getLong(11));
                            Reminder remote = new Reminder(note.getAttributes());
                            // Only order and done time are compared here; a change in reminder
                            // time alone sets neither flag.
                            boolean isReminderOrderChanged = !ObjectUtils.equalsSafe(local.order, remote.order);
                            boolean isReminderDoneTimeChanged = !ObjectUtils.equalsSafe(local.doneTime, remote.doneTime);

                            // A changed reminder order flags changed reminders and takes
                            // precedence. A change in done time alone flags changed reminder
                            // dates.
                            if (isReminderOrderChanged) {
                                SyncService.setRemindersChanged(true);
                            } else if (isReminderDoneTimeChanged) {
                                SyncService.setReminderDatesChanged(true);
                            }

                            log.debug("... updating note (" + note.getGuid() + ")");

                            try {
                                //
                                // lock editing for this note
                                //
                                EditLockManager.getInstance().lockEditing(guid);
                                unlock = true;
                                log.debug("uploadNote::got lock");
                                NoteMerger.performMerge(account, guid, false, note, session, cache, null, null, null, null);
                            } finally {
                                //
                                // if reminder state changed, send reminder update ui update
                                //
                                if (isReminderOrderChanged || isReminderDoneTimeChanged) {
                                    ReminderUtil.sendReminderUpdated(context, guid);
                                }

                                log.debug("SyncService::released lock");
                            }
                            //
                            // update any reminders
                            //
                            if (local.order != null) {
                                // An old reminder with an order is dismissed when its order
                                // changed and the new one is done or has no time, and otherwise
                                // refreshed with the stored time.
                                if ((isReminderOrderChanged && (remote.doneTime != null || remote.time == null))) {
                                    NotificationUtil.dismissReminder(account, guid, null, null);
                                } else {
                                    NotificationUtil.updateReminder(account, guid, null, local.time);
                                }
                            }

                        } else {
                            //
                            // we already have the latest copy
                            //
                            log.debug("we already have the latest copy of this note:" + note.getGuid() + "++++++++++++++++++");
                            // Equal usns refresh only the recognition data of matching resources.
                            updateNoteRecoData(account, session, cache, note.getGuid(), note);
                        }
                    }
                }

            } finally {

                //
                // unlock the current edit lock if one was set
                //
                if (unlock) {
                    try {
                        EditLockManager.getInstance().unlockEditing2(guid);
                    } catch (Exception e) {
                        log.error("Couldn't release draft lock", e);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (newNotes.size() > 0) {
            addNotes2(account, newNotes, session, cache, true);
        }
    }

    /**
     * Linked counterpart of collectApplicationDataValues that also writes linked_notebook_guid;
     * keys-only app data adds nothing.
     */
    private static void collectNoteAppDataValues(Note note, String linkedNotebookGuid, ArrayList<ContentValues> appDataValues) throws AccountLimitsException, TException, UserInfo, AuthInfo {
        ApplicationData map;

        try {
            map = note.getAttributes().getApplicationData();
            if (map == null) {
                //
                // no app data
                //
                return;
            }
            if (!map.isSetFullMap()) {
                return;
            }
        } catch (Exception e) {
            log.error("getNoteAppDataValues()::error" + e.toString(), e);
            return;
        }

        Map<String, String> entries = map.getFullMap();
        if (entries.size() == 0) {
            return;
        }

        for (Map.Entry<String, String> entry : entries.entrySet()) {
            ContentValues appdata = new ContentValues();
            appdata.put("guid", note.getGuid());
            appdata.put("key", entry.getKey());
            appdata.put("value", entry.getValue());
            appdata.put("linked_notebook_guid", linkedNotebookGuid);
            appdata.put("map_type", CacheDataKey.APP_DATA.getValue());
            appDataValues.add(appdata);
        }
    }

    /**
     * Skips the write when the stored personal resource has the same usn and dirty 0; any
     * exception while checking returns without writing. Otherwise the row under oldGuid is
     * overwritten with dirty false, its app data reconciled, and the resource marked for
     * reindexing. On SQLException an existing row under the new guid is updated instead, without
     * app data, and with no such row the exception is rethrown.
     */
    public static void updateResource2(@NonNull final Account2 account, final BaseSession session, NoteStoreCache cache, String oldGuid, Resource2 resource) throws Exception {

        Cursor cursor = null;
        try {
            cursor = account.getTagProvider().query(Uri.withAppendedPath(ScannableUris.Resources2.uri, oldGuid),
                    new String[]{"usn", "dirty"},
                    null,
                    null,
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                if (resource.getUpdateSequenceNum() == cursor.getInt(0) && cursor.getInt(1) == 0) {
                    log.debug("updateResource()::we already have the latest usn & non dirty entry for this res");
                    return;
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues values = createResourceValues(resource);
        values.put("dirty", false);
        try {
            account.getSyncClock().update(Uri.withAppendedPath(ScannableUris.Resources2.uri, oldGuid), values, null, null);
            updateResourceAppData(account, session, cache, oldGuid, resource);
            OfflineSearchQueries.markDirty(account, resource.getNoteGuid(), resource.getGuid(), null);

        } catch (SQLException e) {
            String newGuid = resource.getGuid();
            log.error("Unable to update resource (" + oldGuid + ") with new guid (" + newGuid + ")", e);
            cursor = null;
            try {
                cursor = account.getTagProvider().query(ScannableUris.Resources2.uri,
                        new String[]{"guid"},
                        "guid=?",
                        new String[]{newGuid},
                        null);

                if (cursor != null && cursor.getCount() > 0) {
                    log.info("Resource with guid (" + newGuid + ") already exists, update it instead");
                    account.getSyncClock().update(Uri.withAppendedPath(ScannableUris.Resources2.uri, newGuid), values, null, null);
                    OfflineSearchQueries.markDirty(account, resource.getNoteGuid(), resource.getGuid(), null);
                } else {
                    throw e;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Linked counterpart of collectClassificationValues that also writes linked_notebook_guid; a
     * null or empty map, or an exception while reading, adds nothing.
     */
    private static void collectClassificationValues(Note note, String linkedNotebookGuid, ArrayList<ContentValues> classValues) {
        Map<String, String> entries = null;
        try {
            entries = note.getAttributes().getClassifications();
            if (entries == null || entries.size() == 0) {
                // empty set
                return;
            }

        } catch (Exception e) {
            log.error("getLinkedNoteAttributesClassificationDataValues()::error" + e.toString(), e);
            return;
        }

        for (String key : entries.keySet()) {
            String v = entries.get(key);
            ContentValues classData = new ContentValues();
            classData.put("guid", note.getGuid());
            classData.put("key", key);
            classData.put("value", v);
            classData.put("linked_notebook_guid", linkedNotebookGuid);
            classData.put("map_type", CacheDataKey.CLASSIFICATION_DATA.getValue());
            classValues.add(classData);
        }
    }

    /**
     * Reconciles personal resource app data while the rows are still under resOldGuid: new keys
     * are inserted there, keys gone from the server deleted, and, when a key passes the
     * handwriting check, values of kept keys refreshed. Server values are fetched with resNewGuid.
     * Finally, if the guid changed and keys were stored, all rows move to resNewGuid. Constraint
     * failures are logged and rethrown.
     */
    private static void updateResourceAppData(@NonNull Account2 account, final BaseSession session, final NoteStoreCache cache,
                                              String resOldGuid, Resource2 resource) throws AccountLimitsException, UserInfo, AuthInfo, TException {
        String resNewGuid = resource.getGuid();
        final ContentValues values = new ContentValues();
        Set<String> newAppDataKeys = null;
        try {
            ApplicationData appData = resource.getAttributes().getApplicationData();
            if (appData != null) {
                newAppDataKeys = appData.getKeysOnly();
            }
        } catch (Exception e) {
            log.error("updateNoteAppDataValues()::error" + e.toString(), e);
        }

        // when the guid changed, the remaining entries are moved to the new guid at the end
        boolean batchUpdate = !resNewGuid.equalsIgnoreCase(resOldGuid);

        List<String> oldAppDataKeys = getAppDataKeys(account, resOldGuid, false);

        if (newAppDataKeys == null) {
            newAppDataKeys = Collections.emptySet();
        }

        if (oldAppDataKeys == null) {
            oldAppDataKeys = Collections.emptyList();
            batchUpdate = false; // theres no keys to worry about, an update will suffice
        }

        //
        // handwriting entries also store their values fetched from the server
        //
        boolean newHandwritingNote = false;
        for (String key : oldAppDataKeys) {
            newHandwritingNote |= HandwritingUtils.isHandwritingNote(key);
        }
        for (String key : newAppDataKeys) {
            newHandwritingNote |= HandwritingUtils.isHandwritingNote(key);
        }

        String key = null;
        try {
            for (Object k : newAppDataKeys) {
                key = (String) k;
                if (!oldAppDataKeys.contains(key)) {
                    values.clear();
                    // New rows take resOldGuid so the batch move at the end carries them to the
                    // new guid together with the existing rows.
                    values.put("guid", resOldGuid);
                    values.put("key", key);

                    if (newHandwritingNote) {
                        values.put("value", cache.getClient().getResourceApplicationDataEntry(session.getAuthenticationToken(), resNewGuid, key));
                    }

                    account.getSyncClock().insert(ScannableUris.ResourceAppData.uri, values);
                }
            }

            for (Object k : oldAppDataKeys) {
                key = (String) k;
                if (!newAppDataKeys.contains(key)) {
                    account.getAccountFacade().delete(ScannableUris.ResourceAppData.uri,
                            "key=? AND guid =?",
                            new String[]{key, resOldGuid});
                } else if (newHandwritingNote) {
                    values.clear();
                    values.put("value", cache.getClient().getResourceApplicationDataEntry(session.getAuthenticationToken(), resNewGuid, key));
                    account.getSyncClock().update(ScannableUris.ResourceAppData.uri, values,
                            "key=? AND guid =?",
                            new String[]{key, resOldGuid});
                }
            }

            if (batchUpdate) {
                values.clear();
                values.put("guid", resNewGuid);
                account.getSyncClock().update(ScannableUris.ResourceAppData.uri,
                        values,
                        "guid=?",
                        new String[]{resOldGuid});
            }
        } catch (SQLiteConstraintException e) {
            log.warn("Failed to update res app data for:" + resource.getGuid() + " old appdata keys:" + oldAppDataKeys + " new appdata keys: " + newAppDataKeys, e);
            throw e;
        }
    }

    private static void collectTagValues(Note note, String linkedNotebookGuid, ArrayList<ContentValues> tagValues) {
        List<String> tagGuids = note.getTagGuids();
        if (tagGuids == null || tagGuids.size() == 0) {
            return;
        }
        for (String tag : tagGuids) {
            ContentValues values = new ContentValues(3);
            values.put("note_guid", note.getGuid());
            values.put("tag_guid", tag);
            values.put("linked_notebook_guid", linkedNotebookGuid);
            tagValues.add(values);
        }
    }

    /**
     * Replaces the note's shared-note rows only when the note has its shared notes field set; an
     * unset field leaves stored rows alone, while a set but empty list deletes them all and
     * inserts none. Rows are deleted by the note's current guid before the new ones are inserted.
     */
    public static void updateSharedNotes(@NonNull final Account2 account, Note note) throws Exception {

        if (!note.isSetSharedNotes()) {
            return;
        }

        ArrayList<ContentValues> sharedNoteValues = new ArrayList<ContentValues>();
        collectSharedNoteValues(note, sharedNoteValues);

        //
        // delete existing shared notes first
        //
        ContentWriter.forAccount(account)
                .table("shared_notes")
                .where("note_guid=?", note.getGuid())
                .deleteQuietly();

        for (ContentValues sharedNoteValue : sharedNoteValues) {
            account.getSyncClock().insert(ScannableUris.SharedNotes.uri, sharedNoteValue);
        }
    }

    /**
     * Linked counterpart of collectResourceAppData. Handwriting values are fetched through a sync
     * connection from the session, released in finally, or taken from the full map when there is
     * no session; without either the row gets no value.
     */
    private static void collectResourceAppDataValues(Resource2 resource, ArrayList<ContentValues> resrourceAppDataValues, String linkedNotebookGuid,
                                                     BaseSession session) throws TException, AccountLimitsException, UserInfo, AuthInfo {
        Set<String> keys = null;
        Map<String, String> entries = null;
        try {
            ApplicationData appData = resource.getAttributes().getApplicationData();
            if (appData == null) {
                //
                // no app data
                //
                return;
            }
            keys = appData.getKeysOnly();
            if (appData.isSetFullMap()) {
                entries = appData.getFullMap();
                keys = entries.keySet();
            }
        } catch (Exception e) {
            log.error("getLinkedResourceAppDataValues()::error" + e.toString(), e);
        }

        if (keys == null || keys.size() == 0) {
            return;
        }

        //
        // handwriting entries also store their values, fetched from the server when a session is given
        //
        boolean handwritingNote = false;
        for (String key : keys) {
            handwritingNote |= HandwritingUtils.isHandwritingNote(key);
        }
        for (String key : keys) {
            ContentValues appdata = new ContentValues(2);
            appdata.put("guid", resource.getGuid());
            appdata.put("key", key);
            appdata.put("linked_notebook_guid", linkedNotebookGuid);
            if (handwritingNote) {
                if (session != null) {
                    ThriftClientHolder connection = null;
                    try {
                        connection = session.getSyncConnection();
                        NoteStoreClient client = (NoteStoreClient) connection.getClient();
                        String value = client.getResourceApplicationDataEntry(session.getAuthenticationToken(), resource.getGuid(), key);
                        appdata.put("value", value);
                    } finally {
                        if (connection != null) {
                            connection.release();
                        }
                    }
                } else {
                    if (entries != null) {
                        appdata.put("value", entries.get(key));
                    }
                }
            }

            resrourceAppDataValues.add(appdata);
        }
    }

    /**
     * Repoints note shortcuts from oldGuid to the note's guid. Only when a row changed are the
     * last-updated time stored, the session's shortcuts refreshed and a SHORTCUTS_UPDATED
     * broadcast sent.
     */
    private static void updateShortcutsForNoteGuid(@NonNull Account2 account, String oldGuid, Note note) {
        ContentValues shortcutVals = new ContentValues();
        shortcutVals.put("identifier", note.getGuid());
        int updated = account.getSyncClock().update(
                ScannableUris.Shortcuts.shortcutsUri,
                shortcutVals,
                "shortcut_type = ? AND identifier = ?",
                new String[]{ItemType.NOTE.getValue(), oldGuid});

        if (updated > 0) {
            account.getAccountInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
            log.debug("shortcuts modified due to note guid changed, notifying ui...");
            account.getSessionStateHelper().refreshShortcuts();

            Intent intent = new Intent("com.obnevio.scannable.action.SHORTCUTS_UPDATED");
            ScannableIntentKt.sendScannableBroadcast(Evernote.getAppContext(), intent);
        }
    }

    /**
     * Linked counterpart of addResources: each row gets dirty from the argument, cached and
     * reco_cached false and the linked notebook guid, followed by its app data rows.
     */
    private static void collectResourceValues(BaseSession session, Collection<Resource2> resources, boolean dirty, String linkedNotebookGuid,
                                              ArrayList<ContentValues> resourceValues, ArrayList<ContentValues> resourceAppDataValues)
            throws AccountLimitsException, TException, UserInfo, AuthInfo {
        if (resources == null || resources.size() == 0) {
            return;
        }
        for (Resource2 r : resources) {

            ContentValues values = buildResourceValues(r);
            values.put("dirty", dirty);
            values.put("cached", false);
            values.put("reco_cached", false);
            values.put("linked_notebook_guid", linkedNotebookGuid);
            resourceValues.add(values);

            collectResourceAppDataValues(r, resourceAppDataValues, linkedNotebookGuid, session);
        }
    }

    /**
     * Returns the linked_update_count of the linked notebook with this guid, or -1 when there is
     * no row or the cursor is null.
     */
    public static int getLinkedUpdateCount(@NonNull Account2 account, String guid) throws Exception {
        Cursor retCursor = null;
        try {
            retCursor = account.getTagProvider().query(ScannableUris.LinkedNotebooks.linkedNotebooksUri,
                    new String[]{"linked_update_count"},
                    "guid=?",
                    new String[]{guid}, null);
            if (retCursor != null && retCursor.moveToFirst()) {
                return retCursor.getInt(0);
            }
        } finally {
            if (retCursor != null) {
                retCursor.close();
            }
        }
        return -1;
    }

    /**
     * Maps lower-cased tag names to guids for the tags whose guid is in the list; the list is
     * matched against the guid column, and the caller passes the note's tag guids. nameList only
     * signals a non-empty list; an empty list returns an empty map without a query. For two guids
     * the selection is "guid IN(?,?)". A query error is logged and whatever was read is returned,
     * so lookups treat the rest as no match.
     */
    private static Map<String, String> getTagGuidsByName(@NonNull Account2 account, List<String> tagNames) {
        String nameList = null;
        StringBuilder nameBuilder = null;
        for (String name : tagNames) {
            if (nameBuilder == null) {
                nameBuilder = new StringBuilder();
                nameBuilder.append(name);
            } else {
                nameBuilder.append(",");
                nameBuilder.append(name);
            }
        }
        nameList = (nameBuilder == null) ? null : nameBuilder.toString();

        Map<String, String> tagGuidsByName = new HashMap<String, String>();

        if (nameList != null) {
            Cursor c = null;

            try {
                c = account.getTagProvider().query(ScannableUris.Tags.uri, new String[]{"guid", "name"},
                        "guid IN(" + TextUtils.join(",", Collections.nCopies(tagNames.size(), "?")) + ")",
                        tagNames.toArray(new String[0]), null);
                if (c != null && c.moveToFirst()) {
                    do {
                        String tagGuid = c.getString(0);
                        tagGuidsByName.put(c.getString(1).toLowerCase(), tagGuid);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                log.error("error trying to get note tags", e);

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return tagGuidsByName;
    }

    /**
     * Same mapping for linked tags. With isBusiness the business tags table is searched by guid
     * alone; otherwise the linked tags table is searched by guid and limited to this notebook,
     * with guid appended as the last selection argument. Example: two tags outside business give
     * "guid IN(?,?) AND linked_notebook_guid = ?" with three arguments.
     */
    private static Map<String, String> getLinkedTagGuidsByName(@NonNull Account2 account, List<String> tagNames, String guid, boolean isBusiness) {
        String nameList = null;
        StringBuilder nameBuilder = null;
        for (String name : tagNames) {
            if (nameBuilder == null) {
                nameBuilder = new StringBuilder();
                nameBuilder.append(name);
            } else {
                nameBuilder.append(",");
                nameBuilder.append(name);
            }
        }
        nameList = (nameBuilder == null) ? null : nameBuilder.toString();

        Map<String, String> tagGuidsByName = new HashMap<String, String>();

        if (nameList != null) {
            Cursor c = null;

            try {
                String placeholders = TextUtils.join(",", Collections.nCopies(tagNames.size(), "?"));
                List<String> args = new ArrayList<>(tagNames);
                if (!isBusiness) {
                    args.add(guid);
                }

                c = isBusiness
                        ? account.getTagProvider().query(ScannableUris.BusinessTags.uri,
                        new String[]{"linked_tags_table.guid", "linked_tags_table.name"},
                        "linked_tags_table.guid IN(" + placeholders + ")",
                        args.toArray(new String[0]),
                        null)
                        : account.getTagProvider().query(ScannableUris.LinkedTags.uri,
                        new String[]{"guid", "name"},
                        "guid IN(" + placeholders + ") AND linked_notebook_guid = ?",
                        args.toArray(new String[0]),
                        null);
                if (c != null && c.moveToFirst()) {
                    do {
                        String tagGuid = c.getString(0);
                        tagGuidsByName.put(c.getString(1).toLowerCase(), tagGuid);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                log.error("error trying to get note tags", e);

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return tagGuidsByName;
    }

    /**
     * Looks up a sync-error row matching the note and returns its guid, or null. The optional
     * clauses come first: for withUsn true, usn 0, withLinkedNb true and notebook "nb" the
     * selection reads "usn=0 AND linked_notebook_guid='nb' AND time=? AND lower(hex(content_hash))
     * =? AND lower(hex(title_hash)) =?". rootLinkedNotebookGuid is compared with the guid column,
     * and withLinkedNb with a null notebook only requires linked_notebook_guid to be set.
     */
    private static String findNoteGuid(@NonNull Account2 account, Note inputNote, boolean withUsn, int usn, boolean withGuid, String rootLinkedNotebookGuid, boolean withLinkedNb, String linkedNotebook) {
        // search in notestore for the exact match note with correct attributes. If not found, return null
        String where;
        Cursor c = null;
        try {
            // updateSequenceNum holds the note's updated timestamp, which is matched against the
            // time column; the two hashes are passed as hex strings and compared with the
            // lower-cased hex of the stored blobs.
            long updateSequenceNum = inputNote.getUpdated();
            byte[] contentHash = inputNote.getContentHash();
            byte[] titleHash = HashUtil.hash(inputNote.getTitle());

            StringBuilder builder = new StringBuilder();
            if (withUsn) {
                builder.append("usn=");
                builder.append(usn);
                builder.append(" AND ");
            }
            if (withGuid) {
                builder.append("guid=");
                // Values are quoted with sqlEscapeString; a null guid becomes the text "null"
                // through String.valueOf.
                builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(rootLinkedNotebookGuid)));
                builder.append(" AND ");
            }
            if (withLinkedNb) {
                if (linkedNotebook != null) {
                    builder.append("linked_notebook_guid=");
                    builder.append(DatabaseUtils.sqlEscapeString(linkedNotebook));
                    builder.append(" AND ");
                } else {
                    builder.append("linked_notebook_guid NOT NULL AND ");
                }
            }
            where = builder.toString();
            where += "time=? " +
                    " AND lower(hex(content_hash)) =?" +
                    " AND lower(hex(title_hash)) =?";

            c = account.getTagProvider().query(ScannableUris.SyncErrors.uri, new String[]{"guid"}, where, new String[]{String.valueOf(updateSequenceNum), HashUtil.toHex(contentHash), HashUtil.toHex(titleHash)}, null);
            // Only the first matching row's guid is returned.
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }
}
