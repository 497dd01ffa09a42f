package bitmaputil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the drawing threads that are running, so a closing view can stop them all.
 */
public class ThreadRegistry {

    private static final ThreadRegistry INSTANCE = new ThreadRegistry();

    private final Set<StoppableThread> threads = Collections.synchronizedSet(new HashSet<StoppableThread>());

    public static ThreadRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Asks every registered thread to stop.
     */
    public void stopAll() {
        StoppableThread[] running;
        synchronized (threads) {
            running = threads.toArray(new StoppableThread[0]);
        }
        for (StoppableThread thread : running) {
            thread.stopTask();
        }
    }

    void register(StoppableThread thread) {
        threads.add(thread);
    }

    void unregister(StoppableThread thread) {
        threads.remove(thread);
    }

    /**
     * A thread that is registered while it runs. It runs runTask (by default the Runnable it was
     * given), then onRunFinished.
     */
    public static class StoppableThread extends Thread {
        private final Runnable task;

        public StoppableThread(String name) {
            super(name);
            this.task = null;
        }

        public StoppableThread(Runnable task) {
            super();
            this.task = task;
        }

        @Override
        public final void run() {
            INSTANCE.register(this);
            try {
                runTask();
                onRunFinished();
            } finally {
                INSTANCE.unregister(this);
            }
        }

        public void runTask() {
            if (task != null) {
                task.run();
            }
        }

        /**
         * Asks the task to end; by default interrupts the thread.
         */
        public void stopTask() {
            interrupt();
        }

        public void onRunFinished() {
        }
    }
}
