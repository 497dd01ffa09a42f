/*
 * Carries a failure as one ErrorCode plus an optional cause exception, both fixed at construction;
 * the one-argument constructor leaves the cause null.
 */
package com.evernote.cardscan;

public class CardscanManagerError { 
    
    public enum ErrorCode {
        ERROR_CODE_UNKNOWN,
        ERROR_CODE_CARDAGAIN_SERVER_ERROR,
        ERROR_CODE_LINKEDIN_DISABLED,
        ERROR_CODE_LINKEDIN_LOGIN_ERROR,
        ERROR_CODE_LINKEDIN_LOGIN_CANCELLED,
        LINKED_IN_LIMIT_REACHED,
        LINKED_IN_PAGE_NOT_FOUND,
        LINKED_IN_INVALID_TOKEN,
        LINKED_IN_NETWORK
    }
    
    private final ErrorCode errorCode;
    private final Exception exception;
    
    public CardscanManagerError(ErrorCode errorCode) {
        this(errorCode, null);
    }
    
    public CardscanManagerError(ErrorCode errorCode, Exception exception) {
        super();
        this.errorCode = errorCode;
        this.exception = exception;
    }
    
    @Override
    public String toString() { 
        // Prints the code by its enum name and quotes the cause's own text, or prints null
        // unquoted when no cause was given.
        return "CardscanManagerError{ mErrorCode:" + errorCode.name() + 
                ", mException:" + (exception == null ? "null" : "\""+exception.toString()+"\"") + " }";
    }
}
