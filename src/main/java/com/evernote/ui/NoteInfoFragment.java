/*
 * Shows a note's details: source, created and updated times, location, a web link and a header
 * view, and sends back any changes as the activity's result. onCreateView binds the views and
 * reads the note URI and flags from the activity intent. It then opens a NoteListCursor for that
 * URI on a pool thread, and when that finishes, init() works out permissions and edit rights,
 * fills each row from cursor row 0 and binds the header. Location comes from intent extras while
 * editing and from the cursor otherwise; a missing address is filled in by reverse geocoding in
 * the background. Location state saved in onSaveInstanceState is merged back into the activity
 * intent on re-creation, so init reads it through the same extras.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.tracker.Tracker;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.ui.helper.LinkedTagList;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.DateUtil2;
import com.evernote.util.IntentUriUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;

import logging2.TagLogger;
import note.location.NoteLocationUpdater;

import java.util.Date;

public class NoteInfoFragment extends EvernoteFragment {
    protected static final TagLogger LOG = TagLogger.forClass(NoteInfoFragment.class);

    /**
     * Data URI of the launching intent; when it is null the activity is finished and nothing is
     * loaded.
     */
    protected Uri noteUri;
    /**
     * Taken from the NOTE_GUID extra; if that is absent, init() fills it from cursor row 0.
     */
    protected String noteGuid;
    /**
     * Derived in init() from the permissions, or from the cursor when none exist; the
     * EXTRA_READ_ONLY extra forces it false.
     */
    protected boolean canEdit;
    protected Permissions permissions;
    /**
     * Cursor whose row 0 describes the note; every update method reads index 0. It is assigned on
     * a pool thread and released in onDestroy.
     */
    protected NoteListCursor entityHelper;
    protected Intent activityIntent;
    /**
     * Collects the changes to return; setLocationChangedResult installs it with RESULT_OK, and the
     * header view adds its own extras to it.
     */
    protected Intent resultIntent;

    // Location
    protected boolean hasLocation = true;
    @NonNull
    protected Position position = Position.EMPTY;
    @NonNull
    protected Address address = Address.EMPTY;
    /**
     * When true, title, position and address come from intent extras instead of the cursor, and
     * resolved addresses are not written to the note.
     */
    protected boolean isEditing = false;
    /**
     * Read from the LOCATION_CHANGED extra; when true, loadLocation re-posts the location result
     * so a re-created activity still reports the change.
     */
    protected boolean locationChanged = false;

    // Views
    protected LinearLayout locationRow;
    protected View mapRow;
    protected TextView locationText;
    protected String noteTitle;
    protected View urlRow;
    protected TextView urlText;
    protected View urlIcon;
    protected View sourceRow;
    protected TextView sourceText;
    protected View sourceDivider;
    protected TextView createdText;
    protected TextView updatedText;
    protected String sourceUrl;
    protected NoteInfoHeaderView headerView;
    /**
     * True while a cursor load is running, so onResume does not start a second load in parallel.
     */
    private boolean entityHelperLoading;

    /**
     * call() only builds the cursor; complete() ignores the exception argument and treats a null
     * cursor as failure. On success, init() runs only if the fragment is still attached; otherwise
     * the activity is finished.
     */
    private void loadEntityHelper() {
        entityHelperLoading = true;
        GenericAsyncTask<Void> task = new GenericAsyncTask<>(new Task<Void>() {

            @Override
            public Void call() throws Exception {
                entityHelper = NoteListCursor.forUri(getAccount(), noteUri);
                return null;
            }

            @Override
            public void complete(Exception exception, Void result) {
                entityHelperLoading = false;
                if (entityHelper != null && isAttachedToActivity()) {
                    init();
                } else {
                    LOG.warn("createEntityHelper()::Some problem in DB creation");
                    mActivity.finish();
                }
            }

            @Override
            public void cancel() {

            }
        });
        task.executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null GUID or any exception from the lookup falls back to fully restricted permissions.
     */
    private void loadPermissions(final String noteGuid) {
        try {
            if (noteGuid == null) {
                permissions = PermissionsHelper.buildFullyRestricted();
                return;
            }
            permissions = PermissionsHelper.getPermissions(mActivity.getAccount(), noteGuid);
        } catch (Exception exception) {
            permissions = PermissionsHelper.buildFullyRestricted();
        }
    }

    /**
     * City and country both present gives e.g. "Paris, France"; if either is missing but the
     * position is valid, the coordinates are used, e.g. "48.85, 2.35"; otherwise null, which
     * updateLocationText shows as the no-location string.
     */
    private String buildLocationText() {
        if (address.city != null && address.country != null) {
            return address.city + ", " + address.country;
        } else if (position.isValid()) {
            return position.getLatitude() + ", " + position.getLongitude(); // Fall back to latitude, longitude
        }
        return null; // No location to display
    }

    /**
     * An invalid position clears hasLocation, which disables the map click. A valid position with
     * an empty address starts a background reverse geocode. The text is set at the end straight
     * away, so coordinates may show until the geocode finishes.
     */
    private void loadLocation() {
        if (isEditing) {
            position = IntentUriUtil.getIntentParcelableOrDefault(activityIntent, "POSITION", Position.EMPTY);
            address = IntentUriUtil.getIntentParcelableOrDefault(activityIntent, "ADDRESS", Address.EMPTY);
        } else {
            position = entityHelper.getPosition(0);
            address = entityHelper.getAddress(0);
        }
        if (!position.isValid()) {
            // No location set, so clicks on the map row are ignored
            hasLocation = false;
        } else {
            hasLocation = true;
            if (!address.hasAnyField()) {
                // We have a lat/long but no address, reverse geocode the address from the coordinates
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            address = Address.fromPosition(mActivity, position);
                            return address.hasAnyField();
                        } catch (Exception ex) {
                            LOG.error("Failed to reverse geocode the latitude/longitude", ex);
                            return false;
                        }
                    }
                    @Override
                    protected void onPostExecute(Boolean success) {
                        if (success) {
                            updateLocationText();
                            // Outside of edit mode, store the resolved address on the note
                            if (!isEditing) {
                                updateNoteLocation();
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        if (locationChanged) {
            setLocationChangedResult();
        }
        updateLocationText();
    }

    /**
     * The location row gets no listener, and when the note is read-only it is also made
     * unclickable; only the map row reacts to clicks.
     */
    private void setClickListeners() {
        locationRow.setOnClickListener(null);

        if (!canEdit) {
            locationRow.setClickable(false);
        }

        mapRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasLocation) {
                    LOG.debug("Location not set");
                    return; // If the location has not been set, disable clicking on the map view
                }
                Intent mapIntent = NoteLocationUpdater.createMapIntent(
                        position.getLatitude(), position.getLongitude(), noteTitle);
                // If no installed app handles the map intent, a web maps URL is built instead; the
                // host depends on the account's China profile. For example, 48.85, 2.35 gives the
                // query "q=loc:48.85,2.35".
                if (mapIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    try {
                        LOG.debug("setClickListeners - no activity found to launch Google Maps intent; falling "
                                + "back to using Google Maps API URL");
                        String mapsUrl = mActivity.getAccount().getAccountInfo().isChinaProfile() ? "http://maps.google.cn/maps?" :
                                "https://maps.google.com/maps?";
                        String query = "loc:" + position.getLatitude() + "," + position.getLongitude();
                        Uri mapUri = Uri.parse(mapsUrl + "q=" + query);
                        if (ServiceLocator.features().isInternalBuild()) {
                            LOG.debug("setClickListeners - opening url = " + mapUri + " (INTERNAL BUILD ONLY MESSAGE)");
                        }
                        Intent newIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                        startActivity(newIntent);
                    } catch (Exception ex) {
                        LOG.error("setClickListeners - exception thrown trying to open maps url: ", ex);
                    }
                }
            }
        });
    }

    /**
     * Puts the flag, position and address under the same keys that onCreateView and loadLocation
     * read, so a caller or a re-created fragment can pick them up. setResult is skipped when the
     * fragment has no activity.
     */
    private void setLocationChangedResult() {
        locationChanged = true;
        resultIntent.putExtra("LOCATION_CHANGED", true);
        resultIntent.putExtra("POSITION", position);
        resultIntent.putExtra("ADDRESS", address);
        if (mActivity != null) {
            mActivity.setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    /**
     * Shows the string at column index 8 of row 0; a null or empty value hides both the row and
     * its divider.
     */
    private void updateSource() {
        String source = entityHelper.getString(0, 8);
        if (TextUtils.isEmpty(source)) {
            sourceRow.setVisibility(View.GONE);
            sourceDivider.setVisibility(View.GONE);
        } else {
            sourceRow.setVisibility(View.VISIBLE);
            sourceDivider.setVisibility(View.VISIBLE);
            sourceText.setText(source);
        }
    }

    /**
     * A timestamp of zero counts as unset and hides the created view.
     */
    private void updateCreatedDate() {
        long created = entityHelper.getCreated(0);
        if (created == 0) {
            createdText.setVisibility(View.GONE);
        } else {
            Date date = new Date(created);
            createdText.setText(DateUtil2.formatDateTime(date));
            createdText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * As with the created date, a zero timestamp hides the view.
     */
    private void updateUpdatedDate() {
        long updated = entityHelper.getUpdated(0);
        if (updated == 0) {
            updatedText.setVisibility(View.GONE);
        } else {
            Date date = new Date(updated);
            updatedText.setText(DateUtil2.formatDateTime(date));
            updatedText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each step reads row 0 of entityHelper, so this runs only from init(), after the cursor
     * exists.
     */
    private void refreshViews() {
        updateSource();
        updateUpdatedDate();
        updateCreatedDate();
        loadLocation();
        updateUrl();
    }

    /**
     * A LinkedTagList cursor marks the note as linked, which changes how sendLocationUpdate routes
     * the update.
     */
    private boolean isLinkedNote() {
        return entityHelper instanceof LinkedTagList;
    }

    /**
     * The note-owner column is used as the link. The row and icon show only if it matches
     * Patterns.WEB_URL, while sourceUrl is stored either way.
     */
    private void updateUrl() {
        sourceUrl = entityHelper.getNoteOwner(0);
        if (sourceUrl != null && Patterns.WEB_URL.matcher(sourceUrl).matches()) {
            urlRow.setVisibility(View.VISIBLE);
            urlIcon.setVisibility(View.VISIBLE);
            urlText.setText(sourceUrl);
        } else {
            urlIcon.setVisibility(View.GONE);
            urlRow.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the current position and address fields, so it must run after they are set, as in
     * onPostExecute.
     */
    protected void updateNoteLocation() {
        NoteLocationUpdater.sendLocationUpdate(getAccount(), noteGuid, isLinkedNote(), position, address);
    }

    /**
     * Never clears hasLocation: a null text only shows the no-location string.
     */
    protected void updateLocationText() {
        String displayText = buildLocationText();
        if (displayText != null) {
            hasLocation = true;
            locationText.setText(displayText);
        } else {
            locationText.setText(R.string.no_location);
        }
        if (!Evernote.isRestrictedBuild()) {
            LOG.debug("MAP::updateLocationInfo(): Setting location text to " + locationText.getText());
        }
    }

    /**
     * Dialog id 305 is an indeterminate progress dialog that cannot be cancelled by touch or back;
     * any other id gets null.
     */
    @Override
    public Dialog buildDialog(int id) {
        if (id == 305) {
            ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(mActivity.getString(R.string.updating_location_progress));
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            return progressDialog;
        }
        return null;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * Runs once the cursor is ready and needs noteGuid, which may come from the cursor.
     * Permissions from the PERMISSIONS extra come first; otherwise they are loaded and stored back
     * into the intent, so later init() calls skip the lookup.
     */
    protected void init() {

        if (noteGuid == null) {
            noteGuid = entityHelper.getGuid(0);
        }

        Bundle b;
        if (activityIntent.hasExtra("PERMISSIONS")) {
            b = activityIntent.getBundleExtra("PERMISSIONS");
            permissions = Permissions.fromBundle(b);
        }

        if (permissions == null) {
            loadPermissions(noteGuid);

            if (permissions != null) {
                b = Permissions.toBundle(permissions);
                activityIntent.putExtra("PERMISSIONS", b);
            }
        }

        // Permissions that are present decide edit rights; the cursor's canUpdateContent is used
        // only when no permissions object exists.
        if (permissions != null) {
            canEdit = !permissions.noSetNoteAttributes;
        } else {
            canEdit = entityHelper.canUpdateContent(0);
        }

        if (activityIntent != null) {
            boolean ro = activityIntent.getBooleanExtra("EXTRA_READ_ONLY", false);

            if (ro) {
                headerView.setReadOnly(ro);
                canEdit = false;
            }
        }

        // While editing, the title comes from the NOTE_TITLE extra, since the cursor may not yet
        // hold the edited title.
        if (isEditing) {
            noteTitle = activityIntent.getStringExtra("NOTE_TITLE");
        } else {
            noteTitle = entityHelper.getTitle(0);
        }

        refreshViews();

        // Listeners are set after refreshViews because the map click reads position and noteTitle,
        // which loadLocation and init fill.
        setClickListeners();

        // The header gets both intents, so it reads launch extras and writes its changes into the
        // shared result.
        headerView.bind(entityHelper, activityIntent, resultIntent);
    }

    @Override
    public String getGAName() {
        return "NoteInfo";
    }

    @Override
    protected String getFragmentName() {
        return "NoteInfoFragment";
    }

    /**
     * Request 1 passes the returned TAGS list to the header; 3 is handed to the header as is; 8
     * reloads header info on an OK result with data. Any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                LOG.info("onActivityResult()::REQUEST_CODE_ADD_TAG::resultCode=" + resultCode);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    headerView.updateTags(data.getStringArrayListExtra("TAGS"), resultIntent);
                }
                break;
            case 3:
                headerView.onActivityResult(resultCode, data, resultIntent);
                break;
            default:
                if (requestCode == 8) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        headerView.loadNoteInfo();
                    }
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view;
        view = inflater.inflate(R.layout.note_info_main, container, false);

        locationRow = (LinearLayout) (view.findViewById(R.id.viewLocationLine));
        headerView = new NoteInfoHeaderView(mActivity, getAccount());
        headerView.setFragment(this);
        FrameLayout headerRowContainer = view.findViewById(R.id.headerRowContainer);
        headerRowContainer.addView(headerView);
        locationText = view.findViewById(R.id.viewLocationText);
        mapRow = view.findViewById(R.id.location_map_row);
        sourceRow = view.findViewById(R.id.noteSourceRow);
        sourceText = view.findViewById(R.id.noteSourceValue);
        sourceDivider = view.findViewById(R.id.noteSourceDivider);
        updatedText = view.findViewById(R.id.note_updated_date);
        createdText = view.findViewById(R.id.note_created_date);
        urlRow = view.findViewById(R.id.noteUrlRow);
        urlText = view.findViewById(R.id.noteUrlValue);
        urlIcon = view.findViewById(R.id.noteUrlIcon);
        // Opens sourceUrl with a VIEW intent. Any failure, such as no app handling the link, is
        // logged and shown as a toast instead of crashing.
        urlRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent;
                try {
                    if (sourceUrl != null) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(sourceUrl));
                        startActivity(intent);
                    }
                } catch (Throwable t) {
                    LOG.error("failed to launch URL", t);
                    ToastUtils.show(R.string.problem_opening_link, Toast.LENGTH_SHORT);
                }
            }
        });

        // The intent is read after the views are bound, so the early return on a null URI still
        // hands back a complete layout.
        activityIntent = mActivity.getIntent();
        noteUri = activityIntent.getData();
        resultIntent = new Intent();

        if (noteUri == null) {
            LOG.info("init()::uri is null");
            mActivity.finish();
            return view;
        }

        // Merging saved state into the intent lets the extras read below, and later in
        // loadLocation and init, see the values written by onSaveInstanceState.
        if (savedInstanceState != null) {
            activityIntent.putExtras(savedInstanceState);
        }

        noteGuid = activityIntent.getStringExtra("NOTE_GUID");
        isEditing = activityIntent.getBooleanExtra("IS_EDITING", false);
        locationChanged = activityIntent.getBooleanExtra("LOCATION_CHANGED", false);
        // init() runs from this task's completion, so every view except the header stays empty
        // until the cursor is loaded.
        loadEntityHelper();

        return view;
    }

    /**
     * Releases the cursor and unregisters the header's note receiver before the superclass
     * teardown.
     */
    @Override
    public void onDestroy() {
        if (entityHelper != null) {
            entityHelper.release();
        }
        if (headerView != null) {
            headerView.unregisterNoteReceiver();
        }
        super.onDestroy();
    }

    /**
     * With no cursor and no load running, a new load is started; an open cursor is re-queried so
     * changes made while paused show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/noteInfo");

        if (entityHelper == null) {
            if (!entityHelperLoading) {
                loadEntityHelper();
            }
        } else if (!entityHelper.isClosed()) {
            entityHelper.requeryAll();
        }
    }

    /**
     * Keys match the intent extras read in onCreateView, so saved state can be merged back into
     * the activity intent.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("LOCATION_CHANGED", locationChanged);
        outState.putParcelable("POSITION", position);
        outState.putParcelable("ADDRESS", address);
        if (headerView != null) {
            headerView.saveState(outState);
        }
    }
}
