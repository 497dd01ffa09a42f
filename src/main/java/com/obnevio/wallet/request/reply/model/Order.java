/*
 * An order record that can be parcelled: writeToParcel writes fields in a fixed sequence and the
 * protected constructor, reached through CREATOR, reads them back in that same sequence. Enum
 * fields travel as ints and are rebuilt by indexing values(), so each written number must equal
 * the constant's ordinal. orderDetails takes no part in the parcel, so it is null on an Order
 * rebuilt from one.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.obnevio.wallet.PayType;

import java.util.List;

@Keep
public class Order implements Parcelable {
    public int orderId;
    public int userId;
    public int quantity;
    public int totalPrice;
    public int chargedPrice;
    public String currency;
    public long createdTime;
    public long modifiedTime;
    public OrderStatus status;
    public String orderNumber;
    public PayType payType;
    public String externalOrderNumber;
    public int discountValue;
    public DiscountSource discountSource;
    public int discountSourceId;
    public String title;
    public int balanceChange;
    public int displayChange;
    public String displayCurrency;
    public List<OrderDetail> orderDetails;
    public OrderType orderType;
    public PayType payTypeDisplay;

    /**
     * Must read in exactly the order writeToParcel writes; swapping two reads of the same type
     * silently swaps values, and a mismatched type shifts every later read.
     */
    @Keep
    protected Order(Parcel in) {
        orderId = in.readInt();
        userId = in.readInt();
        quantity = in.readInt();
        totalPrice = in.readInt();
        chargedPrice = in.readInt();
        currency = in.readString();
        createdTime = in.readLong();
        modifiedTime = in.readLong();
        // Works because OrderStatus numbers equal ordinals: PAID is written as 5 and values()[5]
        // is PAID.
        status = OrderStatus.values()[in.readInt()];
        orderNumber = in.readString();
        payType = PayType.values()[in.readInt()];
        externalOrderNumber = in.readString();
        discountValue = in.readInt();
        discountSource = DiscountSource.values()[in.readInt()];
        discountSourceId = in.readInt();
        title = in.readString();
        balanceChange = in.readInt();
        displayChange = in.readInt();
        displayCurrency = in.readString();
        // Paired with the ordinal written in writeToParcel; writing type() would not match, since
        // TRIAL_PERIOD has type 3 but index 2.
        orderType = OrderType.values()[in.readInt()];
        payTypeDisplay = PayType.values()[in.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Dereferences status, payType, discountSource, orderType and payTypeDisplay, so each must be
     * non-null before writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderId);
        dest.writeInt(userId);
        dest.writeInt(quantity);
        dest.writeInt(totalPrice);
        dest.writeInt(chargedPrice);
        dest.writeString(currency);
        dest.writeLong(createdTime);
        dest.writeLong(modifiedTime);
        dest.writeInt(status.status());
        dest.writeString(orderNumber);
        dest.writeInt(payType.payType());
        dest.writeString(externalOrderNumber);
        dest.writeInt(discountValue);
        dest.writeInt(discountSource.source());
        dest.writeInt(discountSourceId);
        dest.writeString(title);
        dest.writeInt(balanceChange);
        dest.writeInt(displayChange);
        dest.writeString(displayCurrency);
        // read back by position in values(), so the ordinal is written
        dest.writeInt(orderType.ordinal());
        dest.writeInt(payTypeDisplay.payType());
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
