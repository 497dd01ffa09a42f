package app.annotations;

/**
 * The GUID comes from BaseStamp's constructor, which runs before this one.
 */
public class ApprovedStamp extends BaseStamp {
    public ApprovedStamp() {
        // define our unique stamp name so we can identify it later
        setStampName(StampPack.DEFAULT_ACCEPT_STAMP);
    }
}
