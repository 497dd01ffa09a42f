package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.SystemUtils;

import java.util.ArrayList;
import java.util.Set;

import logging2.TagLogger;

/**
 * Activity wrapper that shows the TagEditDialogFragment
 */
public class TagEditActivity extends EvernoteFragmentActivity {
  protected static final TagLogger LOG = TagLogger.forClass(TagEditActivity.class);

  /**
   * Generate intent for multiple notes
   * @param activity
   * @param cursor
   * @param noteList   the list of note indices in the cursor
   * @return intent   can be empty due to invalid param(s)
   */
  public static Intent intentForMultipleNotes(Activity activity, NoteListCursor cursor, Set<Integer> noteList,
      boolean intentForLinked) {
    if (cursor == null || noteList == null) {
      LOG.error("generateIntentForMultiNoteTagEditing - one or multiple params are null; returning empty intent");
      // This intent has no extras, so onCreate finds getExtras() null, reports it and shows no tag
      // dialog.
      return new Intent(activity, TagEditActivity.class);
    }

    // A one-note set uses the single-note keys (GUID, TAG_LIST) instead of the list keys. An empty
    // set falls through and gives NOTE_COUNT 0 with an empty GUID list.
    if (noteList.size() == 1) {
      // only one note
      return intentForSingleNote(activity, cursor, noteList.iterator().next(), intentForLinked);
    }

    Intent intent = new Intent(activity, TagEditActivity.class);
    intent.putExtra("NOTE_COUNT", noteList.size());
    int i = 0;
    ArrayList<String> guidList = new ArrayList<>();
    for (int index : noteList) {
      guidList.add(cursor.getNoteGuid(index));
      // Tag lists are keyed by loop position, not by cursor index, so OLD_TAGS_PREFIX_0 belongs to
      // the first GUID in NOTE_GUID_LIST, and so on. Both must come from this same iteration.
      intent.putStringArrayListExtra("OLD_TAGS_PREFIX_" + i++, cursor.getTags2(index));
    }
    intent.putStringArrayListExtra("NOTE_GUID_LIST", guidList);
    intent.putExtra("UPDATE_TAGS", true); // need to update tags

    if (intentForLinked) {
      // Only the first note's linked notebook GUID is stored for the whole set.
      intent.putExtra("LINKED_NOTEBOOK_GUID", cursor.getGuid(
          noteList.iterator().next()));
    }

    return intent;
  }

  /**
   * Generate intent for single note
   * @param activity
   * @param cursor
   * @param index  the index of note in the cursor
   * @param intentForLinked
   * @return intent can be empty due to invalid param(s)
   */
  public static Intent intentForSingleNote(Activity activity, NoteListCursor cursor, int index,
      boolean intentForLinked) {
    if (cursor == null || index < 0) {
      LOG.error(
          "generateIntentForSingleNoteTagEditing - one or multiple params are bad; " +
              "returning empty intent");
      return new Intent(activity, TagEditActivity.class);
    }

    Intent intent = new Intent(activity, TagEditActivity.class);
    intent.putExtra("GUID", cursor.getNoteGuid(index));
    intent.putExtra("TAG_LIST", cursor.getTags2(index));
    intent.putExtra("UPDATE_TAGS", true); // need to update tags

    if (intentForLinked) {
      intent.putExtra("LINKED_NOTEBOOK_GUID", cursor.getGuid(index));
    }

    return intent;
  }

  @Override
  /*** Define supported dialog which allows user to cancel editing tags */
  public Dialog buildDialog(int id) {
    switch (id) {
      case 1: {
        Dialog dlg = new AlertDialog.Builder(this)
            .setMessage(R.string.cancel_edit_tags)
            .setTitle(R.string.are_you_sure).setPositiveButton(R.string.common_ok_button,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Result code 1001 tells the caller that tag editing was cancelled.
                    setResult(1001);
                    dialog.dismiss();
                    finish();
                  }
                })
            .setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss(); // do not cancel
          }
        }).create();
        return dlg;
      }
      default:
        return super.buildDialog(id);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // show edit-tag dialog
    EvernoteDialogFragment dialogFragmentToDelete = null;

    // If the FragmentManager has savedinstance, restore the current one;
    // Otherwise, create a new one below
    if (savedInstanceState != null) {
      // After recreation the FragmentManager has already restored the dialog under this tag.
      // Showing a new one here would put a second dialog on screen.
      Fragment existingFrag = getSupportFragmentManager()
          .findFragmentByTag("TAG_DIALOG_FRAGMENT");
      if (existingFrag != null && existingFrag instanceof EvernoteDialogFragment) {
        dialogFragmentToDelete = (EvernoteDialogFragment) existingFrag;
        LOG.info("restored from savedinstancestate");
      }
    }

    if (dialogFragmentToDelete == null) {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        // The fragment gets the intent extras unchanged, so it reads the keys set by the intent
        // builders above.
        TagEditDialogFragment.newInstance(extras).show(getSupportFragmentManager(),
            "TAG_DIALOG_FRAGMENT");
      } else {
        LOG.error("onCreate - getIntent().getExtras() returned null; skipping creating TagEditDialogFragment");
        SystemUtils.reportException(new Throwable("TagEditActivity - getIntent().getExtras() returned null"));
      }
    }
  }

  @Override
  public String getGAName() {
    return "TagEditActivity";
  }

  @Override
  public boolean isPinLockable() {
    return false;
  }
}
