package ranking;

/**
 * Scores a candidate; a higher score ranks higher, and a negative score means the candidate does not
 * match at all.
 */
public interface Ranker<T> {

    int apply(T candidate) throws Exception;
}
