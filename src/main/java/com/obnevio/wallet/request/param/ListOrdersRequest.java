package com.obnevio.wallet.request.param;

import androidx.annotation.Keep;

/**
 * Body of the wallet's order list requests: the paging and filter values go out as "commonParams".
 */
@Keep
public class ListOrdersRequest {

    public CommonListRequestParams commonParams = new CommonListRequestParams();
}
