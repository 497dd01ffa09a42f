/*
 * Lets the user pick, for each sticker variant, a notebook and a tag for filing, and switch
 * notebook, tag and reminder filing on or off. Everything is stored in a separate
 * SharedPreferences file per account, under keys that start with the sticker id. onCreate shows a
 * progress dialog and calls setupView, whose AsyncTask runs loadPostItInfoMap off the main thread
 * and then builds a grid with one item view per sticker. Clicking an item's tag or notebook row
 * records stickerId and selectionType and starts a picker with request code 1001 or 1000.
 * onActivityResult writes the pick both to preferences and to the in-memory PostItInfo, and holds
 * the result back until the map has loaded.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.pagecam.PageCamPostIt;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ToastUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import logging2.TagLogger;

/**
 * Screen state is split between postItInfoMap, the per-sticker views built in onPostExecute, and
 * the picker fields (stickerId, selectionType, transientNotebookGuid), which survive recreation
 * through onSaveInstanceState.
 */
public class PostItSettingsActivity extends LockableActivity {

    protected static final TagLogger LOG = TagLogger.forClass(PostItSettingsActivity.class);

    /**
     * Id of the progress dialog
     */
    private static final int PROGRESS_DIALOG = 3;

    /**
     * Array of IDs that identify the sticker variants
     */
    public static final int[] postItIds = new int[]{
            PageCamPostIt.ELEC_YELLOW.getValue(),
            PageCamPostIt.NEON_PINK.getValue(),
            PageCamPostIt.ELEC_BLUE.getValue(),
            PageCamPostIt.LIMEADE.getValue(),
    };

    /**
     * Set in onPostExecute as the frame width divided by the per-item width. Any quotient of 4 or
     * less is replaced by 1.
     */
    protected int columnCount;

    /**
     * Inflated once in onCreate. Both the link setup and the grid builder look up their views
     * through it.
     */
    protected View rootView;

    /**
     * Stays null until the loader's onPostExecute assigns it. onActivityResult uses that null to
     * tell that results must be deferred.
     */
    protected Map<Integer, PostItInfo> postItInfoMap;

    private ProgressDialog progressDialog;

    /**
     * Tag label of the sticker whose picker is open. It is set by either click listener,
     * re-pointed at the rebuilt view in onPostExecute after recreation, and falls back to tagViews
     * in onActivityResult.
     */
    protected TextView tagNameView;

    /**
     * Notebook label of the sticker whose notebook picker is open. It is set by
     * notebookClickListener or by the rebind step in onPostExecute.
     */
    protected TextView notebookNameView;

    /**
     * Notebook guid of the sticker while the notebook picker is open,
     * also kept across instance state saves.
     */
    protected String transientNotebookGuid;

    /**
     * Id of the sticker being edited, or -1 when no picker result is expected.
     */
    protected Integer stickerId = -1;

    /**
     * 1 while the notebook picker is open, 2 while the tag picker is open, -1 otherwise.
     * onSaveInstanceState only writes the picker fields when this is not -1.
     */
    protected Integer selectionType = -1;

    /**
     * Only saved and restored across recreation. Nothing here reads it otherwise.
     */
    private Integer currentSelection = -1;

    /**
     * A picker result that arrived before the settings were loaded, applied once the grid is built.
     */
    private boolean hasPendingResult;

    /**
     * Together with the next two fields, holds the arguments of an onActivityResult call that came
     * before postItInfoMap was set, so the call can be replayed unchanged.
     */
    private int pendingRequestCode;

    private int pendingResultCode;

    private Intent pendingResultData;

    /**
     * Filled while the grid is built: sticker id to that item's tag label. The notebook listener
     * and onActivityResult take the label from here when tagNameView is not set.
     */
    protected HashMap<Integer, TextView> tagViews = new HashMap<Integer, TextView>();

    /**
     * The clicked row carries its sticker id as its view tag, set while the grid is built, so the
     * cast to Integer matches.
     */
    protected OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer id = (Integer) v.getTag();
            // Searches inside the clicked row, so the label found belongs to the same sticker as
            // the id.
            tagNameView = v.findViewById(R.id.tag_name);
            stickerId = id;
            String tag = tagNameView.getText().toString();
            // start activity to select a tag
            Intent intent = new Intent(PostItSettingsActivity.this, SimpleTagSelectionActivity.class);
            PostItInfo info = postItInfoMap.get(stickerId);
            // Limits the tag picker to the right scope. A business notebook passes the business
            // id, a linked notebook passes its guid, and a sticker with no notebook passes the
            // business id only for business users. A personal, non-linked notebook adds no extra.
            if (info != null) {
                if (!TextUtils.isEmpty(info.getNotebookGuid())) {
                    if (info.getBusiness()) {
                        intent.putExtra("BUSINESS_ID", getAccount().getAccountInfo().getBusinessId());
                    } else if (info.getNotebookLinked()) {
                        intent.putExtra("LINKED_NOTEBOOK_GUID", info.getNotebookGuid());
                    }
                } else if (getAccount().getAccountInfo().isBusinessUser()) {
                    intent.putExtra("BUSINESS_ID", getAccount().getAccountInfo().getBusinessId());
                }
            }
            // The current label text goes along as the preselected tag. It may be the "no" string
            // shown when the sticker has no tag.
            intent.putExtra("SELECTED_TAG", tag);
            // Marks the open picker as a tag picker, so a rebuild after recreation re-points
            // tagNameView and onActivityResult matches request code 1001.
            selectionType = 2;  // tag picking
            startActivityForResult(intent, 1001);
            Tracker.trackEvent("account", "post_it_settings", "choose_tag", 0);
        }
    };

    /**
     * Same row-tag convention as the tag listener, with request code 1000 for the notebook picker.
     */
    protected OnClickListener notebookClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer id = (Integer) v.getTag();
            notebookNameView = v.findViewById(R.id.notebook_name);
            // The tag label is captured as well, because choosing another notebook can reset the
            // sticker's tag text in onActivityResult.
            tagNameView = tagViews.get(id);
            PostItInfo info = postItInfoMap.get(id);
            // Read straight from the field. onActivityResult compares the picked guid with this
            // value and ignores a pick that didn't change the notebook. The map is expected to
            // hold an entry for every id set on a row.
            transientNotebookGuid = info.notebookGuid;
            stickerId = id;
            selectionType = 1;
            Intent intent = new Intent(PostItSettingsActivity.this, NotebookPickerActivity.class);
            startActivityForResult(intent, 1000);
            Tracker.trackEvent("account", "post_it_settings", "choose_notebook", 0);
        }
    };

    /**
     * Rewrites every sticker's stored notebook guid that equals oldGuid. Only stored values are
     * touched, not any in-memory PostItInfo.
     */
    public static synchronized void replaceNotebookGuid(@NonNull Account2 account, String oldGuid,
                                                        String newGuid) {
        SharedPreferences prefs = getPreferences(account);
        SharedPreferences.Editor editor = null;
        for (int id : postItIds) {
            String nbGuid = prefs.getString(id + "_nbguid", null);
            // A missing key gives null and is skipped, so a null oldGuid never matches anything.
            if (nbGuid != null && nbGuid.equals(oldGuid)) {
                // The editor is created only on the first match, so nothing is committed when no
                // sticker uses oldGuid.
                if (editor == null) {
                    editor = prefs.edit();
                }
                LOG.debug("postit: id = " + id + " replaced nbguid = " + oldGuid +
                        " with " + newGuid);
                editor.putString(id + "_nbguid", newGuid);
            }
        }
        if (editor != null) {
            editor.commit();
        }
    }

    /**
     * The first save of any setting also writes the "postit_settings" marker. Once that marker is
     * present, loadPostItInfoMap stops forcing the first sticker's switches on. Like the other
     * savers here, it is synchronized on the class, so read, modify and commit steps don't
     * interleave.
     */
    protected static synchronized void saveNotebookOn(@NonNull Account2 account, int stickerId, boolean on) {
        Tracker.trackEvent("account", "post_it_settings", "notebook_onoff", 0);
        SharedPreferences prefs = getPreferences(account);
        boolean settingsExists = prefs.getBoolean("postit_settings", false);
        SharedPreferences.Editor editor = prefs.edit();
        if (!settingsExists) {
            editor.putBoolean("postit_settings", true);
        }
        editor.putBoolean(stickerId + "_nb_on", on);
        editor.commit();
    }

    /**
     * Same pattern as saveNotebookOn, for the "<id>_reminder_on" key.
     */
    protected static synchronized void saveReminderOn(@NonNull Account2 account, int stickerId, boolean on) {
        Tracker.trackEvent("account", "post_it_settings", "reminder_onoff", 0);
        SharedPreferences prefs = getPreferences(account);
        boolean settingsExists = prefs.getBoolean("postit_settings", false);
        SharedPreferences.Editor editor = prefs.edit();
        if (!settingsExists) {
            editor.putBoolean("postit_settings", true);
        }
        editor.putBoolean(stickerId + "_reminder_on", on);
        editor.commit();
    }

    /**
     * Stores only the tag guid and the linked flag, never the name. The name lives in the passed
     * PostItInfo and is looked up again from the guid on the next load. A null guid passed to
     * putString removes the key.
     */
    private static synchronized void saveTagInfo(@NonNull Account2 account, int stickerId, String tagGuid,
                                                 boolean linked, String tagName,
                                                 @Nullable PostItInfo info) {
        SharedPreferences prefs = getPreferences(account);
        boolean settingsExists = prefs.getBoolean("postit_settings", false);
        SharedPreferences.Editor editor = prefs.edit();
        if (!settingsExists) {
            editor.putBoolean("postit_settings", true);
        }
        editor.putString(stickerId + "_tagguid", tagGuid);
        editor.putBoolean(stickerId + "_taglinked", linked);
        editor.commit();
        // When info is null, only preferences change, so callers must update any in-memory copy
        // themselves.
        if (info != null) {
            info.setTagLinked(linked);
            info.setTagGuid(tagGuid);
            info.setTagName(tagName);
        }
    }

    /**
     * Same lazy-editor scan as replaceNotebookGuid, applied to the "<id>_tagguid" keys.
     */
    public static synchronized void replaceTagGuid(@NonNull Account2 account, String oldGuid, String newGuid) {
        SharedPreferences prefs = getPreferences(account);
        SharedPreferences.Editor editor = null;
        for (int id : postItIds) {
            String tagGuid = prefs.getString(id + "_tagguid", null);
            if (tagGuid != null && tagGuid.equals(oldGuid)) {
                if (editor == null) {
                    editor = prefs.edit();
                }
                LOG.debug("postit: id = " + id + " replaced tag_guid = " + oldGuid +
                        " with " + newGuid);
                editor.putString(id + "_tagguid", newGuid);
            }
        }
        if (editor != null) {
            editor.commit();
        }
    }

    /**
     * Same marker-then-flag pattern as the other on/off savers, for the "<id>_tag_on" key.
     */
    protected static synchronized void saveTagOn(@NonNull Account2 account, int stickerId, boolean on) {
        SharedPreferences prefs = getPreferences(account);
        boolean settingsExists = prefs.getBoolean("postit_settings", false);
        SharedPreferences.Editor editor = prefs.edit();
        if (!settingsExists) {
            editor.putBoolean("postit_settings", true);
        }
        editor.putBoolean(stickerId + "_tag_on", on);
        editor.commit();
    }

    /**
     * Each entry is keyed by the decimal string of its sticker id, which is the key format
     * fromBundle reads back.
     */
    public static Bundle toBundle(Map<Integer, PostItInfo> map) {
        Bundle b = new Bundle();
        for (Map.Entry<Integer, PostItInfo> entry :
                map.entrySet()) {
            b.putParcelable("" + entry.getKey(), entry.getValue());
        }
        return b;
    }

    /**
     * Walks postItIds rather than the bundle's keys, so the result is in array order with one
     * entry per id. An id missing from the bundle maps to null.
     */
    public static Map<Integer, PostItInfo> fromBundle(Bundle b) {
        Map<Integer, PostItInfo> map = new LinkedHashMap<>();
        for (int id :
                postItIds) {
            PostItInfo info = b.getParcelable("" + id);
            map.put(id, info);
        }
        return map;
    }

    /**
     * Returns the position of id2 minus the position of id1 in postItIds. Ids at positions 0 and 3
     * give 3. An id not in the array keeps index -1, so an unknown id1 with id2 at position 2 also
     * gives 3.
     */
    public static int indexDistance(int id1, int id2) {
        int size = postItIds.length;
        int index1 = -1;
        int index2 = -1;
        for (int j = 0; j < size; j++) {
            if (postItIds[j] == id1) {
                index1 = j;
            }
            if (postItIds[j] == id2) {
                index2 = j;
            }
        }
        return index2 - index1;
    }

    public static SharedPreferences getPreferences(@NonNull Account2 account) {
        // The file name is the account id plus "_postit", so each account's sticker settings are
        // kept apart.
        return Evernote.getAppContext().getSharedPreferences(account.getId() + "_postit", Context.MODE_PRIVATE);
    }

    /**
     * Builds one PostItInfo per sticker in postItIds order. The LinkedHashMap keeps that order,
     * and the grid builder relies on it to index titles and icons. This method also writes to
     * preferences: it clears tags and notebooks that no longer resolve and stores the default
     * notebook. It runs on the loader's background thread.
     */
    public static HashMap<Integer, PostItInfo> loadPostItInfoMap(Account2 account) {
        LOG.debug("postit:getPostitInfoMap");
        HashMap<Integer, PostItInfo> map = new LinkedHashMap<Integer, PostItInfo>();
        Evernote.getAppContext();
        SharedPreferences prefs = getPreferences(account);
        // Read once before the loop. Later saves in the loop write the marker to preferences but
        // do not change this local value, so the first sticker's forced-on rule still applies
        // during this pass.
        boolean settingsExists = prefs.getBoolean("postit_settings", false);
        // The default notebook is looked up on the first sticker that needs it and reused
        // afterwards. A null name is looked up again for the next sticker.
        String defaultNbName = null;
        String defaultNbGuid = null;
        for (int i = 0; i < postItIds.length; i++) {
            PostItInfo info = new PostItInfo();
            info.setId(postItIds[i]);
            String tagGuid = prefs.getString(postItIds[i] + "_tagguid", null);
            if (tagGuid != null) {
                info.setTagGuid(tagGuid);
            }
            boolean tagLinked = prefs.getBoolean(postItIds[i] + "_taglinked", false);
            info.setTagLinked(tagLinked);
            // A stored tag guid is resolved to a name with its linked flag. A null name means the
            // tag no longer exists.
            if (tagGuid != null) {
                String tagName = account.getResourceProvider().getTagName(tagGuid, tagLinked);
                // tag not found
                if (tagName == null) {
                    // remove it from preferences
                    info.setTagGuid(null);
                    info.setTagLinked(false);
                    info.setTagName(tagName);
                    // Clears the stored guid and linked flag. A null info is passed, so the
                    // in-memory copy is cleared by the lines above.
                    saveTagInfo(account, postItIds[i], null, false, null, null);
                }
                info.setTagName(tagName);
            }
            String nbGuid = prefs.getString(postItIds[i] + "_nbguid", null);
            if (nbGuid != null) {
                info.setNotebookGuid(nbGuid);
            }
            boolean nbLinked = prefs.getBoolean(postItIds[i] + "_nblinked", false);
            info.setNotebookLinked(nbLinked);
            boolean business = prefs.getBoolean(postItIds[i] + "_nbbusiness", false);
            info.setBusiness(business);
            String nbName;
            // A stored notebook that no longer resolves loses its guid and flags. Its notebook and
            // reminder switches are also turned off, both in memory and in preferences.
            if (nbGuid != null) {
                nbName = account.getNotebookProvider().getNotebookName(nbGuid, nbLinked);
                // notebook not found
                if (nbName == null) {
                    // remove it from preferences
                    info.setNotebookGuid(null);
                    info.setNotebookLinked(false);
                    info.setBusiness(false);
                    info.setNotebookOn(false);
                    info.setReminderOn(false);
                    info.setNotebookName(nbName);
                    saveNotebookInfo(account, postItIds[i], null, false, false, null, null);
                    saveNotebookOn(account, postItIds[i], false);
                    saveReminderOn(account, postItIds[i], false);
                }
                info.setNotebookName(nbName);
            } else {
                nbName = null;
            }
            // fall back to the default notebook
            if (nbName == null) {
                if (defaultNbName == null) {
                    defaultNbGuid = account.getAccountInfo().getDefaultNotebookGuid();
                    if (defaultNbGuid != null) {
                        defaultNbName = account.getNotebookProvider().getNotebookName(defaultNbGuid, false);
                    }
                }
                if (defaultNbName != null) {
                    // Only the first id in postItIds gets all three switches turned on and saved
                    // when it falls back to the default notebook.
                    if (postItIds[i] == PageCamPostIt.ELEC_YELLOW.getValue()) {
                        info.setNotebookOn(true);
                        info.setReminderOn(true);
                        info.setTagOn(true);
                        saveNotebookOn(account, postItIds[i], true);
                        saveReminderOn(account, postItIds[i], true);
                        saveTagOn(account, postItIds[i], true);
                    }
                    info.setNotebookGuid(defaultNbGuid);
                    info.setNotebookLinked(false);
                    info.setBusiness(false);
                    info.setNotebookName(defaultNbName);
                    // The default notebook is persisted as non-linked and non-business, so the
                    // next load finds it stored and skips this branch.
                    saveNotebookInfo(account, postItIds[i], defaultNbGuid, false, false, null, null);
                }
            }
            // The flags are read after any saves above. Commit updates the preferences object in
            // memory, so values written earlier in this pass are seen here.
            info.setReminderOn(prefs.getBoolean(postItIds[i] + "_reminder_on", false));
            info.setNotebookOn(prefs.getBoolean(postItIds[i] + "_nb_on", false));
            info.setTagOn(prefs.getBoolean(postItIds[i] + "_tag_on", false));
            // no settings saved yet: everything is on for the first sticker
            if (!settingsExists && i == 0) {
                info.setReminderOn(true);
                info.setNotebookOn(true);
                info.setTagOn(true);
            }
            map.put(postItIds[i], info);
            LOG.debug("postit:added postit info =" + info.toString());
        }
        return map;
    }

    /**
     * Persists the guid, linked flag and business flag. The name is kept only in the passed
     * PostItInfo, like the tag name in saveTagInfo.
     */
    private static synchronized void saveNotebookInfo(@NonNull Account2 account, int stickerId, String guid,
                                                      boolean linked, boolean business,
                                                      String name, PostItInfo info) {
        SharedPreferences prefs = getPreferences(account);
        boolean settingsExists = prefs.getBoolean("postit_settings", false);
        SharedPreferences.Editor editor = prefs.edit();
        if (!settingsExists) {
            editor.putBoolean("postit_settings", true);
        }
        editor.putString(stickerId + "_nbguid", guid);
        editor.putBoolean(stickerId + "_nblinked", linked);
        editor.putBoolean(stickerId + "_nbbusiness", business);
        editor.commit();
        if (info != null) {
            info.setNotebookGuid(guid);
            info.setNotebookLinked(linked);
            info.setBusiness(business);
            info.setNotebookName(name);
        }
    }

    /**
     * Dismisses any dialog still showing, then builds a new indeterminate dialog. Cancelling it by
     * back or by an outside touch removes the managed dialog and finishes the activity, so the
     * user can leave while loading.
     */
    private Dialog buildProgressDialog2() {
        ProgressDialog dialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.waiting_for_tags));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LOG.debug("finishing activity cancelled");
                removeDialog(PROGRESS_DIALOG);
                finish();
            }
        });
        return progressDialog;
    }

    /**
     * Wires the getting-started link, then starts the loader. The grid appears only in the
     * loader's onPostExecute.
     */
    private void setupView() {

        ((TextView) rootView.findViewById(R.id.getting_started_link))
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The link opens a web page, so without a network the user gets a toast
                        // and nothing opens.
                        if (AppHelper.isNetworkUnreachable(PostItSettingsActivity.this)) {
                            ToastUtils.showText(getResources().getString(R.string.network_error), Toast.LENGTH_LONG);
                            return;
                        }
                        LOG.info("postit: getting started");
                        Tracker.trackEvent("account", "post_it_settings", "click_getting_started", 0);
                        Intent intent = new Intent();
                        intent.setClass(PostItSettingsActivity.this, WebActivity.class);
                        String url;
                        // Accounts with a partner guide get a page under their own service URL.
                        // Every other account gets a fixed help page.
                        if (getAccount().getAccountInfo().hasPartnerGuide()) {
                            url = getAccount().getAccountInfo().getServiceUrl() + "/partner/postitbrand/guide/";
                        } else {
                            url = "https://help.example/hc/articles/209129077?layout=tight";
                        }
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                });

        // The task's fields are written in doInBackground and read in onPostExecute. AsyncTask
        // makes the background results visible on the main thread.
        new AsyncTask<Void, Void, Map<Integer, PostItInfo>>() {

            String[] titles;
            TypedArray icons;
            int[] iconIds;
            Exception ex;

            @Override
            protected Map<Integer, PostItInfo> doInBackground(Void... params) {
                try {
                    LOG.debug("doInBackground:called");
                    // Titles and icon ids are indexed by the same position as the map entries.
                    // Both arrays therefore need to follow postItIds order and have at least as
                    // many entries.
                    titles = getResources().getStringArray(R.array.stickers_list);
                    icons = getResources().obtainTypedArray(R.array.sticker_images);
                    iconIds = new int[icons.length()];
                    for (int j = 0; j < iconIds.length; j++) {
                        iconIds[j] = icons.getResourceId(j, -1);
                    }
                    // The TypedArray is released once its resource ids have been copied into
                    // iconIds.
                    icons.recycle();
                    LOG.debug("get post it map");
                    HashMap<Integer, PostItInfo> map =
                            loadPostItInfoMap(getAccount());
                    LOG.debug("got post it map");
                    return map;
                } catch (Exception e2) {
                    ex = e2;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map<Integer, PostItInfo> map) {

                // The progress dialog's cancel listener may have finished the activity while
                // loading ran, so nothing is built then.
                if (isFinishing()) {
                    return;
                }

                // Example: a frame of 1200 px with items of 240 px gives 5 columns, which puts all
                // four stickers in one row. A frame of 960 px gives 4, which becomes 1 column with
                // one sticker per row.
                final int tableWidth = rootView.findViewById(R.id.post_it_frame).getMeasuredWidth();
                int elementWidth = (int) getResources().getDimension(R.dimen.post_it_width);
                LOG.info("measuredWidth = " + tableWidth +
                        " element width = " + elementWidth);
                columnCount = tableWidth / elementWidth;
                if (columnCount <= 4) {
                    columnCount = 1;
                    LOG.info("default to 1 column for table layout width calculated = " + tableWidth);
                }

                // The dialog is hidden before the error checks, so it also goes away on failure.
                hideProgressDialog();
                if (ex != null) {
                    finish();
                    ToastUtils.show(R.string.error_try_again_later, Toast.LENGTH_LONG);
                    LOG.error("exception occured while loading smart tags info,", ex);
                    return;
                }

                if (map == null || map.size() == 0) {
                    finish();
                    ToastUtils.show(R.string.error_try_again_later, Toast.LENGTH_LONG);
                    LOG.error("postit info map is null or empty");
                    return;
                }

                // From here on onActivityResult applies results directly instead of deferring
                // them.
                postItInfoMap = map;

                final TableLayout tableLayout = rootView.findViewById(R.id.tablelayout);

                boolean hasNewElement = true;
                TableRow tableRow = null;
                int itemCount = 0;
                int i = 0;

                for (Map.Entry<Integer, PostItInfo> entry : map.entrySet()) {


                    // The first entry opens the first row. itemCount then counts the free slots
                    // left in the current row.
                    if (hasNewElement) {
                        tableRow = new TableRow(PostItSettingsActivity.this);
                        tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
                        itemCount = columnCount;
                        tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.WRAP_CONTENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));
                        hasNewElement = false;
                    }
                    // A full row (itemCount 0) starts a new one. With columnCount 1, every sticker
                    // gets its own row.
                    if (itemCount == 0) {
                        itemCount = columnCount;
                        tableRow = new TableRow(PostItSettingsActivity.this);
                        tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
                        tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.WRAP_CONTENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));
                    }

                    View itemView = getLayoutInflater().inflate(R.layout.post_it_item, null, false);

                    LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    switchParams.gravity = Gravity.CENTER_VERTICAL;

                    ViewGroup tagSwitchHolder;
                    ViewGroup notebookSwitchHolder;
                    ViewGroup reminderSwitchHolder;
                    tagSwitchHolder = itemView.findViewById(R.id.holder_tag_switch);
                    notebookSwitchHolder = itemView.findViewById(R.id.holder_notebook_switch);
                    reminderSwitchHolder = itemView.findViewById(R.id.holder_reminder_switch);

                    // The switches are created in code with fixed ids 1000 to 1002. They are
                    // looked up again by those ids inside this itemView, where each id appears
                    // only once.
                    Switch notebookSwitch = new Switch(PostItSettingsActivity.this);
                    notebookSwitch.setId(1000);
                    notebookSwitchHolder.addView(notebookSwitch, switchParams);

                    Switch remiderSwitch = new Switch(PostItSettingsActivity.this);
                    remiderSwitch.setId(1001);
                    reminderSwitchHolder.addView(remiderSwitch, switchParams);

                    Switch tagSwitch = new Switch(PostItSettingsActivity.this);
                    tagSwitch.setId(1002);
                    tagSwitchHolder.addView(tagSwitch, switchParams);

                    PostItInfo info = entry.getValue();
                    final int postItId = info.getId();

                    LinearLayout holderFrame = itemView.findViewById(R.id.holder_frame);
                    // Position i follows the map's insertion order, which is the order of
                    // postItIds.
                    holderFrame.setBackgroundResource(iconIds[i]);

                    TextView titleView = itemView.findViewById(R.id.sticker_title);
                    titleView.setText(titles[i]);

                    // tag row
                    final View onTagView = itemView.findViewById(R.id.tag_on);
                    final View offTagView = itemView.findViewById(R.id.tag_off);
                    boolean tagOn = info.getTagOn();
                    // Exactly one of the on and off views is visible, matching the switch state.
                    // The listener below keeps them in step.
                    if (tagOn) {
                        onTagView.setVisibility(View.VISIBLE);
                        offTagView.setVisibility(View.GONE);
                    } else {
                        onTagView.setVisibility(View.GONE);
                        offTagView.setVisibility(View.VISIBLE);
                    }

                    tagSwitch = itemView.findViewById(1002);
                    // The state is set before the listener is attached, so filling in the stored
                    // value does not save it again.
                    tagSwitch.setChecked(tagOn);
                    tagSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                if (isChecked) {
                                    onTagView.setVisibility(View.VISIBLE);
                                    offTagView.setVisibility(View.GONE);
                                } else {
                                    onTagView.setVisibility(View.GONE);
                                    offTagView.setVisibility(View.VISIBLE);
                                }
                                // Each change is committed at once. There is no separate save step
                                // when leaving the screen.
                                saveTagOn(getAccount(), postItId, isChecked);
                            } catch (Throwable t) {
                                LOG.error("onCheckedChanged", t);
                                ToastUtils.show(R.string.error_try_again_later, Toast.LENGTH_LONG);
                            }
                        }
                    });

                    // notebook row
                    final View onNotebookView = itemView.findViewById(R.id.notebook_on);
                    final View offNotebookView = itemView.findViewById(R.id.notebook_off);
                    boolean notebookOn = info.getNotebookOn();
                    if (notebookOn) {
                        onNotebookView.setVisibility(View.VISIBLE);
                        offNotebookView.setVisibility(View.GONE);
                    } else {
                        onNotebookView.setVisibility(View.GONE);
                        offNotebookView.setVisibility(View.VISIBLE);
                    }

                    notebookSwitch = itemView.findViewById(1000);
                    // Same ordering as the tag switch: set the stored state first, then attach the
                    // listener.
                    notebookSwitch.setChecked(notebookOn);
                    notebookSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                if (isChecked) {
                                    onNotebookView.setVisibility(View.VISIBLE);
                                    offNotebookView.setVisibility(View.GONE);
                                } else {
                                    onNotebookView.setVisibility(View.GONE);
                                    offNotebookView.setVisibility(View.VISIBLE);
                                }
                                saveNotebookOn(getAccount(), postItId, isChecked);
                            } catch (Throwable t) {
                                LOG.error("onCheckedChanged", t);
                                ToastUtils.show(R.string.error_try_again_later, Toast.LENGTH_LONG);
                            }
                        }
                    });

                    // reminder
                    boolean reminderOn = info.getReminderOn();
                    remiderSwitch = itemView.findViewById(1001);
                    // Set before the listener is attached, so the initial state is not written
                    // back.
                    remiderSwitch.setChecked(reminderOn);
                    remiderSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                saveReminderOn(getAccount(), postItId, isChecked);
                            } catch (Throwable t) {
                                LOG.error("onCheckedChanged", t);
                                ToastUtils.show(R.string.error_try_again_later, Toast.LENGTH_LONG);
                            }
                        }
                    });

                    String tagName = info.getTagName();
                    TextView textView = itemView.findViewById(R.id.tag_name);

                    // A null name, meaning none set or one cleared by the loader, shows the "no"
                    // string.
                    if (tagName != null) {
                        textView.setText(tagName);
                    } else {
                        textView.setText(getResources().getString(R.string.no));
                    }
                    // Registered for every sticker, so onActivityResult can find a tag label even
                    // when tagNameView was not set.
                    tagViews.put(info.getId(), textView);

                    String notebookName = info.getNotebookName();
                    textView = itemView.findViewById(R.id.notebook_name);

                    if (notebookName != null) {
                        textView.setText(notebookName);
                    } else {
                        textView.setText(getResources().getString(R.string.no));
                    }

                    View firstRow = itemView.findViewById(R.id.tag_info_row);
                    firstRow.setOnClickListener(tagClickListener);

                    // The sticker id stored as the row's view tag is what both click listeners
                    // read back.
                    firstRow.setTag(info.getId());

                    View secondRow = itemView.findViewById(R.id.notebook_info_row);
                    secondRow.setOnClickListener(notebookClickListener);
                    secondRow.setTag(info.getId());


                    // After recreation, selectionType and stickerId come from the saved state
                    // while the old views are gone. Re-pointing the label at the rebuilt view lets
                    // the pending result update the visible text.
                    if (selectionType != -1) {
                        if (selectionType == 1) {
                            if (info.getId() == stickerId) {
                                notebookNameView = secondRow.findViewById(R.id.notebook_name);
                            }
                        } else if (selectionType == 2) {
                            if (info.getId() == stickerId) {
                                tagNameView = firstRow.findViewById(R.id.tag_name);
                            }
                        }
                    }

                    tableRow.addView(itemView);

                    itemCount--;
                    i++;
                }
                // The flag and data are cleared before replaying. postItInfoMap is now set, so the
                // replayed call is applied and not deferred again.
                if (hasPendingResult) {
                    hasPendingResult = false;
                    Intent pendingData = pendingResultData;
                    pendingResultData = null;
                    onActivityResult(pendingRequestCode, pendingResultCode, pendingData);
                }
            }
        }.execute();
        LOG.debug("renderview async task launched");
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.auto_filing_title);
    }

    protected void hideProgressDialog() {
        // Only dismisses. The reference stays, and buildProgressDialog2 replaces it on the next
        // build.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving before the settings are loaded are applied once the grid is built.
        if (postItInfoMap == null) {
            hasPendingResult = true;
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            pendingResultData = data;
            return;
        }
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String guid = data.getStringExtra("EXTRA_NB_GUID");
                String title = data.getStringExtra("EXTRA_NB_TITLE");
                boolean linked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                boolean business = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);
                // Picking the notebook the sticker already had returns right away. Nothing is
                // saved and the picker fields are not cleared.
                if (TextUtils.equals(transientNotebookGuid, guid)) {
                    LOG.debug("choose nb:no change");
                    return;
                }
                boolean reset = false;
                // tagNameView can be unset here, for example when the result follows recreation,
                // so it is taken from the labels registered during the grid build.
                if (tagNameView == null) {
                    tagNameView = tagViews.get(stickerId);
                }
                notebookNameView.setText(title);
                // previous notebook was business: reset the tag when the new one is not business;
                // otherwise reset it when the previous notebook was linked or the new one is linked or business
                PostItInfo info = postItInfoMap.get(stickerId);
                // Example: a business notebook replaced by a personal one resets the tag, and
                // business to business keeps it. A personal notebook replaced by a linked or
                // business one resets the tag, and personal to personal keeps it.
                if (info != null && info.getBusiness() ? !business : (info != null &&
                        info.getNotebookLinked() || business || linked)) {
                    reset = true;
                }
                if (reset) {
                    tagNameView.setText(getResources().getString(R.string.no));
                    // Clears the stored tag guid and linked flag as well as the in-memory tag
                    // name, so the tag no longer points into the old notebook's scope.
                    saveTagInfo(getAccount(), stickerId, null, false, null, info);
                }
                saveNotebookInfo(getAccount(), stickerId, guid, linked, business, title, postItInfoMap.get(stickerId));
                // Clearing the picker fields stops a later recreation from re-pointing labels or
                // saving picker state that is no longer needed.
                selectionType = -1;
                stickerId = -1;
                transientNotebookGuid = null;
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean linked = data.getBooleanExtra("TAG_IS_LINKED", false);
                String title = data.getStringExtra("TAG_NAME");
                String guid = data.getStringExtra("TAG_GUID");
                // A result without a tag name only clears the picker state. The stored tag stays
                // as it was.
                if (TextUtils.isEmpty(title)) {
                    selectionType = -1;
                    stickerId = -1;
                    return;
                }
                if (tagNameView == null) {
                    tagNameView = tagViews.get(stickerId);
                }
                tagNameView.setText(title);
                // Saves the guid and linked flag, and puts the name into the in-memory info so
                // that it matches the label just set.
                saveTagInfo(getAccount(), stickerId, guid, linked, title, postItInfoMap.get(stickerId));
                selectionType = -1;
                stickerId = -1;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before the content view is set, which is why this
        // comes before super.onCreate and setContentView.
        if (ScreenUtil.isTablet2()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        LOG.debug("onCreate()");
        super.onCreate(savedInstanceState);
        // Restores the picker state written by onSaveInstanceState. A picker result may be
        // delivered after recreation and needs stickerId and selectionType.
        if (savedInstanceState != null) {
            this.selectionType = savedInstanceState.getInt("SI_SELECTION_TYPE", -1);
            this.stickerId = savedInstanceState.getInt("SI_STICKER_ID", -1);
            this.currentSelection = savedInstanceState.getInt("SI_CURRENT_SELECTION", -1);
            this.transientNotebookGuid = savedInstanceState.getString("SI_TRANSIENT_NB_GUID");
        }
        rootView = getLayoutInflater().inflate(R.layout.post_it_settings, null, false);
        setContentView(rootView);
        // Removing the managed dialog first makes showDialog call onCreateDialog again, so a new
        // progress dialog is built on every create, including after recreation.
        removeDialog(PROGRESS_DIALOG);
        showDialog(PROGRESS_DIALOG);
        setupView();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // A finishing activity gets no dialog. Unknown ids also return null.
        if (isFinishing()) {
            LOG.error("onCreateDialog()::activity exited");
            return null;
        }
        switch (id) {
            case PROGRESS_DIALOG:
                return buildProgressDialog2();
            default:
                return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tracker.trackPageView("/postItSettings");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LOG.info("onSaveInstanceState()");
        // Picker ids are written only while a picker is open, and onCreate defaults them back to
        // -1.
        if (selectionType != -1) {
            outState.putInt("SI_SELECTION_TYPE", selectionType);
            outState.putInt("SI_STICKER_ID", stickerId);
            outState.putInt("SI_CURRENT_SELECTION", currentSelection);
        }
        if (transientNotebookGuid != null) {
            outState.putString("SI_TRANSIENT_NB_GUID", transientNotebookGuid);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    @Deprecated
    public View getCustomView() {
        // Returns null, so no custom view is supplied.
        return null;
    }


    /**
     * inner class for post it info
     */
    public static class PostItInfo implements Parcelable, Cloneable {
        private String tagGuid;
        private String tagName;
        private boolean tagLinked;
        private String notebookGuid;
        private boolean business;
        private String notebookName;
        private boolean notebookLinked;
        private boolean reminderOn;
        private boolean notebookOn;
        private boolean tagOn;
        private int id;

        /**
         * Package-private. Instances are created by loadPostItInfoMap and by the Parcel
         * constructor.
         */
        PostItInfo() {
        }

        public boolean getBusiness() {
            return business;
        }

        public String getNotebookGuid() {
            return notebookGuid;
        }

        public boolean getNotebookLinked() {
            return notebookLinked;
        }

        public String getNotebookName() {
            return notebookName;
        }

        public boolean getNotebookOn() {
            return notebookOn;
        }

        public boolean getReminderOn() {
            return reminderOn;
        }

        public int getId() {
            return id;
        }

        public String getTagName() {
            return tagName;
        }

        public boolean getTagOn() {
            return tagOn;
        }

        public void setBusiness(boolean business) {
            this.business = business;
        }

        public void setNotebookGuid(String notebookGuid) {
            this.notebookGuid = notebookGuid;
        }

        public void setNotebookLinked(boolean notebookLinked) {
            this.notebookLinked = notebookLinked;
        }

        public void setNotebookName(String notebookName) {
            this.notebookName = notebookName;
        }

        public void setNotebookOn(boolean notebookOn) {
            this.notebookOn = notebookOn;
        }

        public void setReminderOn(boolean reminderOn) {
            this.reminderOn = reminderOn;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTagGuid(String tagGuid) {
            this.tagGuid = tagGuid;
        }

        public void setTagLinked(boolean tagLinked) {
            this.tagLinked = tagLinked;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public void setTagOn(boolean tagOn) {
            this.tagOn = tagOn;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public String toString() {
            // Logs the sticker id through PageCamPostIt.fromInt plus the guids, names and most
            // flags. tagOn and business are not included.
            return "id:" + PageCamPostIt.fromInt(id).toString() + " tag_guid:" + tagGuid + " tag_name:"
                    + tagName + " tag_linked:" + tagLinked + " nb_guid:" + notebookGuid + " nb_name:"
                    + notebookName + " nb_linked:" + notebookLinked + " reminderOn:"
                    + reminderOn + " nbOn:" + notebookOn;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.tagGuid);
            dest.writeString(this.tagName);
            dest.writeByte(this.tagLinked ? (byte) 1 : (byte) 0);
            dest.writeString(this.notebookGuid);
            dest.writeString(this.notebookName);
            dest.writeByte(this.notebookLinked ? (byte) 1 : (byte) 0);
            dest.writeByte(this.reminderOn ? (byte) 1 : (byte) 0);
            dest.writeByte(this.notebookOn ? (byte) 1 : (byte) 0);
            dest.writeInt(this.id);
            dest.writeByte(this.tagOn ? (byte) 1 : (byte) 0);
            dest.writeByte(this.business ? (byte) 1 : (byte) 0);
        }

        /**
         * Reads the fields in the order writeToParcel wrote them. Booleans come back true only for
         * byte 1.
         */
        protected PostItInfo(Parcel in) {
            this.tagGuid = in.readString();
            this.tagName = in.readString();
            this.tagLinked = in.readByte() == 1;
            this.notebookGuid = in.readString();
            this.notebookName = in.readString();
            this.notebookLinked = in.readByte() == 1;
            this.reminderOn = in.readByte() == 1;
            this.notebookOn = in.readByte() == 1;
            this.id = in.readInt();
            this.tagOn = in.readByte() == 1;
            this.business = in.readByte() == 1;
        }

        /**
         * Used by the framework, for example by Bundle.getParcelable in fromBundle, to rebuild
         * instances from a Parcel.
         */
        public static final Parcelable.Creator<PostItInfo> CREATOR = new Parcelable.Creator<PostItInfo>() {
            @Override
            public PostItInfo createFromParcel(Parcel source) {
                return new PostItInfo(source);
            }

            @Override
            public PostItInfo[] newArray(int size) {
                return new PostItInfo[size];
            }
        };
    }

}
