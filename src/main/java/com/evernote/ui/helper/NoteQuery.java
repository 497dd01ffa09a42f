/*
 * Builds the content URI and SQL WHERE clause for a note list from mutable settings. Callers first
 * set a type code, guid and linked flag through setTypeAndGuid, setTypeGuidLinked or
 * setBusinessFlags, then add filters. getUri turns type, guid, linked state and flag into a
 * provider URI, and getSelection joins the stored conditions, task filter, raw selection and
 * content-class filter with AND. setContentClasses reads the linked flag when it builds its
 * clause, so the type setters must run first. Equality and hashing use the derived selection and
 * URI, not the raw fields.
 */
package com.evernote.ui.helper;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.ObjectUtils;
import logging2.TagLogger;
import model.codes.NotificationLevel;
import alnemex.ContentClass;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoteQuery implements ListOptions, Cloneable {
    @SuppressWarnings("UnusedDeclaration")
    protected static final TagLogger LOGGER = TagLogger.forClass(NoteQuery.class);

    /**
     * Its sync readiness and business id feed the extra clause in getSelection, and it takes part
     * in equals.
     */
    private Account2 account;
    private String guid = null;
    private String linkedGuid = null;
    /**
     * Type code that getUri switches on; 10 is never stored, because both type setters turn it
     * into 1.
     */
    private int type = 0;
    private boolean linked = false;
    /**
     * When set, types 1 and 2 resolve to a search URI through getBaseUri instead of a tag or
     * notebook URI.
     */
    private boolean flag = false;
    private String selection = null;
    /**
     * Clauses from addCondition; for type 1 a non-null value also drops the guid from the tags
     * URI.
     */
    private String conditions = null;
    private String contentClassFilter = null;

    private String notebookName = null;

    /**
     * if there is tasks be filtered, use this
     */
    private String taskFilter = null;

    private List<ContentClass> contentClasses = null;

    /**
     * Scratch calendar in the default time zone, reused by the three task setters to find the
     * start of a day.
     */
    private final Calendar calendar = Calendar.getInstance();

    public NoteQuery(Account2 account) {
        this.account = account;
    }

    /**
     * set content classes filter
     * @param contentClasses list of content classes
     */
    public void setContentClasses(@NonNull List<ContentClass> contentClasses) {
        // The list is kept even when empty so containsContentClass can answer; an empty list then
        // returns early and leaves any earlier contentClassFilter in place.
        this.contentClasses = contentClasses;
        if (contentClasses.isEmpty()) {
            return;
        }

        // The prefix follows the linked flag at call time, so a later type change does not rewrite
        // this clause.
        final String v;
        if (linked) {
            v = "linked_notes.content_class";
        } else {
            v = "notes.content_class";
        }

        // One class gives notes.content_class = 'x'; two give notes.content_class IN ('x','y'),
        // with each value quoted by DatabaseUtils so embedded single quotes are doubled.
        if (contentClasses.size() == 1) {
            this.contentClassFilter = v + " = " + DatabaseUtils.sqlEscapeString(contentClasses.get(0).getValue());
        } else {
            final StringBuilder sb = new StringBuilder("(");
            DatabaseUtils.appendEscapedSQLString(sb, contentClasses.get(0).getValue());

            for (int i = 1; i < contentClasses.size(); i++) {
                ContentClass type = contentClasses.get(i);
                sb.append(",");
                DatabaseUtils.appendEscapedSQLString(sb, type.getValue());
            }
            sb.append(")");

            this.contentClassFilter = v + " IN " + sb.toString();
        }
    }

    /**
     * set content classes filter
     *
     * @param contentClasses vararg of content classes
     */
    public void setContentClasses(ContentClass... contentClasses) {
        setContentClasses(Arrays.asList(contentClasses));
    }

    /**
     * Replaces any earlier task filter, including one from addSubscriptionFilter, with clauses for
     * tasks that have a task date.
     */
    public void setTaskDateFilter(Date date, long dueTime, boolean completed) {
        // Hour, minute and second are set to zero, so time is the start of that day in
        // milliseconds.
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        final long time = calendar.getTime().getTime();

        // Both branches build the same clauses apart from spacing. With completed true, tasks
        // finished on or after time are kept beside open ones, and a dueTime of 0 or less skips
        // the due bound; completed false and dueTime 500 give (task_complete_date IS NULL ) AND
        // task_date IS NOT NULL  AND (task_due_date<= 500 OR task_due_date IS NULL).
        if (linked) {
            taskFilter = "(task_complete_date IS NULL ";
            if (completed) {
                taskFilter += " OR task_complete_date >= " + time;
            }
            taskFilter += ") AND task_date IS NOT NULL ";
            if (dueTime > 0) {
                taskFilter += " AND (task_due_date<= " + dueTime + " OR task_due_date IS NULL)";
            }
        } else {
            taskFilter = "(task_complete_date IS NULL ";
            if (completed) {
                taskFilter += "OR task_complete_date >= " + time;
            }
            taskFilter += ") AND task_date IS NOT NULL ";
            if (dueTime > 0) {
                taskFilter += " AND (task_due_date<= " + dueTime + " OR task_due_date IS NULL)";
            }
        }
    }

    /**
     * only query notes with subscription
     */
    public void addSubscriptionFilter() {
        // Only linked queries get this clause, because it names the remote_notebooks table. It is
        // appended to the task filter, so it must be called after any task setter, which would
        // otherwise overwrite it.
        if (linked) {
            final String filter = "remote_notebooks.subscription_settings!=" +
                    NotificationLevel.NONE.getValue();
            if (TextUtils.isEmpty(taskFilter)) {
                taskFilter = filter;
            } else {
                taskFilter += " AND " + filter;
            }
        }
    }

    public void setNotebookName(String name) {
        notebookName = name;
    }

    /**
     * Keeps tasks with a due date inside the range; a bound of 0 or less leaves that side open, so
     * startTime 100 and endTime 0 add only AND task_due_date>= 100.
     */
    public void setTaskDueRangeFilter(long startTime, long endTime, Date date, boolean completed) {
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        final long time = calendar.getTime().getTime();

        if (linked) {
            taskFilter = "task_due_date IS NOT NULL AND (task_complete_date IS NULL ";
            if (completed) {
                taskFilter += " OR task_complete_date >= " + time;
            }
            taskFilter += ")";
            if (startTime > 0) {
                taskFilter += " AND task_due_date>= " + startTime;
            }
            if (endTime > 0) {
                taskFilter += " AND task_due_date<= " + endTime;
            }
        } else {
            taskFilter = "task_due_date IS NOT NULL AND (task_complete_date IS NULL";
            if (completed) {
                taskFilter += " OR task_complete_date >= " + time;
            }
            taskFilter += ")";
            if (startTime > 0) {
                taskFilter += " AND task_due_date>= " + startTime;
            }
            if (endTime > 0) {
                taskFilter += " AND task_due_date<= " + endTime;
            }
        }
    }

    /**
     * Keeps tasks with a task date but no due date that are open or, when completed is true,
     * finished since the start of date's day.
     */
    public void setUndatedTaskFilter(Date date, boolean completed) {
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        final long time = calendar.getTime().getTime();

        if (linked) {
            taskFilter = "task_due_date IS NULL AND (task_complete_date IS NULL ";
            if (completed) {
                taskFilter += "OR task_complete_date >= " + time;
            }
            taskFilter += ") AND task_date IS NOT NULL ";
        } else {
            taskFilter = "task_due_date IS NULL AND (task_complete_date IS NULL ";
            if (completed) {
                taskFilter += "OR task_complete_date >= " + time;
            }
            taskFilter += ") AND task_date IS NOT NULL ";
        }
    }

    @Override
    public String getSelection() {
        // hasExpression decides whether AND goes before each part, so the result never starts with
        // AND. Parts are not wrapped in parentheses; the task filters group their OR themselves.
        boolean hasExpression = false;
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(conditions)) {
            sb.append(conditions);
            hasExpression = true;
        }
        if (!TextUtils.isEmpty(taskFilter)) {
            if (hasExpression) {
                sb.append(" AND ");
            }
            sb.append(taskFilter);
            hasExpression = true;
        }
        if (!TextUtils.isEmpty(selection)) {
            if (hasExpression) {
                sb.append(" AND ");
            }
            sb.append(selection);
            hasExpression = true;
        }
        if (!TextUtils.isEmpty(contentClassFilter)) {
            if (hasExpression) {
                sb.append(" AND ");
            }
            sb.append(contentClassFilter);
            hasExpression = true;
        }

        // Types 7 and 15 with a sync-ready account also restrict remote_notebooks.business_id to
        // the account's business id and add the provider's sync-mode clause; an account that is
        // not ready gets neither.
        if ((type == 7 || type == 15)
                && account.isSyncReady()) {
            if (hasExpression) {
                sb.append(" AND ");
            }

            sb.append("remote_notebooks");
            sb.append(".");
            sb.append("business_id");
            sb.append("=");
            sb.append(account.getAccountInfo().getBusinessId());
            sb.append(" AND ");

            sb.append(EvernoteProvider.syncModeSelection);
        }
        // Null, not an empty string, when no part is set.
        return sb.length() > 0 ? sb.toString() : null;
    }

    @Override
    public NoteQuery clone() throws CloneNotSupportedException {
        return (NoteQuery) super.clone();
    }

    public int getType() {
        return type;
    }

    public String getGuid() {
        return guid;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NoteQuery)) {
            return false;
        }

        NoteQuery other = (NoteQuery) o;
        // Because derived values are compared, two queries with different fields but the same
        // selection, guids, URI and account are equal.
        return other == this || (TextUtils.equals(getSelection(), other.getSelection()) &&
                TextUtils.equals(getGuid(), other.getGuid()) &&
                TextUtils.equals(getLinkedGuid(), other.getLinkedGuid()) &&
                TextUtils.equals(getUri(), other.getUri()) &&
                account.equals(other.account));
    }

    public String getLinkedGuid() {
        return linkedGuid;
    }

    @Override
    public String getUri() {
        Uri uri;
        switch (type) {
            default: {
                uri = linked ? ScannableUris.LinkedNotes.linkedNotesUri : ScannableUris.Notes.notesUri;
                break;
            }

            // Unlinked type 0 uses the personal notes URI; linked type 0 has no break and falls
            // through to the linked notes URI of case 6.
            case 0: {
                if (!linked) {
                    uri = ScannableUris.Notes.personalNotesUri;
                    break;
                }
            }
            case 6: {
                uri = ScannableUris.LinkedNotes.linkedNotesUri;
                break;
            }

            // With flag set the guid is used as a saved search; otherwise the result is <notebooks
            // or linked notebooks URI>/<guid>/notes.
            case 2: {
                if (flag) {
                    uri = getBaseUri();
                    break;
                }

                Uri baseUri = linked ?
                        ScannableUris.LinkedNotebooks.linkedNotebooksUri : ScannableUris.Notebooks.notebooksUri;
                uri = baseUri.buildUpon().appendPath(guid).appendEncodedPath("notes").build();
                break;
            }

            case 5: {
                Uri baseUri = linked ? ScannableUris.LinkedNotes.linkedNotesUri : ScannableUris.Notes.notesUri;
                uri = baseUri.buildUpon().appendEncodedPath("stack").appendPath(guid).build();
                break;
            }

            case 1: {
                if (flag) {
                    uri = getBaseUri();
                    break;
                }

                Uri baseUri = linked ? ScannableUris.LinkedTags.uri : ScannableUris.Tags.uri;
                // With conditions present the guid is left out of the path and the tag restriction
                // is expected to come from the selection.
                uri = conditions == null
                        ? baseUri.buildUpon().appendPath(guid).appendEncodedPath("notes").build()
                        : baseUri.buildUpon().appendEncodedPath("notes").build();
                break;
            }

            case 4: {
                Uri baseUri = linked ? ScannableUris.LinkedNotes.linkedNotesUri : ScannableUris.Notes.notesUri;
                uri = baseUri.buildUpon().appendPath(guid).build();
                break;
            }

            case 7: {
                uri = ScannableUris.LinkedNotes.linkedNotesUri;
                break;
            }

            case 15: {
                uri = ScannableUris.LinkedNotes.linkedNotesInactiveUri;
                break;
            }

            // Yields null for a linked query without linkedGuid, which makes getUri return null.
            case 3: {
                uri = buildUri(linked, true);
                break;
            }

            case 9: {
                // Always resolves through the linked search branch, whatever the linked field
                // holds.
                uri = buildUri(true, false);
                break;
            }

            case 11: {
                uri = linked ? ScannableUris.LinkedNotes.linkedNotesUri : ScannableUris.Notes.relatedNotesUri;
                break;
            }

            case 12: {
                // guid and then notebookName become path segments for unlinked queries; linked
                // queries ignore both.
                uri = linked ? ScannableUris.LinkedNotes.linkedNotesUri
                        : ScannableUris.Notes.relatedNotesAltUri.buildUpon()
                                .appendPath(guid).appendPath(notebookName).build();
                break;
            }

            case 13: {
                uri = ScannableUris.Notes.allAccountNotesUri;
                break;
            }

            case 14: {
                uri = ScannableUris.Notes.inactiveNotesUri;
                break;
            }

            case 16: {
                uri = ScannableUris.getNotesUri(true, linked).buildUpon().appendPath(guid).build();
                break;
            }

            case 17: {
                uri = ScannableUris.Searches.searchAllUri.buildUpon().appendPath(guid).build();
                break;
            }
        }

        return uri == null ? null : uri.toString();
    }


    public boolean containsContentClass(ContentClass contentClass) {
        return contentClasses != null && contentClasses.contains(contentClass);
    }

    /**
     * append one condition
     */
    public void addCondition(String con) {
        if (!TextUtils.isEmpty(conditions)) {
            // Joined with lowercase and; the whole string becomes the first part of getSelection.
            conditions += " and " + con;
        } else {
            conditions = con;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same values as equals except the account, so equal queries hash alike.
        return ObjectUtils.hashAll(getSelection(), getGuid(), getLinkedGuid(), getUri());
    }

    public boolean isBusinessSearch() {
        return type == 15 || type == 14;
    }

    public boolean isLinked() {
        return linked;
    }

    public boolean hasTaskFilter() {
        return !TextUtils.isEmpty(taskFilter);
    }

    public boolean isNotebookGuid(String guid) {
        return 2 == getType() && TextUtils.equals(getGuid(), guid);
    }

    public void setTypeAndGuid(int type, String guid, String linkedGuid, boolean flag, boolean linked) {
        // Type 10 becomes a linked type-1 query; linkedGuid and flag are ignored and keep their
        // earlier values.
        if (type == 10) {
            setTypeGuidLinked(1, guid, true);
        } else {
            this.type = type;
            this.guid = guid;
            this.linkedGuid = linkedGuid;
            this.flag = flag;

            // A non-empty linkedGuid or type 6, 7, 9 or 15 forces linked to true regardless of the
            // argument.
            this.linked = !TextUtils.isEmpty(linkedGuid) || type == 6
                    || type == 7 || type == 9
                    || type == 15 || linked;
        }
    }

    public void setTypeGuidLinked(int type, String guid, boolean linked) {
        // Leaves linkedGuid and flag unchanged, so values from an earlier setTypeAndGuid still
        // affect getUri.
        this.type = type == 10 ? 1 : type;
        this.guid = guid;
        this.linked = linked;
    }

    public void setBusiness(boolean personal) {
        setBusinessFlags(personal, personal);
    }

    /**
     * @param linked   -- true for linked result
     */
    public void setBusinessFlags(boolean personal, boolean linked) {
        // The personal and linked pair (true, false) is rejected; setBusiness passes the same
        // value twice and so never reaches this.
        if (personal && !linked) {
            throw new IllegalArgumentException("Business notes are always linked");
        }

        // Personal selects linked type 7; otherwise type 0 with the given linked flag.
        if (personal) {
            setTypeGuidLinked(7, null, true);
        } else {
            setTypeGuidLinked(0, null, linked);
        }
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setSelection(String slt) {
        selection = slt;
    }

    public void setTypeAndGuidAndLinkedGuid(int type, String guid, String linkedGuid) {
        // Flag is always false here, and linked is derived only from whether linkedGuid is empty.
        setTypeAndGuid(type, guid, linkedGuid, false, !TextUtils.isEmpty(linkedGuid));
    }

    private Uri getBaseUri() {
        return buildUri(linked, false);
    }

    @Nullable
    private Uri buildUri(boolean linked, boolean allowNull) {
        // Unlinked searches give <search URI>/<guid> whatever linkedGuid holds.
        if (!linked) {
            return ScannableUris.Searches.searchUri.buildUpon().appendPath(guid).build();
        }

        // The linkedGuid segment is appended already encoded, while guid is encoded by appendPath.
        if (this.linkedGuid != null) {
            // linked search in linked notebook
            return ScannableUris.LinkedSearches.linkedSearchUri.buildUpon()
                    .appendEncodedPath(this.linkedGuid).appendPath(guid).build();
        }

        // Only the type 3 path asks for null here; the flag paths of types 1 and 2 fall back to
        // the business search URI.
        if (allowNull) {
            return null;
        }

        return ScannableUris.LinkedSearches.businessSearchUri.buildUpon().appendPath(guid).build();
    }

}
