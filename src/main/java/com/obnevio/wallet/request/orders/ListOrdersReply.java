/*
 * A Reply holding a list of Order objects that can also travel through a Parcel; writeToParcel
 * stores the list with writeTypedList and the constructor rebuilds it with createTypedArrayList
 * and Order.CREATOR, so both sides must keep using the typed-list calls.
 */
package com.obnevio.wallet.request.orders;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.Reply;

import java.util.List;

@Keep
public class ListOrdersReply extends Reply implements Parcelable {
    public List<Order> orders;

    /**
     * Reads only the orders list; a null list written by writeTypedList comes back as null here.
     */
    protected ListOrdersReply(Parcel in) {
        orders = in.createTypedArrayList(Order.CREATOR);
    }

    public static final Creator<ListOrdersReply> CREATOR = new Creator<ListOrdersReply>() {
        @Override
        public ListOrdersReply createFromParcel(Parcel in) {
            return new ListOrdersReply(in);
        }

        @Override
        public ListOrdersReply[] newArray(int size) {
            return new ListOrdersReply[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(orders);
    }
}
