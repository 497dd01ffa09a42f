package com.evernote.thirtyinch;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;

import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiPresenterProvider;
import net.grandcentrix.thirtyinch.TiView;

/**
 * An {@link EvernoteFragment} that keeps one presenter and attaches itself as the presenter's view
 * while it is started. The presenter outlives configuration changes of the host activity.
 */
public abstract class TiEvernoteFragment<P extends TiPresenter<V>, V extends TiView>
        extends EvernoteFragment implements TiPresenterProvider<P> {

    private P mPresenter;

    public P getPresenter() {
        return mPresenter;
    }

    @SuppressWarnings("unchecked")
    protected V provideView() {
        return (V) this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter == null) {
            mPresenter = providePresenter();
            mPresenter.create();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.attachView(provideView());
    }

    @Override
    public void onStop() {
        mPresenter.detachView();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!getActivity().isChangingConfigurations()) {
            mPresenter.destroy();
        }
    }
}
