package app.gallery.common.listener;

import android.view.View;

/**
 * Told when a list item is tapped, with the tapped view and the item's position.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
