/*
 * Keeps a note's notebook name and tags, filled from a cursor and the launching intent, and
 * reports tag or notebook edits back. bind is the entry point: it stores the cursor, reads
 * permissions and then the other intent extras, and loads the tag baseline and working copy
 * through applyTags, which calls the subclass hook onTagsLoaded. Later tag edits go through
 * updateTags and saveTags. saveTags first calls the subclass hook applyTagChanges, then either
 * puts tagList into the activity result while editing or sends originalTags and tagList to the
 * account's resource provider. This class never assigns notebookLabel or velviTraIcon, so a
 * subclass must set them before bind calls updateNotebookLabel.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.client.NotebookFlags;
import com.evernote.client.tracker.Tracker;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.LinkedTagList;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteListCursor.ShareRole;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.TextHelper;

import com.obnevio.velvitra.dbhelperwrapper.NoteSpaceHelper;

import logging2.TagLogger;
import share.roles.MemberRole;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

/**
 * A panel that shows the notebook and the tags of a note.
 */
abstract class NoteSharePanel extends LinearLayout {

  protected static final TagLogger LOG = TagLogger.forClass(NoteSharePanel.class);

  /**
   * Opens TagEditActivity with request code 1, passing the note guid and the current working
   * tagList. The notebook guid is added only for linked notebooks. When a fragment was given it
   * starts the activity, so the result comes back to the fragment rather than the activity.
   */
  protected final OnClickListener addTagClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      Tracker.trackEvent("note", "note_action", "add_tag", 0L);
      Intent intent = new Intent();
      intent.putExtra("GUID", noteGuid);
      intent.putExtra("TAG_LIST", tagList);
      if (linkedNotebook) {
        intent.putExtra("LINKED_NOTEBOOK_GUID", notebookGuid);
      }
      intent.setClass(activity, TagEditActivity.class);
      if (fragment != null) {
        fragment.startActivityForResult(intent, 1);
      } else {
        activity.startActivityForResult(intent, 1);
      }
    }
  };

  /**
   * bind first sets this from the cursor type, and readIntent replaces it only when the
   * IS_LINKED_NB extra is present.
   */
  protected boolean linkedNotebook;
  protected String notebookGuid;
  protected String notebookName;
  protected boolean extraFlag;
  protected int extraCount;
  protected boolean isPublicShared;
  protected String noteGuid;
  /**
   * Baseline tags as loaded; saveTags sends it as the old list next to tagList.
   */
  protected ArrayList<String> originalTags;
  /**
   * Working copy that edits and results use; applyTags always makes it a new list separate from
   * originalTags.
   */
  protected ArrayList<String> tagList;
  protected String noteTitle;
  protected TextView notebookLabel;
  protected ImageView velviTraIcon;
  protected NoteListCursor dataSource;
  protected Permissions permissions;
  protected BroadcastReceiver changeReceiver;
  /**
   * Starts empty and this class only reads it, so isSingleShareOnly and isSharedWithUser return
   * false unless a subclass adds roles.
   */
  protected Set<ShareRole> shareRoles = EnumSet.noneOf(ShareRole.class);
  protected boolean isEditing = false;
  protected boolean notebookChanged = false;
  protected int velviTraRole = MemberRole.ROLE_NONE.getRole();
  protected String workspaceName;

  protected boolean tagsChanged = false;
  protected Activity activity;
  protected EvernoteFragment fragment;
  /**
   * Written asynchronously by refreshVelviTraAccess.
   */
  public boolean velviTraAccessible;
  protected String velviTraId;

  protected Account2 account;

  /**
   * Passes a null fragment, so tag editing starts from the activity and results go to it.
   */
  public NoteSharePanel(Activity activity, @NonNull Account2 account) {
    this(activity, null, account);
  }

  public NoteSharePanel(Activity activity, EvernoteFragment fragment, @NonNull Account2 account) {
    super(activity);
    this.activity = activity;
    this.fragment = fragment;
    this.account = account;
  }

  /**
   * Each value comes from its intent extra first and falls back to row 0 of the cursor when the
   * cursor has rows. Example: with no NOTE_GUID extra and a one-row cursor, noteGuid becomes that
   * row's guid. With a null intent or null cursor it returns before reading anything, even extras
   * that need no cursor.
   */
  private void readIntent(Intent intent) {
    if (intent == null || dataSource == null) {
      return;
    }

    if (intent.hasExtra("IS_LINKED_NB")) {
      linkedNotebook = intent.getBooleanExtra("IS_LINKED_NB", false);
    }

    // Use the intent if present, else read notebook from the note.
    boolean hasData = !dataSource.isEmpty();
    String name = intent.getStringExtra("NOTEBOOK_NAME");
    if (name == null && hasData) {
      name = dataSource.getNotebookName(0);
    }
    // When neither the extra nor the cursor gives a name, the earlier notebookName is kept.
    if (name != null) {
      notebookName = name;
    }
    // Overwritten on every call, so it becomes null when the extra is absent.
    workspaceName = intent.getStringExtra("WORKSPACE_NAME");
    noteGuid = intent.getStringExtra("NOTE_GUID");

    if (noteGuid == null && hasData) {
      noteGuid = dataSource.getGuid(0);
    }

    noteTitle = intent.getStringExtra("NOTE_TITLE");
    if (noteTitle == null && hasData) {
      noteTitle = dataSource.getTitle(0);
    }
    // Lookup order is NOTEBOOK_GUID, then LINKED_NOTEBOOK_GUID but only for linked notebooks, then
    // cursor row 0.
    notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");
    if (notebookGuid == null && linkedNotebook) {
      notebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
    }

    if (notebookGuid == null && hasData) {
      notebookGuid = dataSource.getNotebookGuid(0);
    }

    // These flags are reset to false on each bind whose intent lacks them.
    isEditing = intent.getBooleanExtra("IS_EDITING", false);
    notebookChanged = intent.getBooleanExtra("NB_CHANGED", false);
    tagsChanged = intent.getBooleanExtra("TAGS_CHANGED", false);
    velviTraRole = intent.getIntExtra("EXTRA_SHOW_CO_SPACE_ONLY", MemberRole.ROLE_NONE.getRole());
    velviTraId = intent.getStringExtra("EXTRA_CURRENT_CO_SPACE_ID");
  }

  /**
   * A PERMISSIONS bundle in the intent wins. Otherwise permissions are built from row 0's note
   * status, with restrictions from the note level only for linked notes, and an empty or null
   * cursor gives fully restricted permissions. bind calls this before readIntent, so linkedNote
   * reflects the cursor type and not the IS_LINKED_NB extra.
   */
  private void readPermissions(boolean linkedNote, Intent intent) {
    if (intent != null && intent.hasExtra("PERMISSIONS")) {
      Bundle bundle = intent.getBundleExtra("PERMISSIONS");
      if (bundle != null) {
        permissions = Permissions.fromBundle(bundle);
        return;
      }
    }

    if (dataSource != null && dataSource.getCount() > 0) {
      permissions = PermissionsHelper.buildPermissions(dataSource.getNoteStatus(0),
          linkedNote ? NotebookFlags.toRestrictions(dataSource.getNoteLevel(0)) : null, linkedNote);
    } else {
      permissions = PermissionsHelper.buildFullyRestricted();
    }
  }

  /**
   * Compares as sets through containsAll in both directions, so order and duplicates don't matter:
   * [a, b] against [b, a, a] gives false. Both null gives false, and exactly one null gives true.
   */
  private boolean tagsDiffer(ArrayList<String> lstTagToSave) {
    if (tagList == null) {
      return lstTagToSave != null;
    }

    if (lstTagToSave == null || !tagList.containsAll(lstTagToSave) || !lstTagToSave.containsAll(tagList)) {
      return true;
    }

    return false;
  }

  /**
   * Closes the cursor but keeps the reference in dataSource.
   */
  void clearDataSource() {
    if (dataSource != null) {
      dataSource.close();
    }
  }

  protected boolean hasNotebookName() {
    return !TextHelper.isEmpty(notebookName);
  }

  /**
   * The order matters: readPermissions and readIntent fill the fields that applyTags and
   * updateNotebookLabel use. Tags come from the TAGS extra, else from TAG_NAME_LIST. If the intent
   * already reports TAGS_CHANGED or NB_CHANGED, the loaded state is written into resultIntent at
   * once.
   */
  @CallSuper
  public void bind(NoteListCursor cursor, Intent localIntent, Intent resultIntent) {
    dataSource = cursor;
    linkedNotebook = cursor instanceof LinkedTagList;

    // Handle the shared note case.
    if (localIntent != null) {
      // isPublicShared is only updated when an intent is given; otherwise it keeps its previous
      // value.
      isPublicShared = localIntent.getBooleanExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", false)
          || PublicNoteUrl.isValidUri(localIntent.getData());
    }
    readPermissions(linkedNotebook, localIntent);
    readIntent(localIntent);

    // Set the tags from the intent if present, else read it from the note.
    ArrayList<String> tags = null;
    if (localIntent != null) {
      if (localIntent.hasExtra("TAGS")) {
        tags = localIntent.getStringArrayListExtra("TAGS");
      } else {
        tags = localIntent.getStringArrayListExtra("TAG_NAME_LIST");
      }
    }

    setTags(tags);

    updateNotebookLabel();
    if (tagsChanged) {
      saveTags(tagList, resultIntent);
    }
    if (notebookChanged) {
      putNotebookResult(resultIntent);
    }
  }

  /**
   * Passes false so that, with no other source, the current tagList can become the baseline.
   */
  void setTags(ArrayList<String> tags) {
    applyTags(tags, false);
  }

  /**
   * The baseline comes from the given tags while editing, else from cursor row 0. If neither
   * applies, a non-null originalTags from an earlier call is kept. The parameter hides the
   * tagsChanged field. Example: not editing, an empty cursor, no earlier baseline and tagList [x]
   * make originalTags a copy of [x]; with tagsChanged true it becomes empty instead.
   */
  void applyTags(ArrayList<String> tags, boolean tagsChanged) {
    if (isEditing && tags != null) {
      // Keeps the caller's list object itself, not a copy.
      originalTags = tags;
    } else if (dataSource != null && dataSource.getCount() > 0) {
      originalTags = dataSource.getTags2(0);
    }
    if (originalTags == null) {
      // fall back to a copy of the current tag list unless the tags were changed
      if (tagList != null && !tagsChanged) {
        originalTags = new ArrayList<>(tagList);
      } else {
        originalTags = new ArrayList<>();
      }
    }

    // A separate copy, so edits to tagList leave originalTags as the baseline passed to
    // sendUpdateNoteTags.
    tagList = new ArrayList<>(originalTags);

    onTagsLoaded();
  }

  /**
   * True only when the note reached the user as a single share and not also through a notebook
   * share.
   */
  public boolean isSingleShareOnly() {
    return shareRoles.contains(ShareRole.SINGLE_SHARE_RECIPIENT) && !shareRoles.contains(ShareRole.NOTEBOOK_SHARE_RECIPIENT);
  }

  public boolean isPublicShared() {
    return isPublicShared;
  }

  protected boolean isSharedWithUser() {
    return shareRoles.contains(ShareRole.SINGLE_SHARE_RECIPIENT) ||
        shareRoles.contains(ShareRole.SINGLE_SHARE_OWNER);
  }

  protected boolean hasWorkspaceName() {
    return !TextHelper.isEmpty(workspaceName);
  }

  protected abstract void onTagsLoaded();

  /**
   * Stores the comparison in the tagsChanged field, saves only when the lists differ, and returns
   * whether they did.
   */
  public boolean updateTags(ArrayList<String> addedTags, Intent resultIntent) {
    tagsChanged = tagsDiffer(addedTags);

    if (tagsChanged) {
      saveTags(addedTags, resultIntent);
    }

    return tagsChanged;
  }

  /**
   * Sets RESULT_OK on the activity with the notebook fields under the co-space keys.
   */
  protected void putVelviTraResult(Intent intent) {
    intent.putExtra("NB_CHANGED", notebookChanged);
    intent.putExtra("EXTRA_CO_SPACE_ID", velviTraId);
    intent.putExtra("EXTRA_CO_SPACE_NAME", notebookName);
    intent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", notebookGuid);
    activity.setResult(Activity.RESULT_OK, intent);
  }

  /**
   * Sets RESULT_OK on the activity with the current notebook guid, name and linked flag.
   */
  protected void putNotebookResult(Intent intent) {
    intent.putExtra("NB_CHANGED", notebookChanged);
    intent.putExtra("EXTRA_NB_GUID", notebookGuid);
    intent.putExtra("EXTRA_IS_LINKED_NB", linkedNotebook);
    intent.putExtra("EXTRA_NB_TITLE", notebookName);
    activity.setResult(Activity.RESULT_OK, intent);
  }

  /**
   * The passed tags reach only applyTagChanges; what gets returned or sent afterwards is tagList
   * as that hook leaves it. While editing, the result is set even when intent is null, so
   * RESULT_OK then carries no data. Otherwise the update goes out with the notebook guid only for
   * linked notebooks.
   */
  protected void saveTags(ArrayList<String> tags, Intent intent) {
    applyTagChanges(tags);
    if (isEditing) {
      if (intent != null) {
        intent.putExtra("TAGS_CHANGED", true);
        intent.putStringArrayListExtra("TAGS", tagList);
      }
      activity.setResult(Activity.RESULT_OK, intent);
    } else {
      account.getResourceProvider()
          .sendUpdateNoteTags(activity, noteGuid, originalTags, tagList, linkedNotebook ? notebookGuid : null);
    }
  }

  abstract void applyTagChanges(ArrayList<String> tags);

  /**
   * Looks up the role for noteGuid and treats values 0 through 3 as accessible and any other value
   * as not. It then asks the fragment to rebuild its toolbar.
   */
  public void refreshVelviTraAccess() {
    NoteSpaceHelper.INSTANCE.getRoleByNoteId(noteGuid)
        .subscribe(new Consumer<Integer>() {
          @Override
          public void accept(Integer role) throws Exception {
            int value = role;
            velviTraAccessible = value == 0 || value == 1 || value == 2 || value == 3;
            fragment.refreshToolbar();
          }

        });
  }

  public void setIsEditing(boolean isEditing) {
    this.isEditing = isEditing;
  }

  /**
   * Exceptions from unregistering are swallowed, and the field is cleared only when the call
   * succeeds.
   */
  public void unregisterChangeReceiver() {
    if (changeReceiver != null && activity != null) {
      try {
        activity.unregisterReceiver(changeReceiver);
        changeReceiver = null;
      } catch (Exception ex) {
      }
    }
  }

  /**
   * The icon is shown only when velviTraId is non-empty. With no notebook name only the label is
   * hidden and the icon keeps its last visibility.
   */
  protected void updateNotebookLabel() {
    if (hasNotebookName()) {
      notebookLabel.setText(notebookName);
      notebookLabel.setVisibility(VISIBLE);
      velviTraIcon.setVisibility(TextUtils.isEmpty(velviTraId) ? GONE : VISIBLE);

    } else {
      notebookLabel.setVisibility(GONE);
    }
  }
}
