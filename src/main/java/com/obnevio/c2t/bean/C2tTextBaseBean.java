/*
 * Gson bean holding one string under the key cn and one under the key en; the other c2t beans use
 * it for their text.
 */
package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

public class C2tTextBaseBean {
    @SerializedName("cn")
    private String cn;
    @SerializedName("en")
    private String en;

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setEn(String en) {
        this.en = en;
    }
}
