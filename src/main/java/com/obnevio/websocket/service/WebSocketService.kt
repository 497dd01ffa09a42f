/*
 * Keeps one OkHttp WebSocket open for the active account, acknowledges each message the server
 * pushes and turns it into replies, stored records, badge updates, notifications and RxBus events.
 * connectWebSocket builds the request and a listener: opening starts the heartbeat, a failure
 * tears the socket down and retries with a longer connect timeout, and a close clears the field.
 * Incoming text is acknowledged, passed to WebSocketSyncManager, then given to
 * handleReceivedMessage, for some shared notes only after attachment records finish. Outgoing
 * messages and close requests arrive through the RxBus subscriber methods, and the companion's
 * connect lets the foreground reconnect the running instance. The listener, the send path and the
 * companion share the webSocket, heartbeat and reconnectCount fields and the static badge
 * counters.
 */
package com.obnevio.websocket.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.obnevio.rxbus.RxBus
import com.bun.miitmdid.R
import com.evernote.client.BootstrapHelper
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.obnevio.velvitra.request.VelviTraRequest
import com.obnevio.profile.db.SharedNoteAttachmentWriter
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.bean.WebSocketCloseBean
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.bean.WebSocketStatus
import com.obnevio.websocket.db.WebSocketDao
import app.common.support.PendingIntentFlags
import app.garnerel.SpaceUpdateCountStore
import scanner.heartbeat.HeartBeatPresenter
import io.reactivex.disposables.Disposable
import app.notes.nav.CeNavigation
import notification.NotificationState
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.json.JSONObject
import io.reactivex.Observable
import io.reactivex.Observer
import sender.MessageSender
import share.manager.ShareHelper
import sharing.ShareManager
import sync.WebSocketSyncManager
import websocket.WebSocketActions
import java.util.concurrent.TimeUnit

open class WebSocketService : Service(), MessageSender, AnkoLogger {
    companion object {
        /**
         * Counts messages stored by handleReceivedMessage; each stored message adds one before the
         * badge event is posted.
         */
        var badgeCount = 0
        /**
         * Added to badgeCount when the badge total is posted; this class only reads it, apart from
         * resetCounters.
         */
        var extraBadge = 0
        fun resetCounters() {
            WebSocketService.badgeCount = 0
            WebSocketService.extraBadge = 0
        }

        /** The running service, set from onCreate to onDestroy. */
        private var running: java.lang.ref.WeakReference<WebSocketService>? = null

        /**
         * Called when the app comes to the foreground: the running service reconnects if its
         * socket is gone. Without a running service it does nothing; the screens that bind the
         * service start it.
         */
        fun connect() {
            val service = running?.get() ?: return
            if (service.webSocket == null) {
                service.initWebSocket2()
            }
        }
    }

    private var webSocket: WebSocket? = null
    private var clientBuilder: OkHttpClient.Builder? = null
    private var heartbeat: HeartBeatPresenter? = null
    private var reconnectCount = 0

    /**
     * Returns without connecting when no account is active. Any exception thrown here is caught
     * and printed by initWebSocket2, the only caller.
     */
    private fun connectWebSocket() {
        if (ServiceLocator.accountManager().hasActiveAccount() == false) {
            return
        }
        // The deviceId header is derived from the Android ID through ShareHelper.md5Hex, so it
        // stays the same across reconnects on one device.
        val mac = ShareHelper.getInstance().md5Hex(AppHelper.getAndroidId())

        // The endpoint depends on whether bootstrap data is missing and, if it is present, on
        // whether the account's service URL contains "stage-3".
        val url = if (BootstrapHelper.isBootstrapMissing()) {
            "wss://wss.app.obnevio.com/ws"
        } else {
            val serviceUrl = ServiceLocator.accountManager().activeOrDefault.getAccountInfo().serviceUrl
            if (serviceUrl.contains("stage-3")) {
                "wss://wss.stage-3.obnevio.com/ws"
            } else {
                "wss://wss.stage.obnevio.com/ws"
            }
        }

        val token = ServiceLocator.accountManager().activeOrDefault.getAccountInfo().authToken
        // A null auth token is sent as an empty token header rather than omitting the header.
        val request = Request.Builder()
            .header("token", token ?: "")
            .header("userId", ServiceLocator.accountManager().activeOrDefault.id.toString())
            .header("deviceId", mac)
            .url(url)
            .build()

        // A fresh builder is made on each connect so the connect timeout reflects the current
        // retry count.
        clientBuilder = OkHttpClient.Builder()
        // Each failed attempt adds 3 seconds: the first try waits 60000 ms, after four failures
        // reconnectCount is 4 and the timeout is 72000 ms, and at the cap of 10 it is 90000 ms.
        val connTimeout = 60000 + reconnectCount * 3000

        clientBuilder?.apply {
            connectTimeout(
                connTimeout.toLong(),
                TimeUnit.MILLISECONDS
            )
            // Read and write timeouts are fixed at 600000 ms, ten minutes, whatever the retry
            // count.
            readTimeout(600000, TimeUnit.MILLISECONDS)
            writeTimeout(600000, TimeUnit.MILLISECONDS)
        }
        val client = clientBuilder!!.build()

        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                info("onClosed --- $reason")
                // heartbeat is set in onCreate before the first connect, so the listener can rely
                // on it being non-null here and in onFailure and onOpen.
                heartbeat!!.stop()
                // Only clears the field when the closed socket is the current one, so a late close
                // from an older socket does not drop a newer connection.
                if (this@WebSocketService.webSocket === webSocket) {
                    this@WebSocketService.webSocket = null
                }
                // A clean close resets the retry budget, so a later failure again gets up to ten
                // reconnect attempts.
                reconnectCount = 0
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                info("onClosing --- $reason")
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                info("onFailure --- Throwable:$t --- response:$response")
                heartbeat!!.stop()
                this@WebSocketService.webSocket?.cancel()
                this@WebSocketService.webSocket?.close(
                    WebSocketStatus.CODE.NORMAL_CLOSE,
                    WebSocketStatus.TIP.NORMAL_CLOSE
                )
                this@WebSocketService.webSocket = null
                clientBuilder = null

                // Retries at most ten times in a row; reconnectCount resets to zero on a clean
                // close or on any received message, so the limit counts only consecutive failures.
                if (reconnectCount < 10) {
                    reconnectCount++
                    initWebSocket2()
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                info("onMessage --- $text")
                try {
                    val gson = Gson()
                    lateinit var root: WebSocketReceiveBean

                    try {
                        // Text that Gson cannot parse into WebSocketReceiveBean is dropped without
                        // an acknowledgement.
                        root = gson.fromJson(text, WebSocketReceiveBean::class.java)
                    } catch (e: Exception) {
                        return
                    }

                    // Messages of type "-1" are ignored entirely and get no acknowledgement.
                    if (root.type == "-1") return
                    /**
                     * Send Back Confirm Message To Server
                     */
                    val copy = WebSocketSendBean().also {
                        // The acknowledgement echoes the message id and type and converts the
                        // received data, with clientActionType set to 0, then goes out through the
                        // same Gson send path as RxBus sends.
                        it.id = root.id
                        it.type = root.type
                        it.data = WebSocketSendBean.receiveDataToSendData(root.data)
                        it.data.clientActionType = 0
                    }
                    sendMsgToWebSocketServer(copy)

                    // sync to app
                    WebSocketSyncManager.onReceive(root)

                    if (root.type == "1") {
                        // For type "1" customData holds an attachment count; a value such as "3"
                        // gives 3, while anything that is not an integer is logged and treated as
                        // 0.
                        val attCount = try {
                            root.data.customData.toInt()
                        } catch (e: Exception) {
                            info(e.toString())
                            0
                        }

                        // if the note has no attachment, we don't wait confirm callback
                        if (attCount != 0 &&
                            !TextUtils.isEmpty(root.data.shard) &&
                            root.data.showViewDetail()
                        ) {
                            // wait attachment confirm callback
                            SharedNoteAttachmentWriter.addAttachmentRecord(
                                root.data.guid,
                                root.data.shard,
                                attCount,
                                object : SharedNoteAttachmentWriter.FinishCallback {
                                    override fun finish() {
                                        handleReceivedMessage(root)
                                    }
                                }
                            )
                        } else {
                            // Handled at once when the count is 0, the shard is empty or
                            // showViewDetail is false; otherwise handling waits for
                            // SharedNoteAttachmentWriter to call finish.
                            handleReceivedMessage(root)
                        }
                    } else {
                        handleReceivedMessage(root)
                    }
                } catch (e: Exception) {
                    info(e.toString())
                }
                // Any delivered message, even one that failed handling, resets the retry budget.
                reconnectCount = 0
            }

            override fun onOpen(webSocket: WebSocket, response: Response) {
                info("onOpen --- $response")
                heartbeat!!.start()
            }
        })
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel2(id: String, name: String) {
        // High importance applies only when the channel is first created.
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(id, name, importance)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(mChannel)
    }

    private val notificationManager: NotificationManager
        get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @RequiresApi(Build.VERSION_CODES.O)
    private fun buildChannelNotification(
        channelId: String,
        title: String,
        text: String?,
        intent: Intent
    ): Notification.Builder {
        // Used from Android O on, where the notification must name a channel; the legacy builder
        // below sets the same title, text, icons, auto-cancel and tap intent without a channel.
        return Notification.Builder(applicationContext, channelId)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentTitle(title)
            .setContentText(text)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_round))
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntentFlags.withMutability(0, true)
                )
            )
    }

    /**
     * Used below Android O; it takes no channel id.
     */
    private fun buildLegacyNotification(
        title: String,
        text: String?,
        intent: Intent
    ): NotificationCompat.Builder {
        return NotificationCompat.Builder(applicationContext)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentTitle(title)
            .setContentText(text)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_round))
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntentFlags.withMutability(0, true)
                )
            )
    }

    /**
     * Runs synchronously on the subscribing thread because no scheduler is applied. When no socket
     * exists it starts a reconnect and completes without emitting, so that message is not sent.
     */
    private fun buildSendMessageObservable(
        sendMsg: String
    ): Observable<String> {
        return Observable.create {
            if (webSocket == null) {
                initWebSocket2()
            } else {
                webSocket!!.send(sendMsg)
                it.onNext("sendMsgToServerObservable Start: $sendMsg")
            }
            it.onComplete()
        }
    }

    /**
     * Shared entry for every connect attempt: onCreate, the companion's connect, failure retries
     * and sends with no socket.
     */
    private fun initWebSocket2() {
        if (ServiceLocator.accountManager().hasActiveAccount() == false) {
            return
        }
        try {
            connectWebSocket()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Types other than "1", "2" and "4" go to WebSocketActions and nothing else happens here. For
     * type "1" or "2" with agree "3" or "4" the method sends a reply and returns; everything else
     * is stored as unread, counted on the badge and may raise a notification.
     */
    private fun handleReceivedMessage(root: WebSocketReceiveBean) {
        if (root.type != "1" &&
            root.type != "2" &&
            root.type != "4"
        ) {
            WebSocketActions.onNotificationReceived(root)
            return
        }
        if (root.data.agree == "3") {
            when (root.type) {
                "1" -> {
                    val senderIds = JsonArray()
                    senderIds.add(root.data.senderId)
                    // The reply goes to the single sender, with the active account's id and
                    // bizVaultUserId.
                    ShareManager.getInstance().sendNotification(
                        senderIds,
                        ServiceLocator.accountManager().activeOrDefault.id.toString(),
                        7,
                        root.data.guid,
                        ServiceLocator.accountManager().activeOrDefault.getAccountInfo().bizVaultUserId.toString()
                    )
                    return
                }

                "2" -> {
                    // Agree "3" answers the join request with true.
                    VelviTraRequest.getInstance().replyToJoinRequest(
                        root.data.guid, root.data.senderId,
                        true, null
                    )
                    return
                }

                else -> {}
            }
        } else if (root.data.agree == "4") {
            when (root.type) {
                "1" -> {
                    val senderIds = JsonArray()
                    senderIds.add(root.data.senderId)
                    ShareManager.getInstance().sendNotification(
                        senderIds,
                        ServiceLocator.accountManager().activeOrDefault.id.toString(),
                        8,
                        root.data.guid,
                        ServiceLocator.accountManager().activeOrDefault.getAccountInfo().bizVaultUserId.toString()
                    )
                    return
                }

                "2" -> {
                    // Agree "4" answers the join request with false.
                    VelviTraRequest.getInstance().replyToJoinRequest(
                        root.data.guid, root.data.senderId,
                        false, null
                    )
                    return
                }

                else -> {}
            }
        }

        // Reaching here covers type "4" messages of any agree value and type "1" or "2" messages
        // with other agree values.
        root.data.isRead = false
        WebSocketDao.insert(root)
        RxBus.getInstance().post(WebSocketNotificationEmptyBean())
        // Example: badgeCount 2 becomes 3, and with extraBadge 5 the posted badge total is 8.
        badgeCount++

        val badge = WebSocketBadgeBean().also {
            it.badgeCount = badgeCount + extraBadge
        }
        RxBus.getInstance().post(badge)

        // messages with agree "3" or "4" show no notification
        if (root.data.agree == "3" || root.data.agree == "4") {
            // Only type "4" messages can reach this return, since type "1" and "2" with agree "3"
            // or "4" returned earlier; they are stored and counted but raise no notification.
            return
        }

        // show notification
        val title = if (TextUtils.isEmpty(root.data.title)) {
            // Falls back to the app name when the message has no title.
            resources.getString(R.string.app_name)
        } else {
            root.data.title
        }
        // root.id fills the first parameter and is not shown. The title becomes the content
        // title.
        showNotification(
            root.id,
            title,
            root.data.content
        )

        val customData = root.data.customData
        if (!TextUtils.isEmpty(customData)) {
            try {
                // Only customData that parses as a JSON object with a "type" field is checked;
                // parse errors are logged and the message stays stored and notified.
                val js = JSONObject(customData)
                if (js.has("type")) {
                    // handle space message, such as delete space, remove member
                    val type = js.optInt("type")
                    // Removing a member, deleting a space or stopping a space share clears that
                    // space's update count and broadcasts the space id and type over RxBus.
                    if (type == WebSocketVelviTraBean.REMOVE_MEMBER ||
                        type == WebSocketVelviTraBean.DELETE_SPACE ||
                        type == WebSocketVelviTraBean.STOP_SHARE_SPACE
                    ) {
                        // remove this space update count
                        SpaceUpdateCountStore.removeSpace(root.data.guid)

                        val spaceEvent = WebSocketVelviTraBean().also {
                            it.type = type
                            it.spaceId = root.data.guid
                        }
                        RxBus.getInstance().post(spaceEvent)
                    }
                }
            } catch (e: Exception) {
                info(e.toString())
            }
        }
    }

    /**
     * The first parameter is unused; channelName becomes the visible title and data the body text.
     */
    private fun showNotification(title: String, channelName: String, data: String?) {
        // The flag is set even when no intent is built and nothing is shown.
        NotificationState.shown = true
        val intentNotification = CeNavigation.buildNoteInfoIntent(this)
        val nm: NotificationManager?
        val notify: Notification
        // Without an intent from CeNavigation no notification is posted.
        if (intentNotification != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not change its importance, so
                // all messages share one channel.
                val channelId = "$packageName.websocket"
                createNotificationChannel2(channelId, resources.getString(R.string.app_name))
                val notificationBuilder = buildChannelNotification(
                    channelId,
                    channelName,
                    data,
                    intentNotification
                )
                nm = notificationManager
                notify = notificationBuilder.build()
            } else {
                val legacyBuilder = buildLegacyNotification(
                    channelName,
                    data,
                    intentNotification
                )
                nm = notificationManager
                notify = legacyBuilder.build()
            }
            // Every message uses notification id 1, so a newer notification replaces the one still
            // showing.
            nm.notify(1, notify)
        }
    }

    /**
     * Expects an open socket; with none the non-null assertions throw, and closeWebSocket catches
     * and logs that.
     */
    private fun disconnectWebSocket() {
        heartbeat!!.stop()
        webSocket!!.cancel()
        webSocket!!.close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
        webSocket = null
        clientBuilder = null
    }

    override fun sendMessageToServer(sendMsg: String) {
        // Emission only happens when a socket existed and the send was attempted; onError is
        // empty, so a failure inside the observable is not reported.
        buildSendMessageObservable(sendMsg).subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(s: String) {
                info("sendMessageToServer Success: $sendMsg")
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {}
        })
    }

    /**
     * heartbeat must be created before initWebSocket2, because listener callbacks dereference it;
     * running is set first so the companion's connect can reach this instance.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate() {
        super.onCreate()
        RxBus.getInstance().register(this)
        heartbeat = HeartBeatPresenter(this)
        running = java.lang.ref.WeakReference(this)
        initWebSocket2()
    }

    override fun onDestroy() {
        // Clearing running first stops the companion's connect from reaching a service that is
        // being destroyed.
        running = null
        WebSocketActions.closeSocket()
        // After unregistering, send and close events on RxBus no longer reach this instance.
        RxBus.getInstance().unregister(this)
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    /**
     * No binder is returned, so this class offers no direct interface to bound clients.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    @Keep
    @RxBusSubscribe
    fun sendMsgToWebSocketServer(bean: WebSocketSendBean) {
        // Serializes the whole bean with Gson; used both for RxBus sends and for the
        // acknowledgement in onMessage.
        val gson = Gson()
        val msg = gson.toJson(bean)
        sendMessageToServer(msg)
    }

    @Keep
    @RxBusSubscribe
    fun closeWebSocket(bean: WebSocketCloseBean) {
        // Any error from disconnecting, including having no open socket, is only logged.
        try {
            disconnectWebSocket()
        } catch (e: Exception) {
            info(e.toString())
        }
    }
}
