package com.obnevio.websocket.bean

/**
 * Posted on the bus when a message was stored, so message lists reload and show the red dot.
 */
class WebSocketNotificationEmptyBean
