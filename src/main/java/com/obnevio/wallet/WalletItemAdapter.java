/*
 * Backs a RecyclerView of wallet rows kept in a flat list of RecyclerInfo entries, each pairing an
 * integer row type with its data. Callers set the header and more-button flags, then call
 * addOrders, which appends data rows, keeps at most one header at index 0 and places a more row at
 * the end; clearItems empties the list. getItemCount adds one footer position beyond the list, and
 * an empty list shows only an empty-view row. onCreateViewHolder maps each type to a layout and
 * holder, and onBindViewHolder fills the holder from the row's data according to its type.
 */
package com.obnevio.wallet;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.obnevio.discoveryinxiang.model.RecyclerInfo;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderDetail;
import com.obnevio.wallet.request.reply.model.Trade;

import formatter.OrderFormatter;

import java.util.ArrayList;
import java.util.List;

public class WalletItemAdapter extends RecyclerView.Adapter {
    /**
     * Holds every row except the footer, which is not stored and takes the position after the last
     * entry.
     */
    private List<RecyclerInfo> items = new ArrayList<>();
    private boolean showMoreButton;
    /**
     * Index of the stored more row, or -1 when there is none; lets the next addOrders remove it
     * before appending, so it stays last.
     */
    private int moreButtonIndex = -1;
    private OnMoreClickListener moreClickListener;
    private boolean showHeader;
    /**
     * Colors for type 2 rows: the normal state uses the primary, secondary and accent colors, and
     * other statuses dim every text to dividerColor.
     */
    private int secondaryTextColor = Color.parseColor("#ff97a0b1");
    private int dividerColor = Color.parseColor("#ffd8d8d8");
    private int primaryTextColor = Color.parseColor("#ff333333");
    private int accentColor = Color.parseColor("#ff00b548");

    /**
     * Inserts only at the end or over a row of a different type, so repeated calls never stack two
     * rows of one type at the same index, and a position past the end does nothing. For example,
     * setShowHeader(true) on [header, order] finds a header at 0 and skips.
     */
    private void insertItem(int position, int type, Object data) {
        if ((position == items.size())
                || (position < items.size() && items.get(position).type != type)) {
            RecyclerInfo recyclerInfo = new RecyclerInfo();
            recyclerInfo.type = type;
            recyclerInfo.data = data;
            items.add(position, recyclerInfo);
        }
    }

    @Override
    public int getItemCount() {
        // The extra position is the footer (type 6), or the empty row (type 7) when the list is
        // empty.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A count of 1 means no stored rows, so position 0 is an empty view rather than a footer.
        // The footer and empty types never read items, which keeps those positions inside bounds.
        if (position == 0 && getItemCount() == 1) {
            return 7;
        } else {
            if (position == getItemCount() - 1) {
                return 6;
            } else {
                return items.get(position).type;
            }
        }
    }

    /**
     * Example: with a header already present, three orders and the more flag set give [header, o1,
     * o2, o3, more], moreButtonIndex 4 and six positions counting the footer. A later call removes
     * the more row first, so the new orders go before the new more row.
     */
    public void addOrders(List<? extends Object> orderList, int type) {
        // The size check skips the removal when the list has since become shorter than the stored
        // index.
        if (moreButtonIndex != -1 && moreButtonIndex < items.size()) {
            items.remove(moreButtonIndex);
            moreButtonIndex = -1;
        }
        for (int i = 0; orderList != null && i < orderList.size(); i++) {
            RecyclerInfo recyclerInfo = new RecyclerInfo();
            recyclerInfo.type = type;
            recyclerInfo.data = orderList.get(i);
            items.add(recyclerInfo);
        }
        // The header is inserted only if index 0 does not already hold one.
        if (showHeader) {
            insertItem(0, 0, null);
        }
        if(showMoreButton){
            moreButtonIndex = items.size();
            insertItem(moreButtonIndex, 4, null);
        }
    }

    /**
     * Resetting moreButtonIndex keeps the next addOrders from removing a row at a stale index.
     */
    public void clearItems() {
        items.clear();
        moreButtonIndex = -1;
    }

    /**
     * Counts header and more rows too, but not the footer.
     */
    public int getDataCount() {
        return items.size();
    }

    public void setShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
    }

    /**
     * Setting true inserts the header right away; setting false does not remove an existing one.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        if (showHeader) {
            insertItem(0, 0, null);
        }
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each branch casts the data and holder to what onCreateViewHolder made for that type;
        // types 0, 6 and 7 have nothing to bind.
        if (getItemViewType(position) == 0) {
            //Do nothing.
        } else if (getItemViewType(position) == 1) {
            Object info = items.get(position).data;
            TradeViewHolder viewHolder = (TradeViewHolder) holder;
            Order order = (Order) info;
            // Type 1 rows show an Order and open its detail screen on tap.
            viewHolder.titleText.setText(order.title);
            viewHolder.timeText.setText(OrderFormatter.formatTime(order.modifiedTime));
            viewHolder.amountText.setText(OrderFormatter.formatAmount(order));
            viewHolder.amountText.setTextColor(OrderFormatter.amountColor(order));
            viewHolder.statusText.setText(OrderFormatter.statusText(order.status));
            viewHolder.statusText.setTextColor(OrderFormatter.statusColor(order.status));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WalletOrderDetailActivity.start(v.getContext(), order);
                }
            });
        } else if (getItemViewType(position) == 2) {
            Object info = items.get(position).data;
            OrderIconViewHolder viewHolder = (OrderIconViewHolder) holder;
            com.obnevio.wallet.request.reply.model.BenefitRecord orderItem
                    = (com.obnevio.wallet.request.reply.model.BenefitRecord) info;
            // Statuses 0 and 1 draw normally, and any other status dims the row, with an icon only
            // for 2, 3 and 4. Every color and the icon visibility are set in both branches because
            // holders are reused across rows.
            if (orderItem.status != 1 && orderItem.status != 0) {
                viewHolder.titleText.setTextColor(dividerColor);
                viewHolder.timeText.setTextColor(dividerColor);
                viewHolder.amountText.setTextColor(dividerColor);
                viewHolder.statusText.setTextColor(dividerColor);
                viewHolder.iconView.setVisibility(View.VISIBLE);
                if (orderItem.status == 2) {
                    viewHolder.iconView.setImageResource(R.drawable.ic_item_invalid_logo);
                } else if (orderItem.status == 3) {
                    viewHolder.iconView.setImageResource(R.drawable.ic_item_expired_logo);
                } else if (orderItem.status == 4) {
                    viewHolder.iconView.setImageResource(R.drawable.ic_item_exhaust_logo);
                } else {
                    viewHolder.iconView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.titleText.setTextColor(primaryTextColor);
                viewHolder.timeText.setTextColor(secondaryTextColor);
                viewHolder.amountText.setTextColor(secondaryTextColor);
                viewHolder.statusText.setTextColor(accentColor);
                viewHolder.iconView.setVisibility(View.GONE);
            }

            viewHolder.titleText.setText(orderItem.title);
            viewHolder.timeText.setText(viewHolder.itemView.getResources().getString(R.string.enperience_time,
                    OrderFormatter.formatTime(orderItem.time)));
            viewHolder.statusText.setText(OrderFormatter.formatCount(orderItem.count));
        } else if (getItemViewType(position) == 3) {
            Object info = items.get(position).data;
            TradeViewHolder viewHolder = (TradeViewHolder) holder;
            // Type 3 rows show a Trade; a tap opens the transcription detail and records a click
            // event.
            Trade trade = (Trade) info;
            viewHolder.titleText.setText(trade.title);
            viewHolder.timeText.setText(OrderFormatter.formatTime(trade.time));
            viewHolder.amountText.setText(OrderFormatter.formatTradeAmount(trade.amount));
            viewHolder.amountText.setTextColor(OrderFormatter.tradeAmountColor(trade.amount));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TranscriptionDetailActivity.launchDetail(v.getContext(), trade);
                    Tracker.trackEvent("transcriptions_details", "details", "click");
                }
            });
        } else if (getItemViewType(position) == 4) {
            MoreViewHolder viewHolder = (MoreViewHolder) holder;
            // The click is forwarded to the listener set through setOnMoreClickListener, and is
            // ignored when none is set.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick();
                    }
                }
            });
        } else if (getItemViewType(position) == 5) {
            Object info = items.get(position).data;
            OrderItemViewHolder viewHolder = (OrderItemViewHolder) holder;
            Order order = (Order) info;
            viewHolder.timeText.setText(OrderFormatter.formatTime(order.modifiedTime));
            viewHolder.payTypeText.setText(OrderFormatter.formatPayType(order.payTypeDisplay));
            viewHolder.stateText.setText(OrderFormatter.statusText(order.status));
            viewHolder.priceText.setText(OrderFormatter.formatPrice(order.chargedPrice));
            List<OrderDetail>  orderDetailList = order.orderDetails;

            // Product name and order number come only from the first detail entry; an empty or
            // null list leaves both views untouched.
            if (orderDetailList!=null && orderDetailList.size()>0){
                viewHolder.productNameText.setText(order.orderDetails.get(0).productName);
                viewHolder.orderNumberText.setText(order.orderDetails.get(0).orderNumber+"");
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 and 3 share TradeViewHolder with different layouts; an unknown type returns
        // null.
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wallet_order_header, parent, false));
        } else if (viewType == 1) {
            return new TradeViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wallet_order, parent, false));
        } else if (viewType == 2) {
            return new OrderIconViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wallet_order_with_icon, parent, false));
        } else if (viewType == 3) {
            return new TradeViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_trade_history, parent, false));
        } else if (viewType == 4) {
            return new MoreViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wallet_order_load_more, parent, false));
        } else if (viewType == 5) {
            return new OrderItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wallet_orderlist, parent, false));
        } else if(viewType == 6) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_view, parent, false));
        } else if(viewType == 7) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.empty_view, parent, false));
        }
        return null;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the title, time, amount and status views shared by the type 1, 2 and 3 layouts.
     */
    private static class TradeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView timeText;
        public TextView amountText;
        public TextView statusText;

        public TradeViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            timeText = itemView.findViewById(R.id.time);
            amountText = itemView.findViewById(R.id.amount);
            statusText = itemView.findViewById(R.id.status);
        }
    }

    /**
     * Adds the status icon view to the trade row fields, for type 2 rows.
     */
    private static class OrderIconViewHolder extends TradeViewHolder {
        public ImageView iconView;

        public OrderIconViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.yx_order_icon);
        }
    }
    private static class OrderItemViewHolder extends RecyclerView.ViewHolder {
        public TextView productNameText;
        public TextView timeText;
        public TextView orderNumberText;
        public TextView priceText;
        public TextView statusText;
        public TextView payTypeText;
        public TextView stateText;

        public OrderItemViewHolder(@NonNull View itemView) {
            super(itemView);
            productNameText = itemView.findViewById(R.id.product_name);
            timeText = itemView.findViewById(R.id.wallet_item_time_text);
            orderNumberText = itemView.findViewById(R.id.order_number);
            priceText = itemView.findViewById(R.id.price);
            statusText = itemView.findViewById(R.id.wallet_item_status_text);
            payTypeText = itemView.findViewById(R.id.paytype);
            stateText = itemView.findViewById(R.id.state);
        }
    }

    private static class MoreViewHolder extends RecyclerView.ViewHolder {
        public MoreViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Called when the more row is tapped.
     */
    public static interface OnMoreClickListener {
        void onMoreClick();
    }
}
