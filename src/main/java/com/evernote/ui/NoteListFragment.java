package com.evernote.ui;

import android.content.res.Configuration;

import com.evernote.ui.helper.NoteListCursor;

import logging2.TagLogger;

public class NoteListFragment extends EvernoteFragment {
    public static final TagLogger LOG = TagLogger.forClass(NoteListFragment.class);
    public static final boolean DEBUG = false;

    public interface ItemPositionResolver {
        int findPosition(NoteListCursor cursor, int defaultPos, String guid);
    }

    public interface ConfigChangeListener {
        void handleConfigChange(Configuration newConfig, int diff);
    }
}
