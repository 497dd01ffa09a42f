/*
 * Holds one received websocket message. Data's show methods decide which parts of a message row to
 * display from msgType and agree. compareTo sorts messages newest first.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class WebSocketReceiveBean : Serializable, Comparable<WebSocketReceiveBean> {
    var id: String = ""
    var type: String = ""
    var data: Data = Data()
    class Data {
        var msgType: String = ""
        var clientActionType = 0
        var receiverId: String = ""
        var title: String = ""
        var content: String = ""
        var time: String = ""
        var agree: String = ""
        var guid: String = ""
        var isRead: Boolean = false
        var url: String = ""
        var senderId: String = ""
        var shard: String = ""
        var customData: String = ""

        fun showViewDetail(): Boolean {
            return msgType == "2"
        }
        // For msgType "1", agree "0", "1" and "2" select operation, agreed and refused in turn;
        // other agree values show none of them.
        fun showOperation(): Boolean {
            return msgType == "1" && agree == "0"
        }
        fun showAgreed(): Boolean {
            return msgType == "1" && agree == "1"
        }
        fun showRefused(): Boolean {
            return msgType == "1" && agree == "2"
        }
    }

    // Newest first: the list's order by data.time (epoch milliseconds)
    override fun compareTo(other: WebSocketReceiveBean): Int {
        // Arguments are swapped for descending order: times 2000 and 1000 give compare(1000, 2000)
        // = -1, so the newer bean sorts first. A non-numeric time throws NumberFormatException.
        return java.lang.Long.compare(other.data.time.toLong(), data.time.toLong())
    }

    // 是否计入未读数
    fun shouldCountAsUnread(): Boolean {
        return type != "26"
    }
}
