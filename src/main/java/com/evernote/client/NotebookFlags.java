/*
 * Encodes notebook restrictions as an int bit mask with one bit per restriction, where bit i has
 * the value 2^i, and converts between that mask and the NotebookRestrictions record in both
 * directions. toRestrictions and toFlags mirror each other for the boolean restrictions. The
 * container-move permission is spread over two bits, CANNOT_BE_MOVED and
 * INSUFFICIENT_CONTAINER_PRIVILEGE. The can* helpers each test a single bit of a stored mask, and
 * the factory methods supply fixed masks and preset records for the default, read-only and
 * public-sharing cases.
 */
package com.evernote.client;

import account3.ContainerMovePermission;
import account3.ContainerRestrictions;
import account3.NotebookRestrictions;

public class NotebookFlags {
    /**
     * Each constant is a distinct power of two, so masks combine with | and are tested with &.
     * Math.pow returns a double, and the cast to int is exact for exponents up to 25, which fit
     * well inside an int.
     */
    public static final int NO_CREATE_NOTES = (int) Math.pow(2, 0);
    public static final int NO_CREATE_SHARED_NOTEBOOKS = (int) Math.pow(2, 1);
    public static final int NO_CREATE_TAGS = (int) Math.pow(2, 2);
    public static final int NO_EMAIL_NOTES = (int) Math.pow(2, 3);
    public static final int NO_EXPUNGE_NOTEBOOK = (int) Math.pow(2, 4);
    public static final int NO_EXPUNGE_NOTES = (int) Math.pow(2, 5);
    public static final int NO_EXPUNGE_TAGS = (int) Math.pow(2, 6);
    public static final int NO_PUBLISH_TO_BUSINESS_LIBRARY = (int) Math.pow(2, 7);
    public static final int NO_PUBLISH_TO_PUBLIC = (int) Math.pow(2, 8);
    public static final int NO_READ_NOTES = (int) Math.pow(2, 9);
    public static final int NO_SEND_MESSAGE_TO_RECIPIENTS = (int) Math.pow(2, 10);
    public static final int NO_SET_DEFAULT_NOTEBOOK = (int) Math.pow(2, 11);
    public static final int NO_SET_NOTEBOOK_STACK = (int) Math.pow(2, 12);
    public static final int NO_SET_PARENT_TAG = (int) Math.pow(2, 13);
    public static final int NO_SHARE_NOTES = (int) Math.pow(2, 14);
    public static final int NO_UPDATE_NOTEBOOK = (int) Math.pow(2, 15);
    public static final int NO_UPDATE_NOTES = (int) Math.pow(2, 16);
    public static final int NO_UPDATE_TAGS = (int) Math.pow(2, 17);
    public static final int NO_RENAME_NOTEBOOK = (int) Math.pow(2, 18);
    public static final int NO_SET_IN_MY_LIST = (int) Math.pow(2, 19);
    public static final int NO_SET_REMINDER_NOTIFY_EMAIL = (int) Math.pow(2, 20);
    public static final int NO_SET_REMINDER_NOTIFY_IN_APP = (int) Math.pow(2, 21);
    public static final int NO_SET_RECIPIENT_SETTINGS_STACK = (int) Math.pow(2, 22);

    /**
     * The last three bits describe moving: CANNOT_BE_MOVED and INSUFFICIENT_CONTAINER_PRIVILEGE
     * together encode the container-move permission, and NO_CAN_MOVE_NOTE is the separate
     * note-move restriction.
     */
    public static final int CANNOT_BE_MOVED = (int) Math.pow(2, 23);
    public static final int INSUFFICIENT_CONTAINER_PRIVILEGE = (int) Math.pow(2, 24);
    public static final int NO_CAN_MOVE_NOTE = (int) Math.pow(2, 25);

    /**
     * Compares how many bits are set, not which ones: 0b1011 against 0b0100 gives 3 - 1 = 2. A
     * positive result means the first mask has more restrictions set.
     */
    public static int bitCountDifference(int flags1, int flags2) {
        return Integer.bitCount(flags1) - Integer.bitCount(flags2);
    }

    /**
     * Each boolean is true exactly when its bit is set, so a mask of 0 yields a record with every
     * restriction false and a container permission of CAN_BE_MOVED.
     */
    public static final NotebookRestrictions toRestrictions(int flags) {
        NotebookRestrictions restrictions = new NotebookRestrictions();
        restrictions.setNoCreateNotes((flags & NO_CREATE_NOTES) == NO_CREATE_NOTES);
        restrictions.setNoCreateSharedNotebooks((flags & NO_CREATE_SHARED_NOTEBOOKS) == NO_CREATE_SHARED_NOTEBOOKS);
        restrictions.setNoCreateTags((flags & NO_CREATE_TAGS) == NO_CREATE_TAGS);
        restrictions.setNoExpungeNotebook((flags & NO_EXPUNGE_NOTEBOOK) == NO_EXPUNGE_NOTEBOOK);
        restrictions.setNoExpungeNotes((flags & NO_EXPUNGE_NOTES) == NO_EXPUNGE_NOTES);
        restrictions.setNoExpungeTags((flags & NO_EXPUNGE_TAGS) == NO_EXPUNGE_TAGS);
        restrictions.setNoPublishToBusinessLibrary((flags & NO_PUBLISH_TO_BUSINESS_LIBRARY) == NO_PUBLISH_TO_BUSINESS_LIBRARY);
        restrictions.setNoPublishToPublic((flags & NO_PUBLISH_TO_PUBLIC) == NO_PUBLISH_TO_PUBLIC);
        restrictions.setNoReadNotes((flags & NO_READ_NOTES) == NO_READ_NOTES);
        restrictions.setNoSendMessageToRecipients((flags & NO_SEND_MESSAGE_TO_RECIPIENTS) == NO_SEND_MESSAGE_TO_RECIPIENTS);
        restrictions.setNoSetDefaultNotebook((flags & NO_SET_DEFAULT_NOTEBOOK) == NO_SET_DEFAULT_NOTEBOOK);
        restrictions.setNoSetNotebookStack((flags & NO_SET_NOTEBOOK_STACK) == NO_SET_NOTEBOOK_STACK);
        restrictions.setNoSetParentTag((flags & NO_SET_PARENT_TAG) == NO_SET_PARENT_TAG);
        restrictions.setNoShareNotes((flags & NO_SHARE_NOTES) == NO_SHARE_NOTES);
        restrictions.setNoUpdateNotebook((flags & NO_UPDATE_NOTEBOOK) == NO_UPDATE_NOTEBOOK);
        restrictions.setNoUpdateNotes((flags & NO_UPDATE_NOTES) == NO_UPDATE_NOTES);
        restrictions.setNoUpdateTags((flags & NO_UPDATE_TAGS) == NO_UPDATE_TAGS);
        // No-email is taken from the NO_EMAIL_NOTES bit, not from no-read.
        restrictions.setNoEmailNotes((flags & NO_EMAIL_NOTES) == NO_EMAIL_NOTES);
        restrictions.setNoRenameNotebook((flags & NO_RENAME_NOTEBOOK) == NO_RENAME_NOTEBOOK);
        restrictions.setNoSetInMyList((flags & NO_SET_IN_MY_LIST) == NO_SET_IN_MY_LIST);
        restrictions.setNoSetReminderNotifyEmail((flags & NO_SET_REMINDER_NOTIFY_EMAIL) == NO_SET_REMINDER_NOTIFY_EMAIL);
        restrictions.setNoSetReminderNotifyInApp((flags & NO_SET_REMINDER_NOTIFY_IN_APP) == NO_SET_REMINDER_NOTIFY_IN_APP);
        restrictions.setNoSetRecipientSettingsStack((flags & NO_SET_RECIPIENT_SETTINGS_STACK) == NO_SET_RECIPIENT_SETTINGS_STACK);

        ContainerRestrictions containerRestrictions = new ContainerRestrictions();
        // INSUFFICIENT_CONTAINER_PRIVILEGE is read only when CANNOT_BE_MOVED is set; on its own it
        // still decodes to CAN_BE_MOVED. When CANNOT_BE_MOVED is set alone, the reason defaults to
        // INSUFFICIENT_ENTITY_PRIVILEGE.
        boolean canBeMoved = (flags & CANNOT_BE_MOVED) != CANNOT_BE_MOVED;
        if (canBeMoved) {
            containerRestrictions.setCanMoveToContainer(ContainerMovePermission.CAN_BE_MOVED);
        } else {
            boolean insufficientContainerPrivilege = (flags & INSUFFICIENT_CONTAINER_PRIVILEGE)
                == INSUFFICIENT_CONTAINER_PRIVILEGE;
            if (insufficientContainerPrivilege) {
                containerRestrictions.setCanMoveToContainer(ContainerMovePermission.INSUFFICIENT_CONTAINER_PRIVILEGE);
            } else {
                containerRestrictions.setCanMoveToContainer(ContainerMovePermission.INSUFFICIENT_ENTITY_PRIVILEGE);
            }
        }

        restrictions.setCanMoveToContainerRestrictions(containerRestrictions);
        // The note-move restriction is independent of the two container-move bits above.
        restrictions.setNoCanMoveNote((flags & NO_CAN_MOVE_NOTE) == NO_CAN_MOVE_NOTE);
        return restrictions;
    }

    /**
     * Builds the mask one bit at a time from the record's getters, and false booleans add nothing.
     * For example, a record with only no-create-notes and no-update-notes true gives 1 | 65536 =
     * 65537.
     */
    public static final int toFlags(NotebookRestrictions restrictions) {
        int flags = 0;
        if (restrictions.isNoCreateNotes()) {
            flags |= NO_CREATE_NOTES;
        }
        if (restrictions.isNoCreateSharedNotebooks()) {
            flags |= NO_CREATE_SHARED_NOTEBOOKS;
        }
        if (restrictions.isNoCreateTags()) {
            flags |= NO_CREATE_TAGS;
        }
        if (restrictions.isNoEmailNotes()) {
            flags |= NO_EMAIL_NOTES;
        }
        if (restrictions.isNoExpungeNotebook()) {
            flags |= NO_EXPUNGE_NOTEBOOK;
        }
        if (restrictions.isNoExpungeNotes()) {
            flags |= NO_EXPUNGE_NOTES;
        }
        if (restrictions.isNoExpungeTags()) {
            flags |= NO_EXPUNGE_TAGS;
        }
        if (restrictions.isNoPublishToBusinessLibrary()) {
            flags |= NO_PUBLISH_TO_BUSINESS_LIBRARY;
        }
        if (restrictions.isNoPublishToPublic()) {
            flags |= NO_PUBLISH_TO_PUBLIC;
        }
        if (restrictions.isNoReadNotes()) {
            flags |= NO_READ_NOTES;
        }
        if (restrictions.isNoSendMessageToRecipients()) {
            flags |= NO_SEND_MESSAGE_TO_RECIPIENTS;
        }
        if (restrictions.isNoSetDefaultNotebook()) {
            flags |= NO_SET_DEFAULT_NOTEBOOK;
        }
        if (restrictions.isNoSetNotebookStack()) {
            flags |= NO_SET_NOTEBOOK_STACK;
        }
        if (restrictions.isNoSetParentTag()) {
            flags |= NO_SET_PARENT_TAG;
        }
        if (restrictions.isNoShareNotes()) {
            flags |= NO_SHARE_NOTES;
        }
        if (restrictions.isNoUpdateNotebook()) {
            flags |= NO_UPDATE_NOTEBOOK;
        }
        if (restrictions.isNoUpdateNotes()) {
            flags |= NO_UPDATE_NOTES;
        }
        if (restrictions.isNoUpdateTags()) {
            flags |= NO_UPDATE_TAGS;
        }
        if (restrictions.isNoRenameNotebook()) {
            flags |= NO_RENAME_NOTEBOOK;
        }
        if (restrictions.isNoSetInMyList()) {
            flags |= NO_SET_IN_MY_LIST;
        }
        if (restrictions.isNoSetReminderNotifyEmail()) {
            flags |= NO_SET_REMINDER_NOTIFY_EMAIL;
        }
        if (restrictions.isNoSetReminderNotifyInApp()) {
            flags |= NO_SET_REMINDER_NOTIFY_IN_APP;
        }
        if (restrictions.isNoSetRecipientSettingsStack()) {
            flags |= NO_SET_RECIPIENT_SETTINGS_STACK;
        }

        // A missing container restriction, or any permission other than the two checked here
        // (CAN_BE_MOVED included), adds no move bits. INSUFFICIENT_CONTAINER_PRIVILEGE sets both
        // move bits and INSUFFICIENT_ENTITY_PRIVILEGE sets only CANNOT_BE_MOVED, which matches how
        // toRestrictions decodes them.
        ContainerRestrictions containerRestrictions = restrictions.getCanMoveToContainerRestrictions();
        if (containerRestrictions != null) {
            ContainerMovePermission permission = containerRestrictions.getCanMoveToContainer();
            if (permission == ContainerMovePermission.INSUFFICIENT_CONTAINER_PRIVILEGE) {
                flags |= CANNOT_BE_MOVED;
                flags |= INSUFFICIENT_CONTAINER_PRIVILEGE;
            } else if (permission == ContainerMovePermission.INSUFFICIENT_ENTITY_PRIVILEGE) {
                flags |= CANNOT_BE_MOVED;
            }
        }

        if (restrictions.isNoCanMoveNote()) {
            flags |= NO_CAN_MOVE_NOTE;
        }

        return flags;
    }

    /**
     * Business notebooks get a fixed mask constant; all others get the full mask from
     * getAllRestrictionFlags.
     */
    public static final int flagsOrDefault(boolean isBusiness) {
        return isBusiness ? 15858 : getAllRestrictionFlags();
    }

    public static final int getAllRestrictionFlags() {
        return 16776703;
    }

    /**
     * Combines two bits: 2048 | 256 = 2304.
     */
    public static final int getPublicSharingFlags() {
        return NO_SET_DEFAULT_NOTEBOOK | NO_PUBLISH_TO_PUBLIC;
    }

    /**
     * The restrictions of a notebook nothing is known about: none set, so nothing is restricted.
     */
    public static final NotebookRestrictions defaultRestrictions() {
        return new NotebookRestrictions();
    }

    /**
     * Blocks every create, expunge, publish, share, update and move operation set here, while
     * leaving reading and emailing notes allowed. Passed through toFlags, the container part
     * becomes CANNOT_BE_MOVED without INSUFFICIENT_CONTAINER_PRIVILEGE.
     */
    public static final NotebookRestrictions readOnlyRestrictions() {
        NotebookRestrictions restrictions = new NotebookRestrictions();
        restrictions.setNoCreateNotes(true);
        restrictions.setNoCreateSharedNotebooks(true);
        restrictions.setNoCreateTags(true);
        restrictions.setNoEmailNotes(false);
        restrictions.setNoExpungeNotebook(true);
        restrictions.setNoExpungeNotes(true);
        restrictions.setNoExpungeTags(true);
        restrictions.setNoPublishToBusinessLibrary(true);
        restrictions.setNoPublishToPublic(true);
        restrictions.setNoReadNotes(false);
        restrictions.setNoSendMessageToRecipients(true);
        restrictions.setNoSetDefaultNotebook(true);
        restrictions.setNoSetNotebookStack(true);
        restrictions.setNoSetParentTag(true);
        restrictions.setNoSetInMyList(true);
        restrictions.setNoShareNotes(true);
        restrictions.setNoUpdateNotebook(true);
        restrictions.setNoUpdateNotes(true);
        restrictions.setNoUpdateTags(true);
        restrictions.setNoRenameNotebook(true);
        restrictions.setNoSetReminderNotifyInApp(true);
        restrictions.setNoSetReminderNotifyEmail(true);
        restrictions.setNoSetRecipientSettingsStack(true);
        restrictions.setNoCanMoveNote(true);

        ContainerRestrictions containerRestrictions = new ContainerRestrictions();
        containerRestrictions.setCanMoveToContainer(ContainerMovePermission.INSUFFICIENT_ENTITY_PRIVILEGE);
        restrictions.setCanMoveToContainerRestrictions(containerRestrictions);

        return restrictions;
    }

    /**
     * A null record counts as not modifiable. Otherwise both creating and updating notes must be
     * allowed, so either restriction alone makes the result false.
     */
    public static final boolean canModifyNotes(NotebookRestrictions restrictions) {
        if (restrictions == null) {
            return false;
        }
        return !restrictions.isNoCreateNotes()
            && !restrictions.isNoUpdateNotes();
    }

    /**
     * Each can* check returns true when its restricting bit is clear, so a mask of 0 allows
     * everything.
     */
    public static boolean canMoveNote(int flags) {
        return (flags & NO_CAN_MOVE_NOTE) == 0;
    }

    public static boolean canSetRecipientSettingsStack(int flags) {
        return (flags & NO_SET_RECIPIENT_SETTINGS_STACK) == 0;
    }

    /**
     * Tests only CANNOT_BE_MOVED; the INSUFFICIENT_CONTAINER_PRIVILEGE bit alone does not block
     * moving here.
     */
    public static boolean canMoveToContainer(int flags) {
        return (flags & CANNOT_BE_MOVED) == 0;
    }

    /**
     * For example, the mask toFlags builds from readOnlyRestrictions has NO_UPDATE_NOTES set, so
     * this returns false for it.
     */
    public static boolean canUpdateNotes(int flags) {
        return (flags & NO_UPDATE_NOTES) == 0;
    }

    public static boolean canSetDefaultNotebook(int flags) {
        return (flags & NO_SET_DEFAULT_NOTEBOOK) == 0;
    }

    public static boolean canRenameNotebook(int flags) {
        return (flags & NO_RENAME_NOTEBOOK) == 0;
    }

    /**
     * Uses the same bit test as the other checks, even though the parameter is named differently;
     * a mask of 1 returns false.
     */
    public static boolean canCreateNotes(int noteRestrictions) {
        return (noteRestrictions & NO_CREATE_NOTES) == 0;
    }
}
