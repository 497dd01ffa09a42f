package com.evernote.client;

/**
 * An exception that indicates that account info was null when it should not have been.
 */
public class AccountInfoNullException extends Exception {

    /**
     * Checked exception with a fixed message.
     */
    public AccountInfoNullException() {
        super("Account info is null");
    }

}
