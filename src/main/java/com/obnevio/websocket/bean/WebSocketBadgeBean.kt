package com.obnevio.websocket.bean

/**
 * Posted on the bus with the unread message count for the badge.
 */
class WebSocketBadgeBean {
    var badgeCount = 0
}
