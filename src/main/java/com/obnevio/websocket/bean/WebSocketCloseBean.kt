package com.obnevio.websocket.bean

/**
 * Posted on the bus to have the message service close its web socket.
 */
class WebSocketCloseBean
