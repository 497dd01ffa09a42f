/*
 * Provides one ShareManager per process and forwards sharing actions to a SharingPresenter, each
 * as a method name plus positional arguments. getInstance creates the instance with double-checked
 * locking. The init block builds the presenter, which every request method then dereferences with
 * !!. Before sending, sendNotification can log its arguments at INFO level.
 */
package sharing

import android.util.Log
import com.google.gson.JsonArray
import com.obnevio.profile.presenter.ProfilePresenter
import com.obnevio.profile.presenter.SharingPresenter
import org.jetbrains.anko.AnkoLogger

class ShareManager : AnkoLogger {
    private var presenter: ProfilePresenter? = null

    init {
        ensurePresenter()
    }

    /**
     * Creates a presenter only when none exists and returns it. Because init calls it, presenter
     * is set before any request method can run.
     */
    private fun ensurePresenter(): ProfilePresenter {
        if (presenter == null) {
            synchronized(SharingPresenter::class.java) {
                presenter = SharingPresenter()
            }
        }
        return presenter!!
    }

    fun requestPublicLinkPrivilege(guid: String, shardId: String, title: String) {
        presenter!!.sendRequest("fetchSharedPublicLinkPrivilege", guid, shardId, title)
    }

    fun joinNote(guid: String, email: String) {
        presenter!!.sendRequest("joinSharedNote", guid, email)
    }

    fun sendNotification(
            receiverList: JsonArray?,
            yxbjAccount: String,
            subType: Int,
            guid: String,
            customData: String) {
        // loggerTag is supplied by AnkoLogger.
        val tag = loggerTag
        // The message is built only when Log.INFO is enabled for the tag, so the string work is
        // skipped otherwise.
        if (Log.isLoggable(tag, Log.INFO)) {
            val sb = StringBuilder()
            sb.append("sendNotification params:\n")
            sb.append("receiverList:")
            sb.append(receiverList)
            sb.append(" \n")
            sb.append("yxbjAccount:")
            sb.append(yxbjAccount)
            sb.append(" \n")
            sb.append("subType:")
            sb.append(subType)
            sb.append(" \n")
            sb.append("guid:")
            sb.append(guid)
            sb.append(" \n")
            sb.append("customData:")
            sb.append(customData)
            sb.append(" \n")
            var sb2 = sb.toString()
            if (sb2 == null) {
                sb2 = "null"
            }
            Log.i(tag, sb2)
        }
        // A null receiver list is sent as an empty JsonArray, and subType is boxed to an Integer
        // for the vararg call.
        presenter!!.sendRequest("sendNotification", receiverList ?: JsonArray(), yxbjAccount, Integer.valueOf(subType), guid, customData)
    }

    companion object {
        @Volatile
        private var instance: ShareManager? = null

        fun getInstance(): ShareManager {
            if (instance == null) {
                synchronized(ShareManager::class.java) {
                    if (instance == null) {
                        instance = ShareManager()
                    }
                }
            }
            return instance!!
        }
    }
}
