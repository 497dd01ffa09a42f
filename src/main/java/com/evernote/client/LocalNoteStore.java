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
import com.evernote.provider.ProviderQueries;
import com.evernote.provider.ProviderUtils;
import com.evernote.provider.NameError;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.NoteQueryHelper;
import com.evernote.util.HandwritingUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.thrift.ThriftException;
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
import query.NoteUsnTable;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import app.scan.ScannableIntentKt;

/**
 * Methods for insertion or deletion into the local content tables.
 */
public class LocalNoteStore
{

  protected static final TagLogger log = TagLogger.forClass(LocalNoteStore.class);

  private LocalNoteStore()
  {
  }

  /**
   * Same order as noteColumns. The two arrays differ only at index 8, where linked notes use
   * linked_notebook_guid in place of notebook_guid.
   */
  private static final String[] linkedNoteColumns =
      {"dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "linked_notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class"};

  private static final String[] noteColumns =
      {"dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class"};

  public static final String[] addressFields = {"city", "state", "country"};


  /**
   * Matches 1 to 4096 characters, none of them a control character, line separator or paragraph
   * separator. sanitizeNote drops any source URL that fails it, including an empty one.
   */
  private static final Pattern VALID_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

  /**
   * Builds the rows for a note and everything attached to it, and returns the note's size.
   */
  private static long collectNoteValues(@NonNull Account2 account, Note note, BaseSession session, NoteStoreCache authenticationCache,
                                        ArrayList<ContentValues> noteValuesList, ArrayList<ContentValues> noteAppDataValueList,
                                        ArrayList<ContentValues> classificationValuesList, ArrayList<ContentValues> tagValuesList,
                                        ArrayList<ContentValues> resourceList, ArrayList<ContentValues> resourceAppValueList,
                                        ArrayList<ContentValues> sharedNoteValuesList, boolean updateLastEditedVersion) throws AccountLimitsException, AuthInfo, UserInfo, ThriftException
  {
    ContentValues noteValues = createNoteValues(account, note, false, updateLastEditedVersion);
    long noteSize = getNoteSize(note, noteValues);
    // These puts come after getNoteSize, so the size is computed before they are added. They
    // overwrite any dirty flag set by createNoteValues, so the stored row has no pending size
    // change and is not dirty.
    noteValues.put("size_delta", Integer.valueOf(0));
    noteValues.put("dirty", Boolean.FALSE);
    noteValuesList.add(noteValues);
    NoteAttributes attributes = note.getAttributes();
    // A reminder that is not done and has a time sets the timed flag; one without a time sets the
    // plain flag. Done reminders set neither. Flags are only ever raised here, never cleared.
    if (attributes.isSetReminderOrder() && attributes.isSetReminderTime() && !attributes.isSetReminderDoneTime())
    {
      SyncService.setHasTimedReminders(true);
    }
    else if (attributes.isSetReminderOrder() && !attributes.isSetReminderDoneTime())
    {
      SyncService.setHasReminders(true);
    }
    collectApplicationDataValues(note, noteAppDataValueList);
    collectClassificationValues(note, classificationValuesList);
    collectTagGuidValues(note, tagValuesList);
    // orphaned is false here, so every resource of the note is written as not dirty.
    addResources(session, authenticationCache, note.getResources(), false, resourceList, resourceAppValueList);
    collectSharedNoteValues(note, sharedNoteValuesList);
    return noteSize;
  }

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

  private static void collectClassificationValues(Note note, ArrayList<ContentValues> rows)
  {
    // Any exception while reading the attributes, such as missing attributes, is logged and no
    // rows are added.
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

  private static void collectApplicationDataValues(Note note, ArrayList<ContentValues> noteAppDataValueList) throws AccountLimitsException, ThriftException, UserInfo, AuthInfo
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
      // Only a full map is stored; keys-only application data adds no rows. map_type keeps these
      // rows apart from classification rows of the same shape.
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

  private static void collectResourceAppData(Resource2 resource, ArrayList<ContentValues> values,
                                             BaseSession session, NoteStoreCache authenticationCache) throws AccountLimitsException, UserInfo, ThriftException, AuthInfo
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

      // Keys start from the keys-only set and are replaced by the full map's keys when a full map
      // is present.
      keys = ad.getKeysOnly();
      if (ad.isSetFullMap())
      {
        map = ad.getFullMap();
        keys = map.keySet();
      }
    }
    catch (Exception e)
    {
      // Unlike the note-level readers, this one does not return on failure. It goes on with
      // whatever keys were read before the exception.
      log.error("getResourceAppDataValues()::error" + e.toString(), e);
    }

    if (keys == null || keys.size() == 0)
    {
      return;
    }

    boolean isHandwritingData = false;
    for (String key : keys)
    {
      // A single handwriting key makes every key of this resource carry a value.
      isHandwritingData |= HandwritingUtils.isHandwritingNote(key);
    }

    for (String key : keys)
    {
      ContentValues resourceAppDataValues = new ContentValues(2);
      resourceAppDataValues.put("guid", resource.getGuid());
      resourceAppDataValues.put("key", key);

      if (isHandwritingData)
      {
        // Each key costs one server call when a session and cache are given. Without them, values
        // come from the full map, and if there is no map the value is left out. Rows for
        // non-handwriting data hold only guid and key.
        if (session != null && authenticationCache != null)
        {
          resourceAppDataValues.put("value",
              authenticationCache.getClient().getAppDataValue(session.getAuthenticationToken(), resource.getGuid(), key));
        }
        else if (map != null)
        {
          resourceAppDataValues.put("value", map.get(key));
        }
      }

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
                                   ArrayList<ContentValues> resourceAppValueList) throws AccountLimitsException, UserInfo, ThriftException, AuthInfo
  {
    if (resources == null || resources.size() == 0)
    {
      return;
    }
    for (Resource2 res : resources)
    {
      ContentValues resourceValues = createResourceValues(res);
      // Orphaned resources are stored dirty; resources that belong to a note are stored clean.
      resourceValues.put("dirty", Boolean.valueOf(orphaned));
      resourceValues.put("cached", Boolean.FALSE);
      resourceValues.put("reco_cached", Boolean.FALSE);
      resourceList.add(resourceValues);
      collectResourceAppData(res, resourceAppValueList, session,
          authenticationCache);
    }
  }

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
    // Keyed by the hex form of each resource hash. If two rows share a hash, the later row
    // replaces the earlier.
    Map<String, Resource> hashToResource = new HashMap<>();
    try
    {
      if (isLinked)
      {
        // richText forms the path segment before "/resources".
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
      if (c != null && c.moveToFirst())
      {
        do
        {
          String hash = HashUtil.toHex(c.getBlob(c.getColumnIndex("hash")));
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

  static ResourceType getRecognitionDataType(@NonNull Resource2 res)
  {
    // The checks run in priority order. Recognition data wins over alternate data, which wins over
    // an indexable MIME type.
    if (res.isSetRecognition())
    {
      return ResourceType.IMAGE;
    }
    else if (res.isSetAlternateData())
    {
      // 10485760 is 10 * 1024 * 1024 bytes. Data of exactly 10 MiB or more counts as large.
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
   * Changes the caller's map. An entry is removed only when a note holds a resource with the same
   * guid and the same update sequence number. Entries left over are missing from the notes or
   * differ in USN.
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

  public static void moveSnippetsToDb(@NonNull Account2 account)
  {
    log.debug("moveSnippetToDB()");
    long now = System.currentTimeMillis();
    Cursor cursor = null;
    // The personal and linked passes each have their own try block, so a failure in the first
    // still lets the second run. Errors are only logged.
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
          // Notes with no snippet text are skipped and keep any existing snippet row.
          if (text != null)
          {
            ContentValues values = new ContentValues();
            values.put("snippet", text);
            // Update first and insert only when no row matched. This keeps one snippet row per
            // note, and an existing row's usn is left unchanged.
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
      // A null cursor is reported as no dirty resources.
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
   * Changes the given note in place and returns the same instance. A null note comes back as null.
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
              // Only the SNOTE entry of the application data map is stripped; other entries are
              // kept as they are.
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
        // A missing source URL is left alone; only a present one is checked against the pattern.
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
      // Only the first matching linked notebook is unlinked on the server. The delete below
      // removes every local row with this notebook guid and revoked mode.
      if (cursor != null && cursor.moveToFirst())
      {
        String linkedNotebookGuid = cursor.getString(0);
        try
        {
          NotebookShareInfo shareInfo = account.getNotebookProvider().getLinkedNotebookInfo(linkedNotebookGuid);
          // Notebooks whose business id belongs to this account are unlinked through the business
          // session; all others through the personal session.
          if (shareInfo != null && account.getAccountInfo().isBusinessId(shareInfo.linkedNotebook.getBusinessId()))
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
          log.error("revokeLinkedNotebook()::error", ei);
          // Only an AuthInfo with this identifier falls through to the local delete. Any other
          // AuthInfo returns and keeps the local rows.
          if (!"LinkedNotebook.guid".equals(ei.getIdentifier()))
          {
            return;
          }
        }
        catch (AccountLimitsException e)
        {
          // A limits error is logged and the local rows are still deleted. Other exceptions
          // propagate without a delete.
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

  public static String repairNotebookName(@NonNull Account2 account, String notebookName, boolean allowSystemTags)
  {
    return repairNotebookNameWithCheck(account, notebookName, allowSystemTags, true);
  }

  public static String repairNotebookNameWithCheck(@NonNull Account2 account, String notebookName, boolean allowSystemTags, boolean examineExistence)
  {
    DebugTrace.logEvent("repairNotebookName");
    NameError nameError = null;
    // Checks run in order, and the first failure decides the error passed to getValidName. A name
    // with no error is returned unchanged.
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
      // The first and last characters may not be control characters or any separator, spaces
      // included. Up to 98 characters between them may be anything but control, line or paragraph
      // separators, giving 1 to 100 in total. "My Notes" passes; " Work" and "Work " fail.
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
      notebookName = account.getNotebookProvider().getValidName(notebookName, nameError, allowSystemTags);
    }

    return notebookName;
  }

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

  private static void notifyResourceUpdated(@NonNull Account2 account, Resource2 resource)
  {
    String resGuid = resource.getGuid();
    String noteGuid = NoteQueryHelper.getNoteGuid(account, resGuid, false);
    // The owning note's cached HTML is cleared before the broadcasts go out.
    ProviderUtils.clearHtml(account, noteGuid, false);
    Intent intent = new Intent("com.obnevio.scannable.action.ACTION_RESOURCE_UPDATED");
    intent.putExtra("guid", resGuid);
    intent.putExtra("note_guid", noteGuid);
    intent.putExtra("usn", resource.getUpdateSequenceNum());
    // Sent twice: once through the account manager for this account and once as an ordered
    // broadcast.
    ServiceLocator.accountManager().sendBroadcast(intent, account);
    ScannableIntentKt.sendScannableOrderedBroadcast(Evernote.getAppContext(), intent);
  }

  /**
   * Updates the stored size of every notebook to the sum of the sizes of its notes.
   */
  public static void updateNotebookSizes(@NonNull Account2 account) throws Exception
  {
    SQLiteDatabase db = account.getDatabase().getWritableDatabase();

    final EditLockManager editLockManager = EditLockManager.getInstance();

    // Locking on the shared EditLockManager instance keeps edit locks from being taken while sizes
    // are rewritten.
    synchronized (editLockManager)
    {
      // skip while edit locks are held or the app is visible
      if (editLockManager.hasLocks() || ServiceLocator.visibility().isVisible())
      {
        return;
      }

      Cursor cursor = null;

      // Reused for every notebook. values is cleared and filterArgs[0] is overwritten on each
      // pass.
      ContentValues values = new ContentValues();
      String[] filterArgs = new String[1];

      try
      {
        cursor = ProviderQueries.uriQuery(ScannableUris.Notebooks.notebooksUri).projection("guid")
            .query(account);

        if (cursor != null && cursor.moveToFirst())
        {
          do
          {
            String filterValue = cursor.getString(0);

            // get cumulative size for this notebook
            long notebookSize = NoteUsnTable.from("notes")
                .setProjection("SUM(size)")
                .whereEquals("notebook_guid", filterValue)
                .queryCursor(db)
                .mapSingle(CursorMapper.LONG_MAPPER)
                .orElse(-1L);

            // -1 means no sum was mapped; that notebook's stored size is left as it was.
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

}
