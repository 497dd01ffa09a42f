/*
 * Maps two scope constants to fixed integer codes and back, so a scope can travel as a plain
 * integer.
 */
package api.rpc;

public enum AuditScope {
    WORKSPACES(0),
    AUDITING(1);
    
    private final int value;

    private AuditScope(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Any code other than 0 or 1 returns null instead of throwing, so callers must check the
     * result.
     */
    public static AuditScope findByValue(int value) {
        switch (value) {
            case 0:
                return WORKSPACES;
            case 1:
                return AUDITING;
            default:
                return null;
        }
    }
}
