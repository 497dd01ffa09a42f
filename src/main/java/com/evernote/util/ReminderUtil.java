/*
 * Reads reminder data for an account through provider URI queries and shapes it for the reminder
 * screens: counts, single lookups, status checks and maps of reminders grouped by due time.
 * Personal notes, linked notes (joined with their notebooks where subscription matters) and tasks
 * all go through the same builder flow: set source, projection, selection and arguments, then
 * build for the account and map rows with a CursorMapper. The ReminderInfo mappers turn rows into
 * value objects and drop rows without a guid or a positive due date. The date helpers compare the
 * year and then the day-of-year against the current time. Further helpers broadcast reminder
 * changes, register the account time zone on the server and enqueue the reminder service.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.ReminderService;
import com.evernote.client.ThriftClientHolder;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.Reminder;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.thrift.TException;

import app.scan.ScannableIntentKt;
import logging2.TagLogger;
import app.notestore.NoteStoreClient;
import app.notestore.Timezone;
import app.notestore.TimezoneInfo;
import app.notestore.UserSettingKey;
import database.cursor.CursorMapper;
import database.cursor.QueryResult;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ReminderUtil {
    protected static final TagLogger log = TagLogger.forClass(ReminderUtil.class);
    /**
     * Used for dates outside the current year; the short pattern below leaves the year out.
     */
    private static final SafeDateFormat fullDateFormat = new SafeDateFormat("MMM dd, yyyy");
    private static final SafeDateFormat shortDateFormat = new SafeDateFormat("MMM dd");
    private static final AtomicInteger counter = new AtomicInteger(0);

    /**
     * Day-of-year of d1 minus that of d2, so it is positive when d2 falls earlier in the year;
     * e.g. day 100 minus day 99 gives 1. The result is only comparable for dates in the same year,
     * which callers check with isSameDay first.
     */
    private static int dayOfYearDiff(Date d1, Date d2) {
        return DateUtil2.getCalendarField(d1, Calendar.DAY_OF_YEAR) - DateUtil2.getCalendarField(d2, Calendar.DAY_OF_YEAR);
    }

    /**
     * Formats dates in the reminder screens based on the following rules:
     * <p/>
     * 1. If the date is not in the current year, returns the "MMM dd, yyyy" format
     * 2. If the date is today, returns "Today"
     * 3. If the date is yesterday, returns "Yesterday"
     * 4. If the date is tomorrow, returns "Tomorrow"
     * 5. Otherwise returns the "MMM dd" format, e.g. "Jan 1"
     *
     * @param context needed to get the actual strings
     * @param date    date to format
     */
    public static String formatReminderDate(Context context, Date date) {
        // A null date renders as an empty string rather than throwing.
        if (date == null) {
            return "";
        }
        Date today = new Date();
        // isSameDay compares only the year, so any date outside the current year takes the full
        // format with the year.
        if (!isSameDay(today, date)) {
            return fullDateFormat.format(date);
        }
        // Same year: with today on day 100, a date on day 99 gives 1 (Yesterday), day 101 gives -1
        // (Tomorrow), and day 90 gives 10, which falls through to the short format.
        switch (dayOfYearDiff(today, date)) {
            case 0:
                return context.getString(R.string.today);
            case 1:
                return context.getString(R.string.yesterday);
            case -1:
                return context.getString(R.string.tomorrow);
        }
        return shortDateFormat.format(date);
    }

    /**
     * A date in another year gets defaultFormat, the same day-of-year gets todayFormat, and every
     * other date in the current year, past or future, gets yesterdayFormat. Both non-today results
     * are upper-cased; the today result is not.
     */
    public static String formatRelativeDate(Date date, DateFormat todayFormat, DateFormat yesterdayFormat, DateFormat defaultFormat) {
        if (date == null) {
            return "";
        }
        final Date today = new Date();
        if (!isSameDay(today, date)) {
            return defaultFormat.format(date).toUpperCase();
        }
        switch (dayOfYearDiff(today, date)) {
            case 0:
                return todayFormat.format(date);
            default:
                return yesterdayFormat.format(date).toUpperCase();
        }
    }

    /**
     * Looks up only a reminder whose task is not completed; a null groupID selects personal notes
     * and any other value selects linked notes.
     */
    public static ReminderInfo getTaskReminder(Account2 account, String taskGuid, String groupID) {
        return queryTaskReminder(account, taskGuid, groupID, true);
    }

    /**
     * Value object filled only by the two mappers below, which write the protected fields
     * directly; isTask is true only for rows mapped from the tasks source.
     */
    public static final class ReminderInfo {
        protected int userId;
        protected String guid;
        protected String title;
        protected long dueDate;
        public boolean isTask;

        public int getUserId() {
            return userId;
        }

        public String getGuid() {
            return guid;
        }

        public String getTitle() {
            return title;
        }

        public String getLinkedNotebookGuid() {
            return linkedNotebookGuid;
        }

        /**
         * Null for personal-note rows; set from the fourth cursor column when a linked-notes query
         * projects it.
         */
        protected String linkedNotebookGuid;

        public long getDueDate() {
            return dueDate;
        }

        /**
         * Mapper for note rows projected as guid, title, due date and optionally linked notebook
         * guid; columns are read by position, so every projection must keep this order.
         */
        public static CursorMapper<ReminderInfo> forNoteReminders(final Account2 account) {
            return new CursorMapper<ReminderInfo>() {
                @Nullable
                @Override
                public ReminderInfo convert(@NonNull Cursor c) {
                    String guid = c.getString(0);
                    String title = c.getString(1);
                    long dueDate = c.getLong(2);
                    String linkedNotebookGUID;
                    // Only linked-note projections, such as queryTaskReminder with a groupID,
                    // include a fourth column, so the column count decides between a linked and a
                    // personal row.
                    if (c.getColumnCount() == 4) {
                        linkedNotebookGUID = c.getString(3);
                    } else {
                        linkedNotebookGUID = null;
                    }

                    String type = (linkedNotebookGUID == null) ? "personal" : "linked";
                    log.debug("ReminderUtil:getNoteReminderInfo:" + type + " title = " + title + " guid = " + guid +
                            " dueDate = " + new Date(dueDate));

                    // Rows with an empty guid or a due date of zero or less produce null instead
                    // of a ReminderInfo.
                    if (TextUtils.isEmpty(guid) || dueDate <= 0) {

                    } else {

                        final ReminderInfo r = new ReminderInfo();
                        // userId comes from the account the mapper was created for, not from the
                        // row.
                        r.userId = account.getId();
                        r.guid = guid;
                        r.title = title;
                        r.dueDate = dueDate;
                        r.linkedNotebookGuid = linkedNotebookGUID;
                        return r;
                    }
                    return null;
                }
            };
        }

        /**
         * Mapper for task rows projected as guid, title and reminder time. It filters rows the
         * same way as the note mapper, never reads a linked notebook guid, and marks each result
         * as a task.
         */
        public static CursorMapper<ReminderInfo> forTaskReminders(final Account2 account) {
            return new CursorMapper<ReminderInfo>() {
                @Nullable
                @Override
                public ReminderInfo convert(@NonNull Cursor c) {
                    String guid = c.getString(0);
                    String title = c.getString(1);
                    long dueDate = c.getLong(2);
                    log.debug("ReminderUtil:getTaskReminderInfo: title = " + title + " guid = " + guid +
                            " dueDate = " + new Date(dueDate));
                    if (TextUtils.isEmpty(guid) || dueDate <= 0) {

                    } else {
                        final ReminderInfo r = new ReminderInfo();
                        r.userId = account.getId();
                        r.guid = guid;
                        r.title = title;
                        r.dueDate = dueDate;
                        r.isTask = true;
                        return r;
                    }
                    return null;
                }
            };
        }
    }

    /**
     * Returns the given reminder if present.
     */
    public static ReminderInfo queryTaskReminder(Account2 account, String taskGuid, String groupID,
                                                 boolean activeOnly) {
        final ProviderQueries.UriQueryBuilder q = ProviderQueries.newUriQuery();
        final String commaSeparatedNote = "guid";
        final String commaSeparatedTitle = "title";
        final String commaSeparatedDueDate = "task_due_date";

        // Personal notes take three columns; linked notes add linked_notebook_guid as a fourth,
        // which forNoteReminders detects by column count. With activeOnly the selection also
        // requires an empty completion date, e.g. the personal text becomes "task_due_date IS NOT
        // NULL AND task_complete_date IS NULL AND guid=?".
        if (groupID == null) {
            q.setSource(ScannableUris.Notes.notesUri)
                    .setProjection(commaSeparatedNote, commaSeparatedTitle, commaSeparatedDueDate)
                    .setSelection(
                            "task_due_date IS NOT NULL AND " +
                                    ((!activeOnly) ? "" : "task_complete_date IS NULL AND ") +
                                    commaSeparatedNote + "=?");
        } else {
            q.setSource(ScannableUris.LinkedNotes.linkedNotesUri)
                    .setProjection(commaSeparatedNote, commaSeparatedTitle, commaSeparatedDueDate, "linked_notebook_guid")
                    .setSelection(
                            "task_due_date IS NOT NULL AND " +
                                    ((!activeOnly) ? "" : "task_complete_date IS NULL AND ") +
                                    commaSeparatedNote + "=?");
        }

        // The single ? placeholder in either selection binds to taskGuid, and only the first
        // matching row is mapped.
        q.setSelectionArgs(taskGuid);
        return q.buildFor(account).first(ReminderInfo.forNoteReminders(account)).orNull();
    }

    /**
     * Counts notes carrying a reminder, meaning a non-null task_date; isSortedDatedReminders
     * narrows the count to those that also have a due date.
     */
    public static int getReminderCount(Account2 account, boolean isPersonalReminders,
                                       boolean isSortedDatedReminders) {


        final ProviderQueries.UriQueryBuilder q = ProviderQueries.newUriQuery();
        final String sel;


        if (isPersonalReminders) {

            sel = (isSortedDatedReminders) ?
                    "task_date IS NOT NULL" + " AND task_due_date IS NOT NULL" :
                    "task_date IS NOT NULL";

            q.setSource(ScannableUris.Notes.notesUri)
                    .setProjection("guid")
                    .setSelection(sel);

        } else {
            // Linked reminders count only in notebooks whose subscription_settings is above zero;
            // columns carry the linked_notes prefix because this source joins notes with
            // notebooks.
            sel = "remote_notebooks.subscription_settings > 0 AND " +
                    "linked_notes." + "task_date" +
                    " IS NOT NULL" +
                    ((isSortedDatedReminders) ? " AND linked_notes.task_due_date IS NOT NULL" : "");
            final String proj = "linked_notes." + "guid";

            q.setSource(ScannableUris.LinkedNotes.linkedNotesAndNotebooksUri)
                    .setProjection(proj)
                    .setSelection(sel);
        }

        int numberOfReminders = q.buildFor(account).count();

        log.debug("getNumberOfReminders(): " + numberOfReminders);

        return numberOfReminders;
    }

    /**
     * Reads the three task date columns for one note from the personal or linked notes table and
     * maps them with Reminder.CURSOR_CONVERTER.
     */
    public static Reminder getReminder(Account2 account, String guid, boolean isLinkedReminder) {


        final ProviderQueries.UriQueryBuilder q = ProviderQueries.newUriQuery();
        if (!isLinkedReminder) {

            q.setSource(ScannableUris.Notes.notesUri)
                    .setProjection("task_date", "task_due_date", "task_complete_date")
                    .whereEquals("guid", guid);

        } else {


            q.setSource(ScannableUris.LinkedNotes.linkedNotesUri)
                    .setProjection("task_date", "task_due_date", "task_complete_date")
                    .whereEquals("guid", guid);
        }

        return q.buildFor(account).first(Reminder.CURSOR_CONVERTER).orNull();
    }


    /**
     * Writes three flags into boas: index 0 scheduled, 1 unscheduled, 2 done today, so the array
     * needs at least three entries. A missing note leaves the array untouched, and any exception
     * is logged and not rethrown.
     */
    @Deprecated
    public static void fillReminderStatus(Account2 account, boolean[] boas, String noteGuid, boolean isLinkedNote) {


        try {
            Reminder r = getReminder(account, noteGuid, isLinkedNote);
            if (r == null) {
                log.error("Note " + noteGuid + " does not exist");
                return;
            }

            boas[0] = r.isScheduled();
            boas[1] = r.isUnscheduled();
            boas[2] = r.isDoneToday();
        } catch (Exception exception) {
            log.error("getReminderStatus:", exception);
        }
    }

    /**
     * Appends open reminders whose due time lies between startDate and endDate, both ends
     * inclusive, to the caller's map keyed by due time in milliseconds; existing entries are kept.
     * Both dates must be non-null.
     */
    public static void groupRemindersByDate(Account2 account, boolean isPersonal, TreeMap<Long,
            ArrayList<ReminderInfo>> reminders, Date startDate, Date endDate) {
        final ProviderQueries.UriQueryBuilder q = ProviderQueries.newUriQuery();

        final String params = "task_date IS NOT NULL AND task_due_date IS NOT NULL AND task_complete_date IS NULL AND " +
                "task_due_date>= ? AND task_due_date<= ?";
        final String dueDate = "task_due_date";
        // Both branches bind the same two ? placeholders, start then end. The linked branch also
        // requires a subscribed notebook and projects the linked notebook guid as the fourth
        // column.
        if (isPersonal) {

            q.setSource(ScannableUris.Notes.notesUri)
                    .setProjection("guid", "title", "task_due_date")
                    .setSelection(params)
                    .setSortOrder(dueDate + " ASC");
        } else {
            final String sel = "remote_notebooks.subscription_settings > 0 AND " +
                    "linked_notes.task_date IS NOT NULL AND " +
                    "linked_notes.task_due_date IS NOT NULL AND " +
                    "linked_notes.task_complete_date IS NULL AND " +
                    "linked_notes.task_due_date>= ? AND " +
                    "linked_notes.task_due_date<= ?";

            q.setSource(ScannableUris.LinkedNotes.linkedNotesAndNotebooksUri)
                    .setProjection("linked_notes.guid", "linked_notes.title",
                            "linked_notes.task_due_date", "linked_notes.linked_notebook_guid")
                    .setSelection(sel)
                    .setSortOrder("linked_notes." + dueDate + " ASC");
        }

        q.setSelectionArgs(String.valueOf(startDate.getTime()), String.valueOf(endDate.getTime()));

        List<ReminderInfo> reminderList = q
                .buildFor(account)
                .toList(ReminderInfo.forNoteReminders(account));


        log.info(String.format("getReminders(): found %d %s reminders",
                               reminderList.size(), (isPersonal ? "personal" : "linked")));

        // group by due date
        for (ReminderInfo r : reminderList) {
            // Rows arrive sorted by due time ascending, so each list keeps that order; e.g. due
            // times 1000, 1000, 2000 yield {1000=[a, b], 2000=[c]}. Keys are exact milliseconds,
            // so reminders even one second apart form separate groups.
            ArrayList<ReminderInfo> reminderList1 = reminders.get(r.dueDate);

            if (reminderList1 == null) {
                reminderList1 = new ArrayList<ReminderInfo>();
                reminders.put(r.dueDate, reminderList1);
            }

            reminderList1.add(r);
        }
    }

    /**
     * Task version of the grouping: it reads the tasks source filtered by fixed values of
     * data_type, active and task_state, with reminder_time inside the inclusive range, and maps
     * rows with forTaskReminders so dueDate holds reminder_time.
     */
    public static void groupTaskRemindersByDate(Account2 account,
                                                TreeMap<Long, ArrayList<ReminderInfo>> reminders, Date startDate, Date endDate) {
        final ProviderQueries.UriQueryBuilder q = ProviderQueries.newUriQuery();

        q.setSource(ScannableUris.Tasks.uri)
                .setProjection("guid", "title", "reminder_time")
                .setSelection("data_type=0 AND active=0 AND task_state=1 AND reminder_time>= ? AND reminder_time<= ?")
                .setSortOrder("reminder_time ASC");

        q.setSelectionArgs(String.valueOf(startDate.getTime()), String.valueOf(endDate.getTime()));

        List<ReminderInfo> reminderList = q
                .buildFor(account)
                .toList(ReminderInfo.forTaskReminders(account));

        int numReminders = reminderList.size();

        log.info(String.format("getRemindersForTask(): found %d reminders", numReminders));

        // group by due date
        for (ReminderInfo r : reminderList) {
            ArrayList<ReminderInfo> reminderList1 = reminders.get(r.dueDate);

            if (reminderList1 == null) {
                reminderList1 = new ArrayList<ReminderInfo>();
                reminders.put(r.dueDate, reminderList1);
            }

            reminderList1.add(r);
        }
    }

    /**
     * Looks up a task row by guid that has any reminder time. Rows are mapped as tasks, so isTask
     * is set, and a row with a non-positive time maps to null like any other.
     */
    public static ReminderInfo getReminderInfoForNote(Account2 account, String noteGuid) {
        // select guid, title, reminder_time from tasks where reminder_time IS NOT NULL AND guid=?
        final ProviderQueries.UriQueryBuilder q = ProviderQueries.newUriQuery();

        q.setSource(ScannableUris.Tasks.uri)
                .setProjection("guid", "title", "reminder_time")
                .setSelection("reminder_time IS NOT NULL  AND guid=?");

        q.setSelectionArgs(noteGuid);
        return q.buildFor(account)
                .first(ReminderInfo.forTaskReminders(account))
                .orNull();
    }

    /**
     * True only when the note's reminder exists and is unscheduled; a missing note or any
     * exception gives false.
     */
    public static boolean isDatelessReminderSet(Account2 account, String noteGuid, boolean link) {
        boolean set = false;
        try {
            Reminder reminder = getReminder(account, noteGuid, link);

            if (reminder != null) {
                set = reminder.isUnscheduled();
            }
        } catch (Exception e) {
            log.error("isDatelessReminderSetForNote:", e);
        }

        return set;
    }

    /**
     * Returns whether an active reminder is set on the note and the title stored for it differs
     * from {@code noteTitle}.
     *
     * @param noteGuid  guid of the note
     * @param isLinked  whether the note is in a linked notebook
     * @param noteTitle title to compare with
     * @return {@code true} if the title changed, {@code false} otherwise or on error
     */
    public static boolean isReminderTitleChanged(Account2 account, String noteGuid, boolean isLinked,
                                                 String noteTitle) {
        boolean isTitleChanged = false;

        try {

            ProviderQueries.UriQueryBuilder q = ProviderQueries.newUriQuery();

            if (!isLinked) {

                q.setSource(ScannableUris.Notes.notesUri)
                        .setProjection("title")
                        .setSelection("task_date IS NOT NULL AND task_complete_date IS NULL AND guid=?");
            } else {

                q.setSource(ScannableUris.LinkedNotes.linkedNotesUri)
                        .setProjection("title")
                        .setSelection("task_date IS NOT NULL AND task_complete_date IS NULL AND guid=?");
            }

            q.setSelectionArgs(noteGuid);
            QueryResult<String> mr = q.buildFor(account)
                    .first(CursorMapper.STRING_MAPPER);

            // No matching row means there is no active reminder, which counts as unchanged;
            // TextUtils.equals treats two nulls as equal.
            if (mr.isPresent() && !TextUtils.equals(noteTitle, mr.get())) {
                isTitleChanged = true;
            }
        } catch (Exception e) {
            log.error("isReminderSetAndTitleChanged:", e);
        }

        return isTitleChanged;

    }

    /**
     * Same pattern as isDatelessReminderSet, but tests isScheduled instead.
     */
    public static boolean isReminderSet(Account2 account, String noteGuid, boolean link) {
        boolean set = false;
        try {
            Reminder reminder = getReminder(account, noteGuid, link);

            if (reminder != null) {
                set = reminder.isScheduled();
            }
        } catch (Exception e) {
            log.error("isReminderSetForNote:", e);
        }

        return set;
    }

    // compares the year only
    private static boolean isSameDay(Date date1, Date date2) {
        // The date formatters rely on this check before calling dayOfYearDiff, since day-of-year
        // values from different years cannot be compared.
        return DateUtil2.getCalendarField(date1, Calendar.YEAR)
                == DateUtil2.getCalendarField(date2, Calendar.YEAR);
    }


    /**
     * Sends an ordered broadcast carrying the guid under the note_guid extra so listeners can
     * refresh that reminder.
     */
    public static void sendReminderUpdated(Context context, String taskGuid) {
        final Intent in = new Intent("com.obnevio.scannable.action.REMINDER_UPDATED");
        in.putExtra("note_guid", taskGuid);
        ScannableIntentKt.sendScannableOrderedBroadcast(context, in);
    }

    public static void sendViewOrderChanged(Context context) {
        final Intent in = new Intent("com.obnevio.scannable.action.REMINDER_VIEW_ORDER_CHANGED");
        ScannableIntentKt.sendScannableOrderedBroadcast(context, in);
    }


    /**
     * Acts only while the account has no time zone stored. Synchronized on the class so concurrent
     * callers do not both register one. Once the server update succeeds the value is stored
     * locally and later calls return at once; a failure before that leaves it null, so the next
     * call retries.
     */
    public static synchronized void updateTimeZone(Account2 account, BaseSession session) throws AccountLimitsException, TException, UserInfo, AuthInfo {
        if (account.getAccountInfo().getTimezone() == null) {
            final TimeZone tz = TimeZone.getDefault();

            TimezoneInfo tzi = new TimezoneInfo();
            tzi.setId(tz.getID());
            tzi.setRawUTCOffsetMillis(tz.getRawOffset());
            tzi.setDstSavingsAdjustmentMillis(tz.getDSTSavings());
            // Transition times are sent as 0, and the lookup below asks the server for at most one
            // matching zone.
            tzi.setNextEnterDaylightSavings(0L);
            tzi.setNextLeaveDaylightSavings(0L);

            ThriftClientHolder client = null;

            try {
                client = session.getSyncConnection();
                NoteStoreClient noteStore = (NoteStoreClient) client.getClient();
                List<Timezone> timezones = noteStore
                        .findTimeZones(session.getAuthenticationToken(), tzi, 1);

                // An empty or null result is tracked, logged and raised as a RuntimeException,
                // which skips the update and leaves the account time zone unset.
                if (timezones == null || timezones.size() == 0) {
                    Tracker.trackError("internal_android_exception", "Reminder", "findTimeZones_not_found", 0L);
                    log.error("ReminderUtil:setTimezone server could not timezone for " + tz);
                    throw new RuntimeException("timezone not found:" + tz);
                }

                String newTimezone = timezones.get(0).getId();
                log.debug("updateUserSetting: got timezone = " + newTimezone);

                noteStore
                        .updateUserSetting(session.getAuthenticationToken(), UserSettingKey.TIMEZONE, newTimezone);

                log.debug("updateUserSetting called: timezone set");

                // Stored locally only after the server accepted the setting, so the two sides
                // match.
                account.getAccountInfo().setTimezone(newTimezone);

            } finally {
                // The finally block releases the connection on success or failure; if
                // getSyncConnection itself threw, client is still null and nothing is released.
                if (client != null) {
                    client.release();
                }
            }
        }
    }

    /**
     * Enqueues reminder work for the active account, or the default one, by putting that account
     * into the extras of a new Intent.
     */
    public static void startReminderService(@Nullable Context context) {
        ReminderService.enqueueReminder(ServiceLocator.accountManager().putAccountIntentExtra(new Intent(),
                ServiceLocator.accountManager().getActiveOrDefault()));
    }
}
