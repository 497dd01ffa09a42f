/*
 * Shows one discovery category's notes as a paged list. loadNotes sends the category id and a
 * cursor (the guid of the last note received, empty for the first page) and asks for 10 notes per
 * page; a first page replaces the adapter's model and later pages are appended. A shared loading
 * flag drops calls made while a request is in flight. Pull-to-refresh clears the cursor, the
 * empty-state button retries, and the scroll listener both fetches the next page at the bottom and
 * reports newly visible rows to the adapter, while RxBus events close the screen or update saved
 * counts.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obnevio.discoveryinxiang.model.EverhubKeepSingleActivityEvent;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteAggregationModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.adapter.EverHubNoteAggregationAdapter;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.List;

import com.obnevio.rxbus.RxBus;
import callback.ResponseCallback;
import http.HttpClient;

public class EverHubNoteAggregationActivity extends LockableActivity {
    private int categoryId;
    /**
     * Paging cursor sent as lastBlogNoteGuid; empty means first page, which also decides replace
     * versus append and whether a failure shows the empty state.
     */
    private String lastNoteGuid = "";
    /**
     * True for the length of one request; loadNotes returns at once while it is set, so repeated
     * bottom-of-list scrolls cannot stack requests.
     */
    private boolean loading = false;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Visible range from the last onScrolled call, kept so rows are reported to the adapter only
     * when the range changes.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private LinearLayoutManager layoutManager;
    private EverHubNoteAggregationAdapter adapter;
    private RecyclerView recyclerView;
    private TextView titleView;
    private Group emptyGroup;
    /**
     * Created in initListener; detached once the server says there are no more notes and attached
     * again by the next loadNotes.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Both extras are read back in onCreate; a missing id becomes 0 and a missing name an empty
     * title.
     */
    public static void start(Context context, int categoryId, String name) {
        Intent intent = new Intent(context, EverHubNoteAggregationActivity.class);
        intent.putExtra("title_id", categoryId);
        intent.putExtra("title_name", name);
        context.startActivity(intent);
    }

    private void loadNotes() {
        if (loading) {
            return;
        }
        loading = true;
        // Removing before adding leaves exactly one registration, and puts the listener back if a
        // previous last page detached it.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setRefreshing(true);
        String url = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/category/page";
        String auth = "";
        try {
            auth = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            // the request goes out without an auth token
        }
        // The token goes out both as the auth header and as an auth cookie; the page size is fixed
        // at 10 notes.
        HttpClient.getInstance().newRequest().url(url)
                .addHeader("auth", auth)
                .addHeader("with-clipper", "true")
                .addHeader("Cookie", "auth=" + auth)
                .addParam("lastBlogNoteGuid", lastNoteGuid)
                .addParam("cateGoryId", String.valueOf(categoryId))
                .addParam("notePageSize", String.valueOf(10))
                .tag(EverHubNoteAggregationActivity.class)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(int statusCode, String message) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        // Only a failed first page swaps the list for the empty state; a failed
                        // later page keeps the notes already shown.
                        if (TextUtils.isEmpty(lastNoteGuid)) {
                            recyclerView.setVisibility(View.GONE);
                            emptyGroup.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, String body) {
                        com.google.gson.Gson gson = new Gson();
                        NoteAggregationModel model;
                        try {
                            model = gson.fromJson(body, NoteAggregationModel.class);
                        } catch (JsonParseException e) {
                            model = null;
                        }
                        // Unparseable JSON, a null model or an empty note list ends the request
                        // with the views unchanged, not even showing the empty state.
                        if (model == null || model.categoryNoteSnapshotReply == null || model.categoryNoteSnapshotReply.isEmpty()) {
                            refreshLayout.setRefreshing(false);
                            loading = false;
                            return;
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyGroup.setVisibility(View.GONE);
                        // The server's category name replaces the title from the intent only when
                        // it is non-empty and differs from the trimmed current text.
                        if (!TextHelper.isEmpty(model.categoryName) && !model.categoryName.equals(titleView.getText().toString().trim())) {
                            titleView.setText(model.categoryName);
                        }
                        // With no more notes the bottom trigger is detached and the adapter shows
                        // its bottom description.
                        if (!model.hasMoreNote) {
                            recyclerView.removeOnScrollListener(scrollListener);
                        }
                        adapter.setBottomDescVisible(!model.hasMoreNote);
                        // The cursor still holds the value sent with this request, so empty here
                        // means the reply is the first page.
                        if (TextHelper.isEmpty(lastNoteGuid)) {
                            adapter.setModel(model);
                        } else {
                            adapter.appendNotes(model);
                        }
                        // The last note's guid becomes the next cursor; a page of 10 notes stores
                        // the tenth note's guid, and a null last entry keeps the previous cursor.
                        if (model.categoryNoteSnapshotReply.size() - 1 >= 0
                                && model.categoryNoteSnapshotReply.get(model.categoryNoteSnapshotReply.size() - 1) != null) {
                            lastNoteGuid = model.categoryNoteSnapshotReply.get(model.categoryNoteSnapshotReply.size() - 1).noteGuid;
                        }
                        refreshLayout.setRefreshing(false);
                        loading = false;
                    }
                });
    }

    private void initListener() {
        findViewById(R.id.empty_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNotes();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the cursor makes the reply replace the list rather than append; if a
                // load is already running, loadNotes returns without sending anything.
                lastNoteGuid = "";
                loadNotes();
            }
        });
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when the last adapter row is fully visible, e.g. position 9 of 10 items;
                // the loading flag stops repeats while that page is on its way.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadNotes();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Enabled on every scroll callback, before the visible-range check.
                adapter.enableTracer();
                int findFirst = layoutManager.findFirstVisibleItemPosition();
                int findLast = layoutManager.findLastVisibleItemPosition();
                // The layout manager returns -1 when no row is visible; the saved range is then
                // left as it was.
                if (findFirst != -1 && findLast != -1) {
                    //滑动了，但是可见区域没滑动
                    if (findFirst == firstVisiblePosition && findLast == lastVisiblePosition) {
                        return;
                    }
                    // If the first visible row moved forward the new first row is reported,
                    // otherwise the new last row: moving from 0–4 to 1–5 reports 1, from 1–5 to
                    // 0–4 reports 4.
                    if (firstVisiblePosition < findFirst) {
                        adapter.trackPosition(findFirst);
                    } else {
                        adapter.trackPosition(findLast);
                    }
                    firstVisiblePosition = findFirst;
                    lastVisiblePosition = findLast;
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_aggregation);
        // Without an intent or the extra the id is 0, and that 0 is what loadNotes sends as
        // cateGoryId.
        categoryId = getIntent() != null ? getIntent().getIntExtra("title_id", 0) : 0;
        titleView = findViewById(androidx.media.R.id.title);
        emptyGroup = findViewById(R.id.nothing_empty_group);
        String titleStr = getIntent() != null && !TextHelper.isEmpty(getIntent().getStringExtra("title_name")) ? getIntent().getStringExtra("title_name") : "";
        titleView.setText(titleStr);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.pull_to_refresh);
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EverHubNoteAggregationAdapter(layoutManager);
        recyclerView.setAdapter(adapter);
        // Listeners must exist first because loadNotes removes and re-adds scrollListener, which
        // initListener creates.
        initListener();
        loadNotes();
        Tracker.trackEvent("discover", "shitang", "show_notecategory");
        // Page type 3 identifies this screen; finishCurPageEvent shows how a receiver reacts to
        // it.
        RxBus.getInstance().post(new EverhubKeepSingleActivityEvent(3));
        // Registered after its own event is posted: the bus hands it on at once, and this screen is not started yet.
        RxBus.getInstance().register(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every row so each is laid out again for the new configuration.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering to this finished
        // screen.
        RxBus.getInstance().unregister(this);
    }

    @RxBusSubscribe
    @Keep
    public void finishCurPageEvent(EverhubKeepSingleActivityEvent event){
        // Stays open only for page type 3 while mActivityIsStarted is true; any other page type,
        // or type 3 while mActivityIsStarted is false, finishes this screen.
        if (event.mActivityPageType != 3 || !mActivityIsStarted) {
            finish();
        }
    }

    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent everhubNoteCountEvent) {
        // The null check skips the count update when no adapter has been set.
        if (adapter != null) {
            adapter.updateNoteCount(everhubNoteCountEvent);
        }
    }
}
