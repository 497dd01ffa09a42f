/*
 * Shows a topic or tag page: an optional header with a cover and description, the topic's notes,
 * and a bottom row that is always present for the loading state. headerCount supplies the 0-or-1
 * offset used by getItemCount, getItemViewType, updateCounter and the note lookup in
 * onBindViewHolder. pageType picks the analytics: 0 logs theme show and click events, and 1 logs
 * tag_special clicks with the header description as the tag name. addNotes and setHeaderInfo send
 * no change notification, so the host has to refresh the list after calling them.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.DimensionUtil;
import com.obnevio.discoveryinxiang.EverHubNoteAggregationActivity;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.TopicHeaderInfo;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.discoveryinxiang.ui.item.TopicHeaderHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics3.AnalyticsField;
import com.evernote.R;

import noteitem.NoteItemClickListener;

public class TopicListAdapter extends RecyclerView.Adapter {

    private List<NoteFeedsItem> notes = new ArrayList<>();

    private TopicHeaderInfo headerInfo;

    private boolean loading;

    private int headerCount() {
        // 1 when header info is set. Every position calculation adds it as an offset.
        return headerInfo == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The bottom row is counted even with no notes. Example: a header and 2 notes give 4 rows,
        // with the header at 0, notes at 1 and 2 and the bottom at 3. No header and no notes give
        // just the bottom row at 0.
        return headerCount() + notes.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header this compares with -1, which no row has, so type 0 appears only when
        // header info is set.
        if (position == headerCount() - 1) {
            return 0;
        } else if (position < headerCount() + notes.size()) {
            return 1;
        }
        return 2;
    }

    public void addNotes(List<NoteFeedsItem> items) {
        // A null batch is ignored. Nothing is notified either way.
        if (items == null) {
            return;
        }
        notes.addAll(items);
    }

    public boolean hasHeader() {
        return headerInfo != null;
    }

    public boolean isEmpty() {
        return notes == null || notes.size() == 0;
    }

    public void updateCounter(String noteGuid, String counterType, int counter) {
        for (int i = 0; i < notes.size(); i++) {
            NoteFeedsItem item = notes.get(i);
            // Only the first note with a matching guid is updated. A counter type other than liked
            // or saved changes nothing but still refreshes that row. The adapter position adds the
            // header offset, so index 2 under a header is row 3.
            if (item.noteGuid.equals(noteGuid)) {
                if (counterType.equals("liked")) {
                    item.likedCounter = counter;
                } else if (counterType.equals("saved")) {
                    item.savedCounter = counter;
                }
                notifyItemChanged(i + headerCount());
                break;
            }
        }
    }

    public void setLoading(boolean showLoading) {
        this.loading = showLoading;
        // Here the last row is always the bottom row, since getItemCount always counts it.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Defaults to 0, the theme behaviour. Values other than 0 and 1 send no note events.
     */
    private int pageType;

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicHeaderHolder) {
            TopicHeaderHolder headerHolder = (TopicHeaderHolder) holder;
            // Both visibilities are set explicitly so a reused header view does not keep the state
            // of an earlier bind. The cover corners use 8 dp converted to pixels.
            if (TextUtils.isEmpty(headerInfo.url)) {
                headerHolder.coverImage.setVisibility(View.GONE);
            } else {
                headerHolder.coverImage.setVisibility(View.VISIBLE);
                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                options.transform(new RoundedCorners(DimensionUtil.dpToPx(headerHolder.coverImage.getContext(), 8.0F)));
                Glide.with(headerHolder.coverImage.getContext())
                        .load(headerInfo.url)
                        .apply(options)
                        .into(headerHolder.coverImage);
            }

            // An empty description hides the title line rather than showing blank text.
            if (TextUtils.isEmpty(headerInfo.desc)) {
                headerHolder.titleText.setVisibility(View.GONE);
            } else {
                headerHolder.titleText.setVisibility(View.VISIBLE);
                headerHolder.titleText.setText(headerInfo.desc);
            }
        } else if (holder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder noteHolder = (PublicNoteViewHolder) holder;
            // The note index removes the header offset.
            final NoteFeedsItem item = notes.get(position - headerCount());
            noteHolder.bind(item, false);
            noteHolder.setItemListener(new NoteItemClickListener() {
                @Override
                public void onNoteClick(View view, String noteGuid) {
                    // Clipper notes open with their source URL, and other notes open by guid.
                    if (item.isWechatClipperType()) {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(noteHolder.itemView.getContext(), noteGuid, item.clipperSourceUrl, 5));
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createNoteIntent(noteHolder.itemView.getContext(), item.noteGuid, 5));
                    }
                    if (pageType == 0) {
                        Map<AnalyticsField, String> map = new HashMap<>();
                        map.put(AnalyticsField.NOTE_ID, item.noteGuid);
                        Tracker.trackEventWithFields("discover", "theme", "click_note", map);
                    } else if (pageType == 1) {
                        Map<String, String> param = new HashMap<>();
                        if (item.isWechatClipperType()) {
                            param.put("articletype", "clipper");
                            param.put("articlefrom", "weixin");
                        }
                        // The tag name comes from the header description, so tag pages read
                        // headerInfo here.
                        param.put("tag_name", headerInfo.desc);
                        param.put("noteid", item.noteGuid);
                        Tracker.trackEventWithParams("discover", "tag_special", "click_note", null, param);
                    }
                }

                @Override
                public void onCategoryClick(View view, int categoryId, String categoryName) {
                    EverHubNoteAggregationActivity.start(view.getContext(), categoryId, categoryName);
                }
            });
            // Theme pages log a show event on every bind, including rebinds after scrolling.
            if (pageType == 0) {
                Map<AnalyticsField, String> map = new HashMap<>();
                map.put(AnalyticsField.NOTE_ID, item.noteGuid);
                Tracker.trackEventWithFields("discover", "theme", "show_note", map);
            }
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) holder).setLoading(loading);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Note rows hide the author and call disableDiscovery. Unknown types return null.
        if (viewType == 0) {
            holder = new TopicHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_header_layout, parent, false));
        } else if (viewType == 1) {
            holder = new PublicNoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.open_note_item, parent, false));
            ((PublicNoteViewHolder) holder).disableDiscovery();
            ((PublicNoteViewHolder) holder).hideAuthor();
        } else if (viewType == 2) {
            holder = new NoteFeedsBtmDescHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feeds_btm_desc, parent, false));
        }

        return holder;
    }

    public void setHeaderInfo(TopicHeaderInfo headerInfo) {
        // No notification is sent. A header shifts every note position by one, so the rows only
        // match after the host refreshes the whole list.
        this.headerInfo = headerInfo;
    }

}
