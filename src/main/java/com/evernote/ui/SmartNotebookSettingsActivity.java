/*
 * Lets the user bind each smart sticker to a notebook and a tag, showing one card per sticker in a
 * table and saving every change to the account's smart-tag table. On creation the activity shows a
 * progress dialog and loads the sticker list in the background, then builds the card grid on the
 * main thread. The nested SmartTagList merges template defaults read from resources with rows read
 * from the database and caches the result per account; SmartTagInfo holds one sticker's notebook
 * and tag bindings. Clicking a card's notebook or tag row records the sticker id and a selection
 * type and launches a picker for a result, and onActivityResult writes the choice both to the
 * database and to the cached list. For non-business accounts with no tags, default smart-tag
 * entries are created first, and selection and help flags survive activity recreation through the
 * saved instance state.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.android.pagecam.PageCamSmartTag;
import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;
import com.evernote.provider.AccountDatabaseHelper;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ParcelUtil;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ToastUtils;

import database.cursor.CursorMapper;
import logging2.TagLogger;

import io.reactivex.disposables.Disposable;
import java.util.Iterator;
import java.util.Map;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class SmartNotebookSettingsActivity extends LockableActivity
{
    protected static final TagLogger LOGGER = TagLogger.forClass(SmartNotebookSettingsActivity.class);
    protected View rootView;
    /**
     * Spotlight help built by createHelpDialog; helpShowing is set when it is built and cleared
     * when the user cancels it.
     */
    protected SpotlightDialog helpDialog;
    protected boolean helpShowing;
    /**
     * Set once the user cancels the help dialog and saved with the instance state, so the help is
     * not shown again after the activity is recreated.
     */
    protected boolean helpHidden;

    protected TextView tagNameView;
    protected TextView notebookNameView;
    /**
     * Notebook guid the selected sticker had when the notebook picker was opened; onActivityResult
     * compares the picked guid against it and skips the update when they are equal.
     */
    protected String transientNotebookGuid;
    /**
     * Sticker id to its tag-name view, filled while the grid is built, so a result handler can
     * still find the view when tagNameView was not captured, for example after recreation.
     */
    protected SparseArray<TextView> tagNameViews = new SparseArray<TextView>();
    protected Handler handler = new Handler();
    protected View firstStickerView;
    protected View firstRow;
    /**
     * Sticker whose picker is currently open, or -1 when no picker is open; restored from saved
     * state so results arriving after recreation still target the right sticker.
     */
    protected int selectedStickerId = -1;
    /**
     * 1 while the notebook picker is open, 2 while the tag picker is open, -1 otherwise;
     * populateStickers uses it together with selectedStickerId to rebind the view references after
     * recreation.
     */
    protected int selectionType = -1;
    /**
     * Cards per table row, computed in populateStickers from the measured width and always at
     * least 1.
     */
    protected int stickerColumns;
    protected boolean wideLayout;

    /**
     * Cached total tag count that needsDefaultTags blocks on; replaced by each loadTagCount call.
     */
    private Single<Integer> tagCount;

    @Override
    public String getTitleText()
    {
        return getResources().getString(R.string.smartnotebook_settings);
    }

    /**
     * Marks the result as OK with an empty intent so the caller can tell that a binding changed;
     * only called when an in-memory info was actually updated.
     */
    private void setOkResult()
    {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }

    /**
     * Targets the first sticker card's id, so it needs firstStickerView to be set; it is only
     * requested from the post at the end of populateStickers, after the cards exist.
     */
    private SpotlightDialog createHelpDialog()
    {
        SpotlightDialog dialog = new SpotlightDialog(this);
        dialog.attachSpotlight(new RectSpotlightView.RectTarget(this, firstStickerView.getId()));
        dialog.setTitle(R.string.fd_smart_notebook_settings_title);
        dialog.setMessage(R.string.fd_smart_notebook_settings_blurb);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                helpHidden = true;
                helpShowing = false;
            }
        });
        helpShowing = true;
        return dialog;
    }

    /**
     * Zips the two countTags results and sums them, e.g. 3 and 2 give 5. Any failure is logged and
     * becomes 0, which needsDefaultTags treats as having no tags. cache() plus the immediate
     * subscribe starts the count on the io scheduler at once, and later blockingGet calls reuse
     * the stored value instead of querying again; reassigning the field is how
     * createSmartTagEntries gets a fresh count.
     */
    private void loadTagCount()
    {
        (tagCount = Single.zip(getAccount().getResourceProvider().countTags(false), getAccount().getResourceProvider().countTags(true), new BiFunction<Integer, Integer, Integer>() {
            @Override
            public Integer apply(Integer t1, Integer t2) throws Exception {
                return t1 + t2;
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LOGGER.error("Failed to get tags count", throwable);
            }
        }).onErrorReturnItem(0).subscribeOn(Schedulers.io()).cache()).subscribe();
    }

    /**
     * Cancelling this dialog, by back key or touch outside, removes it and finishes the activity,
     * since the screen has nothing to show without the sticker list.
     */
    private Dialog createProgressDialog()
    {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                LOGGER.debug("finishing activity cancelled");
                betterRemoveDialog(DIALOG_PROGRESS);
                finish();
            }
        });
        return dialog;
    }

    /**
     * Reads the sticker resources and the merged list off the main thread; an exception is stored
     * in e rather than thrown, so onPostExecute can report it on the main thread. Names, icons and
     * backgrounds are taken by position in the list's iteration order.
     */
    private void populateStickers()
    {
        new AsyncTask<Void, Void, SmartTagList>()
        {
            Exception e = null;
            String[] stickerNames = null;
            int[] tagIcons = null;
            int[] tagBackgrounds = null;

            @Override
            protected SmartTagList doInBackground(Void... params)
            {
                try
                {
                    stickerNames = getResources().getStringArray(com.evernote.android.multishotcamera.R.array.amsc_smartnb_sticker_list);
                    stickerNames = CollectionUtils.removeEmptyStrings(stickerNames, false);

                    TypedArray tagIconsTypedArray = getResources().obtainTypedArray(com.evernote.android.multishotcamera.R.array.amsc_tag_icon);
                    tagIcons = CollectionUtils.getResourceIds(tagIconsTypedArray);

                    TypedArray tagBackgroundsTypedArray = getResources().obtainTypedArray(com.evernote.android.multishotcamera.R.array.amsc_tag_background);
                    tagBackgrounds = CollectionUtils.getResourceIds(tagBackgroundsTypedArray);

                    return SmartTagList.get(getAccount());
                } catch (Exception e)
                {
                    this.e = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SmartTagList sortedList)
            {
                // Skip building views when the activity is already closing, for example after the
                // progress dialog was cancelled.
                if (isFinishing())
                {
                    return;
                }
                LinearLayout stickerRoot = rootView.findViewById(R.id.stickerRootView);
                int rootWidth = stickerRoot.getWidth();
                int minTableWidth = (int) getResources().getDimension(R.dimen.sticker_table_min_width) +
                        (int) getResources().getDimension(R.dimen.sticker_element_side_padding);
                // Wide layout when the root can fit the minimum table width plus the side padding,
                // e.g. a 600 wide minimum plus 32 padding needs a root of at least 632.
                if (minTableWidth <= rootWidth)
                {
                    wideLayout = true;
                }
                View element = rootView.findViewById(R.id.horizontal_scroll_view);
                // Columns are the scroll view's measured width divided by one card's width with
                // integer division, e.g. 700 / 200 gives 3 columns, so six stickers fill two rows
                // of three.
                int measuredHeight = element.getMeasuredWidth();
                int elementWith = (int) getResources().getDimension(R.dimen.sticker_element_width);
                LOGGER.info("measuredHeight = " + measuredHeight + " element width = " + elementWith);
                stickerColumns = measuredHeight / elementWith;
                // A width narrower than one card, including 0 when nothing has been measured yet,
                // gives 0 columns; forcing 1 keeps the slot countdown in the loop below
                // meaningful.
                if (stickerColumns == 0)
                {
                    stickerColumns = 1;
                    LOGGER.info("default to 1 column for table layout width calculated = " + measuredHeight );
                }
                TextView stickerDesc = rootView.findViewById(R.id.getting_started);
                // Needs the network; otherwise it shows a toast and stays on this screen.
                View.OnClickListener stickerHelpListener = new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (AppHelper.isNetworkUnreachable(SmartNotebookSettingsActivity.this))
                        {
                            ToastUtils.showText(getResources().getString(R.string.network_is_unreachable), Toast.LENGTH_LONG);
                            return;
                        }

                        LOGGER.info("smartnotebook: getting started");
                        Tracker.trackEvent("internal_android_click",
                                "SmartNotebookSettingsActivity", "getting_started", 0);
                        Intent intent = new Intent();
                        intent.setClass(SmartNotebookSettingsActivity.this, WebActivity.class);
                        // Uses the account's own service help page when the account serves help
                        // pages, otherwise a fixed public help article.
                        intent.setData(Uri.parse(
                                getAccount().getAccountInfo().usesServiceHelpPages()
                                        ? getAccount().getAccountInfo().getServiceUrl() + "/getting_started/moleskine/"
                                        : "https://help.notes.example/hc/articles/209126867?layout=tight"));
                        startActivity(intent);
                    }
                };
                stickerDesc.setOnClickListener(stickerHelpListener);
                // Hidden before the result checks so every outcome, including the error exits,
                // dismisses the progress dialog.
                hideProgressDialog();
                // A load exception ends the screen with an error toast; finish comes first so the
                // toast shows over whatever lies beneath.
                if (e != null)
                {
                    finish();
                    ToastUtils.show(R.string.smartnotebook_error, Toast.LENGTH_LONG);
                    LOGGER.error("exception occured while loading smart tags info,", e);
                    return;
                }
                // SmartTagList.load turns errors into an empty completion, so get returns null
                // here on failure; that case and an empty list are both treated as an error.
                if (sortedList == null || sortedList.size() == 0)
                {
                    finish();
                    ToastUtils.show(R.string.smartnotebook_error, Toast.LENGTH_LONG);
                    LOGGER.warn("no sticker info obtained from dbase");
                    return;
                }
                final TableLayout table = rootView.findViewById(R.id.table_layout);
                // i indexes the resource arrays per sticker, j counts the free slots left in the
                // current row, and tableRowCreated is only true before the first sticker.
                int i = 0;
                int j = 0;
                TableRow row = null;
                boolean tableRowCreated = true;
                for (final SmartTagInfo info : sortedList)
                {
                    // The first sticker creates the first row and fills j with the column count.
                    if (tableRowCreated)
                    {
                        row = new TableRow(SmartNotebookSettingsActivity.this);
                        row.setGravity(Gravity.CENTER_HORIZONTAL);
                        tableRowCreated = false;
                        j = stickerColumns;
                        table.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));
                    }
                    // Starts a new row once the current one is full: with 3 columns j runs 3, 2, 1
                    // for the first three cards and the fourth card finds j at 0.
                    if (j == 0)
                    {
                        j = stickerColumns;
                        row = new TableRow(SmartNotebookSettingsActivity.this);
                        row.setGravity(Gravity.CENTER_HORIZONTAL);
                        table.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));
                    }
                    LayoutInflater inflater = getLayoutInflater();
                    final View stickerRow = inflater.inflate(R.layout.smart_notebook_stickers, row, false);
                    TextView stickerDescText = ((TextView) stickerRow.findViewById(R.id.sticker_desc));
                    stickerDescText.setText(stickerNames[i]);
                    View stickerRootLayout = stickerRow.findViewById(R.id.sticker_root_layout);
                    stickerRootLayout.setBackgroundResource(tagBackgrounds[i]);
                    ImageView stickerTagIcon = stickerRow.findViewById(R.id.sticker_tag_icon);
                    stickerTagIcon.setImageResource(tagIcons[i]);
                    String tagName = info.getTagName();
                    TextView nbName = null;
                    TextView tagNameTextView = stickerRow.findViewById(R.id.smart_nb_tag_name);
                    // Shows the stored tag name when there is one, except that business accounts
                    // also need a tag guid; e.g. a business user whose sticker only has a template
                    // name sees the placeholder instead.
                    if ((tagName != null) && (info.getTagGuid() != null || !getAccount().getAccountInfo().isBusinessUser()))
                    {
                        tagNameTextView.setText(tagName);
                    } else
                    {
                        tagNameTextView.setText(R.string.add_a_tag);
                    }
                    // Registered for every sticker so result handlers can find the tag view by
                    // sticker id.
                    tagNameViews.put(info.getStickerId(), tagNameTextView);
                    String notebookName = info.getNotebookName();
                    nbName = ((TextView) stickerRow.findViewById(R.id.smart_nb_name));
                    if (notebookName != null)
                    {
                        nbName.setText(notebookName);
                    } else
                    {
                        nbName.setText(getResources().getString(R.string.add_a_tag));
                    }
                    View smartTagTableRow = stickerRow.findViewById(R.id.smart_notebook_tag_row);
                    smartTagTableRow.setOnClickListener(tagClickListener);
                    // Both clickable rows carry the sticker id as their view tag; the click
                    // listeners read it back with an Integer cast.
                    smartTagTableRow.setTag(info.getStickerId());
                    View smartNotebookTableRow = stickerRow.findViewById(R.id.smart_notebook_link_row);
                    smartNotebookTableRow.setOnClickListener(notebookClickListener);
                    smartNotebookTableRow.setTag(info.getStickerId());
                    // After recreation a picker may still be open; rebinding the matching view
                    // here lets onActivityResult update the new views instead of the destroyed
                    // ones.
                    if (selectionType != -1)
                    {
                        if ((selectionType == 1) &&
                                (info.getStickerId() == selectedStickerId))
                        {
                            notebookNameView = smartNotebookTableRow.findViewById(R.id.smart_nb_name);

                        } else if ((selectionType == 2) &&
                                (info.getStickerId() == selectedStickerId))
                        {
                            tagNameView = smartTagTableRow.findViewById(R.id.smart_nb_tag_name);
                        }
                    }
                    row.addView(stickerRow);
                    // The first card's root is the spotlight target used by createHelpDialog.
                    if (firstStickerView == null)
                    {
                        firstStickerView = stickerRootLayout;
                    }
                    if (firstRow == null)
                        firstRow = row;
                    j--;
                    i++;
                }

                // Help appears only when the launching intent asks for it and the user has not
                // dismissed it before.
                boolean showHelp = false;
                Intent intent = getIntent();
                if (intent != null)
                {
                    showHelp = intent.getBooleanExtra("fd_smart_notebook", false);
                }
                if (!helpHidden && showHelp)
                {
                    // Posted so the dialog is shown after this callback returns, once the cards it
                    // spotlights have been added.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            betterShowDialog(DIALOG_SMART_NOTEBOOK_HELP);
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * columnNames and columnValues are paired by index and must have the same length. The update
     * runs in the background through the account's sync clock on the row whose sticker_id matches;
     * a failure is logged and reported with a toast on the main thread. It does not touch the
     * in-memory list, so callers pair it with updateNotebookInfo or updateTagInfo.
     */
    protected void updateStickerRow(final String columnNames[], final String columnValues[], final int stickerId)
    {
        new AsyncTask<Void, Void, Void>()
        {
            Exception e = null;

            @Override
            public Void doInBackground(Void... params)
            {
                try
                {
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < columnNames.length; i++)
                    {
                        // A null value is stored as null, which is how a removed tag clears
                        // tag_guid.
                        cv.put(columnNames[i], columnValues[i]);
                    }
                    // The sticker id is passed as a string selection argument because the
                    // selection uses a placeholder.
                    getAccount().getSyncClock().update(ScannableUris.SmartTags.uri,
                            cv, "sticker_id=?", new String[]{"" + stickerId});
                } catch (Exception e)
                {
                    this.e = e;
                    LOGGER.error("updateColumninBackground", e);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result)
            {
                if (e != null)
                {
                    ToastUtils.show(R.string.smartnotebook_error, Toast.LENGTH_LONG);
                }
            }
        }.execute();
    }

    /**
     * Changes the SmartTagInfo held inside the cached list, so later getSmartTagList calls see the
     * new binding without reloading from the database. When no list loaded or the sticker id is
     * unknown, nothing changes and no OK result is set.
     */
    protected synchronized void updateNotebookInfo(int stickerId, String notebookGuid, String notebookName,
                                                   boolean isLinkedNotebook, boolean isBusinessNotebook)
    {
        SmartTagList list = getSmartTagList();
        if (list == null)
        {
            return;
        }
        SmartTagInfo info = list.getInfo(stickerId);
        if (info != null)
        {
            info
                    .setNotebookGuid(notebookGuid)
                    .setNotebookName(notebookName)
                    .setNotebookBusiness(isBusinessNotebook)
                    .setNotebookLinked(isLinkedNotebook);
            setOkResult();
        }
    }

    /**
     * Same in-memory update as updateNotebookInfo, for the tag fields only.
     */
    protected synchronized void updateTagInfo(int stickerId, String tagGuid, String tagName, boolean isLinkedTag)
    {
        SmartTagList list = getSmartTagList();
        if (list == null)
        {
            return;
        }
        SmartTagInfo info = list.getInfo(stickerId);
        if (info != null)
        {
            info
                    .setTagGuid(tagGuid)
                    .setTagName(tagName)
                    .setTagLinked(isLinkedTag);
            setOkResult();
        }
    }

    /**
     * Maps this screen's dialog ids to dialogs; any other id goes to the superclass. Dismissing
     * the error dialog with OK also finishes the activity.
     */
    @Override
    public Dialog buildDialog(int id)
    {
        switch (id)
        {
            case DIALOG_SMART_NOTEBOOK_HELP:
                helpDialog = createHelpDialog();
                return helpDialog;
            case DIALOG_ALERT_ERROR:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.tag_error_title).
                                setMessage(getString(R.string.tag_error_msg)).
                                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        betterRemoveDialog(DIALOG_ALERT_ERROR);
                                        finish();
                                    }
                                })
                        .create();
            case DIALOG_PROGRESS:
                return createProgressDialog();
        }
        return super.buildDialog(id);
    }

    protected void hideProgressDialog()
    {
        betterRemoveDialog(DIALOG_PROGRESS);
    }

    @Override
    public void onActionBarHomeIconClicked()
    {
        finish();
    }

    /**
     * Cancelled pickers and results without data are ignored and leave the selection state
     * untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CHOOSE_NB)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    final String newNotebookGuid = data.getStringExtra("EXTRA_NB_GUID");
                    String nbTitle = data.getStringExtra("EXTRA_NB_TITLE");
                    boolean isLinkedNb = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    boolean isBusinessNb = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);
                    // Picking the notebook the sticker already had changes nothing; that branch
                    // only logs.
                    if (!TextUtils.equals(transientNotebookGuid, newNotebookGuid))
                    {
                        if (notebookNameView != null)
                        {
                            notebookNameView.setText(nbTitle);
                        }
                        // After recreation only notebookNameView is rebound for a notebook
                        // selection, so the tag view is looked up by sticker id.
                        if (tagNameView == null)
                        {
                            tagNameView = tagNameViews.get(selectedStickerId);
                        }
                        final SmartTagList list = getSmartTagList();
                        if (list == null)
                        {
                            return;
                        }
                        SmartTagInfo info = list.getInfo(selectedStickerId);
                        // A business notebook keeps its tag only when the new notebook is also
                        // business; otherwise the tag is dropped when the old notebook was linked
                        // or the new one is business or linked. E.g. personal to personal keeps
                        // the tag, personal to linked drops it, business to business keeps it.
                        boolean shouldRemoveTag = info.isNotebookBusiness() ?
                                !isBusinessNb : info.isNotebookLinked() || isBusinessNb || isLinkedNb;
                        String tagGuid;
                        boolean tagLinked;
                        // A kept tag carries over its guid and linked flag so the database row
                        // stays consistent with the new notebook.
                        if (!shouldRemoveTag)
                        {
                            tagGuid = info.getTagGuid();
                            tagLinked = info.isTagLinked();
                        } else
                        {
                            // A dropped tag shows the placeholder and is written as a null guid
                            // and not linked.
                            if (tagNameView != null)
                            {
                                tagNameView.setText(getResources().getString(R.string.add_a_tag));
                            }
                            tagGuid = null;
                            tagLinked = false;
                        }
                        // All five columns go in one update; booleans are stored as "1" or "0",
                        // matching ROW_CONVERTER's nonzero check.
                        String[] columnNames = {"notebook_guid", "notebook_linked", "notebook_business",
                                "tag_guid", "tag_linked"};
                        String[] columnValues = {newNotebookGuid, isLinkedNb ? "1" : "0", isBusinessNb ? "1" : "0",
                                tagGuid, tagLinked ? "1" : "0"};
                        // The database write runs in the background while the in-memory list is
                        // updated at once.
                        updateStickerRow(columnNames, columnValues, selectedStickerId);
                        updateNotebookInfo(selectedStickerId, newNotebookGuid, nbTitle,
                                isLinkedNb, isBusinessNb);
                        // Clears the selection so a saved state no longer reports an open picker.
                        selectionType = -1;
                        selectedStickerId = -1;
                        transientNotebookGuid = null;
                    } else
                    {
                        LOGGER.debug("choose nb:no change");
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_TAG)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    boolean isLinkedTag = data.getBooleanExtra("TAG_IS_LINKED",
                            false);
                    String tagInfo = data.getStringExtra("TAG_NAME");
                    String tagGuid = data.getStringExtra("TAG_GUID");
                    // An empty tag name means nothing was chosen; the selection is cleared without
                    // writing anything.
                    if (TextUtils.isEmpty(tagInfo))
                    {
                        selectionType = -1;
                        selectedStickerId = -1;
                        return;
                    }
                    // After recreation tagNameView may not be rebound, so it is looked up by
                    // sticker id.
                    if (tagNameView == null)
                    {
                        tagNameView = tagNameViews.get(selectedStickerId);
                    }
                    if (tagNameView != null)
                    {
                        tagNameView.setText(tagInfo);
                    }
                    // Only the tag columns are written; the notebook binding stays as it is.
                    String columnNames[] = {"tag_guid", "tag_linked"};
                    String columnValues[] = {tagGuid, isLinkedTag ? "1" : "0"};
                    updateStickerRow(columnNames, columnValues, selectedStickerId);
                    updateTagInfo(selectedStickerId, tagGuid, tagInfo, isLinkedTag);
                    selectionType = -1;
                    selectedStickerId = -1;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LOGGER.debug("onCreate()");
        // The window feature must be requested before super.onCreate and setContentView; on
        // tablets this removes the title bar.
        if (ScreenUtil.isTablet2())
        {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        super.onCreate(savedInstanceState);
        // Starts counting tags early so a later needsDefaultTags call usually finds the value
        // ready.
        loadTagCount();

        // Missing keys fall back to -1 or null, the values for no selection.
        if (savedInstanceState != null)
        {
            helpShowing = savedInstanceState.getBoolean(SI_SHOWING_HELP, false);
            helpHidden = savedInstanceState.getBoolean(SI_HIDE_HELP, false);
            selectionType = savedInstanceState.getInt(SI_SELECTION_TYPE, -1);
            selectedStickerId = savedInstanceState.getInt(SI_STICKER_ID, -1);
            transientNotebookGuid = savedInstanceState.getString(SI_TRANSIENT_NB_GUID);
        }
        setContentView(R.layout.smart_notebook_settings);
        rootView = findViewById(R.id.root_view);
        // Stays up until populateStickers hides it in onPostExecute.
        betterShowDialog(DIALOG_PROGRESS);
        populateStickers();
    }

    /**
     * Records the clicked tag view and sticker id, and reads the current tag text so the picker
     * can preselect it. When default entries are needed they are created on the thread pool first
     * and the picker opens only afterwards, unless the activity is closing, so new entries are in
     * place before the tag list appears.
     */
    protected View.OnClickListener tagClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            tagNameView = v.findViewById(R.id.smart_nb_tag_name);
            // The view tag holds the sticker id set while building the grid.
            selectedStickerId = (Integer) v.getTag();
            final String currentName = tagNameView.getText().toString();


            if (needsDefaultTags()) {
                new EvernoteAsyncTask<Void, Void, Void>(SmartNotebookSettingsActivity.this) {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            createSmartTagEntries();
                        } catch (Exception ex) {
                            EvernoteAsyncTask.LOGGER.error("", ex);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        if (!isCanceledOrFinishing()) {
                            openTagSelection(currentName);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                openTagSelection(currentName);
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        Tracker.trackPageView("/smartStickersSettings");
    }

    /**
     * The selection is saved only while a picker is open, and the notebook guid only when one was
     * captured; restoring falls back to -1 or null for missing keys.
     */
    @Override
    public void onSaveInstanceState(Bundle saveState)
    {
        LOGGER.info("onSaveInstanceState()");
        saveState.putBoolean(SI_HIDE_HELP, helpHidden);
        saveState.putBoolean(SI_SHOWING_HELP, helpShowing);
        if (selectionType != -1)
        {
            saveState.putInt(SI_SELECTION_TYPE, selectionType);
            saveState.putInt(SI_STICKER_ID, selectedStickerId);
        }
        if (transientNotebookGuid != null)
        {
            saveState.putString(SI_TRANSIENT_NB_GUID, transientNotebookGuid);
        }
        super.onSaveInstanceState(saveState);
    }

    /**
     * Synchronized so the tag and notebook click paths cannot create the entries at the same time.
     * The check is repeated inside the lock, so a call that waited behind another sees the recount
     * made by loadTagCount at the end.
     */
    @SuppressLint("CommitPrefEdits")
    protected synchronized void createSmartTagEntries() throws Exception
    {
        if (needsDefaultTags()) {
            Context context = Evernote.getAppContext();
            PreferenceStore.getPreferences(context);
            // Initializes the smart-tag rows in the writable database, updates counts, requests a
            // sync, then refreshes the cached sticker list and the tag count; the refresh comes
            // after the insert so the reloaded list reads the new rows.
            SQLiteDatabase dbase = getAccount().getDatabaseHelper().getWritableDatabase();
            AccountDatabaseHelper.initSmartTags(getAccount().getAccountInfo(), dbase);
            Evernote.updateCountsInThread(getAccount(), false, false, false, true, false, false);
            SyncService.requestSync(context,
                    new SyncService.SyncOptions(false, SyncService.SyncReason.BY_APP_IMP),
                    "createSmartTagEntriesInDB" + SmartNotebookSettingsActivity.class.getName());
            // reload the cached sticker list with the new entries
            SmartTagList.refresh(getAccount());
            loadTagCount();
        }
    }

    @Nullable
    protected SmartTagList getSmartTagList()
    {
        // Blocks until the cached list is loaded; null when loading failed.
        return SmartTagList.get(getAccount());
    }

    protected boolean needsDefaultTags()
    {
        // True only for non-business accounts whose total tag count is 0 or less, which includes a
        // failed count; blocks the calling thread until the count is ready.
        return !getAccount().getAccountInfo().isBusinessUser() && tagCount.blockingGet() <= 0;
    }

    /**
     * Scopes the tag picker to the sticker's notebook: a business notebook passes the business id,
     * a linked notebook passes its guid, and a personal notebook passes neither. Without a
     * notebook, business users still get the business id. Returns without opening the picker when
     * no list loaded.
     */
    protected void openTagSelection(final String currentName)
    {
        Intent tagSelection = new Intent(SmartNotebookSettingsActivity.this, SimpleTagSelectionActivity.class);
        SmartTagList list = getSmartTagList();
        if (list == null)
        {
            return;
        }
        SmartTagInfo info = list.getInfo(selectedStickerId);
        if (info != null)
        {
            if (!TextUtils.isEmpty(info.getNotebookGuid()))
            {
                if (info.isNotebookBusiness())
                {
                    tagSelection.putExtra("BUSINESS_ID", getAccount().getAccountInfo().getBusinessId());
                } else if (info.isNotebookLinked())
                {
                    tagSelection.putExtra("LINKED_NOTEBOOK_GUID", info.getNotebookGuid());
                }
            } else
            {
                if (getAccount().getAccountInfo().isBusinessUser())
                {
                    tagSelection.putExtra("BUSINESS_ID", getAccount().getAccountInfo().getBusinessId());
                }
            }
        }
        tagSelection.putExtra("SELECTED_TAG", currentName);
        // Set before the picker starts so a saved state taken while it is open records the tag
        // selection.
        selectionType = 2;
        startActivityForResult(tagSelection, REQUEST_SELECT_TAG);
        Tracker.trackEvent("internal_android_show",
                "SmartNotebookSettingsActivity", "/tags", 0);
    }

    /**
     * Unlike the tag path, default entries are created on a plain thread without waiting, and the
     * notebook picker opens immediately.
     */
    protected View.OnClickListener notebookClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            notebookNameView = v.findViewById(R.id.smart_nb_name);
            selectedStickerId = (Integer) v.getTag();
            tagNameView = tagNameViews.get(selectedStickerId);
            selectionType = 1;
            final SmartTagList list = getSmartTagList();
            if (list == null)
            {
                return;
            }
            SmartTagInfo info = list.getInfo(selectedStickerId);
            // Captured before the picker opens so onActivityResult can detect an unchanged choice.
            transientNotebookGuid = info.getNotebookGuid();

            if (needsDefaultTags()) {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            createSmartTagEntries();
                        } catch (Exception e)
                        {
                            LOGGER.error("", e);
                        }
                    }
                }).start();
            }
            Intent multipicker = new Intent(SmartNotebookSettingsActivity.this, NotebookPickerActivity.class);
            startActivityForResult(multipicker, REQUEST_CHOOSE_NB);
            Tracker.trackEvent("internal_android_show",
                    "SmartNotebookSettingsActivity", "/notebook", 0);
        }
    };

    @Override
    @Deprecated
    public View getCustomView()
    {
        return null;
    }

    /**
     * One sticker's notebook and tag bindings. Identity is the sticker id alone: equals, hashCode
     * and compareTo all use it, so two infos with different bindings for the same sticker are
     * equal. Setters return this so calls can be chained.
     */
    public static class SmartTagInfo implements Parcelable, Comparable<SmartTagInfo> {
        protected final int stickerId;
        protected boolean notebookBusiness;
        protected String notebookGuid;
        protected boolean notebookLinked;
        protected String notebookName;
        protected String tagGuid;
        protected boolean tagLinked;
        protected String tagName;

        protected SmartTagInfo(int stickerId)
        {
            this.stickerId = stickerId;
        }

        @Override
        public int compareTo(@NonNull SmartTagInfo another)
        {
            return Integer.compare(stickerId, another.stickerId);
        }

        public boolean isNotebookBusiness()
        {
            return notebookBusiness;
        }

        public String getNotebookGuid()
        {
            return notebookGuid;
        }

        public boolean isNotebookLinked()
        {
            return notebookLinked;
        }

        public String getNotebookName()
        {
            return notebookName;
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final SmartTagInfo info = (SmartTagInfo) o;

            if (stickerId != info.stickerId) return false;

            return true;
        }

        public int getStickerId()
        {
            return stickerId;
        }

        public String getTagGuid()
        {
            return tagGuid;
        }

        public boolean isTagLinked()
        {
            return tagLinked;
        }

        @Override
        public int hashCode()
        {
            return stickerId;
        }

        public String getTagName()
        {
            return tagName;
        }

        public SmartTagInfo setNotebookBusiness(boolean notebookBusiness)
        {
            this.notebookBusiness = notebookBusiness;
            return this;
        }

        public SmartTagInfo setNotebookGuid(String notebookGuid)
        {
            this.notebookGuid = notebookGuid;
            return this;
        }

        public SmartTagInfo setNotebookLinked(boolean notebookLinked)
        {
            this.notebookLinked = notebookLinked;
            return this;
        }

        public SmartTagInfo setNotebookName(String notebookName)
        {
            this.notebookName = notebookName;
            return this;
        }

        public SmartTagInfo setTagGuid(String tagGuid)
        {
            this.tagGuid = tagGuid;
            return this;
        }

        public SmartTagInfo setTagLinked(boolean tagLinked)
        {
            this.tagLinked = tagLinked;
            return this;
        }

        public SmartTagInfo setTagName(String tagName)
        {
            this.tagName = tagName;
            return this;
        }

        @Override
        public String toString()
        {
            return "SmartTagInfo{" +
                    "mStickerId=" + stickerId +
                    ", mTagGuid='" + tagGuid + '\'' +
                    ", mTagName='" + tagName + '\'' +
                    ", mTagLinked=" + tagLinked +
                    ", mNotebookGuid='" + notebookGuid + '\'' +
                    ", mNotebookName='" + notebookName + '\'' +
                    ", mNotebookLinked=" + notebookLinked +
                    ", mNotebookBusiness=" + notebookBusiness +
                    '}';
        }

        /**
         * The write order must match the read order in createFromParcel field by field, or values
         * land in the wrong fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(stickerId);
            ParcelUtil.writeString(dest, tagGuid);
            ParcelUtil.writeString(dest, tagName);
            ParcelUtil.writeBoolean(dest, tagLinked);
            ParcelUtil.writeString(dest, notebookGuid);
            ParcelUtil.writeString(dest, notebookName);
            ParcelUtil.writeBoolean(dest, notebookLinked);
            ParcelUtil.writeBoolean(dest, notebookBusiness);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final Creator<SmartTagInfo> CREATOR = new Creator<SmartTagInfo>()
        {
            @Override
            public SmartTagInfo createFromParcel(Parcel source)
            {
                SmartTagInfo info = new SmartTagInfo(source.readInt());
                info.tagGuid = ParcelUtil.readString(source);
                info.tagName = ParcelUtil.readString(source);
                info.tagLinked = ParcelUtil.readBoolean(source);
                info.notebookGuid = ParcelUtil.readString(source);
                info.notebookName = ParcelUtil.readString(source);
                info.notebookLinked = ParcelUtil.readBoolean(source);
                info.notebookBusiness = ParcelUtil.readBoolean(source);
                return info;
            }

            @Override
            public SmartTagInfo[] newArray(int size)
            {
                return new SmartTagInfo[size];
            }
        };
    }

    /**
     * List of all smart tag based notebooks.
     */
    public static class SmartTagList implements Iterable<SmartTagInfo> {

        /**
         * The fixed set of stickers: load produces exactly one entry per id, and createDefaultTags
         * pairs the template tag names with these ids by index.
         */
        public static final int[] STICKER_IDS = {
                PageCamSmartTag.HOME.getValue(),
                PageCamSmartTag.ACTION.getValue(),
                PageCamSmartTag.REJECTED.getValue(),
                PageCamSmartTag.APPROVED.getValue(),
                PageCamSmartTag.TRAVEL.getValue(),
                PageCamSmartTag.WORK.getValue()
        };

        /**
         * Builds an info from one row; integer flags map to true when nonzero. Names are not
         * stored in the row and are filled in later by queryDbTags.
         */
        private static final CursorMapper<SmartTagInfo> ROW_CONVERTER = new CursorMapper<SmartTagInfo>()
        {
            @Nullable
            @Override
            public SmartTagInfo convert(@NonNull Cursor cursor)
            {
                return new SmartTagInfo(cursor.getInt(cursor.getColumnIndex("sticker_id")))
                        .setTagGuid(cursor.getString(cursor.getColumnIndex("tag_guid")))
                        .setNotebookGuid(cursor.getString(cursor.getColumnIndex("notebook_guid")))
                        .setTagLinked(cursor.getInt(cursor.getColumnIndex("tag_linked")) != 0)
                        .setNotebookLinked(cursor.getInt(cursor.getColumnIndex("notebook_linked")) != 0)
                        .setNotebookBusiness(cursor.getInt(cursor.getColumnIndex("notebook_business")) != 0);
            }
        };

        /**
         * Key function for toMap, so each source stream becomes a map from sticker id to info; a
         * repeated id keeps the later info.
         */
        private static final Function<SmartTagInfo, Integer> ID_MAPPER = new Function<SmartTagInfo, Integer>() {
            @Override
            public Integer apply(SmartTagInfo smartTagInfo) throws Exception {
                return smartTagInfo.stickerId;
            }
        };

        /**
         * One shared loading Maybe per account id; entries stay until clearCache is called.
         */
        private static SparseArray<Maybe<SmartTagList>> cache = new SparseArray<>();

        protected final SparseArray<SmartTagInfo> stickers;

        protected SmartTagList(@Nullable SparseArray<SmartTagInfo> stickers)
        {
            // A null array becomes an empty one, so size and iteration never see null.
            this.stickers = stickers == null ? new SparseArray<SmartTagInfo>() : stickers;
        }

        /**
         * Returns the account's cached load or builds one: template defaults and database rows are
         * read on the io scheduler, turned into maps and merged per sticker id. cache() makes the
         * first subscriber trigger the work and later subscribers reuse its result. The error
         * logging and onErrorComplete are added on each call on top of the cached source, so a
         * failed load is logged and turns into an empty completion for every caller until the
         * cache is cleared.
         */
        public static synchronized Maybe<SmartTagList> load(final Account2 account) {
            Maybe<SmartTagList> observable = cache.get(account.getId());
            if (observable == null) {
                observable = Maybe.zip(createDefaultTags(account).toMap(ID_MAPPER).subscribeOn(Schedulers.io()).toMaybe(),
                        queryDbTags(account).toMap(ID_MAPPER).subscribeOn(Schedulers.io()).toMaybe(),
                        new BiFunction<Map<Integer, SmartTagInfo>, Map<Integer, SmartTagInfo>, SparseArray<SmartTagInfo>>() {
                            @Override
                            public SparseArray<SmartTagInfo> apply(Map<Integer, SmartTagInfo> tagMap, Map<Integer, SmartTagInfo> dbInfoMap) throws Exception {
                                // Every id in STICKER_IDS gets an entry. E.g. a sticker with a
                                // template and no row keeps the template, one with only a row
                                // keeps the row, and one with both goes through mergeInfo.
                                SparseArray<SmartTagInfo> tagInfo = new SparseArray<>(STICKER_IDS.length);
                                for (int stickerId : STICKER_IDS) {
                                    SmartTagInfo defaultInfo = tagMap.get(stickerId);
                                    SmartTagInfo dbInfo = dbInfoMap.get(stickerId);

                                    // both are null:
                                    if ((dbInfo == null && defaultInfo == null)) {
                                        tagInfo.put(stickerId, new SmartTagInfo(stickerId));
                                    }

                                    // one info is null:
                                    else if (dbInfo == null) {
                                        tagInfo.put(stickerId, defaultInfo);
                                    } else if (defaultInfo == null) {
                                        tagInfo.put(stickerId, dbInfo);
                                    }

                                    // else merge them
                                    else {
                                        tagInfo.put(stickerId, mergeInfo(defaultInfo, dbInfo));
                                    }
                                }

                                return tagInfo;
                            }
                        }).map(new Function<SparseArray<SmartTagInfo>, SmartTagList>() {
                    @Override
                    public SmartTagList apply(SparseArray<SmartTagInfo> smartTagInfo) throws Exception {
                        return new SmartTagList(smartTagInfo);
                    }
                }).subscribeOn(Schedulers.computation()).cache();

                cache.put(account.getId(), observable);
            }
            observable = observable.doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LOGGER.error("Failed to get stickers", throwable);
                }
            });
            observable = observable.onErrorComplete();
            return observable;
        }

        @Nullable
        public static SmartTagList get(final Account2 account) {
            // Blocks until the load finishes; returns null when the load completed empty after an
            // error.
            return load(account).blockingGet();
        }

        public static synchronized void clearCache()
        {
            cache.clear();
        }

        /**
         * Clears the cache for all accounts and starts a reload for this account in the
         * background; a later get waits on that same cached load. The caller may dispose the
         * returned subscription.
         */
        public static Disposable refresh(final Account2 account)
        {
            clearCache();
            return load(account).observeOn(Schedulers.computation()).subscribe();
        }

        /**
         * Template stickers for the current user.
         */
        private static Observable<SmartTagInfo> createDefaultTags(final Account2 account)
        {
            // Emits one template info per default tag name, paired with STICKER_IDS by position
            // and bound to the account's default notebook; e.g. four names give infos for the
            // first four ids. When the names cannot be read, nothing is emitted but the stream
            // still completes.
            return Observable.create(new ObservableOnSubscribe<SmartTagInfo>() {
                @Override
                public void subscribe(ObservableEmitter<SmartTagInfo> emitter) throws Exception {
                    final Context context = Evernote.getAppContext();

                    String[] defaultTags = null;

                    try {
                        try {
                            defaultTags = context.getResources().getStringArray(com.evernote.android.multishotcamera.R.array.amsc_smartnb_sticker_default_tag);
                            defaultTags = CollectionUtils.removeEmptyStrings(defaultTags, false);
                        } catch (Throwable e) {
                            LOGGER.warn(e);
                            return;
                        }

                        if (defaultTags == null) {
                            return;
                        }

                        String defaultNotebookGuid = account.getAccountInfo().getDefaultNotebookGuid();
                        String notebookName = null;
                        // Without a default notebook guid the template carries no notebook name.
                        if (!TextUtils.isEmpty(defaultNotebookGuid)) {
                            notebookName = account.getNotebookProvider().getNotebookName(defaultNotebookGuid, false);
                        }
                        for (int i = 0; i < defaultTags.length; i++) {
                            emitter.onNext(new SmartTagInfo(STICKER_IDS[i])
                                            .setTagName(defaultTags[i])
                                            .setNotebookGuid(defaultNotebookGuid)
                                            .setNotebookName(notebookName)
                            );
                        }
                    } finally {
                        // the stream always completes, also when no default tags could be read
                        emitter.onComplete();
                    }
                }
            });
        }

        /**
         * Query all smart tag stickers from the account-specific database.
         *
         * @return The stored {@link SmartTagInfo} rows. Can be empty.
         */
        private static Observable<SmartTagInfo> queryDbTags(final Account2 account)
        {
            // Resolves a tag name for every row with a tag guid. Rows with a notebook guid get its
            // name; rows without one are bound to the default notebook, both in memory and in the
            // database.
            return ProviderQueries.uriQuery(ScannableUris.SmartTags.uri)
                    .execute(account, ROW_CONVERTER)
                    .map(new Function<SmartTagInfo, SmartTagInfo>() {
                        @Override
                        public SmartTagInfo apply(SmartTagInfo smartTagInfo) throws Exception {
                            if (smartTagInfo.tagGuid != null) {
                                smartTagInfo.setTagName(account.getResourceProvider().getTagName(smartTagInfo.tagGuid, smartTagInfo.tagLinked));
                            }

                            return smartTagInfo;
                        }
                    }).map(new Function<SmartTagInfo, SmartTagInfo>() {
                        // These fields keep the default-notebook lookup for later rows of the same
                        // stream; the lookup is repeated while the guid is still null.
                        private String defaultNotebookGuid;
                        private String defaultNotebookName;
                        @Override
                        public SmartTagInfo apply(SmartTagInfo smartTagInfo) {
                            if (smartTagInfo.notebookGuid != null) {
                                smartTagInfo.setNotebookName(
                                        account.getNotebookProvider().getNotebookName(smartTagInfo.notebookGuid, smartTagInfo.notebookLinked));
                            } else {
                                if (defaultNotebookGuid == null) {
                                    defaultNotebookGuid = account.getAccountInfo().getDefaultNotebookGuid();
                                    defaultNotebookName = (defaultNotebookGuid != null) ?
                                            account.getNotebookProvider()
                                                    .getNotebookName(defaultNotebookGuid, false) : null;
                                }

                                if (defaultNotebookGuid != null) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("notebook_guid", defaultNotebookGuid);
                                    // Writes the default notebook guid back into the row so the
                                    // next load reads it from the database; the linked and
                                    // business flags are cleared in memory only.
                                    account.getSyncClock().update(ScannableUris.SmartTags.uri, cv,
                                            "sticker_id=?", new String[]{String.valueOf(smartTagInfo.stickerId)});
                                    smartTagInfo.setNotebookName(defaultNotebookName)
                                            .setNotebookGuid(defaultNotebookGuid)
                                            .setNotebookLinked(false)
                                            .setNotebookBusiness(false);
                                }
                            }
                            LOGGER.debug("smart tags: " + smartTagInfo);
                            return smartTagInfo;
                        }
                    });
        }

        /**
         * Database values win per group: the notebook fields are taken from the template only when
         * the row has no notebook guid, and the tag fields only when it has no tag guid. E.g. a
         * row with a tag guid but no notebook keeps its tag and gets the template notebook. dbInfo
         * itself is changed and returned.
         */
        @NonNull
        protected static SmartTagInfo mergeInfo(@NonNull SmartTagInfo info, @NonNull SmartTagInfo dbInfo)
        {
            if (TextUtils.isEmpty(dbInfo.getNotebookGuid()))
            {
                dbInfo.setNotebookGuid(info.notebookGuid)
                        .setNotebookName(info.notebookName)
                        .setNotebookLinked(info.notebookLinked)
                        .setNotebookBusiness(info.notebookBusiness);
            }
            if (TextUtils.isEmpty(dbInfo.getTagGuid()))
            {
                dbInfo.setTagGuid(info.tagGuid)
                        .setTagName(info.tagName)
                        .setTagLinked(info.tagLinked);
            }
            return dbInfo;
        }

        public SmartTagInfo getInfo(int stickerId)
        {
            return stickers.get(stickerId);
        }

        /**
         * Keys are the sticker enum names found through PageCamSmartTag.fromInt; a value is null
         * when the sticker has no tag name.
         */
        public Bundle toBundle()
        {
            Bundle bundle = new Bundle();
            for (int i = 0; i < stickers.size(); i++)
            {
                int id = stickers.keyAt(i);
                SmartTagInfo smartTagInfo = stickers.valueAt(i);
                bundle.putString(PageCamSmartTag.fromInt(id).toString(), smartTagInfo.getTagName());
            }
            return bundle;
        }

        @Override
        public Iterator<SmartTagInfo> iterator()
        {
            // Walks the array by index, so stickers come out in ascending sticker id order rather
            // than STICKER_IDS order; removal is not supported.
            return new Iterator<SmartTagInfo>()
            {
                private int position = 0;

                @Override
                public SmartTagInfo next()
                {
                    int id = stickers.keyAt(position);
                    position++;
                    return stickers.get(id);
                }

                @Override
                public boolean hasNext()
                {
                    return position < stickers.size();
                }

                @Override
                public void remove()
                {
                    throw new IllegalStateException("not supported");
                }
            };
        }

        public int size()
        {
            return stickers.size();
        }
    }

    /**
     * Keys for the selection and help state kept in the saved instance state.
     */
    protected static final String SI_SELECTION_TYPE = "SI_SELECTION_TYPE";
    protected static final String SI_STICKER_ID = "SI_STICKER_ID";
    protected static final String SI_TRANSIENT_NB_GUID = "SI_TRANSIENT_NB_GUID";
    protected static final String SI_HIDE_HELP = "SI_HIDE_HELP";
    protected static final String SI_SHOWING_HELP = "SI_SHOWING_HELP";

    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    protected static final int REQUEST_CHOOSE_NB = 1000;

    protected static final int REQUEST_SELECT_TAG = 1001;

    /**
     * Dialog ids passed to betterShowDialog and betterRemoveDialog and built in buildDialog.
     */
    protected static final int DIALOG_PROGRESS = 3;
    protected static final int DIALOG_ALERT_ERROR = 4;
    protected static final int DIALOG_SMART_NOTEBOOK_HELP = 5;
}
