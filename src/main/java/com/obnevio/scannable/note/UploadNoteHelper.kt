/*
 * Uploads a local note and its attachments in one multipart POST, then copies the server's guid
 * and update sequence number back onto the note. Note fields and per-resource metadata are
 * serialized with Gson into a noteData part, followed by one file part per resource. A parsed
 * reply also updates the user's remaining quota. Failures are logged and swallowed, and the caller
 * always gets the same Note back.
 */
package com.obnevio.scannable.note

import android.util.Base64
import account3.Note
import android.util.Log
import app.logging.LogForest
import app.net.http.HttpClients
import app.net.http.UserAgentInterceptor
import com.evernote.Evernote
import com.evernote.android.edam.UriFileData
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import scanner.user.ScannerUserManager
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

object UploadNoteHelper {

    /**
     * The call runs synchronously with execute(), so this blocks the calling thread until the
     * server replies or the call fails.
     */
    fun upload (localNote: Note): Note {
        try {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "start upload localNote.guid = ${localNote.guid}")
            }

            // A failed account lookup or a null token falls back to an empty string. The request
            // is still sent, with an empty auth header.
            val token = try {
                ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().authToken ?: ""
            } catch (e : Exception) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "upload note exception: $e")
                }
                ""
            }

            // resource list
            val resourceList = ArrayList<ScannerResource>()
            // The metadata list follows localNote.resources order, and the file parts added later
            // follow the same order, one per entry.
            for (resource in localNote.resources) {
                resourceList.add(
                    ScannerResource(resource.guid, resource.mime, resource.width, resource.height,
                        resource.attributes.timestamp, resource.attributes.fileName, resource.data.size,
                        Base64.encodeToString(resource.data.bodyHash, Base64.NO_WRAP)))
            }

            val latitude = localNote.attributes?.latitude ?: 0.0
            val longitude = localNote.attributes?.longitude ?: 0.0
            val altitude = localNote.attributes?.altitude ?: 0.0
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null,
                    "placeName = ${localNote.attributes?.placeName}, latitude = $latitude, longitude = $longitude, altitude = $altitude")
            }

            val noteRequestBean = NoteRequestBean(localNote.guid, localNote.title, localNote.content,
                Base64.encodeToString(localNote.contentHash, Base64.NO_WRAP), localNote.contentLength, localNote.notebookGuid,
                localNote.attributes.source, localNote.attributes.sourceApplication,
                localNote.tagNames, localNote.tagGuids, localNote.attributes?.placeName, latitude, longitude, altitude,
                resourceList)

            // This is a var because the JSON may be rewritten below to drop the coordinates.
            var noteDataJsonStr = Gson().toJson(noteRequestBean, NoteRequestBean::class.java)
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "noteDataJsonStr = $noteDataJsonStr")
            }

            // user has not grant location permission, don't record place
            if (!MagicPref.getBoolean(Evernote.getInstance(), "ASK_FOR_LOCATION_PERMISSION", false)) {
                // Only the three coordinate keys are removed. placeName stays in the JSON.
                // org.json remove on an absent key has no effect.
                val jsonObject = JSONObject(noteDataJsonStr).apply {
                    remove("latitude")
                    remove("longitude")
                    remove("altitude")
                }
                noteDataJsonStr = jsonObject.toString()
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "noteDataJsonStr = $noteDataJsonStr")
                }
            }

            val requestParamBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("noteData", noteDataJsonStr)

            for (resource in localNote.resources) {
                // the staged file is only reachable through reflection
                val uriData = resource.data as UriFileData
                // If a resource's data is not a UriFileData, or the field is absent, this throws
                // and ends the whole upload through the outer catch.
                val stageField = uriData.javaClass.getDeclaredField("mStagedFile")
                stageField.isAccessible = true
                val stagedFile = stageField.get(uriData) as File
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "stagedFile = $stagedFile")
                }

                // Every file part shares the name "file" and is told apart only by its file name
                // and position.
                requestParamBuilder.addFormDataPart("file", resource.attributes.fileName,
                    RequestBody.create(MediaType.parse("multipart/form-data"), stagedFile))
            }

            // 请求
            val uploadRequest = Request.Builder()
                .header("auth", token)
                .header("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(ServiceLocator.defaultAccount().getAccountInfo().serviceUrl + "/third/scanner-file/scanner/note/upload")
                .post(requestParamBuilder.build())
                .build()

            // execute() throws on network failure, which lands in the outer catch with the note
            // left unchanged.
            val response = HttpClients.getClient().newCall(uploadRequest).execute()
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "upload response = $response")
            }
            // A non-2xx reply is released by close(). On success, string() reads and closes the
            // body, and an empty body leaves the note and quota untouched.
            if (response.isSuccessful) {
                val responseBodyString = response.body()?.string() ?: ""
                if (responseBodyString.isNotEmpty()) {
                    val noteResponseBean = Gson().fromJson(responseBodyString, NoteResponseBean::class.java)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "noteResponseBean = $noteResponseBean")
                    }

                    // set quotaLeft
                    ScannerUserManager.getInstance().updateQuotaLeft(noteResponseBean.quotaLeft)

                    // Null fields in the reply keep the local values. For example, a reply with a
                    // noteGuid but no updateSequenceNum changes only the guid.
                    localNote.guid = noteResponseBean.noteGuid ?: localNote.guid
                    localNote.updateSequenceNum = noteResponseBean.updateSequenceNum ?: localNote.updateSequenceNum
                }
            } else {
                response.close()
            }
        } catch (e: Exception) {
            // Any exception, including JSON parsing or reflection errors, is logged at DEBUG and
            // swallowed.
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "upload note error ${e.message}")
            }
            e.printStackTrace()
        }

        return localNote
    }

}
