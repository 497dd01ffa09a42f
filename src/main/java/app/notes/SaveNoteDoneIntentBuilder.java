/*
 * Fluent builder for the SAVE_NOTE_DONE broadcast Intent: each with* call adds extras to one
 * shared Intent and returns the builder for chaining, and getIntent hands out that same instance.
 * Some methods skip null, empty, zero or false values, while withLinked, withTagsChanged,
 * withTitleChanged, withNoteType and withUpdatedMs always write their extra, so a later call with
 * the same key overwrites an earlier one.
 */
package app.notes;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;

import alnemex.ContentClass;

public class SaveNoteDoneIntentBuilder {
    private Intent intent = new Intent("com.obnevio.scannable.action.SAVE_NOTE_DONE");

    public SaveNoteDoneIntentBuilder withAccount(@Nullable Account2 account) {
        if (account != null) {
            ServiceLocator.accountManager().putAccountIntentExtra(this.intent, account);
        }
        return this;
    }

    /**
     * The content class is added only when inIntent is true; otherwise a debug build throws and a
     * release build leaves it out without notice. NONE and null are always ignored.
     */
    public SaveNoteDoneIntentBuilder withContentClass(boolean inIntent, ContentClass contentClass) {
        if (contentClass != null && !contentClass.equals(ContentClass.NONE)) {
            if (inIntent) {
                contentClass.putIntoIntent(intent);
                return this;
            }
            if (ServiceLocator.features().isDebugBuild()) {
                throw new IllegalArgumentException("Do not pass in content class as an extra to SAVE_NOTE_DONE. Otherwise third party apps will incorrectly listen to this broadcast.");
            }
        }
        return this;
    }

    public SaveNoteDoneIntentBuilder withErrorCode(int errorCode) {
        // A code of 0 adds no extra, so receivers see error_code only for nonzero codes.
        if (errorCode != 0) {
            intent.putExtra("error_code", errorCode);
        }
        return this;
    }

    public SaveNoteDoneIntentBuilder withNoteAppData(String noteAppData) {
        if (noteAppData != null) {
            intent.putExtra("NOTEAPPDATA_VALUE", noteAppData);
        }
        return this;
    }

    public SaveNoteDoneIntentBuilder withNoteGuid(String noteGuid) {
        if (!TextUtils.isEmpty(noteGuid)) {
            // The guid is written under two keys, note_guid and guid, so receivers reading either
            // key find it.
            intent.putExtra("note_guid", noteGuid);
            intent.putExtra("guid", noteGuid);
        }
        return this;
    }

    public SaveNoteDoneIntentBuilder withLinked(boolean isLinked) {
        intent.putExtra("is_linked_flag", isLinked);
        return this;
    }

    public SaveNoteDoneIntentBuilder withReminderChanged(boolean reminderChanged) {
        if (reminderChanged) {
            // Only a true value is written; false leaves the extra absent rather than setting it
            // to false.
            intent.putExtra("reminder_changed", true);
        }
        return this;
    }

    public SaveNoteDoneIntentBuilder withTagsChanged(boolean tagsChanged) {
        intent.putExtra("EXTRA_TAGS_CHANGED", tagsChanged);
        return this;
    }

    public SaveNoteDoneIntentBuilder withTitleChanged(boolean titleChanged) {
        intent.putExtra("EXTRA_TITLE_CHANGED", titleChanged);
        return this;
    }

    public SaveNoteDoneIntentBuilder withLinkedNotebookGuid(String linkedNotebookGuid) {
        if (linkedNotebookGuid != null) {
            intent.putExtra("linked_notebook_guid", linkedNotebookGuid);
        }
        return this;
    }

    public SaveNoteDoneIntentBuilder withNoteType(int noteType) {
        intent.putExtra("note_type", noteType);
        return this;
    }

    public SaveNoteDoneIntentBuilder withOldGuid(String oldGuid) {
        if (!TextUtils.isEmpty(oldGuid)) {
            intent.putExtra("old_guid", oldGuid);
        }
        return this;
    }

    public SaveNoteDoneIntentBuilder withUpdatedMs(long updatedMs) {
        intent.putExtra("updated_ms", updatedMs);
        return this;
    }

    public Intent getIntent() {
        // Returns the live Intent, so later with* calls still change it.
        return intent;
    }
}
