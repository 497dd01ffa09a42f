/*
 * Binds a list of avatar entries to list rows, each row showing an avatar image and a name.
 * getView inflates a row only when no recycled view is offered. It caches the row's two child
 * views in a holder stored as the view's tag, so later calls for recycled rows skip the view
 * lookups and only rebind the data.
 */
package app.identity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.evernote.R;

import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.avatar.AvatarImageView;

import java.util.List;

public class AvatarListAdapter extends BaseAdapter {
    private final Context context;
    List<AvatarEntry> items;

    private static class ViewHolder {
        AvatarImageView avatarView;
        TextView nameView;
    }

    public AvatarListAdapter(Context context, List<AvatarEntry> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.viewer_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = convertView.findViewById(R.id.avatar_list_avatar);
            viewHolder.nameView = convertView.findViewById(R.id.avatar_list_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AvatarEntry result = (AvatarEntry) getItem(position);
        // The entry's subtitle field is what the image view receives as the URL to load.
        viewHolder.avatarView.loadUrl(result.subtitle);
        viewHolder.nameView.setText(result.name);
        // Both branches are needed because a recycled row may still carry the overlay state of the
        // entry it showed before.
        if (result.isPinned) {
            viewHolder.avatarView.showOverlay();
        } else {
            viewHolder.avatarView.hideOverlay();
        }
        return convertView;
    }
}
