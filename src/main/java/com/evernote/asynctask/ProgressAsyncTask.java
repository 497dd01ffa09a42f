/*
 * Runs background work while a DialogFragment-based progress dialog is shown, and reconnects that
 * dialog to its task when fragments are recreated. onPreExecute shows ProgressDialogFragment under
 * a tag made from the task's hash code, and a static LRU map from that tag back to the task lets a
 * recreated dialog find it. When the task finishes or is cancelled, the result is stored and the
 * dialog dismissed. The fragment found by tag or id is then notified through ProgressCallback,
 * after which showFinalDialog and onPostResult run. A dialog that wasn't attached at that moment
 * dismisses itself on its next onStart, onResume or onActivityCreated.
 */
package com.evernote.asynctask;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.collection.LruCache;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.evernote.R;

import java.lang.ref.WeakReference;

import logging2.TagLogger;

/**
 * This async task is for long-running tasks that show a progress dialog to the user.
 * Subclasses implement doInBackground() and may override showFinalDialog().
 */
public abstract class ProgressAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    /**
     * Fragments that want to know the result can implement this interface
     */
    public interface ProgressCallback {
        /**
         * canceled is true when the result came through onCancelled(Result).
         */
        void onTaskFinished(Object result, boolean canceled);
    }

    protected static final TagLogger progressLogger = TagLogger.forClass(ProgressAsyncTask.class);


    private @StringRes
    final int messageResId;
    /**
     * Forwarded to the dialog, which stays hidden this long; 0 shows it at once.
     */
    protected long delayMs = 0L;
    protected Fragment fragment;
    protected final String fragmentTag;
    protected final @IdRes
    int fragmentId;
    private boolean dismissed;
    protected Result result;
    protected boolean cancelled;
    /**
     * Held weakly so the task doesn't keep a destroyed FragmentManager alive; the dialog's
     * onAttach replaces it after recreation.
     */
    private WeakReference<FragmentManager> fragmentManagerRef;


    public ProgressAsyncTask(Fragment fragment) {
        this(fragment, 0);
    }

    public ProgressAsyncTask(Fragment fragment, long delayMs) {
        this(fragment, delayMs, R.string.generic_progress_please_wait);
    }

    /**
     * The fragment must be non-null, because its manager, tag and id are read here. Without a tag,
     * dismissal later looks the fragment up by id.
     */
    public ProgressAsyncTask(Fragment fragment, long delayMs, @StringRes int messageResId) {
        this.delayMs = delayMs;
        this.fragment = fragment;
        FragmentManager fm = fragment.getFragmentManager();
        updateFragmentManager(fm);
        fragmentTag = fragment.getTag();
        fragmentId = fragment.getId();
        this.messageResId = messageResId;
        if (fragmentTag == null) {
            progressLogger.error(fragment.getClass() + " should provide a tag");
        }
    }

    protected void updateFragmentManager(FragmentManager fm) {
        fragmentManagerRef = new WeakReference<>(fm);
    }

    @Nullable
    protected FragmentManager getFragmentManager() {
        return fragmentManagerRef.get();
    }

    private void dismissDialog() {
        // Set before dismissing, so a dialog re-attached later sees the finished task in
        // dismissIfFinished and closes itself.
        dismissed = true;

        FragmentManager fm = fragmentManagerRef.get();
        if (fm != null) {
            ProgressDialogFragment.dismissTaskDialog(fm, this);
        } else {
            progressLogger.warn("FragmentManager is null while dismissing dialog");
        }
    }

    protected boolean isDismissed() {
        return dismissed;
    }

    @Override
    protected final void onCancelled(Result result) {
        onPostResultInner(result, true);
    }

    /**
     * onCancelled(Result) is overridden and doesn't call this variant; the empty final body keeps
     * subclasses from hooking it.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Result result) {
        onPostResultInner(result, false);
    }

    private void onPostResultInner(Result result, boolean canceled) {
        // Store the result, fragment holder will use
        this.result = result;
        this.cancelled = canceled;

        dismissDialog();

        onPostResult(result, canceled);
    }

    protected void onPostResult(Result result, boolean canceled) {
    }

    @Override
    protected void onPreExecute() {
        FragmentManager fm = fragmentManagerRef.get();
        // With no live manager or an invisible fragment, no dialog is shown. dismissTaskDialog
        // then finds no dialog, so ProgressCallback and showFinalDialog are not called.
        if (fm != null && !fm.isDestroyed() && fragment.isVisible()) {
            ProgressDialogFragment.show(fm, this, delayMs);
        } else {
            progressLogger.warn("FragmentManager is null while creating dialog");
        }
    }

    /**
     * hook to show a cancel button
     */
    protected boolean showCancelButton() {
        return false;
    }

    /**
     * Runs only after the progress dialog was found and dismissed with a live manager.
     */
    protected void showFinalDialog(@NonNull FragmentManager fm) {

    }

    public static class ProgressDialogFragment
            extends DialogFragment {

        // Key: unique tag returned by tagFor
        private static final LruCache<String, ProgressAsyncTask<?, ?, ?>> tasksByTag = new LruCache<>(50);
        /**
         * Posts the delayed reveal of the dialog in onStart.
         */
        private final Handler handler = new Handler();

        /**
         * Used only when the arguments carry no delay; show always sets one.
         */
        private long delayToShowMs = 2000L;

        /**
         * Called at several lifecycle points to cover a task that finished while this dialog was
         * detached.
         */
        private void dismissIfFinished() {
            ProgressAsyncTask<?, ?, ?> progressAsyncTask = findTask();
            if (progressAsyncTask != null && progressAsyncTask.isDismissed()) {
                dismissTaskDialog(getFragmentManager(), progressAsyncTask);
            }
        }

        private static String tagFor(AsyncTask<?, ?, ?> asyncTask) {
            // Tags are unique per task only as far as hash codes differ.
            return "ProgressDialogFragment_" + asyncTask.hashCode();
        }

        public static void dismissTaskDialog(@NonNull FragmentManager fm, @NonNull ProgressAsyncTask<?, ?, ?> task) {
            String tag = tagFor(task);
            Fragment progressDialog = fm.findFragmentByTag(tag);
            if (progressDialog instanceof ProgressDialogFragment) {
                // An IllegalStateException, such as dismissing after state was saved, is
                // swallowed. In that case the map entry, callback and showFinalDialog after the
                // failing call are skipped.
                try {
                    ((ProgressDialogFragment) progressDialog).dismiss();
                    tasksByTag.remove(tag);

                    Fragment fragment = null;
                    // The tag is preferred; the id is used only when the fragment had no tag.
                    if (task.fragmentTag != null) {
                        fragment = fm.findFragmentByTag(task.fragmentTag);
                    } else {
                        fragment = fm.findFragmentById(task.fragmentId);
                    }

                    if (fragment instanceof ProgressCallback) {
                        ((ProgressCallback) fragment).onTaskFinished(task.result, task.cancelled);
                    }

                    // Hook to allow for a final message after the dialog has been dismissed
                    task.showFinalDialog(fm);
                } catch (IllegalStateException ignored) {
                }
            }
        }

        private boolean hasCancelButton() {
            // Arguments are always set by show.
            return getArguments().getBoolean("EXTRA_SHOW_CANCEL", false);
        }

        public static void show(@NonNull FragmentManager fm, @NonNull ProgressAsyncTask<?, ?, ?> task, long delayMs) {
            String tag = tagFor(task);
            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fm.findFragmentByTag(tag);
            // A dialog already showing for the same task is replaced, and its map entry reset.
            if (progressDialogFragment != null) {
                progressDialogFragment.dismissAllowingStateLoss();
                tasksByTag.remove(tag);
            }

            tasksByTag.put(tag, task);
            Bundle args = new Bundle();
            // Stored as arguments so a recreated dialog keeps the cancel button, delay and
            // message.
            args.putBoolean("EXTRA_SHOW_CANCEL", task.showCancelButton());
            args.putLong("EXTRA_DELAY_TO_SHOW_MS", delayMs);
            args.putInt("EXTRA_MESSAGE_ID", task.messageResId);
            progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.setArguments(args);
            progressDialogFragment.show(fm, tag);
        }

        protected ProgressAsyncTask<?, ?, ?> findTask() {
            // The map holds at most 50 tasks. An evicted task, or an empty map after the process
            // restarts, makes this return null, so the dialog no longer dismisses itself.
            return tasksByTag.get(getTag());
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            dismissIfFinished();
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            ProgressAsyncTask<?, ?, ?> task = findTask();
            if (task != null) {
                // Points the task at the current manager so a dismissal after a configuration
                // change reaches this dialog.
                task.updateFragmentManager(getFragmentManager());
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            delayToShowMs = getArguments().getLong("EXTRA_DELAY_TO_SHOW_MS", delayToShowMs);
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int messageResId = getArguments().getInt("EXTRA_MESSAGE_ID");
            // A message id of 0 leaves the dialog without text.
            if (messageResId > 0) {
                dialog.setMessage(getString(messageResId));
            }
            if (hasCancelButton()) {
                // The real listener is set on the button in onStart, so a click cancels the task
                // rather than going through the dialog's own button handling.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
            }
            // Back presses and outside touches can't close it; only the task finishing or the
            // cancel button ends it.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public void onResume() {
            super.onResume();
            dismissIfFinished();
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            // The dialog is shown after the delay only if the fragment is attached and the task
            // hasn't finished; errors while showing are ignored.
            if (delayToShowMs > 0) {
                dialog.hide();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ProgressAsyncTask<?, ?, ?> task = findTask();
                            if (!isDetached() && task != null && !task.isDismissed()) {
                                dialog.show();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }, delayToShowMs);

            }
            if (hasCancelButton()) {
                if (dialog instanceof ProgressDialog) {
                    ProgressDialog progressDialog = (ProgressDialog) dialog;
                    Button button = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabled so repeated taps don't cancel twice. cancel(true) leads to
                            // onCancelled(Result), which dismisses the dialog.
                            v.setEnabled(false);
                            AsyncTask task = findTask();
                            if (task != null) {
                                progressLogger.debug(task.getClass() + " canceled");
                                task.cancel(true);
                            }
                        }
                    });
                }
            }
            // Covers a task that finished before the dialog started.
            dismissIfFinished();
        }
    }
}
