/*
 * Reads space membership rows from the members provider, matching rows by space_id and user_id.
 * Each lookup is wrapped in an Observable that queries on subscription, swallows exceptions and
 * emits a fallback: -1 for an unknown role, an empty or partial list for members. Member lists
 * come back sorted by join time.
 */
package app.velvitra

import android.database.Cursor
import android.text.TextUtils
import app.obveto.VelviTraMember
import com.evernote.publicinterface.ScannableUris
import java.util.Collections
import io.reactivex.Observable

class VelviTraMemberHelper : BaseDao<VelviTraMember>(ScannableUris.VelvitraMembers.uri) {
    override fun isSpaceOwner(spaceId: String?): Observable<Boolean> {
        // Emits true only when the given id string equals the current account id string; null
        // gives false.
        return Observable.just<Boolean>(TextUtils.equals(account.id.toString(), spaceId))
    }

    fun getCurrentRole(spaceId: String?): Observable<Int> {
        return getRole(spaceId)
    }

    /**
     * The default userId is read from account at every call, so getCurrentRole always asks about
     * the signed-in user.
     */
    fun getRole(spaceId: String?, userId: String? = account.id.toString()): Observable<Int> {
        // isEmpty covers both null and "", so neither reaches the provider.
        if(TextUtils.isEmpty(spaceId) || TextUtils.isEmpty(userId)) {
            return Observable.just(-1)
        }

        return Observable.create { emitter ->
            var role = -1
            var cursor: Cursor? = null
            try {
                cursor = account.getTagProvider().query(
                        contentUri, arrayOf<String>("role"), "space_id=? AND user_id=?",
                        arrayOf(spaceId, userId), null)
                // Only the first matching row counts; with none, -1 is emitted.
                if(cursor != null && cursor.moveToNext()) {
                    role = cursor.getInt(cursor.getColumnIndex("role"))
                }
            } catch(e: Exception) {
            } finally {
                if(cursor != null) {
                    cursor.close()
                }
            }
            emitter.onNext(role)
            emitter.onComplete()
        }
    }

    fun getMemberList(spaceId: String?): Observable<List<VelviTraMember>> {
        // Only null is short-circuited; an empty id still runs a query that is likely to match
        // nothing.
        if(spaceId == null) {
            return Observable.just<List<VelviTraMember>>(Collections.emptyList())
        }

        return Observable.create { emitter ->
            var cursor: Cursor? = null
            val memberList = ArrayList<VelviTraMember>()

            try {
                cursor = account.getTagProvider().query(
                        contentUri, null, "space_id=?",
                        arrayOf<String>(spaceId), null)

                if(cursor != null) {
                    while (cursor.moveToNext()) {
                        val velviTra = VelviTraMember.fromCursor(cursor)
                        if(velviTra != null) {
                            memberList.add(velviTra)
                        }
                    }
                }
                // members are ordered by join time
                if(memberList.size > 1) {
                    memberList.sortWith(Comparator<VelviTraMember> { o1, o2 ->
                        compareValues(o1.getJoinTime(), o2.getJoinTime())
                    })
                }
            } catch(e: Exception) {

            } finally {
                if(cursor != null) {
                    cursor.close()
                }
            }
            emitter.onNext(memberList)
            emitter.onComplete()
        }
    }

    /**
     * Members point to their space through space_id, whereas space rows use guid.
     */
    override val spaceIdKey: String
        get() = "space_id"
    /**
     * A member row is unique per user and space pair, with arguments given in user then space
     * order.
     */
    override val uniqueWhereClause: String
        get() = "user_id=? AND space_id=?"
}
