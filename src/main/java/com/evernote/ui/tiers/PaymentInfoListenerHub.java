/*
 * Fans one payment-info change out to every registered listener, in the order they were added;
 * addListener skips null and duplicate listeners, and removeListener ignores null.
 */
package com.evernote.ui.tiers;

import com.evernote.ui.new_tier.PaymentInfoModel;

import java.util.ArrayList;
import java.util.List;

public class PaymentInfoListenerHub {
    private List<PaymentInfoListener> listeners = new ArrayList<>();

    public PaymentInfoListenerHub() {
    }

    public void addListener(PaymentInfoListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }

    }

    /**
     * Calls each listener one after another on the caller's thread; a listener that adds or
     * removes listeners during this loop makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    public void notifyListeners(PaymentInfoModel paymentInfoModel) {
        if (listeners != null && listeners.size() != 0) {
            for (PaymentInfoListener listener : listeners) {
                listener.onPaymentInfoChanged(paymentInfoModel);
            }
        }

    }

    public void removeListener(PaymentInfoListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }

    }

    public interface PaymentInfoListener {
        void onPaymentInfoChanged(PaymentInfoModel paymentInfoModel);
    }
}
