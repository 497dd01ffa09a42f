/*
 * Binds one discovery card in a RecyclerView list. The constructor looks up the child views once,
 * and bind fills them from an EverhubCardItem each time the holder is shown or reused. The cover
 * image is always loaded through Glide with a card transformation. The stats row, with saved
 * count, liked count and author nickname, appears only for card type 1 and is hidden for every
 * other type.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.R;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;

import everhub.CardImageTransformation;

public class CardItemHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    ImageView coverImage;
    Group statsGroup;
    TextView savedCountView;
    TextView likedCountView;
    TextView nicknameView;

    public CardItemHolder(@NonNull View itemView) {
        super(itemView);
        coverImage = itemView.findViewById(R.id.cover_image);
        titleView = itemView.findViewById(R.id.title_view);
        statsGroup = itemView.findViewById(R.id.stats_group);
        savedCountView = itemView.findViewById(R.id.card_saved_count_view);
        likedCountView = itemView.findViewById(R.id.card_liked_count_view);
        nicknameView = itemView.findViewById(R.id.card_nickname_view);
    }

    /**
     * Called again whenever the holder is reused. An empty title clears the title view, so no text
     * from an earlier card remains.
     */
    public void bind(int type, final EverhubCardItem item) {
        // A new RequestOptions carrying the card transformation is built on each bind.
        // Glide.with(coverImage) ties the load to the view, so on a reused holder the new load
        // replaces the earlier request.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.transform(new CardImageTransformation());
        Glide.with(coverImage).load(item.imageUrlMobile).apply(requestOptions).into(coverImage);
        if (!TextUtils.isEmpty(item.title)) {
            titleView.setText(item.title);
        } else {
            titleView.setText("");
        }
        if (type == 1) {
            statsGroup.setVisibility(View.VISIBLE);
            // A count of zero or less shows an empty string instead of a plural. For example,
            // savedCounter 0 leaves the view blank, while 12 picks the plural form for 12 and
            // passes the formatted number as its argument.
            if (item.savedCounter <= 0) {
                savedCountView.setText("");
            } else {
                savedCountView.setText(savedCountView.getResources().getQuantityString(R.plurals.discovery_note_saved_count,
                        item.savedCounter,
                        EverHubNoteDetailWebActivity.formatCount(item.savedCounter)));
            }
            if (item.likedCounter <= 0) {
                likedCountView.setText("");
            } else {
                likedCountView.setText(likedCountView.getResources().getQuantityString(R.plurals.discovery_note_liked_count,
                        item.likedCounter,
                        EverHubNoteDetailWebActivity.formatCount(item.likedCounter)));
            }
            // The nickname is appended directly to the localized prefix. The views in the group
            // are refreshed only for type 1, so other types depend on the whole group being GONE.
            nicknameView.setText(nicknameView.getResources().getString(R.string.discovery_card_author_prefix) + item.userNickname);
        } else {
            statsGroup.setVisibility(View.GONE);
        }
    }
}
