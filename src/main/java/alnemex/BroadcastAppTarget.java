/*
 * Base for external-app targets that report note changes to other apps by broadcast. appendNote is
 * reached through onNoteUpdated, onLinkedNoteUpdated and onLinkedNoteUploaded; it turns each
 * non-personal note into a Bundle and queues it in pendingBundles under its broadcast action.
 * flush later sends that queue in ordered broadcasts of up to 25 bundles and then empties it, so
 * nothing queued goes out until flush runs. onSyncError and onNoteSent do not queue: each sends
 * one intent at once, built by SaveNoteDoneIntentBuilder. isPersonalNote, which uses the active
 * account, decides which notes are kept out.
 */
package alnemex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.util.ServiceLocator;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import account3.Note;

import app.contact.HexUtils;
import app.note.persist.MetaInfo;
import app.notes.SaveNoteDoneIntentBuilder;
import app.scan.ScannableIntentKt;

import logging2.TagLogger;

public abstract class BroadcastAppTarget extends ExternalAppTarget {
    protected static final TagLogger LOGGER = TagLogger.forTag(BroadcastAppTarget.class.getSimpleName());

    /**
     * Queued bundles keyed by broadcast action; null until the first appendNote and set back to
     * null by flush, so each flush leaves the next batch to start from an empty map.
     */
    HashMap<String, ArrayList<Bundle>> pendingBundles;

    /**
     * Reads count characters after the first colon as JSON and returns its "e" string; for example
     * 9:{"e":"x"} gives x. Empty input, no colon, a count that is not a positive integer, bad JSON
     * or a missing "e" give null.
     */
    protected static String parseJsonGuid(String appData) {
        // app data has the form "<length>:<json>", the guid is stored under "e"
        if (TextUtils.isEmpty(appData)) {
            return null;
        }

        int colonIx = appData.indexOf(":");
        if (colonIx == -1) {
            return null;
        }

        String countString = appData.substring(0, colonIx);
        int count = -1;
        try {
            count = Integer.parseInt(countString);
        } catch (NumberFormatException e) {
            //ignore
        }
        if (count > 0) {
            String mapJson = appData.substring(colonIx + 1, colonIx + 1 + count);
            try {
                JSONObject map = new JSONObject(mapJson);
                return map.getString("e");
            } catch (Exception e) {
                return null;
            }

        }

        return null;
    }

    /**
     * True only when the account is known, requiresAccount is set and the search helper says the
     * note is not in a shared notebook; a null account or an exception from the lookup gives
     * false, so such notes are treated as shared and still reported.
     */
    private boolean isPersonalNote(Account2 account, String guid) {
        if(account != null && requiresAccount()) {
            try {
                return !account.getSearchHelper().isNoteInSharedNotebook(guid);
            } catch (Exception e) {
                LOGGER.error("exception while checking if personal note", e);
            }
        }
        return false;
    }

    @Override
    public void onNoteUpdated(String lnbGuid, Note resultNote, boolean isEditable) {
        // Plain updates carry no old guid and are always queued as note type 1.
        appendNote(null, lnbGuid, resultNote, 1, isEditable, "com.obnevio.scannable.action.NOTE_UPDATED");
    }

    @Override
    public void onLinkedNoteUpdated(String oldNoteGuid, String lnbGuid, Note resultNote, final int noteType, boolean isEditable) {
        appendNote(oldNoteGuid, lnbGuid, resultNote, noteType, isEditable, "com.obnevio.scannable.action.NOTE_UPDATED");
    }

    @Override
    public void onLinkedNoteUploaded(String oldNoteGuid, String lnbGuid, Note resultNote, final int noteType, boolean isEditable) {
        appendNote(oldNoteGuid, lnbGuid, resultNote, noteType, isEditable, "com.obnevio.scannable.action.NOTE_UPLOADED");
    }

    @Override
    public void onSyncError(String noteGuid, ContentClass contentClass, String appData, int noteType, int errorCode) {
        Context context = Evernote.getAppContext();
        // A personal note produces neither the broadcast nor the tracking event below.
        if (isPersonalNote(ServiceLocator.accountManager().getActiveOrDefault(), noteGuid)) {
            return;
        }
        Intent intent = new SaveNoteDoneIntentBuilder()
                .withNoteGuid(noteGuid)
                .withNoteType(noteType)
                .withContentClass(true, contentClass)
                .withNoteAppData(appData)
                .withErrorCode(errorCode)
                .getIntent();

        ScannableIntentKt.sendScannableBroadcast(context, intent);
        // The label joins both names; for example note type 2 with error 7 gives
        // NOTE_TYPE_NOTE_EDIT:ERROR_GUID_NOT_FOUND.
        Tracker.trackEvent("internal_android_exception", "SNote", noteTypeName(noteType) + ":" + errorCodeName(errorCode), 1L);
    }

    @Override
    public void onNoteSent(MetaInfo metaInfo, int noteType) {
        Context context = Evernote.getAppContext();
        Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
        // Unlike the other callbacks, a personal note is still broadcast here, but with a null
        // content class, while its app data is still looked up under the note's real content
        // class.
        Intent intent = new SaveNoteDoneIntentBuilder()
                .withNoteGuid(metaInfo.getGuid())
                .withTagsChanged(true)
                .withNoteType(noteType)
                .withContentClass(true, isPersonalNote(account, metaInfo.getGuid()) ? null : metaInfo.getContentClass())
                .withNoteAppData(metaInfo.getAppDataValue(metaInfo.getContentClass().getValue()))
                .withUpdatedMs(metaInfo.getUpdated())
                .getIntent();
        ScannableIntentKt.sendScannableBroadcast(context, intent);
    }

    @Override
    public Intent createShareIntent(Context context, ArrayList<Uri> imageUris, Uri uriResult, String appData) {
        // Adds the image list and, when parseJsonGuid finds a guid in the app data, an evernote_id
        // extra to the base intent; null image URIs or unparsable app data leave those extras out.
        Intent shareIntent = super.createShareIntent(context, imageUris, uriResult, appData);
        if (imageUris != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris);
        }

        if (!TextUtils.isEmpty(appData)) {
            String guid = BroadcastAppTarget.parseJsonGuid(appData);
            if (!TextUtils.isEmpty(guid)) {
                shareIntent.putExtra("evernote_id", guid);
            }
        }
        return shareIntent;
    }

    @Override
    public boolean supportsBatching() {
        return true;
    }

    @Override
    public void flush() {
        if (pendingBundles == null || pendingBundles.isEmpty()) {
            return;
        }

        Iterator<String> keys = pendingBundles.keySet().iterator();
        String action;
        while (keys.hasNext()) {
            action = keys.next();
            ArrayList<Bundle> bundleList = pendingBundles.get(action);
            if (bundleList.isEmpty()) {
                continue;
            }
            // Each action's queue is cut into chunks sent whenever the chunk fills or the last
            // index is reached; 60 bundles, for example, go out as broadcasts of 25, 25 and 10.
            final int MAX_BUNDLES = 25;
            ArrayList<Bundle> transmitBundles = new ArrayList<Bundle>(MAX_BUNDLES);
            for (int ix = 0; ix < bundleList.size(); ++ix) {
                if (transmitBundles.size() < MAX_BUNDLES)
                    transmitBundles.add(bundleList.get(ix));

                if ((transmitBundles.size() == MAX_BUNDLES) || (ix == (bundleList.size() - 1))) {
                    LOGGER.debug("sendNotesModifiedBroadcast()::mBundleList.size()=" + bundleList.size());
                    Context context = Evernote.getAppContext();

                    Intent intent = new Intent(action);
                    intent.putParcelableArrayListExtra("bundle_list", transmitBundles);

                    // Every chunk tells receivers the target's own content class, supplied by the
                    // subclass through getContentClass2.
                    getContentClass2().putIntoIntent(intent);

                    ScannableIntentKt.sendScannableOrderedBroadcast(context, intent);

                    transmitBundles.clear();
                }
            }
        }

        pendingBundles = null;
    }

    /**
     * Queues one note for the next flush rather than sending it; action selects which broadcast
     * the bundle will travel in, and notes judged personal are dropped before anything is built.
     */
    public void appendNote(String oldNoteGuid, String lnbGuid, Note resultNote, int noteType, boolean isEditable, final String action) {
        Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
        if (isPersonalNote(account, resultNote.getGuid())) {
            return;
        }

        LOGGER.debug("appendNoteAdded()lnbGuid=" + lnbGuid + "::note guid=" + resultNote.getGuid());
        Evernote.getAppContext();

        final Bundle noteBundle = new Bundle();

        noteBundle.putString("guid", resultNote.getGuid());
        noteBundle.putString("title", resultNote.getTitle());
        noteBundle.putInt("usn", resultNote.getUpdateSequenceNum());
        noteBundle.putInt("note_type", noteType);
        if(resultNote.isSetUpdated()) {
            noteBundle.putLong("updated_ms", resultNote.getUpdated());
        }
        if(resultNote.isSetCreated()) {
            noteBundle.putLong("created_ms", resultNote.getCreated());
        }
        if (resultNote.isSetDeleted()) {
            noteBundle.putLong("deleted_ms", resultNote.getDeleted());
        }

        // deleted notes (type 3) carry no further details
        if (noteType != 3) {
            noteBundle.putString("old_guid", oldNoteGuid);
            noteBundle.putString("title", resultNote.getTitle());
            noteBundle.putString("linked_notebook_guid", lnbGuid);
            noteBundle.putString("hash", HexUtils.toHex(resultNote.getContentHash()));
            noteBundle.putBoolean("is_editable", isEditable);
            NoteHelper searchHelper = account.getSearchHelper();
            // The second argument is true whenever a linked notebook guid is given, and the value
            // kept is the app data stored under the note's own content class.
            Map<String, String> appDataMap = searchHelper.getAppDataMap(resultNote.getGuid(), lnbGuid != null);
            if (appDataMap != null) {
                noteBundle.putString("NOTEAPPDATA_VALUE", appDataMap.get(resultNote.getAttributes().getContentClass()));
            }

            final ArrayList<Uri> imageUris = account.getSearchHelper().getImageHashUris2(resultNote.getGuid(), lnbGuid != null);
            // The image URIs travel under Intent.EXTRA_STREAM inside the note bundle, not on the
            // broadcast intent.
            noteBundle.putParcelableArrayList(Intent.EXTRA_STREAM, imageUris);
        }

        // The map and each action's list are created on first use, so notes for different actions
        // stay in separate queues and separate broadcasts.
        if (pendingBundles == null) {
            pendingBundles = new HashMap<String, ArrayList<Bundle>>();
        }

        if (pendingBundles.get(action) == null) {
            pendingBundles.put(action, new ArrayList<Bundle>());
        }
        pendingBundles.get(action).add(noteBundle);
    }



    /**
     * Gives the name used in tracking labels; codes not listed, such as 4 or any negative value,
     * give ERROR_UNKNOWN.
     */
    public static String errorCodeName(final int errorCode) {
        switch (errorCode) {
            case 0:
                return "NO_ERROR";

            case 1:
                return "ERROR_NO_ACCOUNT";

            case 2:
                return "ERROR_INVALID_REQUEST";

            case 3:
                return "ERROR_SD_CARD_NOT_MOUNTED";

            case 5:
                return "ERROR_NOTE_SIZE_TOO_BIG";

            case 6:
                return "ERROR_SD_CARD_FULL";

            case 7:
                return "ERROR_GUID_NOT_FOUND";

            case 8:
                return "ERROR_NOTEBOOK_NOT_WRITEABLE";

            default:
                return "ERROR_UNKNOWN";
        }
    }

    /**
     * Names note types 1 to 4 for tracking labels; any other value gives NOTE_TYPE_UNKNOWN.
     */
    public static String noteTypeName(final int noteType) {
        switch (noteType) {
            case 1:
                return "NOTE_TYPE_NEW_NOTE";

            case 2:
                return "NOTE_TYPE_NOTE_EDIT";

            case 3:
                return "NOTE_TYPE_NOTE_DELETE";

            case 4:
                return "NOTE_TYPE_NOTE_MOVE";

            default:
                return "NOTE_TYPE_UNKNOWN";
        }
    }

    /**
     * Returning true makes isPersonalNote consult the account, and makes
     * ContentClass.hasActiveTarget true for targets of this class.
     */
    @Override
    public boolean requiresAccount() {
        return true;
    }
}
