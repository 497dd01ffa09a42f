package pool;

/**
 * Makes and clears the objects of an ObjectPool.
 */
public interface CertifyState<T> {
    /**
     * A new object for the pool.
     */
    T newInstance();

    /**
     * Clears an object that comes back to the pool, before it is handed out again.
     */
    void clearBitmap(T object);
}
