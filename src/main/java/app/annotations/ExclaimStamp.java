/*
 * Stamp model carrying the exclamation stamp name.
 */
package app.annotations;

public class ExclaimStamp extends BaseStamp {
    public ExclaimStamp() {
        setStampName(StampPack.DEFAULT_EXCLAMATION_STAMP);
    }
}
