/*
 * Gives each client platform a fixed integer code, read with getValue, and maps codes back with
 * findByValue. The codes run 0 to 8 in declaration order, and the switch in findByValue lists them
 * again, so a new constant needs a matching case there.
 */
package app.analytics;

public enum Platform {
    MAC(0),
    WINDOWS(1),
    IOS(2),
    ANDROID(3),
    WEB(4),
    CLIPPER(5),
    ION(6),
    UNKNOWN_CLIENT_TYPE(7),
    ANDROID_NEW(8);

    private final int value;

    private Platform(int value) {
        this.value = value;
    }

    /**
     * Finds the Platform constant with the given integer value.
     * @return null if the value is not found.
     */
    public static Platform findByValue(int value) { 
        switch (value) {
            case 0:
                return MAC;
            case 1:
                return WINDOWS;
            case 2:
                return IOS;
            case 3:
                return ANDROID;
            case 4:
                return WEB;
            case 5:
                return CLIPPER;
            case 6:
                return ION;
            case 7:
                return UNKNOWN_CLIENT_TYPE;
            case 8:
                return ANDROID_NEW;
            default:
                return null;
        }
    }

    public int getValue() {
        return value;
    }
}
