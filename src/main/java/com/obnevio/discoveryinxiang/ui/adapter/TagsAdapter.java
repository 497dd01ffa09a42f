/*
 * Lists topic tags where position 0 is always a fixed recommend entry and each later position is a
 * tag with an icon and a name. getItemViewType returns 0 for position 0 and 1 for the rest, and
 * both onCreateViewHolder and onBindViewHolder branch on those values. Taps open the topic list
 * screen, either for recommendations or for the tapped tag's name, and log the same click event
 * with the tag's name.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.discoveryinxiang.ui.item.RecommendTagHolder;
import com.obnevio.discoveryinxiang.ui.item.TagHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagsAdapter extends RecyclerView.Adapter {
    private final int pageSize = 20;
    private List<TagInfo> tags = new ArrayList<>();

    public void setTags(List<TagInfo> tags) {
        // Keeps the caller's list itself rather than a copy, then redraws every row.
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position 0 still reads a tag from the list. That first entry supplies only the name
        // logged on the recommend tap; its icon and label are not shown.
        final TagInfo tag = tags.get(position);
        if (getItemViewType(position) == 0) {
            RecommendTagHolder recommendTagHolder = (RecommendTagHolder) holder;
            recommendTagHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EverhubTopicListActivity.startRecommend(v.getContext());

                    Map<String, String> map = new HashMap<>();
                    map.put("tag_name", tag.name);
                    Tracker.trackEventWithParams("discover", "shitang_tag", "click_home_top_tag", null, map);
                }
            });
        } else if (getItemViewType(position) == 1) {
            TagHolder tagHolder = (TagHolder) holder;
            // The icon, label and listener are set on every bind because tag holders are reused
            // across positions.
            Glide.with(tagHolder.iconView)
                    .load(tag.iconUrl)
                    .into(tagHolder.iconView);
            tagHolder.labelView.setText(tag.name);
            tagHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EverhubTopicListActivity.startTag(v.getContext(), tag.name);

                    Map<String, String> map = new HashMap<>();
                    map.put("tag_name", tag.name);
                    Tracker.trackEventWithParams("discover", "shitang_tag", "click_home_top_tag", null, map);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any view type other than 0 gets a TagHolder.
        if (viewType == 0) {
            holder = new RecommendTagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.everhub_rec_tag_item_layout, null, false));
        } else {
            holder = new TagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.everhub_tag_item_layout, null, false));
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list has no rows, so the recommend entry appears only when there is at least
        // one tag.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
