/*
 * Lets the user pick one tag and returns its guid, name and a linked flag to the caller as the
 * activity result. onCreate reads the preselected tag name, business id and linked notebook guid
 * from the intent, shows a cancellable progress dialog and starts TagsTask. The task builds a
 * cursor-backed tag list off the main thread from a business, linked-notebook or personal source.
 * onPostExecute stores that list in entityHelper, builds tagAdapter and shows the single-choice
 * dialog. Each dialog exit closes and nulls entityHelper before finishing, and onDestroy cancels
 * the task and closes any helper still held.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.BaseCursorList;
import com.evernote.ui.helper.BusinessFilterList;
import com.evernote.ui.helper.NoteCountListHelper;
import com.evernote.util.DialogHelper;
import com.evernote.util.ToastUtils;

import java.util.ArrayList;

import logging2.TagLogger;

/**
 * Simple activity used to select a tag from a list of tags.
 */
public class SimpleTagSelectionActivity extends EvernoteFragmentActivity
{
    protected static final TagLogger log = TagLogger.forClass(SimpleTagSelectionActivity.class);
    /**
     * Dialog ids passed to betterShowDialog and removeDialog and switched on in buildDialog.
     */
    private static final int DIALOG_PROGRESS_TAGS = 1;
    private static final int SHOW_TAGS_DIALOG = 2;
    private ProgressDialog progressDialog;
    /**
     * Tag name from the caller, used only to preselect the first row whose name equals it.
     */
    protected String selectedTag;
    protected int businessId;
    protected String linkedNotebookGuid;
    /**
     * List position checked in the dialog, or -1 for none; kept across recreation under
     * SI_SELECTED_INDEX.
     */
    protected int selectedIndex;
    private TagsTask tagsTask;
    /**
     * Owned by the activity once onPostExecute stores it; every path that nulls it closes it first
     * so the cursor is released exactly once.
     */
    protected BaseCursorList entityHelper;
    protected ArrayAdapter<CharSequence> tagAdapter;

    /**
     * Dismisses any showing earlier instance before replacing the field. Cancelling by back or an
     * outside touch finishes the activity, because nothing can be chosen until the list has
     * loaded.
     */
    private Dialog createProgressDialog()
    {
        Dialog dlg = null;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.generic_progress_please_wait));
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                log.debug("finishing activity cancelled");
                removeDialog(DIALOG_PROGRESS_TAGS);
                SimpleTagSelectionActivity.this.finish();
            }
        });

        dlg = progressDialog;

        return dlg;
    }

    @Override
    public Dialog buildDialog(final int id)
    {
        // Unknown ids fall through to null.
        switch(id) {
            case DIALOG_PROGRESS_TAGS:
                return createProgressDialog();
            case SHOW_TAGS_DIALOG:
                AlertDialog.Builder build = DialogHelper.createPaddedAlertDialogBuilder(this);
                return
                    build
                .setTitle(R.string.select_tag_dialog_title).setCancelable(true)
                .setSingleChoiceItems(
                    tagAdapter,
                    selectedIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Recorded only so onSaveInstanceState can restore the choice; the OK
                            // handler reads the list view's checked position instead.
                            selectedIndex = which;
                        }
                    })
                .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        // -1 means no row is checked, so OK then behaves like cancel.
                        int index = alertDialog.getListView().getCheckedItemPosition();
                        if (index == -1) {
                            if (entityHelper != null) {
                                entityHelper.close();
                                entityHelper = null;
                            }
                            finishWithoutSelection();
                            return;
                        }
                        String tagGuid = entityHelper.getGuid(index);
                        String tagName = entityHelper.getName(index);
                        // Rows whose name was null are shown as an empty string, so picking one is
                        // treated as no selection.
                        if (TextUtils.isEmpty(tagName)) {
                            if (entityHelper != null) {
                                entityHelper.close();
                                entityHelper = null;
                            }
                            finishWithoutSelection();
                            return;
                        }

                        if (entityHelper != null) {
                            entityHelper.close();
                            entityHelper = null;
                        }

                        // The guid and name are read before the helper is closed. The linked flag
                        // follows the source TagsTask chose: businessId 3 gives true, while
                        // businessId -1 with no linked guid gives false.
                        finishWithSelection(tagGuid, tagName, businessId > 0 || !TextUtils.isEmpty(linkedNotebookGuid));
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (entityHelper != null) {
                            entityHelper.close();
                            entityHelper = null;
                        }

                        finishWithoutSelection();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (entityHelper != null) {
                            entityHelper.close();
                            entityHelper = null;
                        }

                        finishWithoutSelection();
                    }
                })
                .create();
            default:
                return null;
        }
    }

    protected void hideProgressDialog()
    {
        // Only dismisses; the field stays set so createProgressDialog can still check it later.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            selectedTag = getIntent().getStringExtra("SELECTED_TAG");
            businessId = getIntent().getIntExtra("BUSINESS_ID", -1);
            linkedNotebookGuid = getIntent().getStringExtra("LINKED_NOTEBOOK_GUID");
            // -1 lets onPostExecute preselect by name instead.
            selectedIndex = -1;
        }

        if (savedInstanceState != null) {
            // A restored position replaces -1, so a choice the user made survives rotation and
            // blocks the name match in onPostExecute.
            selectedIndex = savedInstanceState.getInt("SI_SELECTED_INDEX", -1);
        }

        // The progress dialog is shown before the task starts, so it covers the whole load.
        betterShowDialog(DIALOG_PROGRESS_TAGS);

        tagsTask = new TagsTask();
        tagsTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (tagsTask != null) {
            // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, and
            // onCancelled closes the helper the task built.
            tagsTask.cancel(true);
        }
        if (entityHelper != null) {
            entityHelper.close();
            entityHelper = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Tracker.trackPageView("/simpleTagPicker");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("SI_SELECTED_INDEX", selectedIndex);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isPinLockable()
    {
        return true;
    }

    class TagsTask extends AsyncTask<Void, Void, BaseCursorList>
    {
        @Override
        protected BaseCursorList doInBackground(Void... arg0)
        {
            BaseCursorList entityHelper = null;
            // A business id above zero wins over a linked notebook guid. A failed load is only
            // logged; the helper is still returned and onPostExecute decides by its count.
            if (businessId > 0 || !(TextUtils.isEmpty(linkedNotebookGuid))) {
                BusinessFilterList entityHelperTemp = new BusinessFilterList(getAccount());
                if (businessId > 0) {
                    // The filter uses the account's own business id; the intent value only chooses
                    // this branch.
                    entityHelperTemp.setBusinessFilter(true, getAccount().getAccountInfo().getBusinessId());
                    if (!(entityHelperTemp.loadCounts(1, null))) {
                        log.error("createEntityHelper()::Some problem in DB creation");
                    }
                } else {
                    if (!(entityHelperTemp.queryLinkedNotebook(1, linkedNotebookGuid))) {
                        log.error("createEntityHelper()::Some problem in DB creation");
                    }
                }
                entityHelper = entityHelperTemp;
            } else {
                NoteCountListHelper helperTemp = new NoteCountListHelper(getAccount());
                if (!(helperTemp.loadCounts(1, null))) {
                    log.error("createEntityHelper()::Some problem in DB creation");
                }
                entityHelper = helperTemp;
            }
            return entityHelper;
        }

        @Override
        protected void onCancelled(BaseCursorList entityHelper)
        {
            // This helper never reached the activity field, so it is closed here.
            if (entityHelper != null) {
                entityHelper.close();
            }
        }

        @Override
        protected void onPostExecute(BaseCursorList entityHelper)
        {
            // The result arrives after the activity began finishing, so the list is discarded
            // rather than shown.
            if (isFinishing()) {
                log.info("activity has already finished");
                if (entityHelper != null) {
                    entityHelper.close();
                }

                hideProgressDialog();
                finish();
                return;
            }

            if (entityHelper == null) {
                ToastUtils.show(R.string.tag_selection_load_failed, Toast.LENGTH_LONG);
                hideProgressDialog();
                finish();
                return;
            }

            hideProgressDialog();

            int count = entityHelper.getCount();
            // An empty list is closed here because it has not yet been handed to the activity
            // field.
            if (count < 1) {
                ToastUtils.show(R.string.tag_selection_no_tags, Toast.LENGTH_LONG);
                entityHelper.close();

                hideProgressDialog();
                finish();
                return;
            }

            // A restored position can exceed a shorter list, e.g. 7 with 5 tags; it resets to -1
            // so the name match below can apply.
            if (selectedIndex >= count) {
                selectedIndex = -1;
            }

            ArrayList<String> tagNames = new ArrayList<String>();

            for (int i = 0; i < count; i++) {
                String tagName = entityHelper.getName(i);
                // Null names become "" so adapter positions stay equal to cursor positions, which
                // the OK handler relies on for getGuid and getName.
                if (tagName != null) {
                    tagNames.add(tagName);
                } else {
                    tagNames.add("");
                }

                if (selectedTag != null && selectedTag.equals(tagName) && selectedIndex == -1) {
                    selectedIndex = i;
                }
            }

            // Ownership moves to the activity only after every early exit above has closed or
            // released the helper.
            SimpleTagSelectionActivity.this.entityHelper = entityHelper;

            String[] nameStrings = new String[tagNames.size()];
            tagNames.toArray(nameStrings);

            tagAdapter = new ArrayAdapter<CharSequence>(SimpleTagSelectionActivity.this, android.R.layout.select_dialog_singlechoice,
                    android.R.id.text1, nameStrings) {
                public View getView(int position, View convertView, android.view.ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    view.setEnabled(true);
                    // A clickable row view would consume the touch itself, so turning that off
                    // leaves the dialog's list view to handle the check.
                    view.setClickable(false);

                    return view;
                }
            };

            betterShowDialog(SHOW_TAGS_DIALOG);
        }
    }

    protected void finishWithoutSelection()
    {
        // The managed dialog is removed before finishing so it is not kept or rebuilt for this
        // activity.
        removeDialog(SHOW_TAGS_DIALOG);

        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    protected void finishWithSelection(String tagGuid, String tagName, boolean isLinked)
    {
        removeDialog(SHOW_TAGS_DIALOG);

        // The caller reads the result from TAG_GUID, TAG_NAME and TAG_IS_LINKED.
        Intent data = new Intent();
        data.putExtra("TAG_GUID", tagGuid);
        data.putExtra("TAG_NAME", tagName);
        data.putExtra("TAG_IS_LINKED", isLinked);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public String getGAName()
    {
        return "SimpleTagSelectionActivity";
    }
}
