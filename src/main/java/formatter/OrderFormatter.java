package formatter;

import android.graphics.Color;

import com.obnevio.wallet.PayType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.OrderType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import priceformat.PriceFormatter;
import tradeformat.TradeFormatter;

/**
 * Texts and colours of wallet orders, benefit records and trades. Amounts are in cents.
 */
public final class OrderFormatter {

    private static final int COLOR_INCOME = Color.parseColor("#00B548");
    private static final int COLOR_EXPENSE = Color.parseColor("#333333");

    private OrderFormatter() {
    }

    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * The balance change as shown to the user: a deposit adds ("+"), anything else spends ("-"),
     * e.g. "+19.90".
     */
    public static String formatAmount(Order order) {
        String sign = order.orderType == OrderType.BALANCE_DEPOSIT ? "+" : "-";
        return sign + PriceFormatter.formatPrice(Math.abs(order.displayChange));
    }

    public static int amountColor(Order order) {
        return order.orderType == OrderType.BALANCE_DEPOSIT ? COLOR_INCOME : COLOR_EXPENSE;
    }

    /**
     * Orders paid through a recurring (auto-renewing) payment.
     */
    public static boolean isRenewable(Order order) {
        return order.payType == PayType.ALIPAY_APP_RECURRING || order.payType == PayType.WXPAY_APP_RECURRING;
    }

    public static String statusText(OrderStatus status) {
        if (status == null) {
            return "";
        }
        switch (status) {
            case INITED:
                return "Created";
            case UNPAID:
                return "Unpaid";
            case FAILED:
                return "Failed";
            case DELETED:
                return "Deleted";
            case EXPIRED:
                return "Expired";
            case PAID:
                return "Paid";
            default:
                return "Refunded";
        }
    }

    /**
     * Green when paid, orange while waiting for payment, grey otherwise.
     */
    public static int statusColor(OrderStatus status) {
        if (status == OrderStatus.PAID) {
            return COLOR_INCOME;
        } else if (status == OrderStatus.INITED || status == OrderStatus.UNPAID) {
            return Color.parseColor("#FA6104");
        }
        return Color.parseColor("#999999");
    }

    public static String formatCount(int count) {
        return String.valueOf(count);
    }

    /**
     * A trade amount is seconds of audio: bought time is added ("+"), used time spent ("-").
     */
    public static String formatTradeAmount(long amount) {
        return (amount >= 0 ? "+" : "-") + TradeFormatter.formatDuration((int) Math.abs(amount));
    }

    public static int tradeAmountColor(long amount) {
        return amount >= 0 ? COLOR_INCOME : COLOR_EXPENSE;
    }

    public static String formatPayType(PayType payType) {
        if (payType == null) {
            return "";
        }
        switch (payType) {
            case WXPAY_APP:
            case WXPAY_APP_RECURRING:
            case WXPAY_APP_SCANNER:
            case WXPAY_PAY_WITH_WXAPY_APP_SIGN:
                return "WeChat Pay";
            default:
                return "Alipay";
        }
    }

    public static String formatPrice(int cents) {
        return PriceFormatter.formatPrice(cents);
    }
}
