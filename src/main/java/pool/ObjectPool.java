package pool;

/**
 * A pool of reusable objects.
 */
public interface ObjectPool<T> {
    /**
     * An object from the pool, or a new one when the pool is empty.
     */
    T acquire();

    /**
     * Gives an object back; it is kept while the pool has room.
     */
    void release(T object);
}
