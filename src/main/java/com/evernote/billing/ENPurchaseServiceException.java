/*
 * Carries a purchase service failure as an ErrorRespCode, built either from an enum value or from
 * the server's response string.
 */
package com.evernote.billing;

import com.evernote.billing.ENPurchaseServiceClient.ErrorRespCode;

import logging2.TagLogger;

/**
 * Evernote's in-app purchase service exception
 */
public class ENPurchaseServiceException extends Exception {
    protected static final TagLogger LOGGER = TagLogger.forClass(ENPurchaseServiceException.class);

    private static final long serialVersionUID = 1L;
    private ErrorRespCode respCode;

    public ENPurchaseServiceException(String errRespCode) {
        super("Got error response code: " + errRespCode);
        try {
            // Names that match no ErrorRespCode constant, such as a new server code, are logged
            // and become UNKNOWN instead of failing construction.
            this.respCode = ErrorRespCode.valueOf(errRespCode);
        } catch (IllegalArgumentException ex) {
            LOGGER.debug("Unknown errRespCode:" + errRespCode);
            this.respCode = ErrorRespCode.UNKNOWN;
        }
    }

    public ENPurchaseServiceException(ErrorRespCode errRespCode) {
        super("Got error response code: " + errRespCode);
        this.respCode = errRespCode;
    }

    public ErrorRespCode getErrorCode() {
        return this.respCode;
    }
}
