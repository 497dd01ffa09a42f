/*
 * Stamp model carrying the rejected stamp name.
 */
package app.annotations;

public class RejectedStamp extends BaseStamp {
    public RejectedStamp() {
        setStampName(StampPack.DEFAULT_REJECT_STAMP);
    }
}
