/*
 * Holds the text for one search-filter row and inflates list rows that show it. When no text has
 * been set, getText falls back to a keyword-search string resource, and both view builders read
 * their text through it. createHighlightedView also colours the first case-insensitive match of a
 * search term in that text.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.multishotcamera.R;
import app.scan.ContextUtilsKt;

public class FilterLabel {

    private String text;
    String label;

    public FilterLabel(String text) {
        this.setText(text);
    }

    public void appendText(String text) {
        // A null current text is replaced outright; otherwise the pieces are joined with one
        // space, so appending "a" and then "b" gives "a b".
        this.text = this.text == null ? text : this.text + " " + text;
    }

    public View createView(Activity activity) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.new_select_feed_row, null);
        TextView labelView = convertView.findViewById(R.id.label_text);
        labelView.setText(this.getText(activity));
        return convertView;
    }

    public String getText(Context context) {
        // Only null triggers the fallback; an empty string is returned as it is.
        return this.text == null ? context.getString(R.string.search_by_keyword) : this.text;
    }

    public View createHighlightedView(Context context, String searchTerm) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.new_search_xsa_item, null);
        SpannableStringBuilder text = new SpannableStringBuilder(getText(context));

        if (!TextUtils.isEmpty(searchTerm)) {
            // Both sides are lower-cased, so the text "Work Notes" with the term "note" gives
            // index 5 and colours characters 5 to 9; the span length uses the trimmed term.
            final int startIndex = getText(context).toLowerCase().indexOf(searchTerm.toLowerCase());
            // Only highlight when the term was found.
            if (startIndex != -1) {
                text.setSpan(new ForegroundColorSpan(ContextUtilsKt.getThemeColor(context, R.attr.textColorBlue)), startIndex,
                        startIndex + searchTerm.trim().length(), 0);
            }
        }
        TextView labelView = convertView.findViewById(R.id.label_text);
        labelView.setText(text);

        return convertView;
    }

    public void setText(String text) {
        this.text = text;
    }

    public FilterLabel(String nextSearch, String searchText) {
        // label is set only by this constructor; the single-argument constructor leaves it null.
        this.label = searchText;
        this.setText(nextSearch);
    }


}
