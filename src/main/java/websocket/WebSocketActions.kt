/*
 * Turns websocket events and user choices into RxBus posts and stored records. agreeRequest and
 * refuseRequest echo a received request back as a send bean carrying an agree code. Each stores
 * the received bean through WebSocketDao and then posts the reply. onNotificationReceived stores
 * an unread notification and posts badge updates, openUrl routes a received url through deep-link
 * intents, and closeSocket posts a close bean.
 */
package websocket

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.evernote.util.ServiceLocator
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.bean.WebSocketCloseBean
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.db.WebSocketDao
import com.obnevio.websocket.service.WebSocketService
import deeplink.DeepLinkHandler
import com.obnevio.rxbus.RxBus

object WebSocketActions {
    fun closeSocket() {
        RxBus.getInstance().post(WebSocketCloseBean())
    }

    /**
     * Agree is "1" here and "2" in refuseRequest; both set clientActionType to 2 and copy id and
     * type from the received bean.
     */
    fun agreeRequest(receiveBean: WebSocketReceiveBean) {
        val bean = WebSocketSendBean()
        bean.data = WebSocketSendBean.receiveDataToSendData(receiveBean.data)
        bean.data.agree = "1"
        bean.data.clientActionType = 2
        bean.id = receiveBean.id
        bean.type = receiveBean.type
        WebSocketDao.insert(receiveBean)
        RxBus.getInstance().post(bean)
    }

    fun refuseRequest(receiveBean: WebSocketReceiveBean) {
        val bean = WebSocketSendBean()
        bean.data = WebSocketSendBean.receiveDataToSendData(receiveBean.data)
        bean.data.agree = "2"
        bean.data.clientActionType = 2
        bean.id = receiveBean.id
        bean.type = receiveBean.type
        WebSocketDao.insert(receiveBean)
        RxBus.getInstance().post(bean)
    }

    /**
     * Returns without action for a null context, a null bean or an empty url.
     */
    fun openUrl(context: Context?, bean: WebSocketReceiveBean?) {
        context?.let { ctx ->
            bean?.let { it ->
                if (TextUtils.isEmpty(it.data.url)) {
                    return
                }
                val url:String = it.data.url
                if (DeepLinkHandler.isCommLink(url)) {
                    val i = DeepLinkHandler.getIntentForDeepLink(ServiceLocator.accountManager().getActiveOrDefault(),
                            ctx, url)
                    if (i != null) {
                        ctx.startActivity(i)
                    }
                }
                // Every non-empty url is also sent to the openWebActivity deep link as its url
                // query parameter.
                val i = DeepLinkHandler.getIntentForDeepLink(ServiceLocator.accountManager().getActiveOrDefault(),
                        ctx, "scannable://openWebActivity?url=" + url)
                if (i != null) {
                    ctx.startActivity(i)
                }
            }
        }
    }

    fun onNotificationReceived(receiveBean: WebSocketReceiveBean) {
        receiveBean.data.isRead = false
        WebSocketDao.insert(receiveBean)
        val bean = WebSocketNotificationEmptyBean()
        RxBus.getInstance().post(bean)
        // The unread counter lives on WebSocketService and grows by one per notification. The
        // posted badge adds extraBadge, so with 2 unread and extraBadge 3 this call posts 6.
        WebSocketService.badgeCount = WebSocketService.badgeCount + 1
        val badgeBean = WebSocketBadgeBean()
        badgeBean.badgeCount = WebSocketService.badgeCount + WebSocketService.extraBadge
        RxBus.getInstance().post(badgeBean)
    }
}
