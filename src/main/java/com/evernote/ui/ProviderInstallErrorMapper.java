package com.evernote.ui;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import logging2.TagLogger;

/**
 * A failed or timed-out provider update does not stop the launch: it goes on as if the update
 * had been skipped.
 */
class ProviderInstallErrorMapper implements Function<Throwable, CompletableSource> {

    private static final TagLogger LOG = TagLogger.forClass(ProviderInstallErrorMapper.class);

    private final HomeActivity activity;

    ProviderInstallErrorMapper(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public CompletableSource apply(Throwable t) {
        LOG.warn("getProviderUpdateCompletable(): provider update failed", t);
        return Completable.fromAction(new ProviderSkipAction(activity))
                .subscribeOn(AndroidSchedulers.mainThread());
    }
}
