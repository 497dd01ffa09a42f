/*
 * Plain mutable carrier filled by IntentNoteParser and read by NoteDraftApplier; every field is
 * public and written directly, with no checks.
 */
package app.notes;

import android.net.Uri;

import com.evernote.note.composer.draft.DraftResource;

import java.util.Date;
import java.util.List;

/**
 * Note data read from an intent, used for new notes or updating
 * existing notes.
 */
public class NoteDraft
{

    public boolean linked;
    /**
     * Starts at 4096 as a base overhead; the parser adds the body length and each attachment's
     * size plus 4 KiB.
     */
    public long size = 4096;

    public String action;
    public String author;
    public String body;
    public String contentClass;
    public String noteAppDataKey;
    public String noteAppDataValue;
    public String noteGuid;
    public String notebookGuid;
    public String notebookName;
    public String sourceApp;
    public String sourceUrl;
    public String title;

    public Double latitude;
    public Double longitude;
    public Date reminderOrder;
    public Date reminderTime;
    public Date reminderComplete;

    public Uri enmlUri;
    public List<String> tags;
    public List<DraftResource> resources;

    public NoteDraft() { }

}
