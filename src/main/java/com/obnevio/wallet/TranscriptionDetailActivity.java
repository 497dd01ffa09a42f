/*
 * Shows the details of one trade. launchDetail passes the Trade as a parcelable inside a nested
 * bundle, and onCreate unpacks it; if either is missing, the activity finishes at once. Status,
 * title and date are filled in immediately. The link row waits for the first pre-draw so it can
 * fit the looked-up title to the measured view width.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.wallet.request.reply.model.ConvertStatus;
import com.obnevio.wallet.request.reply.model.Trade;

import tradeformat.TradeFormatter;

public class TranscriptionDetailActivity extends EvernoteFragmentActivity {

    private TextView statusView;
    private TextView titleView;
    private TextView dateView;
    private TextView amountView;
    private TextView linkView;


    /**
     * Both keys, "BUNDLE_KEY" for the outer bundle and "TRADE_DATA" for the trade, must match the
     * ones onCreate reads, or the detail screen closes without showing anything.
     */
    public static void launchDetail(Context context, final Trade trade) {
        Intent intent = new Intent(context, TranscriptionDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("TRADE_DATA", trade);
        intent.putExtra("BUNDLE_KEY", bundle);
        context.startActivity(intent);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transcriptions_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("BUNDLE_KEY");
        if (bundle != null) {
            final Trade trade = bundle.getParcelable("TRADE_DATA");
            if (trade != null) {
                statusView = findViewById(R.id.tv_status);
                titleView = findViewById(R.id.tv_title);
                dateView = findViewById(R.id.tv_date);
                amountView = findViewById(R.id.tv_amount);
                linkView = findViewById(R.id.tv_link);

                statusView.setText(TradeFormatter.statusText(trade.status));
                statusView.setTextColor(TradeFormatter.statusColor(trade.status));
                titleView.setText(trade.title);
                dateView.setText(TradeFormatter.formatDate(trade.time));
                // These two statuses show dashes for the amount and the link, and the link keeps a
                // fixed color with no click listener; every other status takes the else branch.
                if (trade.status == ConvertStatus.CONVERT_FAILED.converStatus || trade.status == ConvertStatus.CONVERTING.converStatus) {
                    amountView.setText("————");
                    linkView.setText("————");
                    linkView.setTextColor(Color.parseColor("#333333"));
                } else {
                    // The amount is cast to int before formatting, which drops any fraction: 90.7
                    // becomes 90.
                    amountView.setText(TradeFormatter.formatDuration((int) trade.amount));

                    // The view's width is zero until layout, so the text fitting runs in a
                    // pre-draw callback; the listener removes itself first so it runs only once.
                    linkView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            linkView.getViewTreeObserver().removeOnPreDrawListener(this);

                            try {
                                // Any exception from this lookup is printed and leaves the link
                                // text as the layout set it, while the color and click handling
                                // below still apply.
                                String accountName = ServiceLocator.accountManager().getActiveOrDefault().getSearchHelper().getTitle(trade.accountId, ServiceLocator.accountManager().getActiveOrDefault().getSearchHelper().isLinkedNote(trade.accountId));

                                if (!TextUtils.isEmpty(accountName)) {
                                    int width = linkView.getWidth();
                                    float textWidth = linkView.getPaint().measureText(accountName.concat(" >"));

                                    // Example: a width of 300 px and a measured 400 px give a
                                    // scale of 0.75, so a 20-character name keeps (int)(20 * 0.75)
                                    // - 3 = 12 characters before "..." and " >". Math.max stops
                                    // the cut from going negative when the view is very narrow.
                                    float scale = width / textWidth;

                                    // Shorten the text so it fits the view together with the trailing " >"
                                    if (scale > 1) {
                                        linkView.setText(accountName.concat(" >"));
                                    } else {
                                        linkView.setText(accountName.substring(0, Math.max(0, (int) (accountName.length() * scale) - 3)).concat("...").concat(" >"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            linkView.setTextColor(Color.parseColor("#2D7BFF"));
                            linkView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tracker.trackEvent("transcriptions_details", "result", "click");

                                    // When the helper returns no intent for trade.accountId, a
                                    // long toast is shown instead of starting an activity.
                                    Intent intent = ServiceLocator.accountManager().getActiveOrDefault().getSearchHelper().buildViewIntent(trade.accountId, true);
                                    if (intent == null) {
                                        ToastUtils.makeToast(R.string.error_open_notebook_tip, Toast.LENGTH_LONG).show();
                                    } else {
                                        startActivity(intent);
                                    }
                                }
                            });

                            return true;
                        }
                    });
                }
                findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                // Returning here skips the finish() below, which is reached only when the bundle
                // or the trade is missing.
                return;
            }
        }

        finish();
    }

}
