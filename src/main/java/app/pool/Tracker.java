package app.pool;

/**
 * The recycle state of a pooled instance: FactoryPools sets it when the instance goes into the
 * pool and clears it when the instance is handed out again.
 */
public class Tracker {
    private volatile boolean recycled;

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
