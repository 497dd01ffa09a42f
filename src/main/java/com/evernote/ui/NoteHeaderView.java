/*
 * Builds and maintains the header shown above a note: a title field, a notebook or workspace label
 * with an icon, an account name when several accounts exist, and the reminder, tag, share and info
 * controls. The constructor inflates a phone or tablet layout, picks the date and time formats,
 * groups the controls into touch sets and registers the view on RxBus. Callers push state in
 * through setNoteInfo, setPermissions, setIsDeletedNote, updateReminder and the tag methods, which
 * store it in shared fields. updateButtonStates and updateNotebookLabel then derive clickability,
 * labels and visibility from those fields. refresh runs the refresh stream and applies its result
 * on the main thread, and bus events set the membership fields.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.media.R;

import com.evernote.client.Account2;
import com.evernote.help.ElapsedTimer;
import com.evernote.note.Reminder;
import com.evernote.PrefKeys.TestIntegerPref;
import com.evernote.PrefKeys.TestPrefKeys;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.NoteListCursor.ShareRole;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.util.DateUtil2;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ThreadUtils;
import com.evernote.util.LocaleUtil;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.rxbus.RxBusSubscribe;

import account3.NotebookRestrictions;
import app.velvitra.VelviTraHelper;
import app.velvitra.VelviTraNoteRepository;

import io.reactivex.disposables.Disposable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import logging2.TagLogger;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.Single;

import com.obnevio.rxbus.RxBus;

import io.reactivex.functions.BiConsumer;

import view.touch.TouchViewSet;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@SuppressLint({"ViewConstructor"})
public class NoteHeaderView extends NoteSharePanel {

    protected static final TagLogger LOGGER = TagLogger.forTag("NoteHeaderView");

    // Set to false by refresh whenever the note guid is non-empty.
    public boolean titleEditable;

    // Holds the pending refresh stream so that a new refresh can dispose the previous one first.
    private Disposable refreshSubscription;

    // Stays null until setReminderMenuItemClickListener builds the popup, which showReminderMenu
    // and dismissMenu rely on.
    private PopupMenu popupMenu = null;

    private final View shareButton;

    private final EvernoteEditText titleView;

    private final EvernoteTextView reminderButton;

    private final EvernoteTextView infoButton;

    private final TextView reminderTimeView;

    private final EvernoteTextView tagButton;

    private final TouchViewSet tagButtons;

    private final TextView tagCountView;

    private TextView hiddenNoteView; // only visible if there is no notebook name

    private ViewGroup contentContainer;
    private final View previewView;
    private final ImageView iconView;
    private final TextView accountNameView;
    // The account name and the account action view are shown and hidden together by
    // updateNotebookLabel; either entry may be null and is then skipped.
    private final View[] actionViews;

    private final TouchViewSet shareButtons;
    private final TouchViewSet reminderButtons;

    // Phone layouts use the formats that contain a line break, so a date such as "Mar 05" wraps
    // onto two lines; tablets use the single-line formats.
    private final DateFormat dateFormatYearBreak = new SimpleDateFormat("MMM dd\nyyyy",
            LocaleUtil.getCurrentLocale());
    private final DateFormat shortDateFormat = new SimpleDateFormat("MMM\ndd",
            LocaleUtil.getCurrentLocale());
    private final DateFormat dateFormatFull = new SimpleDateFormat("MMM dd yyyy",
            LocaleUtil.getCurrentLocale());
    private final DateFormat dateFormatShort = new SimpleDateFormat("MMM dd",
            LocaleUtil.getCurrentLocale());
    private final DateFormat timeFormat;

    // Shared by the info button and the tag buttons, so a tap on one also holds back a quick tap
    // on the other.
    private ElapsedTimer throttle = new ElapsedTimer(1000L);

    // Set only by fetchValidSharedPrivilegeList from the first membership's sharer id.
    private boolean permitted = true;

    // Restrictions taken from the last refresh result; updateButtonStates reads them to decide
    // whether the share button works.
    private NotebookRestrictions noteStatus;
    private boolean isDeleted;

    // Number of memberships from the last handled bus event; a change triggers a toolbar refresh.
    private int memberCount;

    // Whether the share button may be used; kept up to date by updateButtonStates.
    public boolean shareEnabled = true;

    // Carries the refresh stream's result to the subscriber in refresh: whether the options menu
    // must be rebuilt, plus the note's restrictions, which may be null.
    private static final class RefreshState {
        private boolean shouldRefresh;

        private @Nullable
        NotebookRestrictions noteStatus;
    }

    // Work is subscribed on the io scheduler and delivered on the Android main thread, so the
    // callback in refresh can touch views.
    protected final Single<RefreshState> refreshObservable =
            Single.create(new SingleOnSubscribe<RefreshState>() {
                        @Override
                        public void subscribe(SingleEmitter<RefreshState> emitter)
                                throws Exception {

                            try {
                                LOGGER.debug("mRefreshObservable.call()");
                            } catch (Exception e) {
                                // An error passed through tryOnError reaches the refresh callback
                                // as a throwable, which is logged and ends that refresh.
                                emitter.tryOnError(e);
                            }
                        }
                    }
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

    public NoteHeaderView(Activity activity, final EvernoteFragment fragment, @NonNull Account2 account,
                          @NonNull OnClickListener addShareClickListener) {
        super(activity, fragment, account);

        // Chooses the time format: 24-hour "HH:mm" everywhere; in 12-hour mode, tablets get "h:mm
        // a" on one line and phones get "h:mm\na", which puts the AM/PM marker on a second line.
        if (DateUtil2.is24HourFormat(activity)) {
            timeFormat = new SimpleDateFormat("HH:mm", LocaleUtil.getCurrentLocale());
        } else {
            if (ScreenUtil.isTablet2()) {
                timeFormat = new SimpleDateFormat("h:mm a", LocaleUtil.getCurrentLocale());
            } else {
                timeFormat = new SimpleDateFormat("h:mm\na", LocaleUtil.getCurrentLocale());
            }
        }

        final LayoutInflater inflater = this.activity.getLayoutInflater();
        final View layout;

        if (ScreenUtil.isTablet2()) {
            layout = inflater.inflate(R.layout.note_header_layout_tablet, this);
        } else {
            layout = inflater.inflate(R.layout.note_header_layout, this);
        }

        titleView = layout.findViewById(R.id.title);
        TestIntegerPref titleSize = TestPrefKeys.overrideNoteTitleSize;
        // A positive test override is raised by 10 sp; for example, an override of 4 gives a 14 sp
        // title. Zero or less keeps the layout's size.
        if (titleSize.getValue() > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize.getValue() + 10);
        }

        previewView = findViewById(R.id.note_header_preview_view);
        notebookLabel = (TextView) layout.findViewById(R.id.note_header_notebook_label);

        final TestIntegerPref notebookNameSize = TestPrefKeys.overrideNotebookNameSize;
        if (notebookNameSize.getValue() > 0) {
            notebookLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, notebookNameSize.getValue() + 10);
        }
        iconView = layout.findViewById(R.id.note_header_icon);
        accountNameView = layout.findViewById(R.id.account_subtitle_text);

        actionViews = new View[]{
                accountNameView,
                layout.findViewById(R.id.note_header_account_action),
        };

        reminderButton = layout.findViewById(R.id.note_header_reminder_button);

        tagButton = layout.findViewById(R.id.note_header_tag_button);
        tagCountView = layout.findViewById(R.id.note_header_tag_count);

        infoButton = layout.findViewById(R.id.note_header_info_button);
        reminderTimeView = layout.findViewById(R.id.note_header_reminder_time);
        shareButton = layout.findViewById(R.id.note_header_share_button);
        hiddenNoteView = layout.findViewById(R.id.note_header_hidden_note_text);
        contentContainer = layout.findViewById(R.id.note_header_content_container);

        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            /**
             * strip newlines in the title
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Walks backwards so that deleting a character never shifts an index still to be
                // visited. For example, "a\nb" loses index 1 and becomes "ab". Editing inside
                // afterTextChanged fires the watcher again, and that nested call finds no newline.
                for (int i = s.length() - 1; i >= 0; i--) {
                    if (s.charAt(i) == '\n') {
                        s.delete(i, i + 1);
                    }
                }
            }
        });

        // Together with the very large line limit, this lets a long title wrap over many lines
        // instead of scrolling sideways.
        titleView.setHorizontallyScrolling(false);
        titleView.setMaxLines(10000);

        // Each touch set groups a control with its companion views, so click listener,
        // clickability and visibility are applied to the whole group at once.
        shareButtons = new TouchViewSet()
                .addViewTree(shareButton)
                .bindTouch(iconView);

        reminderButtons = new TouchViewSet()
                .addViews(reminderButton, reminderTimeView)
                .bindTouch(reminderButton);

        tagButtons = new TouchViewSet()
                .addViews(tagButton, tagCountView)
                .bindTouch(tagButton);

        shareButtons.setOnClickListener(addShareClickListener);
        // Sharing starts disabled; updateButtonStates turns it on once the deletion state and
        // permissions allow it.
        shareButtons.setClickable(false);

        // Registration lets the bus deliver FetchValidSharedPrivilegeList events to the
        // @RxBusSubscribe method below.
        RxBus.getDefault().register(NoteHeaderView.this);
    }

    private String formatReminderTime(Reminder reminder) {
        // Passes the time format with a date format without a year and one with a year;
        // ReminderUtil.formatRelativeDate picks among them for the reminder time.
        return ScreenUtil.isTablet2()
                ? ReminderUtil.formatRelativeDate(reminder.time, timeFormat, dateFormatShort, dateFormatFull)
                : ReminderUtil.formatRelativeDate(reminder.time, timeFormat, shortDateFormat, dateFormatYearBreak);
    }

    /**
     * Returns true if this note can NOT be edited: there is no data source, the note is deleted,
     * or the permissions are missing or forbid setting tags or note attributes.
     */
    private boolean canEdit(@Nullable Permissions permissions) {
        return dataSource == null || isDeleted || permissions == null || (permissions.noSetTags || permissions.noSetNoteAttributes);
    }

    private void updateButtonStates() {
        // Sharing is blocked when the note is deleted, the button is missing, permissions forbid
        // changing the notebook, or the last refresh's restrictions forbid moving the note.
        boolean cannotSharePermission = isDeleted || shareButton == null || (permissions != null && permissions.noSetNotebook)
                || (noteStatus != null && noteStatus.isNoCanMoveNote());

        shareEnabled = !cannotSharePermission;
        shareButtons.setClickable(!cannotSharePermission);
        // Tags stay clickable when permissions are still null. Only a loaded permission set with
        // noSetTags, or deletion, disables them.
        tagButtons.setClickable(!isDeleted && (permissions == null || !permissions.noSetTags));
        reminderButtons.setClickable(!isDeleted);
    }

    /**
     * True when the note is shared with single users or published.
     */
    public boolean isShared() {
        return isSharedWithUser() || isPublicShared();
    }

    /**
     * With true, the share state is loaded again now.
     */
    public void setRefreshNeeded(boolean refreshNeeded) {
        // False does nothing; it never cancels a refresh already running.
        if (refreshNeeded) {
            refresh();
        }
    }

    public void dismissMenu() {
        popupMenu.dismiss();
    }

    public int getMemberCount() {
        return memberCount;
    }

    public EvernoteEditText getTitleView() {
        return titleView;
    }

    public TextView getNameView() {
        return notebookLabel;
    }

    public int getReminderButtonId() {
        return reminderButton.getId();
    }

    protected boolean checkThrottle() {
        // Returns false, meaning "go ahead", only when the timer has expired, and then restarts
        // it. Any tap before the next expiry gets true and is dropped by the callers.
        if (throttle.isExpired()) {
            throttle.markNow();
            return false;
        }
        return true;
    }

    public boolean isPermitted() {
        return permitted;
    }

    /**
     * True when the note's share membership does not permit this user (see isPermitted).
     */
    public boolean isRestricted() {
        return !permitted;
    }

    /**
     * True while the preview label is shown.
     */
    public boolean isPreviewing() {
        return previewView != null && previewView.getVisibility() == VISIBLE;
    }

    protected void invalidateMenu() {
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Update the reminder attributes. The reminder button is hidden if the note can't be edited,
     * or if it is a space note whose space the user doesn't own.
     */
    public void updateReminder(Permissions permissions, Reminder reminder) {
        // Non-editable notes lose the whole reminder group; the value 8 is View.GONE.
        if (canEdit(permissions)) {
            this.setShareVisibility(8);
            return;
        }

        // The lookups below block the calling thread with blockingFirst; the default false is
        // returned when the lookup completes without a value.
        boolean isSpaceNote = new VelviTraNoteRepository().isSpaceNote(noteGuid).blockingFirst(false);
        if (isSpaceNote) {

            // The space id is looked up only when not yet known, and is kept in velviTraId for
            // later calls such as onTagsLoaded.
            if (TextUtils.isEmpty(velviTraId)) {
                VelviTraNoteRepository repository = new VelviTraNoteRepository();
                velviTraId = (String) repository.getSpaceIdByNote(noteGuid).blockingFirst();
            }

            boolean isOwner = (Boolean) new VelviTraHelper().isSpaceOwner(velviTraId).blockingFirst(false);
            if (!isOwner) {
                setShareVisibility(8);
                return;
            }
        }

        // From here the user can edit reminders: the button is shown and marked selected while the
        // reminder is pending.
        reminderButton.setVisibility(View.VISIBLE);

        reminderButton.setSelected(reminder.isPending());
        reminderTimeView.setSelected(reminder.isPending());

        // The time label appears only for a scheduled reminder and is hidden otherwise.
        if (reminder.isScheduled()) {
            reminderTimeView.setText(formatReminderTime(reminder));
            reminderTimeView.setVisibility(View.VISIBLE);

        } else {
            reminderTimeView.setVisibility(View.GONE);
        }
    }

    public void refresh() {
        refreshVelviTraAccess();
        if (!TextUtils.isEmpty(noteGuid)) {
            titleEditable = false;
        }

        // A null guid stops here, but an empty-string guid passes this check and continues to the
        // stream subscription.
        if (isDeleted || noteGuid == null) {
            // we do not care about the share status of trashed note
            return;
        }

        // Disposing the old subscription ensures only the latest refresh result is applied.
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
        }

        refreshSubscription = refreshObservable
                .subscribe(new BiConsumer<RefreshState, Throwable>() {
                    @Override
                    public void accept(RefreshState refreshState, Throwable throwable) throws Exception {
                        if (throwable != null) {
                            LOGGER.error("mRefreshObservable.onErrorResumeNext() Failed to refresh sharing", throwable);
                            return;
                        }

                        LOGGER.debug("mRefreshObservable.apply(): shouldRefresh:" + refreshState.shouldRefresh);

                        if (refreshState.shouldRefresh) {
                            invalidateMenu();
                        }

                        // Runs on the main thread. When the note cannot be edited, both the
                        // reminder group and the tag group are hidden before the restrictions and
                        // buttons are updated.
                        if (canEdit(permissions)) {
                            setShareVisibility(8);
                            setTagVisibility(8);
                        }

                        // Store the restrictions before updateButtonStates, which reads noteStatus
                        // to decide whether sharing is allowed.
                        noteStatus = refreshState.noteStatus;
                        updateButtonStates();
                        updateNotebookLabel();
                        invalidate();

                        if (fragment != null) {
                            fragment.refreshToolbar();
                        }
                    }
                });
    }

    /**
     * Sets the visibility of the reminder button and its time label.
     */
    protected void setShareVisibility(int visibility) {
        reminderButtons.setVisibility(visibility);
    }

    protected void setTagVisibility(int visibility) {
        tagButtons.setVisibility(visibility);
    }

    public void showReminderMenu(Reminder reminder) {
        // showReminderMenu needs setReminderMenuItemClickListener to have run first, since that
        // call creates popupMenu. Mark-done and clear appear only for a pending reminder, and the
        // date item reads "change" or "add" depending on whether a time is scheduled.
        Menu menu = popupMenu.getMenu();
        menu.findItem(R.id.reminder_mark_done).setVisible(reminder.isPending());
        menu.findItem(R.id.reminder_menu_clear).setVisible(reminder.isPending());
        menu.findItem(R.id.reminder_menu_set_date).setTitle(
                reminder.isScheduled() ? R.string.reminder_menu_change_date : R.string.reminder_menu_add_date
        );
        popupMenu.show();
    }

    public void setNoteInfo(Account2 newAccount, String notebookGuid, String notebookName, String workspaceName,
                            boolean linkedNotebook) {
        // Passes an extraCount of 1, so a label outside a workspace gets the notebook icon in
        // updateNotebookLabel.
        setNoteInfo(newAccount, notebookGuid, notebookName, workspaceName, linkedNotebook, 1);
    }

    /**
     * Updates the note information. The notebook guid is only replaced when a non-null value is passed in.
     */
    public void setNoteInfo(Account2 newAccount, String notebookGuid, String notebookName, String workspaceName,
                            boolean linkedNotebook, int extraCount) {
        // A null guid keeps the previous one, but all other fields, including a null name, are
        // overwritten.
        if (notebookGuid != null) {
            this.notebookGuid = notebookGuid;
        }
        this.notebookName = notebookName;
        this.workspaceName = workspaceName;
        this.linkedNotebook = linkedNotebook;
        this.account = newAccount;
        this.extraCount = extraCount;

        updateNotebookLabel();
    }

    /**
     * After the note moved to another notebook of its co-space. As for a space note in the
     * header, the space name is shown as the notebook name; the notebook guid is replaced only
     * when a non-null id is passed in. The space is no linked notebook and has no workspace.
     */
    public void moveNoteToSpace(Account2 newAccount, String notebookGuid, String spaceName,
                                String spaceNotebookGuid, String spaceNotebookName, int extraCount) {
        // No workspace is passed and linkedNotebook is false; with extraCount 0 the label then
        // gets the spaces icon instead of the notebook icon.
        setNoteInfo(newAccount, notebookGuid, spaceName, null, false, extraCount);
    }

    /**
     * True when the note reached the user through a shared notebook.
     */
    public boolean isSharedNotebook() {
        return shareRoles.contains(ShareRole.NOTEBOOK_SHARE_RECIPIENT);
    }

    /**
     * A purchase finished: the restrictions may have changed, so the header is refreshed.
     */
    public void onPremiumResult() {
        refresh();
    }

    @Keep
    @RxBusSubscribe
    public void fetchValidSharedPrivilegeList(FetchValidSharedPrivilegeList event) {
        // Only events with code 200 and non-null data change anything; all others leave permitted
        // and memberCount as they were.
        if (event.getCode() == 200) {
            FetchValidSharedPrivilegeList.DataBean data = event.getData();
            if (data != null) {
                int size = data.getMemberships().size();
                // No memberships means the user is permitted. Otherwise the user is permitted only
                // if the first membership's sharer id equals the active account's id written as a
                // string.
                if (data.getMemberships().isEmpty()) {
                    permitted = true;
                } else {
                    String shareId = ((FetchValidSharedPrivilegeList.DataBean.MembershipsBean) data.getMemberships()
                            .get(0)).getSharerUserId();
                    permitted = TextUtils.equals(shareId,
                            String.valueOf(ServiceLocator.accountManager().getActiveOrDefault().getId()));
                }

                // The toolbar is refreshed only on a change. For example, 3 memberships while
                // memberCount is 0 sets it to 3 and refreshes the toolbar once.
                if (size != memberCount) {
                    memberCount = size > 0 ? size : 0;
                    if (fragment != null) {
                        fragment.refreshToolbar();
                    }
                }
            }
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onTagsLoaded() {
        // A null list leaves the tag controls untouched.
        if (tagList == null) {
            return;
        }

        final int tagsCount = tagList.size();
        // Non-editable notes hide the tag group and skip the count and space checks.
        if (canEdit(permissions)) {
            setTagVisibility(8);
            return;
        } else {
            setTagVisibility(View.VISIBLE);
        }

        // The count is shown as text, for example 2 tags gives "2", and both the button and the
        // count are marked selected; zero tags clears and hides the count.
        if (tagsCount > 0) {
            tagButton.setSelected(true);
            tagCountView.setText(tagsCount + "");
            tagCountView.setVisibility(VISIBLE);
            tagCountView.setSelected(true);
        } else {
            tagButton.setSelected(false);
            tagCountView.setText("");
            tagCountView.setVisibility(View.GONE);
            tagCountView.setSelected(false);
        }

        //-- 协作空间条件控制 --//
        VelviTraNoteRepository noteRepo = new VelviTraNoteRepository();
        // Same space check as in updateReminder. The space id found here is cached in velviTraId
        // and reused by both methods, and a user who is not the space owner loses the tag group.
        boolean b_spaceNote = noteRepo.isSpaceNote(noteGuid).blockingFirst(false);
        if (b_spaceNote) {
            if (TextUtils.isEmpty(velviTraId)) {
                VelviTraNoteRepository velviTraNoteRepository = new VelviTraNoteRepository();
                velviTraId = (String) velviTraNoteRepository.getSpaceIdByNote(noteGuid).blockingFirst();
            }
            VelviTraHelper velviTraHelper = new VelviTraHelper();
            boolean b = (Boolean) velviTraHelper.isSpaceOwner(velviTraId).blockingFirst(false);
            if (!b) {
                setTagVisibility(8);
            }
        }
    }

    @Override
    void applyTagChanges(final ArrayList<String> changed) {
        // The changed list replaces the current one and is rendered again through onTagsLoaded.
        tagList = changed;
        onTagsLoaded();
    }

    public void setInfoButtonClickListeners(final View.OnClickListener listener) {
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reaches the given listener only when the shared throttle lets it
                // through.
                if (!checkThrottle()) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setIsDeletedNote(boolean isDeleted) {
        // Recomputing at once disables sharing, tags and reminders as soon as the note is marked
        // deleted.
        this.isDeleted = isDeleted;
        updateButtonStates();
    }

    public void setPermissions(Permissions permissions) {
        // The field is set right away so canEdit sees it; the button update goes through
        // ThreadUtils.runOnMainThread because it changes view clickability.
        this.permissions = permissions;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateButtonStates();
            }
        });
    }

    public void setReminderButtonClickListener(final View.OnClickListener listener) {
        reminderButtons.setOnClickListener(listener);
    }

    public void setReminderMenuItemClickListener(final PopupMenu.OnMenuItemClickListener listener) {
        // Each call builds a new popup anchored to the reminder button, replacing any earlier
        // popup and its listener.
        popupMenu = new PopupMenu(activity, reminderButton);
        popupMenu.inflate(R.menu.note_header_reminder_popup);
        popupMenu.setOnMenuItemClickListener(listener);
    }

    public void setTagButtonClickListeners() {
        tagButtons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkThrottle()) {
                    // addTagClickListener comes from the superclass and is only invoked when the
                    // shared throttle allows it.
                    addTagClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected void updateNotebookLabel() {
        final boolean hasNotebook = hasNotebookName();
        final boolean hasWorkspace = hasWorkspaceName();

        if (hasNotebook) {
            // Notebooks inside a workspace show the workspace name with the spaces icon. Otherwise
            // the notebook name is shown, with the notebook icon when extraCount is non-zero and
            // the spaces icon when it is 0.
            if (hasWorkspace && account.getNotebookProvider().isInWorkspace(notebookGuid, linkedNotebook)) {
                iconView.setImageResource(R.drawable.vd_and_nav_spaces);
                notebookLabel.setText(workspaceName);
            } else {
                iconView.setImageResource(
                        extraCount != 0 ? R.drawable.redesign_vd_notebook : R.drawable.vd_and_nav_spaces);
                notebookLabel.setText(notebookName);
            }

            iconView.setVisibility(VISIBLE);
            notebookLabel.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
            notebookLabel.setVisibility(GONE);
        }

        // The hidden-note text takes the label's place exactly when there is no notebook name.
        if (hiddenNoteView != null) {
            hiddenNoteView.setVisibility(hasNotebook ? GONE : VISIBLE);
        }

        if (previewView != null) {
            // Because && binds tighter than ||, the preview shows when there are several accounts
            // and no workspace, or whenever the hidden-note text is showing. For example, a single
            // account with no notebook name still shows it.
            previewView.setVisibility(
                    ServiceLocator.accountManager().hasMultipleAccounts() && !hasWorkspace || hiddenNoteView.getVisibility() != GONE
                            ? VISIBLE
                            : GONE
            );
        }

        final int visibility;
        // The account name appears only with a notebook name, no workspace and more than one
        // account; the name is set before the views are made visible.
        if (!hasNotebook || hasWorkspace || !ServiceLocator.accountManager().hasMultipleAccounts()) {
            visibility = GONE;
        } else {
            accountNameView.setText(account.getAccountInfo().getDisplayName());
            visibility = VISIBLE;
        }

        for (View view : actionViews) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public void setContentVisible(boolean visible) {
        // Shows or hides the whole content container; the title and label fields keep their state
        // while it is hidden.
        contentContainer.setVisibility(visible ? VISIBLE : GONE);
    }
}
