/*
 * Abstract note editor that supplies a new or updated note from a NoteDraft: bindNote copies the
 * draft's metadata into a MetaInfo, and the overrides hand back the draft's tags, body,
 * attachments and ENML URI. Subclasses complete it.
 */
package app.notes;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftResource;

import java.util.List;

import app.note.persist.EmptyNoteEditor;
import app.note.persist.MetaInfo;
import logging2.TagLogger;
import alnemex.ContentClass;

/**
 * Implementation of EmptyNoteEditor that takes its
 * content, attachments and metadata from a NoteDraft.
 */
public abstract class NoteDraftApplier extends EmptyNoteEditor
{

    protected static final TagLogger LOG = TagLogger.forClass(NoteDraftApplier.class);

    protected Context context;
    protected NoteDraft draft;

    public NoteDraftApplier(NoteDraft draft)
    {
        this.context = Evernote.getAppContext();
        this.draft = draft;
    }

    @Override
    public void bindNote(MetaInfo info)
    {
        // Only non-null strings overwrite the MetaInfo values, so absent draft fields leave the
        // existing values in place.
        if (draft.sourceApp != null) {
            info.setSourceApplication(draft.sourceApp);
        }
        if (draft.author != null) {
            info.setAuthor(draft.author);
        }
        if (draft.sourceUrl != null) {
            info.setSourceUrl(draft.sourceUrl);
        }
        if (draft.title != null) {
            info.setTitle2(draft.title);
        }

        // Unlike the fields above, the content class is always set, even when the draft has none.
        info.setContentClass(ContentClass.fromString(draft.contentClass));

        // Drafts from IntentNoteParser.parseIntent carry 0.0 for absent coordinates, so they
        // always pass this check.
        if (draft.longitude != null && draft.latitude != null) {
            Position position = new Position(draft.latitude, draft.longitude);
            info.setPosition(position).setAddress(Address.EMPTY);
        }
        // One non-null date is enough to attach a reminder; the others are passed as null.
        if (draft.reminderOrder != null || draft.reminderTime != null || draft.reminderComplete != null) {
            Reminder reminder = new Reminder(draft.reminderOrder, draft.reminderTime, draft.reminderComplete);
            info.setReminder(reminder);
        }
        String key = draft.noteAppDataKey;
        String value = draft.noteAppDataValue;
        // App data is written only when both the key and the value are non-empty.
        if (key != null && value != null && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            // A set content class takes the place of the given key.
            if (!info.getContentClass().isEmpty()) {
                key = info.getContentClass().getValue();
            }
            info.putAppData(key, value);
        }
    }

    @Override
    public List<String> getTags()
    {
        // Returns the draft's own list, so changes made through it reach the draft.
        return draft.tags;
    }

    @Override
    public String readContent()
    {
        return draft.body;
    }

    @Override
    public List<DraftResource> getResources() {
        return draft.resources;
    }

    @Override
    public Uri getUri()
    {
        return draft.enmlUri;
    }

}
