/*
 * Builds the confirmation dialogs for note lists: deleting and renaming a tag, and expunging notes
 * or emptying the trash. The tag dialogs do no tag work themselves; their OK handlers put the
 * account, tag guid and any new name into an Intent and queue it on EvernoteService. The rename
 * dialog checks the typed name again through TagNameValidator, which is driven through mHandler
 * and posts its result back to the message view. Expunge requests go through
 * ExpungeNoteDialogFragment, whose arguments Bundle carries the count, mode, guids and linked flag
 * to the click handler that starts the matching async task.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.component.ComponentFinder;
import app.common.support.QuickNoteManager;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.EmptyTrashAsyncTask;
import com.evernote.asynctask.ExpungeNoteAsyncTask;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BackgroundLooper;
import com.evernote.util.DialogHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import com.evernote.util.ViewUtils;
import logging2.TagLogger;
import share.manager.ShareHelper;
import validation.TagValidator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper functions for note list dialogs
 */
public class NoteListDialogHelper {

    protected static final TagLogger mLogger = TagLogger.forClass(NoteListDialogHelper.class);
    /**
     * Handler on the BackgroundLooper's looper, shared by every rename dialog to run its debounced
     * name validation.
     */
    protected static Handler mHandler = new Handler(BackgroundLooper.getLooper());

    /**
     * Returns an unshown dialog; confirming queues a delete-tag request for tagGuid, while cancel
     * or back only dismisses it.
     */
    public static Dialog deleteTagDialog(final EvernoteFragmentActivity activity,
                                         final EvernoteFragment fragment,
                                         final String tagGuid) {
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_tag_title))
                .setMessage(activity.getString(R.string.delete_tag_message))
                .setNegativeButton(R.string.dialog_cancel_label, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.common_ok_button, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // When the network is unreachable, the fragment shows dialog 2123 instead
                        // and no request is queued.
                        if (AppHelper.isNetworkUnreachable(activity)) {
                            fragment.betterShowDialog(2123);
                            return;
                        }
                        final BetterFragment f = fragment;
                        // A detached fragment gets no request.
                        if (f == null || !(f.isAttachedToActivity())) {
                            return;
                        }
                        Tracker.trackEvent("tag-edited", "tag_menu", "tag_deleted");
                        // The deletion itself runs in EvernoteService: the intent names the action
                        // and the service, and carries the account and the tag guid.
                        Intent intent = new Intent("com.obnevio.scannable.action.DELETE_TAG", null,
                                                   activity, EvernoteService.class);
                        ServiceLocator.accountManager().putAccountIntentExtra(intent, activity.getAccount());
                        intent.putExtra("tag_guid", tagGuid);
                        EvernoteService.enqueueIntent(intent);
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Returns a rename dialog prefilled with currentName; its OK button stays disabled until a
     * validation pass accepts the typed name.
     */
    public static Dialog renameTagDialog(final EvernoteFragmentActivity activity,
                                         final EvernoteFragment fragment,
                                         final String tagGuid,
                                         final String currentName) {
        final LayoutInflater factory = activity.getLayoutInflater();
        final View view = factory.inflate(
                R.layout.tag_rename_dialog, null);
        final EditText nameView = view.findViewById(R.id.rename_edit);
        nameView.setText(currentName);
        final TextView messageView = view.findViewById(R.id.message);
        // Input beyond 100 characters is rejected as it is typed, so no longer name can be sent.
        nameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rename_note_dialog_title))
                .setView(view)
                .setNegativeButton(R.string.dialog_cancel_label, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.common_ok_button, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The name is read and trimmed before dismissing, e.g. "  work " is sent
                        // as "work".
                        final String name = nameView.getText().toString().trim();
                        dialog.dismiss();
                        final BetterFragment f = fragment;
                        if (f == null || !(f.isAttachedToActivity())) {
                            return;
                        }
                        // A visible message means the last validation rejected the name, so
                        // nothing is sent even if OK was pressed.
                        if (messageView.getVisibility() == View.VISIBLE) return;
                        Tracker.trackEvent("tag-edited", "tag_menu", "tag_renamed");
                        Intent intent = new Intent("com.obnevio.scannable.action.RENAME_TAG", null,
                                                   activity, EvernoteService.class);
                        intent.putExtra("tag_guid", tagGuid);
                        intent.putExtra("tag_name", name);
                        ServiceLocator.accountManager().putAccountIntentExtra(intent, activity.getAccount());
                        EvernoteService.enqueueIntent(intent);
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Any failure while clearing focus is ignored, so removing dialog 2121
                        // below still happens.
                        try {
                            AppHelper.cancelPendingFocus(nameView);
                        } catch (Exception e) {
                        }
                        fragment.removeDialog(2121);
                    }
                })
                .create();

        // The dialog's buttons can only be fetched once it is shown, which is why the OK button is
        // disabled and handed to the validator here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button ok = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // Starts disabled; only a validation result with no message enables it.
                ok.setEnabled(false);
                try {
                    AppHelper.focusKeyboardDefault(nameView);
                } catch (Exception e) {
                }

                TagNameValidator validator = new TagNameValidator(fragment, currentName, nameView, messageView);
                // The validator runs after typing pauses, through mHandler, rather than on every
                // keystroke.
                ViewUtils.addDebouncedTextWatcher(nameView, validator, mHandler);
                validator.button = ok;
            }
        });

        return dialog;
    }

    /***
     * Kicks off a thread to fetch the number of notes to expunge, then shows
     * the empty trash dialog for that count on the UI thread.
     *
     * @param account
     * @param fragment
     * @param isLinked      whether the notes to be expunged are linked notes.
     * @param expungedGuids a list of notes to be expunged.
     */
    public static void startExpungeCountThread(@NonNull Account2 account, final EvernoteFragment
            fragment, boolean isLinked, List<String> expungedGuids) {
        Thread expungeCountThread = new ExpungeCountThread(account, fragment, expungedGuids, isLinked);
        expungeCountThread.start();
    }

    /**
     * Wraps the single guid in a one-element list, so the dialog shows a count of 1.
     */
    public static void showExpungeNoteDialogForGuid(EvernoteFragment fragment, String guid, boolean isLinked) {
        showExpungeNoteDialog2(fragment, Collections.singletonList(guid), isLinked);
    }

    public static void showExpungeNoteDialog2(EvernoteFragment fragment, List<String> guidList, boolean isLinked) {
        // The dialog is built in delete-notes mode, with its count taken from the size of
        // guidList.
        final DialogFragment dialogFragment = ExpungeNoteDialogFragment.newInstanceForGuids(guidList,
                isLinked);
        if (ServiceLocator.features().isDebugLoggingEnabled()) {
            mLogger.debug("showExpungeNoteDialog() :: " + fragment + " " + StringUtils.join(guidList));
        }
        // show() commits a fragment transaction, which throws IllegalStateException once the
        // manager has saved its state; the fallback adds the same dialog with
        // commitAllowingStateLoss, so it can be dropped if that saved state is later restored.
        try {
            dialogFragment.show(fragment.getChildFragmentManager(), "ExpungeNoteDialogFragment");
        } catch (final IllegalStateException e) {
            if (ServiceLocator.features().isDebugLoggingEnabled()) {
                mLogger.error(e);
            }
            fragment.getChildFragmentManager().beginTransaction()
                    .add(dialogFragment, "ExpungeNoteDialogFragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Runnable that checks the typed tag name. It holds the fragment weakly so a queued check does
     * not keep a closed fragment alive, and it touches views only while that fragment is attached.
     */
    private static final class TagNameValidator implements Runnable {
        final WeakReference<EvernoteFragment> fragmentRef;
        TextView nameView;
        TextView messageView;
        String name;
        /**
         * Set from onShow after construction; showValidationResult enables or disables it.
         */
        Button button;

        protected TagNameValidator(final EvernoteFragment fragment, String name, TextView nameView, TextView messageView) {
            fragmentRef = new WeakReference<EvernoteFragment>(fragment);
            this.nameView = nameView;
            this.messageView = messageView;
            this.name = name;
        }

        /**
         * A null message means the name is valid: the message view is hidden with INVISIBLE, which
         * keeps its space, and OK is enabled. Any other text is shown and OK is disabled. The
         * update is posted to messageView so it runs on that view's thread, and it is skipped if
         * the fragment is gone or detached.
         */
        public void showValidationResult(final String message) {
            messageView.post(new Runnable() {
                public void run() {
                    EvernoteFragment f = fragmentRef.get();
                    if (f != null && f.isAttachedToActivity()) {
                        messageView.setText(message);
                        messageView.setVisibility(message != null ? View.VISIBLE : View.INVISIBLE);
                        button.setEnabled(message == null);
                    }
                }
            });
        }

        public void run() {
            EvernoteFragment f = fragmentRef.get();
            // The check runs only if the fragment is present, attached and its account reports
            // isInvalidated().
            if (f != null && f.isAttachedToActivity() && f.getAccount().isInvalidated()) {
                Context context = nameView.getContext();
                String text = nameView.getText().toString().trim();
                try {
                    // TagValidator checks the text first, and only a name it accepts (a null
                    // result) is then looked up with hasTagName, whose clash message replaces the
                    // null.
                    String msg = TagValidator.validate(context, text);
                    if (msg == null) {
                        if (f.getAccount().getResourceProvider().hasTagName(text, false)) {
                            msg = context.getString(R.string.tag_name_already_exists);
                        }
                    }
                    showValidationResult(msg);
                } catch (Exception e) {
                    mLogger.error("Failed to ");
                }
            }
        }
    }

    /**
     * Confirmation dialog for expunging listed notes or emptying the whole trash. Everything it
     * needs lives in its arguments Bundle, so the same values are there when the framework
     * recreates it.
     */
    public static class ExpungeNoteDialogFragment extends EnDialogFragment<BetterFragmentActivity> {
        private PluralFormatter formatter;

        /**
         * The guids are copied into an ArrayList because Bundle stores string lists only in that
         * type. When guids is null the key is left out, so later reads of EXTRA_NOTE_GUIDS return
         * null.
         */
        public static ExpungeNoteDialogFragment newInstance(int notesCount, boolean isEmptyTrash, @Nullable List<String>
                guids, boolean isLinked) {
            Bundle args = new Bundle();
            args.putInt("EXTRA_NOTE_COUNT", notesCount);
            args.putBoolean("EXTRA_EMPTY_TRASH", isEmptyTrash);
            args.putBoolean("EXTRA_IS_LINKED", isLinked);
            if (guids != null) {
                args.putStringArrayList("EXTRA_NOTE_GUIDS", new ArrayList<>(guids));
            }

            final ExpungeNoteDialogFragment fragment = new ExpungeNoteDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public static ExpungeNoteDialogFragment newInstanceForGuids(List<String> guids, boolean isLinked) {
            // The count is the list size, e.g. three guids give a count of 3 with empty-trash off;
            // a null list would throw here.
            return newInstance(guids.size(), false, guids, isLinked);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            // The formatter is fetched at creation so it is ready when onCreateDialog builds the
            // plural texts.
            formatter = ComponentFinder.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();
            super.onCreate(savedInstanceState);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int notesCount = getArguments().getInt("EXTRA_NOTE_COUNT");
            final boolean isEmptyTrash = getArguments().getBoolean("EXTRA_EMPTY_TRASH");

            String title;
            String message;

            // When sharing can be stopped, this branch wins. The title still follows the mode, but
            // the message is the shared-notes warning with no count.
            if (ShareHelper.getInstance().canStopSharing()) {
                title = isEmptyTrash ? getString(R.string.empty_trash_dialog_title) : getString(R.string.delete_notes_dialog_title);
                message = getString(R.string.delete_shared_notes_confirm_message);
            } else if (isEmptyTrash) {
                title = getString(R.string.empty_trash_dialog_title);
                // The count replaces the "N" placeholder, e.g. a count of 7 yields the seven-notes
                // text in the plural form the formatter picks.
                message = formatter.format(R.string.empty_trash_confirm_message,
                        "N", Integer.toString(notesCount));
            } else {
                title = formatter.format(R.string.delete_notes_confirm_title,
                        "N", Integer.toString(notesCount));
                message = formatter.format(R.string.delete_notes_confirm_message,
                        "N", Integer.toString(notesCount));
            }

            return DialogHelper.createPaddedAlertDialogBuilder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.delete_confirm_word, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Offline, only the no-network notice is shown and no task starts.
                            if (AppHelper.isNetworkUnreachable(getContext())) {
                                final DialogFragment dialogFragment = new ExpungeNoteNoNetworkDialogFragment();
                                dialogFragment.show(getFragmentManager(), "ExpungeNoteNoNetworkDialogFragment");
                                return;
                            }
                            // Empty-trash mode clears the whole trash and ignores the guids;
                            // otherwise only the listed guids are expunged, with the stored linked
                            // flag.
                            if (isEmptyTrash) {
                                new EmptyTrashAsyncTask(getAccount(), getParentFragment())
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new ExpungeNoteAsyncTask(getParentFragment(), getAccount(), getArguments()
                                        .getStringArrayList("EXTRA_NOTE_GUIDS"), getArguments().getBoolean("EXTRA_IS_LINKED"))
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            // Stopping sharing runs after the task is started, and only when a
                            // non-empty guid list was stored.
                            if (ShareHelper.getInstance().canStopSharing()) {
                                ArrayList<String> guids = getArguments().getStringArrayList("EXTRA_NOTE_GUIDS");
                                if (guids != null && !guids.isEmpty()) {
                                    mLogger.debug(NoteListDialogHelper.class.getSimpleName() + "Delete notes" + guids);
                                    QuickNoteManager.INSTANCE.stopSharingNotes(getArguments()
                                            .getStringArrayList("EXTRA_NOTE_GUIDS"));
                                }
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        /**
         * Plain error notice with a single OK button that just closes it.
         */
        public static class ExpungeNoteNoNetworkDialogFragment extends DialogFragment {

            @NonNull
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                return DialogHelper.createPaddedAlertDialogBuilder(getContext())
                        .setTitle(R.string.error_dialog_generic_title)
                        .setMessage(R.string.expunge_note_no_network_message)
                        .setPositiveButton(R.string.common_ok_button, null)
                        .create();
            }
        }
    }
}
