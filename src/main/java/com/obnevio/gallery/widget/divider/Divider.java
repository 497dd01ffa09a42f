/*
 * Common base type for the gallery's RecyclerView item decorations.
 */
package com.obnevio.gallery.widget.divider;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Divider extends RecyclerView.ItemDecoration {

}
