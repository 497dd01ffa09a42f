package voicepacket;

import androidx.annotation.Keep;

import com.obnevio.wallet.request.reply.model.AccountInfo;

import java.util.List;

/**
 * Reply of the transcription packet list.
 */
@Keep
public class PacketListReply {
    public List<AccountInfo> packets;
}
