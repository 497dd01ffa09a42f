/*
 * Shows a dialog where the user picks one kind of refine-search filter, chosen by the integer list
 * type in the arguments: tags (0), notebooks (1), location options (2), date limits (3), or fixed
 * string-array options (4 and 6). onCreateView finds the parent RefineSearchFragment and calls
 * initFromArguments, which restores the selection and starts loadData; loadData fills the options
 * on a background thread, then posts setupSpinner and setupAdapter through the handler.
 * SelectionAdapter keeps the selection as item keys mapped to flags and turns it into the value
 * passed to the parent's setFilterValue on Apply. For locations, network and GPS listeners fill
 * lastLocation; updates stop in onPause and onDestroy and restart in onResume. onSaveInstanceState
 * writes the same bundle keys that initFromArguments reads back.
 */
package com.evernote.ui.search.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EnDialogFragment;
import com.evernote.ui.SearchActivity.DateParam;
import com.evernote.ui.SearchActivity.LocationParam;
import com.evernote.ui.SearchActivity.NotebookParam;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.search.RefineSearchFragment;
import com.evernote.util.SystemServices;
import com.evernote.util.TextHelper;
import com.evernote.util.ToastUtils;

import taglist.TagListResult;
import logging2.TagLogger;
import app.scan.ContextUtilsKt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Refine Search Dialog Fragment. Display Search options such as tags, notebooks, date, and location. Based on user selection
 * in this screen, we refine the search results.
 */
@SuppressWarnings({"deprecation", "WeakerAccess"})
public class
RefineSearchDialogFragment extends EnDialogFragment<BetterFragmentActivity> {
    protected static final TagLogger log = TagLogger.forClass(RefineSearchDialogFragment.class);

    private TextView headerText;
    // Taken from the parent's search activity in onCreateView before initFromArguments runs; it
    // picks the header text, which tag query is used and whether notebooks come from the business
    // or personal source.
    private boolean businessMode;

    protected RefineSearchFragment parentFragment;
    protected ListView listView = null;
    protected ProgressBar progressBar = null;
    // Flat option labels for list types without tabs (2, 4, 6), filled by loadStaticOptions;
    // getCount, getItem and getLabel fall back to it for those types.
    protected ArrayList<String> options;
    // Maps a tab name to its row labels for list types 0, 1 and 3; the adapter reads only the list
    // under selectedTab, so that entry must exist once the adapter is built.
    protected HashMap<String, ArrayList<String>> optionsByTab;
    protected SelectionAdapter adapter;
    protected String defaultTab;
    // Set to defaultTab at the end of loadData and changed by the spinner; each adapter lookup and
    // the per-tab date map are keyed by it.
    protected String selectedTab;
    protected DatePickerDialog datePicker;
    // Per-tab custom date typed as MM-dd-yyyy, written by the date picker or restored from saved
    // state; it is created in onCreateView before initFromArguments, which may already write to
    // it.
    protected HashMap<String, String> dates;
    // Filled by either location listener, or rebuilt from saved latitude and longitude;
    // getLocationParam returns null while it is still null.
    protected Location lastLocation;
    // Item keys to mark as selected when the adapter is built; initFromArguments may replace it
    // with a bundle list that can be null, which the adapter tolerates.
    protected ArrayList<String> selected;
    // Row last toggled in toggleItem; getNotebookParam reads the notebook at this row of the
    // current tab, so it stays -1 and yields null until a row is tapped.
    protected int selectedPosition = -1;
    protected boolean askedLocationPermissions = false;
    private Spinner spinner = null;
    private LocationManager locationManager;
    // Guards against registering the two listeners twice, since registration is attempted from
    // getCurrentLocation2, onActivityResult and onResume.
    private boolean locationUpdatesActive;

    // Each fix replaces lastLocation and swaps the progress bar for the list, which setupAdapter
    // leaves hidden for location lists until a location is known.
    private LocationListener networkListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            lastLocation = location;
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        public void onProviderDisabled(String arg0) {
        }

        public void onProviderEnabled(String arg0) {
        }

        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
        }
    };

    // Same handling as the network listener, so whichever provider reports first reveals the list.
    private LocationListener gpsListener = new LocationListener() {

        public void onLocationChanged(Location location) {
            lastLocation = location;
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        public void onProviderDisabled(String arg0) {
        }

        public void onProviderEnabled(String arg0) {
        }

        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
        }
    };

    // Parallel to optionsByTab for notebooks: same tabs and positions, each entry a guid plus ":"
    // and a type digit (0 personal, 1 linked, 2 business linked).
    private HashMap<String, ArrayList<String>> notebookGuidsByTab;
    // Created on the thread that builds the fragment; loadData uses it only to post the UI setup
    // back to that thread, while handleMessage just logs.
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            log.info("mHandler()::handleMessage()");
        }
    };
    // Set by updateMultiSelect and passed to the adapter; false keeps only one selected item at a
    // time.
    private boolean multiSelect = false;
    private Cursor cursor = null;
    private NotebookParam notebookParam;
    private LocationParam locationParam;
    // -1 until initFromArguments reads LIST_TYPE; every switch in this class branches on it.
    protected int listType = -1;


    /**
     * Class for selection adapter.
     */
    public class SelectionAdapter extends BaseAdapter {

        /**
         * Keys map to TRUE when selected; deselecting stores FALSE instead of removing the key, so
         * every reader checks the flag, not just presence.
         */
        private HashMap<String, Boolean> selectionMap = new HashMap<String, Boolean>();
        LayoutInflater inflater;
        boolean allowMulti;

        /**
         * Seeds the selection from the restored selected list so previously chosen rows show as
         * checked once the adapter exists.
         */
        public SelectionAdapter(Activity activity, boolean multi) {
            inflater = LayoutInflater.from(activity);
            if (selected != null) {
                for (String itemId : selected) {
                    selectionMap.put(itemId, Boolean.TRUE);
                }
            }
            allowMulti = multi;
        }

        /**
         * Also empties the outer selected list so a later save of state without an adapter
         * restores nothing.
         */
        public void clearSelection() {
            selectionMap.clear();
            if (selected != null) {
                selected.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * Returns null rather than an empty list when no key is flagged TRUE; callers such as
         * getNotebookParam check for both.
         */
        public ArrayList<String> getSelectedItems() {
            ArrayList<String> selectedItems = null;
            for (String key : selectionMap.keySet()) {
                if (selectionMap.get(key)) {
                    if (selectedItems == null) {
                        selectedItems = new ArrayList<String>();
                    }

                    selectedItems.add(key);
                }
            }
            return selectedItems;
        }

        /**
         * For dates (type 3) it clears only the keys of the current tab, since getItem builds
         * "option@tab" keys, giving one choice per tab but several across tabs; other
         * single-select types clear everything, and multi-select keeps all.
         */
        private void select(String itemId) {
            if (listType == 3) {
                if (optionsByTab.get(selectedTab) != null) {
                    int len = optionsByTab.get(selectedTab).size();
                    for (int i = 0; i < len; i++) {
                        selectionMap.remove(getItem(i));
                    }
                }
            } else if (!allowMulti) {
                selectionMap.clear();
            }

            selectionMap.put(itemId, Boolean.TRUE);
        }

        /**
         * When clickedFromDate is true an already selected row stays selected instead of toggling
         * off, so picking a date in the picker always leaves its row checked.
         */
        public void toggleItem(int position, boolean clickedFromDate) {
            String itemId = (String) getItem(position);

            selectedPosition = position;

            if (selectionMap.containsKey(itemId)) {
                if (selectionMap.get(itemId) && !clickedFromDate) {
                    selectionMap.put(itemId, Boolean.FALSE);
                } else {
                    select(itemId);
                }
            } else {
                select(itemId);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Tabbed types count only the current tab's list; if optionsByTab is still null they
            // fall through to options, which is 0 when that too is null.
            if (listType == 0 || listType == 1 || listType == 3) {
                if (optionsByTab != null) {
                    return optionsByTab.get(selectedTab).size();
                }
            }

            return options != null ? options.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // The key returned here is what selectionMap stores: the tag name for 0, the notebook
            // guid without its type suffix for 1, and "option@tab" for 3.
            switch (listType) {
                case 0:
                    return optionsByTab.get(selectedTab).get(position);
                case 1:
                    return getNotebookGuid(selectedTab, position);
                case 3:
                    // For option "O" under tab "T" the key is "O@T", which getDateParams and
                    // onSaveInstanceState later split on "@".
                    return optionsByTab.get(selectedTab).get(position) + "@" + selectedTab;
                case 2:
                case 4:
                case 6:
                case 5:
                default:
                    return options.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Unlike getItem, this always returns the visible text, so notebook rows show names while
         * their keys are guids.
         */
        public String getLabel(int position) {
            switch (listType) {
                case 0:
                case 1:
                case 3:
                    return optionsByTab.get(selectedTab).get(position);
                case 2:
                case 4:
                case 6:
                default:
                    return options.get(position);
            }
        }

        /**
         * Splits each selected "option@tab" key; when the option equals the localized "other"
         * string the custom date stored for that tab replaces it, so "other@T" with dates T mapped
         * to "03-05-…" yields a DateParam for T with that custom date.
         */
        public ArrayList<DateParam> getDateParams() {
            Iterator<String> it = selectionMap.keySet().iterator();
            ArrayList<DateParam> dates = new ArrayList<DateParam>();
            while (it.hasNext()) {
                String keyVal = it.next();
                if (keyVal != null && selectionMap.get(keyVal)) {
                    String[] data = keyVal.split("@");
                    if (data.length >= 2) {
                        String date = data[0];
                        if (getString(R.string.other).equalsIgnoreCase(data[0])) {
                            date = RefineSearchDialogFragment.this.dates.get(data[1]);
                        }
                        dates.add(new DateParam(data[1], date));
                    }
                }
            }

            return dates;
        }

        /**
         * The result describes the notebook at selectedPosition in the current tab, not one read
         * from selectionMap, so it depends on the last tapped row.
         */
        public NotebookParam getNotebookParam() {
            if (getSelectedItems() == null || getSelectedItems().size() == 0) {
                return null;
            }

            if (selectedPosition != -1) {
                NotebookParam notebookParam = RefineSearchDialogFragment.this.getNotebookParam
                        (RefineSearchDialogFragment.this.selectedTab, RefineSearchDialogFragment.this
                                .selectedPosition);
                return notebookParam;
            }

            return null;
        }

        /**
         * Takes the label from whichever key the iteration over selectionMap ends on and pairs it
         * with lastLocation's coordinates; null without a location fix.
         */
        public LocationParam getLocationParam() {
            if (getSelectedItems() == null || getSelectedItems().size() == 0) {
                return null;
            }

            String selectedItem = null;
            Iterator<String> it = selectionMap.keySet().iterator();

            while (it.hasNext()) {
                selectedItem = it.next();
            }

            if (selectedItem != null && lastLocation != null) {
                LocationParam locationParam = new LocationParam(lastLocation.getLatitude(),
                        lastLocation.getLongitude(), selectedItem);
                return locationParam;
            }

            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = null;
            try {
                if (convertView == null) {
                    rowView = inflater.inflate(R.layout
                            .refine_search_advanced_row, parent, false);
                } else {
                    rowView = convertView;
                }

                // The last row gets a different background only when the list has at least eight
                // rows; for 8 rows, position 7 qualifies.
                rowView.setBackgroundResource((position == (getCount() - 1)) && (position >= 7) ?
                        R.drawable.btn_largepadded_textbg : R.drawable
                        .common_selector_button_transparent);
                final TextView textView = rowView.findViewById(R.id.name);
                final ImageView selection = rowView.findViewById(R.id.selection);
                final TextView isEmpty = rowView.findViewById(R.id.isEmpty);

                String label = getLabel(position);
                String dataKey = (String) getItem(position);
                textView.setText(label);
                // Selected rows use the theme's primary color and show the check image; others
                // hide it with INVISIBLE so row layout keeps its width.
                if (selectionMap.containsKey(dataKey) && selectionMap.get(dataKey)) {
                    textView.setTextColor(ContextUtilsKt.getThemeColor(activity, R.attr.colorPrimary));
                    selection.setVisibility(View.VISIBLE);
                } else {
                    textView.setTextColor(ContextUtilsKt.getThemeColor(activity, R.attr.typePrimary));
                    selection.setVisibility(View.INVISIBLE);
                }

                // The last date row is the custom-date row: it shows the stored date only when the
                // tab has one and the row is selected, otherwise a tap-to-choose prompt.
                if (listType == 3) {
                    if (position == (getCount() - 1)) {
                        if (!dates.containsKey(selectedTab) || !selectionMap.containsKey(dataKey) ||
                                !(selectionMap.get(dataKey))) {
                            isEmpty.setTextColor(ContextUtilsKt.getThemeColor(activity, R.attr.typeTertiary));
                            isEmpty.setText(R.string.tap_to_choose_date);
                        } else {
                            isEmpty.setTextColor(ContextUtilsKt.getThemeColor(activity, R.attr.colorPrimary));
                            isEmpty.setText(dates.get(selectedTab));
                        }
                        isEmpty.setVisibility(View.VISIBLE);
                    } else {
                        isEmpty.setVisibility(View.GONE);
                    }
                }
            } catch (Exception exc) {
                log.error("error converting view", exc);
            }
            return rowView;
        }
    }

    // Writes the list type into the caller's bundle before attaching it, so the same bundle
    // carries LIST_TYPE into initFromArguments.
    public static RefineSearchDialogFragment newInstance(int type, Bundle args) {
        RefineSearchDialogFragment fragment = new RefineSearchDialogFragment();
        fragment.setStyle(STYLE_NO_TITLE, 0);
        args.putInt("LIST_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    // Starts location updates only when the location preference allows it, no fix newer than five
    // minutes is held, the network is reachable for request code 2, and the location permission is
    // granted.
    private void getCurrentLocation2() {
        if (!canUseLocation(activity)) {
            return;
        }

        // This returns without requesting updates when a held fix is stamped less than 300000 ms
        // (five minutes) before now.
        if ((lastLocation != null) && lastLocation.getTime() > System.currentTimeMillis() - 300000) {
            return;
        }

        // With target request code 2 and no network, the dialog shows a toast and closes instead
        // of waiting for a fix.
        if (this.getTargetRequestCode() == 2 && AppHelper.isNetworkUnreachable(activity)) {
            ToastUtils.show(R.string.data_off, Toast.LENGTH_LONG);
            dismiss();
            return;

        }
        if (!PermissionManager.get().hasPermission(Permission.LOCATION)) {

            log.error("No location permission");

            return;
        }
        locationManager = SystemServices.getLocationManager(Evernote.getAppContext());
        try {
            // Both providers are requested with zero interval and distance, so every update
            // reaches the listeners until stopLocationUpdates removes them.
            if (!locationUpdatesActive) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                        networkListener);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
                locationUpdatesActive = true;
            }
        } catch (SecurityException se) {
            log.error("getCurrentLocation() Security Exception::error" + se.toString(), se);
        } catch (Exception exc) {
            log.error("getCurrentLocation()::error=", exc);
            return;
        }

        // If neither provider is enabled the user is offered the system location settings;
        // returning from there lands in onActivityResult with code 1.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationSettingsDialog();
        }
    }

    // Option loading runs off the main thread because the tag and notebook loaders query
    // providers; the views are touched only in the posted runnable.
    private void loadData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (listType) {
                    case 0:
                        loadTagOptions();
                        break;
                    case 1:
                        loadNotebookOptions();
                        break;
                    case 2:
                    case 4:
                    case 6:
                        loadStaticOptions();
                        break;
                    case 3:
                        loadDateOptions();
                        break;
                    default:
                        break;
                }

                // multiSelect and selectedTab are set here before the post, so setupSpinner and
                // setupAdapter see the loaded tab and selection mode.
                updateMultiSelect();
                selectedTab = defaultTab;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupSpinner();
                        setupAdapter();
                    }
                });
            }
        }).start();
    }

    // For location lists without a fix the progress bar stays up until a listener receives a
    // location.
    protected void setupAdapter() {
        adapter = new SelectionAdapter(activity, multiSelect);
        listView.setAdapter(adapter);
        if (listType != 2 || lastLocation != null) {
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    // Reads shared notebooks from the linked-notebooks URI with the business flag appended as a
    // path segment, tagging guids ":2" for business and ":1" otherwise; errors are logged and
    // leave the lists partly filled.
    private void readLinkedNotebooks(ArrayList<String> displayNotebookNames,
                                     ArrayList<String> displayNotebookGuids, boolean isBusiness) {
        try {
            cursor = getAccount().getTagProvider()
                    .query(ScannableUris.LinkedNotebooks.linkedNotebooksUri.buildUpon()
                            .appendEncodedPath(Boolean.toString(isBusiness)).build(), null,
                            null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String displayName = cursor.getString(cursor.getColumnIndex("share_name"));
                    String guid = cursor.getString(cursor.getColumnIndex("guid"));
                    displayNotebookNames.add(displayName);
                    displayNotebookGuids.add(guid + ":" + ((isBusiness) ? 2 : 1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception exc) {
            log.error("error reading data for linked notebooks", exc);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception exc) {
                //Do nothing
            }
        }
    }

    // Lists personal notebooks ordered by upper-cased name with localized collation, tagging guids
    // ":0"; a notebook whose guid equals the stored notebook guid preference is skipped when that
    // preference is set.
    private void readPersonalNotebooks(ArrayList<String> displayNotebookNames,
                                       ArrayList<String> displayNotebookGuids) {
        try {
            cursor = getAccount().getTagProvider()
                    .query(ScannableUris.Notebooks.notebooksUri,
                            null, null, null,
                            " UPPER (" + "name" + ") COLLATE LOCALIZED ASC");
            if (cursor != null && cursor.moveToFirst()) {
                String linkedGuid = (String) getAccount().getSettings().getNotebookGuidPref().getValueOr("");
                do {
                    String guid = cursor.getString(cursor.getColumnIndex("guid"));
                    if (TextHelper.isEmpty(linkedGuid) || !TextHelper.contentEquals(guid,
                            linkedGuid)) {
                        String notebookName = cursor.getString(cursor.getColumnIndex("name"));
                        displayNotebookNames.add(notebookName);
                        displayNotebookGuids.add(guid + ":0");
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception exc) {
            log.error("error in readPersonalNotebooks", exc);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception exc) {
                //Do nothing
            }
        }
    }

    // Drops the ":type" suffix, so "abc:2" gives "abc"; the row's key must match the guid stored
    // from NOTEBOOK_GUID for it to show as selected.
    protected String getNotebookGuid(String tab, int position) {
        String guidWithType = notebookGuidsByTab.get(tab).get(position);
        String[] parts = guidWithType.split(":");
        return parts[0];
    }

    // "abc:2" gives guid "abc" with type 2, so the last flag passed is true; type 1 sets the third
    // flag, and a missing suffix leaves type 0.
    protected NotebookParam getNotebookParam(String tab, int position) {
        String guidWithType = notebookGuidsByTab.get(tab).get(position);
        String[] parts = guidWithType.split(":");
        String guid = parts[0];
        int notebookType = 0;
        if (parts.length > 1) {
            notebookType = Integer.parseInt(parts[1]);
        }

        String name = optionsByTab.get(selectedTab).get(position);
        return new NotebookParam(guid, name, notebookType == 1, notebookType == 2);
    }

    // Saved state wins over the fragment arguments unless it is null or empty; headerText, dates
    // and businessMode must already be set by onCreateView because this method uses them.
    protected boolean initFromArguments(Bundle args, Bundle bundle) {
        if (args == null) {
            dismiss();
            return false;
        }

        if (bundle == null || bundle.isEmpty()) {
            bundle = args;
        }

        listType = bundle.getInt("LIST_TYPE");
        int headerTxt = -1;

        if (selected == null) {
            selected = new ArrayList<String>();
        }

        askedLocationPermissions = bundle.getBoolean("SI_ASKED_LOCATION_PERMISSIONS", false);

        switch (listType) {
            case 0:
                headerTxt = R.string.search_for_tags;
                selected = bundle.getStringArrayList("SELECTED_STRING_LIST");
                break;
            case 1:
                headerTxt = businessMode == true ? R.string.search_for_business_notebooks : R
                        .string.search_for_notebooks;
                notebookParam = new NotebookParam(bundle.getString("NOTEBOOK_GUID"),
                        bundle.getString("NOTEBOOK_NAME"));
                selected.add(notebookParam.guid);
                break;
            case 2:
                // A restored location needs the label plus both coordinates, with -1 meaning
                // absent; it rebuilds lastLocation so Apply works without a new fix, otherwise a
                // fresh location is requested.
                if (bundle.getString("SELECTED_STRING_LIST") != null && bundle.getDouble
                        ("LOCATION_LAT", -1) != -1 && bundle.getDouble("LOCATION_LON", -1) != -1) {
                    locationParam = new LocationParam(bundle.getDouble("LOCATION_LAT"),
                            bundle.getDouble("LOCATION_LON"), bundle.getString
                            ("SELECTED_STRING_LIST"));
                    selected.add(locationParam.label);
                    if (lastLocation == null) {
                        lastLocation = new Location("");
                    }

                    lastLocation.setLatitude(locationParam.latitude);
                    lastLocation.setLongitude(locationParam.longitude);
                } else {
                    getCurrentLocation2();
                }

                headerTxt = R.string.search_for_location;
                break;
            case 3:
                // The two lists are parallel; a saved date not among the default limits is a
                // custom date, stored under its tab in dates and replaced by the "other" label, so
                // the key becomes "other@tab".
                ArrayList<String> comparators = bundle.getStringArrayList("DATE_SPINNER");
                ArrayList<String> date = bundle.getStringArrayList("DATE_VALUE");
                List<String> default_dates = Arrays.asList(activity.getResources().getStringArray
                        (R.array.date_limits));
                if (comparators != null && date != null) {
                    for (int i = 0; i < comparators.size(); i++) {
                        String currentDate = date.get(i);
                        if (!default_dates.contains(currentDate)) {
                            dates.put(comparators.get(i), currentDate);
                            currentDate = getString(R.string.other);
                        }

                        selected.add(currentDate + "@" + comparators.get(i));
                    }
                }
                headerTxt = R.string.search_for_dates;
                break;
            case 4:
                headerTxt = R.string.search_for_title;
                selected = bundle.getStringArrayList("SELECTED_STRING_LIST");
                break;
            case 6:
                headerTxt = R.string.search_for_resource_type;
                selected = bundle.getStringArrayList("SELECTED_STRING_LIST");
                break;
            case 5:
            default:
                break;
        }

        headerText.setText(headerTxt);
        loadData();
        return true;
    }

    // Only the global GPS or network use preference is consulted here.
    protected boolean canUseLocation(@NonNull Activity activity) {
        return PrefKeys.gpsAndOrNetworkUseEnabled.getValue();
    }

    // Every date tab shares the same list of limit labels; "created" is the starting tab.
    protected void loadDateOptions() {
        ArrayList<String> dateList = new ArrayList<String>();
        String[] labels = activity.getResources().getStringArray(R.array.date_options);
        Collections.addAll(dateList, activity.getResources().getStringArray(R.array.date_limits));
        if (optionsByTab == null) {
            optionsByTab = new HashMap<String, ArrayList<String>>();
        } else {
            optionsByTab.clear();
        }

        // Tabs come from the date option labels, so the spinner lists them in sorted order.
        for (String label : labels) {
            optionsByTab.put(label, dateList);
        }

        defaultTab = activity.getResources().getString(R.string.created);
    }

    protected void loadNotebookOptions() {
        if (optionsByTab == null) {
            optionsByTab = new HashMap<String, ArrayList<String>>();
            notebookGuidsByTab = new HashMap<String, ArrayList<String>>();
        } else {
            optionsByTab.clear();
            notebookGuidsByTab.clear();
        }

        // Business mode lists only business linked notebooks; otherwise personal notebooks are
        // followed by non-business linked ones under one "Personal" tab.
        if (businessMode) {
            ArrayList<String> displayNotebookNames = new ArrayList<String>();
            ArrayList<String> displayNotebookGuids = new ArrayList<String>();
            readLinkedNotebooks(displayNotebookNames, displayNotebookGuids, true);
            optionsByTab.put("Business", displayNotebookNames);
            notebookGuidsByTab.put("Business", displayNotebookGuids);
            defaultTab = "Business";
        } else {
            ArrayList<String> personalNames = new ArrayList<String>();
            ArrayList<String> linkedNames = new ArrayList<String>();
            ArrayList<String> mergedGuids = new ArrayList<String>();
            ArrayList<String> notebookGuids = new ArrayList<String>();
            // These copies start from still-empty lists, so the display lists receive only what
            // the addAll calls below append.
            ArrayList<String> displayNotebookNames = new ArrayList<String>(personalNames);
            ArrayList<String> displayNotebookGuids = new ArrayList<String>(mergedGuids);
            readPersonalNotebooks(personalNames, notebookGuids);
            displayNotebookNames.addAll(personalNames);
            displayNotebookGuids.addAll(mergedGuids);
            readLinkedNotebooks(linkedNames, notebookGuids, false);
            personalNames.addAll(linkedNames);
            mergedGuids.addAll(notebookGuids);
            displayNotebookNames.addAll(linkedNames);
            displayNotebookGuids.addAll(notebookGuids);
            optionsByTab.put("Personal", displayNotebookNames);
            notebookGuidsByTab.put("Personal", displayNotebookGuids);
            defaultTab = "Personal";
        }
    }

    // Tag names are read from column 1 and duplicates dropped, all under a single "Default" tab,
    // which hides the spinner; a failed query leaves the list empty.
    protected void loadTagOptions() {
        TagListResult mCursor = null;
        ArrayList<String> displayTags = new ArrayList<String>();
        try {
            if (businessMode) {
                mCursor = getAccount().getResourceProvider().queryTags(3);
            } else {
                mCursor = getAccount().getResourceProvider().queryAllTags(3);
            }
            if (mCursor != null) {
                int count = mCursor.getCount();
                for (int i = 0; i < count; i++) {
                    if (mCursor.getCursor().moveToPosition(i) && !displayTags.contains((mCursor.getCursor().getString(1)))) {
                        displayTags.add(mCursor.getCursor().getString(1));
                    }
                }
            }
        } catch (Exception exc) {
            log.error("Can't read tags::error" + exc.toString(), exc);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        if (optionsByTab == null) {
            optionsByTab = new HashMap<String, ArrayList<String>>();
        } else {
            optionsByTab.clear();
        }

        optionsByTab.put("Default", displayTags);
        defaultTab = "Default";
    }

    // Types 2, 4 and 6 each read one fixed string array; other types leave id at -1.
    protected void loadStaticOptions() {
        options = new ArrayList<String>();

        int id = -1;
        switch (listType) {
            case 2:
                id = R.array.locations;
                break;
            case 4:
                id = R.array.title_options;
                break;
            case 6:
                id = R.array.note_types;
                break;
            case 5:
            default:
                break;
        }

        String[] types = activity.getResources().getStringArray(id);
        Collections.addAll(options, types);
    }

    // Types not listed keep the previous value, which starts as false.
    protected void updateMultiSelect() {
        switch (listType) {
            case 10:
                multiSelect = true;
                break;
            case 6:
                multiSelect = true;
                break;
            case 4:
                multiSelect = false;
                break;
            case 0:
                multiSelect = true;
                break;
            case 1:
                multiSelect = false;
                break;
            case 3:
                multiSelect = true;
                break;
            case 2:
                multiSelect = false;
                break;
            default:
                break;
        }
    }

    protected void setupSpinner() {
        // With one tab or none, the spinner stays hidden and the default tab is used.
        if (optionsByTab == null || optionsByTab.size() == 1) {
            spinner.setVisibility(View.GONE);
            return;
        }

        if (optionsByTab.keySet().size() > 1) {
            Set<String> set = optionsByTab.keySet();
            String[] tabs = set.toArray(new String[set.size()]);
            // Tabs are sorted alphabetically, so spinner order does not follow map order and
            // selectedTab is located by value.
            Arrays.sort(tabs);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity,
                    android.R.layout.simple_spinner_item, tabs);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            spinner.setSelection(spinnerAdapter.getPosition(selectedTab));
            spinner.setVisibility(View.VISIBLE);

            // Changing tab only swaps which list the adapter reads; the selection map keeps
            // entries from other tabs.
            spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedItemView, int
                        position, long id) {
                    selectedTab = (String) spinnerAdapter.getItem(position);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // For business notebook lists the spinner is hidden and the tab at sorted index 1 is
            // selected.
            if (listType == 1 && businessMode) {
                spinner.setVisibility(View.GONE);
                selectedTab = (String) spinnerAdapter.getItem(1);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    // index is the custom-date row; the picker opens on the tab's stored date, or today when there
    // is none or it fails to parse.
    protected void showDatePicker(final int index) {
        Calendar c = Calendar.getInstance();

        if (dates.containsKey(selectedTab)) {
            String myFormat = "MM-dd-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            try {
                c.setTime(sdf.parse(dates.get(selectedTab)));
            } catch (ParseException pe) {
                log.error("Exception while parsing the date", pe);
            }
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker paramDatePicker, int year, final int month,
                                  final int day) {
                // Month arrives zero-based, so month 2 and day 5 become "03" and "05", matching
                // the MM-dd-yyyy form parsed when the picker reopens.
                String dayToFormat = String.valueOf(day);
                if (dayToFormat.length() == 1) {
                    dayToFormat = "0" + dayToFormat;
                }

                String monthToFormat = String.valueOf(month + 1);
                if (monthToFormat.length() == 1) {
                    monthToFormat = "0" + monthToFormat;
                }

                dates.put(selectedTab, monthToFormat + "-" + dayToFormat + "-" + year);
                // Forces the custom row selected even if it was selected already, via the
                // clickedFromDate flag.
                adapter.toggleItem(index, true);
                datePicker.dismiss();
            }
        }, year, month, day);
        // Cancelling discards any stored date for the tab, so the row shows the prompt again.
        datePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                dates.remove(selectedTab);
                datePicker.dismiss();
            }
        });
        datePicker.show();
    }

    // Request code 1 is the return from the location settings screen; updates are registered if
    // they were not already active.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {

            if (locationManager != null && !locationManager.isProviderEnabled(LocationManager
                    .NETWORK_PROVIDER)) {
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }

            try {
                if (locationManager != null && !locationUpdatesActive) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                            networkListener);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                            gpsListener);
                    locationUpdatesActive = true;
                }
            } catch (SecurityException se) {
                log.error("onActivityResult() Security Exception::error" + se.toString(), se);
            } catch (Exception exc) {
                log.error("onActivityResult()::error=", exc);
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Clear empties the selection, sends a null filter of this list type to the parent
                // and closes.
                case R.id.btn_clear:
                    if (adapter != null) {
                        adapter.clearSelection();
                    } else {
                        log.warn("mBtnClickListener/onClick - btn_clear case, mAdapter is null");
                    }

                    if (parentFragment != null) {
                        parentFragment.setFilterValue(listType, null);
                    } else {
                        log.warn("mBtnClickListener/onClick - btn_clear case, mParentFragment is null");
                    }
                    dismiss();
                    break;
                // Apply sends a value whose shape depends on the type: a notebook, a location, a
                // list of date params, or the selected keys.
                case R.id.btn_apply:
                    if (adapter == null) {
                        log.warn("mBtnClickListener/onClick - btn_apply case, mAdapter is null");
                    } else if (parentFragment != null) {
                        switch (listType) {
                            case 1:
                                parentFragment.setFilterValue(listType, adapter.getNotebookParam());
                                break;
                            case 2:
                                parentFragment.setFilterValue(listType, adapter.getLocationParam());
                                break;
                            case 3:
                                parentFragment.setFilterValue(listType, adapter.getDateParams());
                                break;
                            default:
                                parentFragment.setFilterValue(listType, adapter.getSelectedItems());
                        }
                    } else {
                        log.warn("mBtnClickListener/onClick - btn_apply case, mParentFragment is null");
                    }
                    dismiss();
                    break;
            }
        }
    };

    // The parent is found by its fragment tag and its business flag read before initFromArguments,
    // so this dialog expects that fragment to be present.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refine_search_options_dialog, container, false);
        parentFragment = (RefineSearchFragment) getFragmentManager().findFragmentByTag
                ("AdvancedSearchFragment");
        listView = rootView.findViewById(R.id.nb_list);
        progressBar = rootView.findViewById(R.id.loading_spinner);
        headerText = rootView.findViewById(R.id.header_text);
        spinner = rootView.findViewById(R.id.options_spinner);
        View btnClear = rootView.findViewById(R.id.btn_clear);
        View btnApply = rootView.findViewById(R.id.btn_apply);
        dates = new HashMap<String, String>();
        businessMode = parentFragment.searchActivity.isBusinessAccount();
        initFromArguments(getArguments(), savedInstanceState);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View arg1, final int position, long arg3) {
                // On date lists the last row opens the picker instead of toggling; every other row
                // toggles.
                if (listType == 3 && position == (adapter.getCount() - 1)) {
                    showDatePicker(position);
                } else {
                    adapter.toggleItem(position, false);
                }
            }
        });

        btnApply.setOnClickListener(buttonClickListener);
        btnClear.setOnClickListener(buttonClickListener);

        return rootView;
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        stopLocationUpdates();
        super.onPause();
    }

    // Removes both listeners and clears the flag so onResume can register them again.
    private void stopLocationUpdates() {
        if (locationManager != null && locationUpdatesActive) {
            try {
                locationManager.removeUpdates(networkListener);
                locationManager.removeUpdates(gpsListener);
            } catch (SecurityException se) {
                log.error("onDestroy() Security Exception::error" + se.toString(), se);
            } catch (Exception exc) {

            }

            locationUpdatesActive = false;
        }
    }

    // Updates restart only if a location manager was obtained earlier, which happens only after
    // getCurrentLocation2 passed its checks.
    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setGravity(Gravity.CENTER);
        if (locationManager != null && !locationUpdatesActive) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                        networkListener);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                        gpsListener);
                locationUpdatesActive = true;
            } catch (Exception exc) {
                log.error("onResume()::error=", exc);
            }
        }
    }

    // The settings button starts the system location settings for result code 1 only while the
    // fragment is attached.
    private void showLocationSettingsDialog() {
        if (activity != null) {
            new AlertDialog.Builder(activity).setMessage(R.string.geolocation_not_enabled_settings_prompt).setTitle(R
                    .string.geolocation_not_enabled).setPositiveButton(R.string.settings,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (isAdded()) {
                                startActivityForResult(new Intent(Settings
                                        .ACTION_LOCATION_SOURCE_SETTINGS), 1);
                            }
                        }
                    }).setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the live selection when the adapter exists, else the list loaded at init.
        outState.putStringArrayList("SELECTED_STRING_LIST", adapter == null ? selected : adapter
                .getSelectedItems());
        outState.putInt("LIST_TYPE", listType);
        outState.putBoolean("SI_ASKED_LOCATION_PERMISSIONS", askedLocationPermissions);

        // Reverses initFromArguments: each "option@tab" key is split into parallel tab and value
        // lists, with the "other" label replaced by the tab's custom date.
        if (listType == 3) {
            ArrayList<String> comparators = new ArrayList<String>();
            ArrayList<String> dateValues = new ArrayList<String>();
            ArrayList<String> keys = adapter == null ? selected : adapter.getSelectedItems();
            if (keys != null) {
                for (String key : keys) {
                    String[] data = key.split("@");
                    if (data.length >= 2) {
                        comparators.add(data[1]);
                        dateValues.add(getString(R.string.other).equalsIgnoreCase(data[0]) ?
                                dates.get(data[1]) : data[0]);
                    }
                }
            }
            outState.putStringArrayList("DATE_SPINNER", comparators);
            outState.putStringArrayList("DATE_VALUE", dateValues);
        }

        // For location the SELECTED_STRING_LIST key holds a single label string here, which
        // initFromArguments case 2 reads with getString.
        if (locationParam != null) {
            outState.putDouble("LOCATION_LAT", locationParam.latitude);
            outState.putDouble("LOCATION_LON", locationParam.longitude);
            outState.putString("SELECTED_STRING_LIST", locationParam.label);
        }

        if (notebookParam != null) {
            outState.putString("NOTEBOOK_NAME", notebookParam.name);
            outState.putString("NOTEBOOK_GUID", notebookParam.guid);
        }

        super.onSaveInstanceState(outState);
    }
}
