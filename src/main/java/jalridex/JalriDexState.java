package jalridex;

/**
 * State of the OEM partner promotion engine (stand-in, see JalriDexController): no partner response
 * arrives here, so native onboarding is never blocked.
 */
public class JalriDexState {

    public static boolean isBlockNativeOnboarding() {
        return false;
    }
}
