/*
 * Holds one package-private type value, 1 by default, so only classes in this package can change
 * it.
 */
package com.obnevio.wallet.request.param;

import androidx.annotation.Keep;

@Keep
public class RequestParams {

    int type = 1;
}
