/*
 * Runs internalInitialize on the main thread, records any failure in errorInitializing, and always
 * releases the in-progress flag afterwards.
 */
package app.comm;

class EngineInitRunnable implements Runnable {

    final DelayedInitTask task;

    EngineInitRunnable(DelayedInitTask task) {
        this.task = task;
    }

    @Override
    public void run() {

        try {
            task.commEngine.internalInitialize(task.context);
        } catch (Throwable t) {
            CommEngineManager.logger.error("internalInitialize - throwable thrown initializing: ", t);
            task.commEngine.errorInitializing = true;
        }

        task.commEngine.initializing.set(false);
    }
}
