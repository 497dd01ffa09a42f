/*
 * Recognizes links that point to a space and builds the web form of a space link. isSpaceLink is a
 * pure check on prefix and path shape. convertNativeLink validates a native link, keeps only its
 * space guid and hands that to createSpaceWebLink. createSpaceWebLink takes the shard and id from
 * the account's business session and joins them with the account's service URL. Both Single chains
 * run on the io scheduler, and any validation failure reaches the subscriber as onError.
 */
package app.notes

import android.net.Uri
import android.util.Log
import app.logging.LogForest
import com.evernote.client.Account2
import com.evernote.publicinterface.ScannableUris
import com.evernote.util.TextUtil
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class SpaceLinkConverter(val account: Account2) {

    private val spaceNativeScheme = "evernote:///space"
    private val linkPattern = ".+//[^/]+/shard/s.*/space/\\d+/.*"

    fun isSpaceLink(uri: Uri?): Boolean {
        uri?.let {
            if (it.toString().startsWith(ScannableUris.scannableUri.toString())
                || it.toString().startsWith(ScannableUris.scannableAltUri.toString())
                || it.toString().startsWith("https://")) {
                val pathSegments = it.pathSegments
                if (pathSegments != null
                    && pathSegments.size > 3
                    && "space".equals(pathSegments[0], ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    fun convertNativeLink(linkUri: String): Single<String> {
        return Single.fromCallable {
            val uri = Uri.parse(linkUri)
            // Exceptions thrown inside fromCallable are delivered as the Single's error, not
            // thrown to the caller.
            if (!linkUri.startsWith(spaceNativeScheme)) {
                throw Exception("Cannot convert space native link to web (invalid link): $linkUri")
            }

            // segments after the scheme: [1] owner id, [2] shard id, [3] space guid
            val pathSegments = uri.pathSegments
            if (pathSegments.size <= 3) {
                throw Exception("Cannot convert space native link to web (too few segments): $linkUri")
            }
            val businessId = pathSegments[1]
            val shard = pathSegments[2]
            val spaceGuid = pathSegments[3]
            if (TextUtil.isEmpty(businessId) || TextUtil.isEmpty(shard) || TextUtil.isEmpty(spaceGuid)) {
                throw Exception("Cannot convert space native link to web (invalid segments): $linkUri")
            }
            // Only the guid goes on; the built web link takes its shard and id from the current
            // session, not from this link.
            spaceGuid
        }.flatMap { createSpaceWebLink(it) }.subscribeOn(Schedulers.io())
    }

    fun createSpaceWebLink(spaceGuid: String): Single<String> {
        return Single.fromCallable {
            val session = account.getSessionClient().businessSession
            // If the business session or its user is null, both values are null and toString()
            // turns them into the text "null" inside the link.
            val shardId = session?.user?.shardId
            val businessId = session?.user?.id
            buildSpaceWebLink(shardId.toString(), businessId.toString(), spaceGuid)
        }.subscribeOn(Schedulers.io())
    }

    private fun buildSpaceWebLink(shardId: String, businessId: String, spaceGuid: String): String {
        // With shard "s1", id 42 and guid "g", this gives "<serviceUrl>/shard/s1/space/42/g".
        val spaceWebLink = "${account.getAccountInfo().serviceUrl}/shard/$shardId/space/$businessId/$spaceGuid"
        // The link is only logged when LogForest reports DEBUG as loggable.
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "createSpaceWebLink()::$spaceWebLink")
        }
        return spaceWebLink
    }
}
