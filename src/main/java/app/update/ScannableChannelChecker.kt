package app.update

import app.AppContext
import channel.ChannelReader

/**
 * The checker to check the channel is scannable or not.
 */
object ScannableChannelChecker {

    /**
     * Check if it is a scannable channel.
     */
    fun isScannableChannel(): Boolean {
        // A null channel becomes No_Channel, which never matches below.
        val channelName = ChannelReader.getChannel(AppContext.getContext(), "No_Channel") ?: "No_Channel"
        // Case is ignored.
        return "yx-oppo-an-scannable".equals(channelName, true)
    }

}
