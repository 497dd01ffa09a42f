// Stands for ThirtyInch's net.grandcentrix.thirtyinch.TiDialogFragment (not served): a dialog fragment
// that keeps one presenter and attaches itself as the view while started.
package net.grandcentrix.thirtyinch;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

public abstract class TiDialogFragment<P extends TiPresenter<V>, V extends TiView>
        extends AppCompatDialogFragment implements TiPresenterProvider<P> {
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
