package discovery;

/**
 * Process-wide flags of the discovery feed.
 */
public final class DiscoveryFlags {

    /**
     * Set once a discovery link has been opened through the URI broker in this process.
     */
    public static volatile boolean discoveryOpened = false;

    private DiscoveryFlags() {
    }
}
