// Stands for the cached-profile entry of the LinkedIn client that card scan used (not served).
package linkedin;

public class LinkedInSession {

    private final boolean needsRefresh;

    public LinkedInSession(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public boolean needsRefresh() {
        return needsRefresh;
    }
}
