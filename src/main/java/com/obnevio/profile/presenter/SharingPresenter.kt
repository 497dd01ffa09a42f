/*
 * Calls a remote sharing and contacts service for the active account and reports every outcome as
 * a typed bean posted on RxBus, never as a return value. sendRequest checks the action name and
 * account readiness and builds the URL from the action name. It then gets a session token on a
 * background thread. Back on the UI thread it fills in parameters or a JSON body from the
 * positional arguments and enqueues the call. Every failure path goes through postBean, which
 * posts an empty bean of the action's type carrying only a code. A 200 response goes through
 * parseAndPostBean, which deserializes it with Gson into that same type, so subscribers match on
 * bean class and then inspect httpCode.
 */
package com.obnevio.profile.presenter

import android.text.TextUtils
import android.util.Log
import callback.ResponseCallback
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.profile.bean.DeleteSharedPrivilege
import com.obnevio.profile.bean.FetchContactedUserByIdList
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.profile.bean.FetchSharedPrivilegeByUserId
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.FetchValidSharedUserCount
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.bean.ProfileBaseBean
import com.obnevio.profile.bean.QuitSharing
import com.obnevio.profile.bean.SaveContactedUser
import com.obnevio.profile.bean.SavePublicLinkPrivilege
import com.obnevio.profile.bean.SaveSharedPrivilege
import com.obnevio.profile.bean.SearchContactedUserList
import com.obnevio.profile.bean.SendNotification
import com.obnevio.profile.bean.SendPublicLinkInvitationEmail
import com.obnevio.profile.bean.StopSharing
import com.obnevio.profile.bean.UpdatePublicLinkPrivilege
import http.HttpClient
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.uiThread
import httprequest.ApiCall
import app.net.http.UserAgentInterceptor
import com.obnevio.rxbus.RxBus

/**
 * The presenter implements ProfilePresenter's sendRequest, and AnkoLogger supplies the info()
 * calls used for token logging.
 */
class SharingPresenter : ProfilePresenter, AnkoLogger {


    constructor() {
        // Each new instance registers itself with the default bus once, when it is constructed.
        RxBus.getDefault().register(this)
    }


    /**
     * The lock covers only the synchronous part: validation, URL building and starting doAsync.
     * Token retrieval and the network callbacks run after the method returns, so two calls can
     * still be in flight at the same time.
     */
    @Synchronized
    override fun sendRequest(url: String, vararg anys: Any) {
        if (TextUtils.isEmpty(url)) {
            // An empty action name falls through to postBean's else branch, so subscribers receive
            // a plain ProfileBaseBean with httpCode 404 and no request is made.
            postBean(url, 404)
            return
        }
        val account = ServiceLocator.accountManager().activeOrDefault
        // When the account is not sync-ready, no network call is made. A bean of the requested
        // type is posted with code 500, so sendRequest("quitSharing", guid, shardId) yields a
        // QuitSharing with httpCode 500.
        if (!account.isSyncReady) {
            postBean(url, 500)
            return
        }
        // The call object is created on the caller's thread and tagged with this presenter. The
        // cast assumes that post() returns an ApiCall.
        val apiCall = HttpClient.getInstance().post().tag(this) as ApiCall
        // Only the two contact-list actions use the /third/profile/ path; every other name,
        // including unknown ones, uses /third/privilege/. For example, getPublicLink becomes
        // serviceUrl + "/third/privilege/getPublicLink".
        apiCall.setUrl(
                when (url) {
                    "fetchContactedUserList" -> {
                        account.accountInfo.serviceUrl + "/third/profile/" + url
                    }
                    "searchContactedUserList" -> {
                        account.accountInfo.serviceUrl + "/third/profile/" + url
                    }
                    else -> {
                        account.accountInfo.serviceUrl + "/third/privilege/" + url
                    }
                }
        )

        // Token retrieval can call the user store, so it runs off the calling thread, and the
        // request itself is built later inside uiThread.
        doAsync {
            val session: String
            try {
                val authenticationToken = account.sessionClient.authenticationToken
                // fall back to the plain auth token when no session token can be created
                session = try {
                    account.sessionClient.userStoreClient
                            .createSessionAuthenticationToken(authenticationToken)
                } catch (e: Exception) {
                    authenticationToken
                }
                info("session --- obtained")
            } catch (e: Exception) {
                // This branch is reached only when reading the account's authentication token
                // fails, because a failure to create the session token is already absorbed by the
                // inner fallback. The request is abandoned and a 404 bean is posted.
                e.printStackTrace()
                info("failed url --- $url")
                postBean(url, 404)
                return@doAsync
            }

            // The session string from the background block is captured here. Parameters are added
            // and the call is enqueued on the UI thread.
            uiThread {

                // 通用
                apiCall.addParam("token", "$session")
                // The token and user agent are sent for every action, including the two that also
                // carry a JSON body with the token inside it.
                apiCall.addParam("userAgent", UserAgentInterceptor.getDefaultUserAgent())

                // Each branch reads anys by position, so callers must pass at least as many
                // arguments as the highest index used. For example, saveSharedPrivilege needs
                // five: guid, ownerId, shardId, title and saveData. Values are turned into strings
                // with "" +, so a null argument is sent as the text "null".
                when (url) {
                    "fetchContactedUserList" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("offset", "" + anys[0])
                        apiCall.addParam("pageSize", "" + anys[1])
                    }
                    "searchContactedUserList" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("searchKey", "" + anys[0])
                    }
                    "fetchContactedUserByIdList" -> {
                        // This is the only parameterised action that does not send the account's
                        // userId.
                        apiCall.addParam("userIdList", "" + anys[0])
                        apiCall.addParam("auditNickname", "" + anys[1])
                    }
                    "saveContactedUser" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("saveData", "" + anys[0])
                    }
                    "fetchSharedPublicLinkPrivilege" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("guid", "" + anys[0])
                        apiCall.addParam("shardId", "" + anys[1])
                        apiCall.addParam("title", "" + anys[2])
                    }
                    "savePublicLinkPrivilege" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("guid", "" + anys[0])
                        apiCall.addParam("privilege", "" + anys[1])
                    }
                    "saveSharedPrivilege" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("guid", "" + anys[0])
                        apiCall.addParam("ownerId", "" + anys[1])
                        apiCall.addParam("shardId", "" + anys[2])
                        apiCall.addParam("title", "" + anys[3])
                        apiCall.addParam("saveData", "" + anys[4])
                    }
                    "fetchSharedPrivilegeByUserId" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("guid", "" + anys[0])
                    }
                    "fetchValidSharedPrivilegeList" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("guid", "" + anys[0])
                        apiCall.addParam("shardId", "" + anys[1])
                    }
                    "quitSharing" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("guid", "" + anys[0])
                        apiCall.addParam("shardId", "" + anys[1])
                    }
                    "fetchValidSharedUserCount" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("guid", "" + anys[0])
                    }
                    "joinSharedNote" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("guid", "" + anys[0])
                        apiCall.addParam("email", "" + anys[1])
                    }
                    "deleteSharedPrivilege" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("guid", "" + anys[0])
                        apiCall.addParam("recipientUserId", "" + anys[1])
                    }
                    "sendNotification" -> {
                        val bodyBean = JsonObject()
                        bodyBean.addProperty("token", session)
                        bodyBean.addProperty("userId", "" + account.id)
                        // A null receiver list is replaced with an empty JsonArray. Any non-null
                        // value must already be a JsonArray or the cast throws.
                        bodyBean.add("receiverId", if (anys[0] == null) JsonArray() else anys[0] as JsonArray)
                        bodyBean.addProperty("yxbjAccount", "" + anys[1])
                        bodyBean.addProperty("subType", "" + anys[2])
                        bodyBean.addProperty("guid", "" + anys[3])
                        bodyBean.addProperty("customData", "" + anys[4])
                        // Here the data goes in a JSON body rather than form parameters. The token
                        // is placed both in the body and in the common token parameter.
                        apiCall.setBody(bodyBean)
                    }
                    "stopSharing" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("guid", "" + anys[0])
                    }
                    "sendPublicLinkInvitationEmail" -> {
                        val bodyBean = JsonObject()
                        bodyBean.addProperty("token", "$session")
                        bodyBean.addProperty("userId", "" + account.id)
                        // anys[0] must be a non-null JsonArray of addresses. Unlike
                        // sendNotification, there is no empty-array substitute here.
                        bodyBean.add("emailList", anys[0] as JsonArray)
                        bodyBean.addProperty("publicLink", "" + anys[1])
                        apiCall.setBody(bodyBean)
                    }
                    "updatePublicLinkPrivilege" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("guid", "" + anys[0])
                        apiCall.addParam("prePrivilege", "" + anys[1])
                        apiCall.addParam("privilege", "" + anys[2])
                    }
                    "getPublicLink" -> {
                        apiCall.addParam("userId", "" + account.id)
                        apiCall.addParam("guid", "" + anys[0])
                        apiCall.addParam("shardId", "" + anys[1])
                        apiCall.addParam("title", "" + anys[2])
                        apiCall.addParam("privilege", "" + anys[3])
                        apiCall.addParam("channel", "" + anys[4])
                    }
                    else -> {

                    }
                }


                // The callback turns the transport result into exactly one posted bean, whether
                // that result is success or failure.
                apiCall.enqueue(object : ResponseCallback {
                    override fun onFailure(code: Int, error: String) {
                        Log.d("profile", "profile send notification failed:")
                        // The failure code from the client is passed through unchanged as the
                        // bean's httpCode.
                        postBean(url, code)
                    }

                    override fun onSuccess(code: Int, response: String) {
                        // A response delivered through onSuccess with any code other than 200 is
                        // still reported as a failure: an empty bean carrying that code, with the
                        // body ignored.
                        if (code != 200) {
                            postBean(url, code)
                            Log.d("profile", "profile sharing http failed")
                        } else {
                            Log.d("profile", "profile sharing http success:")
                            // The posted code is always 200 on this path, even when parsing later
                            // falls back to an empty bean.
                            parseAndPostBean(url, 200, response)
                        }
                    }
                })
            }
        }
    }


    /**
     * The bean class is chosen by action name, so subscribers receive the same type on failure as
     * on success, with every field except httpCode left at its default. For example,
     * "getPublicLink" with code 503 posts a fresh GetPublicLink whose httpCode is 503. Unknown
     * names post a ProfileBaseBean.
     */
    private fun postBean(url: String, code: Int) {
        val bean = when (url) {
            "fetchContactedUserList" -> FetchContactedUserList()
            "searchContactedUserList" -> SearchContactedUserList()
            "fetchContactedUserByIdList" -> FetchContactedUserByIdList()
            "saveContactedUser" -> SaveContactedUser()
            "fetchSharedPublicLinkPrivilege" -> FetchSharedPublicLinkPrivilege()
            "savePublicLinkPrivilege" -> SavePublicLinkPrivilege()
            "saveSharedPrivilege" -> SaveSharedPrivilege()
            "fetchSharedPrivilegeByUserId" -> FetchSharedPrivilegeByUserId()
            "fetchValidSharedPrivilegeList" -> FetchValidSharedPrivilegeList()
            "quitSharing" -> QuitSharing()
            "fetchValidSharedUserCount" -> FetchValidSharedUserCount()
            "joinSharedNote" -> JoinSharedNote()
            "deleteSharedPrivilege" -> DeleteSharedPrivilege()
            "sendNotification" -> SendNotification()
            "stopSharing" -> StopSharing()
            "sendPublicLinkInvitationEmail" -> SendPublicLinkInvitationEmail()
            "updatePublicLinkPrivilege" -> UpdatePublicLinkPrivilege()
            "getPublicLink" -> GetPublicLink()
            else -> {
                ProfileBaseBean()
            }
        }
        bean.httpCode = code
        // Posting is the only way results leave this presenter; nothing is stored on the instance.
        RxBus.getDefault().post(bean)
    }


    /**
     * The response is deserialized into the class matching the action name, with a new Gson
     * instance for each call. If parsing throws, an empty instance of that class is used instead.
     * Because code is still 200 in that case, subscribers cannot tell a parse failure from a
     * success by httpCode alone; they can only see that the payload fields are empty.
     */
    private fun parseAndPostBean(url: String, code: Int, response: String?) {
        val bean: ProfileBaseBean = when (url) {
            "fetchContactedUserList" -> try {
                Gson().fromJson(response, FetchContactedUserList::class.java)
            } catch (e: Exception) {
                FetchContactedUserList()
            }
            "fetchContactedUserByIdList" -> try {
                Gson().fromJson(response, FetchContactedUserByIdList::class.java)
            } catch (e: Exception) {
                FetchContactedUserByIdList()
            }
            "searchContactedUserList" -> try {
                Gson().fromJson(response, SearchContactedUserList::class.java)
            } catch (e: Exception) {
                SearchContactedUserList()
            }
            "saveContactedUser" -> try {
                Gson().fromJson(response, SaveContactedUser::class.java)
            } catch (e: Exception) {
                SaveContactedUser()
            }
            "fetchSharedPublicLinkPrivilege" -> try {
                Gson().fromJson(response, FetchSharedPublicLinkPrivilege::class.java)
            } catch (e: Exception) {
                FetchSharedPublicLinkPrivilege()
            }
            "savePublicLinkPrivilege" -> try {
                Gson().fromJson(response, SavePublicLinkPrivilege::class.java)
            } catch (e: Exception) {
                SavePublicLinkPrivilege()
            }
            "saveSharedPrivilege" -> try {
                Gson().fromJson(response, SaveSharedPrivilege::class.java)
            } catch (e: Exception) {
                SaveSharedPrivilege()
            }
            "fetchSharedPrivilegeByUserId" -> try {
                Gson().fromJson(response, FetchSharedPrivilegeByUserId::class.java)
            } catch (e: Exception) {
                FetchSharedPrivilegeByUserId()
            }
            "fetchValidSharedPrivilegeList" -> try {
                Gson().fromJson(response, FetchValidSharedPrivilegeList::class.java)
            } catch (e: Exception) {
                FetchValidSharedPrivilegeList()
            }
            "quitSharing" -> try {
                Gson().fromJson(response, QuitSharing::class.java)
            } catch (e: Exception) {
                QuitSharing()
            }
            "fetchValidSharedUserCount" -> try {
                Gson().fromJson(response, FetchValidSharedUserCount::class.java)
            } catch (e: Exception) {
                FetchValidSharedUserCount()
            }
            "joinSharedNote" -> try {
                Gson().fromJson(response, JoinSharedNote::class.java)
            } catch (e: Exception) {
                JoinSharedNote()
            }
            "deleteSharedPrivilege" -> try {
                Gson().fromJson(response, DeleteSharedPrivilege::class.java)
            } catch (e: Exception) {
                DeleteSharedPrivilege()
            }
            "sendNotification" -> try {
                Gson().fromJson(response, SendNotification::class.java)
            } catch (e: Exception) {
                SendNotification()
            }
            "stopSharing" -> try {
                Gson().fromJson(response, StopSharing::class.java)
            } catch (e: Exception) {
                StopSharing()
            }
            "sendPublicLinkInvitationEmail" -> try {
                Gson().fromJson(response, SendPublicLinkInvitationEmail::class.java)
            } catch (e: Exception) {
                SendPublicLinkInvitationEmail()
            }
            "updatePublicLinkPrivilege" -> try {
                Gson().fromJson(response, UpdatePublicLinkPrivilege::class.java)
            } catch (e: Exception) {
                UpdatePublicLinkPrivilege()
            }
            "getPublicLink" -> try {
                Gson().fromJson(response, GetPublicLink::class.java)
            } catch (e: Exception) {
                GetPublicLink()
            }
            else -> {
                // An action name not in the list posts a bare ProfileBaseBean, mirroring
                // postBean's fallback.
                ProfileBaseBean()
            }
        }
        // Setting httpCode after parsing overwrites any httpCode value Gson may have read from the
        // response JSON.
        bean.httpCode = code
        RxBus.getDefault().post(bean)
    }
}
