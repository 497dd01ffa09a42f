/*
 * Reads note-target details from an Android Intent: note and notebook GUIDs, title, tags,
 * location, text and note type. The constructor first rewrites note-link URIs in the intent's data
 * into GUID extras, changing the intent it was given, so later getters read plain extras. Where
 * several keys are possible, getters try them in a fixed order and take the first non-empty value.
 * A null intent gives null, 0, false or an empty position from every getter, and from() returns
 * one shared instance of that kind.
 */
package notesource;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.location.Position;
import com.evernote.util.TextHelper;

import app.notes.NoteLinkUtils;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class IntentParser {
  protected static final TagLogger log = TagLogger.forClass(IntentParser.class);

  /**
   * The shared instance returned by from(null). Its intent is null, so every getter takes its
   * null-intent branch.
   */
  private static final IntentParser EMPTY = new IntentParser(null);

  /**
   * Order matters here: firstNonEmptyExtra returns the value of the first key in this list whose
   * string extra is non-empty.
   */
  private static final List<String> noteGuidKeys = Arrays.asList(
    "GUID",
    "guid",
    "note_guid",
    "NOTE_GUID",
    "KEY"
  );

  private static final List<String> notebookGuidKeys = Arrays.asList(
    "notebook_guid",
    "LINKED_NB",
    "LINKED_NOTEBOOK_GUID",
    "NOTEBOOK_GUID"
  );

  /**
   * hasNoteTarget treats the mere presence of any of these keys, even with an empty value, as a
   * target. The note GUID keys are not in this list.
   */
  private static final List<String> extraKeys = new ArrayList<>();

  static {
    extraKeys.addAll(notebookGuidKeys);
    extraKeys.addAll(Arrays.asList(
      Intent.EXTRA_STREAM,
      Intent.EXTRA_TITLE,
      "TAG_NAME_LIST",
      "SOURCE_URL",
      "LATITUDE",
      "LONGITUDE"
    ));
  }

  private final Intent intent;

  public IntentParser(Intent intent) {
    this.intent = intent;
    if (intent != null && intent.getData() != null) {
      Uri uri = intent.getData();
      if (NoteLinkUtils.isEvernoteNoteLinkUri(uri)) {
        List<String> segments = uri.getPathSegments();
        try {
          // Takes the fourth path segment as the note GUID. A shorter path throws and lands in the
          // outer catch, which marks the shortcut as invalid.
          intent.putExtra("GUID", segments.get(3));
          // When there are more than five segments, the last segment is taken as a linked notebook
          // GUID.
          if (segments.size() > 5) {
            try {
              String notebookGuid = segments.get(segments.size() - 1);
              if (!TextUtils.isEmpty(notebookGuid)) {
                intent.putExtra("LINKED_NB", notebookGuid);
              }
            } catch (Exception e) {
              log.error("Can't parse linked notebook", e);
            }
          }
          intent.putExtra("EXTRA_SHORTCUT", true);
          // Clearing the data stops later code from treating the intent as a link again. This step
          // is skipped when parsing fails, so the link stays on the intent.
          intent.setData(null);
        } catch (Exception e) {
          log.error("Can't parse note link", e);
          intent.putExtra("EXTRA_SHORTCUT_INVALID", true);
        }
      } else if (NoteLinkUtils.isNoteLinkUri(uri)) {
        String noteGuid = NoteLinkUtils.getNoteGuid(uri);
        if (noteGuid != null) {
          intent.putExtra("GUID", noteGuid);
        }
      }
    }
  }

  private String firstNonEmptyExtra(Collection<String> keys) {
    if (intent == null) {
      return null;
    }
    for (String key : keys) {
      String extra = intent.getStringExtra(key);
      if (!TextUtils.isEmpty(extra)) {
        return extra;
      }
    }
    return null;
  }

  public static IntentParser from(Intent intent) {
    return intent == null ? EMPTY : new IntentParser(intent);
  }

  public CharSequence getText() {
    // Only the UPDATE_NOTE action carries text. For that action a missing EXTRA_TEXT becomes an
    // empty string, so a null result means some other action.
    if (intent != null && "com.obnevio.scannable.action.UPDATE_NOTE".equals(intent.getAction())) {
      CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
      return text != null ? text : "";
    }
    return null;
  }

  public String getNoteGuid() {
    return firstNonEmptyExtra(noteGuidKeys);
  }

  public int getNoteType() {
    if (intent == null) {
      return 0;
    }
    // Any non-empty note GUID forces type 4 and overrides a NOTE_TYPE extra.
    if (!TextUtils.isEmpty(getNoteGuid())) {
      return 4;
    }
    return intent.getIntExtra("NOTE_TYPE", 0);
  }

  public String getNotebookGuid() {
    return firstNonEmptyExtra(notebookGuidKeys);
  }

  @NonNull
  public Position getLocation() {
    // The presence of LATITUDE alone decides whether a position is built. If LONGITUDE is missing,
    // it reads as 0.0.
    if (intent != null && intent.hasExtra("LATITUDE")) {
      return new Position(
        intent.getDoubleExtra("LATITUDE", 0.0),
        intent.getDoubleExtra("LONGITUDE", 0.0)
      );
    }
    return Position.EMPTY;
  }

  public ArrayList<String> getTags() {
    if (intent == null) {
      return null;
    }
    return intent.getStringArrayListExtra("TAG_NAME_LIST");
  }

  public String getTitle() {
    if (intent == null) {
      return null;
    }
    return intent.getStringExtra(Intent.EXTRA_TITLE);
  }

  public boolean hasNoteTarget() {
    if (intent == null) {
      return false;
    }
    // The UPDATE_NOTE action counts as a target even when the intent has no extras.
    if ("com.obnevio.scannable.action.UPDATE_NOTE".equals(intent.getAction())) {
      return true;
    }
    for (String key : extraKeys) {
      if (intent.hasExtra(key)) {
        return true;
      }
    }
    return false;
  }

  public boolean hasLinkedNotebook() {
    if (intent == null) {
      return false;
    }
    // LINKED_NB counts just by being present, while LINKED_NOTEBOOK_GUID must hold non-empty text.
    return intent.hasExtra("LINKED_NB")
        || !TextHelper.isEmpty(intent.getStringExtra("LINKED_NOTEBOOK_GUID"));
  }
}
