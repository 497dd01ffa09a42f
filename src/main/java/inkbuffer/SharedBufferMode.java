package inkbuffer;

/**
 * Whether the ink renderer may draw through a shared front buffer (lower latency on devices that
 * support it). Set by the editor before it opens the ink control; read by the renderer.
 */
public final class SharedBufferMode {

    private static volatile boolean allowed;

    private SharedBufferMode() {
    }

    public static void setAllowed(boolean isAllowed) {
        allowed = isAllowed;
    }

    public static boolean isAllowed() {
        return allowed;
    }
}
