/*
 * Shows a note's notebook, tag and sharing rows in its info header and lets the user move the note
 * to another notebook or workspace. Binding a note calls loadNoteInfo, which reads share data in a
 * background task and then, on the UI thread, sets the login controls and the change-notebook
 * button. Tapping change-notebook opens a picker for result, and onActivityResult stages the
 * choice in the pending fields. applyPendingNotebook copies those fields into the bound notebook
 * state, either at once or later when the save-note broadcast reports the saved note. The receiver
 * is registered in the constructor and must be released through unregisterNoteReceiver.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.R;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.NotebookFlags;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.ActivityRequestHandler;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.obnevio.login.LoginHelper;

import java.util.ArrayList;

import account3.NotebookRestrictions;
import share.roles.MemberRole;
import database.cursor.CursorMapper;

/**
 * The lint check is suppressed because the only constructor takes an Activity and an account
 * instead of the standard view constructor signatures, so this view can only be created from code.
 */
@SuppressLint("ViewConstructor")
public class NoteInfoHeaderView extends NoteSharePanel {

    /**
     * Header hidden whenever the note is single-share-only or publicly shared.
     */
    private final View notebookSection;
    /**
     * Row that opens addTagClickListener, or is disabled when tags may not be set.
     */
    private final View notebookRow;
    /**
     * Label inside that row, switched between the add-tag text and the read-only text.
     */
    private final TextView notebookLabel2;
    private final View changeNotebookButton;
    private final View changeNotebookDivider;
    /**
     * Holds one inflated note_info_tag view per tag and is cleared before each rebuild.
     */
    private final ViewGroup tagsContainer;
    /**
     * The login button and its container are always shown or hidden together by
     * setButtonsVisibility.
     */
    private final View loginButton;
    private final View loginContainer;

    /**
     * When true, loadNoteInfo skips the share lookup and hides the login controls, and both the
     * tag row and the change-notebook button are disabled. Set it before bind, because bind reads
     * it through loadNoteInfo and nothing here reruns that when it changes.
     */
    private boolean readOnly;

    /**
     * Written by the picker task's cancel callback as well as on the UI thread. It stays true from
     * a tap until the picker returns, the lookup fails or the task is cancelled, so repeated taps
     * are ignored.
     */
    protected volatile boolean changingNotebook = false;

    public NoteInfoHeaderView(Activity context, @NonNull Account2 account) {
        super(context, account);
        // Inflating into this view attaches the layout as children, so the findViewById calls
        // below search it.
        View v = activity.getLayoutInflater().inflate(R.layout.note_info_header_layout, this);
        loginButton = v.findViewById(R.id.login_viewshare_now);
        loginContainer = v.findViewById(R.id.login_view_share_container);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A successful verification does nothing here; only an unverified identity leads
                // to the login screen.
                LoginHelper.verifyIdentity(activity, new LoginHelper.VerificationCallback() {
                    @Override
                    public void onVerified() {
                    }

                    @Override
                    public void onUnverified() {
                        LoginHelper.startLogin(activity);
                    }
                });
            }
        });
        notebookSection = v.findViewById(R.id.changeNotebookHeader);
        notebookRow = v.findViewById(R.id.add_note_tags);
        notebookLabel2 = v.findViewById(R.id.tag_label);
        changeNotebookButton = v.findViewById(R.id.note_changeNotebook);
        changeNotebookDivider = v.findViewById(R.id.note_changeNotebook_top_divider);
        notebookLabel = (TextView) v.findViewById(R.id.note_info_notebook);
        velviTraIcon = (ImageView) v.findViewById(R.id.note_info_icon);
        tagsContainer = v.findViewById(R.id.tag_flow_layout);

        // Listens for the save-note-done broadcast, so the header follows the note when saving
        // gives it a new guid.
        IntentFilter filter = new IntentFilter("com.obnevio.scannable.action.SAVE_NOTE_DONE");
        // The export flag exists only from API 33, and not exported limits the receiver to
        // broadcasts sent by this app; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(saveNoteReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(saveNoteReceiver, filter);
        }
    }

    /**
     * Removes the handler, clickability and pressed background so the view looks and acts inert; a
     * later setOnClickListener makes it clickable again.
     */
    private void disableView(View v) {
        v.setOnClickListener(null);
        v.setClickable(false);
        v.setBackgroundResource(R.color.transparent);
    }

    /**
     * A read-only note gets no lookup at all. Otherwise the share roles and the shared flag are
     * fetched in call(), and complete() switches to the UI thread before touching views.
     */
    public void loadNoteInfo() {
        if (readOnly) {
            setButtonsVisibility(View.GONE);
            return;
        }
        new GenericAsyncTask<>(new Task<Void>() {
            @Override
            public Void call() throws Exception {
                NoteHelper helper = account.getSearchHelper();
                // shareRoles and extraFlag are fields that the UI-thread callback reads after
                // call() has written them.
                shareRoles = helper.getNoteShareTypes2(noteGuid, notebookGuid, linkedNotebook);
                extraFlag = account.getSearchHelper().checkNoteShared(noteGuid);
                return null;
            }

            @Override
            public void cancel() {

            }

            @Override
            public void complete(Exception error, Void data) {
                // On an error, or with no activity, no view is updated and the header keeps its
                // previous state.
                if (error == null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSharedWithUser() || isPublicShared()) {
                                updateVisibility();
                            } else {
                                setButtonsVisibility(View.GONE);
                            }

                            // Runs in both branches, so the change-notebook button always reflects
                            // the latest share and permission state.
                            updateChangeNotebookButton();
                        }
                    });
                }
            }
        }).execute();
    }

    protected void setButtonsVisibility(int visible) {
        loginButton.setVisibility(visible);
        loginContainer.setVisibility(visible);
    }

    void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    private String pendingSpaceId;
    private String pendingNotebookGuid;
    private String pendingNotebookTitle;
    private boolean pendingLinked;

    /**
     * Does nothing unless a pending notebook guid is staged. After copying, it clears the guid,
     * title and linked flag, so a second call is a no-op; the space id is left as it is.
     */
    protected void applyPendingNotebook() {
        if (pendingNotebookGuid != null) {
            velviTraId = pendingSpaceId;
            notebookGuid = pendingNotebookGuid;
            notebookName = pendingNotebookTitle;
            linkedNotebook = pendingLinked;
            notebookLabel.setText(notebookName);

            pendingNotebookGuid = null;
            pendingNotebookTitle = null;
            pendingLinked = false;
        }
    }

    @Override
    public void bind(NoteListCursor dataSource, Intent intent, Intent resultData) {
        // The parent binding runs first; loadNoteInfo then reads noteGuid, notebookGuid and
        // linkedNotebook.
        super.bind(dataSource, intent, resultData);

        //retrieve shared tags/notebooks off UI thread
        loadNoteInfo();
    }

    @Override
    protected void onTagsLoaded() {
        // Shared-only or public notes hide the whole notebook and tag section and skip building
        // tag views.
        if (isSingleShareOnly() || isPublicShared()) {
            notebookSection.setVisibility(View.GONE);
        } else {
            notebookSection.setVisibility(View.VISIBLE);
            //load inflated tag layouts
            if (tagList != null) {
                // Clearing first keeps a rebuild from duplicating tags.
                tagsContainer.removeAllViews();
                LayoutInflater inflater = activity.getLayoutInflater();
                for (String tag : tagList) {
                    // Inflating with attachToRoot false still takes layout params from the
                    // container; the view is then added explicitly.
                    View tagView = inflater.inflate(R.layout.note_info_tag, tagsContainer, false);
                    ((TextView) tagView.findViewById(R.id.tvTag)).setText(tag);
                    tagsContainer.addView(tagView);
                }
            }
        }

        //disable tag adding for read-only notes or when tags may not be set
        if (readOnly || (permissions != null && permissions.noSetTags)) {
            disableView(notebookRow);
            notebookLabel2.setText(R.string.note_info_tags_read_only);
        } else {
            //enable tag adding
            notebookRow.setOnClickListener(addTagClickListener);
            notebookLabel2.setText(R.string.note_info_add_tag_label);
        }
    }

    @Override
    protected void applyTagChanges(ArrayList<String> newTags) {
        // Replaces the tag list and rebuilds through onTagsLoaded, so a list of three tags yields
        // three tag views.
        tagsContainer.removeAllViews();
        tagList = newTags;
        onTagsLoaded();
    }

    public void setFragment(EvernoteFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Pairs with the registration in the constructor; Android throws IllegalArgumentException if
     * the receiver is not currently registered, for example on a second call.
     */
    public void unregisterNoteReceiver() {
        activity.unregisterReceiver(saveNoteReceiver);
    }

    public void onActivityResult(int resultCode, Intent data, Intent resultData) {
        // Reset first, so the button works again even when the picker was cancelled or returned no
        // data.
        changingNotebook = false;

        if (resultCode == Activity.RESULT_OK && data != null) {
            String selectedNbGuid = data.getStringExtra("EXTRA_NB_GUID");
            // An empty or missing notebook guid means a workspace was chosen instead.
            if (TextUtils.isEmpty(selectedNbGuid)) {
                //Workspace (VelviTra) chosen
                String spaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
                String spaceName = data.getStringExtra("EXTRA_CO_SPACE_NAME");
                String spaceNotebookGuid = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");

                pendingSpaceId = spaceId;
                pendingNotebookTitle = spaceName;
                pendingNotebookGuid = spaceNotebookGuid;
                pendingLinked = false;
                notebookChanged = true;

                // Applied at once. If the result carried no space notebook id, the pending guid is
                // null and nothing is applied, although notebookChanged is already true.
                applyPendingNotebook();

                putVelviTraResult(resultData);
            } else {
                //we got a non empty nb guid
                if (notebookGuid == null || !notebookGuid.equals(selectedNbGuid)) {
                    pendingNotebookGuid = selectedNbGuid;
                    pendingLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    pendingNotebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
                    Account2 activityAccount = ServiceLocator.accountManager().getAccountFromIntent(data);
                    // A note not being edited is moved right away from its current notebook, and
                    // the staged values wait for applyPendingNotebook, for example from the save
                    // broadcast. A note being edited applies them now and passes them back through
                    // resultData.
                    if (!isEditing) {
                        final ActivityRequestHandler requestHandler = new ActivityRequestHandler((EvernoteFragmentActivity) activity, 305);
                        NoteHelper helper = account.getSearchHelper();
                        // An empty title is used when no data source is bound.
                        String note_title = dataSource == null ? "" : dataSource.getTitle(0);
                        helper.moveNote(activity, noteGuid, notebookGuid, linkedNotebook, pendingNotebookGuid, pendingLinked, requestHandler, note_title, pendingNotebookTitle, activityAccount);
                    } else {
                        notebookChanged = true;
                        applyPendingNotebook();
                        if (activityAccount != null) {
                            ServiceLocator.accountManager().putAccountIntentExtra(resultData, activityAccount);
                        }
                        putNotebookResult(resultData);
                    }

                    // Reloads share data because the new notebook may change how the note is
                    // shared.
                    loadNoteInfo();
                }
            }
        }
    }

    /**
     * Stores tags, notebook identity and the two changed flags under fixed keys that any restore
     * must read back the same way.
     */
    public void saveState(Bundle outState) {
        outState.putStringArrayList("TAGS", tagList);
        outState.putString("NOTEBOOK_GUID", notebookGuid);
        outState.putBoolean("IS_LINKED_NB", linkedNotebook);
        outState.putString("NOTEBOOK_NAME", notebookName);
        outState.putBoolean("NB_CHANGED", notebookChanged);
        outState.putBoolean("TAGS_CHANGED", tagsChanged);
    }

    protected void updateVisibility() {
        // The login controls are shown only when the note-shared check returned true.
        if (extraFlag) {
            setButtonsVisibility(View.VISIBLE);
        } else {
            setButtonsVisibility(View.GONE);
        }

        //hide sections if note shared
        if (isSingleShareOnly() || isPublicShared()) {
            // These headers are looked up by id each time rather than through the fields.
            findViewById(R.id.changeNotebookHeader).setVisibility(GONE);
            findViewById(R.id.tags_shared_header).setVisibility(GONE);
        }
    }

    protected void updateChangeNotebookButton() {
        if (isSingleShareOnly() || isPublicShared()) {
            changeNotebookButton.setVisibility(View.GONE);
            changeNotebookDivider.setVisibility(View.GONE);
        } else {
            changeNotebookButton.setVisibility(View.VISIBLE);
            changeNotebookDivider.setVisibility(View.VISIBLE);
            // The button stays visible but inert for read-only notes and for notebooks whose
            // permissions forbid setting the notebook.
            if (readOnly || (permissions != null && permissions.noSetNotebook)) {
                disableView(changeNotebookButton);
            } else {
                changeNotebookButton.setOnClickListener(new ChangeNotebookClickListener());
            }
        }
    }

    /**
     * Opens the notebook picker, first resolving the current guid and restrictions for linked
     * notes off the UI thread.
     */
    private class ChangeNotebookClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (changingNotebook) {
                return;
            }

            Tracker.trackEvent("note", "note_action", "change_notebook", 0);

            // Set before the task starts, so a second tap during the lookup is ignored.
            changingNotebook = true;

            new GenericAsyncTask<>(new Task<Integer>() {

                @Override
                public void cancel() {
                    changingNotebook = false;
                }

                @Override
                public Integer call() throws Exception {
                    // Only a linked note that is not being edited needs the lookups; every other
                    // case returns null and no restrictions extra is sent.
                    if (!isEditing && linkedNotebook) {
                        //if we are using linked notebooks, note guid needs to be updated
                        noteGuid = EvernoteService.findUpdatedGuid(account, noteGuid, 0);

                        //get linked note notebook guid
                        notebookGuid = (String) ProviderQueries.newUriQuery()
                                .setSource(ScannableUris.LinkedNotes.linkedNotesUri)
                                .setProjection("linked_notebook_guid", "title")
                                .whereEquals("guid", noteGuid)
                                .buildFor(account)
                                .first(CursorMapper.STRING_MAPPER)
                                .orElse(notebookGuid);

                        // blockingGet waits on this pool thread until the restrictions arrive, so
                        // it must not run on the UI thread.
                        NotebookRestrictions notebookRestrictions = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(account, notebookGuid).blockingGet();
                        return NotebookFlags.toFlags(notebookRestrictions);
                    }
                    return null;
                }

                @Override
                public void complete(Exception error, Integer flags) {
                    // On success the flag stays true until onActivityResult resets it.
                    if (error != null) {
                        changingNotebook = false;
                    } else {
                        // The workspace-only option is on when the workspace role is neither none
                        // nor owner, and workspaces are disabled when no workspace id is set.
                        Intent intent = new Intent(activity, NotebookPickerActivity.class)
                                .putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid)
                                .putExtra("EXTRA_NOTES_MOVE_COUNT", 1)
                                .putExtra("EXTRA_SHOW_CO_SPACE", true)
                                .putExtra("EXTRA_SHOW_CO_SPACE_ONLY", velviTraRole != MemberRole.ROLE_NONE.getRole() && velviTraRole != MemberRole.OWNER.getRole())
                                .putExtra("EXTRA_CURRENT_CO_SPACE_ID", velviTraId)
                                .putExtra("EXTRA_SPACE_DISABLE", TextUtils.isEmpty(velviTraId));
                        if (flags != null) {
                            intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", flags);
                        }
                        // Request code 3; the host must route that result to onActivityResult
                        // here.
                        activity.startActivityForResult(intent, 3);
                    }
                }
            }).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Reacts only to saves of the bound note, adopting its new guid and any pending notebook.
     */
    private final BroadcastReceiver saveNoteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent i) {
            if (i == null || !i.getAction().equals("com.obnevio.scannable.action.SAVE_NOTE_DONE")) {
                return;
            }
            String oldGuid = i.getStringExtra("old_guid");
            int noteType = i.getIntExtra("note_type", 0);
            // Matches only when the old guid equals the bound note and the note type is 4; other
            // saves are ignored.
            if (TextHelper.contentEquals(oldGuid, noteGuid) && noteType == 4) {
                applyPendingNotebook();
                noteGuid = i.getStringExtra("note_guid");
                // The current linked flag is kept when the broadcast does not carry one.
                if (i.hasExtra("is_linked_flag")) {
                    linkedNotebook = i.getBooleanExtra("is_linked_flag", false);
                }
                Account2 uploadAccount = ServiceLocator.accountManager().getAccountFromIntent(i);
                // When the note was saved under a different account, the screen is closed.
                if (uploadAccount != null && !account.equals(uploadAccount)) {
                    //the saved note belongs to another account, so close it
                    activity.onBackPressed();
                }
            }
        }
    };
}
