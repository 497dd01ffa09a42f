package sender

/**
 * Sends a text message to the server over the open connection.
 */
interface MessageSender {
    fun sendMessageToServer(sendMsg: String)
}
