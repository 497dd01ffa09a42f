/*
 * Stores and reads the fields of a quick note in one shared preferences file. Each instance keeps
 * its entries apart by adding "-" plus its suffix to every key. QuickNoteKey names each field with
 * its storage key and value type (String or Long). QuickNoteValues holds a set of such fields in
 * memory and is filled either from a note cursor and note source or by load. save writes a
 * QuickNoteValues back, resetAllData removes this suffix's entries, and clearAll wipes the whole
 * file for every suffix. Strings go through StoredValueCodec, encoded on write and decoded on
 * read.
 */
package com.evernote.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.note.Reminder;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.EnumFieldMap;
import com.evernote.util.StoredValueCodec;

import logging2.TagLogger;
import notesource.NoteSource;

/**
 * Manages properties saved for Quick Notes.
 */

public class QuickNotePreferences {

    /**
     * Each constant pairs a storage key with the class its value must have; toString returns that
     * key, and buildKey relies on this.
     */
    public enum QuickNoteKey implements EnumFieldMap.FieldType {
        NOTEGUID("note", String.class),
        NOTEBOOKGUID("notebook", String.class),
        LINKEDNOTEBOOKGUID("linkedNotebook", String.class),
        TITLE("title", String.class),
        CONTENT("content", String.class),
        REMINDER_DUE_DATE("reminder", Long.class),
        REMINDER_TASK_ORDER("reminder_task_order", Long.class),
        TIMESAVED("timeSaved", Long.class);

        final private String mPrefKey;
        final private Class<?> mTypeClass;

        QuickNoteKey(final String prefKey, final Class<?> typeClass) {
            mPrefKey = prefKey;
            mTypeClass = typeClass;
        }

        @Override
        public String toString() {
            return mPrefKey;
        }

        @Override
        public Class<?> type() {
            return mTypeClass;
        }

        /**
         * Counts null, an empty String and a Long of 0 as empty, so an unset reminder stored as 0
         * matches a missing one.
         */
        public boolean isEmptyValue(final Object value) {
            return value == null ||
                    isString() && TextUtils.isEmpty((String) value) ||
                    isLong() && ((Long) value) == 0L;
        }


        /**
         * True only for a non-null value of the declared class or a subclass; for example, an
         * Integer fails for a Long key.
         */
        public boolean validateValue(final Object value) {
            return value != null && mTypeClass.isInstance(value);
        }

        public boolean isLong() {
            return mTypeClass.equals(Long.class);
        }

        public boolean isString() {
            return mTypeClass.equals(String.class);
        }
    }

    protected static final TagLogger LOG = TagLogger.forTag(QuickNotePreferences.class.getSimpleName());

    /**
     * Debug logging runs only when the build is not restricted.
     */
    private static final boolean DEBUG = !Evernote.isRestrictedBuild();

    /**
     * Holds "-" plus the suffix given to forSuffix and is appended to every key, so several
     * instances can share the file without clashing.
     */
    private String keySuffix;

    public static class QuickNoteValues extends EnumFieldMap<QuickNoteKey, QuickNoteValues> {

        public QuickNoteValues() {
            super(QuickNoteKey.class);
        }

        /**
         * Fills each requested key by passing 0 to the cursor's getters or by reading the note
         * source; keys that fillValue has no case for are left as they were.
         */
        public void fillFromNote(final QuickNoteKey[] keys, final NoteListCursor cursor, final NoteSource noteSource) throws Exception {
            for (final QuickNoteKey key : keys) {
                fillValue(key, cursor, noteSource, this);
            }
        }

        public Object getValue(final QuickNoteKey what, final Object defval) {
            return getObjectOr(what, defval);
        }

        public long getLongValue(final QuickNoteKey it, final long defval) {
            // The long default is boxed for the lookup, and the result is cast to Long and
            // unboxed.
            return (Long) getObjectOr(it, defval);
        }

        public String getStringValue(final QuickNoteKey what, final String defval) {
            return getObjectOr(what, defval);
        }

        /**
         * Compares only the listed keys and treats two empty values (null, "" or 0L) as equal; for
         * example, null against 0L for REMINDER_DUE_DATE counts as the same. Any other mismatch,
         * including null against a non-empty value, returns false.
         */
        public boolean isSameAs(final QuickNoteKey[] keyList, final QuickNoteValues values) {
            for (final QuickNoteKey key : keyList) {
                final Object valueA = getValue(key, null);
                final Object valueB = values.getValue(key, null);
                if (valueA == valueB) {
                    // same instance or both null
                    continue;
                }
                if (key.isEmptyValue(valueA) && key.isEmptyValue(valueB)) {
                    continue;
                }
                if (valueA == null || valueB == null || !valueA.equals(valueB)) {
                    return false;
                }
            }
            return true;
        }

        public QuickNoteValues setValue(QuickNoteKey what, Object value) {
            return setValueIfChanged(what, value);
        }

        @Override
        protected QuickNoteValues getSelf() {
            return this;
        }
    }

    /**
     * Reads one field for key from the cursor or note source into values; NOTEGUID, NOTEBOOKGUID,
     * LINKEDNOTEBOOKGUID and TIMESAVED have no case here and are not set.
     */
    private static void fillValue(final QuickNoteKey key, final NoteListCursor cursor, final NoteSource noteSource, final QuickNoteValues values) throws Exception {
        switch (key) {
            case TITLE:
                values.setValue(key, cursor.getTitle(0));
                break;
            case CONTENT:
                // Strips a fixed leading document header and the closing div and en-note tags by
                // exact string match, then renders the rest as HTML and keeps only its text; a
                // header that differs in any way stays in place and goes through Html.fromHtml.
                values.setValue(key, Html.fromHtml(noteSource.readText()
                        .replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.notes.example/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div>", "")
                        .replace("</div></en-note>", "")).toString());
                break;
            case REMINDER_DUE_DATE:
                // A missing reminder or reminder time is stored as 0, which isEmptyValue treats as
                // empty.
                Reminder reminder = cursor.getReminder(0);
                long reminderTime = 0;
                if (reminder != null && reminder.time != null) {
                    reminderTime = reminder.time.getTime();
                }
                values.setValue(key, reminderTime);
                break;
            case REMINDER_TASK_ORDER:
                // Reuses the reminder variable; the task order comes from reminder.order and is
                // also 0 when absent.
                reminder = cursor.getReminder(0);
                long taskReminderTime = 0;
                if (reminder != null && reminder.order != null) {
                    taskReminderTime = reminder.order.getTime();
                }
                values.setValue(key, taskReminderTime);
                break;
        }
    }

    /**
     * Returns null for a null or empty suffix, so callers must check the result; forSuffix("a")
     * yields keys such as "title-a".
     */
    public static QuickNotePreferences forSuffix(final String keySuffix) {
        if (TextUtils.isEmpty(keySuffix)) {
            return null;
        }
        return new QuickNotePreferences(keySuffix);
    }

    private QuickNotePreferences(final String suffix) {
        keySuffix = "-" + suffix;
    }

    /**
     * Clears every entry in the file across all suffixes and writes synchronously with commit; it
     * opens the file by name from the given Context rather than through getPreferences.
     */
    public static void clearAll(final Context context) {
        context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit().clear().commit();
    }

    private String buildKey(final QuickNoteKey key) {
        return key.toString() + keySuffix;
    }

    /**
     * SharedPreferences.getLong throws ClassCastException when the key holds a non-long value;
     * that case, like any other exception, yields 0, the same as a missing key.
     */
    private long readLongValue(final SharedPreferences sp, final QuickNoteKey key) {
        try {
            return sp.getLong(buildKey(key), 0L);
        } catch (Exception e) {
            return 0L;
        }
    }

    private long readLong(final QuickNoteKey key) {
        return readLongValue(getPreferences(), key);
    }

    private String readString(final SharedPreferences sp, final QuickNoteKey key) {
        // A missing key reads as null before decoding.
        return StoredValueCodec.decode(sp.getString(buildKey(key), null));
    }

    private String readStringDefault(final QuickNoteKey key) {
        return readString(getPreferences(), key);
    }

    private boolean hasValue(final SharedPreferences sp, final QuickNoteKey key) {

        // True only when the decoded string is non-empty, so an entry saved as an empty string
        // counts as absent.
        return !TextUtils.isEmpty(readString(sp, key));
    }

    private SharedPreferences.Editor putValue(final SharedPreferences.Editor editor, final QuickNoteKey key, final Object value) {
        // buildSuffixedKey gives the same string as buildKey, e.g. "note-a" for NOTEGUID with
        // suffix "a".
        final String prefKey = buildSuffixedKey(key.toString());

        // A null value deletes the entry instead of storing anything; values that are neither
        // String nor Long are logged and skipped.
        if (value == null) {
            editor.remove(prefKey);
        } else if (value instanceof String) {
            editor.putString(prefKey, StoredValueCodec.encode((String) value));
        } else if (value instanceof Long) {
            editor.putLong(prefKey, (Long) value);
        } else {
            LOG.error("putValue: Unknown type for value:  " + value);
        }
        return editor;
    }

    private void removeValue(final SharedPreferences.Editor editor, final QuickNoteKey key) {
        editor.remove(buildSuffixedKey(key.toString()));
    }

    private String buildSuffixedKey(final String key) {
        return key +
                keySuffix;
    }

    @Nullable
    public String getNoteGuid() {
        return readStringDefault(QuickNoteKey.NOTEGUID);
    }

    SharedPreferences getPreferences() {
        return PreferenceStore.getPreferencesFile(Evernote.getAppContext(), getPrefsName());
    }

    @Nullable
    public QuickNoteValues load(final QuickNoteKey[] keyList) {
        final QuickNoteValues values = new QuickNoteValues();

        final SharedPreferences sp = getPreferences();
        if (sp == null) {
            return null;
        }
        final QuickNoteKey[] keys = keyList == null ? QuickNoteKey.values() : keyList;
        for (final QuickNoteKey key : keys) {
            final String prefKey = buildKey(key);
            String value;

            // Only keys present in the file are set, so absent ones stay unset in the result
            // rather than taking a default.
            if (sp.contains(prefKey)) {
                if (key.isString()) {
                    value = readString(sp, key);
                    if (value != null) {
                        values.setValue(key, value);
                    }
                } else if (key.isLong()) {
                    // The 0 default is not reached, since contains was checked just before.
                    Long timeSaved = sp.getLong(prefKey, 0);
                    if (timeSaved != null) {
                        values.setValue(key, timeSaved);
                    }
                }
            }
        }
        return values;
    }

    @Nullable
    public boolean hasLinkedNotebook() {
        return hasValue(getPreferences(), QuickNoteKey.LINKEDNOTEBOOKGUID);
    }

    /**
     * Writes every field reported by values.getFields(), removing entries whose value is null,
     * then applies the edit asynchronously; a null argument writes nothing.
     */
    public void save(final QuickNoteValues values) {

        if (values != null) {
            final SharedPreferences.Editor edit = getPreferences().edit();
            for (final QuickNoteKey key : values.getFields()) {
                final Object value = values.getValue(key, null);
                putValue(edit, key, value);
            }
            edit.apply();
        }
    }

    /**
     * Removes every key for this suffix only; entries for other suffixes in the same file remain.
     */
    public void resetAllData() {
        if (DEBUG) {
            LOG.debug("resetAllData - persistanceKey = " + keySuffix);
        }
        final SharedPreferences.Editor edit = getPreferences().edit();

        final QuickNoteKey[] keyList = QuickNoteKey.values();
        for (final QuickNoteKey key : keyList) {
            removeValue(edit, key);
        }
        edit.apply();
    }

    /**
     * Being valid needs a non-empty note GUID plus a non-empty linked or plain notebook GUID; a
     * timeout of 0 skips the age check.
     */
    public boolean isStillValid(final long timeout) {
        final SharedPreferences sp = getPreferences();


        if (!hasValue(sp, QuickNoteKey.NOTEGUID) ||
                (!hasValue(sp, QuickNoteKey.LINKEDNOTEBOOKGUID) &&
                        !hasValue(sp, QuickNoteKey.NOTEBOOKGUID))) {
            return false;
        }

        // Otherwise the save time plus timeout must not be earlier than now. Saved at 1000 with
        // timeout 500, the note is valid at 1400 (1500 >= 1400) but not at 1600. A missing
        // TIMESAVED reads as 0.
        return timeout == 0 || (readLong(QuickNoteKey.TIMESAVED) + timeout >= System.currentTimeMillis());
    }

    private static String getPrefsName() {
        return "QuickNotePreferences";
    }
}
