/*
 * Lists search history entries that are read directly from the owning fragment's searchHistory
 * list on every count and bind. Each row shows one entry. Taps on the row or on its delete icon go
 * to the listener set through setListener, with the position and the entry text.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.obnevio.discoveryinxiang.EverHubNoteSearchHistoryFragment;

public class EverhubSearchHistoryAdapter extends RecyclerView.Adapter<EverhubSearchHistoryAdapter.SearchHistoryHolder> {

    private EverHubNoteSearchHistoryFragment.SearchHistoryListener listener;
    private EverHubNoteSearchHistoryFragment fragment;

    public EverhubSearchHistoryAdapter(EverHubNoteSearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the fragment's list, so changes to that list appear only
        // after a notify call on this adapter.
        return  fragment.searchHistory.size();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public EverhubSearchHistoryAdapter setListener(EverHubNoteSearchHistoryFragment.SearchHistoryListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHistoryHolder searchHistoryHolder, final int position) {
        // A row whose entry is null or empty has its text and both click listeners cleared, so a
        // recycled view does not keep an earlier entry's text or handlers.
        if (fragment != null && fragment.searchHistory != null && !TextUtils.isEmpty(fragment.searchHistory.get(position))) {
            searchHistoryHolder.textView.setText(fragment.searchHistory.get(position));
            searchHistoryHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is the one captured at bind time, while the entry text is
                        // read from the list again when the click happens.
                        listener.onHistoryItemRemoved(position, fragment.searchHistory.get(position));
                    }
                }
            });

            searchHistoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Nothing is sent until a listener has been set, so taps before
                        // setListener are dropped.
                        listener.onHistoryItemSelected(position, fragment.searchHistory.get(position));
                    }
                }
            });
        } else {
            searchHistoryHolder.textView.setText(null);
            searchHistoryHolder.deleteButton.setOnClickListener(null);
            searchHistoryHolder.itemView.setOnClickListener(null);
        }

    }

    @NonNull
    @Override
    public SearchHistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_everhub_searchhistory, parent, false);
        return new SearchHistoryHolder(view);
    }

    /**
     * Looks up the row's child views once per inflated view, so each bind only sets text and
     * listeners.
     */
    class SearchHistoryHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView textView;
        ImageView deleteButton;

        public SearchHistoryHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            textView = itemView.findViewById(R.id.tv_history_item);
            deleteButton = itemView.findViewById(R.id.iv_history_delete);
        }
    }


}
