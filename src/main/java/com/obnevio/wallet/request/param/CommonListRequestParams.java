/*
 * Paging and filter values for list requests; pageNumber and pageSize start at 0, while
 * productType and payType start at 4 and -1 until a caller sets them.
 */
package com.obnevio.wallet.request.param;

import androidx.annotation.Keep;

@Keep
public class CommonListRequestParams {

    public int pageNumber;

    public int pageSize;

    public int productType = 4;

    public int payType = -1;
}
