/*
 * Contract for fetching bootstrap and registration data, reporting validity, errors and email
 * lists.
 */
package com.evernote.ui.landing;

public interface BootstrapInfoProvider {
    void getBootstrapInfo();
    void requestRegistrationUrls();
    boolean hasValidBootstrapInfo();

    String getBootstrapError();
    String getUsedEmailList();

    String getDeviceEmailList();
}
