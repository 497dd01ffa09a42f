package request.lifecycle;

/**
 * A Lifecycle listener that does nothing.
 */
class EmptyLifecycleListener implements LifecycleListener {

    /**
     * Every callback is empty, so registering this listener never changes lifecycle behavior.
     */
    @Override
    public void onDestroy() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
