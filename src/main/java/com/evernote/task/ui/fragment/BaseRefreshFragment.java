package com.evernote.task.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.obnevio.rxbus.RxBus;

/**
 * Base for the task screens. The fragment is on the RxBus from onCreate to onDestroy, so its
 * RxBusSubscribe methods refresh it. The host activity sets its result from getResultCode and
 * getResultIntent when the fragment finishes it.
 */
public abstract class BaseRefreshFragment extends EvernoteFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        RxBus.getInstance().unregister(this);
        super.onDestroy();
    }

    public Intent getResultIntent() {
        return super.getResultData();
    }

    @Override
    public Intent getResultData() {
        return getResultIntent();
    }

    @Override
    protected void finishActivity() {
        super.finishActivity();
    }
}
