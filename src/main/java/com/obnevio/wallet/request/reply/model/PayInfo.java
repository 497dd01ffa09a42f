/*
 * Payment parameters mapped field by field from JSON by Gson, with field names kept intact by
 * @Keep.
 */
package com.obnevio.wallet.request.reply.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PayInfo {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    /**
     * package is a Java keyword, so the JSON key package is mapped onto pkg.
     */
    @SerializedName("package")
    public String pkg;
    public String sign;
    public String _EXPIRE_TIME;
}
