/*
 * A1 and its shortcuts z1 and y1 either call B1 with the connection callback at once or defer
 * through ObservableAutoConnect until a subscriber count is reached. C1 wraps this source in
 * ObservableRefCount.
 */
package xi;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableRefCount;

import oi.s_2;

import ti.g_2;

public abstract class a<T> extends s_2<T> {

    public abstract void B1(g_2<? super Disposable> connection);

    public s_2<T> A1(final int numberOfSubscribers, final g_2<? super Disposable> connection) {
        // A count of zero or below calls B1 immediately, so z1(0) calls it at once, while y1
        // passes a count of 1 to ObservableAutoConnect.
        if (numberOfSubscribers <= 0) {
            this.B1(connection);
            return aj.a.p(this);
        } else {
            return aj.a.n(new io.reactivex.internal.operators.observable.ObservableAutoConnect<>(this, numberOfSubscribers, connection));
        }
    }

    public s_2<T> C1() {
        return aj.a.n(new ObservableRefCount<>(this));
    }

    public s_2<T> y1() {
        return this.z1(1);
    }

    public s_2<T> z1(int count) {
        return this.A1(count, vi.a.e());
    }

}
