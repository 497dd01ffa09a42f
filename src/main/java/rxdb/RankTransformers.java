package rxdb;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import ranking.Ranker;

/**
 * Transformers that pick items of a stream by a score.
 */
public final class RankTransformers {

    private RankTransformers() {
    }

    /**
     * Emits the one item with the highest score once the upstream completes; the first of equal
     * scores wins. Items with a negative score never match, so a stream without a match completes
     * empty.
     */
    @NonNull
    public static <T> ObservableTransformer<T, T> highestRanked(@NonNull final Ranker<T> ranker) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream
                        .reduce(new Ranked<T>(null, -1), new BiFunction<Ranked<T>, T, Ranked<T>>() {
                            @Override
                            public Ranked<T> apply(Ranked<T> best, T candidate) throws Exception {
                                int rank = ranker.apply(candidate);
                                return rank > best.rank ? new Ranked<>(candidate, rank) : best;
                            }
                        })
                        .filter(new Predicate<Ranked<T>>() {
                            @Override
                            public boolean test(Ranked<T> best) {
                                return best.item != null;
                            }
                        })
                        .map(new Function<Ranked<T>, T>() {
                            @Override
                            public T apply(Ranked<T> best) {
                                return best.item;
                            }
                        })
                        .toObservable();
            }
        };
    }

    private static final class Ranked<T> {
        final T item;
        final int rank;

        Ranked(T item, int rank) {
            this.item = item;
            this.rank = rank;
        }
    }
}
