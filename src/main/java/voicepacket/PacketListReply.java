package voicepacket;

import androidx.annotation.Keep;


import java.util.List;

/**
 * Reply of the transcription packet list.
 */
@Keep
public class PacketListReply {
    public List<DurationPacket> packets;
}
