/*
 * Fetches matching blog notes for the activity's keyword from the discovery search endpoint, five
 * per page, and shows them in a list with a loading bar and empty text. A lastId and lastScore
 * cursor taken from the last hit of each page requests the next page, and a scroll listener asks
 * for it when the last row becomes fully visible. refreshSearch resets the cursor, saves the
 * keyword to search history and starts over; a loading flag stops overlapping requests, and a
 * generation counter makes callbacks from an earlier search return without effect. The fragment
 * listens on RxBus between view creation and destruction to pass saved-count updates to the
 * adapter.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.EverhubSearchResultModel;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchResultAdapter;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.HashMap;
import java.util.Map;

import callback.ResponseCallback;
import com.obnevio.rxbus.RxBus;
import app.user.SearchHistory;
import http.HttpClient;

public class EverHubNoteSearchResultFragment extends BaseFragment {
    private View rootView;
    private RecyclerView resultList;
    private ProgressBar loadingView;
    private TextView emptyText;
    private EverhubSearchResultAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;
    private LinearLayoutManager layoutManager;

    /**
     * Paging cursor sent with each request: 0 and "0" for the first page, then the id and score of
     * the last hit received.
     */
    private int lastId = 0;
    private String lastScore = "0";
    /**
     * Blocks overlapping requests. It is cleared in both the failure and success callbacks, and
     * when refreshSearch starts a new search.
     */
    private boolean loading = false;
    /**
     * Bumped by refreshSearch so responses from an earlier search are ignored.
     */
    private int searchGeneration = 0;

    private void loadSearchResults() {
        if(loading) {
            return;
        }
        loading = true;
        // Captured per request; refreshSearch increments the field, so a callback whose captured
        // value no longer matches belongs to an older search and returns.
        final int generation = searchGeneration;

        // Removing before adding keeps exactly one registration even when an earlier page removed
        // the listener or it is still attached.
        resultList.removeOnScrollListener(scrollListener);
        resultList.addOnScrollListener(scrollListener);

        // The base URL comes from the active or default account's service URL; the keyword is read
        // from the host activity, so this fragment assumes it is hosted by the search activity.
        String url = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/search/blog-notes";
        HttpClient.getInstance().get()
                .url(url)
                .addHeader("with-clipper", "true")
                .addParam("keyword", ((EverHubNoteSearchActivity)getActivity()).getKeyword())
                .addParam("lastId", String.valueOf(lastId))
                .addParam("lastScore", lastScore)
                .addParam("pageSize", "5")
                .addParam("searchTime", String.valueOf(System.currentTimeMillis()))
                .addParam("highlightTitleConfig.numOfFragments", "1")
                .addParam("highlightTitleConfig.fragmentSize", "60")
                .addParam("highlightTitleConfig.preTags", "<font color='%230FB588'>")
                .addParam("highlightTitleConfig.postTags", "</font>")
                .addParam("highlightContentConfig.numOfFragments", "3")
                .addParam("highlightContentConfig.fragmentSize", "20")
                .addParam("highlightContentConfig.preTags", "<font color='%230FB588'>")
                .addParam("highlightContentConfig.postTags", "</font>")
                .tag(EverHubNoteSearchActivity.class)
                .execute(new ResponseCallback() {
                    // On failure the list is hidden and the empty text shown, even when earlier
                    // pages were on screen, and loading is cleared so a later scroll can retry.
                    @Override
                    public void onFailure(int statusCode, String res) {
                        if (generation != searchGeneration) {
                            return;
                        }
                        loading = false;
                        resultList.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, String res) {
                        if (generation != searchGeneration) {
                            return;
                        }
                        Gson gson = new Gson();
                        EverhubSearchResultModel searchResult;
                        try {
                            // Malformed JSON is treated like a response with no hits and ends in
                            // the empty state.
                            searchResult = gson.fromJson(res, EverhubSearchResultModel.class);
                        } catch (JsonParseException e) {
                            searchResult = null;
                        }
                        loading = false;
                        // clear focus when loading search result finish.
                        ((EverHubNoteSearchActivity) getActivity()).searchEditText.clearFocus();
                        loadingView.setVisibility(View.GONE);
                        if (searchResult != null && searchResult.hitBlogNote != null && searchResult.hitBlogNote.size() > 0) {
                            // lastId is passed before it is advanced, so the adapter gets the
                            // cursor this page was requested with: 0 for the first page.
                            adapter.updateResults(searchResult.hitBlogNote, searchResult.hasMore, lastId);
                            emptyText.setVisibility(View.GONE);
                            resultList.setVisibility(View.VISIBLE);

                            // Without more pages the scroll listener is removed so reaching the
                            // bottom sends no further requests; loadSearchResults re-adds it on
                            // the next search.
                            if(!searchResult.hasMore) {
                                resultList.removeOnScrollListener(scrollListener);
                            }
                            if ((searchResult.hitBlogNote.size() - 1) >= 0) {
                                // Advances the cursor from the page's last hit: a page ending with
                                // id 42 and score 3.5 makes the next request send lastId=42 and
                                // lastScore="3.5".
                                lastId = searchResult.hitBlogNote.get(searchResult.hitBlogNote.size() - 1).id;
                                lastScore = "" + searchResult.hitBlogNote.get(searchResult.hitBlogNote.size() - 1).score;
                            }
                        } else {
                            // A response without hits, or one that could not be parsed, hides the
                            // list and shows the empty text.
                            emptyText.setVisibility(View.VISIBLE);
                            resultList.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public static EverHubNoteSearchResultFragment newInstance() {
        EverHubNoteSearchResultFragment fragment = new EverHubNoteSearchResultFragment();

        return fragment;
    }

    public void refreshSearch() {
        // The spinner appears only when no results are on screen yet; on a repeat search the old
        // results stay visible until the new ones arrive.
        if(adapter != null && adapter.getResults().size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
        lastId = 0;
        lastScore = "0";
        searchGeneration++;
        // Cleared so the new search goes out even while an older request is still pending; that
        // request's callbacks are dropped by the generation check.
        loading = false;
        // Each refresh stores the current keyword in search history before the request starts.
        SearchHistory.addSearchHistory(getActivity(), ((EverHubNoteSearchActivity)getActivity()).getKeyword());
        loadSearchResults();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RxBus.getInstance().register(this);
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_everhub_search_result, container, false);
        loadingView = rootView.findViewById(R.id.search_result_loading);
        loadingView.setVisibility(View.GONE);
        resultList = rootView.findViewById(R.id.recycler_view);
        resultList.setVisibility(View.GONE);
        emptyText = rootView.findViewById(R.id.search_result_empty);
        emptyText.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getActivity());
        resultList.setLayoutManager(layoutManager);
        adapter = new EverhubSearchResultAdapter() {
            @Override
            public void onViewAttachedToWindow(@NonNull final RecyclerView.ViewHolder holder) {
                super.onViewAttachedToWindow(holder);
                // Posted so the check runs after layout, when the holder's adapter position is
                // settled.
                resultList.post(new Runnable() {
                    @Override
                    public void run() {
                        // Item data sits one slot before its adapter position: position p reads
                        // results[p-1]. The event is skipped when p-1 is negative or the view type
                        // at p-1 is not 0.
                        if (holder.getAdapterPosition()-1 < 0 || adapter.getItemViewType(holder.getAdapterPosition()-1) != 0){
                            return ;
                        }
                        SearchResultNoteInfo resultNoteInfo = adapter.getResults().get(holder.getAdapterPosition()-1);
                        if (resultNoteInfo == null){
                            return ;
                        }
                        Map<String, String> extra = new HashMap<>();
                        // Notes of the WeChat clipper type also carry article type and source
                        // extras, and every tracked note includes its guid and the active user's
                        // id.
                        if (resultNoteInfo.isWechatClipperType()){
                            extra.put("articletype","clipper");
                            extra.put("articlefrom","weixin");
                        }
                        extra.put("note_id", resultNoteInfo.noteGuid);
                        extra.put("user_id", ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getUserId() + "");
                        Tracker.trackEventWithExtras("discover", "search_page", "show_note", null, extra);
                    }
                });
            }
        };
        resultList.setAdapter(adapter);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs when the scroll state changes; if the last fully visible row is the
                // adapter's final row, the next page is requested, and the loading flag drops
                // repeats while one is in flight.
                int position = layoutManager.findLastCompletelyVisibleItemPosition();
                if (position == adapter.getItemCount() -1) {
                    loadSearchResults();
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        resultList.addOnScrollListener(scrollListener);
        // The first search starts as soon as the view is built, which is how switching to this
        // fragment runs the query.
        refreshSearch();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so count events are received only while a view
        // exists.
        RxBus.getInstance().unregister(this);
    }

    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent event) {
        // Events that arrive before the adapter exists are dropped.
        if (adapter != null) {
            adapter.updateNoteCount(event);
        }
    }
}
