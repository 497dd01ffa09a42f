package noteresources;

import android.database.Cursor;

import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.provider.ProviderQueries;

import database.cursor.CursorMapper;

/**
 * Lookups over a note's stored resources.
 */
public final class NoteResources {

    private NoteResources() {
    }

    /**
     * The resource a note's preview is taken from: its guid and MIME type.
     */
    public static final class PreviewResource {
        public final String guid;
        public final String mime;

        public PreviewResource(String guid, String mime) {
            this.guid = guid;
            this.mime = mime;
        }
    }

    private static final CursorMapper<PreviewResource> PREVIEW_MAPPER = new CursorMapper<PreviewResource>() {
        @Override
        public PreviewResource convert(Cursor cursor) {
            return new PreviewResource(cursor.getString(0), cursor.getString(1));
        }
    };

    /**
     * The first stored resource of the note that has a MIME type, from the linked or the personal
     * resources table; null when the note has none.
     */
    @Nullable
    public static PreviewResource findPreviewResource(Account2 account, boolean isLinked, String noteGuid) {
        return ProviderQueries.tableQuery(isLinked ? "linked_resources" : "resources")
                .setProjection("guid", "mime")
                .setSelection("note_guid=? AND mime IS NOT NULL")
                .setSelectionArgs(noteGuid)
                .buildFor(account)
                .first(PREVIEW_MAPPER)
                .orNull();
    }
}
