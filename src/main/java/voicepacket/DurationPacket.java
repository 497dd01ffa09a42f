package voicepacket;

import androidx.annotation.Keep;

/**
 * One transcription packet offered for sale: a duration of transcription time and its price.
 * duration is in seconds; both prices are in hundredths of the currency unit.
 */
@Keep
public class DurationPacket {
    /** The product code the payment screen orders. */
    public String productCode;
    /** The product name the payment screen shows. */
    public String productName;
    public long duration;
    public long price;
    /** The price before discount, shown struck through. */
    public long originalPrice;
    /** Whether the packet is selected when the list is first shown. */
    public boolean defaultSelected;
}
