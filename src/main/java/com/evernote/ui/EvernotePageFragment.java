/*
 * Base for fragments that show a list below a search header and can hand their title, toolbar and
 * activity launches to a delegate fragment. Subclasses assign searchHeader, listView and delegate;
 * the list helpers return fallback values while listView is null. A global layout listener
 * attached to the header is detached in onDestroyView before the parent tears the view down.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.util.ViewUtils;

import logging2.TagLogger;

public abstract class EvernotePageFragment extends EvernoteFragment {
    protected static final TagLogger log = TagLogger.forClass(EvernotePageFragment.class);

    protected ViewGroup searchHeader;
    protected ListView listView;
    protected EvernoteFragment delegate;

    /**
     * A null header is only logged; the listener is still passed on with a null view.
     */
    protected void addGlobalLayoutListenerToSearchHeader2(ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (searchHeader == null) {
            log.error("addGlobalLayoutListenerToSearchHeader(): mSearchHeader is null!");
        }
        ViewUtils.attachGlobalLayoutListener(searchHeader, listener);
    }

    /**
     * False while no list exists, so callers see the list as unable to scroll.
     */
    public boolean canScrollList(int direction) {
        return listView != null && listView.canScrollVertically(direction);
    }

    /**
     * Returns 0 before the list exists, the same answer as a list scrolled to the top.
     */
    public int getFirstVisibleItem() {
        return listView != null ? listView.getFirstVisiblePosition() : 0;
    }

    public int getSearchHeaderHeight() {
        return ViewUtils.getGlobalVisibleHeight(searchHeader);
    }

    @Override
    protected Object getBundleParameter(final Bundle savedInstanceState, String argumentsKey, String savedStateKey) {
        Object value = null;

        final Bundle arguments = getArguments();
        if (arguments != null)
            value = arguments.get(argumentsKey);
        if (value == null && savedInstanceState != null) {
            value = savedInstanceState.get(savedStateKey);
        }
        return value;
    }

    @Override
    public String getTitleText() {
        // With a delegate set, the title comes entirely from it.
        if (delegate != null) {
            return delegate.getTitleText();
        } else {
            return super.getTitleText();
        }
    }

    @Override
    public Toolbar getToolbar() {
        if (delegate != null) {
            return delegate.getToolbar();
        } else {
            return super.getToolbar();
        }
    }

    @Override
    public void onDestroyView() {
        // Detached while searchHeader still points at the view that is being destroyed.
        ViewUtils.removeGlobalLayoutListener(searchHeader);
        super.onDestroyView();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The launch goes through the delegate, so the request is started from the delegate
        // fragment.
        if (delegate != null) {
            delegate.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }
}
