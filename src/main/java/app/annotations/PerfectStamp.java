/*
 * Stamp model carrying the perfect stamp name.
 */
package app.annotations;

public class PerfectStamp extends BaseStamp {
    public PerfectStamp() {
        setStampName(StampPack.DEFAULT_PERFECT_STAMP);
    }
}
