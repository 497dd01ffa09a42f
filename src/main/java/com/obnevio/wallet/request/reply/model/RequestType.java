/*
 * Request origins, each with a package-private number equal to its ordinal, 0 to 2.
 */
package com.obnevio.wallet.request.reply.model;

import androidx.annotation.Keep;

@Keep
public enum RequestType {
    UNKNOWN_REQUEST_TYPE(0),
    YX_CLIENT(1),
    WECHAT(2);

    final int requestType;

    RequestType(int requestType) {
        this.requestType = requestType;
    }
}
