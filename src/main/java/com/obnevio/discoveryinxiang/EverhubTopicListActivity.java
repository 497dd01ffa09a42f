/*
 * Shows a scrolling list of discovery notes in one of three modes, chosen by the page_type extra:
 * 0 for a topic keyed by topic_uuid, 1 for a tag keyed by everhub_tag, and 2 for a recommended
 * list with no key. The static create and start methods build the intents. onCreate checks the
 * extras and wires the views. loadNotes fetches one page at a time, guarded by the loading flag
 * and resumed from cursor fields that each reply advances. Scrolling to the last item, or pressing
 * retry, requests the next page. RxBus events close the screen when other discovery screens open,
 * and they update saved counts on the shown notes.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obnevio.discoveryinxiang.model.EverhubKeepSingleActivityEvent;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.EverhubTagListInfo;
import com.obnevio.discoveryinxiang.model.EverhubTopicListInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.TopicHeaderInfo;
import com.obnevio.discoveryinxiang.ui.adapter.TopicListAdapter;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.HashMap;
import java.util.Map;

import http.HttpClient;
import httprequest.ApiCall;
import callback.ResponseCallback;
import com.obnevio.rxbus.RxBus;

public class EverhubTopicListActivity extends EvernoteActivity {
    private TextView titleView;
    private ImageView shareButton;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Paging cursor taken from the last note received: a subject blog note id on topic pages, a
     * blog note id on tag pages, and a note guid on the recommend page; it is null before the
     * first reply.
     */
    private String lastCursor;
    /**
     * Used only by tag pages, where it is sent with lastScore as extra paging keys; both start at
     * 0 for the first request.
     */
    private long lastPublishTime;
    private Group loadingGroup;
    private ImageView progressView;
    private View emptyView;
    private TopicListAdapter topicListAdapter;
    private RecyclerView recyclerView;
    private ShareInfo shareInfo;
    /**
     * Set while a request is in flight so that overlapping scroll events and retry taps do not
     * send duplicate pages; every path through the response callbacks clears it.
     */
    private boolean loading = false;
    /**
     * Taken from hasMoreNote in each reply; once it is false, scrolling to the end no longer
     * requests pages.
     */
    private boolean hasMoreNotes = true;
    private int pageType;
    private String topicKey;
    private double lastScore;

    public static Intent createTopicIntent(Context context, String topicuuid) {
        Intent intent = new Intent(context, EverhubTopicListActivity.class);
        intent.putExtra("topic_uuid", topicuuid);
        // onCreate reads page type 0 as a topic page and takes the uuid as topicKey.
        intent.putExtra("page_type", 0);
        return intent;
    }

    public static Intent createTagIntent(Context context, String tagName) {
        Intent intent = new Intent(context, EverhubTopicListActivity.class);
        intent.putExtra("everhub_tag", tagName);
        intent.putExtra("page_type", 1);
        return intent;
    }

    public static Intent createRecommendIntent(Context context) {
        Intent intent = new Intent(context, EverhubTopicListActivity.class);
        // The recommend page carries no key; it is the one mode that onCreate lets through without
        // a topicKey.
        intent.putExtra("page_type", 2);
        return intent;
    }


    public static void startTopic(Context context, String topicuuid) {
        context.startActivity(createTopicIntent(context, topicuuid));
    }

    public static void startTag(Context context, String tagName) {
        context.startActivity(createTagIntent(context, tagName));
    }

    public static void startRecommend(Context context) {
        context.startActivity(createRecommendIntent(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everhub_topiclist);
        titleView = findViewById(R.id.title);
        shareButton = findViewById(R.id.share_img);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the shareInfo from a reply and at least one shown note; otherwise
                // the tap does nothing.
                if (null == shareInfo) {
                    return;
                }
                if (topicListAdapter.isEmpty()) {
                    return;
                }
                // Topic and tag pages mark where the share came from; the recommend page shares
                // its shareInfo without a source mark.
                if (pageType == 0) {
                    shareInfo.setFromTopicList();
                } else if (pageType == 1) {
                    shareInfo.setFromTagTopicList();
                }
                shareInfo.enableDisplayMiniAppOnWxMsg();
                ShareDialogFragment.showDialog(EverhubTopicListActivity.this, shareInfo);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.noteslistview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        topicListAdapter = new TopicListAdapter();
        recyclerView.setItemViewCacheSize(-1);
        recyclerView.setAdapter(topicListAdapter);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LOGGER.info("NoteFeedsFragment " + ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() + "  " + topicListAdapter.getItemCount());
                // Fires on a scroll state change while the last adapter item is fully visible:
                // with 11 items, position 10 triggers loadNotes, and the loading flag drops repeat
                // triggers until the reply arrives.
                if (hasMoreNotes && ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == topicListAdapter.getItemCount() - 1) {
                    loadNotes();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        loadingGroup = findViewById(R.id.loading_group);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNotes();
            }
        });
        emptyView = findViewById(R.id.error_empty_layout);
        progressView = findViewById(R.id.loadmore_progress);

        // Without page_type the screen cannot choose an endpoint, so it closes before any request
        // is made.
        if (!getIntent().hasExtra("page_type")) {
            finish();
            return;
        }
        pageType = getIntent().getIntExtra("page_type", 0);
        if (pageType == 0) {
            if (getIntent().hasExtra("topic_uuid")) {
                topicKey = getIntent().getStringExtra("topic_uuid");
            }
        } else if (pageType == 1) {
            if (getIntent().hasExtra("everhub_tag")) {
                topicKey = getIntent().getStringExtra("everhub_tag");
            }
        }
        topicListAdapter.setPageType(pageType);
        // Topic and tag pages need a non-empty key from their own extra; a tag intent that carries
        // only topic_uuid still finishes here.
        if (pageType != 2 && TextUtils.isEmpty(topicKey)) {
            finish();
            return;
        }

        loadNotes();

        // 标签、主题
        Map<String,String> standardEventProperty=new HashMap<String,String>();
        // topicKey is null on the recommend page, so theme_id is put with a null value there.
        standardEventProperty.put("theme_id",topicKey);
        Tracker.trackEventWithProperties("discover", "theme", "show_theme", null,standardEventProperty);


        // Posting page type 2 makes the tags screen finish, because its handler keeps only type 0;
        // other topic list screens also finish unless their mActivityIsStarted is true.
        RxBus.getInstance().post(new EverhubKeepSingleActivityEvent(2));
        // Registered after its own event is posted: the bus hands it on at once, and this screen is not started yet.
        RxBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops RxBus from calling finishCurPageEvent and refreshSavedCounts on a
        // destroyed activity.
        RxBus.getInstance().unregister(this);
    }

    private void loadNotes() {
        // Drops the call while another is in flight; the flag is set before the request and
        // cleared in the callbacks.
        if (loading) {
            return;
        }
        loading = true;
        String baseUrl = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl();
        String uri = null;
        String topicKeyParas = null;
        String lastParam = null;
        String sizeParam = null;

        if (pageType == 0) {
            uri = "/third/discovery/client/restful/public/subject/homepage";
            topicKeyParas = "subjectUUID";
            lastParam = "lastSubjectBlogNoteId";
            sizeParam = "notePageSize";
        } else if (pageType == 1) {
            uri = "/third/discovery/client/restful/public/tag/note";
            topicKeyParas = "tagName";

            Map<String,String> standardEventProperty=new HashMap<String,String>();
            standardEventProperty.put("tag_name",topicKey);
            // Logged on every tag page request, not just the first, because loadNotes runs again
            // for each page.
            Tracker.trackEventWithProperties("discover", "shitang_tag", "show_tag_special", null,standardEventProperty);

            lastParam = "lastId";
            sizeParam = "pageSize";
        } else if (pageType == 2) {
            uri = "/third/discovery/client/restful/list/notes/rec";
        }

        if (pageType == 0 || pageType == 1) {
            if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(topicKeyParas) || TextUtils.isEmpty(lastParam) || TextUtils.isEmpty(sizeParam)) {
                return;
            }
        }

        ApiCall request =
                HttpClient.getInstance().newRequest().url(baseUrl + uri).addHeader("with-clipper", "true");
        // The recommend endpoint takes a fixed page size of 10 and gets lastNoteGuid only after a
        // reply has set the cursor, so the first request has none.
        if (this.pageType == 2) {//推荐列表
            request.addParam("notePageSize", "10");
            if (!TextUtils.isEmpty(lastCursor)) {
                request.addParam("lastNoteGuid", lastCursor);
            }
        } else {
            // The topic or tag key is percent-encoded with Uri.encode; on the first request
            // lastCursor is still null.
            request.addParam(topicKeyParas, Uri.encode(topicKey)).addParam(lastParam, lastCursor)
                    .addParam(sizeParam, String.valueOf(10));
        }
        if (pageType == 1) {
            // For a tag page whose last note had publishTime 1700 and score 2.5, the next request
            // carries lastPublishTime=1700 and lastScore=2.5 beside lastId.
            request.addParam("lastPublishTime", String.valueOf(lastPublishTime));
            request.addParam("lastScore", String.valueOf(lastScore));
        }

        request.execute(new ResponseCallback() {
            @Override
            public void onFailure(int i, String s) {
                LOGGER.info("everhub_config 请求异常：" + s);
                // Clearing loading lets retry or a later scroll resend the same page, because the
                // cursor fields are unchanged.
                loading = false;
                loadingGroup.setVisibility(View.VISIBLE);
                loading = false;
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int i, String s) {
                LOGGER.info("everhub_config 请求结束：" + s);
                if (pageType == 0) {
                    Gson gson = new Gson();
                    EverhubTopicListInfo everhubTopicListInfo;
                    try {
                        everhubTopicListInfo = gson.fromJson(s, EverhubTopicListInfo.class);
                    } catch (JsonParseException e) {
                        everhubTopicListInfo = null;
                    }
                    if (everhubTopicListInfo == null) {
                        // An unparsable or empty body clears loading and returns early, leaving
                        // progressView and loadingGroup as they were.
                        loading = false;
                        return;
                    }
                    TopicHeaderInfo topicHeaderInfo = everhubTopicListInfo.generateTopicHeaderInfo();
                    if (!TextUtils.isEmpty(everhubTopicListInfo.name)) {
                        titleView.setText(everhubTopicListInfo.name);
                    }

                    hasMoreNotes = everhubTopicListInfo.hasMoreNote;
                    shareInfo = everhubTopicListInfo.shareInfo;

                    //先显示头部
                    if (null != topicHeaderInfo) {
                        // The header is set once, from the first reply that yields one; later
                        // pages only add notes below it.
                        if (!topicListAdapter.hasHeader()) {
                            topicListAdapter.setHeaderInfo(topicHeaderInfo);
                        }
                    }

                    if (everhubTopicListInfo.subjectNoteSnapshots != null && everhubTopicListInfo.subjectNoteSnapshots.size() > 0) {
                        // For topics the cursor is the subjectBlogNoteId of the last snapshot; an
                        // empty page keeps the previous cursor.
                        lastCursor = String.valueOf(everhubTopicListInfo.subjectNoteSnapshots.get(everhubTopicListInfo.subjectNoteSnapshots.size() - 1).subjectBlogNoteId);
                    }

                    recyclerView.setVisibility(View.VISIBLE);
                    // Topic pages show the list even when it is empty; only the tag and recommend
                    // branch switches to emptyView.
                    topicListAdapter.addNotes(everhubTopicListInfo.subjectNoteSnapshots);
                    topicListAdapter.setLoading(everhubTopicListInfo.hasMoreNote);
                    topicListAdapter.notifyDataSetChanged();
                    loadingGroup.setVisibility(View.GONE);
                } else if (pageType == 1 || pageType == 2) {
                    Gson gson = new Gson();
                    EverhubTagListInfo everhubTopicListInfo;
                    try {
                        everhubTopicListInfo = gson.fromJson(s, EverhubTagListInfo.class);
                    } catch (JsonParseException e) {
                        everhubTopicListInfo = null;
                    }
                    if (everhubTopicListInfo == null) {
                        loading = false;
                        return;
                    }
                    TopicHeaderInfo topicHeaderInfo = everhubTopicListInfo.generateTopicHeaderInfo();
                    // Tag pages title the screen with the tag name rather than a name from the
                    // reply; on the recommend page topicKey is empty, so the title is left
                    // unchanged.
                    if (!TextUtils.isEmpty(topicKey)) {
                        titleView.setText(topicKey);
                    }

                    hasMoreNotes = everhubTopicListInfo.hasMoreNote;
                    shareInfo = everhubTopicListInfo.shareInfo;

                    //先显示头部
                    if (null != topicHeaderInfo) {
                        if (!topicListAdapter.hasHeader()) {
                            topicListAdapter.setHeaderInfo(topicHeaderInfo);
                        }
                    }

                    if (everhubTopicListInfo.blogNote != null && everhubTopicListInfo.blogNote.size() > 0) {
                        NoteFeedsItem lastItem = everhubTopicListInfo.blogNote.get(everhubTopicListInfo.blogNote.size() - 1);
                        // The recommend endpoint pages by note guid, while the tag endpoint pages
                        // by numeric blog note id plus publish time and score.
                        if (pageType == 2) {
                            lastCursor = lastItem.noteGuid;
                        } else {
                            lastCursor = String.valueOf(lastItem.blogNoteId);
                        }
                        lastPublishTime = lastItem.publishTime;
                        lastScore = lastItem.score;
                    }

                    topicListAdapter.addNotes(everhubTopicListInfo.blogNote);
                    topicListAdapter.setLoading(everhubTopicListInfo.hasMoreNote);
                    topicListAdapter.notifyDataSetChanged();
                    // isEmpty covers all pages loaded so far, so a later empty page keeps the
                    // notes already shown visible.
                    if (topicListAdapter.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    loadingGroup.setVisibility(View.GONE);
                }

                // Reached after every parsed reply in either branch, which frees the way for the
                // next page request.
                loading = false;
                progressView.setVisibility(View.GONE);
            }
        });
    }

    @RxBusSubscribe
    @Keep
    public void finishCurPageEvent(EverhubKeepSingleActivityEvent event) {
        // Only a type 2 event while mActivityIsStarted is true keeps this screen open; a tag
        // screen opening, which posts type 0, always finishes it.
        if (event.mActivityPageType == 2 && mActivityIsStarted) {
            //do nothing
        } else {
            finish();
        }
    }

    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent event) {
        // Runs for each EverhubNoteCountEvent posted while the screen is registered, between
        // onCreate and onDestroy, and hands the event's note guid, tag and count to the adapter.
        topicListAdapter.updateCounter(event.noteGuid, event.mTag, event.mCount);
    }

}
