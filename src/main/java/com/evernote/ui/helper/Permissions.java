/*
 * Holds one note's access rules as two parallel sets of fields: a "no" flag per operation, where
 * true means blocked, and a session code per operation, coded as in the table on
 * updateTitleSession. fromBundle and toBundle copy every field to and from an Android Bundle under
 * the same fixed string keys, so a round trip gives back equal field values. A freshly constructed
 * instance has every flag false and every session code 0, which means everything is allowed
 * through the personal session. The "m"-prefixed labels appear only in the toString text.
 */
package com.evernote.ui.helper;

import android.os.Bundle;

public class Permissions {

    /**
     * Each flag defaults to false, meaning the operation is allowed; the builders in
     * PermissionsHelper set a flag to true to block that operation.
     */
    public boolean noRead;
    public boolean noUpdateTitle;
    public boolean noUpdateContent;
    public boolean noEmail;
    public boolean noShare;
    public boolean noSharePublicly;
    public boolean noExpungeNote;
    public boolean noDelete;
    public boolean noSetNotebook;
    public boolean noSetTags;
    public boolean noSetNoteAttributes;
    public boolean noGetNoteVersion;

    /**
     * -1 : operation not permitted
     * 0 : use personal session
     * 1 : use the linked notebook session of the note
     * 2 : use the single share session of the note
     * 3 : use the public note session
     * 4 : use Velvitra share session
     */
    public int updateTitleSession;
    /**
     * Uses the same codes as updateTitleSession; the int default of 0 selects the personal
     * session.
     */
    public int updateContentSession;
    public int emailSession;
    public int shareSession;
    public int sharePubliclySession;
    public int expungeNoteSession;
    public int deleteSession;
    public int setNotebookSession;
    public int setTagsSession;
    public int setNoteAttributesSession;
    /**
     * PermissionsHelper.getSession passes this value to getSessionForType to pick the session a
     * note is read through.
     */
    public int readSession;
    public int getNoteVersionSession;

    /**
     * A null bundle gives null rather than a default object, so callers must handle null. Keys
     * absent from the bundle read as false for flags and 0 for session codes, so a partial bundle
     * grants those operations through the personal session.
     */
    public static Permissions fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        final Permissions permissions = new Permissions();
        permissions.noRead = bundle.getBoolean("SI_NO_READ", false);
        permissions.noUpdateTitle = bundle.getBoolean("SI_NO_UPDATE_TITLE", false);
        permissions.noUpdateContent = bundle.getBoolean("SI_NO_UPDATE_CONTENT", false);
        permissions.noEmail = bundle.getBoolean("SI_NO_EMAIL", false);
        permissions.noShare = bundle.getBoolean("SI_NO_SHARE", false);
        permissions.noSharePublicly = bundle.getBoolean("SI_NO_SHARE_PUBLICLY", false);
        permissions.noExpungeNote = bundle.getBoolean("SI_NO_EXPUNGE_NOTE", false);
        // noDelete is stored under the SI_NO_SET_IS_ACTIVE key rather than a delete-named key, and
        // toBundle writes the same key, so both places must change together.
        permissions.noDelete = bundle.getBoolean("SI_NO_SET_IS_ACTIVE", false);
        permissions.noSetNotebook = bundle.getBoolean("SI_NO_SET_NOTEBOOK", false);
        permissions.noSetTags = bundle.getBoolean("SI_NO_SET_TAGS", false);
        permissions.noSetNoteAttributes = bundle.getBoolean("SI_NO_SET_NOTE_ATTRIBUTES", false);
        permissions.noGetNoteVersion = bundle.getBoolean("SI_NO_GET_NOTE_VERSION", false);

        // Each session key is the matching flag key with an "_S" suffix; for example the noEmail
        // flag uses SI_NO_EMAIL and emailSession uses SI_NO_EMAIL_S.
        permissions.readSession = readSessionValue(bundle, "SI_NO_READ_S");
        permissions.updateTitleSession = readSessionValue(bundle, "SI_NO_UPDATE_TITLE_S");
        permissions.updateContentSession = readSessionValue(bundle, "SI_NO_UPDATE_CONTENT_S");
        permissions.emailSession = readSessionValue(bundle, "SI_NO_EMAIL_S");
        permissions.shareSession = readSessionValue(bundle, "SI_NO_SHARE_S");
        permissions.sharePubliclySession = readSessionValue(bundle, "SI_NO_SHARE_PUBLICLY_S");
        permissions.expungeNoteSession = readSessionValue(bundle, "SI_NO_EXPUNGE_NOTE_S");
        permissions.deleteSession = readSessionValue(bundle, "SI_NO_SET_IS_ACTIVE_S");
        permissions.setNotebookSession = readSessionValue(bundle, "SI_NO_SET_NOTEBOOK_S");
        permissions.setTagsSession = readSessionValue(bundle, "SI_NO_SET_TAGS_S");
        permissions.setNoteAttributesSession = readSessionValue(bundle, "SI_NO_SET_NOTE_ATTRIBUTES_S");
        permissions.getNoteVersionSession = readSessionValue(bundle, "SI_NO_GET_NOTE_VERSION_S");

        return permissions;
    }

    /**
     * A missing key gives 0, the personal-session code, not -1, so an absent entry never blocks an
     * operation by itself.
     */
    private static int readSessionValue(Bundle bundle, String key) {
        return bundle.getInt(key, 0);
    }

    /**
     * Mirror of fromBundle, with the same keys and the same null-in, null-out rule.
     */
    public static Bundle toBundle(Permissions permissions) {
        if (permissions == null) {
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("SI_NO_READ", permissions.noRead);
        bundle.putBoolean("SI_NO_UPDATE_TITLE", permissions.noUpdateTitle);
        bundle.putBoolean("SI_NO_UPDATE_CONTENT", permissions.noUpdateContent);
        bundle.putBoolean("SI_NO_EMAIL", permissions.noEmail);
        bundle.putBoolean("SI_NO_SHARE", permissions.noShare);
        bundle.putBoolean("SI_NO_SHARE_PUBLICLY", permissions.noSharePublicly);
        bundle.putBoolean("SI_NO_EXPUNGE_NOTE", permissions.noExpungeNote);
        // Same key as fromBundle uses for noDelete.
        bundle.putBoolean("SI_NO_SET_IS_ACTIVE", permissions.noDelete);
        bundle.putBoolean("SI_NO_SET_NOTEBOOK", permissions.noSetNotebook);
        bundle.putBoolean("SI_NO_SET_TAGS", permissions.noSetTags);
        bundle.putBoolean("SI_NO_SET_NOTE_ATTRIBUTES", permissions.noSetNoteAttributes);
        bundle.putBoolean("SI_NO_GET_NOTE_VERSION", permissions.noGetNoteVersion);

        bundle.putInt("SI_NO_READ_S", permissions.readSession);
        bundle.putInt("SI_NO_UPDATE_TITLE_S", permissions.updateTitleSession);
        bundle.putInt("SI_NO_UPDATE_CONTENT_S", permissions.updateContentSession);
        bundle.putInt("SI_NO_EMAIL_S", permissions.emailSession);
        bundle.putInt("SI_NO_SHARE_S", permissions.shareSession);
        bundle.putInt("SI_NO_SHARE_PUBLICLY_S", permissions.sharePubliclySession);
        bundle.putInt("SI_NO_EXPUNGE_NOTE_S", permissions.expungeNoteSession);
        bundle.putInt("SI_NO_SET_IS_ACTIVE_S", permissions.deleteSession);
        bundle.putInt("SI_NO_SET_NOTEBOOK_S", permissions.setNotebookSession);
        bundle.putInt("SI_NO_SET_TAGS_S", permissions.setTagsSession);
        bundle.putInt("SI_NO_SET_NOTE_ATTRIBUTES_S", permissions.setNoteAttributesSession);
        bundle.putInt("SI_NO_GET_NOTE_VERSION_S", permissions.getNoteVersionSession);

        return bundle;
    }

    @Override
    public String toString() {
        // getPermissions in PermissionsHelper writes this string to its debug log. It lists all
        // flags first and then all session codes, with readSession first among the codes.
        return "Permissions{" +
                "mNoRead=" + noRead +
                ", mNoUpdateTitle=" + noUpdateTitle +
                ", mNoUpdateContent=" + noUpdateContent +
                ", mNoEmail=" + noEmail +
                ", mNoShare=" + noShare +
                ", mNoSharePublicly=" + noSharePublicly +
                ", mNoExpungeNote=" + noExpungeNote +
                ", mNoDelete=" + noDelete +
                ", mNoSetNotebook=" + noSetNotebook +
                ", mNoSetTags=" + noSetTags +
                ", mNoSetNoteAttributes=" + noSetNoteAttributes +
                ", mNoGetNoteVersion=" + noGetNoteVersion +
                ", mReadSession=" + readSession +
                ", mUpdateTitleSession=" + updateTitleSession +
                ", mUpdateContentSession=" + updateContentSession +
                ", mEmailSession=" + emailSession +
                ", mShareSession=" + shareSession +
                ", mSharePubliclySession=" + sharePubliclySession +
                ", mExpungeNoteSession=" + expungeNoteSession +
                ", mDeleteSession=" + deleteSession +
                ", mSetNotebookSession=" + setNotebookSession +
                ", mSetTagsSession=" + setTagsSession +
                ", mSetNoteAttributesSession=" + setNoteAttributesSession +
                ", mGetNoteVersionSession=" + getNoteVersionSession +
                '}';
    }
}
