/*
 * Builds the alert dialog used to create a notebook, rename one, or add one from a picker, and
 * hands the entered name to a caller-supplied callback. The caller configures an instance through
 * the fluent setters and then calls create, which inflates the layout and wires the buttons. When
 * live validation is on, create also schedules a debounced duplicate-name check on a background
 * handler thread, which posts its result back to the UI thread. Pressing OK starts a
 * SubmitNotebookTask on a new thread; it confirms, looks the name up and calls submit, and cancel
 * and failure paths end in onFinished.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import account2.ServiceLevel;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import android.os.Looper;
import com.evernote.ui.notebook.NotebookListDao;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.util.DialogHelper;
import com.evernote.util.PremiumFeatureGate.PremiumFeature;
import com.evernote.util.ServiceLocator;

import logging2.TagLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class CreateNotebookDialog {

    final static TagLogger LOG = TagLogger.forTag(NotebookUtil.class.getSimpleName());
    /**
     * This handler is bound to the looper of a background HandlerThread, started once at class
     * load and shared by every dialog instance, so validation lookups run off the UI thread.
     */
    protected static Handler mainHandler = new Handler(startWorkerLooper());

    /**
     * The thread is started before its looper is requested, because getLooper blocks until the
     * started thread has prepared one.
     */
    private static Looper startWorkerLooper() {
        HandlerThread thread = new HandlerThread("CreateNotebookDialog");
        thread.start();
        return thread.getLooper();
    }
    final Account2 account;
    final Activity activity;
    private final AppAccountInfo accountInfo;
    /**
     * Notebook being renamed or acted on. Outside list mode its current name is prefilled in the
     * field, and that name is exempt from the duplicate-name error.
     */
    NotebookListDao.NotebookListItem notebook;
    EvernoteFragment fragment;
    /**
     * Selects the business namespace for the name lookup and the tracking label, and shows the
     * business-name subtitle when no pending URL is set.
     */
    boolean business;
    /**
     * True creates a notebook; false gives the rename or add-to-notebook layout and title. The
     * constructor sets it to true.
     */
    boolean notebookListMode;
    /**
     * When set, create shows the name of the notebook found for this URL as the subtitle, and the
     * URL is passed through to submit.
     */
    String pendingUrl;
    protected Host host;

    protected View offlineContainer;
    protected View offlineInfoView;
    protected SwitchCompatFix offlineSwitch;
    /**
     * When false, create adds no text watcher, so the error text and the OK button state are not
     * updated while the user types.
     */
    private boolean liveValidation = true;
    /**
     * Follows the offline switch only for accounts allowed offline notebooks; otherwise it stays
     * false. It is passed to submit.
     */
    protected boolean offlineChecked = false;

    /**
     * Reads the account info once. The setters can later override business and notebookListMode,
     * and they must run before create, which reads both.
     */
    public CreateNotebookDialog(@NonNull Activity activity, @NonNull Account2 account, @NonNull Host host) {
        this.activity = activity;
        this.account = account;
        this.accountInfo = account.getAccountInfo();
        this.business = account.isExpired();
        this.notebookListMode = true;
        this.host = host;
    }

    /**
     * Builds a tier-carousel intent offering the PLUS level with the offline feature highlighted;
     * it is opened from the offline info view.
     */
    private static Intent createTierIntent(Context context, Account2 account) {
        Intent intent = NewTierCarouselActivity.newIntent(account, context, true, ServiceLevel.PLUS, "rglr_notebook_creation_dialog_DRDNOTE-24611_plus");
        NewTierCarouselActivity.putHighlightedFeature(intent, "OFFLINE");
        return intent;
    }

    /**
     * Builds the dialog but does not show it. The dialog's dismiss listener removes any queued
     * validation, so a check waiting on the shared worker handler cannot run after the dialog is
     * gone.
     */
    public Dialog create(@NonNull final NotebookCreateCallback callback) {
        final ENAlertDialogBuilder builder = DialogHelper.createENAlertDialogBuilder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View layout = notebookListMode ? inflater.inflate(R.layout.note_list_create_notebook, null) : inflater.inflate(R.layout.note_list_add_to_notebook_dialog, null);

        if (pendingUrl != null) {
            final TextView subtitle = layout.findViewById(R.id.subtitle);
            subtitle.setVisibility(View.VISIBLE);
            // The lookup and the name resolution run on the io scheduler, and the name is set back
            // on the main thread. On failure, onErrorComplete ends the chain without a value,
            // leaving the subtitle visible but without text.
            account.getNotebookDao().findNotebookGuid(pendingUrl).subscribeOn(Schedulers.io()).map(new io.reactivex.functions.Function<String, String>() {
                @Override
                public String apply(String linkedEntitlementGuid) {
                    return account.getNotebookProvider().getNotebookName(linkedEntitlementGuid, true);
                }
            }).onErrorComplete().observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<String>() {
                @Override
                public void accept(String notebookName) throws Exception {
                    subtitle.setText(notebookName);
                }
            });

        } else if (business) {
            final TextView subtitle = layout.findViewById(R.id.new_business_notebook_subtitle);
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(accountInfo.getBusinessName());
        }

        // The offline controls start hidden. They appear only in list mode opened from the
        // notebook list fragment, and only when the offline-notebook test says to show them.
        if (notebookListMode && host == Host.NOTEBOOK_LIST_FRAGMENT) {
            offlineContainer = layout.findViewById(R.id.layout_offline_notebook_switch);
            offlineInfoView = layout.findViewById(R.id.learn_more_container);
            offlineSwitch = layout.findViewById(R.id.offline_notebook_switch);
            offlineContainer.setVisibility(View.GONE);
            offlineInfoView.setVisibility(View.GONE);

            if (OfflineNotebooksTest.isShowOnCreateDialog()) {
                bindOfflineControls();
            }
        }

        builder.setView(layout);
        // A notebook given outside the list's mode is one to rename.
        builder.setTitle(notebookListMode ? R.string.create_notebook_title
                : notebook != null ? R.string.rename_notebook_title : R.string.notebook_picker_add_header);

        final EditText nameField = layout.findViewById(R.id.notebook_name);
        final TextView notebookExistsErrorField = layout.findViewById(R.id.notebook_name_error);
        // Caps the name at 100 characters, whether typed or pasted.
        nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        final AlertDialog dialog;
        final Runnable validateRunnable;

        // Cancel, including the negative button below, reports onFinished with the current mode. A
        // failure to cancel pending keyboard focus must not prevent that call.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    AppHelper.cancelPendingFocus(nameField);
                } catch (Exception e) {
                    // ignored
                }
                callback.onFinished(notebookListMode);
            }
        });

        builder.setPositiveButton(R.string.okay,
                new PositiveClickListener(this, nameField, callback));

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


        try {
            AppHelper.focusKeyboardDefault(nameField);
        } catch (Exception e) {
            // ignored
        }

        // The dialog must exist before the validation runnable is built, because the runnable
        // captures it to toggle the positive button.
        dialog = builder.create();

        // Checks whether the entered name is taken and shows the error and disables OK if so
        validateRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread and skips the lookup once the hosting fragment has
                // detached.
                if (fragment != null && !fragment.isAttachedToActivity()) {
                    return;
                }

                final String name = nameField.getText().toString().trim();

                boolean tempExists = false;
                try {
                    // The provider query runs here, off the UI thread. A NullPointerException from
                    // it is logged and treated as "name not taken".
                    tempExists = account.getNotebookProvider().nameExists(nameField.getText().toString().trim(), true, business);
                } catch (NullPointerException npe) {
                    LOG.error("null pointer exception in createRenameNotebookDialog ignoring", npe);
                }
                final boolean nameExists = tempExists;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment != null && !fragment.isAttachedToActivity()) {
                            return;
                        }
                        // All three must hold to show the error: the name exists, the field still
                        // holds the name that was checked, and the name is not the notebook's own.
                        // A newer keystroke may have changed the field and queued a fresh check.
                        // Renaming "Work" while the field still reads "Work" keeps OK enabled,
                        // even though "Work" exists.
                        if (nameExists && name.equals(nameField.getText().toString().trim()) &&
                                (notebook == null || notebook.name == null ||
                                        !notebook.name.equals(name))) {
                            notebookExistsErrorField.setVisibility(View.VISIBLE);
                            DialogHelper.setButtonEnabled(dialog, AlertDialog.BUTTON_POSITIVE, false);
                        } else {
                            notebookExistsErrorField.setVisibility(View.INVISIBLE);
                            DialogHelper.setButtonEnabled(dialog, AlertDialog.BUTTON_POSITIVE, true);
                        }
                    }
                });
            }
        };

        if (liveValidation) {
            // Both callbacks reschedule the same runnable, so a burst of keystrokes yields one
            // lookup 600 ms after the last change. Typing "Work" quickly checks only "Work", not
            // "W", "Wo" or "Wor".
            nameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    mainHandler.removeCallbacks(validateRunnable);
                    mainHandler.postDelayed(validateRunnable, 600);
                }

                @Override
                public void beforeTextChanged(CharSequence
                                                      s, int
                                                      start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence
                                                  s, int
                                                  start,
                                          int before, int
                                                  count) {
                    mainHandler.removeCallbacks(validateRunnable);
                    mainHandler.postDelayed(validateRunnable, 600);
                }
            });
        }

        // The name is prefilled after the watcher is attached, so the existing name also gets
        // validated.
        if (notebook != null && !notebookListMode) {
            nameField.setText(notebook.name);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mainHandler.removeCallbacks(validateRunnable);
            }
        });

        return dialog;
    }

    /**
     * Shows the offline switch row. For an account without the offline-notebook feature, turning
     * the switch on is reverted without notifying this listener and the upgrade info view is
     * revealed; tapping that view opens the tier carousel. For an allowed account, the switch
     * state is recorded in offlineChecked.
     */
    protected void bindOfflineControls() {
        offlineContainer.setVisibility(View.VISIBLE);

        offlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeature.OFFLINE_NOTEBOOK, account)) {
                    if (isChecked) {
                        offlineSwitch.setCheckedDontNotify(false);
                    }
                    offlineInfoView.setVisibility(View.VISIBLE);
                } else {
                    offlineChecked = isChecked;
                }
            }
        });

        offlineInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.startActivity(createTierIntent(activity, account));
                }
            }
        });
    }

    /**
     * Setters return this for chaining. Any value that create reads while building the layout must
     * be set before create is called.
     */
    public CreateNotebookDialog setLiveValidation(boolean liveValidation) {
        this.liveValidation = liveValidation;
        return this;
    }

    public CreateNotebookDialog setFragment(EvernoteFragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public CreateNotebookDialog setNotebookListMode(boolean notebookListMode) {
        this.notebookListMode = notebookListMode;
        return this;
    }

    public CreateNotebookDialog setNotebook(NotebookListDao.NotebookListItem notebook) {
        this.notebook = notebook;
        return this;
    }

    public CreateNotebookDialog setBusiness(boolean business) {
        this.business = business;
        return this;
    }

    public CreateNotebookDialog setPendingUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
        return this;
    }

    /**
     * Which screen opened the dialog; only NOTEBOOK_LIST_FRAGMENT can show the offline controls.
     */
    public enum Host {
        NOTEBOOK_LIST_FRAGMENT,
        NOTEBOOK_PICKER_ACTIVITY,
    }

    public interface NotebookCreateCallback {

        /**
         * Called before the notebook is created.
         *
         * @return true to stop here and finish without creating the notebook
         */
        boolean confirm(boolean notebookListMode, boolean isBusiness);

        /**
         * Runs on the submit thread. It receives nameExists as looked up just before the call, the
         * offline flag taken from the switch, and joinPublic true only for a linked notebook
         * outside business mode.
         */
        void submit(NotebookListDao.NotebookListItem existingNotebook, String pendingUrl, String name, boolean notebookListMode, boolean nameExists, boolean isBusiness, boolean joinPublic, boolean offline);

        /**
         * Called on cancel, after confirm stops creation, and after a failure before submit; the
         * last two are posted to the UI thread.
         */
        void onFinished(boolean notebookListMode);

        /**
         * This class sets it true when OK is pressed and false only on its failure path.
         */
        void setProcessing(boolean busy);
    }

    /**
     * Background body of an OK press, holding the values captured when the button was clicked.
     */
    static class SubmitNotebookTask implements Runnable {

        final PositiveClickListener listener;
        final boolean business;
        final String name;
        final boolean shared;

        SubmitNotebookTask(PositiveClickListener listener,
                           boolean business,
                           String name,
                           boolean shared) {
            this.listener = listener;
            this.business = business;
            this.name = name;
            this.shared = shared;
        }

        @Override
        public void run() {
            try {
                if (listener.dialog.fragment != null && !listener.dialog.fragment.isAttachedToActivity()) {
                    return;
                }
                // Only list mode asks the callback to confirm. A true answer ends the task with
                // onFinished(true) on the UI thread, and nothing is tracked or submitted.
                if (listener.dialog.notebookListMode) {
                    if (listener.callback.confirm(!business, business)) {
                        listener.dialog.activity.runOnUiThread(new ResetStateRunnable(this));
                        return;
                    }
                }
                if (listener.dialog.notebookListMode) {
                    Tracker.trackEvent("notebook", "new_notebook",
                            business ? "business" : "personal", 0L);
                }
                // The name is checked again at submit time instead of reusing the live result,
                // which may be stale or may not have run at all.
                boolean nameExists = listener.dialog.account.getNotebookProvider().nameExists(name, true, business);
                // A failure inside submit is only logged here and does not reach the outer
                // handler. The restore step therefore runs only for failures in the attachment
                // check, confirm, tracking or name lookup.
                try {
                    listener.callback.submit(listener.dialog.notebook, listener.dialog.pendingUrl, name, listener.dialog.notebookListMode, nameExists, business, shared, listener.dialog.offlineChecked);
                } catch (Exception e) {
                    LOG.error("submitNotebook::failed", e);
                }
            } catch (Exception e) {
                LOG.error("notebookNameExists()::failed", e);
                listener.dialog.activity.runOnUiThread(new RestoreStateRunnable(this));
            }
        }

        static class ResetStateRunnable implements Runnable {

            final SubmitNotebookTask task;

            ResetStateRunnable(SubmitNotebookTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.listener.callback.onFinished(true);
            }
        }

        /**
         * Posted to the UI thread after a failure. Unless the fragment has detached, it ends the
         * flow and clears the processing state.
         */
        static class RestoreStateRunnable implements Runnable {

            final SubmitNotebookTask task;

            RestoreStateRunnable(SubmitNotebookTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                if (task.listener.dialog.fragment != null && !task.listener.dialog.fragment.isAttachedToActivity()) {
                    return;
                }

                final PositiveClickListener listener = task.listener;
                listener.callback.onFinished(listener.dialog.notebookListMode);
                listener.callback.setProcessing(false);
            }
        }
    }

    static class PositiveClickListener implements DialogInterface.OnClickListener {

        final CreateNotebookDialog dialog;
        final EditText nameField;
        final NotebookCreateCallback callback;

        PositiveClickListener(CreateNotebookDialog dialog, EditText nameField, NotebookCreateCallback callback) {
            this.dialog = dialog;
            this.nameField = nameField;
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            try {
                // The name is read before dismiss and only plain values go to the thread, so the
                // task never reads the field after the dialog is gone.
                final String name = nameField.getText().toString().trim();
                dialog.dismiss();
                callback.setProcessing(true);
                // A linked notebook counts as shared only outside business mode.
                final boolean isShared = !this.dialog.business && this.dialog.notebook != null && this.dialog.notebook.isLinked;
                new Thread(new SubmitNotebookTask(this, this.dialog.business, name, isShared)).start();
            } catch (Exception e) {
                LOG.error("SetPostiveButton()::failed", e);
            }
        }
    }


}
