/*
 * Shows the current account's marketing promotions in a RecyclerView, with an image shown instead
 * when there is nothing to list. onCreate calls init, which binds the views and the back button
 * and then starts loadPromotions. That method fetches on a background thread, keeps the result in
 * the static promotions field, and posts message codes to a main-looper Handler. The handler is
 * the only code that touches the views after init, so all UI updates run on the main thread.
 */
package com.evernote.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.ui.helper.PromotionAdapter;

import java.util.List;

import api.auth.MarketingPromotionCardOrListReturn;
import promotion.PromotionUtils;

public class PromotionListActivity extends BetterFragmentActivity implements PullToRefreshSupport {

    private Context context;

    private RecyclerView recyclerView;

    private PromotionAdapter adapter;

    private ImageView backButton, emptyView;

    /**
     * Static, so the fetch thread, the completion callback and the handler all read and write the
     * same list, and it belongs to the class rather than to one activity instance.
     */
    private static List<MarketingPromotionCardOrListReturn> promotions;

    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        setContentView(R.layout.promotion_list);

        recyclerView = findViewById(R.id.promotion_list);
        recyclerView.setItemViewCacheSize(1000);

        emptyView = findViewById(R.id.empty_view);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromotionListActivity.this.finish();
            }
        });
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Assigned before the fetch thread starts, so the handler has a context when it builds the
        // adapter.
        context = this;
        loadPromotions();
    }

    private void loadPromotions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Account2 account = getAccount();
                    // This code-2 message is only sent when there is no account.
                    Message m = Message.obtain(handler, 2);
                    if (account != null) {
                        // The returned list is stored right away, and the callback later rechecks
                        // that same field. A null or empty list then sends code 2, and a non-empty
                        // one sends code 3.
                        promotions = PromotionUtils.refreshAndSaveMarketingPromotionList(account, new PromotionUtils.CompletionCallback() {
                            @Override
                            public void onComplete() {
                                if (promotions == null) {
                                    LOGGER.info("Promotions is empty or fetching error");
                                    handler.sendMessage(Message.obtain(handler, 2));
                                } else if (promotions.size() == 0) {
                                    handler.sendMessage(Message.obtain(handler, 2));
                                } else {
                                    Message m2 = Message.obtain(handler, 3);
                                    handler.sendMessage(m2);
                                }

                            }
                        });
                    } else {
                        promotions = null;
                        handler.sendMessage(m);
                    }

                    // This also runs when there is no account, so code 2 is posted twice; showing
                    // the empty view a second time changes nothing. Any non-null list, even an
                    // empty one, posts code 1.
                    if (promotions == null) {
                        LOGGER.info("Promotions is empty or fetching error");
                        handler.sendMessage(Message.obtain(handler, 2));
                    } else {
                        Message m2 = Message.obtain(handler, 1);
                        LOGGER.info("PROMOTION Message send");
                        handler.sendMessage(m2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LOGGER.info("Promotions fetch error");
                    Message m = Message.obtain(handler, 2);
                    handler.sendMessage(m);
                }
            }
        }).start();
    }

    // 1: promotions loaded, 2: nothing to show, 3: promotions updated by the callback
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LOGGER.info("PROMOTION Message received");
                    // Built on the main thread from whatever the static list holds when the
                    // message is handled.
                    adapter = new PromotionAdapter(promotions, context);
                    recyclerView.setAdapter(adapter);
                    // The empty view is hidden only here, so a later code 2 can show it again over
                    // the list.
                    emptyView.setVisibility(View.GONE);
                    break;
                case 2:
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // Code 3 can be handled before code 1 has created the adapter, so there may be
                    // nothing to refresh yet.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
