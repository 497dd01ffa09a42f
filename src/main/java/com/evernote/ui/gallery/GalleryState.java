/*
 * Package-private holder for a position plus selected and ready flags.
 */
package com.evernote.ui.gallery;

public class GalleryState {
    int position;
    boolean selected;
    boolean ready;
}
