/*
 * Outgoing websocket message whose Data has the same fields as the received one except url.
 * receiveDataToSendData builds a send Data from a received Data, for example to echo or answer a
 * message.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class WebSocketSendBean : Serializable{
    var id: String = ""
    var type: String = ""
    var data: Data = Data()
    /**
     * A field added here and to the receive Data also needs a copy line in receiveDataToSendData,
     * or it is sent with its default.
     */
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

        var senderId: String = ""
        var shard: String = ""
        var customData: String = ""
    }

    companion object {
        /**
         * Copies each field but url into a new Data, so later edits to the result do not touch the
         * received bean's Data.
         */
        fun receiveDataToSendData(rDara: WebSocketReceiveBean.Data): Data {
            val data = Data()
            data.msgType = rDara.msgType
            data.clientActionType = rDara.clientActionType
            data.receiverId = rDara.receiverId
            data.title = rDara.title
            data.content = rDara.content
            data.time = rDara.time
            data.agree = rDara.agree
            data.guid = rDara.guid
            data.isRead = rDara.isRead
            data.senderId = rDara.senderId
            data.shard = rDara.shard
            data.customData = rDara.customData
            return data
        }
    }

}
