package com.evernote.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;

/**
 * Base fragment typed to its host activity. Its dialogs are managed by the host: ids are grouped in
 * blocks (see DialogIdHelper), and the host hands the ids of this fragment's block back to
 * onCreateDialog / buildDialog here.
 */
public abstract class BetterFragment<T extends BetterFragmentActivity> extends Fragment
        implements AppAccountProviderPlugin.ActiveAccountListener {

    public T mActivity;

    /** Hands messages to the fragment itself where it is a Handler.Callback (the note fragments). */
    public final Handler mHandler = new Handler(Looper.getMainLooper(), this instanceof Handler.Callback ? (Handler.Callback) this : null);

    /**
     * True once the view is gone; set back when a new view is created.
     */
    public boolean mbIsExited = false;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (T) getActivity();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (T) getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mbIsExited = false;
    }

    @Override
    public void onDestroyView() {
        mbIsExited = true;
        super.onDestroyView();
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account2 account) {
    }

    @SuppressWarnings("unchecked")
    public T getHostActivity() {
        return (T) getActivity();
    }

    public boolean isAttachedToActivity() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * The account of the host activity, or the active account while there is no host.
     */
    @NonNull
    public Account2 getAccount() {
        if (mActivity != null) {
            return mActivity.getAccount();
        }
        return ServiceLocator.accountManager().getActiveOrDefault();
    }

    /**
     * The context to inflate and build views with: the host activity once attached.
     */
    public Context getFragmentContext() {
        return mActivity != null ? mActivity : getContext();
    }

    /**
     * The name of the fragment for logs and tracking.
     */
    protected String getFragmentName() {
        return getClass().getSimpleName();
    }

    /**
     * Finishes the host activity.
     */
    protected void finishActivity() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * The first id of this fragment's block of dialog ids.
     */
    public int getDialogId() {
        return 0;
    }

    public Dialog buildDialog(int id) {
        return null;
    }

    public Dialog buildDialog(int id, int arg) {
        return buildDialog(id);
    }

    public Dialog onCreateDialog(int id) {
        return buildDialog(id, 0);
    }

    public void onPrepareDialog(int id, Dialog dialog) {
    }

    public void betterShowDialog(int id) {
        if (isAttachedToActivity()) {
            mActivity.betterShowDialog(id);
        }
    }

    public void betterShowDialog(int id, int arg) {
        if (isAttachedToActivity()) {
            mActivity.betterShowDialog(id, arg);
        }
    }

    public void betterRemoveDialog(int id) {
        if (mActivity != null) {
            mActivity.betterRemoveDialog(id);
        }
    }

    public void betterRemoveAllDialogs() {
        if (mActivity != null) {
            mActivity.betterRemoveAllDialogs();
        }
    }

    public void showDialog(int id) {
        betterShowDialog(id);
    }

    public void removeDialog(int id) {
        betterRemoveDialog(id);
    }

    public boolean isDialogShowing(int id) {
        return mActivity != null && mActivity.isDialogShowing(id);
    }

    public Dialog getDialogById(int id) {
        return mActivity != null ? mActivity.getDialogById(id) : null;
    }

    public Dialog buildProgressDialog(String message, boolean cancelable) {
        return mActivity.buildProgressDialog(message, cancelable);
    }

    public boolean betterHasDialogsShowing() {
        return mActivity != null && mActivity.betterHasDialogsShowing();
    }
}
