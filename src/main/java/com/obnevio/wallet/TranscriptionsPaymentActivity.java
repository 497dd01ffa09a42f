/*
 * Loads the available duration packets once and lays out up to six as cards in a two-column grid.
 * One card stays selected, and the confirm button opens the payment screen with that packet's
 * product code and name. addPacketCard styles and places each card, picks the initial selection
 * and wires clicks, while setCardSelected later finds cards by their child index in the grid. The
 * title shows the wallet's currency code, read at creation and kept current through a currency
 * listener that onDestroy removes.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.DimensionUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.google.gson.Gson;
import com.obnevio.wallet.request.param.RequestParams;
import voicepacket.DurationPacket;

import java.text.DecimalFormat;
import java.util.List;

import app.net.http.UserAgentInterceptor;

import http.HttpClient;
import callback.ResponseCallback;

import voicepacket.PacketListReply;

public class TranscriptionsPaymentActivity extends EvernoteFragmentActivity implements WalletManager.CurrencyListener {
    private TextView titleView;

    private GridLayout packetGrid;
    private Button confirmButton;
    private Group errorGroup;
    private Group contentGroup;

    private int gridMargin;

    /**
     * Keeps up to two decimals and drops trailing zeros. Durations are divided by 3600 and prices
     * by 100 before formatting, so a duration of 5400 shows "1.5" and a price of 1990 shows
     * "19.9".
     */
    private final DecimalFormat hoursFormat = new DecimalFormat("#.##");
    /**
     * Index of the selected card, which is also its child index in packetGrid, because cards are
     * added in packet order before any padding spaces.
     */
    private int selectedIndex;
    private DurationPacket selectedPacket;

    public static Intent createIntent(Context context) {
        return new Intent(context, TranscriptionsPaymentActivity.class);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transcriptions_payment;
    }

    private void addPacketCard(final int i, final DurationPacket packet) {
        View packetCard = View.inflate(TranscriptionsPaymentActivity.this, R.layout.transcription_packet_card, null);

        TextView tvHours = packetCard.findViewById(R.id.tv_packet_hours);
        TextView tvHoursUnit = packetCard.findViewById(R.id.tv_packet_hours_unit);
        TextView tvPrice = packetCard.findViewById(R.id.tv_packet_price);
        TextView tvOriginalPrice = packetCard.findViewById(R.id.tv_packet_original_price);
        ImageView ivTick = packetCard.findViewById(R.id.iv_packet_select);

        tvHours.setText(hoursFormat.format(packet.duration * 1f / 3600));
        tvHoursUnit.setText(R.string.hour);

        // The label reuses the displayed hours text and unit, so the confirm button reads the same
        // as the card.
        final String label = tvHours.getText().toString().concat(tvHoursUnit.getText().toString());

        tvPrice.setText(hoursFormat.format(packet.price * 1f / 100).concat(" ").concat(getString(R.string.transcription_currency_unit)));
        tvOriginalPrice.setText(getString(R.string.transcription_packet_original_price, hoursFormat.format(packet.originalPrice * 1f / 100).concat(" ").concat(getString(R.string.transcription_currency_unit))));
        // Adds the strike-through flag to whatever paint flags are already set, so the original
        // price is drawn crossed out.
        tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Zero width and height with a weight of 1 on both specs share the grid's space equally
        // among cells. i % 2 and i / 2 place cards row by row, so i = 3 lands in column 1, row 1.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = 0;
        params.height = 0;
        params.columnSpec = GridLayout.spec(i % 2, 1f);
        params.rowSpec = GridLayout.spec(i / 2, 1f);
        params.setMargins(gridMargin, gridMargin, gridMargin, gridMargin);

        packetCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the current card again does nothing. Any other card is styled as
                // selected, the old one is unselected by its index, and the confirm text and
                // selectedPacket follow.
                if (selectedIndex == i) return;

                setCardSelected(true, i);
                setCardSelected(false, selectedIndex);
                selectedIndex = i;
                confirmButton.setText(getString(R.string.transcription_quota_select_confirm, label));
                selectedPacket = packet;
            }
        });

        // Card i is not in the grid yet, so it is styled directly rather than through
        // setCardSelected, which looks cards up with getChildAt. Earlier cards are already added,
        // so the previous one can be unselected by index. A later default card therefore replaces
        // an earlier one, and this path records no tracking event.
        if (packet.defaultSelected || i == 0) {
            if (i != selectedIndex) setCardSelected(false, selectedIndex);
            selectedIndex = i;
            styleCard(true, packetCard, tvHours, tvHoursUnit, ivTick);
        }

        packetGrid.addView(packetCard, params);
    }

    private void showPackets(List<DurationPacket> packets) {
        if (packets == null || packets.isEmpty()) {
            return;
        }
        // Rounds the packet count up to an even number and caps it at 6: 3 packets give 4 cells in
        // 2 rows, and 7 packets give 6 cells, so the seventh packet is not shown.
        int size = (int) Math.min(Math.ceil(packets.size() * 1f / 2) * 2, 6);
        int rowCount = size / 2;

        // Below six cells the grid height is set to 100 dp per row; with six cells the layout's
        // own height stays.
        if (size != 6) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) packetGrid.getLayoutParams();
            params.height = DimensionUtil.dpToPx(this, 100) * rowCount;

            packetGrid.setLayoutParams(params);
        }

        packetGrid.setRowCount(rowCount);

        // Fill the grid up to an even number of cells, padding with empty spaces
        for (int i = 0; i < size; i++) {
            // Cells past the last packet get an empty Space with the same weighted specs, so a
            // lone card still takes only half the row.
            if (packets.size() <= i) {
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = 0;
                params.height = 0;
                params.columnSpec = GridLayout.spec(i % 2, 1f);
                params.rowSpec = GridLayout.spec(i / 2, 1f);

                packetGrid.addView(new Space(this), params);
            } else {
                addPacketCard(i, packets.get(i));
            }
        }
        // selectedIndex now holds the last default card or 0, so selectedPacket and the confirm
        // text match the highlighted card before any click.
        selectedPacket = packets.get(selectedIndex);
        confirmButton.setText(getString(R.string.transcription_quota_select_confirm, hoursFormat.format(selectedPacket.duration * 1f / 3600).concat(getString(R.string.hour))));
    }

    private void loadPackets() {
        // The dialog shown under 828 is removed with the same value in both callbacks.
        betterShowDialog(828);
        String token = "";

        try {
            token = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.info("Got Exception in doPost while building request", e);
        }

        HttpClient.getInstance()
                .post()
                .header("auth", token)
                .header("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(getAccount().getAccountInfo().getServiceUrl() + "/third/voice/api/voice/durationPacketList")
                .json(true)
                .body(new Gson().toJson(new RequestParams(), RequestParams.class))
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        betterRemoveDialog(828);

                        // On failure the content is swapped for the error group, and the confirm
                        // button's enabled state is left as it was.
                        errorGroup.setVisibility(View.VISIBLE);
                        contentGroup.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int status, String body) {
                        betterRemoveDialog(828);
                        // The button is enabled before the body is parsed. If showPackets returns
                        // early on a null or empty list, selectedPacket stays null.
                        confirmButton.setEnabled(true);

                        PacketListReply packetListReply = new Gson().fromJson(body, PacketListReply.class);
                        showPackets(packetListReply.packets);
                    }
                });
    }

    private void setCardSelected(boolean isSelected, int index) {
        View view = packetGrid.getChildAt(index);
        TextView tvHours = view.findViewById(R.id.tv_packet_hours);
        TextView tvHoursUnit = view.findViewById(R.id.tv_packet_hours_unit);
        ImageView ivTick = view.findViewById(R.id.iv_packet_select);

        styleCard(isSelected, view, tvHours, tvHoursUnit, ivTick);

        if (isSelected) {
            // Only selecting a card is tracked, using a 1-based position: index 2 reports "3".
            Tracker.trackEvent("transcriptions", "quota", String.valueOf(index + 1));
        }
    }

    private void styleCard(boolean isSelected, View view, TextView tvHours, TextView tvHoursUnit, ImageView ivTick) {
        view.setBackgroundResource(isSelected ? R.drawable.bkg_packet_item_selected : R.drawable.bkg_packet_item_normal);
        tvHours.setTextColor(Color.parseColor(isSelected ? "#FFA500" : "#333333"));
        tvHoursUnit.setTextColor(Color.parseColor(isSelected ? "#FFA500" : "#333333"));
        ivTick.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Empty override, so the base class's status bar coloring does not run for this screen.
     */
    @Override
    public void setStatusBarColor() {
    }

    /**
     * The range argument is not used; only the currency code is shown.
     */
    @Override
    public void onCurrencyChanged(int range, String currencyCode) {
        titleView.setText(currencyCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.tab2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TranscriptionHistoryActivity.launch(v.getContext());
                Tracker.trackEvent("transcriptions", "details", "click");
            }
        });

        titleView = findViewById(R.id.tv_currency);
        errorGroup = findViewById(R.id.error_group);
        contentGroup = findViewById(R.id.content_group);
        confirmButton = findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedPacket is null until packets have loaded, so clicks before then do
                // nothing.
                if (selectedPacket != null) {
                    WalletPaymentActivity.launchWithProduct(v.getContext(), selectedPacket.productCode, selectedPacket.productName);
                    Tracker.trackEvent("transcriptions", "quota", "quota_confirm");
                }
            }
        });
        packetGrid = findViewById(R.id.packet_grid);
        // Two columns match the i % 2 column math in addPacketCard and showPackets.
        packetGrid.setColumnCount(2);
        gridMargin = DimensionUtil.dpToPx(this, 8);

        loadPackets();

        // A code already known is shown straight away; later changes arrive through
        // onCurrencyChanged once the listener below is added.
        String code = WalletManager.getInstance().getCurrencyCode();
        if (!TextHelper.isEmpty(code)) {
            titleView.setText(code);
        }

        WalletManager.getInstance().addCurrencyListener(this);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Tracker.trackEvent("transcriptions", "page", "show");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate, so WalletManager no longer calls back into this
        // destroyed activity.
        WalletManager.getInstance().removeCurrencyListener(this);
    }
}
