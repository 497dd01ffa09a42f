package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.messaging.notesoverview.BusinessSearchOption;
import com.evernote.ui.widget.SimpleTextWatcher;

/**
 * Search inside a list screen. A click on the search button (this is its click listener) opens a
 * text field in the list's search header; every change of the text goes to the callback, and
 * exitSearch closes the field and clears the query.
 */
public class ListSearchManager implements View.OnClickListener {

    /**
     * Gets the query on every change, the empty string when the search closes.
     */
    public interface SearchCallback {
        void onQueryChanged(@NonNull String query);
    }

    /**
     * Told when the search opens and closes.
     */
    public interface SearchListener {
        void onSearchStateChanged(boolean active);
    }

    private final Activity mActivity;
    private final Fragment mFragment;
    private final String mHint;
    private final SearchCallback mCallback;
    private final ViewGroup mSearchHeader;
    private final View mSearchButton;
    private final ListView mListView;

    private EditText mSearchField;
    private boolean mSearchActive = false;
    private String mQuery = "";
    private BusinessSearchOption mBusinessOption;
    private SearchListener mSearchListener;
    private View.OnClickListener mOnSearchOpenListener;
    private View.OnClickListener mOnSearchCloseListener;

    public ListSearchManager(@NonNull Activity activity, @NonNull Fragment fragment, String hint,
            @Nullable SearchCallback callback, @NonNull ViewGroup searchHeader, @NonNull View searchButton,
            @NonNull ListView listView) {
        mActivity = activity;
        mFragment = fragment;
        mHint = hint;
        mCallback = callback;
        mSearchHeader = searchHeader;
        mSearchButton = searchButton;
        mListView = listView;
    }

    public boolean isSearchActive() {
        return mSearchActive;
    }

    @NonNull
    public String getQuery() {
        return mQuery;
    }

    public void setBusinessOption(@Nullable BusinessSearchOption businessOption) {
        mBusinessOption = businessOption;
    }

    public void setSearchListener(@Nullable SearchListener listener) {
        mSearchListener = listener;
    }

    /**
     * Clicked with the search button when the search opens.
     */
    public void setOnSearchOpenListener(@Nullable View.OnClickListener listener) {
        mOnSearchOpenListener = listener;
    }

    /**
     * Clicked with the search button when the search closes.
     */
    public void setOnSearchCloseListener(@Nullable View.OnClickListener listener) {
        mOnSearchCloseListener = listener;
    }

    @Override
    public void onClick(View view) {
        enterSearch();
    }

    /**
     * Opens the search field and the keyboard. Does nothing while the search is open.
     */
    public void enterSearch() {
        if (mSearchActive) {
            return;
        }
        mSearchActive = true;
        if (mSearchField == null) {
            mSearchField = new EditText(mActivity);
            mSearchField.setSingleLine(true);
            mSearchField.setHint(mHint);
            mSearchField.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    onQueryChanged(s.toString());
                }
            });
            mSearchHeader.addView(mSearchField, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mSearchField.setVisibility(View.VISIBLE);
        mSearchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mSearchField, InputMethodManager.SHOW_IMPLICIT);
        }
        mListView.setSelection(0);
        if (mOnSearchOpenListener != null) {
            mOnSearchOpenListener.onClick(mSearchButton);
        }
        if (mSearchListener != null) {
            mSearchListener.onSearchStateChanged(true);
        }
    }

    /**
     * Clears the query, hides the field and the keyboard. Does nothing while the search is closed.
     */
    public void exitSearch() {
        if (!mSearchActive) {
            return;
        }
        mSearchActive = false;
        if (mSearchField != null) {
            mSearchField.setText("");
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
            }
            mSearchField.setVisibility(View.GONE);
        }
        onQueryChanged("");
        if (mOnSearchCloseListener != null) {
            mOnSearchCloseListener.onClick(mSearchButton);
        }
        if (mSearchListener != null) {
            mSearchListener.onSearchStateChanged(false);
        }
    }

    private void onQueryChanged(String query) {
        if (query.equals(mQuery)) {
            return;
        }
        mQuery = query;
        if (mCallback != null) {
            mCallback.onQueryChanged(query);
        }
    }
}
