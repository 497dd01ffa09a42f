/*
 * Builds intents for the quick-note buttons, reads and migrates the saved button configuration,
 * and sends note guids whose sharing should stop as one signed POST request. Pending guids live in
 * the delete_notes_guids list preference. stopSharingNotes merges them with new ones and posts
 * them, and DeleteNotesCallback clears the list only on a confirmed success, otherwise writing the
 * whole batch back so that syncPendingDeletes can retry it. The configuration reader moves the old
 * button key to the V2 key before filtering it.
 */
package app.common.support

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import app.velvitra.VelviTraHelper
import callback.ResponseCallback
import http.HttpClient
import app.net.http.UserAgentInterceptor
import app.state.TextStore
import com.evernote.Evernote
import com.evernote.PreferenceStore
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.ReminderDialogActivity
import com.evernote.ui.skittles.SkittleType
import com.evernote.util.ServiceLocator
import java.net.HttpURLConnection
import org.jetbrains.anko.AnkoLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import share.manager.ShareHelper

object QuickNoteManager: AnkoLogger {

    /**
     * 笔记类型
     */
    private fun filterNoteTypes(noteTypes: List<String>): ArrayList<SkittleType> {
        val resultNoteTypes = ArrayList<SkittleType>()
        val types = ArrayList<SkittleType>(noteTypes.size)
        // Parses each stored name into a SkittleType and keeps it in input order. The five camera,
        // speech and chat types listed below are left out.
        noteTypes.forEach {
            try {
                // A name that is not a SkittleType constant throws IllegalArgumentException. It is
                // logged and skipped, so one stale entry does not lose the whole list.
                val noteType = SkittleType.valueOf(it)
                when (noteType) {
                    SkittleType.DOCUMENT_CAMERA,
                    SkittleType.POST_IT_CAMERA,
                    SkittleType.BUSINESS_CARD_CAMERA,
                    SkittleType.SPEECH_TO_TEXT,
                    SkittleType.WORK_CHAT -> {

                    }
                    else -> {
                        types.add(noteType)
                    }
                }

            } catch (e: IllegalArgumentException) {
                val tag = loggerTag
                if (Log.isLoggable(tag, Log.ERROR)) {
                    Log.e(tag, e.toString())
                }
            }
        }
        return types
    }


    /**
     * Read fresh on every use, so it always reflects whichever account is active at that moment.
     */
    private val account: Account2
        get() = ServiceLocator.accountManager().activeOrDefault

    /**
     * Retries only the guids left pending by an earlier request and adds none of its own.
     */
    fun syncPendingDeletes() {
        stopSharingNotes(null)
    }

    /**
     * The stored pending guids go first and the new guids after them, all in one batch. When both
     * are null or empty, it returns without sending a request. Any exception is caught and
     * printed, and the stored list stays as it was.
     */
    fun stopSharingNotes(guids: ArrayList<String>?) {
        try {
            val deleteGuids = ListPreferences.load(Evernote.getAppContext(),
                    "delete_notes_guids")
            if ((guids == null || guids!!.isEmpty()) && (deleteGuids == null || deleteGuids!!.isEmpty())) {
                return
            }
            val newDeleteNotes = ArrayList<String>()
            if (deleteGuids != null && !deleteGuids!!.isEmpty()) {
                newDeleteNotes.addAll(deleteGuids)
            }
            if (guids != null && !guids!!.isEmpty()) {
                newDeleteNotes.addAll(guids)
            }
            // The callback holds the merged list so it can write the whole batch back to
            // preferences if the request does not succeed.
            val callback = QuickNoteManager.DeleteNotesCallback(newDeleteNotes)
            newDeleteNotes.distinct()
            // strGuids joins the guids in list order with no separator and is used only for the
            // signature. array carries the same guids in the request body.
            val strGuids = StringBuilder()
            val array = JSONArray()
            for (guid in newDeleteNotes) {
                strGuids.append(guid)
                array.put(guid)
            }
            val url = account!!.accountInfo.serviceUrl + "/third/share/note/batchStopSharing"
            val timeStamp = System.currentTimeMillis().toString()
            // The signed string is guids + timestamp + the fixed suffix BST. For example, guids a
            // and b with timestamp 123 give ab123BST, which is then passed to ShareHelper.md5Hex.
            val token = strGuids.toString() + timeStamp + "BST"
            val sign = ShareHelper.getInstance().md5Hex(token)
            val root = JSONObject()

            // A null auth token is sent as an empty string rather than omitted.
            root.put("authToken", account!!.accountInfo.authToken ?: "")
            root.put("guidArr", array)
            root.put("timeStamp", timeStamp)
            root.put("token", sign)
            root.put("userAgent", UserAgentInterceptor.getDefaultUserAgent())

            // The request is asynchronous. Its outcome reaches DeleteNotesCallback, which decides
            // whether the pending list is cleared.
            HttpClient.getInstance().post().url(url).body(root).enqueue((callback))

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * To start quick note activity based on given note type.
     *
     * @param context     current activity
     * @param intent      skittle primitive indent.
     * @param noteType    clicked/selected note type.
     * @param sendTracker whether to send a tracking event
     * @return the prepared intent, or null for unsupported note types
     */
    fun getQuickNoteIntent(context: Context, intent: Intent, noteType: SkittleType?, sendTracker: Boolean): Intent? {
        // Each supported type sets the target activity and any NOTE_TYPE extra, and yields the
        // label used for tracking. Any other type, including null, returns null at once, before
        // ACTION_CAUSE is added.
        val note = when (noteType) {
            SkittleType.TEXT -> {
                intent.setClass(context, NewNoteActivity::class.java)
                "new_note"
            }
            SkittleType.CAMERA -> {
                intent.putExtra("NOTE_TYPE", 1)
                intent.setClass(context, NewNoteActivity::class.java)
                "quick_camera"
            }
            SkittleType.ATTACHMENT -> {
                intent.putExtra("NOTE_TYPE", 7)
                intent.setClass(context, NewNoteActivity::class.java)
                "quick_attach"
            }
            SkittleType.REMINDER -> {
                intent.setClass(context, ReminderDialogActivity::class.java)
                "quick_reminder"
            }
            SkittleType.AUDIO -> {
                intent.putExtra("NOTE_TYPE", 2)
                intent.setClass(context, NewNoteActivity::class.java)
                "quick_audio"
            }
            SkittleType.HANDWRITING -> {
                // Handwriting is chosen by the intent action instead of a NOTE_TYPE extra.
                intent.action = "com.obnevio.scannable.action.NEW_HANDWRITING"
                intent.setClass(context, NewNoteActivity::class.java)
                "quick_handwriting"

            }
            else -> return null
        }
        intent.putExtra("ACTION_CAUSE", 2)

        // For BUSINESS_BUSINESS accounts, the note goes to the account's linked default notebook
        // unless the caller already set LINKED_NOTEBOOK_GUID. A NOTEBOOK_GUID extra does not
        // prevent this.
        if (AccountTypeResolver.accountType == AccountTypeResolver.AccountType.BUSINESS_BUSINESS && !intent.hasExtra("LINKED_NOTEBOOK_GUID")) {
            val guid = ServiceLocator.accountManager().activeOrDefault.accountInfo.linkedDefaultNotebookGuid
            intent.putExtra("LINKED_NOTEBOOK_GUID",
                    guid)
        }
        if (sendTracker) {
            // The event carries the type's label, for example quick_camera for CAMERA.
            Tracker.sendEvent("new_note", note, "skittle")
        }
        return intent
    }

    /**
     * The quick-note intent of getQuickNoteIntent for the main tab: non-empty tag names go along
     * as the new note's TAG_NAME_LIST, and the note goes into the notebook that the home shows (TextStore), a shared one
     * as a linked notebook. A type with no screen leaves the intent as it was.
     */
    fun createIntent(context: Context, intent: Intent, noteType: SkittleType?, sendTracker: Boolean, tagOne: String, tagTwo: String): Intent {
        // The notebook extra is set before getQuickNoteIntent runs. That way its business-account
        // check sees a LINKED_NOTEBOOK_GUID chosen here and keeps it.
        val notebookGuid = TextStore.value
        if (!TextUtils.isEmpty(notebookGuid)) {
            // existsRemoteNotebook picks the key: true sends the guid as LINKED_NOTEBOOK_GUID,
            // false sends it as NOTEBOOK_GUID.
            val linked = ServiceLocator.defaultAccount().notebookProvider.existsRemoteNotebook(notebookGuid)
            intent.putExtra(if (linked) "LINKED_NOTEBOOK_GUID" else "NOTEBOOK_GUID", notebookGuid)
        }
        // For unsupported types, the same intent object comes back with the notebook extra and
        // tags but no target class.
        val result = getQuickNoteIntent(context, intent, noteType, sendTracker) ?: intent
        // Empty tags are dropped. A tagOne of x with an empty tagTwo gives TAG_NAME_LIST [x]; if
        // both are empty, no extra is added.
        val tags = arrayListOf(tagOne, tagTwo).filter { !TextUtils.isEmpty(it) }
        if (tags.isNotEmpty()) {
            result.putStringArrayListExtra("TAG_NAME_LIST", ArrayList(tags))
        }
        return result
    }

    /**
     * Marks the intent as a quick note, which the new-note screen reads as QUICK_NOTE.
     */
    fun applyExtras(intent: Intent) {
        intent.putExtra("QUICK_NOTE", true)
    }

    /**
     * Get the list of chosen quick note buttons.
     */
    fun getQuickNoteTypes(): List<SkittleType> {
        // An empty space id means no space, so the reminder button is never removed for this call.
        return getQuickNoteTypesForSpace("")
    }

    /**
     * Get the list of chosen quick note buttons for given space.
     */
    fun getQuickNoteTypesForSpace(velviTraId: String): List<SkittleType> {
        try {
            // Migration step: a non-empty list under the old key is copied to the V2 key, and the
            // old key is overwritten with an empty list. Later calls therefore skip this step.
            val quickInputStringList = PreferenceStore.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION")

            if (quickInputStringList != null && !quickInputStringList.isEmpty()) {
                val types = SkittleType.fromStringList(quickInputStringList)
                PreferenceStore.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION", SkittleType.toStringArrayList(ArrayList<SkittleType>()))
                PreferenceStore.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2", SkittleType.toStringArrayList(types))
            }
            val stringList = PreferenceStore.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2")

            // If the V2 list is null or empty, or any step throws, control falls through to the
            // default configuration below.
            if (stringList != null && !stringList.isEmpty()) {
                val types = filterNoteTypes(stringList)
                // inside a space the reminder button is dropped unless the space check passes
                for (i in types.indices.reversed()) {
                    if (types[i] == SkittleType.REMINDER) {
                        if (!TextUtils.isEmpty(velviTraId) && !VelviTraHelper().isSpaceOwner(velviTraId).blockingFirst(false)) {
                            types.removeAt(i)
                        }
                    }
                }
                // A stored list whose entries were all filtered out is returned empty and is not
                // replaced by the defaults.
                return types
            }
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.ERROR)) {
                Log.e(tag, e.toString())
            }
        }

        // A space whose owner check fails gets the default configuration without the reminder;
        // every other case gets the full default.
        return if (!TextUtils.isEmpty(velviTraId) && !VelviTraHelper().isSpaceOwner(velviTraId).blockingFirst(false)) {
            ArrayList(SkittleType.getDefaultConfigWithoutReminder())
        } else {
            ArrayList(SkittleType.getNotetypeDefaultConfig())
        }
    }

    /**
     * Settles the pending-delete preference after the batch request. Only HTTP 200 with a JSON
     * code field of 200 clears it; every other result stores the sent batch again.
     */
    class DeleteNotesCallback internal constructor(private val list: ArrayList<String>) : ResponseCallback {

        override fun onSuccess(statusCode: Int, response: String) {

            try {
                val json = JSONObject(response)
                // optString also turns a numeric code of 200 into the string 200, so either form
                // counts as success.
                if (statusCode == HttpURLConnection.HTTP_OK && json.has("code") && "200" == json.optString(
                                "code")) {
                    /**
                     * 请求成功
                     */
                    val emptyList = ArrayList<String>()
                    ListPreferences.save(Evernote.getAppContext(), "delete_notes_guids", emptyList)
                    return
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            ListPreferences.save(Evernote.getAppContext(), "delete_notes_guids", list)
        }

        override fun onFailure(resultCode: Int, error: String) {
            ListPreferences.save(Evernote.getAppContext(), "delete_notes_guids", list)
        }
    }
}
