/*
 * Shows one order in full, received through the launching Intent. start wraps the Parcelable order
 * in a Bundle under "order_data" and puts that Bundle in the Intent as "bundle". onCreate reads it
 * back through the same two keys and formats each field with OrderFormatter.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.multishotcamera.R;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.wallet.request.reply.model.Order;

import formatter.OrderFormatter;

public class WalletOrderDetailActivity extends EvernoteFragmentActivity {
    public static void start(Context context, Order order) {
        Intent it = new Intent(context, WalletOrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("order_data", order);
        it.putExtra("bundle", bundle);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        Order order = bundle != null ? bundle.getParcelable("order_data") : null;
        // Without an order there is nothing to show, so the screen closes; the return keeps the
        // view setup below from running.
        if (order == null) {
            finish();
            return;
        }
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        int amountColor = OrderFormatter.amountColor(order);
        TextView amount = findViewById(R.id.amount);
        // The R.string.rmb text is removed from the formatted amount before display.
        amount.setText(OrderFormatter.formatAmount(order).replace(getString(R.string.rmb), ""));
        amount.setTextColor(amountColor);
        TextView priceLabel = findViewById(R.id.price_label);
        // The price label shows only for orders OrderFormatter treats as renewable, and takes the
        // same color as the amount.
        priceLabel.setVisibility(OrderFormatter.isRenewable(order) ? View.VISIBLE : View.GONE);
        priceLabel.setTextColor(amountColor);
        ((TextView)findViewById(R.id.status)).setText(OrderFormatter.statusText(order.status));

        TextView orderNumber = findViewById(R.id.wallet_order_number);
        TextView productName = findViewById(R.id.wallet_order_product_name);
        TextView time = findViewById(R.id.wallet_order_time);
        TextView payType = findViewById(R.id.pay_type);
        orderNumber.setText(order.orderNumber);
        productName.setText(order.title);
        time.setText(OrderFormatter.formatTime(order.modifiedTime));
        // Uses payType, while list rows of type 5 format payTypeDisplay.
        payType.setText(OrderFormatter.formatPayType(order.payType));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet_order_detail;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
