/*
 * Note list used as a picker: a tap on a note finishes the hosting activity with RESULT_OK and an
 * intent describing the choice instead of opening the note. handleNoteClick2 routes by content
 * class: DALTETRO_PDF notes with a target go through downloadResource, which checks in the
 * background that every image opens before returning a share intent; DALTETRO notes go through
 * pickResource, which returns the first image URI; other notes return their guids via
 * returnNoteSelection.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.util.ToastUtils;

import logging2.TagLogger;
import alnemex.ContentClass;
import alnemex.ExternalAppTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class NoteListPickerFragment extends NoteListFragment {
    protected static final TagLogger LOGGER = TagLogger.forClass(NoteListPickerFragment.class);

    /**
     * Runs the check as an async task tied to the activity; success finishes the activity with a
     * share intent built by target, failure with an error toast. Arguments are positional: index 0
     * is the note guid and index 2 the target.
     */
    private void downloadResource(ExternalAppTarget target, String noteGuid, String linkedNotebookGuid) {
        // Read on the calling thread so the background work uses the account current at click
        // time.
        final Account2 finalAcct = getAccount();
        new EvernoteAsyncTask<Object, Void, ArrayList<Uri>>(this.mActivity) {
            // Set in doInBackground and read in onPostExecute, which runs after it, so the success
            // path sees both filled.
            private String noteGuid;
            private ExternalAppTarget target;

            @Override
            protected void onCancelled() {
                EvernoteAsyncTask.LOGGER.debug("onCancelled()::downloadRes");
                super.onCancelled();
                // A cancelled task still ends the picker, unless the fragment has exited or the
                // activity is already finishing.
                if (!NoteListPickerFragment.this.mbIsExited && !this.mActivity.isFinishing()) {
                    this.mActivity.finish();
                }
            }

            @Override
            protected ArrayList<Uri> doInBackground(Object... p) {
                this.noteGuid = (String) p[0];
                this.target = (ExternalAppTarget) p[2];
                // Tries getImageHashUris with false first and retries with true only when that
                // gives null or an empty list; if both do, null tells onPostExecute the pick
                // failed.
                ArrayList imageUris = finalAcct.getSearchHelper().getImageHashUris(this.noteGuid, false);
                if (imageUris == null || imageUris.isEmpty()) {
                    imageUris = finalAcct.getSearchHelper().getImageHashUris(this.noteGuid, true);
                }
                if (imageUris == null || imageUris.isEmpty()) {
                    EvernoteAsyncTask.LOGGER.error("launch daltetro error::getImageHashUris is null");
                    return null;
                }
                // Every image must be openable before the note is handed back
                ParcelFileDescriptor imageFile = null;
                Iterator iterator = imageUris.iterator();
                while (iterator.hasNext()) {
                    Uri imageUri = (Uri) iterator.next();
                    try {
                        // Each descriptor is opened read-only and closed at once, so only
                        // openability is tested; an exception logs and returns null, while other
                        // throwables are rethrown after the descriptor is closed.
                        imageFile = this.mActivity.getApplicationContext().getContentResolver().openFileDescriptor(imageUri, "r");
                        if (imageFile == null) {
                            if (imageFile != null) {
                                try {
                                    imageFile.close();
                                } catch (IOException e) {
                                    EvernoteAsyncTask.LOGGER.error("failed to close file descriptor", e);
                                }
                            }
                            return null;
                        } else {
                            try {
                                imageFile.close();
                            } catch (IOException e) {
                                EvernoteAsyncTask.LOGGER.error("failed to close file descriptor", e);
                            }
                        }
                    } catch (Exception e) {
                        EvernoteAsyncTask.LOGGER.error("Error downloading::" + imageUris + e.toString(), e);
                        if (imageFile != null) {
                            try {
                                imageFile.close();
                            } catch (IOException closeError) {
                                EvernoteAsyncTask.LOGGER.error("failed to close file descriptor", closeError);
                            }
                        }
                        return null;
                    } catch (Throwable t) {
                        if (imageFile != null) {
                            try {
                                imageFile.close();
                            } catch (IOException closeError) {
                                EvernoteAsyncTask.LOGGER.error("failed to close file descriptor", closeError);
                            }
                        }
                        throw t;
                    }
                }
                // Reached only when every URI opened, so three images need three successful opens.
                return imageUris;
            }

            @Override
            protected void onPostExecute(ArrayList<Uri> imageUris) {
                EvernoteAsyncTask.LOGGER.debug("onPostExecute()::downloadRes");
                super.onPostExecute(imageUris);
                if (!NoteListPickerFragment.this.mbIsExited && !this.mActivity.isFinishing()) {
                    // Null means no images or one that would not open; the toast names the network
                    // when it is unreachable, else a generic open failure, and the activity
                    // finishes without a result set.
                    if (imageUris == null) {
                        ToastUtils.showText(this.mActivity.getString(AppHelper.isNetworkUnreachable(this.mActivity.getApplicationContext()) ? R.string.error_network_unavailable : R.string.note_open_failed_message), Toast.LENGTH_LONG);
                        this.mActivity.finish();
                        return;
                    }
                    // On success the target's share intent gets the note guid added and becomes
                    // the RESULT_OK data.
                    Intent data = this.target.createShareIntent(this.mActivity, null, null, null);
                    data.putExtra("note_guid", this.noteGuid);
                    this.mActivity.setResult(Activity.RESULT_OK, data);
                    this.mActivity.finish();
                }
            }
        }.execute(new Object[]{noteGuid, Boolean.valueOf(linkedNotebookGuid != null), target});
    }

    /**
     * Reads the adapter on a new thread, then posts to mainHandler to set the result and finish
     * the activity.
     */
    private void pickResource(final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent contents = new Intent();
                // Filled from getGuid, the same value returnNoteSelection sends as NOTEBOOK_GUID.
                contents.putExtra("LINKED_NOTEBOOK_GUID", NoteListPickerFragment.this.noteListAdapter.getGuid(position));
                String noteGuid = NoteListPickerFragment.this.noteListAdapter.getNoteGuid(position);
                contents.putExtra("note_guid", noteGuid);
                Uri uri = null;
                ArrayList<Uri> resources = NoteListPickerFragment.this.noteListAdapter.getImageUris(position, null);
                // Only the first resource is returned, as its "data" sub-path.
                // Intent.FLAG_GRANT_READ_URI_PERMISSION lets the caller read that URI.
                if (resources != null && resources.size() > 0) {
                    uri = Uri.withAppendedPath((Uri) resources.get(0), "data");
                    contents.setDataAndType(uri, "image/*");
                    contents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // With no resources the intent carries only the guids, and uri stays null in this
                // log line.
                NoteListPickerFragment.LOGGER.debug("picker giving guid: " + noteGuid + ", resource uri: " + uri);
                NoteListPickerFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment detached while the thread ran, no result is set and the
                        // activity is left open.
                        if (NoteListPickerFragment.this.isAttachedToActivity()) {
                            NoteListPickerFragment.this.mActivity.setResult(Activity.RESULT_OK, contents);
                            NoteListPickerFragment.this.mActivity.finish();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A content length of zero or less cannot be returned: dialog 2125 reports it and the picker
     * stays open. Otherwise each guid is added only when non-empty and the activity finishes with
     * RESULT_OK.
     */
    private void returnNoteSelection(int position) {
        if (this.noteListAdapter.getContentLength(position) <= 0) {
            betterShowDialog(2125);
            return;
        }
        String noteGuid = this.noteListAdapter.getNoteGuid(position);
        String notebookGuid = this.noteListAdapter.getGuid(position);
        Intent contents = new Intent();
        if (!TextUtils.isEmpty(noteGuid)) {
            contents.putExtra("NOTE_GUID", noteGuid);
        }
        if (!TextUtils.isEmpty(notebookGuid)) {
            contents.putExtra("NOTEBOOK_GUID", notebookGuid);
        }
        this.mActivity.setResult(Activity.RESULT_OK, contents);
        this.mActivity.finish();
    }

    public static NoteListFragment newInstance() {
        return new NoteListPickerFragment();
    }

    @Override
    protected void handleNoteClick2(int position, View itemView, boolean isCheckBoxTouchEvent) {
        String noteGuid;
        // Negative positions and checkbox touches go to the base handler unchanged; only plain row
        // taps become picks.
        if (position < 0 || isCheckBoxTouchEvent) {
            super.handleNoteClick2(position, itemView, isCheckBoxTouchEvent);
            return;
        }
        ContentClass contentClass = this.noteListAdapter.getContentClass(position);
        if (ContentClass.DALTETRO_PDF.equals(contentClass)) {
            ExternalAppTarget target = contentClass.getTarget();
            if (target != null) {
                setProgressBarVisibility(true);
                noteGuid = this.noteListAdapter.getNoteGuid(position);
                downloadResource(target, noteGuid, this.noteListAdapter.getGuid(position));
                return;
            }
            // A DALTETRO_PDF note without a target is logged and handled by the base class as an
            // ordinary tap.
            LOGGER.warn("ContentClassAppHelper is null, contentClass " + contentClass);
            super.handleNoteClick2(position, itemView, isCheckBoxTouchEvent);
        } else if (ContentClass.DALTETRO.equals(contentClass)) {
            setProgressBarVisibility(true);
            pickResource(position);
        } else {
            returnNoteSelection(position);
        }
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        // Only id 2125, the empty-note error from returnNoteSelection, is built here; every other
        // id goes to the parent. The OK button has no listener, so it just dismisses.
        if (dialogId != 2125) {
            return super.buildDialog(dialogId);
        }
        return new AlertDialog.Builder(this.mActivity).setTitle(R.string.error_dialog_generic_title).setMessage(R.string.note_list_picker_no_notes_message).setPositiveButton(android.R.string.ok, null).create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sync is requested only on first creation; a fragment recreated from saved state does
        // not request another.
        if (savedInstanceState == null) {
            SyncService.requestSync(Evernote.getAppContext(), null, "Sync notes for picker intent, " + getClass().getName());
        }
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.note_list_picker_options;
    }
}
