package com.evernote.ui.helper;

/**
 * The source of a notes list: the content URI to query and the SQL selection to apply to it.
 */
public interface ListOptions {

    /**
     * @return the selection, or null when nothing filters the list
     */
    String getSelection();

    /**
     * @return the content URI of the notes to list, as a string
     */
    String getUri();
}
