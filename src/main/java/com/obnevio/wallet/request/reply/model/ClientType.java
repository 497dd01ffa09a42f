/*
 * Names each client kind with a fixed number, which here matches each constant's ordinal, from 0
 * for UNDEFINED to 3 for ANDROID.
 */
package com.obnevio.wallet.request.reply.model;

public enum ClientType {
    UNDEFINED (0),
    WEB       (1),
    IOS       (2),
    ANDROID   (3);

    final int clientType;
    ClientType(int clientType) {
        this.clientType = clientType;
    }
}
