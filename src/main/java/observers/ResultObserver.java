package observers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import logging2.TagLogger;

/**
 * An observer for callers that only want the values: subscription and completion are ignored,
 * and an error is logged.
 */
public abstract class ResultObserver<T> implements Observer<T> {

    protected static final TagLogger LOGGER = TagLogger.forTag(ResultObserver.class.getSimpleName());

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        LOGGER.error("onError", e);
    }

    @Override
    public void onComplete() {
    }
}
