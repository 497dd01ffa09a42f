/*
 * Shows what the search screen offers before a query is run: the stored recent searches in a list,
 * and hot tags as clickable chips. Recent searches are loaded from SearchHistory when the view is
 * built and held in the public searchHistory list, which the adapter reaches through the fragment
 * passed to it. Removing one entry, clearing all, or picking an entry goes through the
 * SearchHistoryListener and the delete button, which update the in-memory list, the adapter and
 * the stored history. updateVisibility decides between list, header and empty text after each
 * change. Picking an entry hands the keyword to the host search activity.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.DimensionUtil;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.discoveryinxiang.ui.FlowLayout;
import com.obnevio.discoveryinxiang.ui.TagView;
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.user.SearchHistory;

public class EverHubNoteSearchHistoryFragment extends BaseFragment {

    private View rootView;
    /**
     * Replaced in onCreateView by the list from SearchHistory, so edits before then are lost; the
     * delete and remove handlers change it in place.
     */
    public List<String> searchHistory = new ArrayList<>();
    private TextView emptyText;
    private View historyHeader;
    private ImageView deleteButton;
    private RecyclerView historyList;
    private LinearLayoutManager layoutManager;
    private EverhubSearchHistoryAdapter adapter;
    private FlowLayout tagsLayout;
    private TextView hotTagsTitle;

    public static EverHubNoteSearchHistoryFragment newInstance() {
        EverHubNoteSearchHistoryFragment fragment = new EverHubNoteSearchHistoryFragment();

        return fragment;
    }

    /**
     * History present shows the header and list. With no history the empty text appears only when
     * no hot tags were added: with 0 entries and 3 tag views it stays hidden, and with 0 entries
     * and no tags it shows.
     */
    private void updateVisibility() {
        if(searchHistory != null && searchHistory.size() > 0) {
             emptyText.setVisibility(View.GONE);
             historyHeader.setVisibility(View.VISIBLE);
             historyList.setVisibility(View.VISIBLE);
        } else {
            if(tagsLayout.getChildCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
            historyHeader.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_everhub_search_history, container, false);
        emptyText = rootView.findViewById(R.id.empty_text);
        emptyText.setVisibility(View.GONE);
        historyHeader = rootView.findViewById(R.id.search_history_header);
        historyHeader.setVisibility(View.GONE);
        deleteButton = rootView.findViewById(R.id.everhub_delete_search_history_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-memory list is emptied and redrawn before the stored history is cleared,
                // so the screen updates even if storage is slow.
                EverHubNoteSearchHistoryFragment.this.searchHistory.clear();
                adapter.notifyDataSetChanged();
                updateVisibility();
                SearchHistory.clearSearchHistory(getActivity());

                Tracker.trackEvent("discover", "search_page", "delete_history");
            }
        });

        historyList = rootView.findViewById(R.id.recycler_view);
        historyList.setVisibility(View.GONE);
        tagsLayout = rootView.findViewById(R.id.everhub_search_history_fragment_tags_layout);
        hotTagsTitle = rootView.findViewById(R.id.everhub_search_history_hot_tags_title_text_view);
        // One params object is shared by every tag view: 5dp above and below, 10dp to the right,
        // and wrap-content size.
        LinearLayout.LayoutParams tagViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagViewLayoutParams.topMargin = tagViewLayoutParams.bottomMargin = DimensionUtil.dpToPx(getContext(), 5f);
        tagViewLayoutParams.rightMargin = DimensionUtil.dpToPx(getContext(), 10f);
        PopTagList tagList = HotTagManager.getInstance().getHotTags(null);
        // Tag chips and their title appear only for a non-null list with at least one tag;
        // otherwise the title is hidden and the layout stays empty, which updateVisibility reads.
        if(tagList != null && tagList.hotTagDetail != null && tagList.hotTagDetail.size() > 0) {
            for(int i = 0; i < tagList.hotTagDetail.size(); i++)  {
                TagView tagView = new TagView(getContext());
                // Declared final so each click listener keeps its own tag for the topic page and
                // the tracked tag_name.
                final TagInfo tag = tagList.hotTagDetail.get(i);
                tagView.bindTag(tag);
                tagView.setLayoutParams(tagViewLayoutParams);
                tagsLayout.addView(tagView);

                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the topic list for this tag's name, then records the click with
                        // the tag name as an extra.
                        EverhubTopicListActivity.startTag(v.getContext(), tag.name);
                        Map<String, String> extra = new HashMap<>();
                        extra.put("tag_name", tag.name);
                        Tracker.trackEventWithExtras("discover", "shitang_tag", "click_search_tag_hot", null, extra);
                    }
                });
            }
            hotTagsTitle.setVisibility(View.VISIBLE);
        } else {
            hotTagsTitle.setVisibility(View.GONE);
        }

        historyList.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(getActivity());
        historyList.setLayoutManager(layoutManager);
        SearchHistoryListener listener = new SearchHistoryListener() {
            @Override
            public void onHistoryItemSelected(int position, String keyword) {
                // The keyword is forwarded only when the host is the search activity; in any other
                // host the click does nothing.
                if(getActivity() != null && getActivity() instanceof EverHubNoteSearchActivity) {
                    ((EverHubNoteSearchActivity) getActivity()).setQueryAndSearch(position, keyword);
                }
            }

            @Override
            public void onHistoryItemRemoved(int position, String keyword) {
                // The adapter is told about the removal and the rows after it, the in-memory list
                // drops the entry, visibility is rechecked in case the list became empty, and the
                // stored history loses the keyword last.
                adapter.notifyItemRemoved(position);
                if (position != searchHistory.size()) { // Check for last item
                    adapter.notifyItemRangeChanged(position, searchHistory.size() - position);
                }
                if(searchHistory != null) {
                    searchHistory.remove(position);
                }
                updateVisibility();
                SearchHistory.removeSearchHistory(getActivity(), keyword);
            }
        };
        // The adapter is given the fragment rather than a list, and searchHistory is only loaded
        // after the adapter is attached.
        adapter = new EverhubSearchHistoryAdapter(this).setListener(listener);
        historyList.setAdapter(adapter);

        searchHistory = SearchHistory.getRecentSearches(getActivity());
        // Runs after the tags are built, so the empty-text choice already knows whether any tag
        // views exist.
        updateVisibility();

        if(searchHistory.size() > 0) {
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        return rootView;
    }

    /**
     * Implemented inline in onCreateView and passed to the adapter, which reports row clicks and
     * row removals with the row position and keyword.
     */
    public interface SearchHistoryListener {
        void onHistoryItemSelected(int position, String keyword);
        void onHistoryItemRemoved(int position, String keyword);
    }

}
