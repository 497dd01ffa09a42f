/*
 * Shows two paged lists in a ViewPager: page 0 holds purchased duration packets and page 1 holds
 * trades, each with its own adapter, cursor, loading flag and end flag. Each list posts a JSON
 * PagingInfo asking for 20 items with the auth token, appends the reply and keeps the returned
 * token as the cursor for the next request. A scroll listener asks for more when the last item is
 * visible. Tab clicks and page swipes both end in selectQuotaTab or selectHistoryTab, which move
 * the indicator, recolor the tabs and toggle the shared empty view.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.wallet.ListReply;
import app.wallet.PagingInfo;
import app.wallet.TradeListResult;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.DimensionUtil;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.wallet.request.reply.model.RequestType;

import java.util.ArrayList;
import java.util.List;

import http.HttpClient;
import callback.ResponseCallback;
import app.net.http.UserAgentInterceptor;

public class TranscriptionHistoryActivity extends EvernoteFragmentActivity implements ViewPager.OnPageChangeListener {
    private RecyclerView packetList;
    private RecyclerView tradeList;

    private LinearLayoutManager packetLayoutManager;
    private LinearLayoutManager tradeLayoutManager;

    private int itemSpacing;
    /**
     * tradesEnded and packetsEnded are set once a page comes back with no items, after which the
     * matching scroll listener stops requesting more; nothing resets them.
     */
    private boolean tradesEnded;

    private boolean packetsEnded;

    private View tabIndicator;
    private ViewPager viewPager;
    private ViewListPagerAdapter pagerAdapter;
    private Group emptyGroup;
    private TextView packetTab;
    private TextView tradeTab;
    private WalletItemAdapter tradeAdapter;
    private WalletItemAdapter packetAdapter;

    /**
     * True from the start of a request until its callback runs, on success or failure, so repeated
     * scroll events do not send duplicate requests for the same page.
     */
    private boolean packetsLoading;
    private boolean tradesLoading;
    /**
     * Next-page tokens copied from the last reply (label for packets, cursor for trades); still
     * null for the first request.
     */
    private String packetCursor;
    private String tradeCursor;

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transcriptions_history;
    }

    private void selectQuotaTab() {
        // A horizontalBias of 0 pins the indicator to the start of its constraints and
        // selectHistoryTab uses 1 for the end, so the indicator slides between the two tabs
        // without measuring them.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tabIndicator.getLayoutParams();
        params.horizontalBias = 0f;
        tabIndicator.setLayoutParams(params);

        packetTab.setTextColor(Color.parseColor("#00B548"));
        tradeTab.setTextColor(Color.parseColor("#97A0B1"));
        // The empty view is shared by both pages, so each tab switch recomputes it from the
        // selected list's own adapter.
        if (packetAdapter.getItemCount() == 0) {
            emptyGroup.setVisibility(View.VISIBLE);
        } else {
            emptyGroup.setVisibility(View.GONE);
        }

        Tracker.trackEvent("transcriptions_details", "quota", "click");
    }

    private void selectHistoryTab() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tabIndicator.getLayoutParams();
        params.horizontalBias = 1f;
        tabIndicator.setLayoutParams(params);

        packetTab.setTextColor(Color.parseColor("#97A0B1"));
        tradeTab.setTextColor(Color.parseColor("#00B548"));
        if (tradeAdapter.getItemCount() == 0) {
            emptyGroup.setVisibility(View.VISIBLE);
        } else {
            emptyGroup.setVisibility(View.GONE);
        }

        Tracker.trackEvent("transcriptions_details", "history", "click");
    }

    private void loadPackets() {
        if (packetsLoading) {
            return;
        }
        packetsLoading = true;

        // The token stays empty if the account lookup throws, and the request is still sent with
        // that value.
        String token = "";

        try {
            token = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.info("Got Exception in doPost while building request", e);
        }

        PagingInfo pagingInfo = new PagingInfo();
        pagingInfo.pageSize = 20;
        // pageIndex always carries the ordinal of RequestType.YX_CLIENT, so paging moves forward
        // only through nextToken.
        pagingInfo.pageIndex = RequestType.YX_CLIENT.ordinal();
        pagingInfo.nextToken = packetCursor;

        HttpClient.getInstance()
                .post()
                .header("auth", token)
                .header("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(getAccount().getAccountInfo().getServiceUrl() + "/third/voice/api/voice/purchasedDurationPacketList")
                .json(true)
                .body(new Gson().toJson(pagingInfo, PagingInfo.class))
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        packetsLoading = false;
                    }

                    @Override
                    public void onSuccess(int status, String body) {
                        ListReply listReply = new Gson().fromJson(body, ListReply.class);
                        // A reply that parses to null or has no item list clears the flag but
                        // leaves the cursor and end flag untouched, so the next scroll to the
                        // bottom retries the same page.
                        if (listReply == null || listReply.items == null) {
                            packetsLoading = false;
                            return;
                        }
                        // An empty page marks the list as ended instead of appending anything, so
                        // the scroll listener stops calling loadPackets.
                        if (listReply.items.isEmpty()) {
                            packetsEnded = true;
                        } else {
                            packetAdapter.addOrders(listReply.items, 2);
                            packetAdapter.notifyDataSetChanged();
                        }
                        // Both load callbacks share the empty view, so each updates it only while
                        // its own tab is shown.
                        if (viewPager.getCurrentItem() == 0) {
                            emptyGroup.setVisibility(packetAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                        // The cursor is replaced before the flag is cleared, so any request
                        // started afterwards sends the new token.
                        packetCursor = listReply.label;
                        packetsLoading = false;
                    }
                });
    }

    /**
     * Each request is guarded by its own flag, so the two lists load independently of each other.
     */
    private void loadFirstPages() {
        loadPackets();
        loadTrades();
    }

    private void loadTrades() {
        if (tradesLoading) {
            return;
        }
        tradesLoading = true;

        String token = "";

        try {
            token = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.info("Got Exception in doPost while building request", e);
        }

        PagingInfo pagingInfo = new PagingInfo();
        pagingInfo.pageSize = 20;
        pagingInfo.pageIndex = RequestType.YX_CLIENT.ordinal();
        pagingInfo.nextToken = tradeCursor;

        HttpClient.getInstance()
                .post()
                .header("auth", token)
                .header("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(getAccount().getAccountInfo().getServiceUrl() + "/third/voice/api/voice/tradeList")
                .json(true)
                .body(new Gson().toJson(pagingInfo, PagingInfo.class))
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        tradesLoading = false;
                    }

                    @Override
                    public void onSuccess(int status, String body) {
                        TradeListResult ret = new Gson().fromJson(body, TradeListResult.class);
                        if (ret == null || ret.trades == null) {
                            tradesLoading = false;
                            return;
                        }
                        if (ret.trades.isEmpty()) {
                            tradesEnded = true;
                        } else {
                            tradeAdapter.addOrders(ret.trades, 3);
                            tradeAdapter.notifyDataSetChanged();
                        }
                        if (viewPager.getCurrentItem() == 1) {
                            emptyGroup.setVisibility(tradeAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                        tradeCursor = ret.cursor;
                        tradesLoading = false;
                    }
                });
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, TranscriptionHistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 12 dp is converted to pixels once here and read by the shared item decoration on every
        // layout.
        itemSpacing = DimensionUtil.dpToPx(this, 12);

        packetList = new RecyclerView(this);
        packetList.setBackgroundColor(getResources().getColor(R.color.white));

        tradeList = new RecyclerView(this);
        tradeList.setBackgroundColor(getResources().getColor(R.color.white));

        packetLayoutManager = new LinearLayoutManager(this);
        tradeLayoutManager = new LinearLayoutManager(this);

        tabIndicator = findViewById(R.id.tab_indicator);
        emptyGroup = findViewById(R.id.no_data_group);

        // Gives the first item spacing above and below and every other item spacing below only, so
        // each list has one itemSpacing gap at the top, between items and after the last item. The
        // single instance is added to both lists.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = outRect.bottom = itemSpacing;
                } else {
                    outRect.bottom = itemSpacing;
                }
            }
        };
        packetList.addItemDecoration(itemDecoration);
        tradeList.addItemDecoration(itemDecoration);

        packetAdapter = new WalletItemAdapter();
        tradeAdapter = new WalletItemAdapter();

        packetList.setAdapter(packetAdapter);
        packetList.setLayoutManager(packetLayoutManager);

        tradeList.setAdapter(tradeAdapter);
        tradeList.setLayoutManager(tradeLayoutManager);

        viewPager = findViewById(R.id.pager);

        pagerAdapter = new ViewListPagerAdapter();
        // The order of pages fixes the indexes used elsewhere: packetList is page 0 and tradeList
        // page 1, matching the getCurrentItem checks in the load callbacks and the test in
        // onPageSelected.
        pagerAdapter.addPage(packetList);
        pagerAdapter.addPage(tradeList);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        viewPager.addOnPageChangeListener(this);

        packetTab = findViewById(R.id.tab1);
        packetTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem on the page already shown does not fire onPageSelected, so a
                // click on the current tab restyles it directly; otherwise the page change
                // listener does the restyling.
                if (viewPager.getCurrentItem() == 0) {
                    selectQuotaTab();
                }
                viewPager.setCurrentItem(0);
            }
        });
        tradeTab = findViewById(R.id.tab2);
        tradeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 1) {
                    selectHistoryTab();
                }
                viewPager.setCurrentItem(1);
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        packetList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // On an empty list both sides are -1, because findLastVisibleItemPosition returns
                // RecyclerView.NO_POSITION, so an onScrolled call there also triggers a load.
                if (!packetsEnded && packetLayoutManager.findLastVisibleItemPosition() == packetAdapter.getItemCount() - 1) {
                    loadPackets();
                }
            }
        });

        tradeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!tradesEnded && tradeLayoutManager.findLastVisibleItemPosition() == tradeAdapter.getItemCount() - 1) {
                    loadTrades();
                }
            }
        });

        // Both lists start loading here with null cursors; later pages come only from the scroll
        // listeners.
        loadFirstPages();

        Tracker.trackEvent("transcriptions_details", "page", "show");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the page change listener that onCreate registered on the pager.
        viewPager.removeOnPageChangeListener(this);
    }

    /**
     * Required by ViewPager.OnPageChangeListener; only onPageSelected acts on page changes.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is treated as the history tab, which matches the two pages
        // added in onCreate.
        if (position == 0) {
            selectQuotaTab();
        } else {
            selectHistoryTab();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves a fixed list of prebuilt views as pages: instantiateItem attaches the view at that
     * position to the pager and returns the view itself as the page key, which isViewFromObject
     * matches by identity.
     */
    private static class ViewListPagerAdapter extends PagerAdapter {
        List<View> views;

        public ViewListPagerAdapter() {
            views = new ArrayList<>();
        }

        public void addPage(View v) {
            views.add(v);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }
}
