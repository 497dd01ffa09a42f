package com.evernote.skitchkit.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Document metadata: the format version and the user agents that have edited the document, oldest
 * first.
 */
public class Metadata implements Serializable {
    private String version;
    private List<String> userAgentHistory;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<String> getUserAgentHistory() {
        return userAgentHistory;
    }

    public void addToUserAgentHistory(String userAgent) {
        if (userAgentHistory == null) {
            userAgentHistory = new ArrayList<String>();
        }
        userAgentHistory.add(userAgent);
    }
}
