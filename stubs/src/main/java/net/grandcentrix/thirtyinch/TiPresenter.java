// Stands for ThirtyInch's net.grandcentrix.thirtyinch.TiPresenter (not served): a presenter that outlives
// its view; created once, then attached to and detached from views until destroyed.
package net.grandcentrix.thirtyinch;

public abstract class TiPresenter<V extends TiView> {
    public enum State {
        INITIALIZED, VIEW_DETACHED, VIEW_ATTACHED, DESTROYED
    }

    private State mState = State.INITIALIZED;
    private V mView;

    public void create() {
        if (mState != State.INITIALIZED) {
            return;
        }
        mState = State.VIEW_DETACHED;
        onCreate();
    }

    public void attachView(V view) {
        if (mState == State.INITIALIZED) {
            create();
        }
        mView = view;
        mState = State.VIEW_ATTACHED;
        onAttachView(view);
    }

    public void detachView() {
        if (mState != State.VIEW_ATTACHED) {
            return;
        }
        mState = State.VIEW_DETACHED;
        onDetachView();
        mView = null;
    }

    public void destroy() {
        if (mState == State.DESTROYED) {
            return;
        }
        if (mState == State.VIEW_ATTACHED) {
            detachView();
        }
        mState = State.DESTROYED;
        onDestroy();
    }

    public V getView() {
        return mView;
    }

    public State getState() {
        return mState;
    }

    public boolean isViewAttached() {
        return mState == State.VIEW_ATTACHED;
    }

    public boolean isDestroyed() {
        return mState == State.DESTROYED;
    }

    protected void onCreate() {
    }

    protected void onAttachView(V view) {
    }

    protected void onDetachView() {
    }

    protected void onDestroy() {
    }
}
