/*
 * Shows the refine-search screen: a list of filter categories, each with its current selection as
 * a subtitle, and a header row showing a live note count. onCreate pulls the initial selections
 * from the hosting activity through SearchParamsListener, which onAttach sets up earlier in the
 * lifecycle. Tapping a row copies the current selection into filterArgs and opens a
 * RefineSearchDialogFragment; the chosen value comes back through setFilterValue. Each change
 * starts an UpdateEntityHelper, which rebuilds the query on a worker thread and writes the count
 * into countView. Clear resets the selections; apply hands them to the listener, pops the fragment
 * and runs the search.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.component.ComponentFinder;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteQuery;
import com.evernote.ui.search.dialogs.RefineSearchDialogFragment;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.SystemUtils;
import com.evernote.util.ViewUtils;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.Iterator;

public class RefineSearchFragment extends EvernoteFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final TagLogger LOG = TagLogger.forClass(RefineSearchFragment.class);

    protected RefineAdapter adapter;
    /**
     * Bound from the header row in RefineAdapter.getView, so it stays null until the header is
     * drawn, and count results that arrive earlier are dropped.
     */
    protected TextView countView;
    protected ListView listView;
    /**
     * Read from FILTER_BY in onResume; the values 0 and 7 let a non-empty query switch the count
     * to a search filter.
     */
    protected int filterBy;
    /**
     * When true, the count task skips the query and reports -1, which shows the "no notes found"
     * text.
     */
    protected boolean isFromSearchList;
    protected ArrayList<FilterType> filterTypes;
    /**
     * The fragment's own arguments Bundle, or a new one if none was passed, which is then reused
     * as the argument Bundle for every filter dialog.
     */
    protected Bundle filterArgs;
    protected String searchQuery;
    protected SearchActivity.NotebookParam selectedNotebook;
    /**
     * Set in onResume; when the stored id is missing (-1), BY_DATE_UPDATED_91 is used.
     */
    protected @NonNull NoteListCursor.SortOrder sortCriteria;
    public SearchActivity searchActivity;
    ArrayList<String> selectedTags;
    ArrayList<String> selectedAttachments;
    ArrayList<String> selectedTodos;
    ArrayList<SearchActivity.DateParam> selectedDates;
    protected SearchActivity.LocationParam selectedLocation;
    private SearchParamsListener searchListener;
    private View clearButton;
    private View applyButton;
    private ListPaddingAdjuster layoutHelper;

    private View rootView;

    private PluralFormatter pluralsFormatter;


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // listView.getAdapter() returns the list's adapter including the footer, whose data
            // object was passed as null, so the instanceof check rejects it.
            Object o = listView.getAdapter().getItem(position);

            if (o instanceof FilterType) {
                openFilterDialog((FilterType) o);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clear_button:
                    // Lists are emptied in place rather than set to null. filterArgs is cleared
                    // too, which also drops SORT_CRITERIA, FILTER_BY and SEARCH_QUERY, so the next
                    // onResume reads their defaults.
                    selectedNotebook = null;
                    if (selectedTags != null) {
                        selectedTags.clear();
                    }
                    if (selectedAttachments != null) {
                        selectedAttachments.clear();
                    }
                    if (selectedTodos != null) {
                        selectedTodos.clear();
                    }
                    if (selectedDates != null) {
                        selectedDates.clear();
                    }
                    selectedLocation = null;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    filterArgs.clear();
                    applyFilters();
                    new UpdateEntityHelper().execute(true);
                    break;

                case R.id.apply_button:
                    // The selections are pushed to the listener before executeSearch so that the
                    // search runs with them.
                    applyFilters();
                    new UpdateEntityHelper().execute(true);
                    getFragmentManager().popBackStack();
                    searchActivity.executeSearch();
                    break;

            }
        }
    };

    private View initView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        filterTypes = new ArrayList<>();
        searchActivity = (SearchActivity) mActivity;
        // Search context 1 leaves out the notebook row and context 2 leaves out the tag row; since
        // the context can't be both, the list has five or six rows.
        if (searchActivity.getSearchContext() != 1) {
            filterTypes.add(FilterType.SEARCH_NOTEBOOKS);
        }
        if (searchActivity.getSearchContext() != 2) {
            filterTypes.add(FilterType.SEARCH_TAGS);
        }
        filterTypes.add(FilterType.SEARCH_DATES);
        filterTypes.add(FilterType.SEARCH_PLACES);
        filterTypes.add(FilterType.SEARCH_ATTACHMENTS);
        filterTypes.add(FilterType.SEARCH_TODO);


        rootView = inflater.inflate(R.layout.activity_advanced_search, container, false);
        setToolbar((Toolbar) rootView.findViewById(R.id.toolbar));
        listView = rootView.findViewById(R.id.list_view);

        Bundle b = getArguments();
        // A missing arguments Bundle is logged and reported, then replaced by an empty one so the
        // later reads and puts on filterArgs still work.
        if (b != null) {
            isFromSearchList = b.getBoolean("IS_FROM_SEARCH_LIST_FRAGMENT", false);
        } else {
            LOG.error("A bundle should have been passed into AdvancedSearchFragment");
            SystemUtils.reportException(new Exception("A bundle should have been passed into AdvancedSearchFragment"));
            b = new Bundle();
        }
        filterArgs = b;

        adapter = new RefineAdapter(mActivity);
        View footer = inflater.inflate(R.layout.search_refine_footer, null);
        // The footer is added as non-selectable with null data, so it can't be picked as a filter.
        listView.addFooterView(footer, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        clearButton = rootView.findViewById(R.id.clear_button);
        applyButton = rootView.findViewById(R.id.apply_button);
        clearButton.setOnClickListener(clickListener);
        applyButton.setOnClickListener(clickListener);

        searchActivity.refreshToolbar();
        layoutHelper = new ListPaddingAdjuster(mActivity, listView);
        // Drives ListPaddingAdjuster on each layout pass; onDestroyView removes this listener.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);


        return rootView;
    }


    public static RefineSearchFragment newInstance() {
        return new RefineSearchFragment();
    }

    /**
     * Joins each dateValue with ", " and cuts the trailing separator, so the values "a" and "b"
     * give "a, b". A null or empty list leaves the builder null and returns null, which hides the
     * row subtitle.
     */
    protected String formatDates(ArrayList<SearchActivity.DateParam> dates) {
        String result = null;
        StringBuilder stringBuilder = null;

        if (dates != null) {
            for (SearchActivity.DateParam dateParam : dates) {
                if (stringBuilder == null) {
                    stringBuilder = new StringBuilder();
                }
                stringBuilder.append(dateParam.dateValue);
                stringBuilder.append(", ");
            }

            if (stringBuilder != null) {
                result = stringBuilder.substring(0, stringBuilder.length() - 2);
            }
        }

        return result;
    }

    /**
     * Same joining as formatDates: the list "x", "y" gives "x, y", and a null or empty list
     * returns null.
     */
    protected String formatStrings(ArrayList<String> strings) {
        String result = null;
        StringBuilder stringBuilder = null;

        if (strings != null && strings.size() != 0) {
            for (String string : strings) {
                if (stringBuilder == null) {
                    stringBuilder = new StringBuilder();
                }
                stringBuilder.append(string);
                stringBuilder.append(", ");
            }
        }

        if (stringBuilder != null) {
            result = stringBuilder.substring(0, stringBuilder.length() - 2);
        }

        return result;
    }

    /**
     * Writes the current selection into filterArgs under the keys the dialog reads, then shows it.
     * The dialogId numbers match the cases in setFilterValue, which receives the result. Null
     * selections are written explicitly as null (or 0 for coordinates) so values left over from an
     * earlier dialog are overwritten.
     */
    protected void openFilterDialog(FilterType filterType) {
        int dialogId;
        String tag;

        switch (filterType) {
            case SEARCH_NOTEBOOKS:
                tag = "DIALOG_NOTEBOOKS";
                dialogId = 1;
                if (selectedNotebook != null) {
                    filterArgs.putString("NOTEBOOK_GUID", selectedNotebook.guid);
                    filterArgs.putString("NOTEBOOK_NAME", selectedNotebook.name);
                } else {
                    filterArgs.putString("NOTEBOOK_GUID", null);
                    filterArgs.putString("NOTEBOOK_NAME", null);
                }
                break;
            case SEARCH_DATES:
                tag = "DIALOG_DATES";
                dialogId = 3;
                if (selectedDates != null) {
                    Iterator<SearchActivity.DateParam> iter = selectedDates.iterator();

                    // Date fields and values are split into two parallel lists that line up by
                    // index.
                    ArrayList<String> dateSpinner = new ArrayList<>();
                    ArrayList<String> dateValue = new ArrayList<>();

                    while (iter.hasNext()) {
                        SearchActivity.DateParam dateParam = iter.next();
                        dateSpinner.add(dateParam.dateField);
                        dateValue.add(dateParam.dateValue);
                    }
                    filterArgs.putStringArrayList("DATE_SPINNER", dateSpinner);
                    filterArgs.putStringArrayList("DATE_VALUE", dateValue);
                } else {
                    filterArgs.putStringArrayList("DATE_SPINNER", null);
                    filterArgs.putStringArrayList("DATE_VALUE", null);
                }
                break;
            case SEARCH_TAGS:
                dialogId = 0;
                tag = "DIALOG_TAGS";
                if (selectedTags != null) {
                    // Tags, attachments and to-dos all share the SELECTED_STRING_LIST key, so each
                    // opening overwrites the previous dialog's list.
                    filterArgs.putStringArrayList("SELECTED_STRING_LIST", selectedTags);
                } else {
                    filterArgs.putStringArrayList("SELECTED_STRING_LIST", null);
                }
                break;
            case SEARCH_ATTACHMENTS:
                dialogId = 6;
                tag = "DIALOG_ATTACHMENTS";
                if (selectedAttachments != null) {
                    filterArgs.putStringArrayList("SELECTED_STRING_LIST", selectedAttachments);
                } else {
                    filterArgs.putStringArrayList("SELECTED_STRING_LIST", null);
                }
                break;
            case SEARCH_TODO:
                dialogId = 4;
                tag = "DIALOG_TODO";
                if (selectedTodos != null) {
                    filterArgs.putStringArrayList("SELECTED_STRING_LIST", selectedTodos);
                } else {
                    filterArgs.putStringArrayList("SELECTED_STRING_LIST", null);
                }
                break;
            case SEARCH_PLACES:
                // Without the location permission this only requests it and returns. The dialog is
                // opened later by onRequestPermissionsResult on GRANTED, or by onActivityResult
                // after the explanation screen.
                PermissionManager permissionManager = PermissionManager.get();
                Permission locationPermission = Permission.LOCATION;
                if (!permissionManager.hasPermission(locationPermission)) {
                    PermissionManager.get().requestPermissionAsyncInActivity(locationPermission, mActivity);
                    return;
                }
                dialogId = 2;
                tag = "DIALOG_PLACES";
                if (selectedLocation != null) {
                    filterArgs.putDouble("LOCATION_LAT", selectedLocation.latitude);
                    filterArgs.putDouble("LOCATION_LON", selectedLocation.longitude);
                    // For places, SELECTED_STRING_LIST holds a single String label rather than a
                    // list.
                    filterArgs.putString("SELECTED_STRING_LIST", selectedLocation.label);
                } else {
                    filterArgs.putDouble("LOCATION_LAT", 0);
                    filterArgs.putDouble("LOCATION_LON", 0);
                    filterArgs.putString("SELECTED_STRING_LIST", null);
                }
                break;
            // All six FilterType constants have their own case above, so this branch only logs,
            // reports and returns without showing a dialog.
            default:
                LOG.error("Undefined filter type for search");
                SystemUtils.reportException(new IllegalArgumentException("Undefined filter type for search"));
                return;
        }

        RefineSearchDialogFragment.newInstance(dialogId, filterArgs)
                .show(getFragmentManager(), tag);
    }

    public void onQueryChanged(CharSequence query) {

    }

    public void reloadCount() {
        // Passing true rebuilds the query from the current selections before counting.
        new UpdateEntityHelper().execute(true);
    }

    public void applyFilters() {
        // Hands the live selection references, including empty lists and nulls, to the listener.
        searchListener.onSearchParamsChanged(selectedNotebook, selectedTags, selectedAttachments, selectedTodos, selectedLocation, selectedDates);
    }

    /**
     * Unchecked casts: o must have the type that matches dialogId, for example an ArrayList of
     * DateParam for 3. An unknown id changes nothing, but the list is still refreshed and
     * recounted.
     */
    public void setFilterValue(int dialogId, Object o) {
        switch (dialogId) {
            case 6:
                selectedAttachments = (ArrayList<String>) o;
                break;
            case 1:
                selectedNotebook = (SearchActivity.NotebookParam) o;
                break;
            case 0:
                selectedTags = (ArrayList<String>) o;
                break;
            case 3:
                selectedDates = (ArrayList<SearchActivity.DateParam>) o;
                break;
            case 4:
                selectedTodos = (ArrayList<String>) o;
                break;
            case 2:
                selectedLocation = (SearchActivity.LocationParam) o;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        new UpdateEntityHelper().execute(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8290:
                // Results for request code 8290 with RESULT_OK reopen the places dialog only for
                // the two location refine-search explanations; reopening checks the permission
                // again.
                if (data == null || resultCode != Activity.RESULT_OK)
                    break;
                PermissionExplanationActivity.Explanation explanation = (PermissionExplanationActivity.Explanation) data.getSerializableExtra("EXTRA_EXPLANATION");
                if (explanation == PermissionExplanationActivity.Explanation.LOCATION_REFINE_SEARCH || explanation == PermissionExplanationActivity.Explanation.LOCATION_REFINE_SEARCH_DENIED) {
                    openFilterDialog(FilterType.SEARCH_PLACES);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        searchListener = (SearchParamsListener) activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutHelper.onWindowReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate; onPostExecute needs it to format the count.
        pluralsFormatter = ComponentFinder.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();

        super.onCreate(savedInstanceState);
        // Each answer is an Object cast by filter type; a value of the wrong type would throw
        // ClassCastException here.
        selectedNotebook = (SearchActivity.NotebookParam) searchListener.onRefineRequested(FilterType.SEARCH_NOTEBOOKS);
        selectedTags = (ArrayList<String>) searchListener.onRefineRequested(FilterType.SEARCH_TAGS);
        selectedAttachments = (ArrayList<String>) searchListener.onRefineRequested(FilterType.SEARCH_ATTACHMENTS);
        selectedTodos = (ArrayList<String>) searchListener.onRefineRequested(FilterType.SEARCH_TODO);
        selectedDates = (ArrayList<SearchActivity.DateParam>) searchListener.onRefineRequested(FilterType.SEARCH_DATES);
        selectedLocation = (SearchActivity.LocationParam) searchListener.onRefineRequested(FilterType.SEARCH_PLACES);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (rootView != null && rootView.getViewTreeObserver() != null) {
            ViewUtils.removeGlobalLayoutListenerFrom(rootView.getViewTreeObserver(), this);
        }
    }

    @Override
    public void onGlobalLayout() {
        layoutHelper.onWindowResized();
    }

    @Override
    public void onHomeIconClicked() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the location permission is resolved, so every result sent to this fragment is
        // treated as a location request.
        final PermissionManager.PermissionState permissionState = PermissionManager.get().resolveResult(Permission.LOCATION, permissions, grantResults);
        switch (permissionState) {
            case GRANTED:
                openFilterDialog(FilterType.SEARCH_PLACES);
                break;
            case EXPLAIN:
                PermissionExplanationActivity.launchFromSupportFragment(this, PermissionExplanationActivity.Explanation.LOCATION_REFINE_SEARCH);
                break;
            case DENIED:
                PermissionExplanationActivity.launchFromSupportFragment(this, PermissionExplanationActivity.Explanation.LOCATION_REFINE_SEARCH_DENIED);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        layoutHelper.onConfigurationChanged();

        // On every resume, the parameters are reloaded from filterArgs and the count is run with
        // false, which keeps the stored SEARCH_QUERY instead of rebuilding it.
        if (null != filterArgs) {
            sortCriteria = NoteListCursor.SortOrder.restoreFromId(filterArgs.getInt("SORT_CRITERIA", -1), NoteListCursor.SortOrder.BY_DATE_UPDATED_91);
            isFromSearchList = filterArgs.getBoolean("IS_FROM_SEARCH_LIST_FRAGMENT", false);
            searchQuery = filterArgs.getString("SEARCH_QUERY");
            filterBy = filterArgs.getInt("FILTER_BY");
            new UpdateEntityHelper().execute(false);
        }
        KeyboardUtils.hideKeyboardInContent(mActivity);
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public String getGAName() {
        return "AdvSrchFrag";
    }

    @Override
    protected String getFragmentName() {
        return "RefineSearchFragment";
    }

    /**
     * Counts the notes matching the current selections. With parameter true it rebuilds
     * searchQuery from a snapshot of the selections; with false it uses searchQuery as it is. A
     * result of -1 means no count.
     */
    class UpdateEntityHelper extends AsyncTask<Boolean, Void, Integer> {

        private final int defaultResult = -1;

        private SearchActivity.NotebookParam notebook;
        private ArrayList<String> tags;
        private ArrayList<String> attachments;
        private ArrayList<String> todos;
        private ArrayList<SearchActivity.DateParam> dates;
        private SearchActivity.LocationParam location;

        @Override
        protected void onPreExecute() {
            // Snapshot the selections on the UI thread so the worker never touches the live lists.
            notebook = selectedNotebook;
            // The copies are shallow, so the lists are new but the DateParam entries are shared.
            tags = copyOf(selectedTags);
            attachments = copyOf(selectedAttachments);
            todos = copyOf(selectedTodos);
            dates = copyOf(selectedDates);
            location = selectedLocation;
        }

        private <T> ArrayList<T> copyOf(ArrayList<T> list) {
            return list == null ? null : new ArrayList<>(list);
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            // Skips the query entirely; onPostExecute then shows the "no notes found" text.
            if (isFromSearchList) {
                return defaultResult;
            }

            int filterByHistory = filterBy;

            // The rebuilt query is stored back in the field, so later runs with false reuse it.
            if (params[0]) {
                searchQuery = searchActivity.buildQueryString(true, true,
                        notebook,
                        tags,
                        attachments,
                        todos,
                        dates,
                        location);
            }

            // A non-empty query turns a plain listing into a search
            int filterType = (filterBy == 0 || filterBy == 7) && !TextUtils.isEmpty(searchQuery)
                    ? (searchActivity.isBusinessAccount() ? 9 : 3)
                    : filterByHistory;

            // For example, filterBy 7 with the query "tag:x" gives filter type 3 on a non-business
            // account and 9 on a business one, while filterBy 2 stays 2.
            NoteQuery query = searchActivity.createSearchRequest(filterType, searchQuery);

            NoteListCursor listGenerator = new NoteListCursor(getAccount(),
                    0,
                    sortCriteria,
                    query,
                    true);

            // Runs the query synchronously on the worker thread, so getCount below reflects this
            // query.
            listGenerator.refreshSync();


            int result = listGenerator.getCount();

            // Search-count tracking is skipped when the cursor reports -1.
            if (result != -1) {
                Tracker.trackSearchResultCount(filterBy, sortCriteria, result);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer results) {
            if (countView == null) {
                return;
            }

            countView.setVisibility(View.VISIBLE);
            // A result of -1 shows the "no notes found" string; any other value fills the "N"
            // placeholder of the plural string, for example 5.
            if (results == -1) {
                countView.setText(mActivity.getResources().getString(R.string.no_notes_found));
            } else {
                String format = pluralsFormatter.format(R.string.n_notes_found, "N", Integer.toString(results));
                countView.setText(format);
            }
        }
    }

    /**
     * Each constant carries the letter of its search token type and a title string resource. The
     * list order comes from initView, not from the order of the constants.
     */
    public enum FilterType {
        SEARCH_NOTEBOOKS(SearchTokenView.SearchTokenType.NOTEBOOK.getLetter(), R.string.search_by_notebook),
        SEARCH_TAGS(SearchTokenView.SearchTokenType.TAG.getLetter(), R.string.search_by_tags),
        SEARCH_DATES(SearchTokenView.SearchTokenType.DATE.getLetter(), R.string.search_by_date),
        SEARCH_PLACES(SearchTokenView.SearchTokenType.LOCATION.getLetter(), R.string.place),
        SEARCH_ATTACHMENTS(SearchTokenView.SearchTokenType.ATTACHMENT.getLetter(), R.string.attachments),
        SEARCH_TODO(SearchTokenView.SearchTokenType.TODO.getLetter(), R.string.search_by_todos);

        private String mIcon;
        private int mTitleResId;

        FilterType(String icon, int titleResId) {
            mIcon = icon;
            mTitleResId = titleResId;
        }

        public String getIcon() {
            return mIcon;
        }

        public int getTitleResId() {
            return mTitleResId;
        }
    }

    /**
     * Rows are backed directly by filterTypes, so notifyDataSetChanged redraws the subtitles from
     * the current selection fields.
     */
    public class RefineAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public RefineAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return filterTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return filterTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The first row is type 0, the last is type 1 and all others are type 2; with six rows
            // that gives 0, 2, 2, 2, 2, 1. Types 1 and 2 both inflate the plain row layout.
            return (position == 0) ? 0 : (position == getCount() - 1) ? 1 : 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = convertView;
            int idresource;
            if (view == null) {
                // A recycled view is reused as it is; only a new type 0 view gets the header
                // layout.
                idresource = type == 0 ? R.layout.search_refine_header : R.layout.search_refine_row;
                view = inflater.inflate(idresource, parent, false);
            }

            if (type == 0) {
                TextView title = view.findViewById(R.id.title);
                title.setText(mActivity.getResources().getString(R.string.search_with_limit));
                // The header row also holds the first filter's row, which is bound below like any
                // other row.
                countView = view.findViewById(R.id.count_note);
            }


            if (type == 0) {
                getCount();
            }

            // Both layouts contain a main container holding the icon, title and subtitle.
            View main = view.findViewById(R.id.main);
            FilterType filterType = (FilterType) getItem(position);
            ImageView icon = main.findViewById(R.id.dropdown_icon);
            TextView rowTitle = main.findViewById(R.id.row_title);
            TextView rowSubtitle = main.findViewById(R.id.row_subtitle);
            int iconResource = R.drawable.ic_tidbit_book_24;
            String label = null;

            switch (filterType) {
                case SEARCH_NOTEBOOKS:
                    if (selectedNotebook != null) {
                        label = selectedNotebook.name;
                    }
                    iconResource = R.drawable.ic_tidbit_book_24;
                    break;
                case SEARCH_TAGS:
                    label = formatStrings(selectedTags);
                    iconResource = R.drawable.ic_tidbit_tag_24;
                    break;
                case SEARCH_ATTACHMENTS:
                    label = formatStrings(selectedAttachments);
                    iconResource = R.drawable.ic_tidbit_attachment_24;
                    break;
                case SEARCH_TODO:
                    label = formatStrings(selectedTodos);
                    iconResource = R.drawable.ic_tidbit_checked_box_24;
                    break;
                case SEARCH_DATES:
                    label = formatDates(selectedDates);
                    iconResource = R.drawable.ic_tidbit_calendar_24;
                    break;
                case SEARCH_PLACES:
                    if (selectedLocation != null) {
                        label = selectedLocation.getDisplayText(mActivity.getApplicationContext());
                    }
                    iconResource = R.drawable.ic_tidbit_pin_24;
                    break;
            }

            // A null label, meaning nothing is selected, hides the subtitle instead of showing an
            // empty line.
            if (label == null) {
                rowSubtitle.setVisibility(View.GONE);
            } else {
                rowSubtitle.setText(label);
                rowSubtitle.setVisibility(View.VISIBLE);
            }

            icon.setImageDrawable(getResources().getDrawable(iconResource, null));
            rowTitle.setText(mActivity.getResources().getString(filterType.getTitleResId()));

            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three values returned by getItemViewType so the list recycles views
            // within each type.
            return 3;
        }
    }
}
