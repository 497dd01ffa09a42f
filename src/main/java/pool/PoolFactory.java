package pool;

import java.util.ArrayDeque;

/**
 * Makes object pools.
 */
public class PoolFactory {

    private PoolFactory() {
    }

    /**
     * A pool keeping at most maxSize released objects, made and cleared by the given factory.
     */
    public static <T> ObjectPool<T> createPool(final CertifyState<T> factory, final int maxSize) {
        return new ObjectPool<T>() {
            private final ArrayDeque<T> free = new ArrayDeque<T>();

            @Override
            public T acquire() {
                T object = free.poll();
                return object != null ? object : factory.newInstance();
            }

            @Override
            public void release(T object) {
                if (object == null) {
                    return;
                }
                factory.clearBitmap(object);
                if (free.size() < maxSize) {
                    free.push(object);
                }
            }
        };
    }

    /**
     * The pool, safe to use from several threads.
     */
    public static <T> ObjectPool<T> synchronizedPool(final ObjectPool<T> pool) {
        return new ObjectPool<T>() {
            @Override
            public synchronized T acquire() {
                return pool.acquire();
            }

            @Override
            public synchronized void release(T object) {
                pool.release(object);
            }
        };
    }
}
