/*
 * Shows the cards of one card group in a RecyclerView, one inflated card view per entry in the
 * group's card list. A tap on a card logs a tracking event and then navigates to a screen chosen
 * by the group's type.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;
import com.obnevio.discoveryinxiang.ui.item.CardItemHolder;

import java.util.HashMap;
import java.util.Map;

import analytics3.AnalyticsField;

public class CardGroupAdapter extends RecyclerView.Adapter {

    private CardGroupInfo cardGroupInfo;


    @Override
    public int getItemCount() {
        // Reports zero rows while the group or its card list is null, so the list stays empty
        // instead of failing before data is present.
        return cardGroupInfo != null && cardGroupInfo.card != null ? cardGroupInfo.card.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CardItemHolder cardItemHolder = (CardItemHolder) holder;
        // Adapter positions map straight to indices in the card list, because this adapter has no
        // header or footer rows.
        EverhubCardItem cardItem = cardGroupInfo.card.get(position);
        cardItemHolder.bind(cardGroupInfo.type,cardItem);
        cardItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<AnalyticsField, String> map = new HashMap<>();
                map.put(AnalyticsField.NOTE_ID, String.valueOf(cardItem.cardId));
                // The event label follows the group type: type 1 logs click_cardgroup_note, and
                // every other type, including 2, logs click_subject. The card id is sent as the
                // note id field.
                Tracker.trackFieldEvent("discover", "shitang", cardGroupInfo.type == 1 ? "click_cardgroup_note" : "click_subject", map);
                // Type 2 opens the topic list for the card's jumpId, and type 1 opens the card's
                // url in the note detail web screen. Any other type is only tracked and opens
                // nothing.
                if (cardGroupInfo.type == 2) {
                    EverhubTopicListActivity.startTopic(view.getContext(), cardItem.jumpId);
                } else if (cardGroupInfo.type == 1) {
                    view.getContext().startActivity(EverHubNoteDetailWebActivity.createUrlIntent(view.getContext(), cardItem.url));
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_everhub_card_news, parent, false);
        return new CardItemHolder(view);
    }
}
