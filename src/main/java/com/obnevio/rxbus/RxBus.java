package com.obnevio.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One process-wide bus. Objects register and their {@link RxBusSubscribe} methods receive the
 * events posted afterwards, on the main thread. The latest event of each class is kept until
 * removeStickyEvent, so a screen that starts after the post still gets it through a sticky
 * subscriber, which gets it from the main thread's queue once it has registered.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();

    private final Map<Class<?>, Object> stickyEvents = new LinkedHashMap<>();

    public static RxBus getDefault() {
        return INSTANCE;
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public static RxBus get() {
        return INSTANCE;
    }

    /**
     * Registering the same object twice has no further effect.
     */
    public void register(final Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> type = subscriber.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(RxBusSubscribe.class) && method.getParameterTypes().length == 1
                        && !overridden(methods, method)) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        List<Object> sticky = new ArrayList<>();
        synchronized (this) {
            if (subscribers.containsKey(subscriber)) {
                return;
            }
            subscribers.put(subscriber, methods);
            sticky.addAll(stickyEvents.values());
        }
        for (final Method method : methods) {
            if (!method.getAnnotation(RxBusSubscribe.class).sticky()) {
                continue;
            }
            for (final Object event : sticky) {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    // As a main-thread subscription delivers it: after register returns, from the main thread's queue.
                    mainHandler.post(() -> invoke(subscriber, method, event));
                }
            }
        }
    }

    /**
     * A subclass's override was found first; the method it overrides is not called again.
     */
    private static boolean overridden(List<Method> found, Method method) {
        for (Method other : found) {
            if (other.getName().equals(method.getName())
                    && other.getParameterTypes()[0] == method.getParameterTypes()[0]) {
                return true;
            }
        }
        return false;
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Map.Entry<Object, List<Method>>> targets;
        synchronized (this) {
            stickyEvents.put(event.getClass(), event);
            targets = new ArrayList<>(subscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> entry : targets) {
            for (Method method : entry.getValue()) {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    deliver(entry.getKey(), method, event);
                }
            }
        }
    }

    public void postSticky(Object event) {
        post(event);
    }

    public synchronized void removeStickyEvent(Class<?> eventType) {
        stickyEvents.remove(eventType);
    }

    public void removeSticky(Class<?> eventType) {
        removeStickyEvent(eventType);
    }

    private void deliver(final Object subscriber, final Method method, final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invoke(subscriber, method, event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    invoke(subscriber, method, event);
                }
            });
        }
    }

    private void invoke(Object subscriber, Method method, Object event) {
        synchronized (this) {
            // Unregistered while the delivery waited for the main thread.
            if (!subscribers.containsKey(subscriber)) {
                return;
            }
        }
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
