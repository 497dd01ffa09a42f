/*
 * Shows a dialog for editing the tags of one note or of a batch of notes. It has a bubble input
 * field, a suggestion adapter and an expandable list of every tag open to the note's notebook.
 * onCreate reads the arguments built by newInstance and picks single-note mode (NOTE_COUNT absent,
 * so -1) or multi-note mode. onCreateDialog binds the views, starts a background load of linked
 * notebook details and the tag list, and wires the listeners. Every edit path goes through
 * validateTag, addTag, removeTag and refreshTags, which keep selectedTags and the views in step,
 * and saveResult either returns the selection to the calling activity or sends the tag updates
 * itself, depending on UPDATE_TAGS.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.font.AppFont;
import com.evernote.client.NotebookFlags;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ScannableUris.BusinessTags;
import com.evernote.publicinterface.ScannableUris.LinkedNotebooks;
import com.evernote.publicinterface.ScannableUris.LinkedTags;
import com.evernote.publicinterface.ScannableUris.Tags;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.NameSuggestionAdapter;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ToastUtils;

import database.cursor.CursorMapper;

import validation.TagValidator;

import logging2.TagLogger;

import predicate.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import account3.NotebookRestrictions;

public class TagEditDialogFragment extends EvernoteDialogFragment {

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructed the fragment; loadTagData uses it to bring results from its worker thread back
     * to that thread.
     */
    public Handler handler = new Handler();

    /**
     * Guid of the single note being edited; set only when NOTE_COUNT is absent.
     */
    private String noteGuid;

    /**
     * Guids of the notes in multi-note mode, never null in that mode; their order matches the
     * OLD_TAGS_PREFIX_ indexes that saveResult reads.
     */
    private ArrayList<String> noteGuids;

    /**
     * -1 in single-note mode, otherwise the count passed to newInstance, which stores it only when
     * it is greater than one.
     */
    private int noteCount;

    // ORIGINAL tags attached to the note, stored to determine when the values have actually changed.
    private ArrayList<String> initialTags;

    // The current selection reflected by the view.
    protected ArrayList<String> selectedTags;

    /**
     * Link that opens the tag list; onCreateDialog sets its text for personal notes and
     * loadTagData sets it for linked notebooks.
     */
    protected TextView expandTextView;

    protected BubbleField<String> bubbleField;

    protected ListView suggestionList;

    /**
     * Built on the worker thread in loadTagData, so it stays null until the load finishes;
     * refreshTags checks for that.
     */
    protected StringListAdapter allTagsAdapter;

    protected String linkedNotebookGuid;

    /**
     * Null until loadTagData reads it; validateTag treats null the same as a ban on creating tags.
     */
    protected NotebookRestrictions linkedNotebookPermissions;

    protected String linkedNotebookName;

    /**
     * Source label sent with every tag event; onCreate picks it from the mode.
     */
    protected String trackingSource;

    /**
     * Null until the tag query finishes, and stays null if the query fails.
     */
    protected List<String> allTags;

    private LinearLayout listContainer;

    /**
     * Set to true in onCreate, so the list is shown unless saved state says otherwise.
     */
    protected boolean isListOpen;

    /**
     * When false, saveResult returns the selection as an activity result instead of sending
     * updates.
     */
    private boolean updateTags = false;

    static protected final TagLogger LOG = TagLogger.forClass(TagEditDialogFragment.class);

    /**
     * Copies only the keys this fragment reads into a fresh bundle. NOTE_COUNT, the guid list and
     * the per-note old tags are copied only when the count is greater than one, so a count of 1 or
     * no count leaves onCreate in single-note mode; for example, NOTE_COUNT 3 copies
     * OLD_TAGS_PREFIX_0 through _2. With null extras no arguments are set, and onCreate then
     * finishes the activity.
     */
    public static TagEditDialogFragment newInstance(final Bundle extras) {
        Bundle tempBundle;
        TagEditDialogFragment fragment = new TagEditDialogFragment();

        if (extras != null) {
            int noteCount;
            ArrayList<String> tags;

            tempBundle = new Bundle();
            tempBundle.putString("GUID", extras.getString("GUID"));
            tempBundle.putString("LINKED_NOTEBOOK_GUID", extras.getString("LINKED_NOTEBOOK_GUID"));
            tempBundle.putStringArrayList("TAG_LIST", extras.getStringArrayList("TAG_LIST"));
            tempBundle.putBoolean("UPDATE_TAGS", extras.getBoolean("UPDATE_TAGS"));
            noteCount = extras.getInt("NOTE_COUNT", -1);
            if (noteCount > 1) {
                tempBundle.putInt("NOTE_COUNT", noteCount);
                tempBundle.putStringArrayList("NOTE_GUID_LIST", extras.getStringArrayList("NOTE_GUID_LIST"));

                for (int i = 0; i < noteCount; i++) {
                    tags = extras.getStringArrayList("OLD_TAGS_PREFIX_" + i);

                    // A missing entry is skipped here and again in saveResult, so that note gets
                    // no update.
                    if (tags == null) {
                        LOG.warn("newInstance - no OLD_TAGS_PREFIX found when transferring extras for i = " + i);
                    } else {
                        tempBundle.putStringArrayList("OLD_TAGS_PREFIX_" + i, tags);
                    }
                }
            }

            fragment.setArguments(tempBundle);
        }
        return fragment;
    }

    /**
     * Removing a bubble from the field drops the tag from the selection and redraws.
     */
    private final BubbleField.ActionListener<String> bubbleActionListener = new BubbleField.ActionListener<String>() {

        @Override
        public void onBubbleRemoved(String item, View relativeView) {
            removeTag(item);
            refreshTags();
        }
    };

    /**
     * The IME next action commits the typed text; commitTagFromView always returns true, so the
     * action is consumed even when nothing was added.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT: {
                    return commitTagFromView(v);
                }
            }
            return false;
        }
    };

    /**
     * Commits any text still being typed before saving, so a tag typed without pressing enter is
     * kept when it is valid. The field is cleared whether or not the text passed validation, then
     * the result is saved and the activity finished.
     */
    private void saveAndClose() {
        String lastPart = bubbleField.getText().toString().trim();
        if (!TextUtils.isEmpty(lastPart)) {
            if (validateTag(lastPart)) {
                addTag(lastPart);
            }
            bubbleField.setText("");
        }
        saveResult();
        finishActivity();
    }

    /**
     * Runs the provider queries on a new thread and posts view changes through handler. For a
     * linked notebook it first reads the notebook's name, permissions and business id; any failure
     * there is logged and ends the thread, so the tag list is then never loaded. After that it
     * queries the tag names, builds both adapters and posts their attachment to the views.
     */
    private void loadTagData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean isBusiness = false;
                if (linkedNotebookGuid != null) {
                    Cursor c = null;
                    try {
                        c = getAccount().getTagProvider().query(LinkedNotebooks.linkedNotebooksUri,
                                new String[]{"share_name", "permissions", "business_id"}, "guid = ?",
                                new String[]{linkedNotebookGuid}, null);
                        if (c != null && c.moveToFirst()) {
                            linkedNotebookName = c.getString(0);
                            linkedNotebookPermissions = NotebookFlags
                                    .toRestrictions(c.getInt(1));
                            int businessId = c.getInt(2);
                            // The notebook counts as business only when the account recognises the
                            // id as its own business and the id is positive; otherwise its tags
                            // come from the linked-tag table.
                            if (activity != null
                                    && activity.getAccount().getAccountInfo().isUserBusinessId(businessId)) {
                                isBusiness = businessId > 0;
                            } else {
                                isBusiness = false;
                            }
                        }
                    } catch (Exception e) {
                        LOG.error("Failed to get linked notebook name and permissions.", e);
                        return;
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                    // Copied to a final local so the posted runnable can read it.
                    final boolean finalBusiness = isBusiness;
                    handler.post(new Runnable() {

                        // Underlines the link text; if building the span throws, the plain text is
                        // shown instead.
                        private void setNameText(String text) {
                            try {
                                SpannableString ss = new SpannableString(text);
                                ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
                                expandTextView.setText(ss);
                            } catch (Exception e) {
                                expandTextView.setText(text);
                            }
                        }

                        @Override
                        public void run() {
                            // The fragment may have been detached while the worker ran; in that
                            // case the views and the activity are left untouched.
                            if (!isAttachedToActivity()) {
                                return;
                            }

                            if (expandTextView != null) {
                                if (finalBusiness) {
                                    setNameText(activity.getString(R.string.expand_business_notebook));
                                } else {
                                    setNameText(activity.getString(R.string.expand_linked_notebook, linkedNotebookName));
                                }
                            }
                        }
                    });
                }

                // Load all tags.
                try {
                    // isBusiness stays false unless the linked-notebook row showed otherwise, and
                    // that flag picks the table in queryTags.
                    allTags = queryTags(isBusiness);
                } catch (Exception e) {
                    LOG.error("Query of all tags failed.", e);
                    return;
                }

                // Receives tagFilter, the same predicate the list click uses to choose between
                // removing and adding.
                allTagsAdapter = new StringListAdapter(activity, allTags, tagFilter);

                final NameSuggestionAdapter adapter = new NameSuggestionAdapter(activity, activity.getAccount(),
                        linkedNotebookGuid, isBusiness);

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Views are touched only here, on the handler's thread, never on the
                        // worker, and only while the fragment is still attached.
                        if (!isAttachedToActivity()) {
                            return;
                        }
                        bubbleField.setAdapter(adapter);
                        suggestionList.setAdapter(allTagsAdapter);
                    }
                });
            }
        }).start();
    }

    /**
     * Wires the expand link, the bubble field's key, editor, text and suggestion listeners, and
     * the tag list. It must run after onCreateDialog has bound the views, because every listener
     * uses them.
     */
    private void setUpListeners() {
        expandTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the list hides the link and records the state, so onSaveInstanceState
                // keeps the list open when the dialog is recreated.
                expandTextView.setVisibility(View.GONE);
                suggestionList.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.VISIBLE);
                isListOpen = true;
            }
        });
        bubbleField.setActionListener(bubbleActionListener);
        bubbleField.setOnEditorActionListener(editorActionListener);
        // Handles the enter and delete keys directly.
        bubbleField.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                TextView textEdit = (TextView) v;
                // Only key-down events act, so one press is handled once.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL: {
                            // Delete on an empty field removes the last selected tag, so [a, b]
                            // becomes [a]; when the field has text the key falls through to normal
                            // editing.
                            if (TextUtils.isEmpty(textEdit.getText())) {
                                if (!selectedTags.isEmpty()) {
                                    selectedTags.remove(selectedTags.size() - 1);

                                    refreshTags();
                                    return true;
                                }
                            }
                            break;
                        }
                        // Enter commits the untrimmed text when it is valid. It returns true even
                        // for empty or invalid text, so the key never reaches the field.
                        case KeyEvent.KEYCODE_ENTER: {
                            String tagValue = textEdit.getText().toString();

                            if (!TextUtils.isEmpty(tagValue)) {
                                if (validateTag(tagValue)) {
                                    addTag(tagValue);
                                    textEdit.setText("");
                                    refreshTags();
                                }
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // Monitor for changed input
        bubbleField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // Finds the first comma only. For the input red,blue it commits red and deletes
                // "red,", leaving blue. The deletion runs this watcher again, so any further comma
                // is handled on that pass.
                int commaIndex = -1;
                int index = 0;
                while (index < s.length()) {
                    if (s.charAt(index) == ',') {
                        commaIndex = index;
                        break;
                    }
                    index++;
                }
                if (commaIndex >= 0) {
                    // Commit the text before the comma as a tag.
                    TextView temp = bubbleField.createInputView();
                    temp.setText(s.subSequence(0, commaIndex));
                    commitTagFromView(temp);
                    // The text before the comma is removed only when the scratch view ends up
                    // empty, which happens after a successful commit or when that text was blank.
                    // If validation rejected it, the text and the comma stay so the user can
                    // correct them.
                    if (temp.getText().toString().trim().length() == 0) {
                        s.delete(0, commaIndex + 1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        bubbleField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long row) {
                if (adapterView != null) {
                    Object selectedItem = adapterView.getItemAtPosition(index);

                    String selectedName = (selectedItem == null) ? null : selectedItem.toString();

                    if (selectedName != null) {
                        // Picking a suggestion checks only the 100-tag limit, not validateTag; the
                        // field is cleared either way.
                        if (canAddMoreTags()) {
                            addTag(selectedName);
                            refreshTags();
                        } else {
                            ToastUtils.showLong(R.string.cant_add_more_tags);
                        }
                        bubbleField.setText("");
                    }
                }
            }
        });

        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag name is read from the row's view holder, not from the adapter position.
                String tagName = ((StringListAdapter.ViewHolder) view.getTag()).title.getText().toString();
                // Tapping a row toggles it: a selected tag, compared without regard to case, is
                // removed; any other tag is added if the limit allows.
                if (tagFilter.apply(tagName)) {
                    removeTag(tagName);
                } else if (canAddMoreTags()) {
                    addTag(tagName);
                } else {
                    ToastUtils.showLong(R.string.cant_add_more_tags);
                }
                refreshTags();
            }
        });
    }

    /**
     * Handles three cases. Without UPDATE_TAGS, the selection goes back as the TAGS extra with
     * RESULT_OK. For one note, the provider gets the original list and the new list. In multi-note
     * mode each note keeps its old tags and gains the selected ones: selected [a] with old [b]
     * sends new [a, b] with old [b].
     */
    private void saveResult() {
        Intent callingIntent;

        if (!updateTags) {
            callingIntent = new Intent().putStringArrayListExtra("TAGS", selectedTags);
            activity.setResult(Activity.RESULT_OK, callingIntent);
        } else if (noteGuid != null) {
            activity.getAccount().getResourceProvider()
                    .sendUpdateNoteTags(activity, noteGuid, initialTags, selectedTags, linkedNotebookGuid);
        } else {
            ArrayList<String> noteTags;
            ArrayList<String> allNoteTags;
            Bundle bundle;
            int i;

            bundle = getArguments();
            i = 0;

            // The counter i advances on every path, skipped notes included, so it stays aligned
            // with the OLD_TAGS_PREFIX_ indexes written by newInstance.
            for (String currentGuid : noteGuids) {
                noteTags = bundle.getStringArrayList("OLD_TAGS_PREFIX_" + i);
                if (noteTags == null) {
                    LOG.warn("saveResult - no OLD_TAGS_PREFIX found for i = " + i);
                    ++i;
                    continue;
                }
                // A fresh copy for each note, so one note's old tags never leak into the next
                // note's list.
                allNoteTags = (ArrayList<String>) selectedTags.clone();

                allNoteTags.addAll(noteTags);

                activity.getAccount().getResourceProvider()
                        .sendUpdateNoteTags(activity, currentGuid, noteTags, allNoteTags, linkedNotebookGuid);
                ++i;
            }
        }
    }

    /**
     * Reports whether a name is already selected, so its answer changes whenever selectedTags
     * changes; refreshTags notifies the list adapter after each edit.
     */
    protected final Predicate<String> tagFilter = new Predicate<String>() {

        @Override
        public boolean apply(String input) {
            return isTagSelected(input);
        }
    };

    private boolean isTagInAllTags(String tag) {
        return (allTags != null) && allTags.contains(tag);
    }

    /**
     * Ignores names that are already selected in any letter case. The tracking event records
     * whether the tag existed in the loaded list or is new; before the list has loaded, every
     * addition counts as created.
     */
    protected void addTag(String newTag) {
        if (!isTagSelected(newTag)) {
            if (allTags != null && allTags.contains(newTag)) {
                Tracker.event("note-tagged", trackingSource, "tag_added");
            } else {
                Tracker.event("note-tagged", trackingSource, "tag_created");
            }
            selectedTags.add(newTag);
        }
    }

    /**
     * The selection is capped at 100 tags; the 101st is refused wherever this is checked.
     */
    protected boolean canAddMoreTags() {
        return selectedTags.size() < 100;
    }

    /**
     * Checks in order: the tag validator's message, then the 100-tag limit, then, for a tag that a
     * linked notebook does not already have, permission to create tags. Only the first error is
     * shown, as a short toast and only while attached; the return value says whether the tag may
     * be added.
     */
    protected boolean validateTag(String text) {
        Context context;
        String error;
        boolean result;

        context = Evernote.getAppContext();
        error = TagValidator.validate(activity, text);

        if (error == null) {
            if (!canAddMoreTags()) {
                error = context.getString(R.string.cant_add_more_tags);
            } else if (linkedNotebookGuid != null && !isTagInAllTags(text)) {
                // Null permissions mean loadTagData has not read them yet or failed to, so new
                // tags are refused in that case too.
                if (linkedNotebookPermissions == null ||
                        linkedNotebookPermissions.isNoCreateTags()) {
                    error = context.getString(R.string.error_cant_create_tag);
                }
            }
        }
        if (error != null && isAttachedToActivity()) {
            ToastUtils.showText(error, Toast.LENGTH_SHORT);
        }
        result = error == null;

        return result;
    }

    /**
     * Trims the view's text and, if it validates, adds it, redraws and clears the view. The comma
     * watcher checks the cleared text to see whether the commit happened.
     */
    protected boolean commitTagFromView(TextView view) {
        String tag;

        tag = view.getText().toString().trim();

        if (!TextUtils.isEmpty(tag)) {
            if (validateTag(tag)) {
                addTag(tag);
                refreshTags();
                view.setText("");
            }
        }
        return true;
    }

    /**
     * Chooses the tag source: the personal tag table when there is no linked notebook, the
     * business tag table for a business notebook, and otherwise the linked tags filtered by the
     * notebook guid. Each source returns only names, sorted in locale order.
     */
    protected List<String> queryTags(boolean isBusiness) {
        ProviderQueries.UriQueryBuilder uriQueryBuilder = ProviderQueries.newUriQuery();

        if (linkedNotebookGuid == null) {
            uriQueryBuilder.setSource(Tags.uri).setProjection("name")
                    .setSortOrder("name COLLATE LOCALIZED ASC");
        } else {
            if (isBusiness) {
                uriQueryBuilder.setSource(BusinessTags.uri);
            } else {
                uriQueryBuilder.setSource(LinkedTags.uri)
                        .whereEquals("linked_notebook_guid", linkedNotebookGuid);
            }
            uriQueryBuilder.setProjection("name")
                    .setSortOrder("name COLLATE LOCALIZED ASC");
        }
        return uriQueryBuilder.buildFor(activity.getAccount()).toList(CursorMapper.STRING_MAPPER);
    }

    /**
     * With unsaved edits, dialog 1 is requested and the editor stays open; otherwise the activity
     * finishes with result code 1001 and no data.
     */
    protected void handleCancel() {
        if (hasUnsavedChanges()) {
            betterShowDialog(1);
        } else {
            activity.setResult(1001, null);
            finishActivity();
        }
    }

    /**
     * Receives the builder's button callbacks: save commits any pending text and saves, and cancel
     * goes through handleCancel.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                saveAndClose();
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                handleCancel();
                break;
            }
        }
    }

    /**
     * Compares without regard to case, so Work matches work; a null or empty name never counts as
     * selected.
     */
    protected boolean isTagSelected(String tagName) {
        if (TextUtils.isEmpty(tagName)) {
            return false;
        }
        for (String tName : selectedTags) {
            if (tagName.equalsIgnoreCase(tName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * In multi-note mode any selected tag counts as a change, because initialTags is empty there.
     * Otherwise a change is a size difference or an original tag missing from the selection. With
     * initial [Work] and selected [work] the sizes match and the case-insensitive check finds it,
     * so nothing is unsaved.
     */
    protected boolean hasUnsavedChanges() {
        if (noteCount > 1 && selectedTags != null && selectedTags.size() > 0) {
            return true;
        }

        if (initialTags != null && selectedTags != null && initialTags.size() != selectedTags.size()) {
            return true;
        }
        // Also investigate if all of the original tags are selected.
        if (!CollectionUtils.isEmptyCollection(initialTags)) {
            for (String tagName : initialTags) {
                if (!isTagSelected(tagName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes only the first case-insensitive match and sends the tracking event only when one was
     * found.
     */
    protected void removeTag(String tagToRemove) {
        Iterator<String> iter = selectedTags.iterator();
        while (iter.hasNext()) {
            if (tagToRemove.equalsIgnoreCase(iter.next())) {
                Tracker.event("note-tagged", trackingSource, "tag_removed");
                iter.remove();
                break;
            }
        }
    }

    /**
     * Pushes the current list into the bubble field and redraws the tag list so its selection
     * marks follow; the adapter may still be null while tags load.
     */
    protected void refreshTags() {
        bubbleField.setItems(selectedTags);
        bubbleField.refresh();

        if (allTagsAdapter != null) {
            allTagsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the arguments into the mode fields. NOTE_COUNT -1 means single-note mode, where the
     * note's current tags become both the original list and the selected list as separate copies.
     * Otherwise the selection starts empty and only added tags are sent. Missing arguments finish
     * the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle;

        bundle = getArguments();
        if (bundle == null) {
            LOG.info("onCreate()::bundle is empty");
            finishActivity();
            return;
        }

        noteCount = bundle.getInt("NOTE_COUNT", -1);
        if (noteCount == -1) {
            trackingSource = "edit_note_tags";

            noteGuid = bundle.getString("GUID");
            initialTags = new ArrayList<String>();

            ArrayList<String> argTags = bundle.getStringArrayList("TAG_LIST");

            if (argTags != null) {
                initialTags.addAll(argTags);
            }
            // A separate copy, so edits to the selection never change initialTags, which
            // hasUnsavedChanges compares against.
            selectedTags = new ArrayList<String>(initialTags);
        } else {
            trackingSource = "notes_selected_menu";

            noteGuids = bundle.getStringArrayList("NOTE_GUID_LIST");

            if (noteGuids == null) {
                noteGuids = new ArrayList<String>();
            }
            selectedTags = new ArrayList<String>();
            initialTags = new ArrayList<String>();
        }

        linkedNotebookGuid = bundle.getString("LINKED_NOTEBOOK_GUID");
        isListOpen = true;
        updateTags = bundle.getBoolean("UPDATE_TAGS");
    }

    /**
     * Builds the dialog from the edit_tag_dialog layout. The views are bound before loadTagData
     * starts, because its posted runnables and the listeners use them. Saved state then replaces
     * the selection and the list state, and the negative button is rewired once the dialog is
     * shown.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        SpannableString titleText;
        SpannableString body;
        int titleTextSize;
        int bodyTextSize;
        Dialog result;

        builder = new AlertDialog.Builder(activity);

        String titleString = activity.getString(R.string.discard_changes_dialog_one);
        String secondString = activity.getString(R.string.discard_changes_dialog_two);
        titleTextSize = activity.getResources().getDimensionPixelSize(
                R.dimen.alert_title_size);
        bodyTextSize = activity.getResources().getDimensionPixelSize(
                R.dimen.alert_message_size);

        titleText = new SpannableString(titleString);
        titleText.setSpan(new AbsoluteSizeSpan(titleTextSize), 0, titleString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        titleText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
                        R.color.alert_title_color)), 0, titleString.length(),
                0);

        body = new SpannableString(secondString);
        body.setSpan(new AbsoluteSizeSpan(bodyTextSize), 0, secondString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        body.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
                        R.color.alert_message_color)), 0, secondString.length(),
                0);

        TextUtils.concat(titleText, " ", body);

        View mainView = activity.getLayoutInflater().inflate(R.layout.edit_tag_dialog, null);
        builder.setView(mainView);

        bubbleField = (BubbleField<String>) mainView.findViewById(R.id.new_tags);
        bubbleField.setItems(selectedTags);

        listContainer = mainView.findViewById(R.id.rest_of_fields);

        suggestionList = mainView.findViewById(R.id.possibilities);

        expandTextView = mainView.findViewById(R.id.expander);
        // Linked notebooks get their link text later from loadTagData, once the notebook name is
        // known.
        if (this.linkedNotebookGuid == null) {
            try {
                String title = activity.getString(R.string.expand_tags);
                SpannableString ss = new SpannableString(title);
                ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
                expandTextView.setText(ss);
            } catch (Exception e) {
                expandTextView.setText(R.string.expand_tags);
            }
        }

        builder.setPositiveButton(R.string.save, this);
        builder.setNegativeButton(R.string.cancel, this);

        loadTagData();
        setUpListeners();

        // Restores the selection saved by onSaveInstanceState, replacing the list built from the
        // arguments.
        if (savedInstanceState != null) {
            isListOpen = savedInstanceState.getBoolean(SI_IS_LIST_OPEN, false);
            ArrayList<String> tags = savedInstanceState.getStringArrayList(SI_TAG_LIST);
            if (tags != null) {
                selectedTags = tags;
                bubbleField.setItems(selectedTags);
            }
        }

        if (isListOpen) {
            expandTextView.setVisibility(View.GONE);
            suggestionList.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.VISIBLE);
        }

        builder.setOnKeyListener(dialogKeyListener);

        // The dialog can't be cancelled and isn't closed by outside touches, so the only exits are
        // the buttons and the back-key handler.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogi) {
                Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                if (button != null) {
                    button.setTextColor(getResources().getColor(R.color.evernote_light_blue));
                    ViewGroup parent = (ViewGroup) button.getParent();

                    if (parent != null) {
                        parent.setBackgroundColor(Color.WHITE);
                    }

                    // Replacing the button's listener stops the dialog from dismissing itself, so
                    // handleCancel can keep the editor open when there are unsaved changes.
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            handleCancel();
                        }
                    });
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);

        result = dialog;

        return result;
    }

    /**
     * Sets the window to resize when the keyboard opens, so the field and the list stay visible
     * above it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result;

        if (getShowsDialog()) {
            Dialog dialog = getDialog();

            if (dialog != null) {
                Window window = dialog.getWindow();
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        result = super.onCreateView(inflater, container, savedInstanceState);

        return result;
    }

    @Override
    public void onDestroy() {
        // Releases the list's adapter, which holds the activity it was built with.
        if (suggestionList != null) {
            suggestionList.setAdapter(null);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPage("/tagPicker");
    }

    private static final String SI_TAG_LIST = "SI_TAG_LIST";
    private static final String SI_IS_LIST_OPEN = "SI_IS_LIST_OPEN";

    /**
     * These keys match the ones read back in onCreateDialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(SI_TAG_LIST, selectedTags);
        outState.putBoolean(SI_IS_LIST_OPEN, isListOpen);
        super.onSaveInstanceState(outState);
    }

    /**
     * Back is consumed on both down and up, and only the up event acts, so one press acts once.
     * Unlike in handleCancel, text still in the field also counts as unsaved here.
     */
    DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialogIn, int key, KeyEvent event) {
            switch (key) {
                case KeyEvent.KEYCODE_BACK: {
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        return true;
                    }
                    Editable contents = bubbleField.getText();
                    if (hasUnsavedChanges() || !TextUtils.isEmpty(contents)) {
                        betterShowDialog(1);
                        return true;
                    } else {
                        // With nothing to lose, the activity finishes without setting a result.
                        finishActivity();
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Looks up the platform's title divider and title views by name; when the dialog has neither,
     * the lookups find nothing and the styling is skipped.
     */
    @Override
    public void onStart() {
        super.onStart();

        int res = activity.getResources().getIdentifier("android:id/titleDivider", null, null);

        View v = getDialog().findViewById(res);

        if (v != null) {
            v.setBackgroundColor(activity.getResources().getColor(R.color.evernote_light_blue));
        }
        res = activity.getResources().getIdentifier("android:id/alertTitle", null, null);

        View titleView = getDialog().findViewById(res);

        if (titleView instanceof TextView) {
            ((TextView) titleView).setTypeface(AppFont.ROBOTO_REGULAR.getTypeface(getContext()));
        }
    }
}
