package voicereply;

import androidx.annotation.Keep;

/**
 * Reply of the voice service's available-time request.
 */
@Keep
public class AvailableTimeReply {
    public int value;
}
