/*
 * Feeds an autocomplete list with tag names that match what the user types. The Filter's
 * background step calls getSuggestions, which picks one of three tag sources from the notebook
 * guid and the linked-only flag, runs a substring query, and falls back to queryNames when that
 * finds nothing. The UI step then swaps in the new list and redraws, and getCount, getItem and
 * getView all read that shared suggestions list.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media.R;

import com.evernote.client.Account2;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ScannableUris;

import database.cursor.CursorMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NameSuggestionAdapter extends BaseAdapter implements Filterable {

    private static final String[] NAME_PROJECTION = new String[]{"name"};
    private static final String[] LINKED_NAME_PROJECTION = new String[]{"name"};

    /**
     * Holds the last non-empty result published by the filter; it stays null until the first one,
     * and getCount reports null as zero.
     */
    protected List<String> suggestions;

    private final Account2 account;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * A null notebook guid selects personal tags; otherwise linkedOnly chooses business tags over
     * the tags of this linked notebook.
     */
    private final String notebookGuid;
    private final boolean linkedOnly;

    public NameSuggestionAdapter(Context context, Account2 account, String guid, boolean linkedOnly) {
        this.context = context;
        this.account = account;
        this.notebookGuid = guid;
        this.linkedOnly = linkedOnly;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Fallback search on the first typed letter in both cases, narrowed afterwards in Java. For
     * input "Wo" the query matches names containing "w" or "W", and the loop keeps "Work" but
     * drops "Browse", because only names whose lowercase form starts with "wo" are kept. A
     * non-null linkedGuid adds a notebook condition and takes the first selection argument,
     * shifting the LIKE patterns one slot right; linked with a null guid adds no condition.
     */
    private List<String> queryNames(Uri uri, String[] projection, @NonNull String name, boolean linked, String linkedGuid) {

        // looks for names like %X%, %x%
        String selection;
        if (linked) {
            selection = (linkedGuid != null ? "linked_notebook_guid=? AND " : "") +
                "(name LIKE ? OR name LIKE ?)";
        } else {
            selection = "(name LIKE ? OR name LIKE ?)";
        }

        // Requires a non-empty name; performFiltering calls in only with non-empty text.
        String firstLetter = name.charAt(0) + "";

        name = name.toLowerCase();

        String[] selectionArgs;
        if (linkedGuid != null) {
            selectionArgs = new String[]{linkedGuid, "%" + firstLetter.toLowerCase() + "%", "%" + firstLetter.toUpperCase() + "%"};
        } else {
            selectionArgs = new String[]{"%" + firstLetter.toLowerCase() + "%", "%" + firstLetter.toUpperCase() + "%"};
        }

        Cursor cursor = null;
        try {
            cursor = account.getTagProvider().query(uri, projection, selection, selectionArgs, "name COLLATE LOCALIZED ASC");

            if (cursor != null && cursor.moveToFirst()) {

                final List<String> results = new ArrayList<>();

                do {
                    String currentName = cursor.getString(0);
                    // keep only names which start with the typed text
                    if (currentName.toLowerCase().startsWith(name)) {
                        results.add(currentName);
                    }
                } while (cursor.moveToNext());

                return results;
            } else {
                // A missing cursor or one with no rows gives an immutable empty list.
                return Collections.emptyList();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each branch first asks for names that contain the whole typed text, sorted by localized
     * name. Only if that returns no rows does it run the first-letter fallback against the same
     * URI.
     */
    protected List<String> getSuggestions(@NonNull final String name) {

        List<String> suggestions = null;

        if (notebookGuid == null) {
            final String wildcard = "%" + name + "%";

            Uri uri = ScannableUris.Tags.uri;

            suggestions = ProviderQueries.uriQuery(uri)
                .setProjection(NAME_PROJECTION)
                .setSelection("name LIKE ?")
                .setSelectionArgs(new String[]{wildcard})
                .setSortOrder("name COLLATE LOCALIZED ASC")
                .buildFor(account)
                .toList(CursorMapper.STRING_MAPPER);

            if (!suggestions.isEmpty()) {
                return suggestions;
            }

            // fall back to matching on the first letter
            return queryNames(uri, NAME_PROJECTION, name, false, null);

        } else if (linkedOnly) {
            final String wildcard = "%" + name + "%";

            // Business tags are not narrowed to one notebook, so the fallback below passes no guid
            // even though linked is true.
            Uri uri = ScannableUris.BusinessTags.uri;

            suggestions = ProviderQueries.uriQuery(uri)
                .setProjection(LINKED_NAME_PROJECTION)
                .setSelection("name LIKE ?")
                .setSelectionArgs(new String[]{wildcard})
                .setSortOrder("name COLLATE LOCALIZED ASC")
                .buildFor(account)
                .toList(CursorMapper.STRING_MAPPER);

            if (!suggestions.isEmpty()) {
                return suggestions;
            }

            // fall back to matching on the first letter
            return queryNames(uri, LINKED_NAME_PROJECTION, name, true, null);
        } else {
            final String wildcard = "%" + name + "%";

            Uri uri = ScannableUris.LinkedTags.uri;

            suggestions = ProviderQueries.uriQuery(uri)
                .setProjection(LINKED_NAME_PROJECTION)
                .setSelection("name LIKE ? AND linked_notebook_guid=?")
                .setSelectionArgs(new String[]{wildcard, notebookGuid})
                .setSortOrder("name COLLATE LOCALIZED ASC")
                .buildFor(account)
                .toList(CursorMapper.STRING_MAPPER);

            if (!suggestions.isEmpty()) {
                return suggestions;
            }

            // fall back to matching on the first letter
            return queryNames(uri, LINKED_NAME_PROJECTION, name, true, notebookGuid);
        }
    }

    @Override
    public int getCount() {
        return suggestions == null ? 0 : suggestions.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue.toString();
            }

            // Runs on the Filter's worker thread. Empty input leaves the results at count zero
            // with null values, and publishResults ignores those.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                final FilterResults results = new FilterResults();

                if (!TextUtils.isEmpty(constraint)) {
                    final List<String> suggestions = getSuggestions(constraint.toString());

                    results.values = suggestions;
                    results.count = suggestions.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only non-empty results replace the list, so a query with no matches leaves the
                // previous suggestions on screen.
                if (results != null && results.count > 0) {
                    suggestions = (List<String>) results.values;
                    NameSuggestionAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, which is consistent with hasStableIds returning false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each row is inflated once and keeps a holder, so the title view is looked up only for
        // new views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.edit_tag_dropdown_item, parent, false);
            SuggestionViewHolder holder = new SuggestionViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }

        SuggestionViewHolder holder = (SuggestionViewHolder) convertView.getTag();
        holder.titleView.setText(getItem(position).toString());

        return convertView;
    }

    private static class SuggestionViewHolder {
        public TextView titleView;
    }
}
