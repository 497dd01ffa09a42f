/*
 * Holds one note's metadata as a typed field map keyed by Field2, inherited from EnumFieldMap,
 * plus a plain guid field and a live string map of app data. Setters store values through
 * setValueIfChanged and return this for chaining, and getters cast the stored object back or fall
 * back to an empty value. setTitle2 normalizes a title as it is stored. validate checks the stored
 * title, source URL and app data and throws a ValidationException that lists every failing field
 * and key. A pending move target is kept apart from the notebook until applyMoveToNotebook copies
 * it over.
 */
package app.note.persist;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;
import com.evernote.client.SharePermissionsMapper;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.util.EnumFieldMap;
import com.evernote.util.ObjectUtils;
import com.evernote.util.StringUtils;
import com.evernote.util.SystemUtils;
import com.evernote.util.ServiceLocator;

import app.diagnostics2.DebugTrace;
import logging2.TagLogger;
import alnemex.ContentClass;
import com.evernote.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Essential information about a note.
 */
public class MetaInfo extends EnumFieldMap<MetaInfo.Field2, MetaInfo> {
  protected static final TagLogger LOG = TagLogger.forTag(MetaInfo.class.getSimpleName());
  /**
   * Keys are 3 to 32 characters drawn from ASCII letters, digits, underscore, dot and hyphen;
   * validate also checks that length on its own.
   */
  private static final Pattern KEY_PATTERN = Pattern.compile("^[A-Za-z0-9_.-]{3,32}$");
  /**
   * Values may have up to 4092 characters, each either whitespace or not a control character, so
   * tab and newline pass even though they are control characters.
   */
  private static final Pattern APP_DATA_VALUE_PATTERN = Pattern.compile("^[\\p{Space}[^\\p{Cc}]]{0,4092}$");
  /**
   * A title has 1 to 255 characters, with no control characters and no line or paragraph
   * separators. Neither end may be a space or other separator, so "a" matches and " a" does not.
   */
  private static final Pattern TITLE_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");
  /**
   * One to 4096 characters, with no control characters and no line or paragraph separators.
   */
  private static final Pattern SOURCE_URL_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

  /**
   * Each constant records the Java type its value is stored as, which EnumFieldMap reads through
   * type().
   */
  public static enum Field2 implements EnumFieldMap.FieldType {
    USER_ID(Integer.class),
    GUID(String.class),
    TITLE(String.class),
    TITLE_QUALITY(Integer.class),
    NOTEBOOK_GUID(String.class),
    LINKED(Boolean.class),
    AUTHOR(String.class),
    POSITION(Position.class),
    ADDRESS(Address.class),
    CREATED(Long.class),
    UPDATED(Long.class),
    SOURCE(String.class),
    SOURCE_URL(String.class),
    SOURCE_APPLICATION(String.class),
    SUBJECT_DATE(Long.class),
    PLACE_NAME(String.class),
    REMINDER(Reminder.class),
    CONFLICT_NOTE_GUID(String.class),
    CONTENT_HASH(byte[].class),
    CONTENT_LENGTH(Long.class),
    CONTENT_CLASS(ContentClass.class),
    NOTE_STATE_MASK(Integer.class),
    NOTE_RESTRICTIONS(Integer.class),
    APP_DATA_MAP(Map.class),
    MOVE_TO_NOTEBOOK_GUID(String.class),
    MOVE_TO_NOTEBOOK_GUID_IS_LINKED(Boolean.class),
    USN(Integer.class),
    SIZE(Long.class),
    SIZE_DELTA(Long.class);

    private final Class<?> mType;

    private Field2(Class<?> type) {
      this.mType = type;
    }

    @Override
    public Class<?> type() {
      return this.mType;
    }
  }

  /**
   * Read by getGuid and toString; setGuid2 writes it together with the GUID entry of the field
   * map.
   */
  private String guid;

  /**
   * Sets title quality 0, content class NONE, this app as the source application (the notes
   * URIs show and sync only this app's notes) and an empty app-data map, then calls clearAll()
   * last. The app-data methods dereference the map without a null check.
   */
  public MetaInfo() {
    super(MetaInfo.Field2.class);
    this.setTitleQuality(0);
    this.setContentClass(ContentClass.NONE);
    this.setSourceApplication("scannable.android");
    this.setAppDataMap((Map)(new HashMap()));
    this.clearAll();
  }

  private MetaInfo setLinked(boolean v) {
    return this.setValueIfChanged(MetaInfo.Field2.LINKED, v);
  }

  private MetaInfo setMoveToNotebookGuid(String moveToNotebookGuid) {
    return this.setValueIfChanged(MetaInfo.Field2.MOVE_TO_NOTEBOOK_GUID, moveToNotebookGuid);
  }

  private MetaInfo setMoveToNotebookGuidIsLinked(boolean isLinked) {
    return this.setValueIfChanged(MetaInfo.Field2.MOVE_TO_NOTEBOOK_GUID_IS_LINKED, isLinked);
  }

  private MetaInfo setNotebookGuid(String notebookGuid) {
    return this.setValueIfChanged(MetaInfo.Field2.NOTEBOOK_GUID, notebookGuid);
  }

  /**
   * Uses setValue rather than setValueIfChanged, resetting the pending target to null and its
   * linked flag to false.
   */
  private MetaInfo clearMoveToNotebook() {
    this.setValue(MetaInfo.Field2.MOVE_TO_NOTEBOOK_GUID, null);
    return this.setValue(MetaInfo.Field2.MOVE_TO_NOTEBOOK_GUID_IS_LINKED, Boolean.FALSE);
  }

  private MetaInfo setAppDataMap(Map<String, String> appDataMap) {
    return this.setValueIfChanged(MetaInfo.Field2.APP_DATA_MAP, appDataMap);
  }

  /**
   * Returns the stored map itself, so a caller that changes it changes this note's app data
   * directly.
   */
  private Map<String, String> getMutableAppDataMap() {
    return (Map) this.getObject(MetaInfo.Field2.APP_DATA_MAP);
  }

  public String getAppDataValue(String key) {
    return (String) this.getMutableAppDataMap().get(key);
  }

  public MetaInfo setContentHash(byte[] contentHash) {
    return this.setValueIfChanged(MetaInfo.Field2.CONTENT_HASH, contentHash);
  }

  public String getAuthor() {
    return (String) this.getObject(MetaInfo.Field2.AUTHOR);
  }

  public MetaInfo setContentLength(long contentLength) {
    return this.setValueIfChanged(MetaInfo.Field2.CONTENT_LENGTH, contentLength);
  }

  public String getConflictNoteGuid() {
    return (String) this.getObject(MetaInfo.Field2.CONFLICT_NOTE_GUID);
  }

  public MetaInfo setCreated(long created) {
    return this.setValueIfChanged(MetaInfo.Field2.CREATED, created);
  }

  public ContentClass getContentClass() {
    return (ContentClass) this.getObject(MetaInfo.Field2.CONTENT_CLASS);
  }

  /**
   * Blanks at either end are trimmed before storing, so " abc " is kept as "abc", and null stays
   * null. The previous value and a stack trace are logged first.
   */
  public MetaInfo setGuid2(String guid) {
    if (guid != null) {
      guid = guid.trim();
    }

    LOG.debug("setGuid() " + this.guid + " -> " + guid + " " + SystemUtils.getStackTraceString(3));
    this.guid = guid;
    this.setValueIfChanged(MetaInfo.Field2.GUID, guid);
    return this;
  }

  public byte[] getContentHash() {
    return (byte[]) this.getObject(MetaInfo.Field2.CONTENT_HASH);
  }

  public long getContentLength() {
    return this.getLong(MetaInfo.Field2.CONTENT_LENGTH);
  }

  public long getCreated() {
    return this.getLong(MetaInfo.Field2.CREATED);
  }

  /**
   * Returns the plain guid field, not the GUID entry of the field map.
   */
  public String getGuid() {
    return this.guid;
  }

  public MetaInfo setNoteRestrictions(int noteRestrictions) {
    return this.setValueIfChanged(MetaInfo.Field2.NOTE_RESTRICTIONS, noteRestrictions);
  }

  public boolean isLinked() {
    return this.getBoolean(MetaInfo.Field2.LINKED);
  }

  public MetaInfo setNoteStateMask(int noteStateMask) {
    return this.setValueIfChanged(MetaInfo.Field2.NOTE_STATE_MASK, noteStateMask);
  }

  public String getMoveToNotebookGuid() {
    return (String) this.getObject(MetaInfo.Field2.MOVE_TO_NOTEBOOK_GUID);
  }

  public boolean isMoveToNotebookGuidIsLinked() {
    return this.getBoolean(MetaInfo.Field2.MOVE_TO_NOTEBOOK_GUID_IS_LINKED);
  }

  /**
   * Only records a pending target; the notebook itself changes when applyMoveToNotebook runs.
   */
  public MetaInfo setMoveToNotebook(String notebookGuid, boolean linked) {
    this.setMoveToNotebookGuid(notebookGuid);
    return this.setMoveToNotebookGuidIsLinked(linked);
  }

  public int getNoteRestrictions() {
    return this.getInt(MetaInfo.Field2.NOTE_RESTRICTIONS);
  }

  public MetaInfo setPlaceName(String placeName) {
    return this.setValueIfChanged(MetaInfo.Field2.PLACE_NAME, placeName);
  }

  public int getNoteStateMask() {
    return this.getInt(MetaInfo.Field2.NOTE_STATE_MASK);
  }

  public MetaInfo setPosition(@NonNull Position position) {
    return this.setValueIfChanged(MetaInfo.Field2.POSITION, position);
  }

  public String getNotebookGuid() {
    return (String) this.getObject(MetaInfo.Field2.NOTEBOOK_GUID);
  }

  public MetaInfo setReminder(@NonNull Reminder reminder) {
    return this.setValueIfChanged(MetaInfo.Field2.REMINDER, reminder);
  }

  public String getPlaceName() {
    return (String) this.getObject(MetaInfo.Field2.PLACE_NAME);
  }

  public MetaInfo setSize(long size) {
    return this.setValueIfChanged(MetaInfo.Field2.SIZE, size);
  }

  @NonNull
  public Position getPosition() {
    // Falls back to Position.EMPTY when unset, so callers never receive null.
    return this.getObjectOr(MetaInfo.Field2.POSITION, Position.EMPTY);
  }

  public MetaInfo setSizeDelta(long sizeDelta) {
    return this.setValueIfChanged(MetaInfo.Field2.SIZE_DELTA, sizeDelta);
  }

  public Reminder getReminder() {
    Reminder reminder = (Reminder) this.getObject(MetaInfo.Field2.REMINDER);
    // An unset reminder yields a new empty Reminder that is not stored, so changing it has no
    // effect on this note.
    return reminder == null ? new Reminder() : reminder;
  }

  public MetaInfo setSource(String source) {
    return this.setValueIfChanged(MetaInfo.Field2.SOURCE, source);
  }

  public long getSize() {
    // Unlike the other long getters, SIZE and SIZE_DELTA fall back to 0 explicitly when unset.
    return this.getLongOr(MetaInfo.Field2.SIZE, 0L);
  }

  public MetaInfo setSourceApplication(String sourceApplication) {
    return this.setValueIfChanged(MetaInfo.Field2.SOURCE_APPLICATION, sourceApplication);
  }

  public long getSizeDelta() {
    return this.getLongOr(MetaInfo.Field2.SIZE_DELTA, 0L);
  }

  public MetaInfo setSourceUrl(String url) {
    return this.setValueIfChanged(MetaInfo.Field2.SOURCE_URL, url);
  }

  public String getSource() {
    return (String) this.getObject(MetaInfo.Field2.SOURCE);
  }

  public MetaInfo setSubjectDate(long time) {
    return this.setValueIfChanged(MetaInfo.Field2.SUBJECT_DATE, time);
  }

  public String getSourceApplication() {
    return (String) this.getObject(MetaInfo.Field2.SOURCE_APPLICATION);
  }

  public MetaInfo setNotebook(String notebookGuid, boolean linked) {
    return this.setNotebookGuid(notebookGuid).setLinked(linked);
  }

  public String getSourceUrl() {
    return (String) this.getObject(MetaInfo.Field2.SOURCE_URL);
  }

  /**
   * Empty, all-whitespace, control-bearing or over-255-character titles are replaced by a string
   * resource, so TITLE is never left empty here. Logging of the raw title is skipped when
   * Evernote.isRestrictedBuild().
   */
  public MetaInfo setTitle2(String title) {
    if (!Evernote.isRestrictedBuild()) {
      LOG.debug("setTitle()::new title=" + title);
    }

    // Trims first, then turns each remaining whitespace character into a plain space, so "
    // Hi\tthere\n" becomes "Hi there".
    if (!TextUtils.isEmpty(title)) {
      title = title.trim().replaceAll("\\s", " ");
    }

    // This is the same rule as TITLE_PATTERN. An all-blank input is empty after trimming, so it
    // also gets the resource title.
    if (TextUtils.isEmpty(title) || !Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$").matcher(title).matches()) {
      title = Evernote.getAppContext().getString(R.string.default_note_title_untitled);
    }

    // Writes the title only when the stored one is empty or differs from the normalized value.
    if (TextUtils.isEmpty(this.getTitle()) || !this.getTitle().equals(title)) {
      this.setValueIfChanged(MetaInfo.Field2.TITLE, title);
    }

    if (!Evernote.isRestrictedBuild()) {
      LOG.debug("setTitle()::after title changed = " + this.getTitle());
    }

    return this;
  }

  public long getSubjectDate() {
    return this.getLong(MetaInfo.Field2.SUBJECT_DATE);
  }

  public MetaInfo setTitleQuality(int quality) {
    return this.setValueIfChanged(MetaInfo.Field2.TITLE_QUALITY, quality);
  }

  public String getTitle() {
    return (String) this.getObject(MetaInfo.Field2.TITLE);
  }

  public MetaInfo setUpdated(long updated) {
    return this.setValueIfChanged(MetaInfo.Field2.UPDATED, updated);
  }

  public int getTitleQuality() {
    return this.getInt(MetaInfo.Field2.TITLE_QUALITY);
  }

  /**
   * USER_ID stores the int key that AccountUtils derives from the account, and getAccount looks
   * the account up again from that key.
   */
  public MetaInfo setUserId(@NonNull Account2 account) {
    this.setValueIfChanged(MetaInfo.Field2.USER_ID, AccountUtils.getAccountKey(account));
    return this;
  }

  public long getUpdated() {
    return this.getLong(MetaInfo.Field2.UPDATED);
  }

  public MetaInfo setUsn(int usn) {
    return this.setValueIfChanged(MetaInfo.Field2.USN, usn);
  }

  public int getUsn() {
    return this.getInt(MetaInfo.Field2.USN);
  }

  /**
   * A later check overwrites an earlier one for the same key, so each key or field reports only
   * its last failure. For example, the key "ab" is first marked INVALID_LENGTH, then
   * REGEX_MISMATCH replaces it.
   */
  public void validate() throws ValidationException {
    DebugTrace.logEvent("Metainfo.validate()");
    Map<MetaInfo.Field2, ValidationException.ErrorType> errors = new HashMap();
    Map<String, ValidationException.ErrorType> appDataErrors = new HashMap();
    Map<String, String> appData = this.getMutableAppDataMap();
    if (appData != null && !appData.isEmpty()) {
      for (String key : appData.keySet()) {
        String value = appData.get(key);
        if (key.length() < 3 || key.length() > 32) {
          appDataErrors.put(key, ValidationException.ErrorType.INVALID_LENGTH);
        }

        if (!KEY_PATTERN.matcher(key).matches()) {
          appDataErrors.put(key, ValidationException.ErrorType.REGEX_MISMATCH);
        }

        if (value != null && value.length() > 4092) {
          appDataErrors.put(key, ValidationException.ErrorType.INVALID_APP_DATA_LENGTH);
        }

        if (value != null && !APP_DATA_VALUE_PATTERN.matcher(value).matches()) {
          appDataErrors.put(key, ValidationException.ErrorType.APP_DATA_REGEX_MISMATCH);
        }

        // Caps key and value together. A 4-character key with a 4092-character value totals 4096,
        // so it is marked INVALID_APP_DATA_LENGTH even though each part passed on its own.
        if (value != null && key.length() + value.length() > 4095) {
          appDataErrors.put(key, ValidationException.ErrorType.INVALID_APP_DATA_LENGTH);
        }
      }
    }

    String title = this.getTitle();
    // A null title is reported only as INVALID_LENGTH. An empty title also fails the pattern below
    // and ends up as REGEX_MISMATCH, as does a 256-character title.
    if (TextUtils.isEmpty(title) || title.length() < 1 || title.length() > 255) {
      errors.put(MetaInfo.Field2.TITLE, ValidationException.ErrorType.INVALID_LENGTH);
    }

    if (title != null && !TITLE_PATTERN.matcher(title).matches()) {
      errors.put(MetaInfo.Field2.TITLE, ValidationException.ErrorType.REGEX_MISMATCH);
    }

    String sourceUrl = this.getSourceUrl();
    // An unset source URL passes; only a set one is checked.
    if (sourceUrl != null && !SOURCE_URL_PATTERN.matcher(sourceUrl).matches()) {
      errors.put(MetaInfo.Field2.SOURCE_URL, ValidationException.ErrorType.REGEX_MISMATCH);
    }

    // Both maps go to the exception, so callers see every failing field and app-data key at once.
    if (!errors.isEmpty() || !appDataErrors.isEmpty()) {
      DebugTrace.logEvent("Metainfo.validate() :: found errors = " + StringUtils.join(errors.entrySet()) + " appDataErrors = " + StringUtils.join(appDataErrors.entrySet()));
      throw new ValidationException(errors, appDataErrors);
    }
  }

  public boolean hasAddress() {
    return this.isFieldSet(MetaInfo.Field2.ADDRESS);
  }

  public boolean hasAppData() {
    // True when the app-data map has at least one entry; the XOR with true negates isEmpty.
    return this.getMutableAppDataMap().isEmpty() ^ true;
  }

  public boolean hasAuthor() {
    return this.isFieldSet(MetaInfo.Field2.AUTHOR);
  }

  public boolean hasLocation() {
    return this.hasPosition() || this.hasAddress();
  }

  public boolean hasMoveToNotebookGuid() {
    return this.isFieldSet(MetaInfo.Field2.MOVE_TO_NOTEBOOK_GUID);
  }

  public boolean hasMoveToNotebookGuidIsLinked() {
    return this.isFieldSet(MetaInfo.Field2.MOVE_TO_NOTEBOOK_GUID_IS_LINKED);
  }

  public boolean hasNoteStateMask() {
    return this.isFieldSet(MetaInfo.Field2.NOTE_STATE_MASK);
  }

  public boolean hasNotebookGuid() {
    return this.isFieldSet(MetaInfo.Field2.NOTEBOOK_GUID);
  }

  public boolean hasMoveToNotebook() {
    // A pending move counts when its guid is set and either its linked flag or USER_ID is set.
    return this.hasMoveToNotebookGuid() && (this.hasMoveToNotebookGuidIsLinked() || this.isFieldSet(MetaInfo.Field2.USER_ID));
  }

  public boolean hasPlaceName() {
    return this.isFieldSet(MetaInfo.Field2.PLACE_NAME);
  }

  public boolean hasPosition() {
    return this.isFieldSet(MetaInfo.Field2.POSITION);
  }

  public boolean hasReminder() {
    return this.isFieldSet(MetaInfo.Field2.REMINDER);
  }

  public boolean hasSourceUrl() {
    return this.isFieldSet(MetaInfo.Field2.SOURCE_URL);
  }

  public boolean hasTitle() {
    return this.isFieldSet(MetaInfo.Field2.TITLE);
  }

  public boolean hasUsn() {
    return this.isFieldSet(MetaInfo.Field2.USN);
  }

  /**
   * A note is local when it is not linked and its restriction bits pass
   * SharePermissionsMapper.allowsSharing.
   */
  public boolean isLocal() {
    return !this.isLinked() && SharePermissionsMapper.allowsSharing(this.getNoteRestrictions());
  }

  /**
   * Writes straight into the stored map rather than through setValueIfChanged, and an incoming
   * entry replaces any existing one with the same key.
   */
  public MetaInfo putAllAppData(Map<String, String> appDataMap) {
    this.getMutableAppDataMap().putAll(appDataMap);
    return this.getSelf();
  }

  public MetaInfo putAppData(String key, String value) {
    this.getMutableAppDataMap().put(key, value);
    return this.getSelf();
  }

  @Override
  public String toString() {
    // Restricted builds print only the guid, notebook guid, content length and conflict guid,
    // while other builds print every field through the base class.
    return Evernote.isRestrictedBuild() ?
            "MetaInfo{mGuid=\'" + this.guid + "\', " + ((Field2) Field2.NOTEBOOK_GUID).toString() + "=" + this.getNotebookGuid() + "," +
                    ((Field2) Field2.CONTENT_LENGTH).toString() + "=" + this.getContentLength() + "," +
                    ((Field2) Field2.CONFLICT_NOTE_GUID).toString() + "=" + this.getConflictNoteGuid() + ",}":
            "MetaInfo{mGuid=\'" + this.guid + "\', " + super.toString () + "}";
  }

  public MetaInfo applyMoveToNotebook() {
    if (!this.hasMoveToNotebook()) {
      return this;
    } else {
      // Both pending values are read before clearMoveToNotebook resets them; in the reverse order
      // the note would be moved to a null notebook.
      String notebookGuid = this.getMoveToNotebookGuid();
      boolean isLinked = this.isMoveToNotebookGuidIsLinked();
      this.setNotebook(notebookGuid, isLinked);
      this.clearMoveToNotebook();
      return this;
    }
  }

  public void clearAppData() {
    this.getMutableAppDataMap().clear();
  }

  public MetaInfo setAddress(@NonNull Address address) {
    return this.setValueIfChanged(MetaInfo.Field2.ADDRESS, address);
  }

  @Nullable
  public Account2 getAccount() {
    // Returns whatever the account manager finds for the stored USER_ID, which may be null.
    return ServiceLocator.accountManager().getAccountById(this.getInt(MetaInfo.Field2.USER_ID));
  }

  @NonNull
  public Address getAddress() {
    return this.getObjectOr(MetaInfo.Field2.ADDRESS, Address.EMPTY);
  }

  public MetaInfo setAuthor(String author) {
    return this.setValueIfChanged(MetaInfo.Field2.AUTHOR, author);
  }

  public Map<String, String> getAppDataMap() {
    // A read-only view over the live map: it reflects later putAppData calls but cannot be changed
    // through it.
    return Collections.unmodifiableMap(this.getMutableAppDataMap());
  }

  public MetaInfo setConflictNoteGuid(String conflictNoteGuid) {
    return this.setValueIfChanged(MetaInfo.Field2.CONFLICT_NOTE_GUID, conflictNoteGuid);
  }

  public MetaInfo setContentClass(@NonNull ContentClass contentClass) {
    return this.setValueIfChanged(MetaInfo.Field2.CONTENT_CLASS, ObjectUtils.requireNonNull(contentClass));
  }

  @Override
  protected MetaInfo getSelf() {
    return this;
  }
}
