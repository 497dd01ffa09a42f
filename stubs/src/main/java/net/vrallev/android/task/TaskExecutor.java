// Stands for android-task's net.vrallev.android.task.TaskExecutor (not served): runs tasks on its
// executor service and posts each result to the target's @TaskResult method on the main thread.
package net.vrallev.android.task;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {
    private static volatile TaskExecutor sInstance;

    private final ExecutorService mExecutorService;
    private final ConcurrentHashMap<Integer, Task<?>> mTasks = new ConcurrentHashMap<>();
    private final AtomicInteger mTaskCounter = new AtomicInteger();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    public static TaskExecutor getInstance() {
        if (sInstance == null) {
            synchronized (TaskExecutor.class) {
                if (sInstance == null) {
                    sInstance = new Builder().build();
                }
            }
        }
        return sInstance;
    }

    public int execute(Task<?> task) {
        return execute(task, null, null);
    }

    /** Runs the task; when it is done, target's @TaskResult method with this id gets the result. */
    public int execute(final Task<?> task, final Object target, final String annotationId) {
        final int key = mTaskCounter.incrementAndGet();
        task.mKey = key;
        mTasks.put(key, task);
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final Object result;
                try {
                    result = task.executeInner();
                } finally {
                    mTasks.remove(key);
                }
                if (target != null && !task.isCancelled()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(target, annotationId, result, task);
                        }
                    });
                }
            }
        });
        return key;
    }

    private static void deliver(Object target, String annotationId, Object result, Task<?> task) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                TaskResult annotation = method.getAnnotation(TaskResult.class);
                if (annotation == null || !annotation.id().equals(annotationId == null ? "" : annotationId)) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                try {
                    method.setAccessible(true);
                    if (params.length == 0) {
                        method.invoke(target);
                    } else if (params.length == 1) {
                        method.invoke(target, result);
                    } else if (params.length == 2) {
                        method.invoke(target, result, task);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    public Task<?> getTask(int key) {
        return mTasks.get(key);
    }

    public List<Task<?>> getAllTasks() {
        return new ArrayList<Task<?>>(mTasks.values());
    }

    @SuppressWarnings("unchecked")
    public <T extends Task<?>> List<T> getAllTasks(Class<T> clazz) {
        List<T> result = new ArrayList<>();
        for (Task<?> task : mTasks.values()) {
            if (clazz.isInstance(task)) {
                result.add((T) task);
            }
        }
        return result;
    }

    public static final class Builder {
        private ExecutorService mExecutorService;

        public Builder setExecutorService(ExecutorService executorService) {
            mExecutorService = executorService;
            return this;
        }

        public TaskExecutor build() {
            return new TaskExecutor(mExecutorService != null ? mExecutorService : Executors.newCachedThreadPool());
        }
    }
}
