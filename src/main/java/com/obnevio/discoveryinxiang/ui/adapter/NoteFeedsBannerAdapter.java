/*
 * Binds a list of banner entries into FeedsBannerHolder rows, loads each banner image with Glide,
 * and opens a screen chosen by the banner's type when a row is tapped. onCreateViewHolder always
 * builds a FeedsBannerHolder, so onBindViewHolder can cast its holder without a check. Every bind
 * logs a show event for that banner. Every tap that resolves to a screen logs a click event with
 * the same id and order, plus the 1-based row index.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.util.DimensionUtil;
import com.evernote.util.ScreenUtil;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsBannerInfo;
import com.obnevio.discoveryinxiang.ui.item.FeedsBannerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteFeedsBannerAdapter extends RecyclerView.Adapter {
    private List<NoteFeedsBannerInfo> banners = new ArrayList<>();
    /**
     * Passed unchanged to every FeedsBannerHolder this adapter creates.
     */
    private boolean useFixedRatio = false;

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        FeedsBannerHolder feedsBannerHolder = (FeedsBannerHolder) holder;

        // The placeholder shows while the image loads. The corner radius is 4 dp converted to
        // pixels with the image view's own context, so the radius looks the same on any screen
        // density.
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        options.placeholder(R.drawable.default_gray_img_radius_4_dp)
                .transform(new RoundedCorners(DimensionUtil.dpToPx(feedsBannerHolder.bannerImage.getContext(), 4.0F)));

        // Tablets load the desktop image URL and other devices load the mobile one.
        Glide.with(feedsBannerHolder.bannerImage)
                .load(ScreenUtil.isTablet2() ? banners.get(position).imageUrlDesktop : banners.get(position).imageUrlMobile)
                .apply(options)
                .into(feedsBannerHolder.bannerImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // The position captured at bind time picks the banner. Types other than 1, 2 and 3
                // leave intent null.
                switch (banners.get(position).type) {
                    case 1:
                        // 官方小记
                        intent = OfficialNotebookWebActivity.createIntent(v.getContext(), banners.get(position).url);
                        break;
                    case 2:
                        // note
                        intent = EverHubNoteDetailWebActivity.createUrlIntent(v.getContext(), banners.get(position).url);
                        break;
                    case 3:
                        // topic
                        String[] splits = banners.get(position).url.split("/");
                        String id = splits[splits.length - 1];
                        intent = EverhubTopicListActivity.createTopicIntent(v.getContext(), id);
                        break;
                }

                // Unknown types open nothing and log no click.
                if (intent == null) {
                    return;
                }
                v.getContext().startActivity(intent);

                Map<String, String> map = new HashMap<>();
                map.put("discover_banner_id", String.valueOf(banners.get(position).id));
                map.put("discover_bannner_order", String.valueOf(banners.get(position).showOrder));
                // showIndex is 1-based, so the first row reports 1.
                map.put("showIndex", String.valueOf(position + 1));
                Tracker.trackEventWithExtras("discover", "shitang", "click_banner", null, map);
            }
        });

        // This is logged on every bind, so a banner that scrolls out and is rebound is reported
        // again.
        Map<String, String> map = new HashMap<>();
        map.put("discover_banner_id", String.valueOf(banners.get(position).id));
        map.put("discover_bannner_order", String.valueOf(banners.get(position).showOrder));
        Tracker.trackEventWithParams("discover", "shitang", "show_banner", null, map);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FeedsBannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feeds_banner_item, parent, false), useFixedRatio);
    }
}
