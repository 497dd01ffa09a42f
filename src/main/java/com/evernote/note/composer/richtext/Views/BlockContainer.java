package com.evernote.note.composer.richtext.Views;

/**
 * A view that holds the rich text blocks (the {@link RichViewGroup}s) of a note. The editor
 * fragment only keeps a reference to it.
 */
public interface BlockContainer {
}
