/*
 * Shows note search results as note rows followed by one footer row that shows the loading state.
 * updateResults either replaces the whole list or appends a page, and then rebinds the footer.
 * updateNoteCount patches saved or liked counters in place. Tapping a result opens the note detail
 * screen, routing clipper-type notes through the clipper intent, and logs a search_page click
 * event.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import noteitem.NoteItemClickListener;

public class EverhubSearchResultAdapter extends RecyclerView.Adapter {
    private boolean bottomDescVisible;
    /**
     * Starts as an empty list, so getItemCount and getItemViewType work before any results arrive.
     */
    private List<SearchResultNoteInfo> results = new ArrayList<>();

    @Override
    public int getItemCount() {
        // One extra row is always added for the footer, so an empty result list still shows the
        // footer.
        return results.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the result count are note rows (type 0), and the one after them is the
        // footer (type 1). Example: with 3 results, rows 0 to 2 are notes and row 3 is the footer.
        return (results.size() > 0 && position < results.size() ? 0 : 1);
    }

    public void updateResults(List<SearchResultNoteInfo> results, boolean bottomDescVisible, int offset) {
        // An offset of zero or less counts as a first page. The caller's list object is stored as
        // it is, and later pages are added into that same object.
        if (offset <= 0) {
            this.results = results;
            notifyDataSetChanged();
        } else {
            this.results.addAll(results);
            // The insert starts at the old size, which is where the footer was. Example: adding 5
            // results to 10 inserts rows 10 to 14 and moves the footer to row 15.
            notifyItemRangeInserted(this.results.size() - results.size(), results.size());
        }
        this.bottomDescVisible = bottomDescVisible;
        // Rebinds the footer on both paths so it reflects the new loading flag.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up in this adapter.
     */
    public List<SearchResultNoteInfo> getResults() {
        return results;
    }

    /**
     * Works like the aggregation adapter's version, except there is no header here, so the matched
     * index is also the row to rebind.
     */
    public void updateNoteCount(EverhubNoteCountEvent event) {
        if (event == null || TextUtils.isEmpty(event.noteGuid) || TextUtils.isEmpty(event.mTag)) return;
        if (results != null && results.size() > 0) {
            int count = results.size();
            for (int i = 0; i < count; i++) {
                final NoteFeedsItem item = results.get(i);
                if (item.noteGuid.equals(event.noteGuid)) {
                    if (event.mTag.equals("saved")) {
                        item.savedCounter = event.mCount;
                    } else if (event.mTag.equals("liked")) {
                        item.likedCounter = event.mCount;
                    }
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder publicHolder = (PublicNoteViewHolder) holder;
            // With no header, the position is also the index in the results list.
            NoteFeedsItem item = results.get(position);
            publicHolder.bind(item, false);
            publicHolder.setItemListener(new NoteItemClickListener() {
                @Override
                public void onNoteClick(View view, String noteGuid) {
                    Map<String, String> map = new HashMap<>();
                    // The note is read from the results again when the click happens, using the
                    // position captured at bind time.
                    if (results.get(position).isWechatClipperType()) {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(view.getContext(), noteGuid, results.get(position).clipperSourceUrl, 6));
                        // Only clipper clicks add the article type and source fields to the
                        // tracking map.
                        map.put("articletype", "clipper");
                        map.put("articlefrom", "weixin");
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createNoteIntent(view.getContext(), noteGuid, 6));
                    }
                    map.put("note_id", noteGuid);
                    map.put("user_id", "" + ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getUserId());
                    Tracker.trackEventWithParams("discover", "search_page", "click_note", null, map);
                }

                @Override
                public void onMoreClick(View moreView, int position, String noteId) {

                }
            });
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            NoteFeedsBtmDescHolder descHolder = (NoteFeedsBtmDescHolder) holder;
            descHolder.setLoading(bottomDescVisible);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            PublicNoteViewHolder publicHolder = new PublicNoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_everhub_feeds, parent, false));
            viewHolder = publicHolder;
            // Note rows are set up for search display once, when the holder is created, not on
            // each bind.
            publicHolder.enableSearchMode().hideAuthor();
        } else {
            viewHolder = new NoteFeedsBtmDescHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_midnight_feeds_desc, parent, false));
        }
        return viewHolder;
    }


}
