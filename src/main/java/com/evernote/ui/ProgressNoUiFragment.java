/*
 * Fragment with no UI that passes task completion on to a ProgressCallback. newInstance stores the
 * callback, onTaskFinished forwards to it when it is set, and onCreateView returns null so nothing
 * is drawn.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.asynctask.ProgressAsyncTask.ProgressCallback;

import logging2.TagLogger;

//progress fragment
public class ProgressNoUiFragment extends EvernoteFragment
        implements ProgressCallback {

    protected static final TagLogger LOG = TagLogger.forTag(ProgressNoUiFragment.class.getSimpleName());

    /**
     * Held only in memory. An instance made through the no-argument constructor, as on recreation
     * by the framework, has a null listener and drops notifications.
     */
    private ProgressCallback listener;

    public ProgressNoUiFragment() {

    }

    public static ProgressNoUiFragment newInstance(ProgressCallback callback) {

        final ProgressNoUiFragment f = new ProgressNoUiFragment();
        f.listener = callback;
        return f;
    }

    @Override
    public void onTaskFinished(Object id, boolean success) {
        if (listener != null) {
            // Forwards the id and the success flag unchanged.
            listener.onTaskFinished(id, success);
        }

    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Returning null keeps this fragment invisible.
        return null;
    }

    @Override
    protected String getFragmentName() {
        return "ProgressTaskFragment";
    }
}
