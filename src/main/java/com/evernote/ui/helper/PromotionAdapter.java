/*
 * Binds a list of marketing promotion records to RecyclerView rows. Each row shows a due date, a
 * banner image loaded through Glide, and a background color parsed from the record. The
 * constructor builds one RequestOptions that every bind reuses. Taps go to the inner ViewHolder,
 * which reads the record at its current adapter position and starts either a deep-link intent or a
 * WebActivity promo intent. It logs a tracking event whether or not an intent was produced.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;

import api.auth.MarketingPromotionCardOrListReturn;
import deeplink.DeepLinkHandler;
import logging2.TagLogger;

import java.net.URL;
import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.ViewHolder> {

    private Context context;
    /**
     * Bind and click both read this list by index, so any change to it must be matched by the
     * adapter's notify calls.
     */
    List<MarketingPromotionCardOrListReturn> items;
    private RequestOptions requestOptions;
    private final static TagLogger LOG = TagLogger.forClass(PromotionAdapter.class);

    public PromotionAdapter(List<MarketingPromotionCardOrListReturn> items, Context context) {
        this.items = items;
        this.context = context;
        // Shared by every bind: banners are sized to 600 by 192 pixels and kept out of both the
        // memory and disk caches, so each bind fetches the image again.
        requestOptions = new RequestOptions();
        requestOptions.override(600, 192);
        requestOptions.skipMemoryCache(true);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.dueDateText.setText(items.get(position).getDueDate());
        String backgroundColor = items.get(position).getBackGroundColor();
        // Both callbacks return false, which lets Glide carry on with its default handling of the
        // target on success and failure.
        RequestListener requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
        // A malformed banner URL makes new URL throw before the load starts. It is logged, and
        // the image view is cleared.
        try {
            Glide.with(context).load(new URL(items.get(position).getPageBannerX2Url())).apply(requestOptions)
                    .listener(requestListener).into(holder.bannerImage);
        } catch (Exception e) {
            e.printStackTrace();
            Glide.with(context).clear(holder.bannerImage);
        }
        try {
            // A stored value such as "FF8800" becomes "#FF8800" for Color.parseColor. A string
            // that still fails to parse, or a null value, ends in the catch and leaves the row
            // white.
            if (!backgroundColor.startsWith("#")) {
                backgroundColor = "#" + backgroundColor;
            }
            holder.container.setBackgroundColor(Color.parseColor(backgroundColor));
        } catch (Exception e) {
            e.printStackTrace();
            holder.container.setBackgroundColor(Color.WHITE);
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Non-static so that onClick can read the outer items list and context directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView dueDateText;
        public ImageView bannerImage;
        public RelativeLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            dueDateText = itemView.findViewById(R.id.promotion_due_date);
            bannerImage = itemView.findViewById(R.id.promotion_banner);
            container = itemView.findViewById(R.id.promotion_container);
        }

        @Override
        public void onClick(View view) {
            Intent intent = null;
            // NO_POSITION is reported while a row is being removed or has not been laid out yet.
            // Returning here keeps items.get from being called with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            String url = items.get(getAdapterPosition()).getUrl();
            // A deep link is used only when the context is a BetterFragmentActivity, because
            // building that intent needs its account. Every other URL opens in WebActivity with
            // the record's event label.
            if (DeepLinkHandler.isCommLink(url) && PromotionAdapter.this.context instanceof BetterFragmentActivity) {
                intent = DeepLinkHandler.getIntentForDeepLink(((BetterFragmentActivity) PromotionAdapter.this.context).getAccount(),
                        PromotionAdapter.this.context, url);
            } else {
                intent = WebActivity.createPromoIntent(PromotionAdapter.this.context, Uri.parse(url), items.get(getAdapterPosition()).getEventLabel());

            }
            Tracker.trackEvent("perk_list", "click_perk_item", items.get(getAdapterPosition()).getEventLabel());
            // Nothing is started when no intent was produced, but the click has already been
            // tracked above.
            if (intent != null) {
                PromotionAdapter.this.context.startActivity(intent);
            }

        }
    }
}
