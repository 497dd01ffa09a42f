/*
 * Stores received WebSocket messages in the "websocket" table of the active account's database and
 * reads them back; each row holds an id, a type and the message data serialized to JSON with Gson.
 * Each method opens the database on a background thread with doAsync, works inside a transaction
 * that is ended in a finally block, and, where a callback is given, reports on the UI thread
 * through uiThread. Updates deserialize the stored JSON, change flags on the data object and write
 * it back, so the data class must survive a Gson round trip. Cursor columns are read by position:
 * 0 is id, 1 is type, 2 is data.
 */
package com.obnevio.websocket.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.websocket.bean.WebSocketReceiveBean
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.uiThread

object WebSocketDao : AnkoLogger {

    /**
     * Callbacks run on the UI thread; of the methods here, only insertWithCallback and markRead
     * ever call onError.
     */
    interface ResultCallback {
        fun onSuccess()
        fun onError()
    }

    interface ListCallback {
        fun onLoaded(list: ArrayList<WebSocketReceiveBean>)
    }

    /**
     * Passes no callback, so the caller gets no result and a failure is only printed to the stack
     * trace.
     */
    fun insert(bean: WebSocketReceiveBean) {
        insertWithCallback(bean, null)
    }

    @Suppress("DEPRECATION")
    private fun insertWithCallback(bean: WebSocketReceiveBean, callback: ResultCallback?) {
        doAsync {
            var mDB: SQLiteDatabase? = null
            try {
                mDB = ServiceLocator.accountManager().getActiveOrDefault().databaseHelper.writableDatabase
                mDB.beginTransaction()
                val mContentValues = ContentValues()
                mContentValues.put("id", bean.id)
                mContentValues.put("type", bean.type)
                mContentValues.put("data", Gson().toJson(bean.data))
                // replace deletes any existing row that conflicts on a unique constraint before
                // inserting, so saving a message again overwrites it instead of failing.
                mDB.replace("websocket", null, mContentValues)
                mDB.setTransactionSuccessful()
                if(callback != null) {
                    uiThread {
                        callback.onSuccess()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                if(callback != null) {
                    uiThread {
                        callback.onError()
                    }
                }
            }finally {
                // endTransaction commits only if setTransactionSuccessful was reached and rolls
                // back otherwise; mDB stays null when opening the database threw, hence the safe
                // call.
                mDB?.endTransaction()
            }
        }
    }

    @SuppressLint("Recycle")
    @Suppress("DEPRECATION")
    fun loadAll(callbackI: ListCallback) {
        doAsync {
            val msgList = ArrayList<WebSocketReceiveBean>()
            var mDB: SQLiteDatabase? = null
            try {
                mDB = ServiceLocator.accountManager().getActiveOrDefault().databaseHelper.writableDatabase
                mDB.beginTransaction()
                val query = "SELECT * from websocket"
                val mCursor = mDB.rawQuery(query, null)
                if (mCursor.moveToFirst()) {
                    while (!mCursor.isAfterLast) {
                        try {
                            val mMsg = WebSocketReceiveBean()
                            mMsg.id = mCursor.getString(0)
                            mMsg.type = mCursor.getString(1)
                            // A row whose data column is not valid JSON for Data throws here and
                            // is skipped by the per-row catch, while the rest of the rows still
                            // load.
                            mMsg.data = Gson().fromJson(mCursor.getString(2), WebSocketReceiveBean.Data::class.java)
                            // only messages from the last 182 days are returned
                            val now = System.currentTimeMillis()
                            // 86400000 ms is one day, so the cutoff is now minus 15,724,800,000
                            // ms; data.time is parsed as epoch milliseconds, and a non-numeric
                            // time throws and drops that row.
                            val time = now - 86400000L * 182
                            if(java.lang.Long.parseLong(mMsg.data.time) > time) {
                                msgList.add(mMsg)
                            }
                        }catch (e: Exception) {
                            e.printStackTrace()
                        }finally {
                            // Advancing in finally keeps the loop moving when a row throws;
                            // without it the cursor would stay on the bad row and loop forever.
                            mCursor.moveToNext()
                        }
                    }
                }
                mCursor.close()
                mDB.setTransactionSuccessful()
            }catch (e: Exception) {
                e.printStackTrace()
            }finally {
                mDB?.endTransaction()
            }
            // The callback always fires, with an empty or partial list if the query failed
            // partway; sorting runs on the UI thread and relies on WebSocketReceiveBean being
            // Comparable.
            uiThread {
                msgList.sort()
                callbackI.onLoaded(msgList)
            }
        }
    }

    @SuppressLint("Recycle")
    @Suppress("DEPRECATION")
    fun updateAgree(id: String, agree: String, callback: ResultCallback) {
        doAsync {
            var mDB: SQLiteDatabase? = null
            try {
                mDB = ServiceLocator.accountManager().getActiveOrDefault().databaseHelper.writableDatabase
                mDB.beginTransaction()
                val query = "SELECT * from websocket WHERE id = ?"
                val mCursor = mDB.rawQuery(query, arrayOf(id))
                if (mCursor.moveToFirst()) {
                    while (!mCursor.isAfterLast) {
                        try {
                            val type: String = mCursor.getString(1)
                            val msgJson: String = mCursor.getString(2)
                            val mData = Gson().fromJson(msgJson, WebSocketReceiveBean.Data::class.java)
                            mData.agree = agree
                            mData.isRead = true
                            val mContentValues = ContentValues()
                            mContentValues.put("id", id)
                            mContentValues.put("type", type)
                            mContentValues.put("data", Gson().toJson(mData))
                            // The update matches by id, so if several rows share the id, each pass
                            // rewrites all of them with the current row's data.
                            mDB.update("websocket", mContentValues, "id =?", arrayOf(id))
                        }catch (e: Exception) {
                            info { e }
                        }finally {
                            mCursor.moveToNext()
                        }
                    }
                }
                mCursor.close()
                mDB.setTransactionSuccessful()
            }catch (e: Exception) {
                info { e }
            }finally {
                mDB?.endTransaction()
            }
            uiThread {
                callback.onSuccess()
            }
        }
    }

    /**
     * A failure in any row or in opening and querying sets failed and leads to onError; an id with
     * no rows updates nothing and still reports success.
     */
    @SuppressLint("Recycle")
    @Suppress("DEPRECATION")
    fun markRead(id: String, callback: ResultCallback?) {
        doAsync {
            var mDB: SQLiteDatabase? = null
            var failed = false
            try {
                mDB = ServiceLocator.accountManager().getActiveOrDefault().databaseHelper.writableDatabase
                mDB.beginTransaction()
                val query = "SELECT * from websocket WHERE id = ?"
                val mCursor = mDB.rawQuery(query, arrayOf(id))
                if (mCursor.moveToFirst()) {
                    while (!mCursor.isAfterLast) {
                        try {
                            val type: String = mCursor.getString(1)
                            val msgJson: String = mCursor.getString(2)
                            val mData = Gson().fromJson(msgJson, WebSocketReceiveBean.Data::class.java)
                            mData.isRead = true
                            val data = Gson().toJson(mData)
                            // Logs the full serialized data at info level before it is written.
                            info { data }
                            val mContentValues = ContentValues()
                            mContentValues.put("id", id)
                            mContentValues.put("type", type)
                            mContentValues.put("data", data)
                            mDB.update("websocket", mContentValues, "id =?", arrayOf(id))
                        } catch (e: Exception) {
                            info { e }
                            failed = true
                        } finally {
                            mCursor.moveToNext()
                        }
                    }
                }
                mCursor.close()
                mDB.setTransactionSuccessful()
            }catch (e: Exception) {
                info { e }
                failed = true
            }finally {
                mDB?.endTransaction()
            }

            uiThread {
                if (failed) callback?.onError() else callback?.onSuccess()
            }
        }
    }

    @SuppressLint("Recycle")
    @Suppress("DEPRECATION")
    fun markAllRead(callback: ResultCallback?) {
        doAsync {
            var mDB: SQLiteDatabase? = null
            try {
                mDB = ServiceLocator.accountManager().getActiveOrDefault().databaseHelper.writableDatabase
                mDB.beginTransaction()
                val query = "SELECT * from websocket"
                val mCursor = mDB.rawQuery(query, null)
                if (mCursor.moveToFirst()) {
                    while (!mCursor.isAfterLast) {
                        try {
                            val id = mCursor.getString(0)
                            val type = mCursor.getString(1)
                            val mData = Gson().fromJson(mCursor.getString(2), WebSocketReceiveBean.Data::class.java)
                            // Skipping rows already read avoids writing rows whose data would not
                            // change.
                            if(!mData.isRead) {
                                mData.isRead = true
                                val data = Gson().toJson(mData)
                                val mContentValues = ContentValues()
                                mContentValues.put("id", id)
                                mContentValues.put("type", type)
                                mContentValues.put("data", data)
                                mDB.update("websocket", mContentValues, "id = ?", arrayOf(id))
                            }
                        }catch (e: Exception) {
                            e.printStackTrace()
                        }finally {
                            mCursor.moveToNext()
                        }
                    }
                }
                mCursor.close()
                mDB.setTransactionSuccessful()
            }catch (e: Exception) {
                e.printStackTrace()
            }finally {
                mDB?.endTransaction()
            }
            uiThread {
                callback?.onSuccess()
            }
        }
    }

}
