/*
 * A category header that hides itself when it has no title and, on attach, gives each
 * position-aware child its index and the total row count, so rows can choose their card
 * backgrounds without scanning the list. A title counts as the first row of the card.
 * CategoryPosition is the immutable pair handed to the children.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public class EvernotePreferenceCategory extends PreferenceCategory {
    public EvernotePreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor(context, attrs, defStyle);
    }

    public EvernotePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0);
    }

    public EvernotePreferenceCategory(Context context) {
        super(context);
        constructor(context, null, 0);
    }

    /**
     * Shared by every constructor; it only sets the header layout, and attrs and defStyle are not
     * read.
     */
    protected void constructor(Context context, AttributeSet attrs, int defStyle) {
        setLayoutResource(R.layout.evernote_preference_category);
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();

        // Computed once at attach, so children added later receive no position. For a titled
        // category with three children, total is 4 and the indices are 1, 2 and 3; untitled, total
        // is 3 and the indices are 0, 1 and 2.
        final int baseTotal = getPreferenceCount();
        final boolean hasTitle = !TextUtils.isEmpty(getTitle());
        // The title header counts as the first item of the category
        int total = hasTitle ? baseTotal + 1 : baseTotal;
        int indexOffset = hasTitle ? 1 : 0;
        for (int i = 0; i < baseTotal; i++) {
            if (getPreference(i) instanceof EvernotePreferenceCategory.CategoryPositionAware) {
                final EvernotePreferenceCategory.CategoryPositionAware categoryPositionAware = (EvernotePreferenceCategory.CategoryPositionAware) getPreference(i);
                categoryPositionAware.setCategoryPosition(new EvernotePreferenceCategory.CategoryPosition(total, indexOffset + i));
            }
        }
    }

    @Override
    protected void onBindView(@NonNull View view) {
        super.onBindView(view);

        final CharSequence title = getTitle();
        // An untitled header collapses to GONE with zero minimum height so it takes no space in
        // the list.
        if (TextUtils.isEmpty(title)) {
            view.setMinimumHeight(0);
            view.setVisibility(View.GONE);
        } else {
            // The top-card background makes the title the first segment of the card its rows
            // continue.
            view.setBackgroundResource(R.drawable.state_list_card_snippet_top);
            ((TextView) view.findViewById(android.R.id.title)).setText(title);
        }
    }

    public interface CategoryPositionAware {
        void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition categoryPosition);
    }

    public static class CategoryPosition {
        private final int count;
        private final int index;

        public CategoryPosition(int count, int index) {
            this.count = count;
            this.index = index;
        }

        public int getCount() {
            return count;
        }

        public int getIndex() {
            return index;
        }
    }
}
