package com.evernote.util.rx;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import org.reactivestreams.Publisher;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.CompletableSubject;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Transformers shared by the screens' Rx chains.
 */
public final class RxTransformers {

    private RxTransformers() {
    }

    /**
     * Ends the stream at the lifecycle event that closes the owner's current state: a chain built
     * while created ends at ON_DESTROY, while started at ON_STOP, while resumed at ON_PAUSE. A
     * destroyed owner ends it at once. Observable, Flowable, Maybe and Completable complete, a
     * Single fails with a CancellationException.
     */
    @NonNull
    public static <T> LifecycleTransformer<T> bindToLifecycle(@NonNull LifecycleOwner owner) {
        return new LifecycleTransformer<>(untilEnd(owner.getLifecycle(), false));
    }

    /**
     * Stores the stream (the caller makes it replay, e.g. with cache()) in {@link ObservableCache}
     * under key, so a recreated screen finds it there. With removeOnFinish the entry goes when the
     * owner is destroyed for good (finishing, not recreated); it stays after the stream ends, so
     * its result is reused, until then or until the caller removes it.
     */
    @NonNull
    public static <T> CacheTransformer<T> cache(@NonNull String key, @NonNull LifecycleOwner owner, boolean removeOnFinish) {
        return new CacheTransformer<>(key, owner, removeOnFinish);
    }

    /**
     * Registers the subscription under tag in {@link ObservableRegistry} for the activity while it
     * runs. When the activity is recreated before the stream ends, the new instance is told to
     * subscribe again ({@link ObservableRebindListener}). With bindToLifecycle the subscription
     * also ends when the activity is destroyed.
     */
    @NonNull
    public static <T> ObservableTransformer<T, T> register(@NonNull final FragmentActivity activity, @NonNull final String tag,
                                                          final boolean bindToLifecycle) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                Observable<T> registered = upstream
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                ObservableRegistry.getInstance().register(activity, tag);
                            }
                        })
                        .doOnTerminate(new Action() {
                            @Override
                            public void run() {
                                ObservableRegistry.getInstance().unregister(activity, tag);
                            }
                        })
                        .doOnDispose(new Action() {
                            @Override
                            public void run() {
                                ObservableRegistry.getInstance().onUnsubscribed(activity, tag);
                            }
                        });
                return bindToLifecycle
                        ? registered.compose(new LifecycleTransformer<T>(untilEnd(activity.getLifecycle(), true)))
                        : registered;
            }
        };
    }

    private static void onMainThread(Runnable runnable) {
        // Lifecycle observers are added on the main thread only.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static Completable untilEnd(final Lifecycle lifecycle, final boolean untilDestroy) {
        final CompletableSubject end = CompletableSubject.create();
        Runnable bind = new Runnable() {
            @Override
            public void run() {
                final Lifecycle.Event endEvent = lifecycle.getCurrentState() == Lifecycle.State.DESTROYED ? null
                        : untilDestroy ? Lifecycle.Event.ON_DESTROY : endEventOf(lifecycle.getCurrentState());
                if (endEvent == null) {
                    end.onComplete();
                    return;
                }
                lifecycle.addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                        if (event == endEvent || event == Lifecycle.Event.ON_DESTROY) {
                            source.getLifecycle().removeObserver(this);
                            end.onComplete();
                        }
                    }
                });
            }
        };
        onMainThread(bind);
        return end;
    }

    /**
     * Fails a Maybe with a TimeoutException when it has not finished within the given time. The
     * source keeps running: a value it gives after the timeout, or after the downstream went away,
     * is handed to onLate (for example to close a cursor that nobody will read).
     */
    @NonNull
    public static <T> MaybeTransformer<T, T> timeoutOrRelease(final long timeout, @NonNull final TimeUnit unit,
                                                              @NonNull final Consumer<? super T> onLate) {
        return new MaybeTransformer<T, T>() {
            @Override
            public MaybeSource<T> apply(final Maybe<T> upstream) {
                return Maybe.create(new MaybeOnSubscribe<T>() {
                    @Override
                    public void subscribe(final MaybeEmitter<T> emitter) {
                        final AtomicBoolean finished = new AtomicBoolean();
                        final Disposable timer = io.reactivex.schedulers.Schedulers.computation().scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                if (finished.compareAndSet(false, true)) {
                                    emitter.tryOnError(new TimeoutException());
                                }
                            }
                        }, timeout, unit);
                        upstream.subscribe(new Consumer<T>() {
                            @Override
                            public void accept(T value) throws Exception {
                                if (finished.compareAndSet(false, true) && !emitter.isDisposed()) {
                                    timer.dispose();
                                    emitter.onSuccess(value);
                                } else {
                                    onLate.accept(value);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable error) {
                                if (finished.compareAndSet(false, true)) {
                                    timer.dispose();
                                    emitter.tryOnError(error);
                                }
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                if (finished.compareAndSet(false, true)) {
                                    timer.dispose();
                                    emitter.onComplete();
                                }
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * A result that came straight from a cache is passed on as it is, on the caller's thread. Any
     * other result is delivered on the main thread.
     */
    @NonNull
    public static <T> MaybeTransformer<T, T> forCachedResult(final boolean cached) {
        return new MaybeTransformer<T, T>() {
            @Override
            public MaybeSource<T> apply(Maybe<T> upstream) {
                return cached ? upstream : upstream.observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    private static Lifecycle.Event endEventOf(Lifecycle.State state) {
        switch (state) {
            case INITIALIZED:
            case CREATED:
                return Lifecycle.Event.ON_DESTROY;
            case STARTED:
                return Lifecycle.Event.ON_STOP;
            case RESUMED:
                return Lifecycle.Event.ON_PAUSE;
            default:
                return null;
        }
    }

    /**
     * Puts the stream of any kind in the cache and hands it on unchanged.
     */
    public static final class CacheTransformer<T> implements ObservableTransformer<T, T>,
            FlowableTransformer<T, T>, SingleTransformer<T, T>, MaybeTransformer<T, T>, CompletableTransformer {

        private final String key;
        private final LifecycleOwner owner;
        private final boolean removeOnFinish;

        CacheTransformer(String key, LifecycleOwner owner, boolean removeOnFinish) {
            this.key = key;
            this.owner = owner;
            this.removeOnFinish = removeOnFinish;
        }

        private <S> S store(final S stream) {
            ObservableCache.put(key, stream);
            if (removeOnFinish) {
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                            @Override
                            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                                if (event != Lifecycle.Event.ON_DESTROY) {
                                    return;
                                }
                                source.getLifecycle().removeObserver(this);
                                boolean recreated = source instanceof Fragment && ((Fragment) source).getActivity() != null
                                        && ((Fragment) source).getActivity().isChangingConfigurations();
                                if (!recreated && (!(source instanceof Activity)
                                        || (((Activity) source).isFinishing() && !((Activity) source).isChangingConfigurations()))) {
                                    ObservableCache.remove(key, stream);
                                }
                            }
                        });
                    }
                });
            }
            return stream;
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            return store(upstream);
        }

        @Override
        public Publisher<T> apply(Flowable<T> upstream) {
            return store(upstream);
        }

        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            return store(upstream);
        }

        @Override
        public MaybeSource<T> apply(Maybe<T> upstream) {
            return store(upstream);
        }

        @Override
        public CompletableSource apply(Completable upstream) {
            return store(upstream);
        }
    }

    /**
     * Takes a stream of any kind until the lifecycle signal completes.
     */
    public static final class LifecycleTransformer<T> implements ObservableTransformer<T, T>,
            FlowableTransformer<T, T>, SingleTransformer<T, T>, MaybeTransformer<T, T>, CompletableTransformer {

        private final Completable end;

        LifecycleTransformer(Completable end) {
            this.end = end;
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            return upstream.takeUntil(end.<T>toObservable());
        }

        @Override
        public Publisher<T> apply(Flowable<T> upstream) {
            return upstream.takeUntil(end.<T>toFlowable());
        }

        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            return upstream.takeUntil(end);
        }

        @Override
        public MaybeSource<T> apply(Maybe<T> upstream) {
            return upstream.takeUntil(end.<T>toMaybe());
        }

        @Override
        public CompletableSource apply(Completable upstream) {
            return upstream.takeUntil(end);
        }
    }
}
