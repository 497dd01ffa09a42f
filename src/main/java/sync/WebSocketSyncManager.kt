/*
 * Turns websocket messages into sync requests. Type "2" and type "1" each start a sync whose
 * context string names the handler. Null beans and any other type start nothing.
 */
package sync

import com.obnevio.websocket.bean.WebSocketReceiveBean

object WebSocketSyncManager : SyncStarter() {
    private val tag = javaClass.simpleName

    private fun startSyncForVelviTra() {
        startSync(tag + " startSyncForVelviTra")
    }

    private fun startSyncForProfile() {
        startSync(tag + " startSyncForProfile")
    }

    fun onReceive(bean: WebSocketReceiveBean?) {
        if (bean == null) return
        val type = bean.type
        if (type == "2") {
            startSyncForVelviTra()
        } else if (type == "1") {
            startSyncForProfile()
        }
    }
}
