/*
 * Supplies shared helpers for space requests: building JSON bodies, MD5 hashing through
 * ShareHelper, a network-reachability check, and Gson encoding and decoding. It also stores
 * per-space update counters as one Gson-encoded SpaceList under a single preference key.
 * saveSpaceUpdateCounts loads that list, updates or appends the entry matching the space guid, and
 * writes the list back on a background thread. loadSpaceList and getSpaceUpdateCount2 read the
 * same stored value.
 */
package com.obnevio.velvitra.request

import android.annotation.SuppressLint
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonArray
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.error.ApiErrorHandler
import errorhandling.ErrorCallback
import java.io.Serializable
import java.util.ArrayList
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import app.common.support.ListPreferences
import share.manager.ShareHelper
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

/**
 * coSpace数据请求封装，主要是本地数据的存储和请求
 */
open class SpaceSyncRequest : AnkoLogger {

    /**
     * These key names are public so that callers and subclasses can build request bodies with the
     * same field names.
     */
    val timestampKey = "timestamp"
    val keyName = "key"
    val spaceIdKey = "spaceId"
    private val requestUserIdKey = "requestUserId"
    private val phoneKey = "phone"
    private val emailKey = "email"
    private val roleKey = "role"
    private val updateCountKey = "updateCount"
    private val clientSpaceIdsKey = "clientSpaceIds"
    private val offsetKey = "offset"
    private val entityListDataKey = "entityListData"
    val targetNotebookGuidKey = "targetNotebookGuid"
    val noteGuidKey = "noteGuid"
    private val prefsName = "sp_co_space"
    /**
     * Resolves to "sp_co_space_space_update_count", the preference entry that holds the encoded
     * SpaceList.
     */
    private val spaceUpdateCountPrefKey =
        "${prefsName}_space_update_count"

    /**
     * 数据封装
     */
    fun jsonBody(vararg bodyPairs: Pair<String, Any?>): JsonObject {
        // Only String, Int, Boolean, Long, JsonObject and JsonArray values are added; anything
        // else, including null, is silently dropped. For example, jsonBody("a" to 1, "b" to null)
        // gives {"a":1}.
        val o = JsonObject()
        bodyPairs.forEach {
            val k = it.first
            val v = it.second
            when (v) {
                is String -> o.addProperty(k, v)
                is Int -> o.addProperty(k, v)
                is Boolean -> o.addProperty(k, v)
                is Long -> o.addProperty(k, v)
                is JsonObject -> o.add(k, v)
                is JsonArray -> o.add(k, v)
            }
        }
        return o
    }

    fun md5(string: String): String {
        return ShareHelper.getInstance().md5Hex(string)
    }

    /**
     * 检查不通过时回调错误码1002并返回true
     */
    fun failIfNotLoggedIn(callback: ErrorCallback?): Boolean {
        // Returns true only when the network is unreachable, reporting an ApiException with an
        // empty message and code 1002. Otherwise it returns false without calling the callback.
        if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())
        ) {
            callback?.onError(ApiErrorHandler.ApiException("", 1002))
            return true
        }
        return false
    }

    /**
     * 编码
     */
    fun <T : Serializable> toJson(person: T): String {
        // A serialization failure is logged and yields "". Gson then reads "" as null, so
        // loadSpaceList falls back to an empty list.
        return try {
            Gson().toJson(person)
        } catch (e: Exception) {
            info { e.toString() }
            ""
        }
    }

    /**
     * 解码
     */
    fun <T : Any> fromJson(json: String, classOfT: Class<T>): T? {
        // Any parse failure yields null instead of throwing.
        return try {
            Gson().fromJson(json, classOfT)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * 更新计数key
     */
    fun getUpdateCountKey(): String {
        return updateCountKey
    }

    /**
     * sp数据类
     */
    class SpaceList : Serializable {
        /**
         * Entries keep insertion order and are looked up linearly by spaceId.
         */
        val spaces = ArrayList<SpaceEntry>()

        class SpaceEntry : Serializable {
            /**
             * 空间guid
             */
            var spaceId: String? = null

            /**
             * 内部实际为空间更新计数值
             */
            var spaceUpdateCount: Int = 0

            /**
             * 笔记本更新计数
             */
            var noteBookUpdateCount: Int = 0

            /**
             * 笔记元数据更新计数
             */
            var notesMetaUpdateCount: Int = 0

            /**
             * 成员更新计数
             */
            var memberUpdateCount: Int = 0

            /**
             * Tombstone更新计数
             */
            var tombstoneUpdateCount: Int = 0
        }
    }

    /**
     * 读取空间更新计数
     */
    fun loadSpaceList(): SpaceList {
        // A missing, empty or unparseable stored value gives a new empty SpaceList.
        return fromJson(
            ListPreferences.getString(Evernote.getAppContext(), spaceUpdateCountPrefKey, ""),
            SpaceList::class.java
        ) ?: SpaceList()
    }

    /**
     * 保存空间更新数
     */
    @SuppressLint("CheckResult")
    fun saveSpaceUpdateCounts(proto: SpaceProto?) {
        // Only four counters are copied from the proto; tombstoneUpdateCount keeps its stored
        // value, which is 0 for new entries.
        if (proto == null) return
        try {
            // The class-level lock serializes the load-modify-store sequence, so two concurrent
            // saves cannot overwrite each other's entries. The surrounding try catches only
            // failures while scheduling, because this body runs later on another thread.
            doAsync { synchronized(SpaceSyncRequest::class.java) {
                val spaceList = loadSpaceList()
                var insert = false
                // TextUtils.equals treats two nulls as equal, so a proto with a null guid updates
                // an entry whose spaceId is null.
                spaceList.spaces.firstOrNull {
                    TextUtils.equals(proto.guid, it.spaceId)
                }?.let {
                    it.spaceUpdateCount = proto.spaceUpdateCount
                    it.noteBookUpdateCount = proto.notebooksUpdateCount
                    it.notesMetaUpdateCount = proto.notesUpdateCount
                    it.memberUpdateCount = proto.membersUpdateCount
                    insert = true
                }

                // When no entry matched, a new one is appended.
                if (!insert) {
                    val entry = SpaceList.SpaceEntry()
                    with(entry) {
                        entry.spaceId = proto.guid
                        entry.spaceUpdateCount = proto.spaceUpdateCount
                        entry.noteBookUpdateCount = proto.notebooksUpdateCount
                        entry.notesMetaUpdateCount = proto.notesUpdateCount
                        entry.memberUpdateCount = proto.membersUpdateCount
                    }
                    spaceList.spaces.add(entry)
                }
                ListPreferences.putString(
                    Evernote.getAppContext(),
                    spaceUpdateCountPrefKey,
                    toJson(spaceList)
                )
            } }
        } catch (e: Exception) {
            info { e.toString() }
            // Clears all stored counters for every space.
            ListPreferences.putString(Evernote.getAppContext(), spaceUpdateCountPrefKey, "")
        }
    }

    /**
     * 读取本地更新计数
     */
    fun getSpaceUpdateCount2(spaceId: String?): Int {
        // Returns the stored space counter, or -1 when there is no entry for the id or reading
        // fails. For example, with a single stored space "a", asking for "b" gives -1.
        try {
            val list = loadSpaceList()
            list.spaces.forEach {
                if (it.spaceId == spaceId) {
                    return it.spaceUpdateCount
                }
            }
        } catch (e: Exception) {
            info { e.toString() }
        }
        return -1
    }

    /**
     * Because subscribeOn is the main thread, the token is read there, while observeOn delivers it
     * on io. The fallback token is read eagerly, as in SpaceApiRequest.
     */
    fun getAuthTokenObservable(): Observable<String> {
        return Observable.create<String> {
            val token = ServiceLocator.accountManager().activeOrDefault.getAccountInfo().authToken ?: ""
            it.onNext(token)
            it.onComplete()
        }.observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(ServiceLocator.accountManager().activeOrDefault.getAccountInfo().authToken ?: "")
    }
}
