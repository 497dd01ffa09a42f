/*
 * A parcelable line of an order. writeToParcel and the protected constructor move fields in one
 * shared sequence, which differs from declaration order: orderNumber goes before status and
 * payType. The two enum fields go through writeValue and readValue rather than ints, and most
 * fields are package-private, so outside this package only productName and orderNumber can be
 * read.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.obnevio.wallet.PayType;

@Keep
public class OrderDetail implements Parcelable {
    int orderDetailsId;
    int orderId;
    int productId;
    public String productName;
    String productCode;
    int unitPrice;
    int quantity;
    int totalPrice;
    int chargedPrice;
    int userId;
    long createdTime;
    long modifiedTime;
    OrderStatus status;
    public String orderNumber;
    PayType payType;

    /**
     * Reading a field out of sequence misassigns values, so any new field must be added at the
     * same place here and in writeToParcel.
     */
    protected OrderDetail(Parcel in) {
        orderDetailsId = in.readInt();
        orderId = in.readInt();
        productId = in.readInt();
        productName = in.readString();
        productCode = in.readString();
        unitPrice = in.readInt();
        quantity = in.readInt();
        totalPrice = in.readInt();
        chargedPrice = in.readInt();
        userId = in.readInt();
        createdTime = in.readLong();
        modifiedTime = in.readLong();
        orderNumber = in.readString();
        // readValue returns Object, so the cast must match what writeValue stored; a null status
        // written by writeValue comes back as null.
        status = (OrderStatus) in.readValue(OrderStatus.class.getClassLoader());
        payType = (PayType) in.readValue(PayType.class.getClassLoader());
    }

    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel in) {
            return new OrderDetail(in);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderDetailsId);
        dest.writeInt(orderId);
        dest.writeInt(productId);
        dest.writeString(productName);
        dest.writeString(productCode);
        dest.writeInt(unitPrice);
        dest.writeInt(quantity);
        dest.writeInt(totalPrice);
        dest.writeInt(chargedPrice);
        dest.writeInt(userId);
        dest.writeLong(createdTime);
        dest.writeLong(modifiedTime);
        dest.writeString(orderNumber);
        dest.writeValue(status);
        dest.writeValue(payType);
    }
}
