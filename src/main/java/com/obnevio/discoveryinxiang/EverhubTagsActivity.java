/*
 * Shows a screen of tags in two sections: a hot list read from HotTagManager once when the screen
 * is created, and a paged "more" list fetched from the discovery service. onCreate builds the
 * views and the shared tagLayoutParams, fills the hot section, then calls loadMoreTags. The
 * refresh button calls loadMoreTags again, and each successful reply replaces the more section
 * through showMoreTags. Tapping any tag opens EverhubTopicListActivity for that tag name and logs
 * a tracker event. The screen posts EverhubKeepSingleActivityEvent on RxBus and then listens for
 * it, so other discovery screens can close it.
 */
package com.obnevio.discoveryinxiang;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.DimensionUtil;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obnevio.discoveryinxiang.model.EverhubKeepSingleActivityEvent;
import com.obnevio.discoveryinxiang.model.MoreTagList;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.discoveryinxiang.ui.FlowLayout;
import com.obnevio.discoveryinxiang.ui.TagView;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.HashMap;
import java.util.Map;

import http.HttpClient;
import httprequest.ApiCall;
import callback.ResponseCallback;
import com.obnevio.rxbus.RxBus;

public class EverhubTagsActivity extends EvernoteFragmentActivity {
    private FlowLayout hotTagsLayout;
    private FlowLayout moreTagsLayout;
    private RelativeLayout moreTagsContainer;
    private ImageView refreshIcon;
    private TextView hotTagsTitle;
    private LinearLayout.LayoutParams tagLayoutParams;

    /**
     * Static, so this paging cursor outlives the activity and is shared by every instance; it
     * holds the id of the last tag shown and starts at 0.
     */
    private static int moreTagLastId;
    /**
     * Last parsed reply, or null after a failed parse; loadMoreTags reads its last entry to find
     * where the next page begins.
     */
    private MoreTagList moreTagList;


    /**
     * 显示更多标签
     */
    private void showMoreTags(MoreTagList tagList) {
        if (tagList == null || tagList.moreTagDetail == null) {
            return;
        }
        // Each reply replaces the shown tags rather than appending to them, so the refresh button
        // swaps the whole page.
        moreTagsLayout.removeAllViews();
        for (int i = 0; i < tagList.moreTagDetail.size(); i++) {
            TagView tagView = new TagView(this);
            TagInfo tag = tagList.moreTagDetail.get(i);
            tagView.bindTag(tag);
            // Every tag view shares the one params object built in onCreate, which must run first;
            // its 5dp margins on each side space the tags in the flow layout.
            tagView.setLayoutParams(tagLayoutParams);
            moreTagsLayout.addView(tagView);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag captured here is the one bound to this view, so each click opens
                    // that tag's own topic list.
                    EverhubTopicListActivity.startTag(v.getContext(), tag.name);
                    Map<String,String> standardEventProperty=new HashMap<String,String>();
                    standardEventProperty.put("tag_name",tag.name);
                    Tracker.trackEventWithProperties("discover","shitang_tag","click_tagpage_more", null,standardEventProperty);
                }
            });
        }
    }


    /**
     * 加载更多的标签
     */
    private void loadMoreTags() {
        String baseUrl = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl();
        // With tags whose ids are 3, 8 and 12 on screen, the cursor becomes 12 and the request
        // sends lastId=12 with pageSize 15; with no list yet, the static value is sent as it
        // stands.
        if (null != moreTagList && null != moreTagList.moreTagDetail && moreTagList.moreTagDetail.size() > 0) {
            moreTagLastId = moreTagList.moreTagDetail.get(moreTagList.moreTagDetail.size() - 1).id;
        }
        ApiCall request = HttpClient.getInstance().newRequest()
                .url(baseUrl + "/third/discovery/client/restful/public/tag/more").addParam("pageSize", "15");
        request.addParam("lastId", String.valueOf(moreTagLastId)).execute(new ResponseCallback() {
            @Override
            public void onFailure(int i, String s) {
                LOGGER.info("everhub_tags 请求异常：" + s);
                // A failed request hides the whole more section and leaves both the cursor and the
                // last list unchanged.
                moreTagsContainer.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int i, String s) {
                LOGGER.info("everhub_tags 请求结束：" + s);
                Gson gson = new Gson();
                try {
                    // Gson returns null for an empty body and throws JsonParseException for
                    // malformed JSON; both end up as null here and take the hidden path below.
                    moreTagList = gson.fromJson(s, MoreTagList.class);
                } catch (JsonParseException e) {
                    moreTagList = null;
                }
                if (moreTagList == null || moreTagList.moreTagDetail == null || moreTagList.moreTagDetail.size() == 0) {
                    // A null or empty reply hides the section instead of showing an empty box.
                    // The cursor goes back to 0 so the next request starts from the first page.
                    moreTagLastId = 0;
                    moreTagsContainer.setVisibility(View.GONE);
                } else {
                    moreTagsContainer.setVisibility(View.VISIBLE);
                    showMoreTags(moreTagList);
                }


            }
        });

    }

    @Override
    public boolean isPinLockable() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everhub_all_tags);
        hotTagsLayout = findViewById(R.id.hot_tags);
        moreTagsLayout = findViewById(R.id.more_tags);

        moreTagsContainer = findViewById(R.id.more_tags_container);
        refreshIcon = findViewById(R.id.refresh_img);
        hotTagsTitle = findViewById(R.id.hot_tag_title);
        findViewById(R.id.refresh_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh icon spins once over 500 ms, slowing toward the end, while the next
                // page loads; the spin does not wait for the reply.
                ObjectAnimator rotationSelfRL = ObjectAnimator.ofFloat(refreshIcon,
                        View.ROTATION, 0, 360);
                rotationSelfRL.setDuration(500);
                rotationSelfRL.setInterpolator(new DecelerateInterpolator());
                rotationSelfRL.start();
                loadMoreTags();
                Tracker.trackEvent("discover","shitang_tag","click_tagpage_more_change");
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tagLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagLayoutParams.leftMargin = DimensionUtil.dpToPx(this, 5f);
        tagLayoutParams.rightMargin = DimensionUtil.dpToPx(this, 5f);
        tagLayoutParams.topMargin = DimensionUtil.dpToPx(this, 5f);
        tagLayoutParams.bottomMargin = DimensionUtil.dpToPx(this, 5f);

        PopTagList popTagList = HotTagManager.getInstance().getHotTags(null);
        // Hot tags come from HotTagManager with no network call here; if it has none, only the
        // title is hidden and the hot layout stays empty.
        if (popTagList != null && popTagList.hotTagDetail != null && popTagList.hotTagDetail.size() > 0) {//显示热门标签
            for (int i = 0; i < popTagList.hotTagDetail.size(); i++) {
                TagView tagView = new TagView(this);
                TagInfo tag = popTagList.hotTagDetail.get(i);
                tagView.bindTag(tag);
                tagView.setLayoutParams(tagLayoutParams);
                hotTagsLayout.addView(tagView);

                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EverhubTopicListActivity.startTag(v.getContext(), tag.name);
                        Map<String,String> standardEventProperty=new HashMap<String,String>();
                        standardEventProperty.put("tag_name",tag.name);
                        Tracker.trackEventWithProperties("discover","shitang_tag","click_tagpage_hot", null, standardEventProperty);
                    }
                });

            }
            hotTagsTitle.setVisibility(View.VISIBLE);
        } else {
            hotTagsTitle.setVisibility(View.GONE);
        }

        loadMoreTags();
        // Posting page type 0 announces a tag screen to every subscriber; the topic list screen
        // finishes on any type other than 2.
        RxBus.getInstance().post(new EverhubKeepSingleActivityEvent(0));
        // Registered after its own event is posted: the bus hands it on at once, and this screen is not started yet.
        RxBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity.
        RxBus.getInstance().unregister(this);
    }

    @RxBusSubscribe
    @Keep
    public void finishCurPageEvent(EverhubKeepSingleActivityEvent event) {
        // A type 0 event leaves this screen open only while mActivityIsStarted is true; a type 2
        // event from a topic list, or a type 0 event while mActivityIsStarted is false, finishes
        // it.
        if (event.mActivityPageType == 0 && mActivityIsStarted) {
            //do nothing
        } else {
            finish();
        }
    }
}
