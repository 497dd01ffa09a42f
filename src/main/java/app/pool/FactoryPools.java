/*
 * Builds androidx object pools that create an object from a Factory whenever the inner pool is
 * empty and run a Resetter on every release. ResettingPool wraps the inner pool and also flips the
 * recycled flag of Recyclable objects: false on acquire, true on release. synchronizedPool serves
 * Recyclable types with a no-op reset. listPool yields ArrayLists that are cleared as they go
 * back.
 */
package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    private static final Resetter<Object> NOOP_RESETTER;

    public interface Recyclable {
        @NonNull
        Tracker getRecycleState();
    }

    public interface Resetter<T> {
        void reset(@NonNull T t);
    }

    public interface Factory<T> {
        T create();
    }

    static {
        // One shared instance serves every type through an unchecked cast, since it never touches
        // its argument.
        NOOP_RESETTER = new Resetter<Object>() {
            @Override
            public void reset(@NonNull Object object) {
            }
        };
    }

    @NonNull
    private static <T extends Recyclable> Pools.Pool<T> wrapPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
        return createPool(pool, factory, getNoopResetter());
    }

    @NonNull
    private static <T> Pools.Pool<T> createPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new ResettingPool<>(pool, factory, resetter);
    }

    @NonNull
    private static <T> Resetter<T> getNoopResetter() {
        return (Resetter<T>) NOOP_RESETTER;
    }

    @NonNull
    public static <T extends Recyclable> Pools.Pool<T> synchronizedPool(int maxPoolSize, @NonNull Factory<T> factory) {
        return wrapPool(new Pools.SynchronizedPool<T>(maxPoolSize), factory);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> defaultListPool() {
        // Keeps at most 20 idle lists.
        return listPool(20);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> listPool(int maxPoolSize) {
        return createPool(new Pools.SynchronizedPool<List<T>>(maxPoolSize), new Factory<List<T>>() {
            @Override
            @NonNull
            public List<T> create() {
                return new ArrayList<T>();
            }
        }, new Resetter<List<T>>() {
            @Override
            public void reset(@NonNull List<T> object) {
                object.clear();
            }
        });
    }

    private static final class ResettingPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Pools.Pool<T> pool;
        private final Resetter<T> resetter;

        ResettingPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // Pools.Pool.acquire returns null when empty, so a new object is created instead.
            T result = this.pool.acquire();
            if (result == null) {
                result = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // The Recyclable check runs per object, so pools of other types, such as lists, skip
            // the flag.
            if (result instanceof Recyclable) {
                ((Recyclable) result).getRecycleState().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            if (instance instanceof Recyclable) {
                ((Recyclable) instance).getRecycleState().setRecycled(true);
            }
            // Reset happens before the pool stores the object, so objects held by the pool have
            // already been reset. When the inner pool is full it returns false, and the marked,
            // reset object is not kept.
            this.resetter.reset(instance);
            return this.pool.release(instance);
        }
    }
}
